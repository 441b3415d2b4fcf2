package com.huawei.scheduler.superior.engine.policy;

import com.huawei.scheduler.superior.common.SSAllocOrderPolicyEnum;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.allocation.SSAllocation;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionControlOperation;
import com.huawei.scheduler.superior.engine.allocation.SSReservation;
import com.huawei.scheduler.superior.engine.compositeresource.SSResourcePool;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueDefaultUserPolicy;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueNamedUserPolicy;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueOthersUserPolicy;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueuePolicyConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueUserPolicy;
import com.huawei.scheduler.superior.engine.query.SSPoolPolicyInfo;
import com.huawei.scheduler.superior.engine.queue.SSLeafQueue;
import com.huawei.scheduler.superior.engine.queue.SSLeafQueueFAIRComparator;
import com.huawei.scheduler.superior.engine.queue.SSQueueManager;
import com.huawei.scheduler.superior.engine.queue.SSQueueUtility;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 人员限额管控的类
 */
public class SSLeafQueueUserPolicy extends SSQueuePolicy {
    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(SSLeafQueueUserPolicy.class);

    /**
     * 用户策略配置
     */
    protected SSQueueUserPolicy policyConfig;

    /**
     * 用户的所有分配单集合
     */
    protected ConcurrentSkipListSet<SSAllocation> allocSet;

    /**
     * 配置的名字
     */
    protected String configName;

    /**
     * 构造函数
     * @param userPolicy 用户策略
     * @param user 用户
     * @param parent 对应的叶子队列策略
     */
    public SSLeafQueueUserPolicy(SSQueueUserPolicy userPolicy, String user, SSLeafQueuePolicy parent) {

        super(user);

        // The parent's queue must be an SSLeafQueue or this cast throws. That queue's alloc order
        // decides how allocSet is sorted.
        SSAllocOrderPolicyEnum allocOrder = ((SSLeafQueue) parent.getQueue()).getAllocOrder();
        Comparator<SSAllocation> comparator;
        if (allocOrder == SSAllocOrderPolicyEnum.FAIR) {
            // The FAIR comparator is built for this user's resource pool policy name.
            comparator = new SSLeafQueueFAIRComparator(parent.getResourcePoolPolicy().getPolicyName());
        } else {
            comparator = SSQueueManager.getLeafQueueComparator(allocOrder);
        }
        // The comparator also defines equality in this set. An allocation that compares equal to
        // one already present is not added, and remove matches by comparison, not by equals.
        allocSet = new ConcurrentSkipListSet<>(comparator);

        // A user policy has no queue of its own. Code needing a queue goes through the parent leaf
        // queue policy, as getAllQueuePolicies does.
        setQueue(null);

        if (LOG.isDebugEnabled()) {
            LOG.debug("SSLeafQueueUserPolicy() constructing new user policy "
                + "name=<" + user + ">, "
                + "weight=<"+ userPolicy.getWeight() + ", "
                + "maximum=<" + userPolicy.getMaximum() + ">");
        }

        // Only weight and maximum are carried into the stored config, so the subtype of userPolicy
        // is lost. configName below must therefore be read from the argument, not from the stored
        // config.
        SSQueueUserPolicy userPolicyConfig = new SSQueueUserPolicy(userPolicy.getWeight(),
            userPolicy.getMaximum());
        // configName stays null when userPolicy is none of the three subtypes, and
        // createSSUPolicyInfo then reports a null name.
        if (userPolicy instanceof SSQueueDefaultUserPolicy) {
            configName = "_default_";
        } else if (userPolicy instanceof SSQueueOthersUserPolicy) {
            configName = "_others_";
        } else if (userPolicy instanceof SSQueueNamedUserPolicy) {
            configName = user;
        }
        setPolicyConfig(userPolicyConfig);
        setParent(parent);
        // The pool policy is taken from the parent, so a user always shares its leaf queue's pool.
        setResourcePoolPolicy(parent.getResourcePoolPolicy());
    }

    /**
     * Queue 的 ConfigName 属性
     * @return String
     */
    public String getConfigName() {
        return configName;
    }

    /**
     * 用户策略配置
     * @return SSQueueUserPolicy
     */
    public SSQueueUserPolicy getUserPolicyConfig() {
        return policyConfig;
    }

    /**
     * 设置用户策略配置
     * @param vPolicyConfig 用户策略配置
     */
    public void setPolicyConfig(SSQueueUserPolicy vPolicyConfig) {
        policyConfig = vPolicyConfig;
    }

    /**
     * @return the policyConfig
     */
    @Override
    public SSQueuePolicyConfig getPolicyConfig() {
        // A new config object is built on every call, and the share field carries the weight as a
        // string.
        SSQueuePolicyConfig vPolicyConfig = new SSQueuePolicyConfig();
        vPolicyConfig.setName(name);
        vPolicyConfig.setShare(String.valueOf(policyConfig.getWeight()));
        vPolicyConfig.setMaximum(policyConfig.getMaximum());
        return vPolicyConfig;
    }

    /**
     * user 的所有分配单的集合，此集合已经按照队列的分配单策略排序
     * @return SortedSet
     */
    public SortedSet<SSAllocation> getAllocSet() {
        // Returns the live set, not a copy. It stays in comparator order and shows later adds and
        // removals.
        return allocSet;
    }

    /**
     * 打印 debug日志
     * @param logger 日志对象
     * @param obj debug 信息
     */
    @Override
    protected void logDebug(Log logger, Object obj) {
		logger.debug("Queue <" + resPoolPolicy.getPolicyName() + ":" + parent.getQueuePolicyName() + "." + name + "> "
            + obj);
    }

    /**
     * 打印 trace日志
     * @param logger 日志对象
     * @param obj trace 信息
     */
    @Override
    protected void logTrace(Log logger, Object obj) {
        logger.trace("Queue <" + resPoolPolicy.getPolicyName() + ":" + (parent == null ? "" : parent.getQueuePolicyName()) + "." + name + "> "
                + obj);
    }

    /**
     * distribute
     */
    @Override
    public void distribute() {
        // empty
    }

    /**
     * 添加分配单
     * @param vAlloc 分配单对象
     */
    public void submitAllocation(SSAllocation vAlloc) {
        // The lock makes an add wait while removeAllocation clears the share cache around its
        // remove.
        synchronized (allocSet) {
            allocSet.add(vAlloc);
        }
    }

    /**
     * 移除分配单
     * @param vAlloc 分配单对象
     */
    public void removeAllocation(SSAllocation vAlloc) {
        synchronized (allocSet) {
            SSQueueUtility.removeShareCache(allocSet, vAlloc.getId());
            allocSet.remove(vAlloc);
            SSQueueUtility.removeShareCache(allocSet, vAlloc.getId());
        }
    }

    /**
     * Main Dominant Resource Fairness algorithm.
     *
     * @param total 用户获取总资源
     * @param recursiveDown recursiveDown
     * @return Map.Entry
     * @throws SSEnginePolicyException SSEnginePolicyException
     */
    @Override
    public Map.Entry<Double, SSResource> updateDomShare(SSResource total, boolean recursiveDown)
        throws SSEnginePolicyException {
        // Dominant share counts both used and runtime-reserved resources against the pool total.
        // recursiveDown has no effect because a user policy has no children.
        domShareUsed.setToZero();
        domShareUsed.addResource(used);
        domShareUsed.addResource(runtimeReserved);
        // Dividing by the weight lets heavier users hold more before ranking equal. A raw share of
        // 0.4 with weight 2 becomes 0.2, the same as 0.2 with weight 1.
        domShare = SSResourcePoolPolicyUtility.calcDomShare(domShareUsed, total);

        // Adjust by weight
        domShare /= getUserPolicyConfig().getWeight();

        // Note: when we adjust by weight, we eventually compare two domShare that are both
        // relative to the same total. As a result, whatever we printed out may be larger than is
        // specified in the original configuration.
        return getDomShareEntry();
    }

    /**
     * has no meaning for US queue
     * @return SSLeafQueueUserPolicy
     */
    public SSLeafQueueUserPolicy getHighestPriorityPolicy() {
        // A user policy is a leaf of the policy tree, so it is its own highest-priority policy.
        return this;
    }

    /**
     * 更新依赖
     * @param delta delta
     */
    public void updateDemand(SSResource delta) {
        updateDemandRecursive(delta);
    }

    /**
     * 更新使用量
     * @param capability 资源量
     * @param op SSDecisionControlOperation
     * @return boolean
     */
    public boolean updateUsage(SSResource capability, SSDecisionControlOperation op) {
        return updateUsageRecursive(capability, op);
    }

    public boolean updateAssigned(SSResource capability, SSDecisionControlOperation op) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("update assigned value for policy<" + name + ">, "
                    + "op=" + op + ", "
                    + "res=" + capability + ", "
                    + "assigned=" + assigned);
            }
            // Only ADD_DECISION changes assigned, lowering it by the capability. Other ops leave
            // it unchanged, and the result is always true.
            switch (op) {
                case ADD_DECISION:
                    decAssigned(capability);
                    break;
                default:
                    break;
            }
        return true;
    }

    /**
     * updateNeed
     * @return SSResource
     */
    @Override
    protected SSResource updateNeed() {
        SSResource demand = null;
        SSResource need = null;

        // Need = (demand - assigned) & (maximum - used) with nonzero constraint
        demand = new SSResource(this.demand);
        // Example with one resource: demand 10, assigned 4, maximum 8 and used 5 give need =
        // min(10-4, 8-5) = 3. Both terms are clamped at zero, so need never goes negative. With no
        // maximum, only the first term counts.
        need = demand.minus(assigned);
        need.maxResource(SSResource.ZERO);
        if (maximum != null) {
            SSResource remaining = maximum.minus(used);
            remaining.maxResource(SSResource.ZERO);
            need.minResource(remaining);
        }

        if (LOG.isTraceEnabled()) {
            logTrace(LOG, "updateNeed() "
                + "demand=" + this.demand + ", "
                + "used=" + used + ", "
                + "assigned=" + assigned + ", "
                + "maximum=" + (maximum != null ? maximum : "null") + ", "
                + "hence need=" + need);
        }

        this.need = need;
        return need;
    }

    /**
     * 获取所有的队列策略
     * @param queuePolicies 保存队列策略
     */
    @Override
    public void getAllQueuePolicies(Map<String, SSQueuePolicy> queuePolicies) {
        // The key joins the leaf queue name and the user policy name, so the same user in two
        // queues gets two entries. A later put with the same key replaces the earlier one.
        String name = getParent().getQueue().getQueueName() + "." + getQueuePolicyName();
        queuePolicies.put(name, this);
    }

    /**
     * plcment 2.0 计算assigned的值
     */
    public void setAssignedForPlacement2() {
        SSResourcePoolPolicy policy = getResourcePoolPolicy();
        SSResourcePool pool = policy.getResourcePool();
        SSResource available = pool.getAvailableResource();
        // assigned = max(0, available - root runtime reserve - root RBal) + own RBal, then capped
        // by maximum. Example: available 100, reserved 10 and RBal 30 give 60; own RBal 5 makes
        // 65; maximum 50 leaves 50.
        SSResource tmpAssigned = new SSResource(available);
        tmpAssigned.decResource(policy.getPolicyRoot().getRuntimeReserved());
        if (LOG.isTraceEnabled()) {
            logTrace(LOG, "setAssignedForPlacement2(): "
                + "available=" + available + ", "
                + "tmpAssigned=" + tmpAssigned);
        }
        // Take away everyone's reserve
        tmpAssigned.decResource(policy.getPolicyRoot().getRBal());
        // The clamp comes only after both subtractions, so a negative intermediate value has no
        // effect.
        tmpAssigned.maxResource(SSResource.ZERO);
        if (LOG.isTraceEnabled()) {
            logTrace(LOG, "setAssignedForPlacement2(): "
                + "after take away everyone's reserve="
                + policy.getPolicyRoot().getRBal() + ", "
                + "tmpAssigned=" + tmpAssigned);
        }
        // Add myself's reserve back
        addSelfRBalRecursive(tmpAssigned);
        if (LOG.isTraceEnabled()) {
            logTrace(LOG, "setAssignedForPlacement2(): "
                + "after add my own reserve back "
                + "tmpAssigned=" + tmpAssigned);
        }
        // constrain by maximum
        constraintByMaximumRecursive(tmpAssigned, null);

        // assigned is replaced on each call, not added to.
        this.assigned = tmpAssigned;

        if (LOG.isDebugEnabled()) {
            logDebug(LOG, "Set assigned for placement2. After consider maximum "
                + "tmpAssigned=" + tmpAssigned + ", "
                + "this.assigned=" + this.assigned);
        }
    }

    /**
     * user 没有子节点，直接返回自己即可。
     *
     * @return SSLeafQueueUserPolicy
     */
    @Override
    public SSLeafQueueUserPolicy findHighestPriorityPolicy() {
        if (LOG.isTraceEnabled()) {
            logTrace(LOG, "findHighestPriorityPolicy(): entering...");
        }
        return this;
    }

    /**
     * dump信息
     * @param indent 缩进
     * @param isTraceEnabled 是否开启 trace
     * @return String
     */
    @Override
    public String dump(String indent, boolean isTraceEnabled) {
        StringBuilder builder = new StringBuilder(indent + "SSLeafQueueUserPolicy [queuePolicyName=" + name + "]\n");
        dumpinfo(builder, indent, isTraceEnabled);
        return builder.toString();
    }

    /**
     *  toString
     * @return String
     */
    @Override
    public String toString() {
        return "SSLeafQueueUserPolicy [" + super.toString() + ", SSQueueUserPolicy=" + policyConfig
            + "]";
    }


    /**
     * 构建 SSUPolicyInfo
     * @return SSPolicyInfo
     */
    @Override
    public SSPoolPolicyInfo.SSPolicyInfo createSSPolicyInfo() {
        SSPoolPolicyInfo. SSUPolicyInfo policyInfo = new SSPoolPolicyInfo.SSUPolicyInfo();
        fillSSPolicyInfo(policyInfo);
        // The conf info reports configName, so default and others users appear under the group
        // name rather than their own.
        policyInfo.setUPolicyConfInfo(createSSUPolicyInfo(this.policyConfig));
        return policyInfo;
    }

    /**
     * 构建 SSUPolicyConfInfo
     * @param vPolicyConfig policyConfig
     * @return SSUPolicyConfInfo
     */
    private SSPoolPolicyInfo.SSUPolicyConfInfo createSSUPolicyInfo(SSQueueUserPolicy vPolicyConfig) {
        if (vPolicyConfig == null) {
            return null;
        }
         SSPoolPolicyInfo.SSUPolicyConfInfo uPolicyConfInfo = new SSPoolPolicyInfo.SSUPolicyConfInfo();
        uPolicyConfInfo.setName(this.configName);
        uPolicyConfInfo.setWeight(vPolicyConfig.getWeight());
        uPolicyConfInfo.setMaxConf(vPolicyConfig.getMaximumString());
        return uPolicyConfInfo;
    }

    /**
     *  更新当前策略保留资源值
     * @param reserved reserved
     * @param op op
     * @return boolean
     */
    public boolean updateRuntimeReserved(SSResource reserved, SSDecisionControlOperation op) {
        return updateRuntimeReservedRecursive(reserved, op);
    }


    /**
     *  根据保留的polikEntry来对RBal进行计算
     * @param dropList  保留资源列表
     * @param poolName  poolName
     */
    @Override
    public void runtimeReservationRBl(List<SSReservation> dropList, String poolName) {
        if (runtimeReserved.isGTZero()) {
            // Calculate how much of my runtime reservation can be converted to RBal.
            // The excess will be dropped.
            SSResource diff = new SSResource(runtimeReserved);
            diff.decResource(assigned);
            diff.maxResource(SSResource.ZERO);
            if (LOG.isDebugEnabled() && diff.isNonZero()) {
                LOG.debug("Need to drop amount=" + diff + "from queue <" + resPoolPolicy.getPolicyName()
                    + ":" + parent.getQueuePolicyName() + "." + name + "> ");
            }

            // Can I get rid of my runtime reservation by applying allocated resource against it?
            // Some preference ordering may be applied to the allocations when we modify their
            // reservations.

            // allocations with reservations have higher priority
            Iterator<SSAllocation> iter = allocSet.descendingIterator();
            // The loop ends early only when diff reaches zero, which relies on
            // dropReservationToRBl reducing diff in place. Otherwise every allocation is visited.
            while (diff.isNonZero() && iter.hasNext()) {
                SSAllocation alloc = iter.next();
                if (!alloc.hasReservation()) {
                    continue;
                }
                // The allocation has a reservation. Reclaim from this reservation until none left.
                alloc.dropReservationToRBl(poolName, diff, dropList);
            }
        }
    }

    /**
     * 获取allocSet的DescendingIterator
     * @return Iterator
     */
    public Iterator<SSAllocation> getDescendingAllocIter() {
        // Iterates the live set in reverse comparator order and does not throw on concurrent
        // change.
        return allocSet.descendingIterator();
    }
}
