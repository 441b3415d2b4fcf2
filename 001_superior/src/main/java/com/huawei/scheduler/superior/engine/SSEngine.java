/*
 * Declares the engine contract used by a host resource manager. There is a lifecycle (init or
 * reinitialize, start, stop) and a set of manage and control calls for composite resources,
 * allocation requests, queues and decisions. Each of these calls takes an operation enum and an
 * EnumSet of options and reports success as a boolean. Query methods return info snapshots, and
 * submission checks can also fail by throwing SSEngineAppSubmitException. Decisions flow back to
 * the host through the SSEngineCallout passed at initialization.
 */
package com.huawei.scheduler.superior.engine;

import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestControlOperation;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestControlOption;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestManageContext;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestManageOperation;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestManageOption;
import com.huawei.scheduler.superior.engine.allocation.SSDecision;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionControlOperation;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionControlOption;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionId;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResource;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceControlOperation;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceControlOption;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManageOperation;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManageOption;
import com.huawei.scheduler.superior.engine.conf.SSConfig;
import com.huawei.scheduler.superior.engine.exception.SSEngineAppSubmitException;
import com.huawei.scheduler.superior.engine.policy.SSResourcePoolPolicy;
import com.huawei.scheduler.superior.engine.query.SSAllocationInfo;
import com.huawei.scheduler.superior.engine.query.SSAllocationQueryFlag;
import com.huawei.scheduler.superior.engine.query.SSPoolPolicyInfo;
import com.huawei.scheduler.superior.engine.query.SSQueueInfo;
import com.huawei.scheduler.superior.engine.query.SSResourcePoolInfo;
import com.huawei.scheduler.superior.engine.queue.SSQueue;
import com.huawei.scheduler.superior.engine.queue.SSQueueManageOperation;
import com.huawei.scheduler.superior.engine.queue.SSQueueManageOption;

import java.util.EnumSet;
import java.util.List;

/**
 * The Interface of Superior Resource Scheduling Engine.
 * 
 */
public interface SSEngine {
    
    /**
     * The callout given here is the channel through which decisions are reported, as
     * SSBasicScheduler does with notifyDecision after each committed decision.
     */
    void init(SSConfig conf, SSEngineCallout callout);
    void reinitialize(SSConfig conf, SSEngineCallout callout);
    /**
     * The delay is in milliseconds, and SSBasicScheduler.setStartDelayTime ignores negative
     * values.
     */
    void start(long startDelayTime); // milliseconds
    void stop();
 
    /**
     * Manage takes the whole resource object, while control below identifies the resource only by
     * its string id.
     */
    boolean compositeResourceManage(SSCompositeResourceManageOperation operation,
                                    EnumSet<SSCompositeResourceManageOption> options, SSCompositeResource resource);
    boolean compositeResourceControl(SSCompositeResourceControlOperation operation,
                                     EnumSet<SSCompositeResourceControlOption> options, String resourceId);
    /**
     * Manage carries a context object for the request, while control carries a single string
     * controlValue interpreted according to the operation.
     */
    boolean allocationRequestManage(SSAllocationRequestManageOperation operation,
                                    EnumSet<SSAllocationRequestManageOption> options, 
                                    String requestId, SSAllocationRequestManageContext context);
    boolean allocationRequestControl(SSAllocationRequestControlOperation operation,
                                     EnumSet<SSAllocationRequestControlOption> options, 
                                     String requestId, String controlValue);
    /**
     * The queue argument supplies the queue object for operations that need one, alongside its
     * name.
     */
    boolean queueManage(SSQueueManageOperation operation, EnumSet<SSQueueManageOption> options,
                        String queueName, SSQueue queue);
    /**
     * The query methods return snapshots as info objects. The isRecursive and isDirectChild flags
     * widen what the queue query returns.
     */
    List<SSQueueInfo> queueInfoQuery (String queueName, boolean isRecursive, boolean isDirectChild);
    /**
     * Looks up one pool by name, while resourcePoolQueryAll returns every pool.
     */
    SSResourcePoolInfo resourcePoolQuery (String poolName);
    List<SSResourcePoolInfo> resourcePoolQueryAll();
    /**
     * The EnumSet of SSAllocationQueryFlag values selects what the returned allocation info
     * covers.
     */
    List<SSAllocationInfo> allocationInfoQuery (String requestId, EnumSet<SSAllocationQueryFlag> options);
    /**
     * Either a decision id or a whole decision can be passed, together with the allocation request id.
     */
    boolean decisionControl (SSDecisionControlOperation operation, EnumSet<SSDecisionControlOption> options, 
                             String allocReqId, SSDecisionId decisionId, SSDecision decision);
    /**
     * Returns the policy object itself, while policyInfoQuery returns its info form.
     */
    SSResourcePoolPolicy policyQuery(String poolName);
    SSPoolPolicyInfo policyInfoQuery(String poolName);

    /**
     * Returns nothing, so any chosen queue has to be carried back through the context.
     */
    void submissionQueueSelection(SSSubmitApplicationContext context);

    /**
     * A check can fail either by returning false or by throwing SSEngineAppSubmitException.
     */
    boolean submitApplicationCheck (SSSubmitApplicationContext context) throws SSEngineAppSubmitException;    
    /**
     * Takes the target queue and user rather than an application context.
     */
    boolean moveApplicationCheck (String targetQueue, String user) throws SSEngineAppSubmitException;
    
    /**
     * Get the headroom of an allocation.
     * @param allocationId The id of the allocation whose headroom is calculated.
     * @return The headroom of the allocation.
     * */
    SSResource allocationHeadroom(String allocationId);
}
