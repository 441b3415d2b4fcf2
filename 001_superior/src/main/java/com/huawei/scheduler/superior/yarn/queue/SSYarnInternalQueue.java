/*
 * Aggregates child queues instead of holding applications itself. Children sit in a map keyed by
 * queue name and guarded by the instance lock. Queue info and application lists are built by
 * walking that map and delegating to each child, so a query on an internal queue recurses down to
 * the leaf queues that actually track attempts.
 */
package com.huawei.scheduler.superior.yarn.queue;

import com.huawei.scheduler.superior.engine.query.SSQueueInfo;
import com.huawei.scheduler.superior.yarn.SuperiorYarnScheduler;
import com.huawei.scheduler.superior.yarn.SuperiorYarnSchedulerAppAttempt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.yarn.api.records.ApplicationAttemptId;
import org.apache.hadoop.yarn.api.records.QueueInfo;
import org.apache.hadoop.yarn.api.records.Resource;

/**
 * rm-superior虚拟队列，表示该队列是rm-superior内部队列，和ss-core中的队列并不存在映射关系 <br>
 */
public class SSYarnInternalQueue extends SSYarnQueue {
    /**
     * 所有子队列<br>
     * 
     */
    private Map<String, SSYarnQueue> childQueues = new HashMap<String, SSYarnQueue>();

    /**
     * Returns a new list of the current children, so callers can iterate while children are added
     * or removed. Its order follows the HashMap and is unspecified.
     */
    @Override
    public synchronized List<SSYarnQueue> getChildQueues() {
        return new ArrayList<SSYarnQueue>(childQueues.values());
    }

    /**
     * The given map itself becomes the child map, so later changes the caller makes to that map
     * show through here.
     */
    public synchronized void setChildQueues(Map<String, SSYarnQueue> vChildQueues) {
        this.childQueues = vChildQueues;
    }

    public SSYarnInternalQueue(SSQueueInfo ssQueue, SSYarnQueue parent, SuperiorYarnScheduler scheduler,
            boolean enableUserMetrics) {
        super(ssQueue, parent, scheduler, enableUserMetrics);
    }

    /**
     * A child whose queue name is already present replaces the earlier one.
     */
    @Override
    public synchronized void addChildQueue(SSYarnQueue queue) {
        this.childQueues.put(queue.getQueueName(), queue);
    }

    @Override
    public synchronized void removeChildQueue(SSYarnQueue queue) {
        this.childQueues.remove(queue.getQueueName());
    }

    /**
     * Starts from the base record and, when children are requested, attaches one record per child
     * built with the same two flags; leaf children ignore both flags.
     */
    @Override
    public synchronized QueueInfo getQueueInfo(boolean includeChildQueues,
                                               boolean recursive) {
        QueueInfo queueInfo = getQueueInfo();
        if (includeChildQueues) {
            List<QueueInfo> childQueueInfo = new ArrayList<QueueInfo>();
            for (SSYarnQueue q : this.childQueues.values()) {
                childQueueInfo.add(q.getQueueInfo(includeChildQueues, recursive));
            }
            queueInfo.setChildQueues(childQueueInfo);
        }
        return queueInfo;
    }

    /**
     * Does nothing: attempts are held only by leaf queues, and internal queues report them by
     * asking their children.
     */
    @Override
    public void addAppAttempt(SuperiorYarnSchedulerAppAttempt attempt, String user) {
    }

    @Override
    public void removeAppAttempt(SuperiorYarnSchedulerAppAttempt attempt) {
    }

    /**
     * Appends to the caller's list, depth first through the children, every attempt id held by
     * descendant leaves; the list is not cleared first.
     */
    @Override
    public synchronized void getAppsFromQueue(List<ApplicationAttemptId> apps) {
        for (SSYarnQueue q : this.childQueues.values()) {
            q.getAppsFromQueue(apps);
        }
    }
    
    @Override
    public synchronized void getAppAttemptFromQueue(List<SuperiorYarnSchedulerAppAttempt> apps) {
        for (SSYarnQueue q : this.childQueues.values()) {
            q.getAppAttemptFromQueue(apps);
        }
    }

    @Override
    public String toString() {
        return "SSYarnInternalQueue [" + "childQueues=" + childQueues + "]";
    }

    @Override
    public void setAvailableResourceToUser(String user, Resource resource) {
    }
}
