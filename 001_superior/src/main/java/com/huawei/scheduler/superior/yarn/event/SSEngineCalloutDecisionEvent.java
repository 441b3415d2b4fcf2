package com.huawei.scheduler.superior.yarn.event;

import com.huawei.scheduler.superior.engine.allocation.SSDecision;

import org.apache.hadoop.yarn.event.AbstractEvent;

/**
 * Deal with decision events
 */
public class SSEngineCalloutDecisionEvent extends
		AbstractEvent<SSEngineCalloutDecisionEventType> {

	/** the decision. */
	private final SSDecision decision;

	/**
	 * Gets the decision.
	 *
	 * @return the decision
	 */
	public SSDecision getDecision() {
		return decision;
	}

	/**
	 * Instantiates a new sS engine callout decision event.
	 *
	 * @param decision
	 *            the decision
	 * @param type
	 *            the type
	 */
	public SSEngineCalloutDecisionEvent(SSDecision decision,
			SSEngineCalloutDecisionEventType type) {
		// The type selects how handlers act on the decision. The decision reference is stored as
		// passed.
		super(type);
		this.decision = decision;
	}

}
