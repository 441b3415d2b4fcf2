package com.huawei.scheduler.superior.engine;

import com.huawei.scheduler.superior.engine.allocation.SSDecision;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionControlOperation;
import com.huawei.scheduler.superior.engine.policy.SSQueueCounters;

import java.util.List;

/**
 * This is an interface for the scheduler/resource manager to receive
 * decision made by Superior SS scheduling engine
 */
public interface SSEngineCallout {
    /**
     * The int result is a status code. SSBasicScheduler ignores it, so it cannot undo a decision
     * that is already committed.
     */
    public int notifyDecision(SSDecision decision, SSDecisionControlOperation decisionControl);
    
    public int notifyQueueCounters(List<SSQueueCounters> ssqcList);
    
    /**
     * The smallest and largest allocation units the host accepts, as resource vectors.
     */
    public SSResource getMinimumAllocUnit();
    
    public SSResource getMaximumAllocUnit();
}
