package com.huawei.scheduler.superior.engine;

import com.huawei.scheduler.superior.engine.conf.SSConfig;

import java.util.Set;

/**
 * Default resource name mapping with resource attribute index
 * we could obtain different resource using a unified resource vector class SSResource,
 * each resource is represented by a slot in SS resource class, and name mapping
 * is kept here. The resource names are taken from the default engine resources
 * of the configuration.
 */
public final class SSDefaultResourceNameMapper implements SSResourceNameMapper {

    private static SSDefaultResourceNameMapper insttance = null;
    private static Set<String> ssEngineResourcesDefault = SSConfig.SS_ENGINE_RESOURCES_DEFAULT;
    private String[] resourceNames = null;
    
    /**
     * Slot order follows the iteration order of SS_ENGINE_RESOURCES_DEFAULT when the single
     * instance is built. Every SSResource index depends on this order.
     */
    private SSDefaultResourceNameMapper() {
        resourceNames = ssEngineResourcesDefault.toArray(new String[ssEngineResourcesDefault.size()]);
    }
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SSDefaultResourceNameMapper getInstance() {
        if (insttance == null) {
            insttance = new SSDefaultResourceNameMapper();
        }
        return insttance;
    }
    
    public int getNumOfResource() {
        return resourceNames.length;
    }
    
    /**
     * Returns -1 for an unknown name. A null name throws NullPointerException.
     */
    public int getIndexOf(String resName) {
        for (int i = 0; i < resourceNames.length; i++) {
            if (resName.equals(resourceNames[i])) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * An index at or past the count returns null. A negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getNameOf(int index) {
        if (index >= resourceNames.length) {
            return null;
        }
        
        return resourceNames[index];
    }
    
}
