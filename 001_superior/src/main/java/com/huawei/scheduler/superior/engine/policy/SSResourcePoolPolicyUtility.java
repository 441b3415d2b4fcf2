package com.huawei.scheduler.superior.engine.policy;

import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.allocation.SSAllocation;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequest;
import com.huawei.scheduler.superior.engine.allocation.SSDecision;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionControlOperation;
import com.huawei.scheduler.superior.engine.allocation.SSReservation;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResource;
import com.huawei.scheduler.superior.engine.compositeresource.SSResourcePool;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueDefaultUserPolicy;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueNamedUserPolicy;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueuePolicyConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSResourcePoolPolicyConfig;
import com.huawei.scheduler.superior.engine.queue.SSQueue;
import com.huawei.scheduler.superior.engine.queue.SSQueueManager;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static access point to the single SSResourcePoolPolicyManager registered through init(). Every
 * delegating method does nothing before init(), returning null or false, so callers must handle
 * those results.
 */
public final class SSResourcePoolPolicyUtility {
    private SSResourcePoolPolicyUtility() {
    }

    private static final Log LOG = LogFactory.getLog(SSResourcePoolPolicyUtility.class);

    /**
     * Null until init() runs. isInit() reports whether it has been set.
     */
    private static SSResourcePoolPolicyManager policyManager = null;

    public static void init(SSResourcePoolPolicyManager manager) {
        policyManager = manager;
    }

    public static boolean isInit() {
        return !(policyManager == null);
    }

    public static void updateRuntimeReserved(SSReservation reservation, SSDecisionControlOperation op) {
        if (isInit()) {
            policyManager.updateRuntimeReserved(reservation, op);
        }
    }

    /**
     * Returns null both before init() and when the manager has no user policy for the decision.
     */
    public static SortedSet<SSAllocation> getUserPolicyAllocSet(SSDecision decision) {
        if (isInit()) {
            SSLeafQueueUserPolicy userPolicy = policyManager.getUserPolicy(decision);
            if (userPolicy != null) {
                return userPolicy.getAllocSet();
            }
        }
        return null;
    }

    public static List<SSLeafQueueUserPolicy> getAllUserPolicy(SSAllocationRequest allocationReq) {
        if (isInit()) {
            return policyManager.getAllUserPolicy(allocationReq);
        }
        return null;
    }

    public static SSAllocation getAlloction(String allocReqId) {
        if (isInit()) {
            return policyManager.getAlloction(allocReqId);
        }
        return null;
    }

    public static boolean isSizeBasedWeight() {
        if (isInit()) {
            return policyManager.isSizeBasedWeight();
        }
        return false;
    }

    public static void updateUsage4CompositeResSelect(SSCompositeResource res, SSDecisionControlOperation op) {
        if (isInit()) {
            policyManager.updateUsage4CompositeResSelect(res, op);
        }
    }

    public static void updateUsage(SSDecision decision, SSDecisionControlOperation op) {
        if (isInit()) {
            policyManager.updateUsage(decision, op);
        }
    }

    /**
     * Builds the whole policy tree for one pool. The pool is set first because createQueuePolicy
     * reads its index through each node's pool policy.
     */
    public static SSResourcePoolPolicy buildPoolPolicy(SSResourcePoolPolicyConfig poolPolicyConfig,
            SSQueueManager queueManager, SSResourcePool resourcePool) {
        // 1.create ResourcePoolPolicy object
        SSResourcePoolPolicy resPoolPolicy = new SSResourcePoolPolicy(poolPolicyConfig.getResourcePool());
        resPoolPolicy.setResourcePool(resourcePool);

        // 2.create RootQueuePolicy/InteriorQueuePolicy/LeafQueuePolicy/UserPolicy objects
        // 2.1.get RootQueuePolicy object
        SSRootQueuePolicy rootQueuePolicy = resPoolPolicy.getPolicyRoot();
        // add root QueuePolicyConfig
        SSQueuePolicyConfig rootQueuePolicyConfig = rootQueuePolicy.getPolicyConfig();

        // 2.2.create InteriorQueuePoliy/LeafQueuePolicy/UserPolicyConfig objects recursively
        if (poolPolicyConfig.getPolicyConfigQueues() != null) {
            for (SSQueuePolicyConfig queuePolicyConfig : poolPolicyConfig.getPolicyConfigQueues()) {
                // The top-level configs are recorded under the root's own config and also built as
                // policies directly below the root policy.
                rootQueuePolicyConfig.addChildrenPolicyQueues(queuePolicyConfig);
                createQueuePolicy(queuePolicyConfig, rootQueuePolicy, queueManager, resPoolPolicy);
            }
        }

        // 3.add PolicyConfig to the ResourcePoolPolicy
        resPoolPolicy.setPolicyConfig(poolPolicyConfig);

        // 4.add Queue to the RootQueuePolicy and add RootQueuePolicy to the Queue
        // The queue manager must hold a queue named "root". The next call but one dereferences the
        // result.
        SSQueue ssQueue = queueManager.getQueue("root");
        rootQueuePolicy.setQueue(ssQueue);
        ssQueue.addQueuePolicy(rootQueuePolicy);

        // 5.add resource pool policy to the RootQueuePolicy
        rootQueuePolicy.setResourcePoolPolicy(resPoolPolicy);

        return resPoolPolicy;
    }

    /**
     * Iterative depth-first search by full dotted name, such as "root.dev.test". A child is
     * searched further only when its name occurs inside queueName. Because this is containment
     * rather than a prefix test, some sibling branches may be searched as well. Returns null when
     * no match is found.
     */
    public static SSQueuePolicy getQueuePolicy(SSResourcePoolPolicy poolPolicy, String queueName) {
        SSQueuePolicy rootQueuePolicy = poolPolicy.getPolicyRoot();
        // tranverse the root (non-recursively)
        Stack<SSQueuePolicy> policies = new Stack<>();
        policies.push(rootQueuePolicy);
        while (!policies.empty()) {
            SSQueuePolicy policy = policies.pop();
            // if leaf, check queue name
            if (policy instanceof SSLeafQueuePolicy) {
                if (queueName.equals(policy.getQueuePolicyName())) {
                    return policy;
                }
            } else {
                // if not leaf, get children and loop through them
                for (SSQueuePolicy p : policy.getChildren()) {
                    if (queueName.equals(p.getQueuePolicyName())) {
                        return p;
                    } else if (queueName.contains(p.getQueuePolicyName())) {
                        policies.push(p);
                    }
                }
            }
        }

        return null;
    }

    /**
     * This method will return a list of QueuePolicy objects that are the list of ancestor queue policies(including the
     * specified queue policy object).
     *
     * e.g. if this queue has structure: root/dev, then dev.getAncestorQueuePolicies will return [dev, root].
     */
    public static List<SSQueuePolicy> getAncestorQueuePolicies(SSQueuePolicy queuePolicy) {
        // The result runs from the given policy up to the topmost ancestor, so it always holds at
        // least the given policy.
        List<SSQueuePolicy> policies = new ArrayList<>();
        SSQueuePolicy policy = queuePolicy;
        policies.add(policy);
        while (policy.getParent() != null) {
            policies.add(policy.getParent());
            policy = policy.getParent();
        }

        return policies;
    }

    // create the QueuePolicy for the given config under its parent policy
    // and recursively create the policies of its children
    private static void createQueuePolicy(SSQueuePolicyConfig queuePolicyConfig, SSQueuePolicy parentPolicy,
            SSQueueManager queueManager, SSResourcePoolPolicy resPoolPolicy) {
        // create QueuePolicy layer by layer
        String policyName = parentPolicy.getQueuePolicyName() + "." + queuePolicyConfig.getName();
        // The policy name is the parent name plus "." plus the config name, e.g. "root" + "." +
        // "dev" gives "root.dev". The queue manager must hold a queue under exactly that name.
        SSQueuePolicy queuePolicy = null;
        // if the policy is a leaf, then build a LeafQueuePolicy object, else build a InteriorQueuePolicy object
        if (queueManager.getQueue(policyName).isLeafQueue()) {
            queuePolicy = new SSLeafQueuePolicy(policyName);
            ((SSLeafQueuePolicy) queuePolicy).setPolicyConfig(queuePolicyConfig);

            // add parent relationship for queuePolicy
            queuePolicy.setParent(parentPolicy);

            // add resource pool policy to the leaf queue policy
            queuePolicy.setResourcePoolPolicy(resPoolPolicy);

            // add Queue to the QueuePolicy
            SSQueue ssQueue = queueManager.getQueue(policyName);
            // The pool policy must be set before it is read back to tag the queue with its pool.
            queuePolicy.setQueue(ssQueue);
            // add QueuePolicy to the Queue
            ssQueue.addQueuePolicy(queuePolicy);

            // add UserPolicy for LeafQueuePolicy
            createUserPolicy(queuePolicyConfig, queueManager, policyName, (SSLeafQueuePolicy) queuePolicy);
        } else {
            queuePolicy = new SSInternalQueuePolicy(policyName);
            ((SSInternalQueuePolicy) queuePolicy).setPolicyConfig(queuePolicyConfig);

            // add parent relationship for queuePolicy
            queuePolicy.setParent(parentPolicy);

            // add resource pool policy to the internal queue policy
            queuePolicy.setResourcePoolPolicy(resPoolPolicy);

            // add Queue to the QueuePolicy
            SSQueue ssQueue = queueManager.getQueue(policyName);
            queuePolicy.setQueue(ssQueue);
            // add QueuePolicy to the Queue
            ssQueue.addQueuePolicy(queuePolicy);

            // Children are built and attached to this node before this node is attached to its
            // parent. The parent is therefore always a root or an internal policy, which the cast
            // below relies on.
            for (SSQueuePolicyConfig childPolicyConfig : queuePolicyConfig.getChildrenPolicyQueues()) {
                createQueuePolicy(childPolicyConfig, queuePolicy, queueManager, resPoolPolicy);
            }
        }

        // Tags the queue with the pool's index. This relies on the pool set in buildPoolPolicy.
        queuePolicy.getQueue().setResourcePool(queuePolicy.getResourcePoolPolicy().getResourcePool().getIndex());

        // add queuePolicy to its parentPolicy
        if (parentPolicy instanceof SSRootQueuePolicy) {
            ((SSRootQueuePolicy) parentPolicy).addChildPolicy(queuePolicy);
        } else {
            ((SSInternalQueuePolicy) parentPolicy).addChildPolicy(queuePolicy);
        }
    }

    /**
     * For LeafQueuePolicy, create UserPolicy from UserPolicyConfig
     */
    private static void createUserPolicy(SSQueuePolicyConfig queuePolicyConfig, SSQueueManager queueManager,
            String policyName, SSLeafQueuePolicy queuePolicy) {
        // Adds up to three kinds of user policy: a configured _others_ policy, each named policy,
        // and a built-in _others_ fallback.
        SSLeafQueueUserPolicy leafUserPolicy;

        // read user policy from <others> in the configuration
        if (queuePolicyConfig.getOthersUserPolicy() != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("createUserPolicy(): creating userPolicy=<_others_> for queue=<"
                        + queuePolicy.getQueuePolicyName() + "> using DEFINED configuration");
            }
            leafUserPolicy = new SSLeafQueueUserPolicy(queuePolicyConfig.getOthersUserPolicy(),
                    "_others_", queuePolicy);
            queuePolicy.addUserPolicy(leafUserPolicy);
        }

        // read user policy from the configuration
        if (queuePolicyConfig.getNameduserPolicies() != null && !queuePolicyConfig.getNameduserPolicies().isEmpty()) {
            for (SSQueueNamedUserPolicy userPolicy : queuePolicyConfig.getNameduserPolicies()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("createUserPolicy(): creating userPolicy=<" + userPolicy.getName() + "> for queue=<"
                            + queuePolicy.getQueuePolicyName() + "> using DEFINED configuration");
                }
                leafUserPolicy = new SSLeafQueueUserPolicy(userPolicy, userPolicy.getName(), queuePolicy);
                queuePolicy.addUserPolicy(leafUserPolicy);
            }
        }

        // use defaultUserPolicy
        SSQueueDefaultUserPolicy defaultUserPolicy = queuePolicyConfig.getDefaultUserPolicy();

        // The default user policy is only logged here. No user policy is built from it.
        if (LOG.isDebugEnabled()) {
            LOG.debug("createUserPolicy(): defaultUserPolicy=<" + (defaultUserPolicy != null ? defaultUserPolicy : "NULL")
                    + "> for queue=<" + queuePolicy.getQueuePolicyName() + ">");
        }

        // The built-in _others_ policy is added only when none of the three is configured. A queue
        // with only a default policy configured therefore gets no user policy from this method.
        if ((queuePolicyConfig.getOthersUserPolicy() == null) && (queuePolicyConfig.getDefaultUserPolicy() == null)
                && (queuePolicyConfig.getNameduserPolicies() == null || queuePolicyConfig.getNameduserPolicies().isEmpty())) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("createUserPolicy(): creating userPolicy=<_others_> for queue=<"
                        + queuePolicy.getQueuePolicyName() + "> using DEFAULT configuration");
            }
            leafUserPolicy = new SSLeafQueueUserPolicy(new SSDefaultQueueOthersUserPolicy(),
                    "_others_", queuePolicy);
            queuePolicy.addUserPolicy(leafUserPolicy);
        }

    }

    /**
     * Computes domShare using max ratio (other metrics are possible)
     */
    static double calcDomShare(final SSResource consumption, final SSResource total) throws SSEnginePolicyException {
        // The dominant share is the largest per-dimension ratio of consumption to total. For
        // example, consumption (4, 2) against total (8, 16) gives max(0.5, 0.125) = 0.5.
        // Dimensions whose total is not positive are skipped, so the result is 0 when no total is
        // positive. The result can exceed 1 when consumption exceeds total.
        double domShare = 0;
        // basic approach: calculate max fraction
        // other methods possible (e.g. weighted polynomial product)
        double[] consumptionVector = consumption.getAttributes();
        double[] totalVector = total.getAttributes();
        int length = consumptionVector.length;
        // Both vectors must have the same length, or an exception is thrown.
        if (length != totalVector.length) {
            throw new SSEnginePolicyException("Incompatible vector sizes");
        }
        for (int i = 0; i < length; i++) {
            if (totalVector[i] > 0) {
                double share = consumptionVector[i] / totalVector[i];
                domShare = Math.max(domShare, share);
            }
        }

        return domShare;
    }
}
