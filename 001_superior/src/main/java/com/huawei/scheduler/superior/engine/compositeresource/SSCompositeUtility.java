package com.huawei.scheduler.superior.engine.compositeresource;

import com.huawei.scheduler.superior.common.BitSetUtility;
import com.huawei.scheduler.superior.common.exception.BitSetUtilityException;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.allocation.SSDecision;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * composite resource global tool class, some operation on composite resource set
 */
public final class SSCompositeUtility {
    /**
     * Only static members; no instance is ever created.
     */
    private SSCompositeUtility() {
    }

    /** composite resource manager */
    private static SSCompositeResourceManager compositeResourceManager = null;

    /**
     * initialize the composite resource manager
     * 
     * @param compositeResourceManager composite resource manager
     */
    public static void init(SSCompositeResourceManager compositeResourceManager) {
        // Passing null makes isInit false again. Before init, every lookup here returns -1, null,
        // false or "[]".
        SSCompositeUtility.compositeResourceManager = compositeResourceManager;
    }

    /**
     * check if the composite resource operation setting has been initialize. 
     * @return if init
     */
    public static boolean isInit() {
        return compositeResourceManager != null;
    }

    /** 
     * Get index of host from cluster's host set by host name
     * 
     * @param hostName: get composite resource by host name
     * @return index of composite resource or -1
     */
    public static int getHostIndex(String hostName) {
        // -1 covers both an uninitialized utility and an unknown host name.
        if (isInit()) {
            SSCompositeResource host = compositeResourceManager
                    .getHostCompositeResource(hostName);
            if (host != null) {
                return host.getIndex();
            }
        }
        return -1;
    }
    
    /** 
     * Get index of rack from rack set by rack name
     * 
     * @param rackName get rack by rack name
     * @return  index of rack or -1
     */
    public static int getRackIndex(String rackName) {
        if (isInit()) {
            SSRack rack = compositeResourceManager.getRackByname(rackName);
            if (rack != null) {
                return rack.getIndex();
            }
        }       
        return -1;
    }

    /** 
     * Get rack name from index
     * 
     * @param index get rack name by index
     * @return rack name or null
     */
    public static String getRackNameFromIndex(int index) {
        if (isInit()) {
            SSRack rack = compositeResourceManager.getRackByIndex(index);
            if (rack != null) {
                return rack.getRackName();
            }
        }       
        return null;
    }

    /** 
     * Get rack name set from rack bitSet
     * 
     * @param rackSet get rack names by rack bitSet
     * @return rack names as a string
     */
    public static String getRackNamesFromRackSet(BitSet rackSet) {
        // A null set, an empty set or an uninitialized utility gives "[]". Indexes with no rack
        // are skipped, so bits {0,2} with racks a and b give "[ a b ]".
        if (rackSet != null && !rackSet.isEmpty() && isInit()) {
            StringBuilder str = new StringBuilder("[ ");
            // nextSetBit returns -1 past the last set bit, which ends the loop.
            for (int index = rackSet.nextSetBit(0); index != -1; index = rackSet
                    .nextSetBit(index + 1)) {
                SSRack rack = compositeResourceManager.getRackByIndex(index);
                if (rack != null) {
                    str.append(rack.getRackName() + " ");
                }
            }
            str.append("]");
            return str.toString();
        } else {
            return "[]";
        }
    }
    
    /**
     * Perform a bit bitSet operation
     * 
     * @param dest Bit bitSet element
     * @param index The fixed value of the bit bitSet
     * @param opt The operation pattern of the bit bitSet, see
     *            {@link BitSetUtility.BitSetOperator}
     * @throws BitSetUtilityException if the bitSet operation fails
     */
    public static void operateRackHostSet(BitSet dest, int index, BitSetUtility.BitSetOperator opt)
            throws BitSetUtilityException {
        // Does nothing when not initialized; only the manager's operation can throw.
        if (isInit()) {
            compositeResourceManager.operateCompositeResourceSetByRackIndex(dest, index,
                    opt);
        }
    }

    /**
     * get resource pool by index.
     * @return resource pool
     */
    public static SSResourcePool getResourcePool(int poolIndex) {
        if (isInit()) {
            return compositeResourceManager.getResourcePoolIndex(poolIndex);
        }
        return null;
    }
    
    /** 
     * Get host list from host bitSet 
     * 
     * @param hostSet the bitSet of  host
     * @return host composite resource list
     */
    public static List<SSCompositeResource> getHostListByHostSet(BitSet hostSet) {
        // Returns null rather than an empty list. getHostNamesFromHostSet relies on this to print
        // "[]".
        if (hostSet != null && !hostSet.isEmpty() && isInit()) {
            List<SSCompositeResource> hostList = new ArrayList<SSCompositeResource>();
            // Hosts are listed in ascending bit index order.
            for (int index = hostSet.nextSetBit(0); index != -1; index = hostSet
                    .nextSetBit(index + 1)) {
               hostList.add(compositeResourceManager.getCompositeResource(index));
            }
            return hostList;
        } else {
            return null;
        }
    }
    
    /** 
     * Get host name set from host bitSet
     * 
     * @param hostSet set index get host names
     * @return host names as a string
     */
    public static String getHostNamesFromHostSet(BitSet hostSet) {
        List<SSCompositeResource> hostList = getHostListByHostSet(hostSet);
        if (hostList == null) {
            return "[]";
        }
        StringBuilder str = new StringBuilder("[ ");
        for (SSCompositeResource res : hostList) {
            str.append(res.getResourceName() + " ");
        }
        str.append("]");
        return str.toString();
    }

    /**
     * get the pool name by resource id
     * 
     * @param resourceId resource id
     * @return pool name
     */
    public static String getPoolNameByResourceId(String resourceId) {
        if (isInit()) {
            return compositeResourceManager.getPoolNameByResourceId(resourceId);
        }
        return null;
    }

    /**
     * get resource capacity of pool.
     * @param poolName pool name
     * @return pool resource
     */
    public static SSResource getSelectPoolResource(String poolName) {
        if (isInit()) {
            SSResourcePool pool = compositeResourceManager.getResourcePool(poolName);
            if (pool != null) {
                return pool.getTotalResource();
            }
        }
        return null;
    }

    /**
     * remove decision from a resource
     * @param decision to be removed
     * @return the manager's result, false if not initialized
     */
    public static boolean removeDecision(SSDecision decision) {
        // False here cannot tell "not initialized" apart from a false result from the manager.
        if (isInit()) {
            return compositeResourceManager.removeDecision(decision);
        }
        return false;
    }
}
