/*
 * Builds the configuration for the queue named "default". The admin, admin group, user and user
 * group lists each get the single entry "*". The three allocation limits are set to -1, and
 * allocation order, resource select, active state and open state take the SuperiorConfiguration
 * defaults.
 */
package com.huawei.scheduler.superior.engine.queue;

import com.huawei.scheduler.superior.common.SuperiorConfiguration;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueConfig;

public class SSDefaultQueueConfig extends SSQueueConfig{

    public static final String DEFAULTQUEUE_NAME = "default";
    public static final String DEFAULTQUEUE_DESC = "System generated default queue";

    public SSDefaultQueueConfig() {
        super.setName(DEFAULTQUEUE_NAME);
        super.setDescription(DEFAULTQUEUE_DESC);
        super.addAdmin("*");
        super.addAdminGroup("*");
        super.addUser("*");
        super.addUserGroup("*");
        // -1 is the value SSInternalQueue.checkQueueConfig treats as not set for the running
        // limits, so this config raises no warning there.
        super.setMaxRunningAlloc(-1);
        super.setMaxPendingAlloc(-1);
        super.setMaxRunningAllocPerUser(-1);
        super.setAllocOrderPolicy(SuperiorConfiguration.SS_CONFIG_DEFAULT_ALLOCORDERPOLICY);
        super.setDefaultResourceSelect(SuperiorConfiguration.SS_CONFIG_DEFAULT_RESOURCESELECT);
        super.setActiveState(SuperiorConfiguration.SS_CONFIG_DEFAULT_ACTIVESTATE);
        super.setOpenState(SuperiorConfiguration.SS_CONFIG_DEFAULT_OPENSTATE);
    }
}
