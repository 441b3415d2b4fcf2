/*
 * Keeps the ordered list of resource pool configs together with a set of their names, which serves
 * as an index for fast membership checks and for rejecting a second pool with a name already
 * present. setResourcePools and updateResourcePoolNames rebuild the index from the list;
 * addResourcePoolConfig updates both together.
 */
package com.huawei.scheduler.superior.engine.conf.resourcepool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SSResourcePoolsConfig
{
    List<SSResourcePoolConfig> resourcePools = new ArrayList<SSResourcePoolConfig>();

    Set<String> resourcePoolNames = new HashSet<String>();
    
    public List<SSResourcePoolConfig> getResourcePools()
    {
        return resourcePools;
    }

    public void setResourcePools(List<SSResourcePoolConfig> vResourcePools)
    {
        this.resourcePools = vResourcePools;
        // Rebuilding here keeps the name set in step with the replaced list, so later duplicate
        // checks look at the new pools and not the old ones.
        updateResourcePoolNames();
    }

    public void updateResourcePoolNames()
    {
        resourcePoolNames.clear();
        for (SSResourcePoolConfig resourcePool : resourcePools)
        {
            resourcePoolNames.add(resourcePool.getName());
        }
    }

    public boolean addResourcePoolConfig(SSResourcePoolConfig vConfig)
    {
        if(vConfig == null)
        {
            return false;
        }
        // A pool whose name is already indexed is refused and the list is left unchanged; the
        // first config with that name stays in place.
        if(resourcePoolNames.contains(vConfig.getName()))
        {
            return false;
        }
        resourcePoolNames.add(vConfig.getName());
        return resourcePools.add(vConfig);
    }

    public boolean containsResourcePoolConfig(String vResourcePoolName)
    {
        // Null or empty names return false without consulting the set.
        if(vResourcePoolName == null || vResourcePoolName.isEmpty())
        {
            return false;
        }
        return (resourcePoolNames.contains(vResourcePoolName)
                ) ;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuffer s = new StringBuffer();
        for(SSResourcePoolConfig config: resourcePools)
        {
            s.append(" { " + config.toString() + " } ");   
        }
        return s.toString();
    }

    public Set<String> getResourcePoolNames()
    {
        return resourcePoolNames;
    }

    /**
     * Replaces only the index; the pool list is left as it is.
     */
    public void setResourcePoolNames(Set<String> vResourcePoolNames)
    {
        this.resourcePoolNames = vResourcePoolNames;
    }

    /**
     * 创建默认配置
     * @return
     */
    public static SSResourcePoolsConfig buildDefault()
    {
        // Both collections start empty and mutable, ready for addResourcePoolConfig.
        return new SSResourcePoolsConfig();
    }
}
