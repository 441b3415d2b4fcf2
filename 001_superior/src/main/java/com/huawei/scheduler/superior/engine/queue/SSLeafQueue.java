/*
 * Models a leaf queue, the level of the tree that actually holds allocations, in a concurrent set
 * sorted by a FIFO or FAIR comparator obtained from SSQueueManager. scheduleDemand walks that set
 * in order and stops at the first allocation that schedules. It also tracks application-master
 * resource usage and share limits, a pending reason for the queue itself, and a per-queue maximum
 * allocation unit parsed from config and bounded by the cluster limits. reinitQueue reapplies
 * config at runtime and rebuilds the set only when the ordering policy changes.
 */
package com.huawei.scheduler.superior.engine.queue;

import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.common.SSAllocOrderPolicyEnum;
import com.huawei.scheduler.superior.common.exception.BitSetUtilityException;
import com.huawei.scheduler.superior.engine.SSDefaultResourceNameMapper;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.SSSchedulerContext;
import com.huawei.scheduler.superior.engine.allocation.SSAllocation;
import com.huawei.scheduler.superior.engine.allocation.SSPendingReason;
import com.huawei.scheduler.superior.engine.allocation.SSPendingReasonType;
import com.huawei.scheduler.superior.engine.conf.SSConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueConfig;
import com.huawei.scheduler.superior.engine.query.SSQueueInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Leaf queue represents the basic queue handling allocations
 * 
 */
public class SSLeafQueue extends SSQueue {
    private static final Log LOG = LogFactory.getLog(SSLeafQueue.class);

    /**
     * Ordering is fixed by the comparator given at construction, so a policy change needs a new
     * set. Elements the comparator ranks equal count as duplicates.
     */
    private ConcurrentSkipListSet<SSAllocation> allocset;

    /**
     * Scratch buffer used only inside scheduleDemand; it is emptied before that method returns.
     */
    private List<SSAllocation> polledAllocs;

    private SSResource amResourceUsage;

    /**
     * The effective limit, chosen by updateAmShareLimit from the static and dynamic limits below.
     */
    private SSResource amShareLimit = SSResource.createResource(0.0);
    private SSResource amStaticShareLimit = SSResource.createResource(0.0);
    private SSResource amDynamicShareLimit = SSResource.createResource(0.0);

    private SSPendingReason queueReason;

    protected String selectString;

    // fair or FIFO
    private SSAllocOrderPolicyEnum allocOrder;

    /**
     * Never filled in this class; getHeadroomMap exposes the live map to callers.
     */
    private ConcurrentHashMap<String, SSResource> headroomMap;

    /**
     * maxAllocUnit is parsed first. The policy is then chosen: a null policy takes the cluster
     * default, or FIFO if that is null too; FAIR stays FAIR; any other value becomes FIFO. Only
     * then is the set built with that policy's comparator.
     */
    public SSLeafQueue(String name, SSQueue parentQueue, SSQueueConfig queueConfig, SSResource clusterMaxAllocUnit,
            SSResource clusterMinAllocUnit, SSConfig config) {
        super(name, parentQueue, queueConfig);
        polledAllocs = new ArrayList<SSAllocation>();
        amResourceUsage = SSResource.createResource(0.0);
        allocOrder = SSAllocOrderPolicyEnum.FIFO;
        queueReason = new SSPendingReason();
        this.headroomMap = new ConcurrentHashMap<String, SSResource>();

        parseMaxAllocUnit(queueConfig, clusterMaxAllocUnit, clusterMinAllocUnit);

        if (queueConfig.getAllocOrderPolicy() == null) {
            allocOrder = config.getDefaultAllocOrderPolicy() != null ? config.getDefaultAllocOrderPolicy()
                    : allocOrder;
        } else {
            switch (queueConfig.getAllocOrderPolicy()) {
            case FAIR:
                allocOrder = SSAllocOrderPolicyEnum.FAIR;
                break;
            default:
                allocOrder = SSAllocOrderPolicyEnum.FIFO;
                break;
            }
        }

        allocset = new ConcurrentSkipListSet<SSAllocation>(SSQueueManager.getLeafQueueComparator(allocOrder));

        // Writes the cluster default back into the passed config object when the share is unbound,
        // so later reads of maxMasterShare see a concrete value.
        if (queueConfig.getMaxMasterShare() == SSQueueConfig.UNBOUND_MAX_MASTER_SHARE) {
            queueConfig.setMaxMasterShare(config.getDefaultMaxMasterShare());
        }
    }

    public SSAllocOrderPolicyEnum getAllocOrder() {
        return allocOrder;
    }

    public void setAllocOrder(SSAllocOrderPolicyEnum vAllocOrder) {
        this.allocOrder = vAllocOrder;
    }

    /**
     * True whenever any allocation is queued, even one whose own hasDemand is false.
     */
    public boolean hasDemand() {
        if (this.allocset.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * try to allocate immediately
     */
    public synchronized boolean scheduleDemand(SSSchedulerContext schedContext) {
        boolean succeed = false;
        // no request
        if (this.allocset.isEmpty()) {
            return succeed;
        }
        // allocation list is sorted from the start
        if (this.allocset.comparator() == SSQueueManager.getLeafQueueComparator(SSAllocOrderPolicyEnum.FIFO)) {
            // select nodes
            BitSet availableSet = schedContext.getScheduler().getResourceManager().getClonedSchedBitset();
            // no available resource
            if (availableSet.isEmpty()) {
                succeed = false;
                return succeed;
            }
            for (SSAllocation alloc : this.allocset) {
                if (alloc.hasDemand()) {
                    try {
                        succeed = alloc.scheduleDemand(schedContext, null);
                    } catch (BitSetUtilityException bsue) {
                        LOG.error(CommonUtility.getStackTrace(bsue));
                        succeed = false;
                    }

                    if (succeed == true) {
                        return succeed;
                    }
                }
            }

            return succeed;
        }

        // Any other ordering removes each allocation while it is tried. Re-adding it later places
        // it by its current comparator value, which may have changed during scheduling.
        SSAllocation alloc = this.allocset.pollFirst();

        while (alloc != null) {
            polledAllocs.add(alloc);
            if (alloc.hasDemand()) {
                // select nodes
                BitSet availableSet = schedContext.getScheduler().getResourceManager().getClonedSchedBitset();
                // no available resource
                if (availableSet.isEmpty()) {
                    // Allocations not yet polled were never removed, so only those in polledAllocs need
                    // reinserting.
                    succeed = false;
                    break;
                }
                try {

                    succeed = alloc.scheduleDemand(schedContext, null);
                } catch (BitSetUtilityException bsue) {
                    LOG.error(CommonUtility.getStackTrace(bsue));
                    succeed = false;
                }

                if (succeed == true) {
                    break;
                }
            }

            alloc = this.allocset.pollFirst();
        }
        // Restores every polled allocation, including the one that just scheduled, so the set is
        // whole again when the method returns.
        if (!polledAllocs.isEmpty()) {
            this.allocset.addAll(polledAllocs);

            polledAllocs.clear();
        }

        return succeed;
    }

    @Override
    public synchronized boolean addAllocation(SSAllocation alloc) {
        if (alloc == null) {
            return false;
        }
        if (!isActive()) {
            alloc.setPendingReason(SSPendingReasonType.QUEUE_INACTIVE);
        }
        return this.allocset.add(alloc);
    }

    @Override
    public synchronized boolean removeAllocation(SSAllocation alloc) {
        boolean result = false;
        if (alloc == null) {
            return result;
        }
        /** remove cache **/
        SSQueueUtility.removeShareCache(allocset, alloc.getId());
        result = this.allocset.remove(alloc);
        SSQueueUtility.removeShareCache(allocset, alloc.getId());

        return result;
    }

    public synchronized String getSelectString() {
        return selectString;
    }

    public synchronized void setSelectString(String vSelectString) {
        this.selectString = vSelectString;
    }

    @Override
    public void getAllChildQueue(List<SSQueue> resultList) {
        resultList.add(this);
    }

    @Override
    public List<SSQueue> getChildQueues() {
        return null;
    }

    /**
     * A snapshot copy in current sort order; later queue changes do not reach it.
     */
    @Override
    public List<SSAllocation> getAllAllocationsFromQueue() {
        return new ArrayList<SSAllocation>(allocset);
    }

    /**
     * The live set itself. reinitQueue may replace it, and a holder of the old reference then
     * stops seeing new allocations.
     */
    public SortedSet<SSAllocation> getSortedAllocs() {
        return this.allocset;
    }

    public SSResource getAmResourceUsage() {
        return amResourceUsage;
    }

    /**
     * Running total; reinitQueue resets it to zero.
     */
    public void incrAMResourceUsage(SSResource use) {
        amResourceUsage.addResource(use);
    }

    public void decrAMResourceUsage(SSResource use) {
        amResourceUsage.decResource(use);
    }

    /**
     * The static limit is used when the dynamic one fits in it, as SSResource.fitsIn judges;
     * otherwise the dynamic limit wins.
     */
    public void updateAmShareLimit() {
        if (SSResource.fitsIn(amDynamicShareLimit, amStaticShareLimit)) {
            amShareLimit.setAttributes(amStaticShareLimit);
        } else {
            amShareLimit.setAttributes(amDynamicShareLimit);
        }
    }

    public SSResource getAmShareLimit() {
        return this.amShareLimit;
    }

    public void clearAmShareLimit() {
        this.amShareLimit.setToZero();
    }

    public void addDynamicAmShareLimit(SSResource res) {
        // The queue's maxMasterShare is passed along with the resource; the constructor and
        // reinitQueue replace an unbound share with the cluster default first.
        this.amDynamicShareLimit.addResource(res, queueConfig.getMaxMasterShare());
    }

    public void clearDynamicAmShareLimit() {
        this.amDynamicShareLimit.setToZero();
    }

    public void addStaticAmShareLimit(SSResource res) {
        this.amStaticShareLimit.addResource(res, queueConfig.getMaxMasterShare());
    }

    public void clearStaticAmShareLimit() {
        this.amStaticShareLimit.setToZero();
    }

    @Override
    public String canAcceptAllocation(String user) {
        if (this.isOpen()) {
            return queueName;
        }

        return null;
    }

    /**
     * Starts from a copy of the cluster maximum, sized to the known resource count. A config entry
     * is rejected if its name is unknown, if it is below the cluster minimum, or if it is not
     * strictly below the cluster maximum; -1 disables that bound. For a resource with cluster
     * minimum 1 and maximum 16, the value 8 is kept, but 16 or 0 is rejected.
     */
    private void parseMaxAllocUnit(SSQueueConfig queueConfig, SSResource clusterMaxAllocUnit,
            SSResource clusterMinAllocUnit) {
        Map<String, Integer> maxAlloc = (queueConfig == null) ? null : queueConfig.getMaxAllocUnit();

        if (maxAlloc != null) {
            double[] maxCluster = clusterMaxAllocUnit.getAttributes();
            double[] minCluster = clusterMinAllocUnit.getAttributes();

            SSDefaultResourceNameMapper mapper = SSDefaultResourceNameMapper.getInstance();
            int size = mapper.getNumOfResource();
            double[] array = Arrays.copyOf(maxCluster, size);

            for (Map.Entry<String, Integer> e : maxAlloc.entrySet()) {
                String key = e.getKey();
                Integer value = e.getValue();

                int index = mapper.getIndexOf(key);
                if (index < 0) {
                    LOG.warn("Cannot regconize resource type <" + key + "> in maxAllocUnit of queue <" + queueName
                            + ">. Ignore it and take cluster configuration.");

                    // Any rejection resets the whole array to the cluster maximum and stops the
                    // loop, discarding entries already accepted and skipping the rest.
                    System.arraycopy(maxCluster, 0, array, 0, size);
                    break;
                } else if (minCluster[index] != -1.0 && minCluster[index] > value) {
                    LOG.warn("Resource type <" + key + ":" + value + "> in maxAllocUnit of queue <" + queueName
                            + "> is smaller than cluster value <" + minCluster[index]
                            + ">. Ignore it and take cluster configuration.");

                    System.arraycopy(maxCluster, 0, array, 0, size);
                    break;
                } else if (maxCluster[index] != -1.0 && !(maxCluster[index] > value)) {
                    LOG.warn("Resource type <" + key + ":" + value + "> in maxAllocUnit of queue <" + queueName
                            + "> is larger than cluster value <" + maxCluster[index]
                            + ">. Ignore it and take cluster configuration.");

                    System.arraycopy(maxCluster, 0, array, 0, size);
                    break;
                } else {
                    array[index] = value.intValue();
                }
            }

            this.maxAllocUnit = new SSResource(array);
        } else {
            // Without a config map the queue shares the cluster resource object itself rather than
            // a copy.
            this.maxAllocUnit = clusterMaxAllocUnit;
        }
    }

    @Override
    public synchronized void reinitQueue(SSQueueConfig queueConfig, SSResource clusterMaxAllocUnit, SSResource clusterMinAllocUnit,
            SSConfig config) {
        if (queueConfig.getName().equals("lost_and_found")) {
            return;
        }
        amResourceUsage.setToZero();
        super.reinitQueue(queueConfig, clusterMaxAllocUnit, clusterMinAllocUnit, config);

        parseMaxAllocUnit(queueConfig, clusterMaxAllocUnit, clusterMinAllocUnit);

        // As in the constructor, a null policy falls back to the cluster default policy, then to
        // FIFO.
        if (queueConfig.getAllocOrderPolicy() == null) {
            this.allocOrder = config.getDefaultAllocOrderPolicy() != null ? config.getDefaultAllocOrderPolicy()
                    : SSAllocOrderPolicyEnum.FIFO;
            // Comparators are compared by reference. The set is rebuilt and refilled only when it
            // was not built with the object returned for that policy.
            if (this.allocset.comparator() != SSQueueManager.getLeafQueueComparator(this.allocOrder)) {
                ConcurrentSkipListSet<SSAllocation> curAllocSet = this.allocset;

                this.allocset = new ConcurrentSkipListSet<SSAllocation>(
                        SSQueueManager.getLeafQueueComparator(this.allocOrder));

                this.allocset.addAll(curAllocSet);
            }
        } else {
            // Any policy other than FAIR gets the FIFO comparator below. The set is rebuilt and
            // refilled only when its comparator object differs from the one for the new policy.
            ConcurrentSkipListSet<SSAllocation> curAllocSet = this.allocset;
            this.allocOrder = queueConfig.getAllocOrderPolicy();
            switch (queueConfig.getAllocOrderPolicy()) {
            case FAIR:
                if (this.allocset.comparator() != SSQueueManager.getLeafQueueComparator(SSAllocOrderPolicyEnum.FAIR)) {
                    this.allocset = new ConcurrentSkipListSet<SSAllocation>(
                            SSQueueManager.getLeafQueueComparator(SSAllocOrderPolicyEnum.FAIR));

                    this.allocset.addAll(curAllocSet);
                }
                break;
            default:
                if (this.allocset.comparator() != SSQueueManager.getLeafQueueComparator(SSAllocOrderPolicyEnum.FIFO)) {
                    this.allocset = new ConcurrentSkipListSet<SSAllocation>(
                            SSQueueManager.getLeafQueueComparator(SSAllocOrderPolicyEnum.FIFO));

                    this.allocset.addAll(curAllocSet);
                }
                break;
            }
        }

        // Same write-back of the cluster default as in the constructor, for the newly supplied
        // config.
        if (queueConfig.getMaxMasterShare() == SSQueueConfig.UNBOUND_MAX_MASTER_SHARE) {
            queueConfig.setMaxMasterShare(config.getDefaultMaxMasterShare());
        }
    }

    @Override
    public boolean addChildQueue(SSQueue child) {
        return false;
    }

    @Override
    public boolean removeChildQueue(SSQueue child) {
        return false;
    }

    @Override
    public SSQueueInfo createSSQueueInfo() {
        SSQueueInfo qInfo = super.createSSQueueInfo();

        qInfo.setLeafQueue(true);

        if (queueConfig != null) {
            SSQueueInfo.SSQueueConfInfo qConfInfo = qInfo.getSSQueueConfInfo();
            qConfInfo.setAllocOrderPolicy(queueConfig.getAllocOrderPolicy());

            qConfInfo.setMaxMasterShare(queueConfig.getMaxMasterShare());
            qConfInfo.setMaxAllocUnit(maxAllocUnit);

            qConfInfo.setMaxPendingAlloc(queueConfig.getMaxPendingAlloc());
            qConfInfo.setMaxRunningAlloc(queueConfig.getMaxRunningAlloc());
            qConfInfo.setMaxRunningAllocPerUser(queueConfig.getMaxRunningAllocPerUser());
            qConfInfo.setDefaultResourceSelect(queueConfig.getDefaultResourceSelect());
        }

        return qInfo;
    }

    @Override
    public synchronized void updateOuterStatus() {
        super.updateOuterStatus();

        if (!isActive()) {
            queueReason.addPendingReason(SSPendingReasonType.QUEUE_INACTIVE);
        } else {
            queueReason.clearPendingReason(SSPendingReasonType.QUEUE_INACTIVE);
        }
    }

    /**
     * Returns the live reason object, not a copy.
     */
    public synchronized SSPendingReason getPendingReason() {
        return this.queueReason;
    }

    public synchronized void setPendingReason(SSPendingReasonType type) {
        this.queueReason.setPendingReason(type);
    }

    public synchronized void clearPendingReason() {
        this.queueReason.clearPendingReason();
    }

    public synchronized void setPendingReasonUpdateTime(long updateTime) {
        this.queueReason.setUpdateTime(updateTime);
    }

    public synchronized long getPendingReasonUpdateTime() {
        return this.queueReason.getUpdateTime();
    }

    public ConcurrentHashMap<String, SSResource> getHeadroomMap() {
        return headroomMap;
    }

    @Override
    public int updateAllocationFlag() {
        if (this.allocationFlag == SSQueue.ALLOCATION_TYPE_UNDEFINE) {
            // The result stays cached until allocationFlag is set back to ALLOCATION_TYPE_UNDEFINE.
            // Queue changes after that point do not update it.
            this.allocationFlag = hasDemand() ? SSQueue.ALLOCATION_TYPE_HAS_APPLICATION
                    : SSQueue.ALLOCATION_TYPE_APPLICATION_EMPTY;
        }

        return this.allocationFlag;
    }
}
