package com.huawei.scheduler.superior.engine.policy;

import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueuePolicyConfig;
import com.huawei.scheduler.superior.engine.query.SSPoolPolicyInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Top of a pool's policy tree, always named "root". It also keeps a name-to-leaf lookup cache.
 */
public class SSRootQueuePolicy extends SSQueuePolicy {

    private static final Log LOG = LogFactory.getLog(SSRootQueuePolicy.class);

    protected SSQueuePolicyConfig policyConfig; // the SSQueuePolicyConfig instance for the SSRootQueuePolicy
    /**
     * Filled lazily by findLeafQueuePolicy. Nothing in this class removes entries, so a cached
     * leaf keeps being returned for its name.
     */
    private Map<String, SSLeafQueuePolicy> leafTab;

    /**
     * Fixed config for the root: name "root", share "100%".
     */
    private class SSRootQueuePolicyConfig extends SSQueuePolicyConfig {
        SSRootQueuePolicyConfig() {
            setName("root");
            setShare("100%");
            setDescription("");
        }
    }

    // Constructor
    public SSRootQueuePolicy() {
        super("root");
        // A sorted set ordered by QUEUEPOLICY_COMPARATOR. Adding a child that compares equal to an
        // existing one leaves the set unchanged.
        children = new ConcurrentSkipListSet<>(QUEUEPOLICY_COMPARATOR);
        policyConfig = new SSRootQueuePolicyConfig();

        leafTab = new HashMap<>();
    }

    // add <childPolicy> to the children of the RootQueuePolicy
    public void addChildPolicy(SSQueuePolicy childPolicy) {
        children.add(childPolicy);
    }

    @Override
    public SSQueuePolicyConfig getPolicyConfig() {
        return policyConfig;
    }

    @Override
    public void getAllQueuePolicies(Map<String, SSQueuePolicy> queuePolicies) {
        queuePolicies.put(this.name, this);

        if (!children.isEmpty()) {
            for (SSQueuePolicy queuePolicy : children) {
                queuePolicy.getAllQueuePolicies(queuePolicies);
            }
        }
    }

    /**
     * Prepares the tree to start the distribution process. This is called at the beginning of each distribution run.
     *
     * @param total The total cluster resource that is to be distributed
     */
    public void preDistribute(SSResource total) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Enter preDistribute()");
        }
        // Reserve, minimum, maximum and steady assigned all start from the total, each through its
        // own cloneOne() call rather than a shared object.
        this.setReserve(total.cloneOne());
        this.setMinimum(total.cloneOne());
        this.setMaximum(total.cloneOne());
        this.setSteadyAssigned(total.cloneOne());
        // compute new reserved / minimum for the tree
        updateReserve();
        // Reserve and minimum are recomputed before the maximum, then the steady assignment runs.
        updateMinimum();
        // compute fair share for root policy using total resource
        updateMaximum(total.cloneOne());

        // ready to call for continue distribution
        // allocate "assigned" and ready for next iter
        try {
            this.updateSteadyOrHeadroomAssigned(DISTRIBUTE_TYPE_STEADY);
        } catch (SSEnginePolicyException e) {
            // Failures are logged and not rethrown, so the distribution run goes on.
            LOG.error(CommonUtility.getStackTrace(e));
        }

    }

    /**
     * @param tmp: this variable stores total underused amount calculated from recursion
     *
     * @return total underused resource
     */
    @Override
    protected SSResource accTotalUnderused(SSResource tmp) {
        SortedSet<SSQueuePolicy> children = this.getChildren();
        SSResource sum = SSResource.createResource();

        if (children != null) {
            for (SSQueuePolicy child : children) {
                sum.addResource(child.accTotalUnderused(tmp));
            }
        }

        // Raises tmp to at least the children's sum, then to at least zero.
        tmp.maxResource(sum); // this sum is max (we should compare before)
        tmp.maxResource(SSResource.ZERO); // we can't compare tmp with 0 as in the recusive alg.

        if (LOG.isDebugEnabled()) {
            LOG.debug("accTotalUnderused(), reserve=" + (this.reserve == null ? SSResource.ZERO : this.reserve)
                    + " minimum=" + (this.minimum == null ? SSResource.ZERO : this.minimum) + " used=" + this.used
                    + " sum=" + sum + " tmp=" + tmp + " name=" + this.name);
        }

        if (tmp.isGTZero()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("accTotalUnderused(), Add < " + tmp + " > into underused.");
            }
            return tmp;
        }

        // Returns a new zero resource rather than the shared ZERO constant.
        return SSResource.createResource(0.0);
    }

    /**
     * Clears the headroom assigned in the tree and distributes the given total as headroom
     * (updateSteadyOrHeadroomAssigned with DISTRIBUTE_TYPE_HEADROOM).
     *
     * @param total The total resource that is to be distributed as headroom
     */
    public void distributeHeadroom(SSResource total) {

        try {
            // Old headroom is cleared before the new total is set and distributed.
            this.clearHeadroomAssigned();
            this.setHeadroomAssigned(total.cloneOne());
            this.updateSteadyOrHeadroomAssigned(DISTRIBUTE_TYPE_HEADROOM);
        } catch (SSEnginePolicyException e) {
            LOG.error(CommonUtility.getStackTrace(e));
        }
    }

    @Override
    public void distribute() throws SSEnginePolicyException {
        if (LOG.isTraceEnabled()) {
            logTrace(LOG, "Entering distribution");
        }

        super.distribute();

        if (LOG.isTraceEnabled()) {
            logTrace(LOG, "Exiting distribution");
        }
    }

    /**
     * Recursively update the balance within the distribution tree. Balance represents your deficit vs reservation or
     * your excess assignment. Balance is positive if you have excess balance and negative if you have deficit balance
     */
    public void updateRBal() {
        if (LOG.isTraceEnabled()) {
            LOG.trace("Enter updateRBal()");
        }
        super.updateRBal(true);
        if (LOG.isTraceEnabled()) {
            LOG.trace("Exit updateRBal()");
        }
    }

    /**
     * Recursively update the dominant share within the distribution tree.
     */
    public void updateDomShare() throws SSEnginePolicyException {
        if (LOG.isTraceEnabled()) {
            logTrace(LOG, "Enter updateDomShare()");
        }

        super.updateDomShare(true);

        if (LOG.isTraceEnabled()) {
            logTrace(LOG, "Exit updateDomShare()");
        }
    }

    /**
     * Get the rBal value (deficit or excess assignment to reserved) for the policy Note: does NOT recalculate the
     * value. It is only updated on update calls to SSRootQueuePolicy
     *
     * @return the rBal value (reservation balance)
     */
    public SSResource getRBal() {
        // Stale until updateRBal() is called again.
        return rBal;
    }

    @Override
    public SSQueuePolicy findQueuePolicy(String queueName) {
        return super.findQueuePolicy(queueName);
    }

    @Override
    public SSLeafQueuePolicy findLeafQueuePolicy(String leafName) {
        SSLeafQueuePolicy leaf = leafTab.get(leafName);
        if (leaf != null) {
            return leaf;
        }

        // Misses are not cached, so each lookup of an unknown name walks the tree again.
        leaf = super.findLeafQueuePolicy(leafName);
        if (leaf != null) {
            leafTab.put(leafName, leaf);
        }
        return leaf;
    }

    @Override
    public SSLeafQueueUserPolicy findLeafQueueUserPolicy(String leafQueue, String user) {
        SSLeafQueuePolicy leaf = findLeafQueuePolicy(leafQueue);
        if (leaf == null) {
            return null;
        }
        return leaf.getUserPolicy(user, true);
    }

    @Override
    public String toString() {
        return "SSRootQueuePolicy [" + super.toString() + ", children=" + children + "]";
    }

    @Override
    public SSPoolPolicyInfo.SSPolicyInfo createSSPolicyInfo() {
        return null;
    }

}
