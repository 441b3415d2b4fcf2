package com.huawei.scheduler.superior.yarn.event;

/**
 * <p>
 * define the type list of decision event
 *
 */
public enum SSEngineCalloutDecisionEventType {
    /**
     * One value per kind of engine decision callout.
     */
    NOTIFY_ADD_DECISION,
    NOTIFY_PREEMPT_DECISION,
    NOTIFY_KILL_DECISION,
    NOTIFY_RESERVE_DECISION,
    NOTIFY_UNRESERVE_DECISION
}
