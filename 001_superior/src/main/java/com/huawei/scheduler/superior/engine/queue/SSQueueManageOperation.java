/*
 * Kinds of queue change: adding, removing, or updating a queue's configuration.
 */
package com.huawei.scheduler.superior.engine.queue;

public enum SSQueueManageOperation {
  // 增加队列
  ADD_QUEUE,

  // 删除队列
  REMOVE_QUEUE,

  // 队列配置更新
  UPDATE_QUEUE
}
