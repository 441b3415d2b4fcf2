/*
 * Runs scheduling in rounds over the leaf queues held by the queue manager until no more demand
 * can be met. Each round refreshes the time in a shared SSSchedulerContext and lets every leaf try
 * to schedule against it. When a leaf schedules, the first decision waiting in the context goes to
 * the resource manager and to the optional callout, and then the context is cleared. Rounds stop
 * when a whole round schedules nothing, when the context's resource map is empty, or when stop()
 * has been called. init must run before run(), because the context is built there from the
 * resource manager's scheduling resource map.
 */
package com.huawei.scheduler.superior.engine;

import com.huawei.scheduler.superior.engine.allocation.SSAllocationManager;
import com.huawei.scheduler.superior.engine.allocation.SSDecision;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionControlOperation;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManager;
import com.huawei.scheduler.superior.engine.conf.SSConfig;
import com.huawei.scheduler.superior.engine.policy.SSResourcePoolPolicyManager;
import com.huawei.scheduler.superior.engine.queue.SSLeafQueue;
import com.huawei.scheduler.superior.engine.queue.SSQueueManager;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Basic scheduler of Superior engine, it traverses all leaf queues,
 * lets each of them schedule its resource demand,
 * and continues the above process until all traversed queues don't have resource demands 
 * or resource is exhausted.
 */
public class SSBasicScheduler implements SSScheduler {
    private static final Log LOG=LogFactory.getLog(SSBasicScheduler.class);
    private SSCompositeResourceManager resmgr;
    private SSQueueManager queuemgr;
    private SSAllocationManager allocmgr;
    private SSResourcePoolPolicyManager policymgr;
    private SSSchedulerContext schedContext;
    private SSEngineCallout callout;
    /**
     * Both delays are read in init through getLongValue, with the SSConfig defaults passed as
     * fallbacks, and are exposed only through the getters below.
     */
    private long nodeLocalityDelayMs;
    private long rackLocalityDelayMs;
    
    private long startDelayTime = 0; //Millisecond
    /**
     * Volatile so that a stop() from another thread is seen by the loop in run() between leaves.
     */
    private volatile boolean stopFlag = false;
    
    public void init(SSCompositeResourceManager vResmgr, SSQueueManager vQueuemgr,
                     SSAllocationManager vAllocmgr, SSResourcePoolPolicyManager vPolicymgr, SSConfig ssConf) {
        resmgr = vResmgr;
        queuemgr = vQueuemgr;
        allocmgr = vAllocmgr;
        policymgr = null;
        // The context wraps the resource manager's scheduling resource map, which run() checks for
        // emptiness to detect that resources are exhausted.
        schedContext = new SSSchedulerContext(this, resmgr.getSchedResMap());
        schedContext.setReserveEnable(false);
        nodeLocalityDelayMs =
                ssConf.getLongValue("ss.engine.scheduler.locality-delay-node-ms",
                        SSConfig.SS_ENGINE_SCHEDULER_LOCALITY_DELAY_NODE_MS_DEFAULT);
        rackLocalityDelayMs =
                ssConf.getLongValue("ss.engine.scheduler.locality-delay-rack-ms",
                        SSConfig.SS_ENGINE_SCHEDULER_LOCALITY_DELAY_RACK_MS_DEFAULT);        
    }

    @Override
    public void setCallOut(SSEngineCallout vCallout) {
        callout = vCallout;
        
    }
    
    @Override
    public void run() {
        // Cleared on entry, so run() can schedule again after an earlier stop().
        stopFlag = false;
        Map<String, SSLeafQueue> schedQueues = queuemgr.getSchedQueueMap();
        
        do {
            // Refreshed once per round, so every leaf in the same round sees the same time.
            schedContext.updateTime();
            boolean contFlag = false;
	        /* Begin one round scheduling from each leaf queue */
            for (SSLeafQueue leaf: schedQueues.values()) {
                boolean schedFlag = leaf.scheduleDemand(schedContext);
                if (schedFlag == true) {
                    contFlag = true;
                    /*Allocated new usage, now commit it to host system */
                    SSDecision decision = schedContext.getFirstDecision();
                    if (decision == null) {
                        // With no decision to commit, this goes straight to the next leaf and
                        // skips the stop and exhaustion check below for this leaf.
                        continue;
                    }
                    resmgr.addDecisionAndWorkCopy(decision);
                    if (callout != null) {
                        callout.notifyDecision(decision, SSDecisionControlOperation.ADD_DECISION);
                    }
                    schedContext.clearSchedulerDecision();
                }
                if (stopFlag || schedContext.getResMap().isEmpty()) {
                    break; // all resources have been allocated or stop was requested
                }
            }
            // Example: if none of three leaves schedules in a round, contFlag stays false and
            // run() returns after that single round.
            if (stopFlag || (contFlag == false) || (schedContext.getResMap().isEmpty() == true)) {
                break; // so there are no more demands or resource
            }
        } while (true);       
    }
    
    public void setStartDelayTime(long milliseconds) {
        // A negative delay is ignored and the previous value is kept (initially 0).
        if (milliseconds < 0) {
            return;
        }
        startDelayTime = milliseconds;
    }
    
    public void stop() {
        // run() checks this only after a leaf's turn and at the end of a round, so the leaf
        // currently scheduling finishes first.
        stopFlag = true;
    }
 
    public SSCompositeResourceManager getResourceManager() {
        return resmgr;
    }
    
    public SSQueueManager getQueueManager() {
        return queuemgr;
    }
    
    public SSAllocationManager getAllocationManager() {
        return allocmgr;
    }
    
    public SSResourcePoolPolicyManager getPoolPolicyManager() {
        return policymgr;
    }
    
    public long getNodeLocalityDelayMs() {
        return nodeLocalityDelayMs;
    }
    
    public long getRackLocalityDelayMs() {
        return rackLocalityDelayMs;
    }
    
}
