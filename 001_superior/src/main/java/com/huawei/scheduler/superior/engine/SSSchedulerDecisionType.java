/*
 * Kinds of entries a scheduler decision list can hold.
 */
package com.huawei.scheduler.superior.engine;

public enum SSSchedulerDecisionType
{
    SCHEDULER_ALLOCATION,
    SCHEDULER_RESERVATION,
    SCHEDULER_RESERVATION_CANCEL,
    SCHEDULER_RESERVATION_UPDATE,
    SCHEDULER_PREEMPT
}
