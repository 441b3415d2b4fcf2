/*
 * Supplies a fallback pool named "default", built from a fixed config: resource class NODE, a
 * single "*" pattern, an empty select string, and empty name and invert-pattern collections with
 * the final flag false. Membership is decided by isMatchResource, which accepts every composite
 * resource. The static collections are shared by all instances of this class.
 */
package com.huawei.scheduler.superior.engine.compositeresource;

import com.huawei.scheduler.superior.engine.conf.resourcepool.SSResourcePoolConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SSDefaultResourcePool extends SSResourcePool {
    
    private static final String DEFAULTPOOL_NAME = "default";
    private static final String DEFAULTPOOL_DESC = "System generated resource pool";
    private static final String DEFAULTPOOL_RESOURCE_CLASS = "NODE";
    private static final List<String> DEFAULTPOOL_RESOURCE_PATTERNS = Arrays.asList("*");
    private static final String DEFAULTPOOL_RESOURCE_SELECT = "";
    private static final Set<String> DEFAULTPOOL_RESOURCE_NAMES = new HashSet<String>();
    private static final List<String> DEFAULTPOOL_RESOURCE_INVERT_PATTERNS = new ArrayList<String>();

    public SSDefaultResourcePool() {
        super(DEFAULTPOOL_NAME, DEFAULTPOOL_DESC, 
              new SSResourcePoolConfig(DEFAULTPOOL_NAME, DEFAULTPOOL_RESOURCE_CLASS, 
                                       DEFAULTPOOL_RESOURCE_PATTERNS, DEFAULTPOOL_RESOURCE_SELECT, DEFAULTPOOL_DESC,
                                       DEFAULTPOOL_RESOURCE_NAMES, DEFAULTPOOL_RESOURCE_INVERT_PATTERNS, false));
    }

    /**
     * Returns true for any argument without consulting the config, so every node qualifies for
     * this pool.
     */
    @Override
    public boolean isMatchResource(SSCompositeResource res) {
        return true;
    }
}
