/*
 * Bundles an optional create context and an optional update context for one request. Each stays
 * null until its create method runs, and a second call replaces the earlier context.
 */
package com.huawei.scheduler.superior.engine.allocation;

import java.util.List;

/**
 * a context class for context dock request consolidation purpose
 * 
 *
 */
public class SSAllocationRequestManageContext {

    /**
     * Package-private, so same-package code can read or set both contexts directly.
     */
    SSAllocationRequestCreateContext creation = null;

    SSAllocationRequestUpdateContext update = null;

    public SSAllocationRequestCreateContext getCreationContext() {
        return creation;
    }

    public SSAllocationRequestUpdateContext getUpdateContext() {
        return update;
    }

    public void createAllocationRequestUpdateContext(
            List<SSDemand> demands, List<String> blacklistAddition,
            List<String> blacklistRemoval) {
        update = new SSAllocationRequestUpdateContext(demands, blacklistAddition, blacklistRemoval);
    }

    public void createAllocationRequestCreateContext(long createdTime,
            int priority, String user, String queue, String previousId, long epoch) {
        this.creation = new SSAllocationRequestCreateContext(createdTime, priority, user,
                queue, previousId, epoch);
    }
}
