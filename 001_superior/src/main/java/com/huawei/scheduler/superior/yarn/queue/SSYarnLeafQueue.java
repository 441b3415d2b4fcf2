/*
 * Tracks the application attempts submitted to one queue and derives pending and active counts
 * from them, while resource and capacity figures come from the inherited metrics object. Attempts
 * enter through addAppAttempt and leave through removeAppAttempt, and every read or write of the
 * attempt map holds the instance lock. Child management does nothing here because a leaf has no
 * children.
 */
package com.huawei.scheduler.superior.yarn.queue;

import com.huawei.scheduler.superior.engine.query.SSQueueInfo;
import com.huawei.scheduler.superior.yarn.SuperiorYarnScheduler;
import com.huawei.scheduler.superior.yarn.SuperiorYarnSchedulerAppAttempt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.yarn.api.records.ApplicationAttemptId;
import org.apache.hadoop.yarn.api.records.QueueInfo;
import org.apache.hadoop.yarn.api.records.Resource;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.ActiveUsersManager;

/**
 * 持有hadoop队列metric信息，直接关联指定ss队列，提供获取指定ss队列信息方法 <br>
 */
public class SSYarnLeafQueue extends SSYarnQueue {

    /**
     * 所有的app<br>
     * 
     */
    private Map<ApplicationAttemptId, SuperiorYarnSchedulerAppAttempt> appAttemptsMap = new HashMap<ApplicationAttemptId, SuperiorYarnSchedulerAppAttempt>();

    /**
     * 在该队列提交job的所有用户 这些用户可能交替使用
     * 
     */
    private ActiveUsersManager activeUsersManager = new ActiveUsersManager(
            metrics);

    /**
     * Returns the manager built from this queue's metrics when the field was initialized. That
     * initializer runs after the superclass constructor returns, so metrics is already assigned by
     * then.
     */
    @Override
    public ActiveUsersManager getActiveUsersManager() {
        return activeUsersManager;
    }

    public void setActiveUsersManager(ActiveUsersManager vActiveUsersManager) {
        this.activeUsersManager = vActiveUsersManager;
    }

    @Override
    public void addChildQueue(SSYarnQueue queue) {
    }

    @Override
    public void removeChildQueue(SSYarnQueue queue) {
    }

    /**
     * Returns null rather than an empty list, so tree walks must check isLeafQueue before
     * iterating.
     */
    @Override
    public List<SSYarnQueue> getChildQueues() {
        return null;
    }

    /**
     * Both flags are ignored because there are no children to include.
     */
    @Override
    public synchronized QueueInfo getQueueInfo(boolean includeChildQueue,
                                               boolean recursive) {
        return getQueueInfo();
    }

    public SSYarnLeafQueue(SSQueueInfo ssQueue, SSYarnQueue parent,
            SuperiorYarnScheduler scheduler, boolean enableUserMetrics) {
        super(ssQueue, parent, scheduler, enableUserMetrics);
    }

    /**
     * Keyed by attempt id, so adding the same id a second time keeps the first object registered.
     */
    @Override
    public synchronized void addAppAttempt(SuperiorYarnSchedulerAppAttempt attempt, String user) {
        if (!this.appAttemptsMap.containsKey(attempt.getApplicationAttemptId())) {
            this.appAttemptsMap.put(attempt.getApplicationAttemptId(), attempt);
        }
    }

    @Override
    public synchronized void removeAppAttempt(SuperiorYarnSchedulerAppAttempt attempt) {
        this.appAttemptsMap.remove(attempt.getApplicationAttemptId());
    }

    /**
     * Appends this queue's attempt ids without clearing the list, which lets an internal queue
     * gather ids from several leaves into one list.
     */
    @Override
    public synchronized void getAppsFromQueue(List<ApplicationAttemptId> apps) {
        apps.addAll(this.appAttemptsMap.keySet());
    }
    
    @Override
    public synchronized void getAppAttemptFromQueue(List<SuperiorYarnSchedulerAppAttempt> apps) {
        apps.addAll(this.appAttemptsMap.values());
    }

    /**
     * Counts attempts reporting isPending rather than reading the metrics counter the base class
     * uses. For example, three attempts with one pending give 1 here and 2 from getNumActiveApps.
     */
    @Override
    public synchronized int getNumPendingApps() {
        int pendingNum = 0;
        for (SuperiorYarnSchedulerAppAttempt app : appAttemptsMap.values()) {
            if (app.isPending()) {
                pendingNum++;
            }
        }
        return pendingNum;
    }

    /**
     * Counts every attempt that is not pending, so this and getNumPendingApps always sum to the
     * number of tracked attempts.
     */
    public synchronized int getNumActiveApps() {
        int runningNum = 0;
        for (SuperiorYarnSchedulerAppAttempt app : appAttemptsMap.values()) {
            if (!app.isPending()) {
                runningNum++;
            }
        }
        return runningNum;
    }

    /**
     * Forwards the per-user available resource to this queue's metrics.
     */
    @Override
    public void setAvailableResourceToUser(String user, Resource resource) {
        metrics.setAvailableResourcesToUser(user, resource);
    }
}
