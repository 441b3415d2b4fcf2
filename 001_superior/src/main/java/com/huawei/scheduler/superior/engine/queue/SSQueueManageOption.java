/*
 * Declares no constants, so values() returns an empty array.
 */
package com.huawei.scheduler.superior.engine.queue;

public enum SSQueueManageOption {
  ;
}
