/*
 * Keeps the scheduler's queue tree, which hangs under a root queue, together with two lookup maps.
 * queueTab holds every queue by full name and schedQueueMap holds only the leaf queues. init
 * builds the tree from configuration, and reinit rebuilds it in place and moves allocations from
 * dropped queues into lost_and_found. Both fill the maps by walking the tree and then refresh
 * status from the root. addQueue and removeQueue keep the tree and the maps in step, and the other
 * methods find a queue by name and hand allocation, usage, AM-share and headroom work to it.
 */
package com.huawei.scheduler.superior.engine.queue;

import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.common.SSAllocOrderPolicyEnum;
import com.huawei.scheduler.superior.engine.SSEngineCallout;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.SSSubmitApplicationContext;
import com.huawei.scheduler.superior.engine.allocation.SSAllocation;
import com.huawei.scheduler.superior.engine.allocation.SSDecision;
import com.huawei.scheduler.superior.engine.allocation.SSPendingReason;
import com.huawei.scheduler.superior.engine.conf.SSConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueConfig;
import com.huawei.scheduler.superior.engine.exception.SSEngineAppSubmitException;
import com.huawei.scheduler.superior.engine.policy.SSLeafQueuePolicy;
import com.huawei.scheduler.superior.engine.policy.SSLeafQueueUserPolicy;
import com.huawei.scheduler.superior.engine.policy.SSQueuePolicy;
import com.huawei.scheduler.superior.engine.query.SSQueueInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Description: Queue manager class.<br>
 * 
 */
public class SSQueueManager
{
    
    private static final Log LOG = LogFactory.getLog(SSQueueManager.class);
    
    public static final String ROOTQUEUE_NAME = "root";
    
    public static final String DEFAULTQUEUE_NAME = "default";

    /**
     * Child of root that init and reinit always add; reinit looks it up as "root.lost_and_found",
     * so queue names are full dotted paths from the root.
     */
    public static final String LOSTANDFOUND_QUEUE_NAME = "lost_and_found";

    private SSRootQueue root;

    /**
     * Holds every queue, root included, keyed by full name; init, reinit and addQueue write it,
     * and every name lookup in this class reads it.
     */
    private Map<String, SSQueue> queueTab = new ConcurrentHashMap<String, SSQueue>();

    /**
     * Subset of queueTab holding only SSLeafQueue instances; the AM-share and headroom passes
     * iterate it, and getSchedQueueMap hands out this live map rather than a copy.
     */
    private Map<String, SSLeafQueue> schedQueueMap = new ConcurrentHashMap<String, SSLeafQueue>();

    /**
     * Size bounds passed to every queue built or rebuilt here; init and reinit store UNBOUND for a
     * null argument, but the setters store whatever they are given, null included.
     */
    private SSResource minAllocUnit;
    private SSResource maxAllocUnit;

    SSEngineCallout callout;

    /**
     * Shared stateless-by-use instances returned by getLeafQueueComparator, so every caller with
     * the same policy gets the same comparator object.
     */
    private static SSLeafQueueFIFOComparator fifoComparator = new SSLeafQueueFIFOComparator();
    private static SSLeafQueueFAIRComparator fairComparator = new SSLeafQueueFAIRComparator();

    public SSQueueManager()
    {
        
    }
    
    public void init(SSConfig config, SSResource vMinAllocUnit, SSResource vMaxAllocUnit)
    {
        // A null config leaves root unset, and later calls that walk the tree (updateQueueTab,
        // getQueueList, updateQueueAllocationFlag) need root, so init must first run with a real
        // config.
        if (config == null)
        {
            return;
        }
        minAllocUnit = vMinAllocUnit == null ? SSResource.UNBOUND : vMinAllocUnit;
        maxAllocUnit = vMaxAllocUnit == null ? SSResource.UNBOUND : vMaxAllocUnit;
        // The root has no parent and takes the queues section of the config directly.
        root = new SSRootQueue(ROOTQUEUE_NAME, null, null, config.getQueuesConfig());
        queueTab.put(root.getQueueName(), root);

        // Build queues
        if (config.getQueuesConfig() != null && config.getQueuesConfig().getQueues() != null
            && !config.getQueuesConfig().getQueues().isEmpty())
        {
            // SSQueueUtility.buildSSQueue turns each top-level config entry into a subtree under
            // root, applying the allocation-unit bounds.
            for (SSQueueConfig childConfig : config.getQueuesConfig().getQueues())
            {
                root.addChildQueue(
                    SSQueueUtility.buildSSQueue(root, childConfig, maxAllocUnit, minAllocUnit, config));
            }
        } else
        {
            // no queue configuration is found. Add default queue
            LOG.info("No queue configuration is found. Create a default queue <" + DEFAULTQUEUE_NAME + "> under queue <"
                + ROOTQUEUE_NAME + ">.");
            // With no queue section or an empty list, a default queue takes the place of the
            // configured ones, so root still has a child besides lost_and_found.
            root.addChildQueue(SSQueueUtility.buildSSQueue(root, new SSDefaultQueueConfig(), maxAllocUnit, minAllocUnit,
                config));
        }
        
        // Auto add lost_and_found queue
        root.addChildQueue(SSQueueUtility.buildSSQueue(root, new SSLostAndFoundQueueConfig(), maxAllocUnit, minAllocUnit,
            config));

        // The maps are filled only after the whole tree exists, because updateQueueTab finds
        // queues by walking down from root.
        updateQueueTab();

        // Status is refreshed last so it is computed over the finished tree.
        root.updateOuterStatus();
    }

    /**
     * Unlike init, this keeps the existing root object and reshapes its subtree to match the new
     * config.
     */
    public void reinit(SSConfig config, SSResource vMinAllocUnit, SSResource vMaxAllocUnit)
    {
        if (LOG.isTraceEnabled())
        {
            LOG.trace("Begin reinit queue manager.");
        }
        if (config == null)
        {
            return;
        }
        this.minAllocUnit = vMinAllocUnit == null ? SSResource.UNBOUND : vMinAllocUnit;
        this.maxAllocUnit = vMaxAllocUnit == null ? SSResource.UNBOUND : vMaxAllocUnit;

        // Builds a stand-alone root config that lists lost_and_found first, then the configured
        // queues, or the default queue when none are configured, so the rebuilt tree has the same
        // shape init would produce.
        SSQueueConfig rootConfig = new SSQueueConfig();
        rootConfig.setName(ROOTQUEUE_NAME);
        
        // Create lostandfound queue config
        SSQueueConfig lostandfoundConfig = new SSQueueConfig();
        lostandfoundConfig.setName(LOSTANDFOUND_QUEUE_NAME);
        rootConfig.addChildrenQueues(lostandfoundConfig);
        
        if (config.getQueuesConfig() != null && config.getQueuesConfig().getQueues() != null
            && !config.getQueuesConfig().getQueues().isEmpty())
        {
            for (SSQueueConfig childConfig : config.getQueuesConfig().getQueues())
            {
                rootConfig.addChildrenQueues(childConfig);
            }
        }else
        {
            rootConfig.addChildrenQueues(new SSDefaultQueueConfig());
        }

        // reinitQueue fills this list with the allocations it takes out of queues no longer
        // present in the new config.
        List<SSAllocation> lostandfoundAlloc = new ArrayList<SSAllocation>();

        SSQueueUtility.reinitQueue(null, root, rootConfig, maxAllocUnit, minAllocUnit, config, null, null,
            lostandfoundAlloc);

        // reset the root queue policies
        this.root.clearQueuePolicies(true);

        // clean the queue tab and map
        queueTab.clear();
        // Both maps are emptied and refilled because queues may have been removed or added;
        // otherwise names of removed queues would stay resolvable.
        schedQueueMap.clear();

        // rebuild the queue tab
        queueTab.put(root.getQueueName(), root);
        updateQueueTab();

        // update queue status recursively
        root.updateOuterStatus();

        if (LOG.isDebugEnabled())
        {
            LOG.debug("queueTab contains <" + queueTab.size() + "> items after reinit");
        }

        // move the allocation running in the removed queue to Lost&Found queue
        String queueName = ROOTQUEUE_NAME + "." + LOSTANDFOUND_QUEUE_NAME;
        // The lookup must come after updateQueueTab, since the maps were just cleared.
        SSQueue lostandfoundQ = queueTab.get(queueName);
        for (SSAllocation allocation : lostandfoundAlloc)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Move allocation <" + allocation.getAllocationReqeustId() + "> from queue <"
                    + allocation.getAttachedQueue() + "> to Lost&Found queue during reinit");
            }
            // The attached queue name is changed before the allocation is added, because incUsage
            // and decUsage later find the queue through getAttachedQueue.
            allocation.setAttachedQueue(lostandfoundQ.getQueueName());
            lostandfoundQ.addAllocation(allocation);
        }
        if (LOG.isTraceEnabled())
        {
            LOG.trace("Finish reinit queue manager.");
        }
    }

    /**
     * getAllChildQueue collects the queues below root; root itself is put into queueTab by the
     * callers beforehand, and put overwrites any entry with the same name.
     */
    private void updateQueueTab()
    {
        List<SSQueue> resultList = new ArrayList<SSQueue>();
        root.getAllChildQueue(resultList);
        for (SSQueue queue : resultList)
        {
            queueTab.put(queue.getQueueName(), queue);
            if (queue instanceof SSLeafQueue)
            {
                schedQueueMap.put(queue.getQueueName(), (SSLeafQueue) queue);
            }
        }
    }

    /**
     * Counts every entry in queueTab, so root and lost_and_found are included.
     */
    public int getQueueNumber()
    {
        return queueTab.size();
    }
    
    /**
     * Only FAIR selects the fair comparator; FIFO and any other value, null included, get the FIFO
     * one.
     */
    public static Comparator<SSAllocation> getLeafQueueComparator(SSAllocOrderPolicyEnum policy)
    {
        if (policy == SSAllocOrderPolicyEnum.FAIR)
        {
            return fairComparator;
        } else
        {
            return fifoComparator;
        }
    }

    public boolean addQueue(String parent, SSQueue child, EnumSet<SSQueueManageOption> opt)
    {
        // TODO check opt
        if (parent == null || child == null)
        {
            return false;
        }
        // check queue name does not exist
        if (queueTab.containsKey(child.getQueueName()))
        {
            return false;
        }
        // check parent is a internal queue
        SSQueue parentEntry = queueTab.get(parent);
        // instanceof is false for null, so an unknown parent name and a leaf parent are both
        // rejected here.
        if (!(parentEntry instanceof SSInternalQueue))
        {
            return false;
        }
        SSInternalQueue parenetQueue = (SSInternalQueue) parentEntry;
        // check parent queue is consistent
        if (child.getParentQueue() != parenetQueue)
        {
            return false;
        }
        // check child name
        if (!child.getQueueName().startsWith(parenetQueue.getQueueName()))
        {
            return false;
        }
        // add child queue
        if (parenetQueue.addChildQueue(child))
        {
            // putIfAbsent guards against another thread adding the same name between the
            // containsKey check and now; if it lost that race, the child is detached again at the
            // next step so the tree and the map agree.
            if (queueTab.putIfAbsent(child.getQueueName(), child) == null)
            {
                if (child instanceof SSLeafQueue)
                {
                    schedQueueMap.put(child.getQueueName(), (SSLeafQueue) child);
                }
                return true;
            }
            parenetQueue.removeChildQueue(child);
        }
        return false;
    }

    public boolean removeQueue(String queueName, EnumSet<SSQueueManageOption> opt)
    {
        // TODO check opt
        if (queueName == null)
        {
            return false;
        }
        SSQueue queue = queueTab.get(queueName);
        if (queue == null)
        {
            return false;
        }
        // Each failing check returns false and leaves the tree and maps untouched.
        if (queue.isRootQueue())
        {
            // cannot delete root queue
            return false;
        }
        // A default queue is kept while the table holds at most three queues (root, lost_and_found
        // and default).
        if (queue.isDefaultQueue() && queueTab.size() <= 3)
        {
            // cannot remove default only queue
            return false;
        }
        // Only internal queues can have children; one that still has any is refused.
        if (!queue.isLeafQueue())
        {
            SSInternalQueue internalQueue = (SSInternalQueue) queue;
            if (!internalQueue.isChildQueueEmpty())
            {
                // cannot remove queue that contains child
                return false;
            }
        }
        // remove from parent
        if (((SSInternalQueue) queue.getParentQueue()).removeChildQueue(queue))
        {
            // The name is dropped from both maps only after the parent accepted the removal;
            // remove on schedQueueMap does nothing for an internal queue.
            queueTab.remove(queueName);
            schedQueueMap.remove(queueName);
            return true;
        }
        return false;
    }

    public boolean updateQueue(String name, SSQueue queue, EnumSet<SSQueueManageOption> opt)
    {
        return true;
    }

    /**
     * level and resPools are not used, so this behaves exactly like getQueue(name).
     */
    public SSQueue getQueue(String name, int level, List<String> resPools)
    {
        // TODO filter queue based on level & resPools list
        return queueTab.get(name);
    }

    public SSQueue getQueue(String name)
    {
        return queueTab.get(name);
    }

    public SSPendingReason getQueuePendingReason(String name)
    {
        // Returns null both for an unknown name and for an internal queue, which has no pending
        // reason of its own.
        SSQueue queue = queueTab.get(name);
        if (queue != null && queue instanceof SSLeafQueue)
        {
            return ((SSLeafQueue) queue).getPendingReason();
        }
        return null;
    }

    /**
     * The live map is returned, so callers see later changes and reinit's clear and refill.
     */
    public Map<String, SSLeafQueue> getSchedQueueMap()
    {
        return this.schedQueueMap;
    }

    public String canAcceptAllocation(String queue, String user)
    {
        SSQueue q = getQueue(queue);
        // null means the queue is unknown; otherwise the queue's own answer is passed through
        // unchanged.
        return q == null ? null : q.canAcceptAllocation(user);
    }

    public boolean submitAllocationToQueue(String queue, SSAllocation alloc)
    {
        // Allocations go only to leaf queues; an unknown or internal queue gives false without
        // touching anything.
        SSQueue q = getQueue(queue);
        if (q == null || !q.isLeafQueue())
        {
            return false;
        }
        return q.addAllocation(alloc);
    }

    public boolean removeAllocationFromQueue(String queue, SSAllocation alloc)
    {
        SSQueue q = getQueue(queue);
        if (q == null || !q.isLeafQueue())
        {
            return false;
        }
        return q.removeAllocation(alloc);
    }

    /**
     * updateQueueAMShare only calls the add methods, so running this first makes each pass start
     * from cleared limits.
     */
    public void resetQueueAMShare()
    {
        for (SSLeafQueue queue : schedQueueMap.values())
        {
            queue.clearAmShareLimit();
            queue.clearDynamicAmShareLimit();
            queue.clearStaticAmShareLimit();
        }
    }

    public void updateQueueAMShare()
    {
        for (SSLeafQueue queue : schedQueueMap.values())
        {
            for (SSQueuePolicy policy : queue.getQueuePolicies())
            {
                // For every policy of the queue, assigned and used go into the dynamic limit and
                // steady assigned into the static one; updateAmShareLimit runs once after all
                // policies are added.
                queue.addDynamicAmShareLimit(policy.getAssigned());
                queue.addDynamicAmShareLimit(policy.getUsed());
                queue.addStaticAmShareLimit(policy.getSteadyAssigned());
            }
            queue.updateAmShareLimit();
        }
    }

    public SSResource getMinAllocUnit()
    {
        return minAllocUnit;
    }

    public void setMinAllocUnit(SSResource vMinAllocUnit)
    {
        this.minAllocUnit = vMinAllocUnit;
    }

    public SSResource getMaxAllocUnit()
    {
        return maxAllocUnit;
    }

    public void setMaxAllocUnit(SSResource vMaxAllocUnit)
    {
        this.maxAllocUnit = vMaxAllocUnit;
    }

    @Override
    public String toString()
    {
        return "SSQueueManager [root=" + root + ", queueTab=" + queueTab + "]";
    }

    /**
     * Builds a fresh list on each call, so callers may change it without touching the tree.
     */
    public List<SSQueue> getQueueList()
    {
        List<SSQueue> result = new ArrayList<SSQueue>();
        root.getAllChildQueue(result);
        return result;
    }

    public boolean canSubmitApplicationToQueue(SSSubmitApplicationContext submitContext)
        throws SSEngineAppSubmitException
    {
        // Checks run in order and the first failure throws with its reason; the method never
        // returns false.
        String queue = submitContext.getQueue();
        if (CommonUtility.isNullOrEmptyString(queue))
        {
            throw new SSEngineAppSubmitException("Application does not define queue");
        }
        SSQueue q = getQueue(queue);
        if (q == null)
        {
            throw new SSEngineAppSubmitException("Queue " + queue + " does not exist");
        }
        if (!q.isLeafQueue())
        {
            throw new SSEngineAppSubmitException("Queue " + queue + " is not a leaf queue, cannot accept application");
        }
        if (!q.isOpen())
        {
            throw new SSEngineAppSubmitException(
                "Queue " + queue + " efficient status is not OPEN, cannot accept application");
        }
        return true;
    }

    public List<SSQueueInfo> getQueueInfoList(String queueName, boolean isRecursive,
        boolean isDirectChild)
    {
        // A null or empty name means the root, and then the whole tree is returned whatever the
        // flags say.
        String qName = (queueName == null || queueName.isEmpty()) ? ROOTQUEUE_NAME : queueName;
        SSQueue queue = this.getQueue(qName);
        if (queue == null)
        {
            return null;
        }
        List<SSQueueInfo> queueList = new ArrayList<SSQueueInfo>();
        SSQueueInfo qSelf = queue.createSSQueueInfo();
        queueList.add(qSelf);
        // For a named queue, isRecursive adds all descendants, otherwise isDirectChild adds only
        // its children, otherwise the list holds just the queue; for example, "root.a" with
        // children b and c and isDirectChild set gives [a, b, c].
        if (queueName == null || queueName.isEmpty() || isRecursive)
        {
            fillSSQueueInfoChildren(qSelf, queue, queueList, true);
        }else
        {
            if(isDirectChild)
            {
                fillSSQueueInfoChildren(qSelf, queue, queueList, false);
            }
        }
        return queueList;
    }

    /**
     * Adds children depth-first: each child goes into the flat list right before its own
     * descendants and is also linked under its parent's info object.
     */
    private void fillSSQueueInfoChildren(SSQueueInfo qInfo, SSQueue queue, List<SSQueueInfo> qList,boolean isRecursive)
    {
        if(qList  == null || queue == null || qInfo == null){
            return;
        }
        // Leaf infos have no children to add, which also ends the recursion.
        if (qInfo.isLeafQueue())
        {
            return;
        }
        for (SSQueue childQueue : queue.getChildQueues())
        {
            SSQueueInfo cQueue = childQueue.createSSQueueInfo();
            qList.add(cQueue);
            qInfo.addChildQueue(cQueue);
            if(isRecursive)
            {
                fillSSQueueInfoChildren(cQueue, childQueue, qList,isRecursive);
            }
        }
    }

    public void incUsage(SSAllocation allocation, SSDecision decision)
    {
        if (allocation == null)
        {
            return;
        }
        // Usage is counted only for a master decision or when no decision is given.
        if (decision != null && !decision.isMaster())
        {
            return;
        }
        String queueName = allocation.getAttachedQueue();
        // The attached queue must exist here, since the result is used without a null check.
        SSQueue queue = this.getQueue(queueName);
        queue.incRunningAllocation(allocation.getUser(), allocation.getId());
    }

    public void decUsage(SSAllocation alloc, boolean ignoreRunning)
    {
        if (alloc == null)
        {
            return;
        }
        // A running allocation is not released unless ignoreRunning is set, so the caller can
        // choose to release it regardless.
        if (!ignoreRunning && alloc.isAllocationRunning())
        {
            return;
        }
        String queueName = alloc.getAttachedQueue();
        SSQueue queue = this.getQueue(queueName);
        queue.decRunningAllocation(alloc.getUser(), alloc.getId());
    }

    public boolean isMaxRunningAllocReached(String queueName)
    {
        // Like the user variant below, this needs an existing queue name because the result is
        // used without a null check.
        SSQueue queue = this.getQueue(queueName);
        return queue.isMaxRunningAllocReached();
    }

    public boolean isUserMaxRunningAllocReached(String queueName, String user)
    {
        SSQueue queue = this.getQueue(queueName);
        return queue.isUserMaxRunningAllocReached(user);
    }

    public void setCallOut(SSEngineCallout vCallout)
    {
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Entering setCallOut()...");
        }
        this.callout = vCallout;
    }

    /**
     * Two scratch resources are reused for every queue and user and reset with setToZero before
     * each use, so the final value must be copied into the map entry rather than stored by
     * reference.
     */
    public void updateLeafQueueHeadroom()
    {
        SSResource userPolicyHeadRoom = SSResource.createResource();
        SSResource queueUserHeadRoom = SSResource.createResource();
        for (SSLeafQueue queue : schedQueueMap.values())
        {
            ConcurrentHashMap<String, SSResource> map = queue.getHeadroomMap();
            for (SSQueuePolicy policy : queue.getQueuePolicies())
            {
                if (policy instanceof SSLeafQueuePolicy)
                {
                    for (SSQueuePolicy userPolicy : policy.getChildren())
                    {
                        // Gives every user named in a leaf-queue policy an entry; users already in
                        // the map keep theirs and are recomputed below.
                        map.putIfAbsent(((SSLeafQueueUserPolicy)userPolicy).getConfigName(), 
                            SSResource.createResource());
                    }
                }
            }
            
            for(Map.Entry<String, SSResource> entry : map.entrySet())
            {
                queueUserHeadRoom.setToZero();

                String user = entry.getKey();
                // Sums, over the queue's leaf policies, the user's headroom assigned minus used,
                // taking the "_others_" policy when the user has none and zero when neither
                // exists. Example: policy 1 gives alice 10 assigned and 4 used, giving 6; policy 2
                // has no alice and its "_others_" has 5 assigned and 5 used, giving 0; alice's
                // headroom is 6.
                for (SSQueuePolicy policy : queue.getQueuePolicies())
                {
                    if (policy instanceof SSLeafQueuePolicy)
                    {
                        userPolicyHeadRoom.setToZero();

                        SSLeafQueueUserPolicy userPolicy = ((SSLeafQueuePolicy) policy).getUserPolicy(user);
                        if (userPolicy == null)
                        {
                            userPolicy = ((SSLeafQueuePolicy) policy).getUserPolicy("_others_");
                        }
                        if (userPolicy != null)
                        {
                            userPolicyHeadRoom.copy(userPolicy.getHeadroomAssigned());
                            userPolicyHeadRoom.decResource(userPolicy.getUsed());
                        }
                        queueUserHeadRoom.addResource(userPolicyHeadRoom);
                    }
                }
                entry.getValue().copy(queueUserHeadRoom);
            }
        }
    }

    public void updateQueueAllocationFlag()
    {
        // All flags in the tree are cleared before they are recomputed, so no stale flag survives
        // from the last pass.
        root.cleanAllocationFlag();
        root.updateAllocationFlag();
    }
}
