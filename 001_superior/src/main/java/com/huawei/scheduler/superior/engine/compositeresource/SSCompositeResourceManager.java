/*
 * Keeps every composite resource (host) the scheduler knows about, indexed by unique id, by a
 * dense integer index, by host name, by rack, by label and by resource pool. It also keeps a
 * scheduling set of hosts that are OPEN and still have at least the cluster minimum allocation
 * free. A host gets its integer index the first time it is added. Removal only marks it REMOVED
 * and leaves it in the id table, so a re-added host gets its old index back and every BitSet here
 * keeps the same bit position for it. Adding or removing a decision changes a host's free resource
 * and moves it into or out of the scheduling set. With strict FIFO on, makeWorkCopyofSchedBitset
 * takes a snapshot of that set for a scheduling pass, and addDecisionAndWorkCopy and
 * getClonedSchedBitset shrink the snapshot.
 */
package com.huawei.scheduler.superior.engine.compositeresource;

import com.huawei.scheduler.superior.common.BitSetUtility;
import com.huawei.scheduler.superior.common.BitSetUtility.BitSetOperator;
import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.common.SSNodeSelectPolicyEnum;
import com.huawei.scheduler.superior.common.exception.BitSetUtilityException;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.allocation.SSAllocation;
import com.huawei.scheduler.superior.engine.allocation.SSDecision;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionControlOperation;
import com.huawei.scheduler.superior.engine.allocation.SSReservation;
import com.huawei.scheduler.superior.engine.conf.SSConfig;
import com.huawei.scheduler.superior.engine.conf.resourcepool.SSResourcePoolConfig;
import com.huawei.scheduler.superior.engine.policy.SSResourcePoolPolicyUtility;
import com.huawei.scheduler.superior.engine.query.SSResourcePoolInfo;
import com.huawei.scheduler.superior.engine.queue.SSQueueUtility;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSCompositeResourceManager
{
    private static final Log LOG = LogFactory.getLog(SSCompositeResourceManager.class);

    /**
     * Reserved pool name; init and reinit skip any configured pool that uses it.
     */
    public static final String DEFAULTPOOL_NAME = "default";

    /**
     * Smallest resource a host must still have free to count as a scheduling candidate; init and
     * reinit set it to UNBOUND when given null.
     */
    private SSResource minResource;

    /**
     * Next index for a host never seen before. Indexes are handed out only by appending to
     * compositeResourceArray, so this always equals that list's size and is the upper bound
     * checked in getCompositeResource(int).
     */
    private int nextResourceIndex = 0;

    // unique id to composite resource mapping
    private Map<String, SSCompositeResource> compositeResourceTab;

    /**
     * Index to host. Position i matches bit i in the label, rack, pool and scheduling bitsets; a
     * removed host's slot is overwritten on re-add, never deleted.
     */
    private ArrayList<SSCompositeResource> compositeResourceArray;

    // host name to composite resource mapping
    private Map<String, SSCompositeResource> hostCompositeResourceTab;

    /**
     * Rack name to rack; racks are created lazily by addRackCompositeResource.
     */
    private Map<String, SSRack> rackCompositeResourceTab;

    /**
     * Racks in creation order, so a rack's position here equals its rack index.
     */
    private ArrayList<SSRack> rackArray;

    /**
     * Count of racks created so far; also the exclusive upper bound for rack indexes.
     */
    private int nextRackIndex = 0;

    // label to composite resource mapping
    private Map<String, BitSet> labelCompositeResourceTab;
    
    /**
     * Bits of hosts that carry at least one EXCLUSIVE label, recomputed per host in
     * addLabelCompositeResource.
     */
    private BitSet exclusiveLabelHostSet;

    // schedule map
    private ConcurrentHashMap<String, SSCompositeResource> schedMap;

    /**
     * Same membership as schedMap, keyed by host index. It is also the lock that
     * addResourceToSchedMap and removeResourceFromSchedMap take so both structures change
     * together.
     */
    private BitSet schedBitset;

    /**
     * The resource pool list.
     */
    private List<SSResourcePool> resourcePoolList;

    /**
     * The default resource pool.
     */
    private SSResourcePool defaultResourcePool;

    /**
     * The index of next added resource pool.
     */
    private int resourcePoolNextIndex = 0;

    /**
     * When true, scheduling passes work on a per-pass snapshot of the scheduling set and on
     * per-host copies of free resource.
     */
    private boolean strictFIFO = false;

    /**
     * Per-pass snapshot of schedBitset used under strict FIFO. It is null until
     * makeWorkCopyofSchedBitset runs, and reinit sets it back to null.
     */
    private BitSet schedBitsetWorkCopy;

  //指定分配策略
    public SSNodeSelectPolicyEnum nodeSelectPolicy;
    
    /**
     * Creates empty tables and a default pool that has no index and is not yet in
     * resourcePoolList; init or reinit gives it an index and appends it.
     */
    public SSCompositeResourceManager()
    {
        compositeResourceTab = new ConcurrentHashMap<String, SSCompositeResource>();
        hostCompositeResourceTab = new ConcurrentHashMap<String, SSCompositeResource>();
        labelCompositeResourceTab = new ConcurrentHashMap<String, BitSet>();
        exclusiveLabelHostSet = new BitSet();
        rackCompositeResourceTab = new ConcurrentHashMap<String, SSRack>();
        rackArray = new ArrayList<SSRack>();
        schedMap = new ConcurrentHashMap<String, SSCompositeResource>();
        schedBitset = new BitSet();
        resourcePoolList = new ArrayList<SSResourcePool>();
        compositeResourceArray = new ArrayList<SSCompositeResource>();
        nextResourceIndex = 0;

        this.defaultResourcePool = new SSDefaultResourcePool();

        // Node label state is set up again each time a manager is built.
        SSNodeLabelsManager.init();
    }

    public List<SSResourcePool> getResourcePoolList()
    {
        return resourcePoolList;
    }

    /**
     * Builds the pool list from configuration. Configured pools come first in config order, each
     * indexed by its position, and the default pool is appended last. reinit depends on the
     * default pool being the last entry.
     */
    public void init(SSConfig config, SSResource clusterMinAllocUnit)
    {

        // Both the config and its pool section are needed. Without them strict FIFO is turned off
        // and nodeSelectPolicy keeps its current value, which is null on a fresh manager.
        if (config != null && config.getResourcePoolsConfig() != null)
        {
            for (SSResourcePoolConfig resourcePoolConfig : config.getResourcePoolsConfig().getResourcePools())
            {
                if (resourcePoolConfig.getName().equals(DEFAULTPOOL_NAME))
                {
                    LOG.error("Ignoring resource pool configuration with reserved name <"
                        + DEFAULTPOOL_NAME + ">");
                    continue;
                }

                SSResourcePool tmpPool = new SSResourcePool(resourcePoolConfig.getName(),
                    resourcePoolConfig.getDescription(), resourcePoolConfig);

                // Indexes are consecutive: with two configured pools they get 0 and 1, and the
                // default pool gets 2 below.
                tmpPool.setIndex(resourcePoolNextIndex);
                ++resourcePoolNextIndex;

                this.resourcePoolList.add(tmpPool);
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Add a new resource pool <" + tmpPool.getPoolName()
                        + "> with resources name ["
                        + tmpPool.getPoolConfig().getResourceNames() + "], resource patterns["
                        + tmpPool.getPoolConfig().getResourceNamePatterns() + "], resource select ["
                        + tmpPool.getPoolConfig().getResourceSelect() + "]");
                }

            }
            strictFIFO = config.getBooleanValue("ss.engine.scheduler.strict-fifo-enable", false);

          //获取指定分配策略的常量
            String selectPolicyStr = config.getStringValue("ss.engine.scheduler.node-select-policy", null);
            // When the lookup returns null for the configured string, or for a missing one,
            // SEQUENCE is used.
            this.nodeSelectPolicy = SSNodeSelectPolicyEnum.getSSNodeSelectPolicyEnum(selectPolicyStr);
            if (this.nodeSelectPolicy == null)
            {
                this.nodeSelectPolicy = SSNodeSelectPolicyEnum.SEQUENCE;
            }
        }
        else
        { // if none is configured disable strictFifo
            strictFIFO = false;
        }

        defaultResourcePool.setIndex(resourcePoolNextIndex);
        ++resourcePoolNextIndex;

        resourcePoolList.add(this.defaultResourcePool);

        // A null minimum is replaced by UNBOUND so isCandidateCompositeResource always has a value
        // to compare with.
        minResource = (clusterMinAllocUnit == null) ? SSResource.UNBOUND : clusterMinAllocUnit;

        if (strictFIFO)
        {
            LOG.info("Strict FIFO is enabled");
        }
    }

    /**
     * Rebuilds the pool list from a new config while keeping the same default pool object. Every
     * non-removed host is then matched to a pool again and the scheduling set is rebuilt. Host
     * indexes, labels and racks are left unchanged.
     */
    public void reinit(SSConfig newConfig, SSResource clusterMinAllocUnit)
    {
        if (LOG.isTraceEnabled())
        {
            LOG.trace("Begin reinit composite resource manager.");
        }

        // save default pool and reset its resources and host set
        int defPoolIndex = resourcePoolList.size() - 1;
        // Takes the last entry as the default pool, which holds because init and reinit always
        // append it last. Its totals and host set are cleared because the loop below adds the
        // hosts back.
        SSResourcePool defaultPool = resourcePoolList.get(defPoolIndex);
        defaultPool.getTotalResource().setToZero();
        defaultPool.getAvailableResource().setToZero();
        try
        {
            // A failure to clear the host set is only logged; reinit carries on.
            defaultPool.clearHostSet();
        }
        catch (BitSetUtilityException bsue)
        {
            LOG.error(CommonUtility.getStackTrace(bsue));
        }

        // Pool indexes restart from 0 because the list is rebuilt.
        this.resourcePoolNextIndex = 0;
        this.resourcePoolList.clear();

        // Unlike init, when the new config has no pool section this leaves strictFIFO and
        // nodeSelectPolicy at their earlier values.
        if (newConfig != null && newConfig.getResourcePoolsConfig() != null)
        {
            for (SSResourcePoolConfig resourcePoolConfig : newConfig.getResourcePoolsConfig()
                .getResourcePools())
            {
                if (resourcePoolConfig.getName().equals(DEFAULTPOOL_NAME))
                {
                    LOG.warn("Ignoring resource pool configuration with reserved name <"
                        + DEFAULTPOOL_NAME + ">");
                    continue;
                }

                SSResourcePool tmpPool = new SSResourcePool(resourcePoolConfig.getName(),
                    resourcePoolConfig.getDescription(), resourcePoolConfig);

                tmpPool.setIndex(resourcePoolNextIndex);
                ++resourcePoolNextIndex;

                this.resourcePoolList.add(tmpPool);

            }
            strictFIFO = newConfig.getBooleanValue("ss.engine.scheduler.strict-fifo-enable", false);

          //获取指定分配策略的常量
            String selectPolicyStr = newConfig.getStringValue("ss.engine.scheduler.node-select-policy", null);
            this.nodeSelectPolicy = SSNodeSelectPolicyEnum.getSSNodeSelectPolicyEnum(selectPolicyStr);
            if (this.nodeSelectPolicy == null)
            {
                this.nodeSelectPolicy = SSNodeSelectPolicyEnum.SEQUENCE;
            }
        }

        // Default pool goes last again, indexed after all configured pools.
        defaultPool.setIndex(resourcePoolNextIndex++);
        resourcePoolList.add(defaultPool);

        minResource = (clusterMinAllocUnit == null) ? SSResource.UNBOUND : clusterMinAllocUnit;

        // The scheduling set is rebuilt from scratch. The work copy is dropped, so under strict
        // FIFO makeWorkCopyofSchedBitset must run before getClonedSchedBitset or
        // removeResourceFromSchedBitsetCopy is used.
        schedMap.clear();
        schedBitset.clear();
        schedBitsetWorkCopy = null;

        for (SSCompositeResource res : this.compositeResourceTab.values())
        {
            // Reservations are dropped on every host in the table, removed ones included, before
            // the status check.
            res.dropReservation();
            if (res.getStatus() == SSCompositeResourceStatus.REMOVED)
            {
                continue;
            }

            // Each live host is matched again under the new pool rules; its index does not change,
            // so label and rack bits stay valid.
            SSResourcePool pool = matchResourcePoolByName(res);
            pool.addCompositeResource(res);
            res.setPool(pool);
            res.resetWorkCopyFlag();

            // Only hosts that are OPEN and have at least minResource free go back into the
            // scheduling set.
            if (isCandidateCompositeResource(res))
            {
                schedMap.put(res.getUniqueId(), res);
                schedBitset.set(res.getIndex());
            }

        }

        if (LOG.isTraceEnabled())
        {
            LOG.trace("Begin reinit composite resource manager.");
        }

    }

    public SSCompositeResource getCompositeResource(String id)
    {
        // A host marked REMOVED is still in the id table but is reported as absent.
        SSCompositeResource res = compositeResourceTab.get(id);
        if (res == null || res.getStatus() == SSCompositeResourceStatus.REMOVED)
            return null;

        return res;
    }

    /**
     * Unlike the id lookup, this does not filter out REMOVED hosts. The slot keeps the removed
     * object until the host is re-added, and a negative index throws from the list.
     */
    public SSCompositeResource getCompositeResource(int index)
    {
        if (index >= nextResourceIndex)
        {
            return null;
        }

        return this.compositeResourceArray.get(index);
    }

    /**
     * Get a resource pool name by a composite resource's ID.
     * 
     * @param id The ID of that resource.
     * @return The name of the resource pool the resource belongs to, or null if not found.
     */
    public String getPoolNameByResourceId(String id)
    {
        // Returns null for unknown hosts and for hosts marked REMOVED.
        SSCompositeResource res = compositeResourceTab.get(id);
        if (res == null)
        {
            return null;
        }
        if (res.getStatus() == SSCompositeResourceStatus.REMOVED)
        {
            return null;
        }
        return res.getPool().getPoolName();
    }

    public SSCompositeResource getHostCompositeResource(String resourceName)
    {
        // removeCompositeResource deletes the host's name entry, so removed hosts are not found
        // here.
        return hostCompositeResourceTab.get(resourceName);
    }

    public SSRack getRackByname(String rackName)
    {
        return rackCompositeResourceTab.get(rackName);
    }

    public SSRack getRackByIndex(int index)
    {
        // An index at or past the rack count returns null rather than throwing.
        if (index < rackArray.size())
        {
            return rackArray.get(index);
        }
        else
        {
            return null;
        }
    }

    public String getCompositeResourceSetStringByLabel(String label)
    {
        // An unknown label returns a message text instead of null.
        BitSet labelSet = labelCompositeResourceTab.get(label);
        if (labelSet != null)
        {
            // Locks the label's set, which is the same lock add and remove take when they flip
            // bits.
            synchronized (labelSet)
            {
                return SSCompositeUtility.getHostNamesFromHostSet(labelSet);
            }
        }
        else
        {
            return "Label <" + label + "> not found.";
        }

    }

    /**
     * Applies opt between dest and the hosts carrying a label.
     */
    public void operateCompositeResourceSetByLabel(BitSet dest, String label,
        BitSetOperator opt) throws BitSetUtilityException
    {
        synchronized (labelCompositeResourceTab)
        {
            BitSet labelSet = labelCompositeResourceTab.get(label);
            // An unknown label gets an empty set that is stored in the table, so the operation
            // runs against no hosts and the label exists afterwards.
            if (labelSet == null)
            {
                labelSet = new BitSet();
                labelCompositeResourceTab.put(label, labelSet);
            }
            BitSetUtility.bitSetOperation(dest, labelSet, opt);
        }
    }

    public void operateCompositeResourceSetByRackIndex(BitSet dest, int index,
        BitSetOperator opt) throws BitSetUtilityException
    {
        // Rack indexes run from 0 to nextRackIndex - 1; anything larger is rejected with an
        // exception instead of the list throwing.
        if (index >= nextRackIndex)
        {
            throw new BitSetUtilityException("Invalid rack index:<" + index
                + ">. The rack index should be less than <" + nextRackIndex + ">.");
        }

        rackArray.get(index).operateHostSet(dest, opt);
    }

    /**
     * Get a resource pool by its index.
     * 
     * @param index The index of that resource pool.
     * @return The resource pool at that index.
     */
    public SSResourcePool getResourcePoolIndex(int index)
    {
        // An index outside the pool list throws from the list; the default pool is at the last
        // index.
        return resourcePoolList.get(index);
    }

    public void operateCompositeResourceSetByPool(BitSet dest, String poolName,
        BitSetOperator opt) throws BitSetUtilityException
    {
        // An unknown pool name is turned into a BitSetUtilityException so callers handle it like
        // the other set operations.
        SSResourcePool pool = getResourcePool(poolName);
        if (pool == null)
        {
            throw new BitSetUtilityException("Unknown resource pool <" + poolName + ">.");
        }

        pool.operateHostSet(dest, opt);
    }

    public String getExclusiveLabelResourceString()
    {
        synchronized (exclusiveLabelHostSet)
        {
            return SSCompositeUtility.getHostNamesFromHostSet(exclusiveLabelHostSet);
        }
    }

    public void operateExclusiveLabelResource(BitSet dest, BitSetOperator opt) throws BitSetUtilityException
    {
        BitSetUtility.bitSetOperation(dest, exclusiveLabelHostSet, opt);
    }
    
    public void operateCompositeResourceByRackname(BitSet dest, String rackname, BitSetOperator opt)
        throws BitSetUtilityException
    {
        // An unknown rack name is rejected with an exception, while getRackByname returns null.
        SSRack rack = rackCompositeResourceTab.get(rackname);
        if (null == rack)
        {
            throw new BitSetUtilityException("Unknown rack name <" + rackname + ">.");
        }
        rack.operateHostSet(dest, opt);
    }

    public Map<String, SSCompositeResource> getSchedResMap()
    {
        // Returns the live map itself; later decision changes add and remove entries in it.
        return schedMap;
    }

    public SSResourcePool getResourcePool(String poolName)
    {
        // Linear search that returns the first pool with this exact name, or null.
        for (SSResourcePool pool : resourcePoolList)
        {
            if (pool.getPoolName().equals(poolName))
            {
                return pool;
            }
        }

        return null;
    }

    public int getResourcePoolListSize()
    {
        return this.resourcePoolList.size();
    }

    /**
     * Registers a host and puts it into the id, name, pool, label, rack and scheduling indexes. It
     * returns false without changes when an active host with the same id already exists.
     */
    public boolean addCompositeResource(SSCompositeResource res,
        EnumSet<SSCompositeResourceManageOption> opt)
    {
        boolean result = true;
        if (compositeResourceTab.containsKey(res.getUniqueId()))
        {

            // Only a host marked REMOVED may be replaced; an active duplicate is refused.
            if (compositeResourceTab.get(res.getUniqueId()).getStatus() != SSCompositeResourceStatus.REMOVED)
            {
                LOG.error("Composite resource <" + res.getUniqueId()
                    + "> is already in the cluster. Ignore the ADD operation");
                result = false;
                return result;
            }

            // a removed resource is re-added, reuse its index
            int index = compositeResourceTab.get(res.getUniqueId()).getIndex();
            // A re-added host keeps its old index: a host removed at index 5 and added again gets
            // 5, and array slot 5 now holds the new object.
            res.setIndex(index);
            compositeResourceArray.set(index, res);
        }
        else
        {
            // new composite resource, increase the max index
            res.setIndex(nextResourceIndex);
            // A new host gets the next index: with hosts 0..2 known it gets 3, and
            // nextResourceIndex becomes 4.
            compositeResourceArray.add(res);
            nextResourceIndex++;
        }
        compositeResourceTab.put(res.getUniqueId(), res);
        hostCompositeResourceTab.put(res.getResourceName(), res);
        LOG.info("Added composite resource <" + res.getUniqueId() + "> with total resource "
            + res.getTotalResource());

        // The pool is chosen before setPool and before the label and rack updates; the queue side
        // is told that this pool's resources changed.
        SSResourcePool pool = matchResourcePoolByName(res);
        pool.addCompositeResource(res);
        SSQueueUtility.updatePoolsResource(pool.getIndex());
        res.setPool(pool);

        res.resetWorkCopyFlag();

        // Label and rack bits are keyed by the host index, so they can only be set after the index
        // is assigned above.
        addLabelCompositeResource(res);
        addRackCompositeResource(res);

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Added composite resource <" + res.getUniqueId() + "> with total resource "
                + res.getTotalResource() + " with label " + res.getLabels() + " to rack "
                + rackCompositeResourceTab.get(res.getRack()) + " to pool " + pool);
        }

        // update scheduling map and bitset
        if (isCandidateCompositeResource(res))
        {
            // A host that is not OPEN or has less than minResource free stays out of the
            // scheduling set until a later status or decision change adds it.
            addResourceToSchedMap(res);
        }

        return result;
    }

    /**
     * Sets the host's bit in the set of each of its labels and recomputes its exclusive bit. A
     * null host is ignored.
     */
    public void addLabelCompositeResource(SSCompositeResource res)
    {
        if (res == null)
        {
            return;
        }
        int index = res.getIndex();
        // Clearing first means a host that lost all its exclusive labels through relabeling drops
        // out of the exclusive set.
        exclusiveLabelHostSet.clear(index);
        if (res.getLabels() == null || res.getLabels().size() == 0)
        {
            // A host with no labels gets the empty-string label with SHARE type, so it is listed
            // under the "" entry.
            res.addLabel("", SSNodeLabels.Type.SHARE);
        }
        for (SSNodeLabels label : res.getLabels())
        {
            // Holding the table lock while looking up or creating the set stops two threads from
            // each creating a set for the same new label; the set's own lock is taken inside.
            synchronized (labelCompositeResourceTab)
            {
                BitSet bitset = labelCompositeResourceTab.get(label.getLabel());
                if (bitset == null)
                {
                    bitset = new BitSet();
                    labelCompositeResourceTab.put(label.getLabel(), bitset);
                }
                synchronized (bitset)
                {
                    bitset.set(index);
                }
            }
            
            if (label.getTypes() == SSNodeLabels.Type.EXCLUSIVE)
            {
                exclusiveLabelHostSet.set(index);
            }
        }
    }

    /**
     * Puts the host's index into its rack, creating the rack with the next rack index when the
     * name is new.
     */
    public void addRackCompositeResource(SSCompositeResource res)
    {
        String rackName = res.getRack();

        SSRack rack = rackCompositeResourceTab.get(rackName);
        if (rack == null)
        {
            rack = new SSRack(rackName, nextRackIndex);
            rackArray.add(rack);
            nextRackIndex++;

            rackCompositeResourceTab.put(rackName, rack);
        }

        rack.setHostInRack(res.getIndex());
    }

    /**
     * A host is a candidate when it is OPEN and minResource fits in its free resource. For
     * example, with a minimum of 2 cores a host with 1 core free is not a candidate.
     */
    private boolean isCandidateCompositeResource(SSCompositeResource res)
    {        
        if (res.getStatus() == SSCompositeResourceStatus.OPEN
            && SSResource.fitsIn(minResource, res.getAvailableResource()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Same test as isCandidateCompositeResource, but against the host's working copy of free
     * resource used under strict FIFO.
     */
    private boolean isWorkCopyCandidateCompositeResource(SSCompositeResource res)
    {
        if (res.getStatus() == SSCompositeResourceStatus.OPEN
            && SSResource.fitsIn(minResource, res.getAvailableResourceCopy()))            
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * The first pool in list order whose isMatchResource accepts the host wins. Configured pools
     * are checked in config order, and the default pool is returned when none match.
     */
    public SSResourcePool matchResourcePoolByName(SSCompositeResource res)
    {
        for (SSResourcePool resourcePool : resourcePoolList)
        {
            if (resourcePool.isMatchResource(res))
            {
                return resourcePool;
            }
        }

        return defaultResourcePool;
    }

    /**
     * Marks the host REMOVED and releases its decisions and reservation, then takes it out of the
     * name, scheduling, pool, label and rack indexes. It stays in the id table and array so a
     * re-add reuses its index. It returns false only for an id never added.
     */
    public boolean removeCompositeResource(String id, EnumSet<SSCompositeResourceManageOption> opt)
    {
        boolean result = true;
        SSCompositeResource res = compositeResourceTab.get(id);
        if (res == null)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Composite resource <" + id
                    + "> is not in the cluster. Ignore REMOVE operation");
            }
            result = false;
            return result;
        }

        // remove all decisions in the resource, set status to removed

        List<SSDecision> decisionList = res.setRemoveStatusAndGetDecsionList();

        // remove reservation
        SSReservation reservation = res.getReservation();
        // A reservation without an allocation is only dropped below; one with an allocation is
        // undone under that allocation's lock.
        if (reservation != null && reservation.getAllocation() != null)
        {
            SSAllocation reserveAlloc = reservation.getAllocation();
            synchronized (reserveAlloc)
            {
                SSResourcePoolPolicyUtility.updateRuntimeReserved(reservation,
                    SSDecisionControlOperation.UNRESERVE_DECISION);
                reserveAlloc.removeReservation(reservation);
            }
        }

        // Each decision's usage is released under its allocation's lock; decisions whose
        // allocation can no longer be found are skipped.
        for (SSDecision decision : decisionList)
        {
            SSAllocation alloc = SSResourcePoolPolicyUtility.getAlloction(
                decision.getAllocationReqId());
            if (alloc == null)
            {
                continue;
            }

            // synchronized on alloc
            synchronized (alloc)
            {
                SSResourcePoolPolicyUtility.updateUsage(decision,
                    SSDecisionControlOperation.RELEASE_DECISION);
                alloc.removeDecision(decision.getDecisionId());
                SSQueueUtility.decUsage(alloc, false);
            }
        }

        res.clearDecisionTab();
        res.dropReservation();

        hostCompositeResourceTab.remove(res.getResourceName());

        removeResourceFromSchedMap(res);

        res.getPool().removeCompositeResource(res);

        // Only the label bits are cleared; the exclusive bit is left as is and is recomputed the
        // next time addLabelCompositeResource runs for this index.
        removeLabelCompositeResource(res);

        removeRackCompositeResource(res);

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Composite resource " + res + " has removed from cluster.");
        }
        return result;
    }

    /**
     * Clears the host's bit in the set of each label it carries. Label entries stay in the table
     * even when they become empty.
     */
    public void removeLabelCompositeResource(SSCompositeResource res)
    {
        for (SSNodeLabels label : res.getLabels())
        {

            BitSet bitset = labelCompositeResourceTab.get(label.getLabel());
            if (bitset == null)
            {
                continue;
            }

            synchronized (bitset)
            {
                bitset.clear(res.getIndex());
            }
        }
    }

    public void removeRackCompositeResource(SSCompositeResource res)
    {
        // A host whose rack name is unknown is ignored.
        SSRack rack = rackCompositeResourceTab.get(res.getRack());
        if (rack == null)
        {
            return;
        }
        rack.unsetHostInRack(res.index);

    }

    /**
     * Replaces a host's labels and, if the new labels match a different pool, moves the host and
     * its usage there. The id must belong to a known host, because the result of the lookup is
     * used without a null check.
     */
    public boolean updateCompositeResourceSelect(String id, List<SSNodeLabels> labels,
        EnumSet<SSCompositeResourceManageOption> opt)
    {

        SSCompositeResource res = compositeResourceTab.get(id);
        SSResourcePool oldPool = res.getPool();

        // The old labels must be cleared before setLabels replaces them, otherwise their bits
        // would stay set.
        removeLabelCompositeResource(res);
        res.setLabels(labels);
        addLabelCompositeResource(res);

        SSResourcePool newPool = matchResourcePoolByName(res);

        // When the pool does not change, relabeling is the only change needed.
        if (oldPool == newPool)
        {
            return true;
        }

        // move the resource and its usage from the old pool to the new one
        SSResourcePoolPolicyUtility.updateUsage4CompositeResSelect(res,
            SSDecisionControlOperation.RELEASE_DECISION);
        // Usage is released while the host still points at the old pool, and it is added back only
        // after setPool points it at the new one.
        oldPool.removeCompositeResource(res);
        newPool.addCompositeResource(res);
        SSQueueUtility.updatePoolsResource(newPool.getIndex());
        res.setPool(newPool);

        SSResourcePoolPolicyUtility.updateUsage4CompositeResSelect(res,
            SSDecisionControlOperation.ADD_DECISION);

        return true;
    }

    /**
     * Applies new values from compositeRes to the registered host with the same id. It returns
     * false when no host with that id is registered.
     */
    public boolean updateCompositeResource(SSCompositeResource compositeRes,
        EnumSet<SSCompositeResourceManageOption> opt)
    {
        boolean result = true;
        SSCompositeResource res = compositeResourceTab.get(compositeRes.getUniqueId());

        if (res == null)
        {
            LOG.error("Composite resource <" + compositeRes.getUniqueId()
                + "> is not in the cluster. Ignore UPDATE operation");
            result = false;
            return result;
        }

        // The pool's totals are adjusted while the host still holds its old values, so this must
        // run before res.update overwrites them.
        res.getPool().updateResourcePoolByCompositeResource(res, compositeRes);
        res.update(compositeRes);

        // A host that becomes a candidate after the update is added; this method never removes a
        // host from the scheduling set.
        if (isCandidateCompositeResource(res))
        {
            addResourceToSchedMap(res);
        }

        return result;
    }

    /**
     * Sets a host's status; REMOVED hosts are reported as absent and return false.
     */
    public boolean setCompositeResourceStatus(String id, SSCompositeResourceStatus status)
    {
        boolean result = true;
        SSCompositeResource res = getCompositeResource(id);
        if (res == null)
        {
            LOG.error("Composite resource <" + id
                + "> is not in the cluster. Ignore Status UPDATE operation");
            result = false;
            return result;
        }
        SSCompositeResourceStatus oldStatus = res.getStatus();
        res.setStatus(status);

        // A host re-enters the scheduling set only when it moves from CLOSE to a status that makes
        // it a candidate.
        if (oldStatus == SSCompositeResourceStatus.CLOSE && isCandidateCompositeResource(res))
        {
            addResourceToSchedMap(res);
        }

        return result;
    }

    /**
     * The map and the bitset change under one lock so that cloning in getClonedSchedBitset sees
     * them in step.
     */
    public void addResourceToSchedMap(SSCompositeResource res)
    {
        synchronized (schedBitset)
        {
            schedMap.put(res.getUniqueId(), res);
            schedBitset.set(res.getIndex());
        }
    }

    public void removeResourceFromSchedMap(SSCompositeResource res)
    {
        synchronized (schedBitset)
        {
            schedMap.remove(res.getUniqueId());
            schedBitset.clear(res.getIndex());
        }
    }

    /**
     * Requires a non-null work copy, which means makeWorkCopyofSchedBitset has already run under
     * strict FIFO.
     */
    public void removeResourceFromSchedBitsetCopy(SSCompositeResource res)
    {
        synchronized (schedBitsetWorkCopy)
        {
            schedBitsetWorkCopy.clear(res.getIndex());
        }
    }

    /**
     * Records a decision on its host and lowers the host's free resource by the decision's
     * capability. It returns false for a null decision, an unknown or removed host, or when the
     * host refuses the decision.
     */
    public synchronized boolean addDecision(SSDecision decision)
    {
        if (decision == null)
        {
            return false;
        }

        SSCompositeResource res = getCompositeResource(decision.getResourceId());
        if (res == null)
        {
            return false;
        }

        if (res.addDecision(decision))
        {
            res.decAvailableResource(decision.getCapability());
            // if it doesn't fit any more, kick it out of the shed map
            if (!isCandidateCompositeResource(res))
            {
                // For example, with a minimum of 2 cores and 4 free, a 3-core decision leaves 1
                // free, so the host leaves the scheduling set.
                removeResourceFromSchedMap(res);
            }
            return true;
        }

        return false;
    }

    /**
     * Strict FIFO version of addDecision: it lowers both the live free resource and the host's
     * working copy, and can drop the host from both the live set and the pass snapshot.
     */
    public synchronized boolean addDecisionAndWorkCopy(SSDecision decision)
    {
        // if strict fifo is not enabled return non copy version
        if (strictFIFO == false)
        {
            return this.addDecision(decision);
        }

        if (decision == null)
        {
            return false;
        }

        SSCompositeResource res = getCompositeResource(decision.getResourceId());
        if (res == null)
        {
            return false;
        }

        if (res.addDecision(decision))
        {
            res.decAvailableResourceAndWorkCopy(decision.getCapability());
            // if it doesn't fit any more, kick it out of the shed map
            if (!isCandidateCompositeResource(res))
            {
                removeResourceFromSchedMap(res);
            }

            // The snapshot is tested against the working copy of free resource, so a host can
            // leave the snapshot while staying in the live set, or the other way round.
            if (!isWorkCopyCandidateCompositeResource(res))
            {
                removeResourceFromSchedBitsetCopy(res);
            }

            return true;
        }
        return false;
    }

    /**
     * Reverses addDecision: when the host accepts the removal, its free resource grows by the
     * decision's capability and it rejoins the scheduling set if it is a candidate again.
     */
    public synchronized boolean removeDecision(SSDecision decision)
    {
        if (decision == null)
        {
            return false;
        }

        SSCompositeResource res = getCompositeResource(decision.getResourceId());

        if (res == null)
        {
            return false;
        }

        if (res.removeDecision(decision))
        {
            res.incAvailableResource(decision.getCapability());
            // if it fits again, put it in the schedMap
            if (isCandidateCompositeResource(res))
            {
                addResourceToSchedMap(res);
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString()
    {
        return "SSCompositeResourceManager [minResource=" + minResource + ", nextResourceIndex="
            + nextResourceIndex + ", compositeResourceTab=" + compositeResourceTab
            + ", compositeResourceArray=" + compositeResourceArray + ", hostCompositeResourceTab="
            + hostCompositeResourceTab + ", rackCompositeResourceTab=" + rackCompositeResourceTab
            + ", rackArray=" + rackArray + ", nextRackIndex=" + nextRackIndex
            + ", labelCompositeResourceTab=" + labelCompositeResourceTab + ", schedMap="
            + schedMap + ", schedBitset=" + schedBitset + ", resourcePoolList=" + resourcePoolList
            + "]";
    }

    /**
     * Returns a copy of the scheduling set that the caller may change freely.
     */
    public BitSet getClonedSchedBitset()
    {
        BitSet schedClone = null;
        synchronized (schedBitset)
        {
            schedClone = (BitSet)schedBitset.clone();
        }

        // Without strict FIFO the live snapshot is returned. Otherwise the work copy is
        // intersected with the live set and kept in place, and a clone of it is returned. For
        // example, live {1,3,4} and work copy {1,2,3} give {1,3}.
        if (strictFIFO == false)
        {
            return schedClone;
        }

        // clear resources that are no in the copy list
        schedBitsetWorkCopy.and(schedClone);
        return (BitSet)schedBitsetWorkCopy.clone();
    }

    /**
     * Under strict FIFO, takes a snapshot of the live scheduling set as the pass work copy and has
     * each host in it make its own working copy. Without strict FIFO it does nothing.
     */
    public void makeWorkCopyofSchedBitset()
    {
        if (strictFIFO)
        {
            BitSet schedClone = null;
            synchronized (schedBitset)
            {
                schedClone = (BitSet)schedBitset.clone();
            }

            this.schedBitsetWorkCopy = schedClone;
            for (int i = schedBitsetWorkCopy.nextSetBit(0); i != -1; i = schedBitsetWorkCopy
                .nextSetBit(i + 1))
            {
                SSCompositeResource res = getCompositeResource(i);
                // A null result is possible for an index past the last assigned one; removed hosts
                // are not filtered out here.
                if (res != null)
                {
                    res.makeWorkCopy();
                }
            }
        }
    }

    public ArrayList<SSCompositeResource> getCompositeResourceArray()
    {
        // Returns the live list; positions match host indexes.
        return compositeResourceArray;
    }

    /**
     * Get a resource pool information.
     * 
     */
    public SSResourcePoolInfo getResourcePoolInfo(String poolName)
    {
        // Returns null for a null name or an unknown pool; otherwise it builds a new info object
        // for the first pool with that name.
        SSResourcePoolInfo rpInfo = null;

        if (poolName == null)
            return null;

        for (SSResourcePool pool : resourcePoolList)
        {
            if (pool.getPoolName().equals(poolName))
            {
                rpInfo = new SSResourcePoolInfo();
                fillResourcePoolInfo(rpInfo, pool);
                break;
            }
        }

        return rpInfo;
    }

    /**
     * Get resource pool information list.
     * 
     * @return List<SSResourcePoolInfo>
     */
    public List<SSResourcePoolInfo> getResourcePoolInfoList()
    {
        // Builds one info object per pool in list order, so the default pool's info comes last.
        SSResourcePoolInfo rpInfo;
        List<SSResourcePoolInfo> poolList = new ArrayList<SSResourcePoolInfo>();

        for (SSResourcePool pool : resourcePoolList)
        {
            rpInfo = null;
            rpInfo = new SSResourcePoolInfo();
            fillResourcePoolInfo(rpInfo, pool);
            poolList.add(rpInfo);
        }

        return poolList;

    }

    /**
     * Fill resource pool information.
     */
    private void fillResourcePoolInfo(SSResourcePoolInfo rpInfo, SSResourcePool rp)
    {
        // Copies a pool's name, description, member host names, resource totals and configuration
        // into rpInfo. It does nothing if either argument is null.
        List<String> members;
        List<SSCompositeResource> hosts;

        if (rpInfo == null || rp == null)
        {
            return;
        }

        rpInfo.setPoolName(rp.getPoolName());
        rpInfo.setPoolDescription(rp.getPoolDescription());

        // fill pool members information
        members = new ArrayList<String>();
        // The member list is attached before it is filled, so a pool without a host list still
        // gets an empty list.
        rpInfo.setPoolMembers(members);

        hosts = rp.getHostList();
        if (hosts != null)
        {
            for (SSCompositeResource res : hosts)
            {
                members.add(res.getResourceName());
            }
        }

        // fill pool available resources information
        rpInfo.setAvailableResource(new SSResource(rp.getAvailableResource()));

        // fill pool total resources information
        rpInfo.setTotalResource(new SSResource(rp.getTotalResource()));

        // fill pool configuration information
        SSResourcePoolInfo.SSResourcePoolConfInfo rpConfInfo = new SSResourcePoolInfo.SSResourcePoolConfInfo();
        // Available and total are set as new SSResource objects built from the pool's values.
        rpInfo.setPoolConfigInfo(rpConfInfo);

        SSResourcePoolConfig ssConf = rp.getPoolConfig();
        List<String> resNameList;
        // Without a pool configuration the configuration info keeps no resource select and no name
        // list.
        if (ssConf != null)
        {
            rpConfInfo.setResourceSelect(ssConf.getResourceSelect());

            resNameList = new ArrayList<String>();
            rpConfInfo.setResourceNameList(resNameList);

            // Names, then patterns, then excluded patterns are merged into one flat list, in that
            // order, with nothing marking which kind each entry is.
            for (String resource : ssConf.getResourceNames())
            {
                resNameList.add(resource);
            }
            for (String resource : ssConf.getResourceNamePatterns())
            {
                resNameList.add(resource);
            }
            for (String resource : ssConf.getBlackResourceNamePatterns())
            {
                resNameList.add(resource);
            }
        }

        return;
    }

    /**
     * Get cluster min allocation unit.
     * 
     * @return the minResource
     */
    public SSResource getClusterMinResource()
    {
        return minResource;
    }

    public SSNodeSelectPolicyEnum getNodeSelectPolicy()
    {
        // Null until init or reinit reads a config with a pool section, unless setNodeSelectPolicy
        // sets it first.
        return nodeSelectPolicy;
    }

    public void setNodeSelectPolicy(SSNodeSelectPolicyEnum vNodeSelectPolicy)
    {
        // Overrides the policy read from config until the next init or reinit with a pool section,
        // which sets it again.
        this.nodeSelectPolicy = vNodeSelectPolicy;
    }
}
