/*
 * Holds the per-user policies of one leaf queue, splits the queue's assigned resource among users
 * that still have need, and tracks which running decisions have been picked for preemption. Users
 * live both in a map keyed by name, which is used for lookups, and in a comparator-ordered set,
 * which is exposed as the children and used for dumping; addUserPolicy keeps the two in step.
 * distribute() repeatedly computes each needy user's guaranteed need from its ideal share and
 * grants it once the total fits. The warn and kill tables record preempted decisions by id, and
 * their add and remove methods keep the inherited preempt-warn and preempt-kill totals matched to
 * those tables. Those totals then lower the overuse that findMostOverusedLeafQByMinimum reports,
 * and preemptOne skips decisions already present in either table.
 */
package com.huawei.scheduler.superior.engine.policy;

import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.SSSchedulerContext;
import com.huawei.scheduler.superior.engine.allocation.SSAllocation;
import com.huawei.scheduler.superior.engine.allocation.SSDecision;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionId;
import com.huawei.scheduler.superior.engine.allocation.SSReservation;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResource;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManager;
import com.huawei.scheduler.superior.engine.compositeresource.SSResourcePool;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueDefaultUserPolicy;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueNamedUserPolicy;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueOthersUserPolicy;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueuePolicyConfig;
import com.huawei.scheduler.superior.engine.query.SSPoolPolicyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SSLeafQueuePolicy.
 */
public class SSLeafQueuePolicy extends SSQueuePolicy {

    /**
     * local static LOG.
     */
    private static final Log LOG = LogFactory
            .getLog(SSLeafQueuePolicy.class);

    /**
     * User policies keyed by getQueuePolicyName(); lookups, distribution and preemption victim
     * search all walk this map.
     */
    protected Map<String, SSLeafQueueUserPolicy> userPolicyMap = new
            HashMap<String, SSLeafQueueUserPolicy>();

    /**
     * Same users as the map, ordered by QUEUEPOLICY_COMPARATOR; a concurrent skip-list set so the
     * live view handed out by getChildren can be iterated without copying.
     */
    protected SortedSet<SSLeafQueueUserPolicy> userPolicySet = new
            ConcurrentSkipListSet<SSLeafQueueUserPolicy>(
            SSQueuePolicy.QUEUEPOLICY_COMPARATOR);

    protected SSQueuePolicyConfig policyConfig;

    /**
     * Decision id to the time passed to the first addPreemptWarnEntry call; checkPreemptWarn
     * compares these times against a limit.
     */
    private HashMap<SSDecisionId, Long> preemptWarnTab = new HashMap<
            SSDecisionId, Long>();

    /**
     * Decision id to the time of the first kill entry; an entry here makes preemptOne skip the
     * decision.
     */
    private HashMap<SSDecisionId, Long> preemptKillTab = new HashMap<
            SSDecisionId, Long>();

    /**
     * Bound on consecutive distribute passes without progress: the counter rises whenever the user
     * count and the remaining resource are unchanged (the first pass counts too), and the loop
     * breaks once it exceeds 3, so at most four unproductive passes run.
     */
    public static final int DISTRIBUTE_USER_TRY_LIMIT = 3;

    public SSLeafQueuePolicy(String name) {
        super(name);
    }

    @Override
    public void setParent(SSQueuePolicy parent) {
        this.parent = parent;
    }

    @Override
    public SSQueuePolicyConfig getPolicyConfig() {
        return this.policyConfig;
    }

    public void setPolicyConfig(SSQueuePolicyConfig vPolicyConfig) {
        this.policyConfig = vPolicyConfig;
    }

    @Override
    public SortedSet<SSQueuePolicy> getChildren() {
        // Unchecked double cast that returns the live user set typed as queue policies; changes
        // through addUserPolicy show up in the returned view.
        return (SortedSet<SSQueuePolicy>) (SortedSet<?>) userPolicySet;
    }

    public boolean isUserPolicyEmpty() {
        return userPolicyMap.isEmpty();
    }

    public SSLeafQueueUserPolicy getUserPolicy(String name) {
        return userPolicyMap.get(name);
    }

    /**
     * Resolution order is the exact named user, then the shared "_others_" entry that serves every
     * unnamed user, then, only when create is true and a default user policy is configured, a new
     * user built from that default. Otherwise null.
     */
    public SSLeafQueueUserPolicy getUserPolicy(String user, boolean create) {

        // find Named
        SSLeafQueueUserPolicy leafUser = null;
        leafUser = getUserPolicy(user);
        if (leafUser != null) {
            return leafUser;
        }
        // find Others
        leafUser = getUserPolicy("_others_");
        if (leafUser != null) {
            return leafUser;
        }

        // Reached only when neither a named nor an "_others_" entry exists; policyConfig must be
        // set by now.
        SSQueueDefaultUserPolicy defaultUserPolicy = this.getPolicyConfig()
                .getDefaultUserPolicy();
        if (create && defaultUserPolicy != null) {
            SSLeafQueueUserPolicy newUserPolicy = new SSLeafQueueUserPolicy(defaultUserPolicy,
                    user, this);
            // The new user is registered before updateMaximum runs, so the recalculation against
            // the pool total already includes it.
            addUserPolicy(newUserPolicy);
            SSResourcePoolPolicy poolPolicy = getResourcePoolPolicy();
            SSResourcePool pool = poolPolicy.getResourcePool();
            SSResource total = pool.getTotalResource();
            this.updateMaximum(total);
            return newUserPolicy;
        } else {
            return null;
        }

    }

    /**
     * Both structures must change together, because lookups use the map while getChildren and dump
     * use the set.
     */
    public void addUserPolicy(SSLeafQueueUserPolicy userPolicy) {
        userPolicyMap.put(userPolicy.getQueuePolicyName(), userPolicy);
        userPolicySet.add(userPolicy);
    }

    @Override
    public void getAllQueuePolicies(Map<String, SSQueuePolicy>
                                            queuePolicies) {
        // Registers this queue under its name, then lets each user add itself.
        queuePolicies.put(this.name, this);
        for (SSQueuePolicy userPolicy : this.userPolicyMap.values()) {
            userPolicy.getAllQueuePolicies(queuePolicies);
        }
    }

    /**
     * distribute.
     *
     * @throws SSEnginePolicyException
     */
    @Override
    public void distribute() throws SSEnginePolicyException {
        distributeToUser();
    }


    /**
     * distributeToUser.
     *
     * @throws SSEnginePolicyException
     */
    private void distributeToUser() throws SSEnginePolicyException {
        // needyUsers shrinks across passes; the three sums are scratch accumulators reused and
        // reset on every pass.
        List<SSLeafQueueUserPolicy> needyUsers = new ArrayList<
                SSLeafQueueUserPolicy>();
        SSResource uGNeedSum = SSResource.createResource();
        SSResource uUsedSum = SSResource.createResource();
        SSResource uAssignedSum = SSResource.createResource();

        //在单个Q里面进行userpolicy的划分，这块应该是底层leafQueue进行划分
        for (SSLeafQueueUserPolicy user : userPolicyMap.values()) {
            // Every user's assigned is cleared first, so the split always starts from scratch,
            // even for users without need who get nothing this round.
            user.clearAssigned();
            if (user.hasNeed()) {
                needyUsers.add(user);
            }
        }
        // The remaining amount starts from this queue's assigned total and is reduced as users are
        // granted their guaranteed need.
        SSResource toDistributed = new SSResource(this.assigned);

        int preUserSize = needyUsers.size();
        // Snapshot of the remaining amount; compared with the current one to detect a pass that
        // made no progress.
        SSResource preToDistributed = toDistributed.cloneOne();
        int tryCount = 0;
        // Ends when nothing is left to hand out, when no needy user remains, or when the
        // no-progress limit is exceeded.
        while (toDistributed.isGTZero() && needyUsers.size() > 0) {
            if (tryCount > DISTRIBUTE_USER_TRY_LIMIT) {
                break;
            } else {
                if (preUserSize == needyUsers.size() && preToDistributed
                        .equals(toDistributed)) {
                    tryCount++;
                } else {
                    tryCount = 0;
                    preUserSize = needyUsers.size();
                    preToDistributed.copy(toDistributed);
                }
            }
            int userSize = needyUsers.size();
            // A fresh share context is built each pass from only the users still needy, so users
            // dropped earlier no longer dilute the ideals.
            SSSharePolicyContext sharePolicy = new SSSharePolicyContext();
            for (SSLeafQueueUserPolicy needyUser : needyUsers) {
                uUsedSum.addResource(needyUser.getUsed());
                uAssignedSum.addResource(needyUser.getAssigned());
                sharePolicy.addShareConfig(needyUser.getQueuePolicyName(),
                        needyUser.getUserPolicyConfig());
            }
            sharePolicy.finalizeShareConfig();

            // The share base is remaining plus what the needy users already use and were assigned,
            // so ideals cover the users' whole holdings and not only the leftover.
            SSResource usedAndAvailable = new SSResource(toDistributed);
            usedAndAvailable.addResource(uUsedSum);
            usedAndAvailable.addResource(uAssignedSum);

            sharePolicy.setTotalResource(usedAndAvailable);
            // Reset right after use so the next pass sums from zero; uGNeedSum is rebuilt in the
            // loop below.
            uUsedSum.setToZero();
            uAssignedSum.setToZero();
            uGNeedSum.setToZero();

            if (LOG.isTraceEnabled()) {
                logTrace(LOG, "distribute() toBeAssigned=" + toDistributed);
            }
            // 1. 计算每个user的GNeed, 无效的user从needyUsers中移走
            ListIterator<SSLeafQueueUserPolicy> uIter = needyUsers
                    .listIterator();
            while (uIter.hasNext()) {
                SSLeafQueueUserPolicy needyUser = uIter.next();

                SSResource uNeed = needyUser.getNeed();
                SSResource uUsed = needyUser.getUsed();
                SSResource uAssigned = needyUser.getAssigned();

                SSResource cIdeal = sharePolicy.getIdealResource(
                        needyUser.getQueuePolicyName());
                // Guaranteed need = max(0, min(ideal - used, need) - assigned). Example: ideal 6,
                // used 2, need 3, assigned 0 gives min(4, 3) - 0 = 3.
                SSResource uGNeed = new SSResource(cIdeal);
                uGNeed.decResource(uUsed);
                uGNeed.minResource(uNeed);
                uGNeed.decResource(uAssigned);
                uGNeed.maxResource(SSResource.ZERO);
                // A user leaves the list when it has no positive guaranteed need and its need is
                // not larger than its assignment in every attribute; otherwise its guaranteed need
                // is stored and summed.
                if (!uGNeed.isGTZero() && !uNeed
                        .isAllAttributeLarger(uAssigned)) {
                    needyUser.setGNeed(null);
                    uIter.remove();
                } else {
                    needyUser.setGNeed(uGNeed);
                    uGNeedSum.addResource(uGNeed);
                }
            }
            // Now distribute resource based on GNeed
            if (SSResource.fitsIn(uGNeedSum, toDistributed)) {
                for (SSLeafQueueUserPolicy user : needyUsers) {
                    SSResource assign = user.getGNeed();
                    user.addAssigned(assign);
                    toDistributed.decResource(assign);
                    user.setGNeed(null);
                }
            } else {
                // GNeed does not fit and no user was dropped this round:
                // drop the users whose GNeed is zero
                if (userSize == needyUsers.size()) {
                    ListIterator<SSLeafQueueUserPolicy>
                            userIter = needyUsers
                            .listIterator();
                    while (userIter.hasNext()) {
                        SSLeafQueueUserPolicy user = userIter.next();
                        // GNeed is non-null here because every user still in the list had it set
                        // in the loop above.
                        if (!user.getGNeed().isGTZero()) {
                            user.setGNeed(null);
                            userIter.remove();
                        } else {
                            user.setGNeed(null);
                        }
                    }
                }
            }
        }
    }


    /**
     * dump.
     * */
    @Override
    public String dump(String indent, boolean isTraceEnabled) {
        // Header line, then the shared base-class details, then each user indented two more spaces
        // in comparator order.
        StringBuilder builder = new StringBuilder(indent
                + "SSLeafQueuePolicy [queuePolicyName=" + this.name
                + "]\n");
        dumpinfo(builder, indent, isTraceEnabled);

        if (!userPolicySet.isEmpty()) {

            for (SSLeafQueueUserPolicy child : userPolicySet) {
                builder.append(child.dump(indent + "  ", isTraceEnabled));
            }
        }

        return builder.toString();
    }

    @Override
    public String toString() {
        // Dereferences parent and policyConfig, so it expects both to have been set.
        return "SSLeafQueuePolicy [" + super.toString()
                + ", parent=" + this.parent.getQueuePolicyName()
                + ", policyConfig=" + this.policyConfig.getName()
                + ", userPolicies=" + this.userPolicyMap + "]";
    }

    /**
     * SSPolicyInfo.
     */
    @Override
    public SSPoolPolicyInfo.SSPolicyInfo createSSPolicyInfo() {
        // A leaf reports an empty child list; its users appear instead as user-policy config
        // entries.
        SSPoolPolicyInfo.SSLeafQPolicyInfo policyInfo = new SSPoolPolicyInfo.SSLeafQPolicyInfo();
        fillSSPolicyInfo(policyInfo);
        //setchildpolicylist
        List<SSPoolPolicyInfo.SSPolicyInfo> infoList = new ArrayList<>();
        policyInfo.setChildPolicyInfoList(infoList);

        policyInfo.setSSQPolicyConfInfo(createSSQPolicyConfInfo(this.policyConfig));
        // set userpolicy
        List<SSPoolPolicyInfo.SSUPolicyConfInfo> uPolicyConfInfoList = new ArrayList<>();
        policyInfo.setUPolicyConfInfoList(uPolicyConfInfoList);
        // Fills the list through the getter after it was attached, so the entries land in the info
        // object.
        fillUPolicyConfInfo(policyInfo.getUPolicyConfInfoList());

        //set type
        policyInfo.setLeafQueue(true);

        // Reserve, minimum and maximum that are unset are reported as zero.
        SSResource policyReserved = this.reserve != null ? this.reserve : SSResource.ZERO;
        policyInfo.setReserved(new SSResource(policyReserved));

        SSResource policyMin = this.minimum != null ? this.minimum : SSResource.ZERO;
        policyInfo.setMin(new SSResource(policyMin));

        SSResource policyMax = this.maximum != null ? this.maximum : SSResource.ZERO;
        policyInfo.setMax(new SSResource(policyMax));

        return policyInfo;
    }


    /**
     * fill user policy.
     *
     * @param uPolicyConfInfoList
     */
    private void fillUPolicyConfInfo(List<SSPoolPolicyInfo.SSUPolicyConfInfo> uPolicyConfInfoList) {
        // Entries are added in a fixed order: "_default_", then "_others_", then each named user,
        // each only when configured.
        if (null == uPolicyConfInfoList) {
            return;
        }
        SSQueueDefaultUserPolicy defaultPolicy = policyConfig.getDefaultUserPolicy();
        if (null != defaultPolicy) {
            uPolicyConfInfoList.add(new SSPoolPolicyInfo.SSUPolicyConfInfo("_default_",
                    defaultPolicy.getWeight(),
                    defaultPolicy.getMaximumString()));
        }
        SSQueueOthersUserPolicy othersPolicy = policyConfig.getOthersUserPolicy();
        if (null != othersPolicy) {
            uPolicyConfInfoList.add(new SSPoolPolicyInfo.SSUPolicyConfInfo("_others_",
                    othersPolicy.getWeight(),
                    othersPolicy.getMaximumString()));
        }

        if (null != policyConfig.getNameduserPolicies()) {
            for (SSQueueNamedUserPolicy namedPolicy : policyConfig.getNameduserPolicies()) {
                uPolicyConfInfoList.add(new SSPoolPolicyInfo.SSUPolicyConfInfo(namedPolicy
                        .getName(),
                        namedPolicy.getWeight(),
                        namedPolicy.getMaximumString()));
            }
        }
    }


    /**
     * Run-time reservation rebalance over the users of this queue.
     */
    @Override
    public void runtimeReservationRBl(List<SSReservation> dropList, String poolName) {
        // Delegates to every user only when this queue holds a positive run-time reservation;
        // users may add to dropList.
        if (this.runtimeReserved.isGTZero()) {
            for (SSLeafQueueUserPolicy user : userPolicyMap.values()) {
                user.runtimeReservationRBl(dropList, poolName);
            }
        } else {
            return;
        }
    }

    /**
     * Underused part of this queue: max(reserve, minimum) minus used,
     * capped by need and demand. A queue without need, or whose minimum
     * is already used, contributes zero.
     */
    @Override
    protected SSResource accTotalUnderused(SSResource tmp) {
        // case1 either no need or minimum is satisfied, skip.
        if ((!this.hasNeed()) || this.isMinimumUsed()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("accTotalUnderused(), no need or minimum is satisfied. Skip < "
                        + this.name + " >."
                        + "hasNeed is " + this.hasNeed() + " isMinimumUsed is "
                        + this.isMinimumUsed());
            }
            return SSResource.createResource(0.0);
        }

        // case2 minimum is not used yet
        tmp.copy(this.reserve == null ? SSResource.ZERO : this.reserve);
        tmp.maxResource(this.minimum == null ? SSResource.ZERO : this.minimum);
        tmp.decResource(this.used);
        tmp.maxResource(SSResource.ZERO);

        tmp.minResource(this.need);
        tmp.minResource(this.demand);

        if (tmp.isGTZero()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("accTotalUnderused(), Add < " + tmp
                        + " > into underused.");
            }
            return tmp;
        } else {
            return SSResource.createResource(0.0);
        }
    }


    /**
     * Each no-result case calls blockPreempt, so later calls return null at the first check. A
     * result is returned only when this queue's overuse has a strictly larger dominant share than
     * overusedBy, which is then overwritten with it.
     */
    @Override
    public SSLeafQueuePolicy findMostOverusedLeafQByMinimum(SSResource overusedBy, SSResource
            tmpMyOverused) {

        // case1 isBlockPreempt
        if (isBlockPreempt()) {
            return null;
        }

        // case2 get overused by minimum
        if (used.isZero()) {
            blockPreempt();
            return null;
        }

        if (!isMinimumUsed()) {
            blockPreempt();
            return null;
        }

        // Overuse = max(0, used - minimum - warned - killed). Example: used 10, minimum 6, warn 1,
        // kill 1 gives 2. Resource already chosen for preemption is not counted again.
        SSResource.minusSSResource(tmpMyOverused, used,
                minimum != null ? minimum : SSResource.ZERO);
        tmpMyOverused.decResource(getPreemptWarn());
        tmpMyOverused.decResource(getPreemptKill());
        tmpMyOverused.maxResource(SSResource.ZERO);

        //case3 tmpMyOverused is 0
        if (tmpMyOverused.isZero()) {
            blockPreempt();
            return null;
        }
        boolean myOverusedLarger = false;

        //case4 calculate domshare to get max.
        SSResourcePoolPolicy poolPolicy = getResourcePoolPolicy();
        SSResourcePool pool = poolPolicy.getResourcePool();
        SSResource totalResource = pool.getTotalResource();
        // If a dominant-share calculation throws, the error is logged and the flag stays false, so
        // the queue is treated as not larger.
        try {
            double myOverusedDomShare = SSResourcePoolPolicyUtility
                    .calcDomShare(tmpMyOverused, totalResource);
            double overusedByDomShare = SSResourcePoolPolicyUtility
                    .calcDomShare(overusedBy, totalResource);
            myOverusedLarger = myOverusedDomShare > overusedByDomShare;
        } catch (SSEnginePolicyException e) {
            LOG.error(CommonUtility.getStackTrace(e));
        }

        if (myOverusedLarger) {
            overusedBy.copy(tmpMyOverused);
            return this;
        } else {
            return null;
        }
    }


    /**
     * Preempts one decision of the user with the largest dominant share.
     */
    public boolean preemptOne(SSSchedulerContext schedContext,
                              SSResource preemptFor, SSCompositeResourceManager resmgr) {
        // The victim user is the one with the largest dominant share of used, not of overuse
        // relative to its share.
        SSLeafQueueUserPolicy mostOverusedUser = findMostUsedUser();
        if (mostOverusedUser == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("mostOverusedUser is null");
            }
            return false;
        }

        // Allocations are visited through the user's descending iterator, and their decisions in
        // list order; the first decision that passes every skip test is chosen.
        Iterator<SSAllocation> rAllocIter = mostOverusedUser
                .getDescendingAllocIter();
        while (rAllocIter.hasNext()) {
            SSAllocation alloc = rAllocIter.next();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Preemption considering allocation<"
                        + alloc.getAllocationReqeustId() + ">");
            }
            List<SSDecision> decisionList = alloc.getDecisionList();
            for (SSDecision decision : decisionList) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Preemption considering decision<" + decision.getDecisionId() + ">");
                }
                // Master decisions are never preempted.
                if (decision.isMaster()) {
                	if (LOG.isDebugEnabled()) {
                        LOG.debug("Preemption skips AM decision<" + decision.getDecisionId() + ">");
                    }
                	continue;
                }
                
                // Decisions already in the warn or kill table are skipped so the same container is
                // not selected twice.
                if (this.getPreemptWarnTime(decision) != null) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Preemption skips previously "
                                + "WARN decision<" + decision.getDecisionId() + ">");
                    }
                    continue;
                }
                if (this.getPreemptKillTime(decision) != null) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Preemption skips previously "
                                + "KILL decision<" + decision.getDecisionId() + ">");
                    }
                    continue;
                }
                SSResourcePoolPolicy poolPolicy = this.getResourcePoolPolicy();
                SSResourcePool pool = poolPolicy.getResourcePool();

                String resourceId = decision.getResourceId();
                SSCompositeResource res = resmgr
                        .getCompositeResource(resourceId);
                // A decision whose resource the manager no longer knows is skipped silently.
                if (res == null) {
                    continue;
                }
                SSResourcePool resourcePool = res.getPool();
                // Reference comparison: only decisions on resources of this queue's own pool
                // qualify.
                if (resourcePool != pool) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Preemption skips decision <" + decision.getDecisionId() + "> not in "
                                + "pool<" + pool.getPoolName());
                    }
                    continue;
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Premption PREEMMPT decision["
                            + decision
                            + "] from pool<" + pool.getPoolName() + ">");
                }
                // Exactly one decision is queued per call; the caller repeats to preempt more.
                schedContext.addPreemptDecision(decision);
                return true;
            }
        }
        return false;
    }

    /**
     * Only a strictly larger share replaces the current best, starting from 0, so users with zero
     * use are never chosen and ties keep the first user in the map's iteration order. An exception
     * stops the scan and returns the best found so far, possibly null.
     */
    private SSLeafQueueUserPolicy findMostUsedUser() {
        SSLeafQueueUserPolicy mostOverusedUser = null;
        try {
            double mostUsedDomShare = 0;
            SSResourcePoolPolicy poolPolicy = this.getResourcePoolPolicy();
            SSResourcePool pool = poolPolicy.getResourcePool();
            SSResource total = pool.getTotalResource();
            for (SSLeafQueueUserPolicy user : this.userPolicyMap.values()) {
                double tmpUsedDomShare = 0;
                tmpUsedDomShare = SSResourcePoolPolicyUtility
                        .calcDomShare(user.getUsed(), total);
                if (tmpUsedDomShare > mostUsedDomShare) {
                    mostOverusedUser = user;
                    mostUsedDomShare = tmpUsedDomShare;
                }
            }
        } catch (SSEnginePolicyException e) {
            LOG.error(CommonUtility.getStackTrace(e));
        }
        return mostOverusedUser;
    }

    /**
     * Null means the decision has no warn entry.
     */
    public Long getPreemptWarnTime(SSDecision decision) {
        return preemptWarnTab.get(decision.getDecisionId());
    }

    /**
     * Only the first call records a time and adds the decision's capability to the warn total, so
     * repeated warns neither refresh the time nor double-count.
     */
    public void addPreemptWarnEntry(SSDecision decision, long time) {
        if (preemptWarnTab.get(decision.getDecisionId()) == null) {
            preemptWarnTab.put(decision.getDecisionId(), time);
            this.increasePreemptWarn(decision.getCapability());
        }
    }

    public void removePreemptWarnEntry(SSDecision decision) {
        // The warn total is lowered only when an entry really existed, keeping it equal to the sum
        // over the table.
        if (preemptWarnTab.remove(decision.getDecisionId()) != null) {
            this.decreasePreemptWarn(decision.getCapability());
        }
    }


    public Long getPreemptKillTime(SSDecision decision) {
        return preemptKillTab.get(decision.getDecisionId());
    }

    public void addPreemptKillEntry(SSDecision decision, long time) {
        // Same first-call-only rule as the warn table, applied to the kill total.
        if (preemptKillTab.get(decision.getDecisionId()) == null) {
            preemptKillTab.put(decision.getDecisionId(), time);
            this.increasePreemptKill(decision.getCapability());
        }
    }

    public void removePreemptKillEntry(SSDecision decision) {
        // Lowers the kill total only for a decision that was in the table.
        if (preemptKillTab.remove(decision.getDecisionId()) != null) {
            this.decreasePreemptKill(decision.getCapability());
        }
    }

    /**
     * Entries warned before warnTimeLimit are mapped to this queue in deathRowMap; they stay in
     * the warn table until removePreemptWarnEntry is called.
     */
    @Override
    public void checkPreemptWarn(long warnTimeLimit, Map<SSDecisionId,
            SSLeafQueuePolicy> deathRowMap) {
        for (Map.Entry<SSDecisionId, Long> warnEntry : preemptWarnTab.entrySet
                ()) {
            if (warnEntry.getValue() < warnTimeLimit) {
                deathRowMap.put(warnEntry.getKey(), this);
            }
        }

    }


}
