/*
 * Declares the single event type used for queue counter notifications.
 */
package com.huawei.scheduler.superior.yarn.event;

public enum SSEngineCalloutQueueCounterEventType {
	NOTIFY_QUEUECOUNTER
}
