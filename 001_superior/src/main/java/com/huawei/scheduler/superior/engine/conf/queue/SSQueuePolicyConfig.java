/*
 * Holds one queue's resource policy and links child policies into a tree. The policy covers share,
 * reserve, minimum and maximum limits, plus default, others and named user policies. Each limit
 * map is keyed by resource name, and a "%" key holds a percentage. convertConf2String flattens
 * such a map into text, and the three get...String methods call it and substitute a default when
 * it yields an empty string. Child policies are added through addChildrenPolicyQueues, which
 * creates the list on first use.
 */
package com.huawei.scheduler.superior.engine.conf.queue;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 队列策略配置.
 * 
 */
public class SSQueuePolicyConfig
{
    /**
     * 队列名字或者ID.
     */
    private String name;
    
    /**
     * 队列share.
     */
    private String share;
    
    /**
     * 队列reserve.
     */    
    private Map<String, Double> reserve;
    

    /**
     * 队列minimum.
     */
    private Map<String, Double> minimum;

    /**
     * 队列maximum
     */
    private Map<String, Double> maximum;
    
    /**
     * 队列描述.
     */    
    private String description;
    
    /**
     * 队列默认用户策略
     */
    private SSQueueDefaultUserPolicy defaultUserPolicy;
    
    /**
     * 队列其他用户策略
     */
    private SSQueueOthersUserPolicy othersUserPolicy;
    
    /**
     * 队列指定用户策略列表
     */
    private List<SSQueueNamedUserPolicy> nameduserPolicies;
    
    /**
     * 孩子队列的的绑定策略配置列表
     */
    private List<SSQueuePolicyConfig> childrenPolicyQueues;    
    


    /**
     * @return 队列名字或者ID
     */
    public String getName()
    {
        return name;
    }




    /**
     * @param vName 队列名字或者ID
     */
    public void setName(String vName)
    {
        this.name = vName;
    }




    /**
     * @return 队列share
     */
    public String getShare()
    {
        return share;
    }




    /**
     * @param vShare 队列share
     */
    public void setShare(String vShare)
    {
        this.share = vShare;
    }




    /**
     * @return 队列reserve
     */
    public Map<String, Double> getReserve()
    {
        return reserve;
    }




    /**
     * @param vReserve 队列reserve
     */
    public void setReserve(Map<String, Double> vReserve)
    {
        this.reserve = vReserve;
    }




    /**
     * @return 队列minimum
     */
    public Map<String, Double> getMinimum()
    {
        return minimum;
    }




    /**
     * @param vMinimum 队列minimum
     */
    public void setMinimum(Map<String, Double> vMinimum)
    {
        this.minimum = vMinimum;
    }




    /**
     * @return 队列maximum
     */
    public Map<String, Double> getMaximum()
    {
        return maximum;
    }




    /**
     * @param vMaximum 队列maximum
     */
    public void setMaximum(Map<String, Double> vMaximum)
    {
        this.maximum = vMaximum;
    }




    /**
     * @return 队列描述
     */
    public String getDescription()
    {
        return description;
    }




    /**
     * @param vDescription 队列描述
     */
    public void setDescription(String vDescription)
    {
        this.description = vDescription;
    }




    /**
     * @return 队列默认用户策略
     */
    public SSQueueDefaultUserPolicy getDefaultUserPolicy()
    {
        return defaultUserPolicy;
    }




    /**
     * @param vDefaultUserPolicy 队列默认用户策略
     */
    public void setDefaultUserPolicy(SSQueueDefaultUserPolicy vDefaultUserPolicy)
    {
        this.defaultUserPolicy = vDefaultUserPolicy;
    }




    /**
     * @return 队列其他用户策略
     */
    public SSQueueOthersUserPolicy getOthersUserPolicy()
    {
        return othersUserPolicy;
    }




    /**
     * @param vOthersUserPolicy 队列其他用户策略
     */
    public void setOthersUserPolicy(SSQueueOthersUserPolicy vOthersUserPolicy)
    {
        this.othersUserPolicy = vOthersUserPolicy;
    }




    /**
     * @return 队列指定用户策略列表
     */
    public List<SSQueueNamedUserPolicy> getNameduserPolicies()
    {
        return nameduserPolicies;
    }




    /**
     * @param vNameduserPolicies 队列指定用户策略列表
     */
    public void setNameduserPolicies(List<SSQueueNamedUserPolicy> vNameduserPolicies)
    {
        this.nameduserPolicies = vNameduserPolicies;
    }




    /**
     * @return 孩子队列的的绑定策略配置列表
     */
    public List<SSQueuePolicyConfig> getChildrenPolicyQueues()
    {
        return childrenPolicyQueues;
    }




    /**
     * @param vChildrenPolicyQueues 孩子队列的的绑定策略配置列表
     */
    public void setChildrenPolicyQueues(List<SSQueuePolicyConfig> vChildrenPolicyQueues)
    {
        this.childrenPolicyQueues = vChildrenPolicyQueues;
    }
    

    
    /**
     * 将子policy队列封装在列表里面
     * 
     * @param vChildQueue child queue
     * 
     * @return succ true
     */
    public boolean addChildrenPolicyQueues(SSQueuePolicyConfig vChildQueue)
    {
        // Null children are refused with false. Any other child is appended, repeats included, and
        // true is returned.
        if (null == vChildQueue)
        {
            return false;
        }
        
        if (null == this.childrenPolicyQueues)
        {
            this.childrenPolicyQueues = new LinkedList<SSQueuePolicyConfig>();
        }
        
        this.childrenPolicyQueues.add(vChildQueue);
        return true;
    }




    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return "SSPolicyQueueConfig [name=" + name + ", share=" + share + ", reserve=" + reserve + ", minimum=" + minimum
                + ", maximum=" + maximum + ", description=" + description + ", defaultUserPolicy=" + defaultUserPolicy
                + ", othersUserPolicy=" + othersUserPolicy + ", nameduserPolicies=" + nameduserPolicies
                + ", childrenPolicyQueues=" + childrenPolicyQueues + "]";
    }

    /**
     * Returns "" for a null map, and the callers below turn "" into a default, so null and empty
     * maps format alike.
     */
    private String convertConf2String(Map<String, Double> value)
    {
        if (value == null)
        {
            return "";
        }
        
        StringBuilder strBuilder = new StringBuilder();
        Double percent = value.get("%");
        // A map holding only the "%" entry prints just the percentage: {"%": 50.0} gives "50.0%".
        if (percent != null && value.size() == 1)
        {
            strBuilder.append(percent + "%");
            return strBuilder.toString();
        }
        
        boolean isFirst = true;
        for (Map.Entry<String, Double> item : value.entrySet())
        {
            // Skips every key containing "%", not only the exact "%" key, so a key such as "x%" is
            // never printed.
            if (item.getKey().contains("%"))
            {
                continue;
            }
            
            if (isFirst)
            {
                // Values are truncated to whole numbers by longValue, so 2.7 prints as 2. Entries
                // appear in the map's own iteration order.
                strBuilder.append(item.getKey() + " " + item.getValue().longValue());
                isFirst = false;
                continue;
            }
            
            strBuilder.append("," + item.getKey() + " " + item.getValue().longValue());
        }
        
        // When resources and a percentage coexist, the percentage follows a colon. {"cpu": 4.0,
        // "mem": 1024.0, "%": 20.0} gives "cpu 4,mem 1024 : 20.0%", with cpu and mem in map order.
        if (percent != null)
        {
            strBuilder.append(" : " + percent + "%");
        }
        
        return strBuilder.toString();
    }
    
    public String getReserveString()
    {
        String reserveString = convertConf2String(reserve);
        // A null or empty reserve, or one with only non-"%" keys containing "%", formats as "0%".
        return reserveString.equals("") ? "0%" : reserveString;
    }
    
    public String getMinimumString()
    {
        String minString = convertConf2String(minimum);
        // A minimum that formats to an empty string, such as null or empty, becomes "0%".
        return minString.equals("") ? "0%" : minString;
    }
    
    public String getMaximumString()
    {
        String maxString = convertConf2String(maximum);
        // A maximum that formats to an empty string becomes "100%", not "0%" as reserve and
        // minimum do.
        return maxString.equals("") ? "100%" : maxString;
    }
}
