/*
 * Configuration for the system queue named lost_and_found. It opens access to everyone through "*"
 * entries for users, user groups, admins and admin groups, sets the allocation limits to -1 and
 * takes the default order policy and resource selection. It sets the queue inactive and closed.
 */
package com.huawei.scheduler.superior.engine.queue;

import com.huawei.scheduler.superior.common.SSActiveStateEnum;
import com.huawei.scheduler.superior.common.SSOpenStateEnum;
import com.huawei.scheduler.superior.common.SuperiorConfiguration;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueConfig;

public class SSLostAndFoundQueueConfig extends SSQueueConfig {

  public static final String LOSTANDFOUND_QUEUE_NAME = "lost_and_found";
  public static final String LOSTANDFOUND_QUEUE_DESC =
      "System generated lost&found queue";

  public SSLostAndFoundQueueConfig() {
    super();
    super.setName(LOSTANDFOUND_QUEUE_NAME);
    super.setDescription(LOSTANDFOUND_QUEUE_DESC);
    super.addAdmin("*");
    super.addAdminGroup("*");
    super.addUser("*");
    super.addUserGroup("*");
    // For running counts, -1 is the value isMaxRunningAllocReached and
    // isUserMaxRunningAllocReached in SSQueue treat as no limit.
    super.setMaxRunningAlloc(-1);
    super.setMaxPendingAlloc(-1);
    super.setMaxRunningAllocPerUser(-1);
    super.setAllocOrderPolicy(SuperiorConfiguration.SS_CONFIG_DEFAULT_ALLOCORDERPOLICY);
    super.setDefaultResourceSelect(SuperiorConfiguration.SS_CONFIG_DEFAULT_RESOURCESELECT);
    super.setActiveState(SSActiveStateEnum.INACTIVE);
    super.setOpenState(SSOpenStateEnum.CLOSED);
  }
}
