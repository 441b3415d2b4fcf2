/*
 * Models a non-leaf queue in the queue tree that holds child queues but never allocations. Adding
 * or removing an allocation returns false, and canAcceptAllocation returns null. Operations over
 * the whole tree recurse into the children: getAllChildQueue collects the subtree,
 * updateOuterStatus pushes status down, and getAllAllocationsFromQueue gathers allocations from
 * the levels below. Settings that take effect only on leaf queues are checked at construction and
 * on every reinitQueue, and any set away from its default is named in a single warning.
 */
package com.huawei.scheduler.superior.engine.queue;

import com.huawei.scheduler.superior.common.SuperiorConfiguration;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.allocation.SSAllocation;
import com.huawei.scheduler.superior.engine.conf.SSConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSInternalQueue extends SSQueue {

    private static final Log LOG = LogFactory.getLog(SSInternalQueue.class);
    private static final String WARN_BEFORE_QUEUE_NAME = " cannot be defined in non-leaf queue ";
    private static final String WARN_AFTER_QUEUE_NAME = " and will be ignored.";

    /**
     * Direct children only, kept in insertion order; names are unique among them because
     * addChildQueue rejects duplicates. getChildQueues hands out this list itself, not a copy.
     */
    List<SSQueue> childQueues = new ArrayList<SSQueue>();

    public SSInternalQueue(String name, SSQueue parentQueue, SSQueueConfig queueConfig) {
        super(name, parentQueue, queueConfig);
        checkQueueConfig(queueConfig);
        // An internal queue never takes a per-queue allocation cap, whatever maxAllocUnit its
        // config holds.
        maxAllocUnit = SSResource.UNBOUND;
    }

    /**
     * Null is the refusal value; SSLeafQueue returns its own name when it accepts.
     */
    @Override
    public String canAcceptAllocation(String user) {
        return null;
    }

    @Override
    public synchronized boolean addAllocation(SSAllocation alloc) {
        return false;
    }

    @Override
    public synchronized boolean removeAllocation(SSAllocation alloc) {
        return false;
    }

    /**
     * Linear search over direct children only, by exact name; null, empty or unknown names give
     * null.
     */
    public synchronized SSQueue getChildQueue(String queueName) {
        if (queueName == null || queueName.isEmpty()) {
            return null;
        }

        for (SSQueue child : childQueues) {
            if (child.getQueueName().equals(queueName)) {
                return child;
            }
        }

        return null;
    }

    @Override
    public void getAllChildQueue(List<SSQueue> resultList) {
        resultList.add(this);
        for (SSQueue child : childQueues) {
            child.getAllChildQueue(resultList);
        }
    }

    @Override
    public List<SSQueue> getChildQueues() {
        return childQueues;
    }

    @Override
    public synchronized boolean addChildQueue(SSQueue child) {
        if (child == null) {
            return false;
        }

        // Uniqueness is checked by name, so a different object with a taken name is refused and
        // logged.
        if (getChildQueue(child.getQueueName()) != null) {
            LOG.error("Queue <" + child.getQueueName() + "> already exist. Ignore ADD operation");
            return false;
        }

        childQueues.add(child);
        return true;

    }

    @Override
    public synchronized boolean removeChildQueue(SSQueue child) {
        if (child == null) {
            return false;
        }

        // Presence is checked by name before the list removal, and false is returned when no child
        // has that name.
        if (getChildQueue(child.getQueueName()) == null) {
            return false;
        }

        childQueues.remove(child);
        return true;
    }

    @Override
    public synchronized void updateOuterStatus() {
        super.updateOuterStatus();
        for (SSQueue child : childQueues) {
            child.updateOuterStatus();
        }
    }

    public boolean isChildQueueEmpty() {
        if (childQueues == null || childQueues.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public List<SSAllocation> getAllAllocationsFromQueue() {
        List<SSAllocation> result = new ArrayList<SSAllocation>();
        for (SSQueue q : childQueues) {
            result.addAll(q.getAllAllocationsFromQueue());
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(" " + super.toString() + " child queue : [ ");

        for (SSQueue child : childQueues) {
            str.append(" " + child.toString());
        }

        str.append(" ] ");

        return str.toString();
    }

    /**
     * Collects, comma-separated, the names of settings that differ from their unset value. For
     * example, maxAllocUnit present and maxRunningAlloc 5 give "maxAllocUnit,maxRunningAlloc
     * cannot be defined in non-leaf queue q and will be ignored." A null config or all-default
     * values log nothing.
     */
    private void checkQueueConfig(SSQueueConfig queueConfig) {
        if (queueConfig == null) {
            return;
        }

        StringBuilder s = new StringBuilder();

        if (queueConfig.getMaxAllocUnit() != null) {
            s.append("maxAllocUnit");
        }

        if (queueConfig.getMaxMasterShare() != SSQueueConfig.UNBOUND_MAX_MASTER_SHARE) {
            if (s.length() > 0) {
                s.append(",");
            }
            s.append("maxMasterShare");
        }

        if (queueConfig.getMaxRunningAlloc() != -1) {
            if (s.length() > 0) {
                s.append(",");
            }
            s.append("maxRunningAlloc");
        }

        if (queueConfig.getMaxRunningAllocPerUser() != -1) {
            if (s.length() > 0) {
                s.append(",");
            }
            s.append("maxRunningAllocPerUser");
        }

        if (!Objects.equals(queueConfig.getDefaultResourceSelect(), SuperiorConfiguration.SS_CONFIG_DEFAULT_RESOURCESELECT)) {
            if (s.length() > 0) {
                s.append(",");
            }
            s.append("defaultResourceSelect");
        }

        if (s.length() > 0) {
            s.append(WARN_BEFORE_QUEUE_NAME + queueName + WARN_AFTER_QUEUE_NAME);
            LOG.warn(s);
        }

    }

    @Override
    public void reinitQueue(SSQueueConfig queueConfig, SSResource clusterMaxAllocUnit,
            SSResource clusterMinAllocUnit, SSConfig config) {

        // The base reinit runs before the check, so the warning reflects the newly applied config.
        super.reinitQueue(queueConfig, clusterMaxAllocUnit, clusterMinAllocUnit, config);
        checkQueueConfig(queueConfig);
    }
}
