package com.huawei.scheduler.superior.engine.policy;

import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.allocation.SSAllocation;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationManager;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequest;
import com.huawei.scheduler.superior.engine.allocation.SSDecision;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionControlOperation;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionId;
import com.huawei.scheduler.superior.engine.allocation.SSDemand;
import com.huawei.scheduler.superior.engine.allocation.SSReservation;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResource;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManager;
import com.huawei.scheduler.superior.engine.compositeresource.SSResourcePool;
import com.huawei.scheduler.superior.engine.conf.SSConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSResourcePoolPolicyConfig;
import com.huawei.scheduler.superior.engine.query.SSPoolPolicyInfo;
import com.huawei.scheduler.superior.engine.queue.SSInternalQueue;
import com.huawei.scheduler.superior.engine.queue.SSLeafQueue;
import com.huawei.scheduler.superior.engine.queue.SSQueue;
import com.huawei.scheduler.superior.engine.queue.SSQueueManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds one SSResourcePoolPolicy per resource pool and keeps them in step with the allocations:
 * submissions, demand, usage, assigned and runtime reservations reach the user policy of the
 * allocation's queue and user, and from there the root of the pool's tree. Demand goes to every
 * pool the allocation's queue has a policy in; usage, assigned and reservations go only to the
 * pool of the host concerned. The manager takes no lock of its own, since the pool policies take
 * allocation monitors while the engine calls in holding one.
 */
public class SSResourcePoolPolicyManager {
    private static final Log LOG = LogFactory.getLog(SSResourcePoolPolicyManager.class);

    /**
     * In the order of the composite resource manager's pool list, the default pool last.
     */
    private List<SSResourcePoolPolicy> poolPolicies = new ArrayList<SSResourcePoolPolicy>();

    private Map<String, SSResourcePoolPolicy> poolPolicyTab = new HashMap<String, SSResourcePoolPolicy>();

    /**
     * Pool of each added decision, so its release reaches the same pool after the host has been
     * removed or has moved to another pool.
     */
    private Map<SSDecisionId, String> decisionPoolTab = new ConcurrentHashMap<SSDecisionId, String>();

    private SSQueueManager queueManager;

    private SSCompositeResourceManager resManager;

    private SSAllocationManager allocManager;

    private boolean sizeBasedWeight = false;

    /**
     * Builds the policy of every pool: from the pool's queuePolicy section, or, without one, a
     * default policy over the children of root.
     */
    public void init(SSConfig config, SSQueueManager vQueueManager, SSCompositeResourceManager vResManager,
            SSAllocationManager vAllocManager) {
        this.queueManager = vQueueManager;
        this.resManager = vResManager;
        this.allocManager = vAllocManager;
        this.sizeBasedWeight = config.getBooleanValue(SSConfig.SS_ENGINE_SIZE_BASED_WEIGHT,
                SSConfig.SS_ENGINE_SIZE_BASED_WEIGHT_DEFAULT);
        LOG.info("Size based weight is " + sizeBasedWeight + " with key " + SSConfig.SS_ENGINE_SIZE_BASED_WEIGHT);

        List<SSResourcePoolPolicy> policies = new ArrayList<SSResourcePoolPolicy>();
        Map<String, SSResourcePoolPolicy> policyTab = new HashMap<String, SSResourcePoolPolicy>();
        for (SSResourcePool pool : resManager.getResourcePoolList()) {
            SSResourcePoolPolicyConfig poolPolicyConfig = null;
            if (config.getResourcePoolsPolicyConfig() != null
                    && config.getResourcePoolsPolicyConfig().getPolicyQueues() != null) {
                for (SSResourcePoolPolicyConfig c : config.getResourcePoolsPolicyConfig().getPolicyQueues()) {
                    if (pool.getPoolName().equals(c.getResourcePool())) {
                        poolPolicyConfig = c;
                        break;
                    }
                }
            }
            if (poolPolicyConfig == null) {
                LOG.info("No queue policy for resource pool <" + pool.getPoolName() + ">, using the default policy");
                poolPolicyConfig = new SSDefaultResourcePoolPolicyConfig(pool.getPoolName(),
                        (SSInternalQueue) queueManager.getQueue(SSQueueManager.ROOTQUEUE_NAME),
                        pool.getPoolConfig().isEmptyQueuePolicy());
            }
            SSResourcePoolPolicy poolPolicy = SSResourcePoolPolicyUtility.buildPoolPolicy(poolPolicyConfig,
                    queueManager, pool);
            policies.add(poolPolicy);
            policyTab.put(pool.getPoolName(), poolPolicy);
        }
        this.poolPolicies = policies;
        this.poolPolicyTab = policyTab;
        this.decisionPoolTab.clear();
    }

    /**
     * Rebuilds the policies, then registers every allocation held by a leaf queue again: its
     * submission, its remaining demand and the usage of its decisions. The engine holds its write
     * lock and the scheduling thread is stopped, so the allocations are not locked one by one.
     */
    public void reinit(SSConfig config, SSQueueManager vQueueManager, SSCompositeResourceManager vResManager,
            SSAllocationManager vAllocManager) {
        init(config, vQueueManager, vResManager, vAllocManager);

        for (SSLeafQueue queue : queueManager.getSchedQueueMap().values()) {
            // lost_and_found keeps its AM usage through the queue reinit: its masters are counted
            // again below, as every other queue's.
            queue.getAmResourceUsage().setToZero();
            for (SSAllocation alloc : queue.getAllAllocationsFromQueue()) {
                submitAllocation(alloc);
                Map<SSResource, Integer> deltaMap = new HashMap<SSResource, Integer>();
                for (SSDemand demand : alloc.getDemandList()) {
                    // Demands of one capability at different priorities share a key.
                    Integer count = deltaMap.get(demand.getCapability());
                    deltaMap.put(demand.getCapability(), demand.getCount() + (count == null ? 0 : count));
                }
                updateDemand(deltaMap, alloc);
                for (SSDecision decision : alloc.getDecisionList()) {
                    updateUsage(decision, SSDecisionControlOperation.ADD_DECISION);
                }
            }
        }
    }

    public boolean isEmpty() {
        return poolPolicies.isEmpty();
    }

    public List<SSResourcePoolPolicy> getPoolPolicies() {
        return poolPolicies;
    }

    public SSResourcePoolPolicy getPoolPolicy(String poolName) {
        return poolName == null ? null : poolPolicyTab.get(poolName);
    }

    /**
     * Null for an unknown pool. The tree starts at the children of root; below each leaf queue
     * are its user policies.
     */
    public SSPoolPolicyInfo getSSPoolPolicyInfo(String poolName) {
        SSResourcePoolPolicy poolPolicy = getPoolPolicy(poolName);
        if (poolPolicy == null) {
            return null;
        }
        SSPoolPolicyInfo info = new SSPoolPolicyInfo(poolName);
        info.setTotalResource(new SSResource(poolPolicy.getResourcePool().getTotalResource()));
        info.setAvailableResource(new SSResource(poolPolicy.getResourcePool().getAvailableResource()));
        List<SSPoolPolicyInfo.SSPolicyInfo> list = new ArrayList<SSPoolPolicyInfo.SSPolicyInfo>();
        fillPolicyInfo(poolPolicy.getPolicyRoot(), list);
        info.setQueuePolicyInfoList(list);
        return info;
    }

    private void fillPolicyInfo(SSQueuePolicy policy, List<SSPoolPolicyInfo.SSPolicyInfo> list) {
        if (policy.getChildren() == null) {
            return;
        }
        for (SSQueuePolicy child : policy.getChildren()) {
            SSPoolPolicyInfo.SSPolicyInfo childInfo = child.createSSPolicyInfo();
            list.add(childInfo);
            if (childInfo.getChildPolicyInfoList() != null) {
                fillPolicyInfo(child, childInfo.getChildPolicyInfoList());
            }
        }
    }

    /**
     * One distribution round: the allocation flags that headroom distribution reads are renewed
     * first, and the AM share limits and leaf queue headrooms are taken from its results.
     */
    public void distributeAll() throws SSEnginePolicyException {
        queueManager.updateQueueAllocationFlag();
        queueManager.resetQueueAMShare();
        for (SSResourcePoolPolicy poolPolicy : poolPolicies) {
            poolPolicy.distribute();
        }
        queueManager.updateQueueAMShare();
        queueManager.updateLeafQueueHeadroom();
    }

    public void dump(Log log, String title) {
        if (!log.isDebugEnabled()) {
            return;
        }
        StringBuilder builder = new StringBuilder(title + "\n");
        for (SSResourcePoolPolicy poolPolicy : poolPolicies) {
            builder.append(poolPolicy.dump("", log.isTraceEnabled()));
        }
        log.debug(builder.toString());
    }

    public void runtimeReservationRBl(List<SSReservation> dropList) {
        for (SSResourcePoolPolicy poolPolicy : poolPolicies) {
            poolPolicy.runtimeReservationRBl(dropList);
        }
    }

    /**
     * Submits to the pool policy of every pool the allocation's queue has a policy in.
     */
    public void submitAllocation(SSAllocation alloc) {
        for (SSLeafQueuePolicy leafPolicy : getLeafQueuePolicies(alloc.getAttachedQueue())) {
            leafPolicy.getResourcePoolPolicy().submitAllocation(alloc);
        }
    }

    public void removeAllocation(SSAllocation alloc) {
        for (SSLeafQueuePolicy leafPolicy : getLeafQueuePolicies(alloc.getAttachedQueue())) {
            leafPolicy.getResourcePoolPolicy().removeAllocation(alloc);
        }
    }

    /**
     * Adds capability times count of each entry (negative counts withdraw) to the allocation's
     * user policy in every pool of its queue.
     */
    public void updateDemand(Map<SSResource, Integer> deltaDemand, SSAllocation alloc) {
        if (alloc == null || deltaDemand == null || deltaDemand.isEmpty()) {
            return;
        }
        SSResource delta = SSResource.createResource();
        for (Map.Entry<SSResource, Integer> entry : deltaDemand.entrySet()) {
            delta.addResource(entry.getKey(), entry.getValue());
        }
        String user = alloc.getUser();
        for (SSLeafQueuePolicy leafPolicy : getLeafQueuePolicies(alloc.getAttachedQueue())) {
            SSLeafQueueUserPolicy userPolicy = leafPolicy.getUserPolicy(user, true);
            if (userPolicy != null) {
                userPolicy.updateDemand(delta);
            }
        }
    }

    /**
     * Usage in the pool of the decision's host, remembered at the add for the release. The
     * queue's running allocations and AM usage follow the added and released decisions.
     */
    public void updateUsage(SSDecision decision, SSDecisionControlOperation op) {
        SSAllocation alloc = allocManager.getAllocation(decision.getAllocationReqId());
        if (alloc == null) {
            return;
        }
        String poolName = null;
        if (op == SSDecisionControlOperation.RELEASE_DECISION) {
            poolName = decisionPoolTab.remove(decision.getDecisionId());
        }
        if (poolName == null) {
            poolName = resManager.getPoolNameByResourceId(decision.getResourceId());
        }
        if (op == SSDecisionControlOperation.ADD_DECISION && poolName != null) {
            decisionPoolTab.put(decision.getDecisionId(), poolName);
        }

        SSLeafQueueUserPolicy userPolicy = getUserPolicy(poolName, alloc);
        if (userPolicy != null) {
            userPolicy.updateUsage(decision.getCapability(), op);
        } else if (LOG.isDebugEnabled()) {
            LOG.debug("No user policy in pool <" + poolName + "> for decision " + decision + ", usage not updated");
        }

        SSQueue queue = queueManager.getQueue(alloc.getAttachedQueue());
        if (op == SSDecisionControlOperation.ADD_DECISION) {
            queueManager.incUsage(alloc, decision);
        }
        if (decision.isMaster() && queue instanceof SSLeafQueue) {
            if (op == SSDecisionControlOperation.ADD_DECISION) {
                ((SSLeafQueue) queue).incrAMResourceUsage(decision.getCapability());
            } else if (op == SSDecisionControlOperation.RELEASE_DECISION) {
                ((SSLeafQueue) queue).decrAMResourceUsage(decision.getCapability());
            }
        }
    }

    /**
     * A decision the scheduler made: besides the usage, the assigned amount left for this round
     * shrinks, and the demand the scheduler already took off the allocation leaves the policies.
     */
    public void notifyDecision(SSDecision decision, SSDecisionControlOperation op) {
        SSAllocation alloc = allocManager.getAllocation(decision.getAllocationReqId());
        if (alloc == null) {
            return;
        }
        updateUsage(decision, op);
        SSLeafQueueUserPolicy userPolicy = getUserPolicy(decision);
        if (userPolicy != null) {
            userPolicy.updateAssigned(decision.getCapability(), op);
        }
        if (op == SSDecisionControlOperation.ADD_DECISION) {
            Map<SSResource, Integer> deltaMap = new HashMap<SSResource, Integer>();
            deltaMap.put(decision.getCapability(), -1);
            updateDemand(deltaMap, alloc);
        }
    }

    /**
     * The usage of the decisions on a host that changes pools: released before the move from the
     * old pool, added after it to the new one.
     */
    public void updateUsage4CompositeResSelect(SSCompositeResource res, SSDecisionControlOperation op) {
        for (SSDecision decision : res.getDecisionList()) {
            SSAllocation alloc = allocManager.getAllocation(decision.getAllocationReqId());
            if (alloc == null) {
                continue;
            }
            synchronized (alloc) {
                updateUsage(decision, op);
            }
        }
    }

    public void updateRuntimeReserved(SSReservation reservation, SSDecisionControlOperation op) {
        SSAllocation alloc = reservation.getAllocation();
        if (alloc == null) {
            return;
        }
        updateRuntimeReserved(reservation.getPoolName(), alloc.getAttachedQueue(), alloc.getUser(),
                reservation.getCurReservedAmount(), op);
    }

    public void updateRuntimeReserved(String poolName, String queueName, String user, SSResource amount,
            SSDecisionControlOperation op) {
        SSResourcePoolPolicy poolPolicy = getPoolPolicy(poolName);
        if (poolPolicy == null) {
            return;
        }
        SSLeafQueueUserPolicy userPolicy = poolPolicy.findLeafQueueUserPolicy(queueName, user);
        if (userPolicy != null) {
            userPolicy.updateRuntimeReserved(amount, op);
        }
    }

    /**
     * The user policy of the decision's allocation in the pool of the decision's host.
     */
    public SSLeafQueueUserPolicy getUserPolicy(SSDecision decision) {
        SSAllocation alloc = allocManager.getAllocation(decision.getAllocationReqId());
        if (alloc == null) {
            return null;
        }
        String poolName = decisionPoolTab.get(decision.getDecisionId());
        if (poolName == null) {
            poolName = resManager.getPoolNameByResourceId(decision.getResourceId());
        }
        return getUserPolicy(poolName, alloc);
    }

    /**
     * The user policies of the request's user in every pool of its queue.
     */
    public List<SSLeafQueueUserPolicy> getAllUserPolicy(SSAllocationRequest request) {
        List<SSLeafQueueUserPolicy> list = new ArrayList<SSLeafQueueUserPolicy>();
        for (SSLeafQueuePolicy leafPolicy : getLeafQueuePolicies(request.getAttahcedQueue())) {
            SSLeafQueueUserPolicy userPolicy = leafPolicy.getUserPolicy(request.getUser(), true);
            if (userPolicy != null) {
                list.add(userPolicy);
            }
        }
        return list;
    }

    public SSAllocation getAlloction(String allocReqId) {
        return allocManager.getAllocation(allocReqId);
    }

    public boolean isSizeBasedWeight() {
        return sizeBasedWeight;
    }

    private SSLeafQueueUserPolicy getUserPolicy(String poolName, SSAllocation alloc) {
        SSResourcePoolPolicy poolPolicy = getPoolPolicy(poolName);
        if (poolPolicy == null) {
            return null;
        }
        return poolPolicy.findLeafQueueUserPolicy(alloc.getAttachedQueue(), alloc.getUser());
    }

    private List<SSLeafQueuePolicy> getLeafQueuePolicies(String queueName) {
        SSQueue queue = queueName == null ? null : queueManager.getQueue(queueName);
        if (queue == null) {
            return new ArrayList<SSLeafQueuePolicy>();
        }
        return queue.getLeafQueuePolicies();
    }
}
