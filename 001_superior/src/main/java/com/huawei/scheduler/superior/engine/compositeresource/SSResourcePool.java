package com.huawei.scheduler.superior.engine.compositeresource;

import com.huawei.scheduler.superior.common.BitSetUtility;
import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.common.exception.BitSetUtilityException;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.conf.resourcepool.SSResourcePoolConfig;
import com.huawei.scheduler.superior.engine.queue.SSQueueUtility;

import java.util.BitSet;
import java.util.List;

/**
 *  Logic Pool object
 */
public class SSResourcePool {
    // Unique resource pool name.
    private String poolName;
    // Resource pool description
    private String poolDescription;
    // pool config
    private SSResourcePoolConfig poolConfig;
    // Resource pool index, used when updating pool resources of queues.
    private int index;
    // Indexes of the composite resources in this pool.
    private BitSet hostSet;
    // Current resource pool total resource.
    private SSResource totalResource;
    // Current resource pool available resource.
    private SSResource availableResource;
    // current resource share of globalResource.
    private double globalMemShare;

    public double getGlobalMemShare() {
        return globalMemShare;
    }

    public void setGlobalMemShare(double vGlobalMemShare) {
        globalMemShare = vGlobalMemShare;
    }

    /**
     * This constructor leaves hostSet and both resources null, so they must be set before any add,
     * remove or match.
     */
    public SSResourcePool() {};

    /**
     *  Init all member variables
     */
    public SSResourcePool(String poolName, String poolDescription,
            SSResourcePoolConfig poolConfig) {
        this.poolName = poolName;
        this.poolDescription = poolDescription;
        this.poolConfig = poolConfig;
        this.hostSet = new BitSet();
        // Both sums start as two zero values and grow as composite resources are added.
        this.totalResource = new SSResource(new double[] { 0.0, 0.0 });
        this.availableResource = new SSResource(new double[] { 0.0, 0.0 });
    }

    public String getPoolName() {
        return poolName;
    }

    public void setPoolName(String vPoolName) {
        poolName = vPoolName;
    }

    public String getPoolDescription() {
        return poolDescription;
    }

    public void setPoolDescription(String vPoolDescription) {
        poolDescription = vPoolDescription;
    }

    public SSResourcePoolConfig getPoolConfig() {
        return poolConfig;
    }

    public void setPoolConfig(SSResourcePoolConfig vPoolConfig) {
        poolConfig = vPoolConfig;
    }

    /**
     * Adding the same resource twice sets its bit once but adds its resources twice, so each
     * resource must be added only once.
     */
    public synchronized void addCompositeResource(SSCompositeResource res) {
        hostSet.set(res.getIndex());

        totalResource.addResource(res.getTotalResource());
        availableResource.addResource(res.getAvailableResource());
    }

    /**
     *  Remove a composite resource from resource pool can update pool total and available resources, also can
     *  delete the corresponding bit of host collection set
     */
    public synchronized void removeCompositeResource(SSCompositeResource res) {
        // Subtracts exactly what addCompositeResource added, so the resource's values must be the
        // same as when it was added.
        totalResource.decResource(res.getTotalResource());
        availableResource.decResource(res.getAvailableResource());
        // Sums and bit change before queues are refreshed with this pool's index, so queues see
        // the state after removal; index must be set first.
        hostSet.clear(res.getIndex());
        // Refresh the pool resources seen by queues
        SSQueueUtility.updatePoolsResource(index);
    }

    /**
     * Returns the live object, so changes made through it change the pool's sums.
     */
    public synchronized SSResource getTotalResource() {
        return totalResource;
    }

    public synchronized void setTotalResource(SSResource vTotalResource) {
        totalResource = vTotalResource;
    }

    public synchronized SSResource getAvailableResource() {
        return availableResource;
    }

    public synchronized void setAvailableResource(
            SSResource vAvailableResource) {
        availableResource = vAvailableResource;
    }

    /**
     * A null amount leaves the pool unchanged and returns false.
     */
    public synchronized boolean decAvailableResource(SSResource consumeRes) {
        if (null == consumeRes) {
            return false;
        }

        availableResource.decResource(consumeRes);
        return true;
    }

    public synchronized boolean incAvailableResource(SSResource res) {
        if (null == res) {
            return false;
        }

        availableResource.addResource(res);

        return true;
    }

    /**
     *  Resource pool update by composite Resource
     */
    public synchronized void updateResourcePoolByCompositeResource(
            SSCompositeResource res, SSCompositeResource resContent) {
        // Total and available both shift by the change in host total, so the used part stays the
        // same. E.g. old total (10, 20), new total (12, 16), available (4, 8): total becomes (12,
        // 16) and available (6, 4).
        totalResource.decResource(res.getTotalResource());
        totalResource.addResource(resContent.getTotalResource());
        availableResource.addResource(resContent.getTotalResource());
        availableResource.decResource(res.getTotalResource());
        // Refresh the pool resources seen by queues
        SSQueueUtility.updatePoolsResource(index);
    }

    /**
     *  Check wether resource is match resource pool requirement. Black list patterns exclude first, then the
     *  resource match ordering: 1: Explicite ResourceName, 2: resource name Patterns, 3: label
     */
    public boolean isMatchResource(SSCompositeResource res) {
        // A null resource never matches.
        if (null == res) {
            return false;
        }

        // Black List
        if (isMatchBlackResourceNamePattern(res.getResourceName())) {
            // The black list is checked first, so a blacklisted name is rejected even when it is
            // listed explicitly.
            return false;
        }

        // Check resource name set
        if (poolConfig.getResourceNames().contains(res.getResourceName())) {
            return true;
        }

        // Check resource name pattern
        if (isMatchResourceNamePattern(res.getResourceName())) {
            return true;
        }

        // Check Label
        if (isMatchResourceBySelect(res)) {
            return true;
        }

        return false;
    }

    private boolean isMatchResourceNamePattern(String matchString) {
        for (String pattern : poolConfig.getResourceNamePatterns()) {
            if (CommonUtility.isMatchPattern(pattern, matchString)) {
                return true;
            }
        }
        return false;
    }

    private boolean isMatchBlackResourceNamePattern(String matchString) {
        for (String pattern : poolConfig.getBlackResourceNamePatterns()) {
            if (CommonUtility.isMatchPattern(pattern, matchString)) {
                return true;
            }
        }

        return false;
    }

    /**
     *  Match resourceSelect and Labels
     */
    private boolean isMatchResourceBySelect(SSCompositeResource resProvider) {
        // If resource select is equal "", not use select type
        if (poolConfig.getResourceSelect().equals("")) {
            // An empty select turns label matching off, so the default empty-name label never
            // matches here.
            return false;
        }

        // Check deploy select
        for (SSNodeLabels labels : resProvider.getLabels()) {
            // Only the label name is compared, not its type; any single label that matches is
            // enough.
            if (poolConfig.getResourceSelect().equals(labels.getLabel())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears membership bits only; the total and available sums are not changed.
     */
    public void clearHostSet() throws BitSetUtilityException {
        BitSetUtility.bitSetClear(hostSet);
    }

    public void operateHostSet(BitSet dest, BitSetUtility.BitSetOperator opt)
            throws BitSetUtilityException {
        BitSetUtility.bitSetOperation(dest, hostSet, opt);
    }

    public String getHostSetString() {
        synchronized (hostSet) {
            return hostSet.toString();
        }
    }

    @Override
    public String toString() {
        return "SSResourcePool [poolName=" + poolName + ", poolDescription="
                + poolDescription + ", poolConfig=" + poolConfig + ", hostSet="
                + hostSet + ", totalResource=" + totalResource
                + ", availableResource=" + availableResource + "]";
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int vIndex) {
        this.index = vIndex;
    }

    /**
     * Built from the bits set at the time of the call.
     */
    public List<SSCompositeResource> getHostList() {
        return SSCompositeUtility.getHostListByHostSet(hostSet);
    }

}
