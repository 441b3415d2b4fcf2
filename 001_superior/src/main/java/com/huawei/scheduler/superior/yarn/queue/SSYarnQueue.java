/*
 * Adapts a queue described by the core scheduler's SSQueueInfo to YARN's Queue interface. The
 * constructor copies configuration and open and active states from that info and attaches metrics
 * shared by queue name; reinitQueue later reapplies most of that configuration. Resource figures
 * arrive through updateQueueCounters. It also derives the available resource pushed to metrics and
 * the instantaneous share that getQueueInfo turns into capacity fractions. Running, pending and
 * reserved counts are read straight from metrics. Subclasses supply child handling and attempt
 * tracking.
 */
package com.huawei.scheduler.superior.yarn.queue;

import com.huawei.scheduler.superior.common.SSActiveStateEnum;
import com.huawei.scheduler.superior.common.SSAllocOrderPolicyEnum;
import com.huawei.scheduler.superior.common.SSOpenStateEnum;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.query.SSQueueInfo;
import com.huawei.scheduler.superior.yarn.SuperiorYarnScheduler;
import com.huawei.scheduler.superior.yarn.SuperiorYarnSchedulerAppAttempt;
import com.huawei.scheduler.superior.yarn.YarnUtility;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.hadoop.security.UserGroupInformation;
import org.apache.hadoop.yarn.api.records.ApplicationAttemptId;
import org.apache.hadoop.yarn.api.records.Priority;
import org.apache.hadoop.yarn.api.records.QueueACL;
import org.apache.hadoop.yarn.api.records.QueueInfo;
import org.apache.hadoop.yarn.api.records.QueueState;
import org.apache.hadoop.yarn.api.records.QueueUserACLInfo;
import org.apache.hadoop.yarn.api.records.Resource;
import org.apache.hadoop.yarn.factories.RecordFactory;
import org.apache.hadoop.yarn.factory.providers.RecordFactoryProvider;
import org.apache.hadoop.yarn.server.resourcemanager.rmcontainer.RMContainer;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.ActiveUsersManager;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.Queue;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.SchedulerApplicationAttempt;

/**
 * 持有hadoop队列metric信息，直接关联指定ss队列，提供获取指定ss队列信息方法 <br>
 * 
 */
public abstract class SSYarnQueue implements Queue {
    public static final String ROOT_QUEUE_NAME = "root";
    public static final String LOST_AND_FOUND_QUEUE_NAME = "root.lost_and_found";

    /**
     * Fixed at construction from the core queue info, and also the key under which metrics are
     * shared.
     */
    protected final String queueName;

    /**
     * 资源池名称
     * 
     */
    private List<String> resPoolNames;

    /**
     * 父队列
     * 
     */
    protected SSYarnQueue parent;

    /**
     * Obtained from SuperiorYarnQueueMetrics.forQueue, so every queue object built with the same
     * name shares one metrics instance.
     */
    protected final SuperiorYarnQueueMetrics metrics;

    protected final SuperiorYarnScheduler scheduler;

    /**
     * 队列内部状态
     * 
     */
    protected QueueState innerState;

    /**
     * 队列外部状态
     * 
     */
    protected QueueState outerState;

    /**
     * The constructor sets this to the single entry "*", and the getter returns this same set.
     */
    protected Set<String> accessibleLabels;

    /**
     * Taken from the core queue's default resource selection, or inherited from the parent when
     * that is null.
     */
    protected String defaultLabelExpression;

    /**
     * YARN form of the core queue's maximum allocation unit, converted by YarnUtility.
     */
    protected Resource maximumAllocationUnit;

    /**
     * Built with a null configuration and used here only to create QueueInfo records.
     */
    private final RecordFactory recordFactory = RecordFactoryProvider
            .getRecordFactory(null);

    private SSActiveStateEnum activeState;

    private SSOpenStateEnum openState;

    /**
     * This limit, maxPendingAlloc and allocOrderPolicy are read from the core queue's
     * configuration info.
     */
    private int maxRunningAlloc;

    private int maxPendingAlloc;

    private SSAllocOrderPolicyEnum allocOrderPolicy;

    /**
     * This and the next four resources start as objects created in the constructor.
     * updateQueueCounters replaces them by reference rather than changing them.
     */
    private SSResource maximum;

    private SSResource minimum;

    private SSResource reserve;

    private SSResource steadyShare;

    private SSResource assignShare;

    /**
     * Unlike the fields above, this object is rewritten in place on every counter update and holds
     * running resources plus the latest assigned share.
     */
    private SSResource instantaneousShare = SSResource.createResource();

    /**
     * Reused buffer for steady share minus running resources. It is rewritten in place and
     * published to metrics as the queue's available resource.
     */
    private SSResource availableRes;

    public abstract void addChildQueue(SSYarnQueue queue);

    public abstract void removeChildQueue(SSYarnQueue queue);

    public abstract List<SSYarnQueue> getChildQueues();

    public abstract void addAppAttempt(SuperiorYarnSchedulerAppAttempt attempt, String user);

    public abstract void removeAppAttempt(SuperiorYarnSchedulerAppAttempt attempt);

    public abstract void getAppsFromQueue(List<ApplicationAttemptId> apps);

    public abstract void setAvailableResourceToUser(String user, Resource resource);
    
    public abstract void getAppAttemptFromQueue(List<SuperiorYarnSchedulerAppAttempt> apps);

    @Override
    public Set<String> getAccessibleNodeLabels() {
        return this.accessibleLabels;
    }

    /**
     * The base class reports no active-users manager; SSYarnLeafQueue supplies one.
     */
    @Override
    public ActiveUsersManager getActiveUsersManager() {
        return null;
    }

    @Override
    public String getDefaultNodeLabelExpression() {
        return this.defaultLabelExpression;
    }

    @Override
    public SuperiorYarnQueueMetrics getMetrics() {
        return metrics;
    }

    /**
     * Builds a fresh record on each call. Capacity is instantaneous share memory over cluster
     * memory, maximum capacity is maximum memory over cluster memory, and current capacity is
     * running memory over share memory. For a 100000 MB cluster with a 25000 MB share, a 50000 MB
     * maximum and 10000 MB running, the fractions are 0.25, 0.5 and 0.4.
     */
    public QueueInfo getQueueInfo() {
        QueueInfo queueInfo = recordFactory.newRecordInstance(QueueInfo.class);
        Resource clusterResource = scheduler.getClusterResource();
        double shareMemory;
        // The share is read under the instance lock because updateQueueCounters rewrites that
        // object in place.
        synchronized (this) {
            shareMemory = this.instantaneousShare.getMemory();
        }

        queueInfo.setQueueName(this.queueName);
        queueInfo.setAccessibleNodeLabels(this.accessibleLabels);

        // With no cluster memory both fractions are reported as 0 instead of dividing by zero.
        if (clusterResource.getMemory() == 0) {
            queueInfo.setCapacity((float) 0.0);
            queueInfo.setMaximumCapacity((float) 0.0);
        } else {
            queueInfo.setCapacity(((float) shareMemory)
                    / clusterResource.getMemory());

            queueInfo.setMaximumCapacity(((float) this.maximum.getMemory())
                    / clusterResource.getMemory());
        }
        // Guards the second division the same way, so a queue with no instantaneous share reports
        // 0 current capacity even while containers run.
        if (shareMemory == 0) {
            queueInfo.setCurrentCapacity((float) 0.0);
        } else {
            queueInfo.setCurrentCapacity(((float) this.getRunningMemory())
                    / (float) shareMemory);
        }
        // Clients see the inner state here, not the outer state returned by getRealState.
        queueInfo.setQueueState(this.innerState);

        queueInfo.setDefaultNodeLabelExpression(this.defaultLabelExpression);

        return queueInfo;
    }

    @Override
    public String getQueueName() {
        return this.queueName;
    }

    @Override
    public List<QueueUserACLInfo> getQueueUserAclInfo(UserGroupInformation user) {
        return null;
    }

    /**
     * Returns false for every ACL and user; getQueueUserAclInfo likewise returns null.
     */
    @Override
    public boolean hasAccess(QueueACL acl, UserGroupInformation user) {
        return false;
    }

    /**
     * Container recovery and the reserved and pending resource callbacks below do nothing.
     * Reserved and pending figures are read from metrics instead.
     */
    @Override
    public void recoverContainer(Resource clusterResource, SchedulerApplicationAttempt schedulerAttempt,
            RMContainer rmContainer) {
    }
    
    @Override
    public void incReservedResource(String nodeLabel, Resource resourceToInc) {
    }
    
    @Override
    public void decReservedResource(String nodeLabel, Resource resourceToDec) {
    }

    public Resource getMaximumAllocationUnit() {
        return this.maximumAllocationUnit;
    }

    /**
     * Decided by concrete type, so any subclass other than SSYarnLeafQueue counts as non-leaf.
     */
    public boolean isLeafQueue() {
        return (this instanceof SSYarnLeafQueue);
    }

    /**
     * The parent must already be built, because this queue reads its default label expression when
     * it has none and passes the parent to the metrics lookup. The outer state follows isOpen. The
     * inner state and openState both follow isInnerOpen, pairing RUNNING with OPEN and STOPPED
     * with CLOSED.
     */
    public SSYarnQueue(SSQueueInfo ssQueue, SSYarnQueue parent,
            SuperiorYarnScheduler scheduler, boolean enableUserMetrics) {
        this.queueName = ssQueue.getQueueName();
        this.resPoolNames = ssQueue.getResPoolNames();
        this.parent = parent;
        this.scheduler = scheduler;
        this.accessibleLabels = new HashSet<String>();
        this.accessibleLabels.add("*");

        if (ssQueue.isOpen()) {
            this.outerState = QueueState.RUNNING;
        } else {
            this.outerState = QueueState.STOPPED;
        }

        if (ssQueue.isInnerOpen()) {
            this.innerState = QueueState.RUNNING;
            this.openState = SSOpenStateEnum.OPEN;
        } else {
            this.innerState = QueueState.STOPPED;
            this.openState = SSOpenStateEnum.CLOSED;
        }

        if (ssQueue.isActive()) {
            this.activeState = SSActiveStateEnum.ACTIVE;
        } else {
            this.activeState = SSActiveStateEnum.INACTIVE;
        }

        this.maxRunningAlloc = ssQueue.getSSQueueConfInfo().getMaxRunningAlloc();
        this.maxPendingAlloc = ssQueue.getSSQueueConfInfo().getMaxPendingAlloc();
        this.allocOrderPolicy = ssQueue.getSSQueueConfInfo()
                .getAllocOrderPolicy();

        // If metrics already exist for this name they are reused, and the parent and flag passed
        // here have no effect.
        this.metrics = SuperiorYarnQueueMetrics.forQueue(this.queueName, parent,
                enableUserMetrics, scheduler.getConf());

        this.defaultLabelExpression = ssQueue.getSSQueueConfInfo().getDefaultResourceSelect();
        this.maximumAllocationUnit = YarnUtility.convertToYarnResource(
                ssQueue.getSSQueueConfInfo().getMaxAllocUnit());

        // Inherits only from the direct parent: whatever that parent resolved at its own
        // construction or last reinit.
        if (this.defaultLabelExpression == null && parent != null) {
            this.defaultLabelExpression = parent.getDefaultNodeLabelExpression();
        }

        // Resource figures keep these created values until the first updateQueueCounters call.
        this.maximum = SSResource.createResource();

        this.minimum = SSResource.createResource();

        this.reserve = SSResource.createResource();

        this.steadyShare = SSResource.createResource();

        this.assignShare = SSResource.createResource();
        
        this.availableRes = SSResource.createResource();
    }

    /**
     * These getters return the stored objects. Because updates swap references, a result fetched
     * earlier keeps the old values.
     */
    public synchronized SSResource getMaximum() {
        return maximum;
    }

    public synchronized SSResource getMinimum() {
        return minimum;
    }

    public synchronized SSResource getReserve() {
        return reserve;
    }

    public synchronized SSResource getSteadyShare() {
        return steadyShare;
    }

    public synchronized SSResource getAssignShare() {
        return assignShare;
    }

    /**
     * 更新从ss-core触发来的指标 <br>
     * 
     * @param min
     *            最小资源
     * @param max
     *            最大资源
     * @param vReserve
     *            预留资源
     * @param vSteadyShare
     *            稳定共享资源
     * @param vAssignShare
     *            容控资源
     */
    public synchronized void updateQueueCounters(SSResource min, SSResource max,
            SSResource vReserve, SSResource vSteadyShare, SSResource vAssignShare) {

        // Each argument is optional: null keeps the current value, so callers can update any
        // subset.
        if (min != null) {
            this.minimum = min;
        }

        if (max != null) {
            this.maximum = max;
        }

        if (vReserve != null) {
            this.reserve = vReserve;
        }

        // The available resource is recomputed only when a steady share arrives. Running vcores
        // and memory are loaded into the buffer, negated and added to the steady share. A steady
        // share of 8 vcores and 16384 MB with 2 vcores and 4096 MB running publishes 6 vcores and
        // 12288 MB.
        if (vSteadyShare != null) {
            this.steadyShare = vSteadyShare;
            
            // available = allocated * -1 + steadyshare
            availableRes.setAttributes(getRunningVcores(), getRunningMemory());
            availableRes.multipyBy(-1.0);
            availableRes.addResource(vSteadyShare);
            // 不大于0时置0
            if(!availableRes.isGTZero()) {
                // Whenever isGTZero reports false, the whole buffer is set to zero before it is
                // published.
                availableRes.setToZero();
            }
            // Published to metrics as the queue-wide available resource.
            metrics.setAvailableResourcesToQueue(
                        YarnUtility.convertToYarnResource(availableRes));
            
        }

        if (vAssignShare != null) {
            this.assignShare = vAssignShare;
        }

        // Rebuilt on every call, even when all arguments are null, from current running resources
        // plus the assigned share passed in this call. When vAssignShare is null, only running
        // resources count, not the stored assignShare. For example, 4096 MB running plus a 2048 MB
        // assigned share gives 6144 MB.
        this.instantaneousShare.setAttributes(getRunningVcores(), getRunningMemory());

        if (vAssignShare != null) {
            this.instantaneousShare.addResource(vAssignShare);
        }
    }

    public int getMaxRunningAlloc() {
        return maxRunningAlloc;
    }

    public int getMaxPendingAlloc() {
        return maxPendingAlloc;
    }

    public SSOpenStateEnum getOpenState() {
        return openState;
    }

    public SSActiveStateEnum getActiveState() {
        return activeState;
    }

    public SSAllocOrderPolicyEnum getAllocOrderPolicy() {
        return allocOrderPolicy;
    }

    /**
     * Reapplies configuration and states from new core info. It leaves the resource counters,
     * which only updateQueueCounters changes, and the metrics object untouched.
     */
    public void reinitQueue(SSQueueInfo queue) {
        this.defaultLabelExpression = queue.getSSQueueConfInfo().getDefaultResourceSelect();
        this.maximumAllocationUnit = YarnUtility.convertToYarnResource(
                queue.getSSQueueConfInfo().getMaxAllocUnit());
        if (this.defaultLabelExpression == null && parent != null) {
            this.defaultLabelExpression = parent.getDefaultNodeLabelExpression();
        }
        this.maxPendingAlloc = queue.getSSQueueConfInfo().getMaxPendingAlloc();
        this.resPoolNames = queue.getResPoolNames();
        if (queue.isOpen()) {
            this.outerState = QueueState.RUNNING;
        } else {
            this.outerState = QueueState.STOPPED;
        }

        if (queue.isInnerOpen()) {
            this.innerState = QueueState.RUNNING;
            this.openState = SSOpenStateEnum.OPEN;
        } else {
            this.innerState = QueueState.STOPPED;
            this.openState = SSOpenStateEnum.CLOSED;
        }

        if (queue.isActive()) {
            this.activeState = SSActiveStateEnum.ACTIVE;
        } else {
            this.activeState = SSActiveStateEnum.INACTIVE;
        }
    }

    @Override
    public String toString() {
        return "SSYarnQueue [" + "queueName=" + queueName + ", metrics=" + metrics
                + ", scheduler=" + scheduler + ", state=" + innerState
                + ", accessibleLabels=" + accessibleLabels
                + ", defaultLabelExpression=" + defaultLabelExpression
                + ", recordFactory=" + recordFactory + "]";
    }

    public List<String> getResPoolNames() {
        return resPoolNames;
    }

    public SSYarnQueue getParent() {
        return this.parent;
    }

    public void setParent(SSYarnQueue vParent) {
        this.parent = vParent;
    }

    public QueueState getQueueState() {
        return this.innerState;
    }

    /**
     * Keeps openState consistent with the inner state: RUNNING maps to OPEN, and any other value,
     * including null, maps to CLOSED.
     */
    public void setQueueState(QueueState vInnerState) {
        this.innerState = vInnerState;
        if (this.innerState == QueueState.RUNNING) {
            this.openState = SSOpenStateEnum.OPEN;
        } else {
            this.openState = SSOpenStateEnum.CLOSED;
        }
    }

    /**
     * Returns the outer state, set from isOpen, which is separate from the inner state reported in
     * QueueInfo.
     */
    public QueueState getRealState() {
        return this.outerState;
    }

    public void setRealState(QueueState vOuterState) {
        this.outerState = vOuterState;
    }

    /**
     * Base counts come from metrics; SSYarnLeafQueue overrides the pending count with its own
     * attempt tally.
     */
    public int getNumPendingApps() {
        return metrics.getAppsPending();
    }

    public int getNumRunningApps() {
        return metrics.getAppsRunning();
    }

    public int getNumRunningContainers() {
        return metrics.getAllocatedContainers();
    }

    public int getNumPendingRequests() {
        return metrics.getPendingContainers();
    }

    public int getNumReservedContainers() {
        return metrics.getReservedContainers();
    }

    /**
     * Running vcores and memory feed the available-resource and instantaneous-share calculations
     * in updateQueueCounters and the current capacity in getQueueInfo.
     */
    public int getRunningVcores() {
        return metrics.getAllocatedVirtualCores();
    }
    
    /**
     * The metrics value is cast to int, as are the pending and reserved memory getters below.
     */
    public int getRunningMemory() {
        return (int) metrics.getAllocatedMB();
    }
    
    public int getPendingVcores() {
        return metrics.getPendingVirtualCores();
    }
    
    public int getPendingMemory() {
        return (int) metrics.getPendingMB();
    }
    
    @Override
    public void incPendingResource(String nodeLabel, Resource resourceToInc) {
    }
    
    @Override
    public void decPendingResource(String nodeLabel, Resource resourceToDec) {
    }

    /**
     * Every queue reports priority 0 as its default.
     */
    @Override
    public Priority getDefaultApplicationPriority() {
        return Priority.newInstance(0);
    }
    
    public int getReservedVcores() {
        return metrics.getReservedVirtualCores();
    }
    
    public int getReservedMemory() {
        return (int) metrics.getReservedMB();
    }

    /**
     * Returns the object that updateQueueCounters rewrites in place, so the returned reference
     * reflects later updates.
     */
    public SSResource getInstantaneousShare() {
        return instantaneousShare;
    }
}
