/*
 * Static bridge from other scheduler code to one queue manager held in a static field. init stores
 * the manager, and the lookup and update methods check isInit first, returning null or false or
 * doing nothing until a manager is stored. Besides forwarding lookups and usage changes, it builds
 * queue trees from configuration recursively. It also reconciles an existing tree against new
 * configuration: queues whose name and leaf or internal kind still match are reused, queues whose
 * kind changed are replaced, and allocations of dropped queues are collected for the caller.
 */
package com.huawei.scheduler.superior.engine.queue;

import com.huawei.scheduler.superior.common.SSAllocOrderPolicyEnum;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.allocation.SSAllocation;
import com.huawei.scheduler.superior.engine.conf.SSConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 队列工具类负责普通类和队列管理器之间交互
 * 
 */
public final class SSQueueUtility
{
    /**
     * Private constructor, because the class has only static members and is never instantiated.
     */
    private SSQueueUtility()
    {
    }
    
    private static final Log LOG = LogFactory.getLog(SSQueueUtility.class);
    
    /**
     * Shared by all the static methods; it stays null until init is called, and each later init
     * call overwrites it.
     */
    private static SSQueueManager queueManager = null;
    
    /**
     * 初始化队列管理器
     * 
     * @param manager
     */
    public static void init(SSQueueManager manager)
    {
        // There is no null check, so init(null) puts the utility back into the uninitialised
        // state.
        queueManager = manager;
    }
    
    /**
     * 是否初始化
     * 
     * @return
     */
    public static boolean isInit()
    {
        return queueManager != null;
    }
    
    /**
     * 获取队列资源使用
     * 
     * @param queueName
     *            队列名称
     * @return SSResource
     */
    public static SSResource getPoolsResource(String queueName)
    {
        if (isInit())
        {
            // The name must resolve to a queue, because the lookup result is dereferenced
            // directly.
            return queueManager.getQueue(queueName).getPoolsResource();
        }
        return null;
    }
    
    /**
     * 释放资源
     * 
     * @param alloc
     * @param ignoreRunning
     */
    public static void decUsage(SSAllocation alloc, boolean ignoreRunning)
    {
        if (isInit())
        {
            // Does nothing before init, so a release made earlier is not recorded anywhere.
            queueManager.decUsage(alloc, ignoreRunning);
        }
    }
    
    /**
     * 更新队列中的floatPool空闲资源
     */
    public static void updatePoolsResource(int poolIndex)
    {
        if (isInit())
        {
            // Every queue in the manager's list is told about the changed pool index, not only the
            // queues under one parent.
            for (SSQueue queue : queueManager.getQueueList())
            {
                queue.updatePoolsResource(poolIndex);
            }
        }
    }
    
    /**
     * 获取队列中按分配顺序排好序的alloc集合
     * 
     * @param queueName
     *            队列名称
     * @return SortedSet<SSAllocation>
     */
    public static SortedSet<SSAllocation> getQueueAllocSet(String queueName)
    {
        // Only a leaf queue is cast and asked for its sorted set, so null comes back for internal
        // queues as well as before init.
        if (isInit() && queueManager.getQueue(queueName).isLeafQueue())
        {
            return ((SSLeafQueue) queueManager.getQueue(queueName)).getSortedAllocs();
        }
        return null;
    }
    
    /**
     * 是否是公平策略
     * 
     * @param queueName
     *            队列名称
     * @return
     */
    public static boolean isFAIRComparator(String queueName)
    {
        // True only when the utility is initialised, the queue is a leaf and its allocation order
        // is FAIR; any other order, or an internal queue, gives false.
        if (isInit() && queueManager.getQueue(queueName).isLeafQueue()
            && ((SSLeafQueue) queueManager.getQueue(queueName)).getAllocOrder() == SSAllocOrderPolicyEnum.FAIR)
        {
            return true;
        }
        return false;
    }
    
    /**
     * 清空缓存
     * 
     * @param allocSet
     *            分配集合
     * @param allocId
     *            分配id
     */
    public static boolean removeShareCache(SortedSet<SSAllocation> allocSet, String allocId)
    {
        // The set's comparator decides the outcome: only a set ordered by the FAIR comparator has
        // a share cache to drop the id from. With any other comparator, or a natural-order set
        // whose comparator is null, nothing happens and false is returned. Once initialised,
        // allocSet must not be null.
        if (isInit() && (allocSet.comparator() instanceof SSLeafQueueFAIRComparator))
        {
            ((SSLeafQueueFAIRComparator) allocSet.comparator()).removeShareCache(allocId);
            return true;
        }
        return false;
    }
    
    /**
     * 根据参数新建队列
     * 
     * @param parentQueue
     * @param queueConfig
     * @param maxAllocUnit
     * @param minAllocUnit
     * @param config
     * @return
     */
    public static SSQueue buildSSQueue(SSQueue parentQueue, SSQueueConfig queueConfig, SSResource maxAllocUnit,
        SSResource minAllocUnit, SSConfig config)
    {
        SSQueue queue = null;
        SSInternalQueue internalQueue = null;
        // Leaf queues receive the cluster allocation units and config; internal queues receive
        // only the name, the parent and the queue config.
        if (queueConfig.isLeafConfiguration())
        {
            queue = new SSLeafQueue(queueConfig.getName(), parentQueue, queueConfig, maxAllocUnit, minAllocUnit, config);
        }
        else
        {
            internalQueue = new SSInternalQueue(queueConfig.getName(), parentQueue, queueConfig);
            queue = internalQueue;
        }
        
        // Only internal queues recurse. Each child config is built depth-first with this queue as
        // parent and attached at once. For example, a with children b (leaf) and c (internal,
        // holding d) is built in the order a, b, c, d.
        if (internalQueue != null)
        {
            for (SSQueueConfig childConfig : queueConfig.getChildrenQueues())
            {
                internalQueue.addChildQueue(buildSSQueue(internalQueue, childConfig, maxAllocUnit, minAllocUnit, config));
            }
        }
        
        return queue;
    }
    
    /**
     * 以最新的配置信息更新队列配置
     * 
     * @param existingParentQueue
     *            之前队列的父队列
     * @param existingQueue
     *            之前创建的队列
     * @param newQueueConfig
     *            新的队列配置
     * @param maxAllocUnit
     * @param minAllocUnit
     * @param config
     * @param additionQ
     *            需要添加的队列
     * @param removalQ
     *            需要移除的队列
     * @param lostandfoundAlloc
     *            丢失的分配，需要在inital中进行处理
     */
    public static void reinitQueue(SSQueue existingParentQueue, SSQueue existingQueue, SSQueueConfig newQueueConfig,
        SSResource maxAllocUnit, SSResource minAllocUnit, SSConfig config, List<SSQueue> additionQ,
        List<SSQueue> removalQ, List<SSAllocation> lostandfoundAlloc)
    {
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Begine reinitializae queue <" + existingQueue.getQueueName() + ">.");
        }
        
        // 如果新旧队列都是leaf配置
        if (existingQueue.isLeafQueue() && newQueueConfig.isLeafConfiguration())
        {
            // Leaf to leaf: the same queue object is kept and only its settings are refreshed from
            // the new config.
            existingQueue.reinitQueue(newQueueConfig, maxAllocUnit, minAllocUnit, config);
        }
        else if (!existingQueue.isLeafQueue() && !newQueueConfig.isLeafConfiguration())
        {
            // 父队列重新初始化
            existingQueue.reinitQueue(newQueueConfig, maxAllocUnit, minAllocUnit, config);
            // 新队列子队列配置
            List<SSQueueConfig> childQueueConfigs = new ArrayList<SSQueueConfig>(newQueueConfig.getChildrenQueues());
            // 追可能会添加和删除的子队列
            List<SSQueue> additionQueue = new ArrayList<SSQueue>();
            // These lists are local and passed to the recursive calls, so a child whose kind flips
            // is swapped out of this queue's own child list below, not the caller's.
            List<SSQueue> removalQueue = new ArrayList<SSQueue>();
            // 遍历之前创建的子队列
            for (SSQueue child : existingQueue.getChildQueues())
            {
                // 获取当前队列
                int index = child.getQueueName().lastIndexOf(".");
                // A child name with no dot ends the whole reinitialisation here, before any
                // remaining child is visited and before any queued removal or addition is applied.
                if (index == -1)
                {
                    // 理论上应该不会执行到这里
                    return;
                }
                // 获取当前层级的队列名
                String curLevelQName = child.getQueueName().substring(index + 1);
                boolean found = false;
                int i = 0;
                SSQueueConfig queueConfig = null;
                // 从队列配置中查找
                for (SSQueueConfig childConfig : childQueueConfigs)
                {
                    // Matching uses only the last dotted segment; for example, the existing child
                    // root.a.x matches a config named x.
                    if (curLevelQName.equals(childConfig.getName()))
                    {
                        found = true;
                        // The matched config is dropped so that each config pairs with at most one
                        // existing child and whatever is left afterwards counts as new. The break
                        // right after the removal stops the for-each iterator from going on over
                        // the changed list.
                        childQueueConfigs.remove(i);
                        queueConfig = childConfig;
                        break;
                    }
                    i++;
                }
                // Example: with existing children root.a.x and root.a.y and new configs y and z, y
                // is reinitialised recursively, x is dropped with its allocations moved to
                // lostandfoundAlloc, and z is built below.
                if (found)
                {
                    // 找到了，递归处理
                    reinitQueue(existingQueue, child, queueConfig, maxAllocUnit, minAllocUnit, config, additionQueue,
                        removalQueue, lostandfoundAlloc);
                }
                else
                {
                    // 如果没在配置中找到，添加到移除队列和丢失的分配队列
                    lostandfoundAlloc.addAll(child.getAllAllocationsFromQueue());
                    removalQueue.add(child);
                }
            }
            
            // 遍历配置中剩下的队列，作为新队列进行构建
            for (SSQueueConfig childConfig : childQueueConfigs)
            {
                // Configs left unmatched become fresh subtrees parented to the existing queue.
                additionQueue.add(buildSSQueue(existingQueue, childConfig, maxAllocUnit, minAllocUnit, config));
            }
            
            // 统一删除，添加
            for (SSQueue rmQ : removalQueue)
            {
                // Removals run before additions and only after the scan, so the child list
                // iterated above is never changed during that iteration.
                if (LOG.isDebugEnabled())
                {
                    LOG.info("Delete child queue <" + rmQ.getQueueName() + "> from queue <"
                        + existingQueue.getQueueName() + ">.");
                }
                existingQueue.removeChildQueue(rmQ);
            }
            for (SSQueue addQ : additionQueue)
            {
                if (LOG.isDebugEnabled())
                {
                    LOG.info("Add child queue <" + addQ.getQueueName() + "> to queue <" + existingQueue.getQueueName()
                        + ">.");
                }
                existingQueue.addChildQueue(addQ);
            }
        }
        else if ((existingQueue.isLeafQueue() && !newQueueConfig.isLeafConfiguration())
            || (!existingQueue.isLeafQueue() && newQueueConfig.isLeafConfiguration()))
        {
            // 当本次一个leaf，而新一个非leaf或者相反的时候，需要将之前的刊出同时添加新队列
            lostandfoundAlloc.addAll(existingQueue.getAllAllocationsFromQueue());
            // The kind changed between leaf and internal. The old queue goes to the caller's
            // removal list, and a new queue built from the new config under the existing parent
            // goes to the caller's addition list. The old queue's allocations are handed back
            // through lostandfoundAlloc.
            removalQ.add(existingQueue);
            
            additionQ.add(buildSSQueue(existingParentQueue, newQueueConfig, maxAllocUnit, minAllocUnit, config));
        }
        
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Finish reinitializae queue <" + existingQueue.getQueueName() + ">.");
        }
    }
}
