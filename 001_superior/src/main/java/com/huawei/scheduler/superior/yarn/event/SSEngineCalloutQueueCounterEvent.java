/*
 * Wraps a list of queue counters in an event whose type is always NOTIFY_QUEUECOUNTER.
 */
package com.huawei.scheduler.superior.yarn.event;

import com.huawei.scheduler.superior.engine.policy.SSQueueCounters;

import java.util.List;

import org.apache.hadoop.yarn.event.AbstractEvent;

/**
 * Deal with queue counter events
 */
public class SSEngineCalloutQueueCounterEvent extends
		AbstractEvent<SSEngineCalloutQueueCounterEventType> {

	/**
	 * The list is stored as passed, by reference.
	 */
	private List<SSQueueCounters> countersList;

	public SSEngineCalloutQueueCounterEvent(List<SSQueueCounters> countersList) {
		// The only counter event type is fixed here, so callers do not choose it.
		super(SSEngineCalloutQueueCounterEventType.NOTIFY_QUEUECOUNTER);
		this.countersList = countersList;
	}

	public List<SSQueueCounters> getQueueCountersList() {
		return this.countersList;
	}

}
