package com.huawei.scheduler.superior.engine.policy;

import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.allocation.SSAllocation;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionId;
import com.huawei.scheduler.superior.engine.allocation.SSReservation;
import com.huawei.scheduler.superior.engine.compositeresource.SSResourcePool;
import com.huawei.scheduler.superior.engine.conf.queue.SSResourcePoolPolicyConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSResourcePoolPolicy
{
	private static final Log LOG = LogFactory.getLog(SSResourcePoolPolicy.class);

	private String policyName;
	private SSResourcePoolPolicyConfig policyConfig;
	private SSRootQueuePolicy policyRoot;
	private SSResourcePool resourcePool;
    private SSResource lastTotalResource = null;

	/**
	 * Only the root queue policy is created here. resourcePool and policyConfig stay null until
	 * set, and both distribute and dump need resourcePool.
	 */
	public SSResourcePoolPolicy(String policyName)
	{
		super();
		this.policyName = policyName;
		this.policyRoot = new SSRootQueuePolicy();
	}

	/**
	 * Order matters here. Root assigned is reset to the pool's available resource before need is
	 * updated, since a user policy's need is demand minus assigned. Dominant shares are
	 * recalculated after distribution, and sorting runs last. Throws if a policy step fails.
	 */
	public void distribute() throws SSEnginePolicyException
	{
		// clear assigned
		policyRoot.clearAssigned(true);

		// init available
		policyRoot.setAssigned(new SSResource(
				resourcePool.getAvailableResource()));

		// pre-distribute only when the total resource has changed
		if (lastTotalResource == null || ! resourcePool.getTotalResource().equals(lastTotalResource)) {
			// Pre-distribution runs on the first call, when lastTotalResource is null, and
			// afterwards only when the pool's total differs from the last recorded one.
			lastTotalResource = new SSResource(resourcePool.getTotalResource());
			// user policy domshare need the total resource
			policyRoot.preDistribute(lastTotalResource);
		}

		// maximum constrainted update need for all policy
		policyRoot.updateNeed();

		// distribute resource
		policyRoot.distribute();

		// update dom share
		policyRoot.updateDomShare();

		// headroom distribution
		policyRoot.distributeHeadroom(resourcePool.getTotalResource());

		// sort all children
		policyRoot.sortRecursive();
	}

	/**
	 * 这个函数用于引擎计算每个历史分配单的RBal等值
	 */
	public void distributeRBal()
	{
	    if (LOG.isTraceEnabled())
        {
            LOG.trace("Enter distributeRBal()");
        }
		policyRoot.updateRBal();
        if (LOG.isTraceEnabled())
        {
            LOG.trace("Exit distributeRBal()");
        }
	}

	public String getPolicyName()
	{
		return policyName;
	}

	public void setPolicyName(String vPolicyName)
	{
		this.policyName = vPolicyName;
	}

	public SSResourcePoolPolicyConfig getPolicyConfig()
	{
		return policyConfig;
	}

	public void setPolicyConfig(SSResourcePoolPolicyConfig vPolicyConfig)
	{
		this.policyConfig = vPolicyConfig;
	}

	public SSRootQueuePolicy getPolicyRoot()
	{
		return policyRoot;
	}

	public void setPolicyRoot(SSRootQueuePolicy vPolicyRoot)
	{
		this.policyRoot = vPolicyRoot;
	}

	public SSResourcePool getResourcePool()
	{
		return resourcePool;
	}

	public void setResourcePool(SSResourcePool vResourcePool)
	{
		this.resourcePool = vResourcePool;
	}

	/**
	 * 返回资源池中所有的队列、用户策略，key-->string 队列或者用户的完成名字
	 *
	 * @param queuePolicies
	 */
	public void getAllQueuePolicies(Map<String, SSQueuePolicy> queuePolicies)
	{
		policyRoot.getAllQueuePolicies(queuePolicies);
	}

	public String dump(String label, boolean isTraceEnabled)
	{
		StringBuilder builder = new StringBuilder(label
				+ "SSResorucePoolPolicy [policyName=" + policyName
				+ ", available=" + resourcePool.getAvailableResource() + "]\n");
		builder.append(policyRoot.dump(label + " ", isTraceEnabled));
		return builder.toString();
	}

	@Override
	public String toString()
	{
		return "SSResourcePoolPolicy [policyName=" + policyName
				+ ", policyConfig=" + policyConfig + ", policyRoot="
				+ policyRoot + ", resourcePool=" + resourcePool + "]";
	}

	// Operating on the SSResourePoolPolicy means that the queue hierachy will not change. Therefore,
	// they are synchronized on this resource pool.
	/**
	 * 添加 Allcation
	 *
	 * @param alloc alloc
	 */
	public synchronized void submitAllocation(SSAllocation alloc)
	{
		// Submits and removes lock this pool policy, so they run one at a time per pool. If no
		// user policy matches the queue and user, the allocation is only logged and not tracked.
		String queue = alloc.getAttachedQueue();
		String user = alloc.getUser();
		SSLeafQueueUserPolicy leafUser = findLeafQueueUserPolicy(queue, user);
		if (leafUser != null)
		{
			leafUser.submitAllocation(alloc);
		}
		else
		{
			LOG.error("Submit allocation <" + alloc.getAllocationReqeustId()
					+ "> failed for policy <" + getPolicyName() + ">");
		}
	}

	/**
	 * 移除 allocation
	 *
	 * @param alloc alloc
	 */
	public synchronized void removeAllocation(SSAllocation alloc)
	{
		// Same lock as submitAllocation. An allocation with no matching user policy is only
		// logged.
		String queue = alloc.getAttachedQueue();
		String user = alloc.getUser();
		SSLeafQueueUserPolicy leafUser = findLeafQueueUserPolicy(queue, user);
		if (leafUser != null)
		{
			leafUser.removeAllocation(alloc);
		}
		else
		{
			LOG.error("Remove allocation <" + alloc.getAllocationReqeustId()
					+ "> failed for policy <" + getPolicyName() + ">");
		}
	}

	// All the following functions are read-only operations on the resource pool policy.
	/**
	 * @return 层级最低的 LeafQueuePolicy
	 */
	public SSLeafQueueUserPolicy findHighestPriorityPolicy()
	{
		return policyRoot.findHighestPriorityPolicy();
	}

	/**
	 * 从层级队列结构中返回指定队列的 LeafQueuePolicy
	 *
	 * @param leafQueue
	 * @param user
	 * @return
	 */
	public SSLeafQueueUserPolicy findLeafQueueUserPolicy(String leafQueue,
			String user)
	{
		return policyRoot.findLeafQueueUserPolicy(leafQueue, user);
	}

	/**
	 * 根据保留的polikEntry来对RBal进行计算
	 *
	 * @param dropList
	 */
	public void runtimeReservationRBl(List<SSReservation> dropList)
	{
		policyRoot.runtimeReservationRBl(dropList, policyName);
	}

	// Undo so that all allocations above their assigned amount can be preempted. So may accidentally resurrect
    // some victims
    /**
     * 撤销标记，以便所有超过分配量的allocation可以被抢占。 因此可能会意外复活一些victims
     */
	public void unblockPreemptAll()
	{
		policyRoot.unblockPreemptRecursive();
	}

	/**
	 * 返回资源池未使用的资源
	 *
	 * @return
	 */
	public SSResource accTotalUnderused()
	{
		// Result = max(0, underused - (preemptKill + preemptWarn)). Example: underused 20 with
		// kill 5 and warn 3 gives 12; kill 15 with warn 10 gives 0.
		SSResource tmp = SSResource.createResource();
		SSResource underused = policyRoot.accTotalUnderused(tmp);
		SSResource preempting = SSResource.createResource();
		preempting.addResource(policyRoot.getPreemptKill());
		preempting.addResource(policyRoot.getPreemptWarn());
		underused.decResource(preempting);
		underused.maxResource(SSResource.ZERO);

		return underused;
	}

	/**
	 * Also assemble deathRowMap in the same traversal.
	 *
	 * @param warnTimeLimit
	 * @return
	 */
	public Map<SSDecisionId, SSLeafQueuePolicy> checkPreemptWarn(long warnTimeLimit)
	{
		// A fresh map is returned on each call and filled during the same traversal that checks
		// warnings.
		Map<SSDecisionId, SSLeafQueuePolicy> deathRowMap = new HashMap<>();
		policyRoot.checkPreemptWarn(warnTimeLimit, deathRowMap);
		return deathRowMap;
	}

	/**
	 * 没考虑overused是否能被 maxremaining 资源管住
	 * 返回队列层级中(叶子)队列最大overused
	 *
	 * @return
	 */
	public SSLeafQueuePolicy findMostOverusedLeafQByMinimum()
	{
		// Both resources start from createResource and are handed to the root traversal as working
		// values.
		SSResource overusedBy = SSResource.createResource();
		SSResource tmp = SSResource.createResource();
		return policyRoot.findMostOverusedLeafQByMinimum(overusedBy, tmp);
	}
}
