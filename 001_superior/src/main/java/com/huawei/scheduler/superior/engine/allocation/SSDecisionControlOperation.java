package com.huawei.scheduler.superior.engine.allocation;

/**
 * defines the types of possible operation for the allocation decision
 * 
 */
public enum SSDecisionControlOperation {
	/** used when a decision is released by one side **/
	RELEASE_DECISION,
	/** used when launching resources to applications **/
	ADD_DECISION,
	/** used when dealing with preemption request **/
	PREEMPT_DECISION,
	/** used when killing process **/
	KILL_DECISION,
	/** used when reserving decisions **/
	RESERVE_DECISION,
    /** used when unreserving decisions **/
    UNRESERVE_DECISION,	
}
