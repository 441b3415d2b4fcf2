/*
 * Holds one application request in the scheduler: the request and its demands, the granted
 * decisions, the resources consumed in total and per pool, delay-scheduling state for each demand,
 * and reservations grouped by pool. The public scheduleDemand narrows a host bitset by pool,
 * blacklist, queue policy limits and labels. For each demand it then tries node-local, rack-local
 * and off-switch hosts through iterateCandidate, which either makes a decision via makeAllocation
 * or remembers a host for makeReservation. Decision and reservation changes are reported to the
 * scheduler context and keep consumption, weights and the FAIR sorted sets in step. Scratch
 * bitsets and resources are fields, so scheduling relies on the synchronized entry points.
 */
package com.huawei.scheduler.superior.engine.allocation;

import com.huawei.scheduler.superior.common.BitSetUtility;
import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.common.SSNodeSelectPolicyEnum;
import com.huawei.scheduler.superior.common.exception.BitSetUtilityException;
import com.huawei.scheduler.superior.engine.SSDelaySchedulingInfo;
import com.huawei.scheduler.superior.engine.SSPoolReserveSchedulerInfo;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.SSScheduler;
import com.huawei.scheduler.superior.engine.SSSchedulerContext;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResource;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManager;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeUtility;
import com.huawei.scheduler.superior.engine.conf.SSConfig;
import com.huawei.scheduler.superior.engine.policy.SSLeafQueuePolicy;
import com.huawei.scheduler.superior.engine.policy.SSLeafQueueUserPolicy;
import com.huawei.scheduler.superior.engine.policy.SSQueuePolicy;
import com.huawei.scheduler.superior.engine.policy.SSResourcePoolPolicy;
import com.huawei.scheduler.superior.engine.policy.SSResourcePoolPolicyManager;
import com.huawei.scheduler.superior.engine.policy.SSResourcePoolPolicyUtility;
import com.huawei.scheduler.superior.engine.query.SSAllocationInfo;
import com.huawei.scheduler.superior.engine.query.SSAllocationQueryFlag;
import com.huawei.scheduler.superior.engine.queue.SSLeafQueue;
import com.huawei.scheduler.superior.engine.queue.SSQueue;
import com.huawei.scheduler.superior.engine.queue.SSQueueManager;
import com.huawei.scheduler.superior.engine.queue.SSQueueUtility;
import com.huawei.scheduler.superior.engine.user.SSUserManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Allocation是对Application的映射。
 */
public class SSAllocation
{
    /**
     * 日志对象
     */
    private static final Log LOG = LogFactory.getLog(SSAllocation.class);

    /**
     * 配置的默认pending原因
     */
    private static final SSPendingReason DEFAULT_REASON = new SSPendingReason(
        SSPendingReasonType.NO_AVAILABLE_HOST_FROM_POOL);

    /**
     * decision id高24位表示allocation申请的epoch。
     */
    private static final int EPOCH_BIT_SHIFT = 40;

    /**
     * allocation对应任务请求
     */
    private SSAllocationRequest allocReq;
    
    public static final boolean ENABLE_SSDELAYSCHEDULINGINFO = true;
    
    /**
     * Delay-scheduling state for each demand, created by getAllowedType the first time it sees a
     * demand. The keys are the demand objects, so SSDemand equality decides whether two demands
     * share one wait clock and one allowed locality level.
     */
    private Map<SSDemand, SSDelaySchedulingInfo> ssDelaySchedulingInfoMap;

    /**
     * decision表<decision id, decision object>。
     */
    private Map<SSDecisionId, SSDecision> decisionTab;

    /**
     * Reservations grouped by pool name. A reservation with no pool name is filed under "default"
     * by addReservation, updReservation and removeReservation alike, and a pool's entry is created
     * on its first add.
     */
    private Map<String, SSPoolReservationInfo> poolReserveTab;

    /**
     * Count of reservations successfully added minus those successfully removed. hasReservation
     * reads this count instead of walking poolReserveTab.
     */
    private int reservationNum;

    /**
     * 维护这个Allocation当前占用的总资源
     */
    private SSResource consumeResources;

    /**
     * decision id计数器，用来为每个decision分配unique number。
     */
    private final AtomicLong decisionIdCounter;

    /**
     * Null when the two-argument constructor is used. Activation on the first decision,
     * deactivation on the last, and the per-user running limit are all skipped behind a null test.
     */
    private SSUserManager userManager;

    /**allocation启动时间*/
    private long startTime = 0;

    // allocation不能调度的原因
    private SSPendingReason allocReason;

    /**allocation上定义资源权重*/
    private SSResourceWeights definedWeights;

    /**allocation上基于资源大小的权重，用于FairScheduler * */
    private SSResourceWeights sizeBasedWeights;

    /**
     * consume resource table indexed by resource pool name
     */
    private HashMap<String, SSResource> consumeRestab = new HashMap<String, SSResource>();

    /**
     * The decision whose isMaster() is true. addDecision sets it and removeDecision clears it.
     * While it is set, scheduleDemand skips the running-allocation limits, and canReserve
     * subtracts its capability on the host it occupies.
     */
    private SSDecision masterAM = null;

    private boolean readyToBeKilled = false;

    /**
     * Supplies the random starting bit for the RANDOM node selection policy in iterateCandidate.
     */
    private SecureRandom rand = new SecureRandom();

    public synchronized boolean isReadyToBeKilled()
    {
        return readyToBeKilled;
    }

    public synchronized void setReadyToBeKilled(boolean vReadyToBeKilled)
    {
        readyToBeKilled = vReadyToBeKilled;
    }
    
    /**
     * Hosts already tried for the current demand at node and rack level. Later levels exclude
     * them, so no host is tried twice for one demand in one pass.
     */
    private final BitSet tmpCheckedInSchedDemand = new BitSet();

    /**
     * Scratch set: the demand's available hosts minus those already tried. It feeds the rack-level
     * and off-switch levels.
     */
    private final BitSet tmpSnapshot = new BitSet();

    /**
     * Candidate hosts for the node-local and rack-local levels of the demand being scheduled.
     */
    private final BitSet tmpAvailable = new BitSet();
    
    /**
     * Hosts usable by the demand now being scheduled. checkAssignedLimit fills it from the
     * allocation's set and checkDemandLabel narrows it; the private scheduleDemand then receives
     * it. It is cleared before each demand.
     */
    private final BitSet tmpBitSetforDemand = new BitSet();

    /**
     * Union of the host sets of pools whose queue policy admits the demand. checkAssignedLimit
     * ANDs it into tmpBitSetforDemand at the end.
     */
    private final BitSet tmpPolicySet = new BitSet();

    /**
     * Holds the queue's current AM usage plus the demand's capability while checkAMShareLimit
     * compares it against the queue's AM share limit.
     */
    private final SSResource ifRunAMResource = SSResource.createResource();

    /**
     * Scratch resource overwritten by scheduleDemand's outstanding-amount check,
     * checkAssignedLimit, canDispatch, canReserve, makeAllocation and adjustReservation. Each of
     * these sets it with setAttributes before reading it.
     */
    private final SSResource tmpResource = SSResource.createResource();

    /**
     * List that a pool's reservations are copied into before they are removed one by one, so
     * removal does not walk the collection it changes.
     */
    private final List<SSReservation> tmpRSVList = new ArrayList<SSReservation>();
    
    /**
     * The first host found in the current demand's candidate scans that cannot take the demand now
     * but canReserve accepts. It is reset to null before each demand and handed to makeReservation
     * when no decision is made.
     */
    private SSCompositeResource tmpRsvHost = null;

    // 构造函数
    /**
     * 默认构造函数
     * 
     * @param allocReqId
     * @param createCon
     * @param userManager
     */
    public SSAllocation(String allocReqId, SSAllocationRequestCreateContext createCon, SSUserManager userManager)
    {
        allocReq = new SSAllocationRequest(allocReqId, createCon);
        decisionTab = new ConcurrentHashMap<SSDecisionId, SSDecision>();
        // Decision ids start at epoch shifted left by 40, so the low 40 bits count decisions and
        // the upper 24 carry the epoch. Example: epoch 3 starts the counter at 3298534883328, and
        // the first id is 3298534883329. A null context gives epoch 0.
        decisionIdCounter = new AtomicLong(((createCon == null ? 0L : createCon.getEpoch())) << EPOCH_BIT_SHIFT);
        // Consumption starts as a two-attribute zero resource. addDecision and removeDecision add
        // or subtract each decision's capability.
        consumeResources = new SSResource(new double[] {0, 0});
        this.userManager = userManager;
        ssDelaySchedulingInfoMap = new ConcurrentHashMap<>();

        allocReason = new SSPendingReason();
        definedWeights = new SSResourceWeights();
        poolReserveTab = new HashMap<String, SSPoolReservationInfo>();
        reservationNum = 0;
    }

    public SSAllocation(String allocReqId, SSAllocationRequestCreateContext createCon)
    {
        // Without a user manager, activation on the first and last decision and the per-user
        // global running limit in checkRunningLimit do not apply.
        this(allocReqId, createCon, null);
    }

    // get/set方法
    public SSAllocationRequest getAllocationRequest()
    {
        return allocReq;
    }

    public synchronized SSResource getConsumeResources()
    {
        // Returns the live object that addDecision and removeDecision mutate, so a caller holding
        // it sees later changes.
        return consumeResources;
    }

    public synchronized void setConsumeResources(SSResource vConsumeResources)
    {
        this.consumeResources = vConsumeResources;
    }

    public synchronized String getUser()
    {
        return allocReq.getUser();
    }

    public synchronized void setUser(String user)
    {
        allocReq.setUser(user);
    }

    public synchronized String getAttachedQueue()
    {
        return allocReq.getAttahcedQueue();
    }

    public synchronized void setAttachedQueue(String queue)
    {
        allocReq.setAttachedQueue(queue);
    }

    /**
     * @return 返回submitQueue 值
     */
    public synchronized String getSubmitQueue()
    {
        return allocReq.getSubmitQueue();
    }

    /**
     * @param vSubmitQueue 对submitQueue进行赋值
     */
    public synchronized void setSubmitQueue(String vSubmitQueue)
    {
        allocReq.setSubmitQueue(vSubmitQueue);
    }

    public String getAllocationReqeustId()
    {
        return allocReq.getId();
    }

    public synchronized int getPriority()
    {
        return allocReq.getPriority();
    }

    public synchronized void setPriority(int priority)
    {
        allocReq.setPriority(priority);
    }

    public synchronized List<SSDemand> getDemandList()
    {
        return allocReq.getDemandList();
    }

    public synchronized boolean hasDemand()
    {
        return allocReq.hasDemand();
    }

    /**
     * 分配当前Allocaiton的decision id。decision id高24位表示allocation申请的epoch。
     * 
     * @return
     */
    public long getNewDecisionId()
    {
        // incrementAndGet keeps ids unique across threads without taking this object's lock. Both
        // decisions and reservations draw ids here, except when makeAllocation reuses a cancelled
        // reservation's id.
        return decisionIdCounter.incrementAndGet();
    }

    /**
     * 在Allocation对应增加一个SSDecsion
     * 
     * @param decision
     * @return
     */
    public synchronized boolean addDecision(SSDecision decision)
    {
        // Returns true only when the decision id was new to decisionTab. Under the FAIR comparator
        // the allocation is first taken out of its queue sorted set, and out of the user-policy
        // set for the decision, and put back after consumption and weights change. A sorted set
        // locates elements by comparison, so the update must happen while the allocation is out of
        // the set.
        boolean result = false;
        SortedSet<SSAllocation> queueAllocSet = null;
        SortedSet<SSAllocation> userAllocSet = null;

        // 判断是否启用FAIR调度模式，若启用，则需要先从排序集合中移除，更新后重新加入
        if (SSQueueUtility.isFAIRComparator(allocReq.getAttahcedQueue()))
        {
            queueAllocSet = SSQueueUtility.getQueueAllocSet(allocReq.getAttahcedQueue());
            if (queueAllocSet != null)
            {
                synchronized (queueAllocSet)
                {
                    SSQueueUtility.removeShareCache(queueAllocSet, allocReq.getId());
                    queueAllocSet.remove(this);

                    userAllocSet = SSResourcePoolPolicyUtility.getUserPolicyAllocSet(decision);
                    if (userAllocSet != null)
                    {
                        SSQueueUtility.removeShareCache(userAllocSet, allocReq.getId());
                        userAllocSet.remove(this);
                    }

                    // A duplicate id leaves the table, consumption and weights untouched, yet the
                    // allocation is still removed from and re-added to the sorted sets.
                    if (!decisionTab.containsKey(decision.getDecisionId()))
                    {
                        decisionTab.put(decision.getDecisionId(), decision);
                        consumeResources.addResource(decision.getCapability());

                        addToConsumeRestab(decision);

                        result = true;

                        // 第一个decision时激活该allocation
                        if (decisionTab.size() == 1 && userManager != null)
                        {
                            // Size 1 right after the put means this is the first decision. The
                            // user manager starts counting the allocation as running, and
                            // startTime is set; getAllowedType later uses it as the base of the
                            // first delay wait.
                            userManager.activateAllocation(getUser(), getId());

                            startTime = System.currentTimeMillis();
                        }
                        // 重新计算该Allocation的权重
                        recalcWeights();
                    }

                    SSQueueUtility.removeShareCache(queueAllocSet, allocReq.getId());
                    queueAllocSet.add(this);
                    if (userAllocSet != null)
                    {
                        SSQueueUtility.removeShareCache(userAllocSet, allocReq.getId());
                        userAllocSet.add(this);
                    }
                }

            }
            else if (!decisionTab.containsKey(decision.getDecisionId()))
            {
                // Same update as the sorted-set branch, without any set handling. recalcWeights is
                // not called on this path nor on the non-FAIR path below, so size-based weights
                // are refreshed there only by getWeights when they are still null.
                decisionTab.put(decision.getDecisionId(), decision);
                consumeResources.addResource(decision.getCapability());

                addToConsumeRestab(decision);

                result = true;

                if (decisionTab.size() == 1 && userManager != null)
                {
                    userManager.activateAllocation(getUser(), getId());

                    startTime = System.currentTimeMillis();
                }
            }
        }
        else if (!decisionTab.containsKey(decision.getDecisionId()))
        {
            decisionTab.put(decision.getDecisionId(), decision);
            consumeResources.addResource(decision.getCapability());

            addToConsumeRestab(decision);

            result = true;

            if (decisionTab.size() == 1 && userManager != null)
            {
                userManager.activateAllocation(getUser(), getId());

                startTime = System.currentTimeMillis();
            }
        }

        // masterAM is set whenever the decision is a master, even when its id was a duplicate and
        // nothing else changed.
        if (decision.isMaster())
        {
            masterAM = decision;
        }

        return result;
    }

    /**
     * 在Allocation中删除指定解
     * 
     * @param decisionId
     */
    public synchronized void removeDecision(SSDecisionId decisionId)
    {
        // The decision is removed before any other step. An unknown id therefore returns with no
        // effect, and the size check below sees the table without this decision.
        SSDecision decision = decisionTab.remove(decisionId);
        if (decision == null)
        {
            return;
        }

        SortedSet<SSAllocation> queueAllocSet = null;
        SortedSet<SSAllocation> userAllocSet = null;

        // FAIR调度模式下，需要先从排序集合中移除，更新后重新加入
        if (SSQueueUtility.isFAIRComparator(allocReq.getAttahcedQueue()))
        {
            queueAllocSet = SSQueueUtility.getQueueAllocSet(allocReq.getAttahcedQueue());
            if (queueAllocSet != null)
            {
                synchronized (queueAllocSet)
                {
                    SSQueueUtility.removeShareCache(queueAllocSet, allocReq.getId());
                    queueAllocSet.remove(this);

                    userAllocSet = SSResourcePoolPolicyUtility.getUserPolicyAllocSet(decision);
                    if (userAllocSet != null)
                    {
                        SSQueueUtility.removeShareCache(userAllocSet, allocReq.getId());
                        userAllocSet.remove(this);
                    }

                    // Total and per-pool consumption drop by the decision's capability. A pool
                    // with no entry in consumeRestab is ignored by removeFromConsumeRestab.
                    consumeResources.decResource(decision.getCapability());

                    removeFromConsumeRestab(decision);

                    // An empty table after removal means the last decision is gone, so the user
                    // manager stops counting this allocation as running. startTime is not reset.
                    if (decisionTab.size() == 0 && userManager != null)
                    {
                        // 最后一个decision删除后去激活该allocation
                        userManager.deactivateAllocation(getUser(), getId());
                    }
                    // 重新计算该Allocation的权重
                    recalcWeights();

                    SSQueueUtility.removeShareCache(queueAllocSet, allocReq.getId());
                    queueAllocSet.add(this);
                    if (userAllocSet != null)
                    {
                        SSQueueUtility.removeShareCache(userAllocSet, allocReq.getId());
                        userAllocSet.add(this);
                    }
                }
            }
            else
            {
                consumeResources.decResource(decision.getCapability());

                removeFromConsumeRestab(decision);

                if (decisionTab.size() == 0 && userManager != null)
                {
                    // 最后一个decision删除后去激活该allocation
                    userManager.deactivateAllocation(getUser(), getId());
                }
            }
        }
        else
        {
            consumeResources.decResource(decision.getCapability());

            removeFromConsumeRestab(decision);

            if (decisionTab.size() == 0 && userManager != null)
            {
                // 最后一个decision删除后去激活该allocation
                userManager.deactivateAllocation(getUser(), getId());
            }
        }

        // 如果删除decision为AMDecision,变量置空
        if (decision.isMaster())
        {
            // With masterAM cleared, scheduleDemand applies the running-allocation limits again on
            // its next pass.
            masterAM = null;
        }

    }

    /**
     * 通过decision id获取Allocation中对应SSDecision对象
     * 
     * @param decisionId
     * @return
     */
    public synchronized SSDecision getDecision(SSDecisionId decisionId)
    {
        return this.decisionTab.get(decisionId);
    }

    /**
     * 返回Allocation中对应所有decison对象列表
     * 
     * @return
     */
    public synchronized List<SSDecision> getDecisionList()
    {
        // Returns a new list, so callers can iterate over it while decisions are added or removed.
        return new ArrayList<SSDecision>(this.decisionTab.values());
    }

    /**
     * 清空当前Allocation对应的decision
     */
    public synchronized void cleanupDecisionTab()
    {
        // Only the table is cleared. consumeResources and consumeRestab keep their totals;
        // transferFromPreviousAllocation copies consumption from the old allocation after calling
        // this.
        decisionTab.clear();
    }

    /**
     * @param updateCon
     * @param deltaTab
     * @param resourceManager
     */
    public synchronized void updateRequest(SSAllocationRequestUpdateContext updateCon,
        Map<SSResource, Integer> deltaTab, SSCompositeResourceManager resourceManager)
    {
        // The context is pointed at this allocation before the request applies the update and the
        // delta table.
        updateCon.setTargetAlloc(this);
        allocReq.update(updateCon, deltaTab, resourceManager);

        if (LOG.isDebugEnabled())
        {
            LOG.debug("updateRequest: " + allocReq.getLocalityString());
        }
    }

    /**
     * 获取这个allocation的唯一标识
     * 
     * @return
     */
    public String getId()
    {
        return allocReq.getId();
    }

    /**
     * 这个方法是调度器使用的核心方法，完成对支持本allocation的所有demand队列的遍历，
     * 为Demands分配Decisions并维护好Demand、Decision和Allocation等资源的状态
     * 
     * @param schedContext 包含可用的资源信息，由资源管理器更新
     * @return 是否本次成功处理了一个decision
     * @throws BitSetUtilityException
     */
    public synchronized boolean scheduleDemand(SSSchedulerContext schedContext) throws BitSetUtilityException
    {
        // Passing no pool makes the host search cover every pool of the attached queue.
        return scheduleDemand(schedContext, null);
    }

    /**
     * 调度一个allocation对应所有container列表
     * 
     * @param schedContext 调度器上下文
     * @param pool 分配所在资源池策略
     * @return true 表示调度成功 false 表示调度失败
     * @throws BitSetUtilityException bitset操作异常
     */
    public synchronized boolean scheduleDemand(SSSchedulerContext schedContext, SSResourcePoolPolicy pool)
        throws BitSetUtilityException
    {
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Start scheduling on allocation request<" + this.allocReq.getId() + "> with <"
                + this.allocReq.getDemandSet().size() + "> demands.");
        }

        // 每次调度函数重置pending原因，以防重复设置
        allocReason.clearPendingReason();

        // Allocation reasons are cleared and stamped with this pass's time, so
        // getPendingReasonForDemand can compare their freshness with queue and demand reasons.
        allocReason.setUpdateTime(schedContext.getCurrentTime());

        // 检查当前Allocation及所在队列的限额
        // 若已存在AMDecision，不再检查运行数限额
        if (null == masterAM)
        {
            // Running limits apply only until the master decision exists. After that, further
            // containers for a running allocation are not blocked by the running-allocation
            // counts.
            if (!checkRunningLimit(schedContext))
            {
                return false;
            }
        }

        // Every filter below narrows this set in place. Hosts with exclusive labels stay in until
        // checkDemandLabel runs for each demand.
        BitSet availableSetForAlloc = schedContext.getScheduler().getResourceManager().getClonedSchedBitset();

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Initial available List: "
                + SSCompositeUtility.getHostNamesFromHostSet(availableSetForAlloc));
        }

        // exclusive resource也包括在availableSetForAlloc中，后续进行label检查时再排除
        if (pool != null)
        {
            // With a given pool, only that pool's hosts remain.
            pool.getResourcePool().operateHostSet(availableSetForAlloc, BitSetUtility.BitSetOperator.AND);
        }
        else
        {
            // allocation在所在队列的所有资源池中进行查找
            String queueName = getAttachedQueue();
            SSQueueManager queueManager = schedContext.getScheduler().getQueueManager();
            // The queue's bitset holds pool indexes, not hosts. Each set bit is resolved to its
            // pool, the pools' hosts are ORed into one set, and that set is ANDed into the
            // available hosts. Example: bits 0 and 2 set → only hosts of pools 0 and 2 remain.
            BitSet resourcePoolBitSet = queueManager.getQueue(queueName).getResourcePool();

            BitSet tmpResourcePoolHost = new BitSet();
            // 利用NextBit查询
            for (int i = resourcePoolBitSet.nextSetBit(0); i != -1; i = resourcePoolBitSet.nextSetBit(i + 1))
            {
                SSCompositeUtility.getResourcePool(i).operateHostSet(tmpResourcePoolHost,
                    BitSetUtility.BitSetOperator.OR);
            }
            availableSetForAlloc.and(tmpResourcePoolHost);
        }

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Available List after pool operation: "
                + SSCompositeUtility.getHostNamesFromHostSet(availableSetForAlloc));
        }

        // 检查NO_AVAILABLE_HOST_FROM_POOL
        if (availableSetForAlloc.isEmpty())
        {
            allocReason.setPendingReason(SSPendingReasonType.NO_AVAILABLE_HOST_FROM_POOL);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("Allocation <" + this.getId() + "> cannot be scheduled because "
                    + allocReason.retrievePendingReason());
            }
            return false;
        }

        // Blacklisted hosts are removed with ANDNOT after the pool check. An empty result here is
        // therefore reported as BLACKLIST_BLOCK rather than as a pool problem.
        allocReq.operateBlackListSet(availableSetForAlloc, BitSetUtility.BitSetOperator.ANDNOT);

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Available List after blacklist operation: "
                    + SSCompositeUtility.getHostNamesFromHostSet(availableSetForAlloc));
        }

        // 检查BLACKLIST_BLOCK
        if (availableSetForAlloc.isEmpty())
        {
            allocReason.setPendingReason(SSPendingReasonType.BLACKLIST_BLOCK);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("Allocation <" + this.getId() + "> cannot be scheduled because "
                        + allocReason.retrievePendingReason());
            }
            return false;
        }

        for (SSDemand demand : allocReq.getDemandSet())
        {
            // Demands with nothing left to place are skipped, and their pending reasons are left
            // as they were.
            if (demand.getCount() <= 0)
            {
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Demand:" + demand + " count is 0, skip it.");
                }
                continue;
            }

            //调度时预留资源计算
            boolean newSchedulingCycle = !schedContext.isSameSchedulingCycle(demand.getCurSchedulingTime());
            // newSchedulingCycle was computed from the demand's previous scheduling time before
            // this line replaces it. A second visit to the same demand in one cycle therefore sees
            // false.
            demand.setCurSchedulingTimePhase(schedContext.getCurrentTime(), schedContext.getSchedulingPhase());
            if(!newSchedulingCycle && schedContext.isReserveEnabled())
            {
                // On a repeat visit within one cycle with reservation on, the outstanding amount
                // is capability × count − total reserved, floored at zero. Nothing outstanding
                // means reservations already cover the demand, so it is skipped. Example: 4 vcores
                // × 2 = 8 and reserved 8 → 0, skip; reserved 4 → 4, continue.
                tmpResource.setAttributes(demand.getCapability());
                tmpResource.multipyBy(demand.getCount());
                tmpResource.decResource(demand.getTotalReserved());
                tmpResource.maxResource(SSResource.ZERO);

                if(tmpResource.isZero())
                {
                    continue;
                }
            }

            // 检查AM_SHARE_LIMIT
            if(demand.getIsMaster() && !checkAMShareLimit(demand, schedContext))
            {
                // An AM demand over the queue's AM share stops the whole allocation for this pass,
                // not just the demand, and the reason is recorded at allocation level.
                allocReason.setPendingReason(SSPendingReasonType.AM_SHARE_LIMIT);

                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Allocation <" + this.getId() + "> cannot be scheduled because "
                        + allocReason.retrievePendingReason());
                }
                return false;
            }

            // Demand reasons are reset only here, after the allocation-level checks, so a demand
            // skipped earlier keeps the reason from its last pass.
            demand.clearPendingReason();
            demand.setPendingReasonUpdateTime(schedContext.getCurrentTime());

            // Cleared for each demand, because checkAssignedLimit ORs the allocation's host set
            // into it.
            tmpBitSetforDemand.clear();
            // 有集群、资源池以及用户属性的资源限额控制,检查每个demand的可调度节点
            checkAssignedLimit(demand, schedContext, availableSetForAlloc, pool, newSchedulingCycle);

            // The return value of checkAssignedLimit is not used; emptiness of the demand's host
            // set decides. This covers a queue with no policies and a set of pools where none
            // admit the demand.
            if(tmpBitSetforDemand.isEmpty())
            {
                //检查NOT_ENOUGH_ASSIGN_FIT_DEMAND
                demand.setPendingReason(SSPendingReasonType.NOT_ENOUGH_ASSIGN_FIT_DEMAND);

                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Demand <" + demand + "> of Allocation <" + this.getId() + "> cannot be scheduled because "
                            + demand.retrievePendingReason());
                }

                continue;
            }

            //检查labels,从tmpBitSetforDemand里去掉标签不匹配的资源
            if(!checkDemandLabel(demand, schedContext))
            {
                //NO_AVAILABLE_LABELED_HOST
                demand.setPendingReason(SSPendingReasonType.NO_AVAILABLE_LABELED_HOST);

                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Demand <" + demand + "> of Allocation <" + this.getId() + "> cannot be scheduled because "
                            + demand.retrievePendingReason());
                }

                continue;
            }

            // tmpRsvHost is reset so a reservation host found for an earlier demand is never used
            // for this one.
            tmpRsvHost = null;

            // The first demand that yields a decision, a new reservation or a changed reservation
            // ends the pass with true. Later demands wait for the next call.
            if (scheduleDemand(demand, schedContext, tmpBitSetforDemand, pool, newSchedulingCycle))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 队列或用户是否达到最大运行allocation数限制
     *
     * @param schedContext
     * @return
     */
    private boolean checkRunningLimit(SSSchedulerContext schedContext)
    {
        // 检查当前队列的最大运行数
        if (schedContext.getScheduler().getQueueManager().isMaxRunningAllocReached(getAttachedQueue()))
        {
            // Checks run in order: the queue-wide count, then the user's count within the queue,
            // then the user's global count. The first limit reached sets the reason and stops the
            // check.
            allocReason.setPendingReason(SSPendingReasonType.QUEUE_MAX_RUNNING_ALLOCATION_LIMIT);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("Allocation <" + this.getId() + "> cannot be scheduled because "
                    + allocReason.retrievePendingReason());
            }
            return false;
        }

        // 取得用户
        String user = getUser();

        //检查单个用户在队列最大可运行任务数限制
        if (schedContext.getScheduler().getQueueManager().isUserMaxRunningAllocReached(getAttachedQueue(), user))
        {
            allocReason.setPendingReason(SSPendingReasonType.QUEUE_MAX_RUNNING_ALLOCATION_PER_USER_LIMIT);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("Allocation <" + this.getId() + "> cannot be scheduled because "
                        + allocReason.retrievePendingReason());
            }
            return false;
        }

        // 判断用户是否达到最大运行数限制
        if (userManager != null && userManager.isMaxRunningAllocReached(user))
        {
            allocReason.setPendingReason(SSPendingReasonType.USER_MAX_RUNNING_ALLOCATION_LIMIT);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("Allocation <" + this.getId() + "> cannot be scheduled because "
                    + allocReason.retrievePendingReason());
            }
            return false;
        }
        return true;
    }

    /**
     * 获取单个demand当前允许的locality级别（延迟调度）
     *
     * @param demand
     * @param schedContext
     * @return
     */
    private SSDecisionLocalityType getAllowedType(SSDemand demand, SSSchedulerContext schedContext)
    {
        // Returns the loosest locality the demand may use now. Here the state only moves forward,
        // NODE_LOCAL → RACK_LOCAL → OFF_SWITCH; updateDelayInfo can move it back after a local
        // decision.
        SSScheduler scheduler = schedContext.getScheduler();

        /* 不使用延迟调度 */
        if (scheduler.getNodeLocalityDelayMs() == -1 || scheduler.getRackLocalityDelayMs() == -1)
        {
            // A delay of -1 for either level turns delay scheduling off, so any host is allowed at
            // once and no per-demand state is created.
            return SSDecisionLocalityType.OFF_SWITCH;
        }    

        // First sight of a demand creates its state. That first call always answers NODE_LOCAL,
        // even for a demand naming no hosts; promotion happens only on later calls.
        if(!ssDelaySchedulingInfoMap.containsKey(demand))
        {
            ssDelaySchedulingInfoMap.put(demand, new SSDelaySchedulingInfo());
        }
        SSDelaySchedulingInfo delayInfo = ssDelaySchedulingInfoMap.get(demand);
        if (null == delayInfo.getAllowedType())
        {
            delayInfo.setAllowedType(SSDecisionLocalityType.NODE_LOCAL);
            return SSDecisionLocalityType.NODE_LOCAL;
        }

        // 如果已经到最大延迟级别
        if (delayInfo.getAllowedType() == SSDecisionLocalityType.OFF_SWITCH)
        {
            return SSDecisionLocalityType.OFF_SWITCH;
        }

        // 否则检查延迟时间是否超过设置值
        SSDecisionLocalityType type = delayInfo.getAllowedType();

        // Levels the demand has no request for are passed without waiting. A demand without node
        // requests moves from NODE_LOCAL to RACK_LOCAL at once, and the clock is reset so the rack
        // wait starts now.
        if(type == SSDecisionLocalityType.NODE_LOCAL && !demand.hasNodeRequest())
        {
            delayInfo.setAllowedType(SSDecisionLocalityType.RACK_LOCAL);
            delayInfo.setLastScheduledContainer(schedContext.getCurrentTime());

            return delayInfo.getAllowedType();
        }

        if (type == SSDecisionLocalityType.RACK_LOCAL && !demand.hasNodeOrRackRequest())
        {
            delayInfo.setAllowedType(SSDecisionLocalityType.OFF_SWITCH);
            delayInfo.setLastScheduledContainer(schedContext.getCurrentTime());

            return delayInfo.getAllowedType();
        }

        // The wait is measured from the last level change or local decision, or from startTime
        // when neither happened; before the first decision startTime is 0. Example: node delay
        // 3000 ms, last change at 10000, now 14000 → wait 4000 > 3000 → RACK_LOCAL. A wait equal
        // to the threshold does not promote.
        long waitTime = schedContext.getCurrentTime();
        if (delayInfo.getLastScheduledContainer() == 0)
        {
            waitTime -= getStartTime();
        }
        else
        {
            waitTime -= delayInfo.getLastScheduledContainer();
        }
        long thresholdTime = (SSDecisionLocalityType.NODE_LOCAL == type)
            ? scheduler.getNodeLocalityDelayMs() : scheduler.getRackLocalityDelayMs();

        // 延迟时间已到，允许下一个层次。
        if (waitTime > thresholdTime)
        {
            // Promotion moves one level per call and restarts the clock, so reaching OFF_SWITCH
            // from NODE_LOCAL takes at least two calls with both waits exceeded.
            if (type == SSDecisionLocalityType.NODE_LOCAL)
            {
                delayInfo.setAllowedType(SSDecisionLocalityType.RACK_LOCAL);
                delayInfo.setLastScheduledContainer(schedContext.getCurrentTime());
            }
            else if (type == SSDecisionLocalityType.RACK_LOCAL)
            {
                delayInfo.setAllowedType(SSDecisionLocalityType.OFF_SWITCH);
                delayInfo.setLastScheduledContainer(schedContext.getCurrentTime());
            }
        }

        return delayInfo.getAllowedType();
    }

    /**
     * allocation启动时间
     *
     * @return
     */
    private long getStartTime()
    {
        return startTime;
    }
    
    /**
     * 检查是否达到AM资源比例
     *
     * @param demand
     * @param schedContext
     * @return
     */
    private boolean checkAMShareLimit(SSDemand demand, SSSchedulerContext schedContext)
    {
        // 当前队列的AM资源加上本demand超过AM限额时不进行调度
        SSQueueManager queuemgr = schedContext.getScheduler().getQueueManager();
        // The attached queue must be an SSLeafQueue, since the cast throws ClassCastException
        // otherwise. A null queue fails the check and blocks the allocation with AM_SHARE_LIMIT.
        SSLeafQueue queue = (SSLeafQueue)queuemgr.getQueue(allocReq.getAttahcedQueue());
        
        if(null == queue)
        {
            return false;
        }
        
        // A queue with no AM usage admits the next AM even when its capability exceeds the limit,
        // so a queue is never blocked with no AM running.
        if (queue.getAmResourceUsage().equals(SSResource.ZERO))
        {
            // 队列当前没有AM资源占用时直接允许
            return true;
        }

        // Example: AM usage 4 vcores, demand 2, limit 8 → 6 fits, allowed. With usage 7 → 9 does
        // not fit, rejected.
        ifRunAMResource.setAttributes(queue.getAmResourceUsage());
        ifRunAMResource.addResource(demand.getCapability());

        if (LOG.isDebugEnabled())
        {
            LOG.debug("AmResourceUsage() = {" + queue.getAmResourceUsage() + "}, ifRunAMResource = {"
                + ifRunAMResource + "}, ifRunAMResource = {" + ifRunAMResource + "}");
        }

        return SSResource.fitsIn(ifRunAMResource, queue.getAmShareLimit());
    }

    /**
     * 判断此demand是否需要匹配Label
     *
     * @param demand
     * @param schedContext
     * @return true 表示满足要求 false 表示不满足要求
     * @throws BitSetUtilityException bitset操作异常
     */
    private boolean checkDemandLabel(SSDemand demand, SSSchedulerContext schedContext) throws BitSetUtilityException
    {
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Available List before label checking: "
                    + SSCompositeUtility.getHostNamesFromHostSet(tmpBitSetforDemand));
        }

        SSCompositeResourceManager resMgr = schedContext.getScheduler().getResourceManager();
        // A demand with no label loses the hosts carrying exclusive labels; a labeled demand keeps
        // only hosts with that label. The method narrows tmpBitSetforDemand in place and reports
        // whether any host remains.
        String label = demand.getSelectExpression();
        if (CommonUtility.isNullOrEmptyString(label))
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("No label defined, removing resource with exclusive label: " +
                        resMgr.getExclusiveLabelResourceString());
            }

            // 取消需要排斥的label资源
            resMgr.operateExclusiveLabelResource(tmpBitSetforDemand, BitSetUtility.BitSetOperator.ANDNOT);
        }
        else
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Resource for label <" + label + ">: "
                        + resMgr.getCompositeResourceSetStringByLabel(label));
            }
            // 根据label查找available机器
            resMgr.operateCompositeResourceSetByLabel(tmpBitSetforDemand, label,
                BitSetUtility.BitSetOperator.AND);
        }

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Available List after label checking: "
                    + SSCompositeUtility.getHostNamesFromHostSet(tmpBitSetforDemand));
        }

        return !tmpBitSetforDemand.isEmpty();
    }

    /**
     * 检查相关分配限制
     * @param demand
     * @param schedContext
     * @param availableSetForAlloc
     * @param pool
     * @param newSchedulingCylce
     * @return true表示当前demand满足分配限制；false表示不满足分配限制
     * @throws BitSetUtilityException bitset操作异常
     */
    private boolean checkAssignedLimit(SSDemand demand, SSSchedulerContext schedContext,
        BitSet availableSetForAlloc, SSResourcePoolPolicy pool, boolean newSchedulingCylce) throws BitSetUtilityException
    {
        // Starts from the allocation's host set; the caller cleared tmpBitSetforDemand just
        // before. It ends with only the hosts of pools where the user's assigned share admits the
        // demand.
        tmpBitSetforDemand.or(availableSetForAlloc);

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Available host list before assigned limit checking: "
                    + SSCompositeUtility.getHostNamesFromHostSet(tmpBitSetforDemand));
        }

        boolean success = false;
        // Without a pool policy manager, or with one holding no policies, nothing is filtered and
        // the method returns true with the full set.
        SSResourcePoolPolicyManager policymgr = schedContext.getScheduler().getPoolPolicyManager();
        // 如果用户不配置资源池策略，不进行后续检查
        if (policymgr != null && !policymgr.isEmpty())
        {
            // 查询allocation所在的叶子队列
            SSQueueManager queuemgr = schedContext.getScheduler().getQueueManager();
            SSLeafQueue queue = (SSLeafQueue)queuemgr.getQueue(allocReq.getAttahcedQueue());

            // 查询queue的对应pool的policy
            if (queue != null)
            {
                List<SSQueuePolicy> policies = queue.getQueuePolicies();

                // 若该Queue上没有设置资源池策略，则该Queue上的Allocation无法申请到资源
                if (policies == null || policies.size() == 0)
                {
                    // A leaf queue with no policies gets no hosts at all, so none of its demands
                    // can be placed.
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug("No policy for queue <" + queue.getQueueName() + ">, no demand could be scheduled");
                    }

                    tmpBitSetforDemand.clear();
                    return false;
                }
                
                if(tmpPolicySet.length() < tmpBitSetforDemand.length())
                {
                    tmpPolicySet.clear(tmpBitSetforDemand.length() - 1);
                }
                tmpPolicySet.clear();

                for (SSQueuePolicy queuePolicy : policies)
                {
                    // 检查策略为用户时
                    if (queuePolicy instanceof SSLeafQueuePolicy)
                    {
                        // 检查该资源池对应的分配是否能满足
                        if (pool == null || pool == queuePolicy.getResourcePoolPolicy())
                        {
                            // 查找用户或用户组
                            SSLeafQueueUserPolicy userPolicy = ((SSLeafQueuePolicy)queuePolicy).getUserPolicy(
                                    allocReq.getUser(), true);
                            // A policy counts only if it is a leaf-queue policy for the given pool
                            // (or for any pool when none was given) and it has a user or group
                            // policy matching the allocation's user. Other policies contribute no
                            // hosts.
                            if (userPolicy == null)
                            {
                                continue;
                            }

                            // 查找该用户属性对应的分配
                            SSResource assigned = userPolicy.getAssigned();
                            if(LOG.isTraceEnabled())
                            {
                                LOG.trace("Demand: <" + demand.getCapability() + "> Assigned <" + assigned
                                    + "> in pool <" + queuePolicy.getResourcePoolPolicy().getResourcePool().getPoolName() + ">");
                            }
                            // Without reservation, the demand's capability must fit in the user's
                            // assigned amount. A failure in a fixed pool empties the set and
                            // returns false; with no fixed pool the next policy is tried.
                            if(!schedContext.isReserveEnabled())
                            {
                                if (SSResource.fitsIn(demand.getCapability(), assigned))
                                {
                                    // 只要有一个资源池里有分配可以用
                                    success = true;
    
                                    // 将对应资源池里的机器设置为available
                                    queuePolicy.getResourcePoolPolicy().getResourcePool().operateHostSet(tmpPolicySet,
                                            BitSetUtility.BitSetOperator.OR);
                                }
                                else if(pool != null)
                                {
                                    tmpBitSetforDemand.clear();
                                    if (LOG.isDebugEnabled())
                                    {
                                        LOG.debug("Available host list after assigned limit checking: "
                                                + SSCompositeUtility.getHostNamesFromHostSet(tmpBitSetforDemand));
                                    }
                                    return false;
                                }
                            }
                            else
                            {     
                                // With reservation, usable = assigned − runtime reserved. On a
                                // repeat visit, a cluster minimum larger than usable in every
                                // attribute means the pool cannot hold even the smallest
                                // container, so it is skipped, or fails a fixed pool. Example:
                                // assigned 10, reserved 9, minimum 2 → usable 1, skipped.
                                tmpResource.setAttributes(assigned);
                                tmpResource.decResource(userPolicy.getRuntimeReserved());

                                if(!newSchedulingCylce && schedContext.getScheduler().getResourceManager()
                                    .getClusterMinResource().isAllAttributeLarger(tmpResource))
                                {
                                    if(pool != null)
                                    {
                                        tmpBitSetforDemand.clear();
                                        if (LOG.isDebugEnabled())
                                        {
                                            LOG.debug("Available host list after assigned limit checking: "
                                                + SSCompositeUtility.getHostNamesFromHostSet(tmpBitSetforDemand));
                                        }
                                        return false;
                                    }
                                    continue;
                                }

                                // Per-pool figures go into the context: usable for reservations,
                                // and demand-usable, which adds back what this demand already
                                // reserved in the pool. Example: usable 2, own reservation 4,
                                // capability 4 → demand-usable 6, so the demand can dispatch.
                                String poolName = queuePolicy.getResourcePoolPolicy().getResourcePool().getPoolName();
                                SSPoolReserveSchedulerInfo reserveInfo
                                    = schedContext.getPoolReserveMap().get(poolName);
                                if(reserveInfo == null)
                                {
                                    reserveInfo = new SSPoolReserveSchedulerInfo();
                                    schedContext.getPoolReserveMap().put(poolName, reserveInfo);
                                }
                                reserveInfo.setUsable(tmpResource);

                                SSResource poolRsvResource = demand.getReserveResourceByPool(poolName);
                                if(poolRsvResource != null)
                                {
                                    tmpResource.addResource(poolRsvResource);
                                }

                                reserveInfo.setDemandUsable(tmpResource);

                                boolean candispatch = SSResource.fitsIn(demand.getCapability(), tmpResource);
                                reserveInfo.setCanDispatch(candispatch);
                                // A pool that cannot dispatch and has zero assigned share loses
                                // its hosts from the demand set. With a nonzero assigned share the
                                // hosts stay even when it cannot dispatch, so canReserve may still
                                // choose one of them.
                                if(!candispatch && assigned.isZero())
                                {
                                    queuePolicy.getResourcePoolPolicy().getResourcePool().operateHostSet(
                                            tmpBitSetforDemand, BitSetUtility.BitSetOperator.ANDNOT);
                                }

                                if(LOG.isTraceEnabled())
                                {
                                    LOG.trace("Demand: <" + demand.getCapability() + "> in pool <" + poolName + ">" +
                                        " assigned usable <" + reserveInfo.getUsable() +
                                        "> demand usable <" + reserveInfo.getDemandUsable() +
                                        "> can be dispatched <" + reserveInfo.canDispatch() + ">");
                                }

                                // 只要有一个资源池里有分配可以用
                                success = true;

                                // 将对应资源池里的机器设置为available
                                queuePolicy.getResourcePoolPolicy().getResourcePool().operateHostSet(tmpPolicySet,
                                    BitSetUtility.BitSetOperator.OR);
                            }
                        }
                    }
                }
            }

            // 将不满足资源池policy的节点从tmpBitSetforDemand中去除
            tmpBitSetforDemand.and(tmpPolicySet);
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Available host list after assigned limit checking: "
                        + SSCompositeUtility.getHostNamesFromHostSet(tmpBitSetforDemand));
            }

            // success is true when at least one policy admitted the demand. The caller decides
            // from the host set instead.
            return success;
        }

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Basic scheduler is in used, skip assigned limit");
        }

        // 若采取默认的调度器，不进行后续检查
        return true;
    }

    /**
     * 遍历节点，为上层调度器提供节点选择的支持
     *
     * @param schedContext
     * @param candidates
     * @return 是否成功处理了一个decision
     * @throws BitSetUtilityException bitset操作异常
     */
    private boolean iterateCandidate(SSDemand demand, SSSchedulerContext schedContext,
        BitSet candidates, SSResourcePoolPolicy pool,
        boolean newSchedulingCycle, SSDecisionLocalityType decisionType) throws BitSetUtilityException
    {

        // Returns true once a decision is made on the first host that canDispatch accepts. During
        // the scan, the first host that cannot dispatch but canReserve accepts is kept in
        // tmpRsvHost, so scan order decides both the decision host and the reservation host.
        boolean bRet = false;
        SSCompositeResourceManager resourceManager = schedContext.getScheduler().getResourceManager();

        SSNodeSelectPolicyEnum selectPoliy = resourceManager.getNodeSelectPolicy();
        int randNumber = 0;
        // SEQUENCE scans from bit 0. RANDOM picks a start in [0, length) and wraps: first from the
        // start to the end, then from 0 up to the start. Example: candidates {2,5,9}, start 6 → 9,
        // then 2, 5. Callers pass only non-empty sets, so length() is positive.
        if(selectPoliy == SSNodeSelectPolicyEnum.SEQUENCE || selectPoliy == SSNodeSelectPolicyEnum.RANDOM)
        {
            if(selectPoliy == SSNodeSelectPolicyEnum.SEQUENCE)
            {
                randNumber = 0;
            }
            else
            {
                randNumber = rand.nextInt(candidates.length());
            }

            for (int i = candidates.nextSetBit(randNumber); i != -1; i = candidates.nextSetBit(i + 1))
            {
                SSCompositeResource res = resourceManager.getCompositeResource(i);
                if(res != null)
                {
                    SSPoolReserveSchedulerInfo reserveInfo = null;
                    if(schedContext.isReserveEnabled())
                    {
                        reserveInfo = schedContext.getPoolReserveMap().get(res.getPool().getPoolName());
                    }

                    if (canDispatch(schedContext, res, demand, reserveInfo))
                    {
                        SSDecision decision = makeAllocation(schedContext, demand, res, decisionType,
                                pool, newSchedulingCycle);
                        if (LOG.isInfoEnabled())
                        {
                            LOG.info("Make " + decisionType + " decision<" + decision.getDecisionId()
                                + "> for allocation <" + decision.getAllocationReqId() + "> on host<"
                                + "," + res.getResourceName() + ">, the demand updated as " + demand.getNodeResourceDemand(res)
                                + " <ANY> with counter " + demand.getCount());
                        }

                        bRet = true;
                        break;
                    }
                    else if(tmpRsvHost == null && canReserve(schedContext, res, demand, reserveInfo))
                    {
                        // Only the first reservable host in scan order is kept; hosts found later
                        // are not compared with it.
                        tmpRsvHost = res;
                    }
                }
            }

            if(bRet)
            {
                return true;
            }

            if(randNumber != 0)
            {
                for (int i = candidates.nextSetBit(0); i < randNumber && i != -1; i = candidates.nextSetBit(i+1))
                {
                    SSCompositeResource res = resourceManager.getCompositeResource(i);
                    if(res != null)
                    {
                        SSPoolReserveSchedulerInfo reserveInfo = null;
                        if(schedContext.isReserveEnabled())
                        {
                            reserveInfo = schedContext.getPoolReserveMap().get(res.getPool().getPoolName());
                        }

                        if (canDispatch(schedContext, res, demand, reserveInfo))
                        {
                            SSDecision decision = makeAllocation(schedContext, demand, res, decisionType,
                                    pool, newSchedulingCycle);
                            if (LOG.isInfoEnabled())
                            {
                                LOG.info("Make " + decisionType + " decision<" + decision.getDecisionId()
                                    + "> for allocation <" + decision.getAllocationReqId() + "> on host<"
                                    + "," + res.getResourceName() + ">, the demand updated as " + demand.getNodeResourceDemand(res)
                                    + " <ANY> with counter " + demand.getCount());
                            }

                            bRet = true;
                            break;
                        }
                        else if(tmpRsvHost == null && canReserve(schedContext, res, demand, reserveInfo))
                        {
                            tmpRsvHost = res;
                        }
                    }
                }
            }
        }
        else
        {
            // Any other policy tries hosts in descending order of available resource as judged by
            // popMaxAvailableRes. Each tried host is cleared from candidates, so the caller's set
            // is consumed.
            SSCompositeResource res = popMaxAvailableRes(resourceManager, candidates);
            while(res != null)
            {
                SSPoolReserveSchedulerInfo reserveInfo = null;
                if(schedContext.isReserveEnabled())
                {
                    reserveInfo = schedContext.getPoolReserveMap().get(res.getPool().getPoolName());
                }

                if (canDispatch(schedContext, res, demand, reserveInfo))
                {
                    SSDecision decision = makeAllocation(schedContext, demand, res, decisionType,
                            pool, newSchedulingCycle);
                    if (LOG.isInfoEnabled())
                    {
                        LOG.info("Make " + decisionType + " decision<" + decision.getDecisionId()
                            + "> for allocation <" + decision.getAllocationReqId() + "> on host<"
                            + "," + res.getResourceName() + ">, the demand updated as " + demand.getNodeResourceDemand(res)
                            + " <ANY> with counter " + demand.getCount());
                    }

                    bRet = true;
                    break;
                }
                else if(tmpRsvHost == null && canReserve(schedContext, res, demand, reserveInfo))
                {
                    tmpRsvHost = res;
                    // 找到预留节点后，跳过同一资源池的其余节点
                    res.getPool().operateHostSet(candidates, BitSetUtility.BitSetOperator.ANDNOT);
                }
                res = popMaxAvailableRes(resourceManager, candidates);
            }
        }

        return bRet;
    }

    private SSCompositeResource popMaxAvailableRes(SSCompositeResourceManager resMgr, BitSet candidates)
    {
        // Keeps the first resolvable host, then switches to any later host whose available
        // resource SSResource.fitsIn reports as not fitting in the current best's. The chosen bit
        // is cleared, so repeated calls walk the set; null means no index resolved to a host.
        SSCompositeResource maxRes = null;

        int index = -1;
        for (int i = candidates.nextSetBit(0); i != -1; i = candidates.nextSetBit(i + 1))
        {
            SSCompositeResource res = resMgr.getCompositeResource(i);
            if(res != null)
            {
                if(maxRes == null)
                {
                    maxRes = res;
                    index = i;
                }
                else if(!SSResource.fitsIn(res.getAvailableResource(), maxRes.getAvailableResource()))
                {
                    maxRes = res;
                    index = i;
                }
            }
        }

        if(index != -1)
        {
            candidates.clear(index);
        }

        return maxRes;
    }
    /**
     * 在可用节点中为单个demand寻找decision，找不到时调整或创建预留。
     * 
     * @param demand
     * @param schedContext
     * @param availableSetForAlloc
     * @param pool
     * @param newSchedulingCycle
     * @return
     * @throws BitSetUtilityException
     */
    private synchronized boolean scheduleDemand(SSDemand demand, SSSchedulerContext schedContext,
        BitSet availableSetForAlloc, SSResourcePoolPolicy pool, boolean newSchedulingCycle) throws BitSetUtilityException
    {
        // Tries up to three levels in order: hosts the demand names, hosts on its racks not yet
        // tried, then all remaining hosts if locality may be relaxed and the delay state allows.
        // If nothing is placed, reservations are adjusted and possibly a new one made. The result
        // is true for a decision, a new reservation or a changed reservation.
        boolean updated = false;

        if (null == demand || null == schedContext || null == availableSetForAlloc)
        {
            return false;
        }

        if (availableSetForAlloc.isEmpty())
        {
            return false;
        }

        // 检查可以使用的最大locality。
        SSDecisionLocalityType allowedType = getAllowedType(demand, schedContext);
        // Read after getAllowedType has created the entry when delay scheduling is on. With delay
        // off the entry may be missing, and updateDelayInfo then does nothing.
        SSDelaySchedulingInfo delayInfo = ssDelaySchedulingInfoMap.get(demand);

        tmpCheckedInSchedDemand.clear();
    
        if (LOG.isTraceEnabled())
        {
            LOG.trace("Considering demand:" + demand);
        }

        //保存host和rack的检查结果
        SSPendingReasonType reason = SSPendingReasonType.NO_HOST_FIT_DEMAND;

        // The node level does not consult allowedType: named hosts are always tried first. reason
        // starts as NO_HOST_FIT_DEMAND and changes to a locality mismatch when a level has no
        // hosts; a rack mismatch overrides a host mismatch.
        if (demand.hasNodeRequest())
        {
            tmpAvailable.clear(); // 此demand对应的机器节点范围
            tmpAvailable.or(availableSetForAlloc);
            demand.operateHostSet(tmpAvailable, BitSetUtility.BitSetOperator.AND);
            // Named hosts are marked as tried even when none yields a decision, so the rack and
            // off-switch levels exclude them.
            tmpCheckedInSchedDemand.or(tmpAvailable);
            
            if (!tmpAvailable.isEmpty())
            {
                if (LOG.isTraceEnabled())
                {
                    LOG.trace("NODE_LOCAL checking available hostset: "
                            + SSCompositeUtility.getHostNamesFromHostSet(tmpAvailable));
                }

                boolean decisionMade = iterateCandidate(demand, schedContext, tmpAvailable,
                    pool, newSchedulingCycle, SSDecisionLocalityType.NODE_LOCAL);

                if (decisionMade)
                {
                    updateDelayInfo(delayInfo, allowedType, SSDecisionLocalityType.NODE_LOCAL, schedContext);
                    return true;
                }
            }
            else
            {
                reason = SSPendingReasonType.HOST_LEVEL_DATA_LOCALITY_MISMATCH;
            }
        }

        BitSet racks = demand.getClonedRackSet();
        // canSchedulingOnRackLevel decides from allowedType and the demand whether the rack level
        // may be tried. A demand with no racks skips it and keeps the earlier reason.
        if(!racks.isEmpty() && SSAllocationUtility.canSchedulingOnRackLevel(allowedType, demand))
        {
            tmpSnapshot.clear();
            tmpSnapshot.or(availableSetForAlloc);
            // Rack candidates are the union of hosts on each requested rack, limited to available
            // hosts not already tried at node level.
            tmpSnapshot.andNot(tmpCheckedInSchedDemand);

            tmpAvailable.clear();

            // 迭代每个机架
            for (int rackIndex = racks.nextSetBit(0); rackIndex != -1; rackIndex = racks.nextSetBit(rackIndex + 1))
            {
                schedContext.getScheduler().getResourceManager().operateCompositeResourceSetByRackIndex(
                    tmpAvailable, rackIndex, BitSetUtility.BitSetOperator.OR);
            }

            tmpAvailable.and(tmpSnapshot);
            if (!tmpAvailable.isEmpty())
            {
                tmpCheckedInSchedDemand.or(tmpAvailable);

                if (LOG.isTraceEnabled())
                {
                    LOG.trace("RACK_LOCAL checking available hostset:"
                            + SSCompositeUtility.getHostNamesFromHostSet(tmpAvailable));
                }

                boolean decisionMade = iterateCandidate(demand, schedContext, tmpAvailable,
                    pool, newSchedulingCycle, SSDecisionLocalityType.RACK_LOCAL);

                if (decisionMade)
                {
                    updateDelayInfo(delayInfo, allowedType, SSDecisionLocalityType.RACK_LOCAL, schedContext);
                    return true;
                }
            }
            else
            {
                reason = SSPendingReasonType.RACK_LEVEL_DATA_LOCALITY_MISMATCH;
            }
        }

        // With relaxLocality off, off-switch placement is never tried; the reason is recorded and
        // only reservation handling follows.
        if (!demand.getRelaxLocality())
        {
            demand.setPendingReason(reason);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("Demand <" + demand + "> of Allocation <" + this.getId()
                        + "> cannot be scheduled because "
                        + demand.retrievePendingReason());
            }

            // Adjustment runs only on the first visit of a cycle. makeReservation then uses the
            // host remembered during the scans, if there is one.
            if(schedContext.isReserveEnabled() && newSchedulingCycle)
            {
                updated = adjustReservation(schedContext, demand);
            }

            if (makeReservation(schedContext, demand, tmpRsvHost))
            {
                return true;
            }
            return updated;
        }

        tmpSnapshot.clear();
        tmpSnapshot.or(availableSetForAlloc);
        // Off-switch candidates are every available host not tried at node or rack level. The gate
        // in canSchedulingOnOffSwitchLevel decides whether this level is allowed yet.
        tmpSnapshot.andNot(tmpCheckedInSchedDemand);

        if(!tmpSnapshot.isEmpty() && SSAllocationUtility.canSchedulingOnOffSwitchLevel(allowedType, demand))
        {
            if (LOG.isTraceEnabled())
            {
                LOG.trace("ANY checking available hostset:"
                        + SSCompositeUtility.getHostNamesFromHostSet(tmpSnapshot));
            }

            boolean decisionMade = iterateCandidate(demand, schedContext, tmpSnapshot,
                pool, newSchedulingCycle, SSDecisionLocalityType.OFF_SWITCH);

            if (decisionMade)
            {
                updateDelayInfo(delayInfo, allowedType, SSDecisionLocalityType.OFF_SWITCH, schedContext);
                return true;
            }
        }

        demand.setPendingReason(reason);

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Demand <" + demand + "> of Allocation <" + this.getId()
                    + "> cannot be scheduled because "
                    + demand.retrievePendingReason());
        }

        // 无法生成decision时，调整已有预留或创建新预留
        if (schedContext.isReserveEnabled() && newSchedulingCycle)
        {
            updated = adjustReservation(schedContext, demand);
        }

        if (makeReservation(schedContext, demand, tmpRsvHost))
        {
            return true;
        }
        return updated;
    }

    /**
     * 更新demand的delay info信息
     *
     * @param delayInfo
     * @param allowed
     * @param decisionType
     * @param schedContext
     */
    private void updateDelayInfo(SSDelaySchedulingInfo delayInfo,
        SSDecisionLocalityType allowed, SSDecisionLocalityType decisionType,
        SSSchedulerContext schedContext)
    {
        // A node- or rack-local decision restarts the wait clock. If the decision was more local
        // than allowed, the allowed level drops to the decision's, so the demand waits again
        // before relaxing. Example: allowed OFF_SWITCH, decision NODE_LOCAL → allowed NODE_LOCAL.
        // OFF_SWITCH decisions change nothing.
        if(delayInfo == null)
        {
            return;
        }

        if(decisionType == SSDecisionLocalityType.NODE_LOCAL || decisionType == SSDecisionLocalityType.RACK_LOCAL)
        {
            delayInfo.setLastScheduledContainer(schedContext.getCurrentTime());
        }

        if(allowed == SSDecisionLocalityType.OFF_SWITCH
                &&
            (decisionType == SSDecisionLocalityType.NODE_LOCAL || decisionType == SSDecisionLocalityType.RACK_LOCAL))
        {
            delayInfo.setAllowedType(decisionType);
        }
        else if(allowed == SSDecisionLocalityType.RACK_LOCAL
                &&
            decisionType == SSDecisionLocalityType.NODE_LOCAL)
        {
            delayInfo.setAllowedType(decisionType);
        }
    }

    //------------------------------成员更新函数-----------------------------------------//
    public synchronized int getDecisionNum()
    {
        return decisionTab.size();
    }

    public synchronized boolean isAllocationRunning()
    {
        return !decisionTab.isEmpty();
    }

    /**
     * allocation failover时被调用 该函数将pre中信息迁移到this对象上
     * 
     * @param pre
     */
    public synchronized void transferFromPreviousAllocation(SSAllocation pre)
    {
    	// Both monitors are held so pre cannot change while its decisions move. Decision objects
    	// move into a fresh table, pre's table is cleared, and total consumption is copied; each
    	// moved decision then names this request id. Per-pool consumption, masterAM and startTime
    	// are not carried over.
    	synchronized (pre) {
    		allocReq.transferFromPreviousAllocationRequest(pre.getAllocationRequest());
    		decisionTab = new ConcurrentHashMap<SSDecisionId, SSDecision>();
    		for (SSDecision decision : pre.getDecisionList())
    		{
    			decisionTab.put(decision.getDecisionId(), decision);
    		}
    		pre.cleanupDecisionTab();
    		consumeResources = new SSResource(pre.getConsumeResources());
    		
    		String curAllocReqId = this.getAllocationReqeustId();
    		
    		// 将迁移过来的decision指向当前allocation请求
    		for(SSDecision decision : decisionTab.values()) {
    			decision.setAllocationReqId(curAllocReqId);
    		}
		}
    }

    public synchronized void cleanupDemands(Set<SSDemand> deltaSet)
    {
        allocReq.cleanupDemands(deltaSet);
    }

    /**
     * 返回当前allocation的信息。用户层query&list中展示信息。
     * 
     * @return
     */
    public synchronized SSAllocationInfo createSSAllocationInfo(
        EnumSet<SSAllocationQueryFlag> queryFlag, SSPendingReason queuePendingRSN)
    {
        // Builds a query snapshot. Resources are wrapped in new SSResource objects, so later
        // scheduling does not change the returned figures.
        SSAllocationInfo allocInfo = new SSAllocationInfo(allocReq.getId(), allocReq.getAttahcedQueue(),
            allocReq.getUser());

        // totalReserved stays zero unless DEMAND_INFO is requested, since only the demand loop
        // adds to it.
        SSResource totalReserved = SSResource.createResource(0.0);

        allocInfo.setSubmitQueue(allocReq.getSubmitQueue());
        allocInfo.setNumPendingRequest(allocReq.getNumPendingRequest());

        allocInfo.setResourceRequest(new SSResource(allocReq.getDemandResource()));
        allocInfo.setResourceInuse(new SSResource(consumeResources));
        allocInfo.setNumDecision(getDecisionNum());
        allocInfo.setPriority(allocReq.getPriority());

        if (queryFlag.contains(SSAllocationQueryFlag.BLACKLIST_INFO))
        {
            List<SSCompositeResource> resList = allocReq.getBlackHostList();
            if(resList != null)
            {
                for(SSCompositeResource res : resList)
                {
                    allocInfo.addBlackHost(res.getResourceName());
                }
            }
        }

        // 必要时，加入demand及locality信息
        if (queryFlag.contains(SSAllocationQueryFlag.DEMAND_INFO))
        {
            for (SSDemand demand : allocReq.getDemandSet())
            {
                // Each demand shows the freshest of its own, the allocation's and the queue's
                // pending reasons, chosen by getPendingReasonForDemand.
                SSAllocationInfo.SSDemandInfo demandInfo = new SSAllocationInfo.SSDemandInfo(demand.getPriority(),
                    demand.getIsMaster(), demand.getCount(), new SSResource(demand.getCapability()),
                    demand.getRelaxLocality(), demand.getSelectExpression(),
                    getPendingReasonForDemand(queuePendingRSN, allocReason, demand.getPendingReason()).retrievePendingReason());

                SSResource reserved = new SSResource(demand.getTotalReserved());
                demandInfo.setResourceReserved(reserved);
                totalReserved.addResource(reserved);

                for (SSLocality locality : demand.getLocalityTab().values())
                {
                    demandInfo.addSSLocality(locality.getTarget(), SSLocality.createSSLocality(locality));
                }

                if(demand.getReservationList() != null)
                {
                    SSAllocationInfo.SSReservationInfo rsvInfo = null;
                    for(SSReservation reservation : demand.getReservationList())
                    {
                        rsvInfo = new SSAllocationInfo.SSReservationInfo(
                            new SSDecisionId(reservation.getDecision().getDecisionId()),
                            reservation.getNode().getResourceName(),
                            reservation.getCurReservedAmount());

                        demandInfo.addReservationInfo(rsvInfo);
                    }
                }

                allocInfo.addDemandInfo(demandInfo);
            }
        }

        allocInfo.setResourceRserved(totalReserved);

        // 必要时，加入decision信息
        if (queryFlag.contains(SSAllocationQueryFlag.DECISION_INFO))
        {
            for (SSDecision decision : decisionTab.values())
            {
                SSAllocationInfo.SSDecisionInfo decisionInfo = new SSAllocationInfo.SSDecisionInfo(
                    new SSDecisionId(decision.getDecisionId()),
                    decision.getResourceId(), decision.getPriority(), decision.getUser(),
                    new SSResource(decision.getCapability()), decision.isMaster(), decision.getType());
                allocInfo.addDecisionInfo(decisionInfo);
            }
        }

        return allocInfo;
    }

    /**
     * 获取任务的不能调度的原因，已包含所在队列的信息
     *
     * @param queueReason 队列不能调度的原因（为null表示无原因）
     * @param allocReason 作业不能调度的原因（为null表示无原因）
     * @param demandReason demand不能调度的原因
     * @return 最后更新的原因
     */
    private synchronized SSPendingReason getPendingReasonForDemand(SSPendingReason queueReason,
                                                                   SSPendingReason allocReason, SSPendingReason demandReason)
    {
        // Picks the most recently updated reason. A non-empty demand reason competes with the
        // newer of the allocation and queue reasons; an empty one is ignored.
        // SSAllocationUtility.getLatestReason decides which is newer. When all are absent, the
        // shared DEFAULT_REASON is returned.
        SSPendingReason realReason = null;
        if (!demandReason.isEmpty())
        {
            // 判断demand的reason的更新时间是否比queueReason或者allocReason新
            SSPendingReason tmp = SSAllocationUtility.getLatestReason(allocReason, queueReason);
            if (tmp == null)
            {
                realReason = demandReason;
            }
            else
            {
                realReason = SSAllocationUtility.getLatestReason(demandReason, tmp);
            }
        }
        else
        {
            // 取allocReason与queueReason中较新的一个
            realReason = SSAllocationUtility.getLatestReason(allocReason, queueReason);
        }


        if(realReason == null)
        {
            // 返回一个默认原因，表示没有可以用的机器
            realReason = DEFAULT_REASON;
        }

        return realReason;
    }

    /**设置PendingReason*/
    public synchronized void setPendingReason(SSPendingReasonType type)
    {
        this.allocReason.setPendingReason(type);
    }

    /** 清除当前所有PendingReason */
    public synchronized void clearPendingReason()
    {
        allocReason.clearPendingReason();
    }

    /** 清除指定PendingReason*/
    public synchronized void clearPendingReason(SSPendingReasonType type)
    {
        allocReason.clearPendingReason(type);
    }

    public synchronized String retrievePendingReason()
    {
        return allocReason.retrievePendingReason();
    }

    public synchronized boolean isEmpty()
    {
        return allocReason.isEmpty();
    }

    /** 判断是否包含指定PendingReason*/
    public synchronized boolean containPendingReason(SSPendingReasonType type)
    {
        return allocReason.containPendingReason(type);
    }

    /**再次调整的权重值*/
    public synchronized SSResourceWeights getWeights()
    {
        //如果配置基于资源的动态权重
        if (SSResourcePoolPolicyUtility.isSizeBasedWeight())
        {
            // Size-based weights are computed on first use; after that they change only through
            // recalcWeights or setSizeBasedWeights.
            if (sizeBasedWeights == null)
            {
                recalcWeights();
            }
            return sizeBasedWeights;
        }
        else
        {
            return definedWeights;
        }
    }

    /**再次调整权重*/
    public synchronized void recalcWeights()
    {
        //如果配置基于资源的动态权重
        if (SSResourcePoolPolicyUtility.isSizeBasedWeight())
        {
            if (sizeBasedWeights == null)
            {
                sizeBasedWeights = new SSResourceWeights(definedWeights);
            }

            // Size-based weight per attribute = (demand + consumed) × defined weight. Memory
            // instead uses log2(1 + demand + consumed) × weight, so large memory grows slowly.
            // Example: vcores 4 with weight 1 → 4; memory 1023 → log2(1024) = 10 × weight. The
            // loop below recomputes every attribute from index 2 on linearly.
            double[] demand = allocReq.getDemandResource().getAttributes();
            double[] consume = consumeResources.getAttributes();

            // vcore
            double vcoresWeight =
                (demand[SSConfig.SS_CONFIG_VCORES_INDEX] + consume[SSConfig.SS_CONFIG_VCORES_INDEX]) *
                definedWeights.getWeight(SSConfig.SS_CONFIG_VCORES_INDEX);
            sizeBasedWeights.setWeight(SSConfig.SS_CONFIG_VCORES_INDEX, (float)vcoresWeight);

            // memory
            double memoryWeight =
                Math.log1p(demand[SSConfig.SS_CONFIG_MEMORY_INDEX] + consume[SSConfig.SS_CONFIG_MEMORY_INDEX])
                    / Math.log(2) * definedWeights.getWeight(SSConfig.SS_CONFIG_MEMORY_INDEX);
            sizeBasedWeights.setWeight(SSConfig.SS_CONFIG_MEMORY_INDEX, (float)memoryWeight);

            // 其余资源属性
            for (int i = 2; i < sizeBasedWeights.getLength(); i++)
            {
                sizeBasedWeights.setWeight(i, (float)((demand[i] + consume[i]) * definedWeights.getWeight(i)));
            }
        }
    }

    /**返回队列和用户共享的资源*/
    public SSResource getPoolsResource()
    {
        // A queue with no pool resource yields a fresh zero resource instead of null.
        SSResource resource = SSQueueUtility.getPoolsResource(allocReq.getAttahcedQueue());
        if (resource == null)
        {
            return SSResource.createResource(0.0);
        }

        return resource;
    }

    /**
     * 返回特定资源池用户和队列共享资源
     * 
     * @param poolName 资源池名
     * @return 队列和用户共享资源
     */
    public SSResource getSelectPoolResource(String poolName)
    {
        SSResource resource = SSCompositeUtility.getSelectPoolResource(poolName);
        if (resource == null)
        {
            return SSResource.createResource(0.0);
        }

        return resource;
    }

    /**
     * 按资源池累计decision占用的资源
     * 
     * @param decision
     */
    private void addToConsumeRestab(SSDecision decision)
    {
        // The first decision in a pool stores a copy of its capability; later decisions in that
        // pool add to the same entry.
        String poolName = SSCompositeUtility.getPoolNameByResourceId(decision.getResourceId());
        if (consumeRestab.containsKey(poolName))
        {
            consumeRestab.get(poolName).addResource(decision.getCapability());
        }
        else
        {
            SSResource consumeRes = new SSResource(decision.getCapability());
            consumeRestab.put(poolName, consumeRes);
        }
    }

    private void removeFromConsumeRestab(SSDecision decision)
    {
        // A pool without an entry is ignored. Entries are never removed, even when they reach
        // zero.
        String poolName = SSCompositeUtility.getPoolNameByResourceId(decision.getResourceId());
        if (consumeRestab.containsKey(poolName))
        {
            consumeRestab.get(poolName).decResource(decision.getCapability());
        }
    }

    public SSResource getConsumeResByPoolName(String poolName)
    {
        // Creates and stores a zero entry on first lookup, so the returned object is the live
        // per-pool total that decisions change.
        if (!consumeRestab.containsKey(poolName))
        {
            consumeRestab.put(poolName, SSResource.createResource());
        }

        return consumeRestab.get(poolName);
    }

    /**
     * 获取当前用户在所在队列中的headroom
     *
     * @param queueManager
     * @return
     */
    public SSResource getHeadroom(SSQueueManager queueManager)
    {
        SSResource headroom = SSResource.createResource();

        // The user's entry in the leaf queue's headroom map wins, then the "_others_" entry. A
        // missing entry or a non-leaf queue yields zero. The result is a copy.
        SSQueue queue = queueManager.getQueue(this.getAttachedQueue());
        if (queue instanceof SSLeafQueue)
        {
            SSResource res = ((SSLeafQueue)queue).getHeadroomMap().get(this.getUser());
            if (res == null)
            {
                res = ((SSLeafQueue)queue).getHeadroomMap().get("_others_");
            }

            if (res != null)
            {
                headroom.copy(res);
            }
        }

        return headroom;
    }

    public synchronized SSResourceWeights getSizeBasedWeights()
    {
        return sizeBasedWeights;
    }

    public synchronized void setSizeBasedWeights(SSResourceWeights vSizeBasedWeights)
    {
        sizeBasedWeights = vSizeBasedWeights;
    }
    
    public synchronized boolean updReservation(SSReservation reservation, SSResource delta)
    {
        // Fails when the pool has no entry or the pool-level update fails. Otherwise the demand is
        // updated with the same delta, so pool and demand stay in step.
        String poolName = reservation.getPoolName();
        if (poolName == null || poolName.isEmpty())
        {
            poolName = "default";
        }

        SSPoolReservationInfo poolRSV = poolReserveTab.get(poolName);
        if (poolRSV == null)
        {
            return false;
        }

        if (!poolRSV.updReservation(reservation, delta))
        {
            return false;
        }

        SSDemand demand = reservation.getDemand();
        demand.updReservation(reservation, delta);

        return true;
    }

    public synchronized boolean addReservation(SSReservation reservation)
    {
        // Only a successful pool add registers the reservation on its demand and increments
        // reservationNum. When the pool add returns false, counts and demand are untouched.
        String poolName = reservation.getPoolName();
        if (poolName == null || poolName.isEmpty())
        {
            poolName = "default";
        }

        SSPoolReservationInfo poolRSV = poolReserveTab.get(poolName);
        if (poolRSV == null)
        {
            poolRSV = new SSPoolReservationInfo();
            poolReserveTab.put(poolName, poolRSV);
        }

        if (poolRSV.addReservation(reservation))
        {
            SSDemand demand = reservation.getDemand();
            demand.addReservation(reservation);
            reservationNum++;
        }
        else
        {
            return false;
        }

        return true;
    }

    public synchronized void removeReservation(SSReservation reservation)
    {
        // A missing pool entry, or a pool removal that returns false, leaves the demand and
        // reservationNum unchanged.
        String poolName = reservation.getPoolName();
        if (poolName == null || poolName.isEmpty())
        {
            poolName = "default";
        }

        SSPoolReservationInfo poolRSV = poolReserveTab.get(poolName);
        if (poolRSV == null)
        {
            return;
        }

        if (poolRSV.removeReservation(reservation))
        {
            SSDemand demand = reservation.getDemand();
            demand.removeReservation(reservation);
            reservationNum--;
        }
    }

    public synchronized List<SSReservation> getReservationList()
    {
        List<SSReservation> rList = new ArrayList<SSReservation>();

        for (SSPoolReservationInfo poolRSV : poolReserveTab.values())
        {
            poolRSV.getReservationList(rList);
        }

        return rList;
    }

    public synchronized boolean hasReservation()
    {
        return reservationNum > 0;
    }

    public synchronized void dropAllReservations()
    {
        // Each pool's reservations are copied into tmpRSVList first, because removeReservation
        // changes the pool's own collection.
        for(SSPoolReservationInfo rsvInfo : poolReserveTab.values())
        {
            tmpRSVList.clear();
            rsvInfo.getReservationList(tmpRSVList);
            for(SSReservation reservation : tmpRSVList)
            {
                removeReservation(reservation);
            }
        }
    }

    public synchronized void dropReservationToRBl(String pool, SSResource amount, List<SSReservation> dropList)
    {
        // Removes this allocation's reservations in the pool in list order until the caller's
        // amount, reduced in place, reaches zero. Dropped reservations are appended to dropList.
        // Example: amount 6, reservations of 4 and 4 → 2 after the first, 0 after the second,
        // stop.
        SSPoolReservationInfo poolRSV = poolReserveTab.get(pool);
        if(poolRSV == null || !poolRSV.hasReservation())
        {
            return;
        }

        tmpRSVList.clear();
        poolRSV.getReservationList(tmpRSVList);
        for(SSReservation reservation : tmpRSVList)
        {
            removeReservation(reservation);
            dropList.add(reservation);
            amount.decResource(reservation.getCurReservedAmount());
            amount.maxResource(SSResource.ZERO);
            if(LOG.isDebugEnabled())
            {
                LOG.debug("Drop reservation<" + reservation.getDecision() + "> of allocation<" +
                    this.getAllocationReqeustId() + " from pool<" + pool + ">. Dropped amount is " +
                    reservation.getCurReservedAmount() + " and still need to drop amount=" + amount);
            }
            if(amount.isZero())
            {
                break;
            }
        }
    }

    private boolean canDispatch(SSSchedulerContext schedContext, SSCompositeResource res,
        SSDemand demand, SSPoolReserveSchedulerInfo reserveInfo)
    {
        // 判断该节点能否满足demand
        if(!schedContext.isReserveEnabled())
        {
            // Without reservation, the host only needs room for the capability. With reservation,
            // the pool must have a reserve entry whose canDispatch flag checkAssignedLimit set
            // this cycle; the host rules below depend on its current reservation.
            if (!res.fitsIn(demand.getCapability()))
            {
                if(LOG.isDebugEnabled())
                {
                    LOG.debug("Allocation <" + allocReq.getId() + "> on resource <" + res.getResourceName() +
                        "> cannot be scheduled as the capacity not enough: available resource=" + res.getAvailableResource()
                        + " for demand=" + demand.getCapability());
                }
                return false;
            }

            return true;
        }

        // No entry means checkAssignedLimit recorded nothing for this host's pool, so the host is
        // refused.
        if (reserveInfo == null)
        {
            if(LOG.isDebugEnabled())
            {
                LOG.debug("Allocation <" + allocReq.getId() + "> on resource <" + res.getResourceName()
                        + "> cannot be allocated as there is no " +
                        "associated pool-based usable resource amount " +
                        "for demand=" + demand.getCapability());
            }
            return false;
        }

        if (!reserveInfo.canDispatch())
        {

            return false;
        }

        SSReservation rsv = res.getReservation();
        //如果该机器上有预留给本任务的资源，只需要把预留的资源算入可用资源里
        if(rsv == null || rsv.isForDemand(demand))
        {
            // A free host, or one reserved for this same demand, is tested with the true flag.
            // This is the only case that uses it.
            if (!res.fitsIn(demand.getCapability(), true))
            {
                if(LOG.isDebugEnabled())
                {
                    LOG.debug("Allocation <" + allocReq.getId() + "> on resource <" + res.getResourceName()
                            + "> cannot be allocated as the " +
                            "capacity not enough: available resource=" + res.getAvailableResource()
                            + " for demand=" + demand.getCapability());
                }
                return false;
            }

            return true;
        }

        // 如果该机器已经给其它的任务预留了资源，该任务不能在此机器上调度
        if(schedContext.getStopAllocatingReservedResource())
        {
            if(LOG.isDebugEnabled())
            {
                LOG.debug("Allocation <" + allocReq.getId() + "> on resource <" + res.getResourceName()
                    + "> cannot be allocated as the " +
                    "resource already has reservation for other demand.");
            }
            return false;
        }

        // A host reserved by another demand is usable only when the context allows allocating
        // reserved resources and the host's rsvCheck flag is clear. It must then pass fitsIn with
        // false, which the debug message describes as available minus the other reservation.
        if(res.getRsvCheck())
        {
            return false;
        }

        if (!res.fitsIn(demand.getCapability(), false))
        {
            if(LOG.isDebugEnabled())
            {
                tmpResource.setAttributes(res.getAvailableResource());
                tmpResource.decResource(rsv.getCurReservedAmount());
                LOG.debug("Allocation <" + allocReq.getId() + "on resource <" + res.getResourceName() +
                        "> cannot be allocated as there is an reservation with amount=" +
                        rsv.getCurReservedAmount() + " and usable resource=" + tmpResource +
                        "not enough for demand=" + demand.getCapability());
            }
            return false;
        }

        return true;
    }

    private boolean canReserve(SSSchedulerContext schedContext, SSCompositeResource res,
        SSDemand demand, SSPoolReserveSchedulerInfo reserveInfo)
    {
        // 如果不需要做预留直接返回
        if(!schedContext.isReserveEnabled())
        {
            return false;
        }

        // A host holds at most one reservation. The pool's usable amount must not be below the
        // cluster minimum in every attribute, and the host's total resource must fit the demand,
        // so a reservation is never placed where the demand could never run.
        if(res.getReservation() != null)
        {
            if(LOG.isTraceEnabled())
            {
                LOG.trace("canReserve(): Host <" + res.getResourceName() +
                        "> already has reservation, return false");
            }
            return false;
        }

        if(reserveInfo == null)
        {
            if(LOG.isTraceEnabled())
            {
                LOG.trace("canReserve(): reserveInfo is null, return false");
            }
            return false;
        }

        // Example: cluster minimum 1 vcore, 1024 memory; usable 0 vcores, 512 memory → minimum
        // larger in both, reservation refused.
        SSResource minResource = schedContext.getScheduler().getResourceManager().getClusterMinResource();
        if(minResource.isAllAttributeLarger(reserveInfo.getUsable()))
        {
            if(LOG.isTraceEnabled())
            {
                LOG.trace("canReserve(): reserveInfo.getUsable() = " +
                        reserveInfo.getUsable() +
                        " is smaller than cluster min resource = " +
                        minResource +
                        ", return false");
            }
            return false;
        }

        if (!SSResource.fitsIn(demand.getCapability(), res.getTotalResource()))
        {
            if(LOG.isDebugEnabled())
            {
                LOG.debug("Allocation <" + allocReq.getId() + "on resource <" + res.getResourceName()
                        + "> cannot be reserved as the total resource=" + res.getTotalResource()
                        + "is smaller than demand=" + demand.getCapability());
            }

            return false;
        }

        // allocation的master运行在该host上时，检查剩余资源能否满足该demand
        if(masterAM != null &&
            masterAM.getResourceId().equals(res.getUniqueId()))
        {
            // Example: host total 16 vcores, master 2 running there → 14 left; a demand of 15
            // cannot be reserved on it.
            tmpResource.setAttributes(res.getTotalResource());
            tmpResource.decResource(masterAM.getCapability());
            if (!SSResource.fitsIn(demand.getCapability(), tmpResource))
            {
                if(LOG.isDebugEnabled())
                {
                    LOG.debug("Allocation <" + allocReq.getId() + "on resource <" + res.getResourceName()
                            + "> cannot be reserved as allocation master=" + masterAM.getCapability()
                            + "is running on the host " + " and the left resource="
                            + tmpResource + " cannot meet demand request=" + demand.getCapability());
                }

                return false;
            }
        }

        return true;
    }

    private SSDecision makeAllocation(SSSchedulerContext schedContext, SSDemand demand,
        SSCompositeResource res, SSDecisionLocalityType type, SSResourcePoolPolicy pool,
        boolean newSchedulingCycle)
    {
        // 为当前本地化容器分配机器
        long decisionId = -1;
        // With reservation on, the id of this demand's reservation on res is reused, or else that
        // of the demand's first reservation elsewhere. That reservation is cancelled and reported,
        // so the reserved id becomes the container's id. Otherwise a fresh id is taken.
        List<SSReservation> rsvList = null;

        if(schedContext.isReserveEnabled())
        {
            SSReservation rsvDecision = res.getReservation();
            // 若存在本demand的预留，取消预留并复用其decision id
            if(rsvDecision != null && rsvDecision.isForDemand(demand))
            {
                decisionId = rsvDecision.getDecision().getDecisionId().getDecisionId();

                removeReservation(rsvDecision);
                schedContext.addUnreserveDecision(rsvDecision);

                if(LOG.isInfoEnabled())
                {
                    LOG.info("Cancel existing reservation " +
                            rsvDecision.getDecision().getDecisionId() +
                            " on host resource " +
                            res.getUniqueId() +
                            " for allocation req " +
                            allocReq.getId() +
                            " the demand " +
                            demand.getCapability());
                }
            }
            else if(demand.hasReservation())
            {
                rsvList = demand.getReservationList();
                rsvDecision = rsvList.get(0);

                decisionId = rsvDecision.getDecision().getDecisionId().getDecisionId();

                removeReservation(rsvDecision);
                schedContext.addUnreserveDecision(rsvDecision);

                if(LOG.isInfoEnabled())
                {
                    LOG.info("Cancel existing reservation " +
                            rsvDecision.getDecision().getDecisionId() +
                            " on different host resource " +
                            rsvDecision.getNode().getUniqueId() +
                            " for allocation req " +
                            allocReq.getId() +
                            " the demand " +
                            demand.getCapability());
                }
            }
        }

        if(decisionId == -1)
        {
            decisionId = this.getNewDecisionId();
        }

        SSDecision decision = new SSDecision(allocReq.getId(), decisionId,
            res.getUniqueId(), demand.getPriority(), allocReq.getUser(),
            demand.getCapability(), demand.getIsMaster());
        decision.setType(type);

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Create a new decision[" + decision + "]");
        }

        // addDecision updates consumption, weights and sorted sets before the demand counts drop.
        addDecision(decision);

        // 修正资源请求
        if (type == SSDecisionLocalityType.NODE_LOCAL)
        {
            // Only local decisions reduce the host or rack request; the request's decDemand then
            // handles the count for every type.
            demand.decResourceRequestNodeLocal(res, schedContext.getScheduler().getResourceManager());
        }
        else if(type == SSDecisionLocalityType.RACK_LOCAL)
        {
            demand.decResourceRequestRackLocal(res.getRack(), schedContext.getScheduler().getResourceManager());
        }

        // Any不需要检查res
        allocReq.decDemand(demand, decision);

        schedContext.addAllocationDecision(decision);

        if (schedContext.isReserveEnabled() && demand.hasReservation())
        {
            // After the count drops, reservations beyond what is still needed are cancelled. Count
            // 0 cancels all. Otherwise excess = total reserved − capability × count, floored at
            // zero, and reservations are cancelled in list order until it is covered. Example:
            // capability 4, count 1, reserved 12 → excess 8; two cancellations of 4 reach 0.
            rsvList = demand.getReservationList();
            if(demand.getCount() <= 0)
            {
                for (SSReservation rsvDecision : rsvList)
                {
                    removeReservation(rsvDecision);
                    schedContext.addUnreserveDecision(rsvDecision);

                    if(LOG.isInfoEnabled())
                    {
                        LOG.info("Cancel existing reservation " +
                                rsvDecision.getDecision().getDecisionId() +
                                " on host resource " +
                                rsvDecision.getNode().getUniqueId() +
                                " for allocation req " +
                                allocReq.getId() +
                                " the demand " +
                                demand.getCapability());
                    }
                }
            }
            else
            {
                int count = demand.getCount();

                tmpResource.setAttributes(demand.getCapability());
                tmpResource.multipyBy(-count);
                tmpResource.addResource(demand.getTotalReserved());
                tmpResource.maxResource(SSResource.ZERO);

                if(tmpResource.isNonZero())
                {
                    for (SSReservation rsvDecision : rsvList)
                    {
                        removeReservation(rsvDecision);
                        schedContext.addUnreserveDecision(rsvDecision);

                        if(LOG.isInfoEnabled())
                        {
                            LOG.info("Cancel existing reservation " +
                                    rsvDecision.getDecision().getDecisionId() +
                                    " on host resource " +
                                    rsvDecision.getNode().getUniqueId() +
                                    " for allocation req " +
                                    allocReq.getId() +
                                    " the demand " +
                                    demand.getCapability());
                        }

                        tmpResource.decResource(rsvDecision.getCurReservedAmount());
                        tmpResource.maxResource(SSResource.ZERO);
                        if(tmpResource.isZero())
                        {
                            break;
                        }
                    }
                }
            }
        }
        if (schedContext.isReserveEnabled() && newSchedulingCycle)
        {
            // On the first visit of a cycle, the pool's demand-usable drops by the new container's
            // capability. The remaining reservations are then resized against the updated figures.
            SSPoolReserveSchedulerInfo reserveInfo = schedContext.getPoolReserveMap().get(res.getPool().getPoolName());
            if(reserveInfo != null)
            {
                reserveInfo.decDemandUsable(demand.getCapability());
            }

            adjustReservation(schedContext, demand);
        }

        return decision;
    }

    private boolean adjustReservation(SSSchedulerContext schedContext, SSDemand demand)
    {
        // Resizes the demand's reservations to what is still needed. Each is visited in the
        // context's comparator order and sized min(host available, capability, still needed, pool
        // usable). Returns true if any reservation was cancelled or changed.
        boolean updated = false;
        List<SSReservation> rsvList = null;
        SSPoolReserveSchedulerInfo reserveInfo = null;

        if (!demand.hasReservation())
        {
            return false;
        }

        rsvList = demand.getReservationList();
        if(rsvList == null)
        {
            return false;
        }
        // Every pool's usable amount in the context is reset to its demand-usable figure before
        // the loop subtracts from it reservation by reservation.
        for(SSPoolReserveSchedulerInfo rsvInfo : schedContext.getPoolReserveMap().values())
        {
            rsvInfo.setUsable(rsvInfo.getDemandUsable());
        }
        Collections.sort(rsvList, schedContext.getReserveComparator());
        tmpResource.setAttributes(demand.getCapability());
        tmpResource.multipyBy(demand.getCount());

        SSResource newReserveRes = SSResource.createResource();

        for (SSReservation reserve : rsvList)
        {
            reserveInfo = schedContext.getPoolReserveMap().get(reserve.getNode().getPool().getPoolName());

            // Example: capability 4, count 2 → 8 needed. Reservation A at 4, host available 6,
            // pool usable 10 → min 4, unchanged; 4 needed, usable 6. Reservation B at 4, host
            // available 2 → min 2, shrunk by 2.
            newReserveRes.setAttributes(reserve.getNode().getAvailableResource());
            newReserveRes.minResource(demand.getCapability());
            newReserveRes.minResource(tmpResource);
            newReserveRes.minResource(reserveInfo.getUsable());
            // A size of zero cancels the reservation. A nonzero size clears the host's rsvCheck
            // flag, which canDispatch reads.
            if(newReserveRes.isAllAttributeEqual(SSResource.ZERO))
            {
                removeReservation(reserve);

                schedContext.addUnreserveDecision(reserve);

                if(LOG.isInfoEnabled())
                {
                    LOG.info("Cancel existing reservation<" + reserve.getDecision().getDecisionId()
                        + "> on host resource <" + reserve.getNode().getUniqueId() + "> for allocation <"
                        + allocReq.getId() + "> and demand=" + demand.getCapability());
                }

                updated = true;

                continue;
            }
            else
            {
                reserve.getNode().setRsvCheck(false);
            }

            // An unchanged reservation still uses up part of what is needed and of the pool's
            // usable amount.
            if(newReserveRes.isAllAttributeEqual(reserve.getCurReservedAmount()))
            {
                tmpResource.decResource(reserve.getCurReservedAmount());
                reserveInfo.decUsable(reserve.getCurReservedAmount());

                if(LOG.isDebugEnabled())
                {
                    LOG.debug("No change for existing reservation <" + reserve.getDecision().getDecisionId()
                        + "> on host resource <" + reserve.getNode().getUniqueId()
                        + "> for allocation <" + allocReq.getId() + "> and demand=" + demand.getCapability());
                }

                continue;
            }

            // 修改预留资源量
            SSResource deltaRes = newReserveRes.minus(reserve.getCurReservedAmount());

            // Pool and demand records are updated with the delta first, then the reservation
            // itself; the change is reported to the context.
            updReservation(reserve, deltaRes);

            reserve.incrCurReservedAmount(deltaRes);

            if(LOG.isInfoEnabled())
            {
                LOG.info("Adjust existing reservation <" + reserve.getDecision().getDecisionId()
                    + "> on host resource <" + reserve.getNode().getUniqueId() + "> from "
                    + reserve.getCurReservedAmount() + " to " + newReserveRes
                    + " for allocation <" + allocReq.getId() + "> and demand=" + demand.getCapability());
            }

            schedContext.addReservationUpdateDecision(reserve, deltaRes);

            updated = true;

            tmpResource.decResource(newReserveRes);

            reserveInfo.decUsable(newReserveRes);
        }

        return updated;
    }

    private boolean makeReservation(SSSchedulerContext schedContext, SSDemand demand, SSCompositeResource rsvHost)
    {
        // 如果不需要reserve，直接返回
        if (!schedContext.isReserveEnabled())
        {
            return false;
        }

        // A reservation needs a host picked during the candidate scans and a reserve entry for
        // that host's pool.
        if (rsvHost == null)
        {
            if(LOG.isTraceEnabled())
            {
                LOG.trace("makeReservation(): rsvHost is null, return false");
            }
            return false;
        }

        SSPoolReserveSchedulerInfo reserveInfo = schedContext.getPoolReserveMap()
            .get(rsvHost.getPool().getPoolName());
        if(reserveInfo == null)
        {
            if(LOG.isTraceEnabled())
            {
                LOG.trace("makeReservation(): reserveInfo is null, return false");
            }
            return false;
        }
        if(LOG.isDebugEnabled())
        {
            LOG.debug("Check reservation on resource <"
                + rsvHost.getUniqueId() + "> for allocation <" + allocReq.getId()
                + ">. The demand=" + demand.getCapability()
                + ", total reserved amount=" + demand.getTotalReserved()
                + ", total assigned usable=" + reserveInfo.getUsable());
        }

        // Amount = min(capability × count − total reserved, capability, pool usable, host
        // available), floored at zero. Example: capability 4, count 3, reserved 4 → 8, then 4,
        // usable 10 → 4, host available 3 → 3.
        SSResource rsvResource = new SSResource(demand.getCapability());
        rsvResource.multipyBy(demand.getCount());
        rsvResource.decResource(demand.getTotalReserved());
        rsvResource.minResource(demand.getCapability());
        rsvResource.minResource(reserveInfo.getUsable());
        rsvResource.minResource(rsvHost.getAvailableResource());
        rsvResource.maxResource(SSResource.ZERO);

        if(rsvResource.isZero())
        {
            return false;
        }

        // Clearing rsvCheck on the chosen host matches what adjustReservation does for
        // reservations it keeps.
        rsvHost.setRsvCheck(false);

        // A reservation gets a fresh decision id typed OFF_SWITCH; makeAllocation reuses this id
        // when the demand is later placed.
        SSDecision decision = new SSDecision(allocReq.getId(),
            this.getNewDecisionId(),
            rsvHost.getUniqueId(),
            demand.getPriority(),
            allocReq.getUser(),
            demand.getCapability(),
            demand.getIsMaster());
        decision.setType(SSDecisionLocalityType.OFF_SWITCH);

        SSReservation rsvDecision = new SSReservation(this, demand, rsvHost, decision, rsvResource, rsvHost.getPool().getPoolName());
        if(LOG.isInfoEnabled())
        {
            LOG.info("Making Reservation decision <" + decision.getDecisionId() +
                ">" + " for allocation <" + decision.getAllocationReqId() +
                ">. Demand=" + demand.getCapability()
                + ", reservation amount=" + rsvResource);
        }

        // The result of addReservation is not checked: the new reservation is reported to the
        // context and true is returned either way.
        addReservation(rsvDecision);

        schedContext.addReservationDecision(rsvDecision);

        return true;
    }
}
