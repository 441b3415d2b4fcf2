/*
 * Holds one allocation request's pending demands, a host blacklist bitset, and running totals of
 * pending units and demand resource. update applies an update context in order: blacklist
 * additions, then removals, then demand changes, which are merged into the sorted demand set while
 * a caller-supplied table records per-capability count deltas. decDemand consumes one unit of a
 * demand. When size-based weights apply and the attached queue uses the FAIR comparator, both
 * paths take the owning allocation out of its queue and user sorted sets, change the totals,
 * recalculate weights and reinsert it under the queue set's lock. Blacklist set, clear and clone
 * steps synchronize on the bitset.
 */
package com.huawei.scheduler.superior.engine.allocation;

import com.huawei.scheduler.superior.common.BitSetUtility;
import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.common.exception.BitSetUtilityException;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResource;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManager;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeUtility;
import com.huawei.scheduler.superior.engine.policy.SSLeafQueueUserPolicy;
import com.huawei.scheduler.superior.engine.policy.SSResourcePoolPolicyUtility;
import com.huawei.scheduler.superior.engine.queue.SSQueueUtility;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * <p>
 * A class represents one allocation request including:
 * <li>An allocation request can be created when a allocation is created.
 * Based on the update context, the allocation request is updated. </li>
 *
 */
public class SSAllocationRequest {
    private static final Log LOG = LogFactory.getLog(SSAllocationRequest.class);

    private String id;

    private int priority;

    /**
     * Created as a TreeSet in the constructor, so iteration follows SSDemand's ordering;
     * updateDemands finds existing entries by equals in a linear scan.
     */
    private Set<SSDemand> demandSet;

    private String user;

    // Aggregated by demand
    private int numPendingRequests = 0;

    /**
     * Running total kept in step with numPendingRequests by updateAggregatedDemands; decDemand
     * lowers both by one unit, while cleanupDemands leaves both as they are.
     */
    private SSResource demandResource = SSResource.createResource();

    /**
     * Seeded from the create context's queue, like attachedQueue, but only the attached queue is
     * used to locate the FAIR allocation sets.
     */
    private String submitQueue;

    private String attachedQueue;

    private long createdTime;

    /**
     * Holds one bit per host, at the host composite resource's index; the bitset object is also
     * the lock for blacklist changes and copies.
     */
    private BitSet blackListSet;

    /**
     * Scratch buffers reused by every updateDemands call, so demandSet is changed only after every
     * update demand has been matched, and cleared at the end of each call.
     */
    private List<SSDemand> addList = new ArrayList<SSDemand>();

    private List<SSDemand> removalList = new ArrayList<SSDemand>();

    /**
     * @return returns the id of the request
     */
    public String getId() {
        return id;
    }

    /**
     * id of the allocation request
     *
     * @param vId Id to set
     */
    public void setId(String vId) {
        this.id = vId;
    }

    /**
     * @return returns priority of the request
     */
    public int getPriority() {
        return priority;
    }

    /**
     * priority of the request
     *
     * @param vPriority Sets the priority
     */
    public void setPriority(int vPriority) {
        this.priority = vPriority;
    }

    /**
     * @return returns numPendingRequest
     */
    public int getNumPendingRequest() {
        return numPendingRequests;
    }

    /**
     * @return returns demand resource which is the total capabilities for the pending request
     */
    public SSResource getDemandResource() {
        return demandResource;
    }

    /**
     * count is signed: an existing demand going from 3 to 1 passes -2, so numPendingRequests drops
     * by 2 and the same -2 goes to addResource with the capability.
     */
    private void updateAggregatedDemands(SSResource capability, int count) {
        this.numPendingRequests += count;
        this.demandResource.addResource(capability, count);
    }

    /**
     * @return returns a copy of the demand set as a list
     */

    public ArrayList<SSDemand> getDemandList() {
        // A new list in the set's order; changing it does not touch demandSet, unlike
        // getDemandSet, which returns the live set.
        return new ArrayList<SSDemand>(demandSet);
    }

    public Set<SSDemand> getDemandSet() {
        return demandSet;
    }

    /**
     * @return returns user of the request
     */
    public String getUser() {
        return user;
    }

    /**
     * user of the request
     *
     * @param vUser the user to set
     */
    public void setUser(String vUser) {
        this.user = vUser;
    }

    /**
     * @return returns the queue local/final destination queue
     */
    public String getAttahcedQueue() {
        return this.attachedQueue;
    }

    /**
     * queue local/final queue
     *
     * @param queue
     */
    public void setAttachedQueue(String queue) {
        this.attachedQueue = queue;
    }


    /**
     * Sub time of the request
     *
     * @param subtime Submission time original or previous attempt
     */
    public void setCreatedTime(long subtime) {
        this.createdTime = subtime;
    }

    /**
     * @return returns the created time
     */
    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * An already empty blacklist is left alone; a failure from the clear utility is logged and
     * swallowed, not thrown.
     */
    public void clearBlackListSet() {
        synchronized (blackListSet) {
            if (!blackListSet.isEmpty()) {
                try {
                    BitSetUtility.bitSetClear(blackListSet);
                } catch (BitSetUtilityException bsue) {
                    LOG.error(CommonUtility.getStackTrace(bsue));
                }
            }
        }
    }

    /**
     * operate this blacklist with another bitset
     *
     * @param dest operand bitset
     * @param operator the operation to apply
     * @throws BitSetUtilityException
     */
    public void operateBlackListSet(BitSet dest, BitSetUtility.BitSetOperator operator)
            throws BitSetUtilityException {
        // With an empty blacklist dest is left untouched and no operator is applied; utility
        // exceptions reach the caller, unlike clearBlackListSet.
        synchronized (blackListSet) {
            if (!blackListSet.isEmpty()) {
                BitSetUtility.bitSetOperation(dest, blackListSet, operator);
            }
        }
    }

    /**
     * get blacklist format string
     *
     * @return blacklist format string
     */
    public String getBlackListSetString() {
        synchronized (blackListSet) {
            return blackListSet.toString();
        }
    }

    /**
     * Constructor
     *
     * @param id the id of the request.
     * @param createCon the create context, may be null
     */
    public SSAllocationRequest(String id, SSAllocationRequestCreateContext createCon) {
        // With a null create context, priority and createdTime stay 0 and user and both queues
        // stay null; the demand set and bitset are always created.
        this.id = id;
        this.demandSet = new TreeSet<SSDemand>();
        this.blackListSet = new BitSet();

        if (createCon != null) {
            priority = createCon.getPriority();
            createdTime = createCon.getCreatedTime();
            user = createCon.getUser();

            // init both the attached queue and the queue where it was submitted
            attachedQueue = createCon.getQueue();
            submitQueue = createCon.getQueue();
        }
    }

    /**
     * Returns false only for a null context; any other call returns true whether or not anything
     * changed. resourceManager is needed whenever either blacklist list is non-null.
     */
    public boolean update(SSAllocationRequestUpdateContext updateCon,
            Map<SSResource, Integer> deltaTab, SSCompositeResourceManager resourceManager) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Allocation Request <" + id + "> update with : " + updateCon);
        }

        if (updateCon == null) {
            return false;
        }

        List<String> blackList = updateCon.getBlacklistAdditions();
        if (blackList != null) {
            for (String host : blackList) {
                // Host names with no composite resource are skipped without notice.
                SSCompositeResource res = resourceManager.getHostCompositeResource(host);
                if (res != null) {
                    synchronized (blackListSet) {
                        blackListSet.set(res.getIndex());
                    }
                    // A reservation the newly blacklisted host holds for the target allocation
                    // goes onto the context's drop list for the caller to handle.
                    if (res.hasReservationForAlloc(updateCon.getTargetAlloc())) {
                        updateCon.addSSReservation(res.getReservation());
                    }
                }
            }
        }

        // Removals run after additions, so a host named in both lists ends up cleared.
        List<String> blackListRemoval = updateCon.getBlacklistRemovals();
        if (blackListRemoval != null) {
            for (String host : blackListRemoval) {
                SSCompositeResource res = resourceManager.getHostCompositeResource(host);
                if (res != null) {
                    synchronized (blackListSet) {
                        blackListSet.clear(res.getIndex());
                    }
                }
            }
        }

        // A null demand list skips demand handling, while blacklist changes above still apply.
        List<SSDemand> updatedDemands = updateCon.getUpdateDemands();
        if (updatedDemands != null) {
            SSAllocation alloc = SSResourcePoolPolicyUtility.getAlloction(id);

            SortedSet<SSAllocation> queueAllocSet = null;
            // Re-sorting is needed only when weights depend on size, the queue orders by the FAIR
            // comparator, and the allocation exists.
            if (SSResourcePoolPolicyUtility.isSizeBasedWeight()
                    && SSQueueUtility.isFAIRComparator(attachedQueue) && alloc != null) {
                queueAllocSet = SSQueueUtility.getQueueAllocSet(attachedQueue);

                if (queueAllocSet != null) {
                    List<SortedSet<SSAllocation>> userAllocSets =
                            new ArrayList<SortedSet<SSAllocation>>();
                    SortedSet<SSAllocation> userAllocSet = null;
                    // A sorted set cannot reposition an element whose ordering changes in place,
                    // so the allocation is removed before demands and weights change and added
                    // back after; the queue set's lock covers the whole sequence.
                    synchronized (queueAllocSet) {
                        SSQueueUtility.removeShareCache(queueAllocSet, id);
                        queueAllocSet.remove(alloc);

                        List<SSLeafQueueUserPolicy> list =
                                SSResourcePoolPolicyUtility.getAllUserPolicy(this);
                        if (list != null) {
                            for (SSLeafQueueUserPolicy userPolicy : list) {
                                userAllocSet = userPolicy.getAllocSet();
                                if (userAllocSet != null) {
                                    SSQueueUtility.removeShareCache(userAllocSet, id);
                                    userAllocSet.remove(alloc);
                                    // Remembers which user sets held the allocation, so it is
                                    // reinserted into exactly those.
                                    userAllocSets.add(userAllocSet);
                                }
                            }
                        }

                        // Weights are recalculated from the new totals only after the demands are
                        // updated, and before reinsertion.
                        updateDemands(deltaTab, updateCon);
                        alloc.recalcWeights();

                        SSQueueUtility.removeShareCache(queueAllocSet, id);
                        queueAllocSet.add(alloc);

                        for (SortedSet<SSAllocation> allocSet : userAllocSets) {
                            SSQueueUtility.removeShareCache(allocSet, id);
                            allocSet.add(alloc);
                        }
                    }
                } else {
                    updateDemands(deltaTab, updateCon);
                }
            } else {
                updateDemands(deltaTab, updateCon);
            }
        }

        return true;
    }

    /**
     * For each update demand, the first equal existing demand gets the change: count 0 queues it
     * for removal and forwards its reservations; otherwise the old demand takes the new count and
     * merges localities. An unmatched demand is added only if its count is positive. Example:
     * existing count 3, update 5, so totals and delta change by +2 and the stored count becomes 5;
     * update 0 changes them by -3 and removes it.
     */
    private void updateDemands(Map<SSResource, Integer> deltaTab,
            SSAllocationRequestUpdateContext updateCon) {

        List<SSDemand> updatedDemands = updateCon.getUpdateDemands();
        Iterator<SSDemand> it = null;
        SSDemand old = null;

        for (SSDemand demand : updatedDemands) {
            it = demandSet.iterator();
            boolean isExisted = false;
            while (it.hasNext()) {
                old = it.next();
                if (demand.equals(old)) {
                    isExisted = true;
                    updateAggregatedDemands(demand.getCapability(),
                            demand.getCount() - old.getCount());

                    updateDeltaTable(old, demand, deltaTab);

                    if (demand.getCount() == 0) {
                        // The incoming object is queued, and removal relies on it matching the
                        // stored demand in the set.
                        removalList.add(demand);

                        if (old.hasReservation()) {
                            for (SSReservation reservation : old.getReservationList()) {
                                updateCon.addSSReservation(reservation);
                            }
                        }
                    } else {
                        // set content of old demand to this demand
                        old.setCount(demand.getCount());
                        for (SSLocality locality : demand.getLocalityTab().values()) {
                            // Each incoming locality is merged into the stored demand with false
                            // passed as updateLocality's flag.
                            old.updateLocality(locality, false);
                        }
                    }
                    // Only the first matching demand is updated.
                    break;
                }

            }

            // An unmatched demand with count zero or below is ignored and changes neither the
            // totals nor the delta table.
            if (!isExisted && demand.getCount() > 0) {

                addList.add(demand);
                updateAggregatedDemands(demand.getCapability(), demand.getCount());

                updateDeltaTable(null, demand, deltaTab);
            }
        }
        // Additions are applied before removals, and the buffers are emptied so the next call
        // starts clean.
        demandSet.addAll(addList);
        demandSet.removeAll(removalList);

        addList.clear();
        removalList.clear();
    }

    /**
     * Entries are keyed by capability; a missing key gets a new SSResource built from the
     * capability. Example: entry 4, old count 3, new count 1 gives 4 + 1 - 3 = 2; no entry and a
     * new demand of 5 gives 5.
     */
    private void updateDeltaTable(SSDemand oldDemand, SSDemand newDemand,
            Map<SSResource, Integer> deltaTab) {
        Integer count = deltaTab.get(newDemand.getCapability());

        if (oldDemand == null) {
            if (count == null) {
                SSResource capability = new SSResource(newDemand.getCapability());
                deltaTab.put(capability, newDemand.getCount());
            } else {
                deltaTab.put(newDemand.getCapability(), count.intValue() + newDemand.getCount());
            }
        } else {
            if (count == null) {
                SSResource capability = new SSResource(newDemand.getCapability());
                deltaTab.put(capability, newDemand.getCount() - oldDemand.getCount());
            } else {
                deltaTab.put(oldDemand.getCapability(),
                        count.intValue() + newDemand.getCount() - oldDemand.getCount());
            }
        }
    }

    public boolean hasDemand() {
        return !demandSet.isEmpty();
    }

    /**
     * Returns false for a null demand or decision; decision is otherwise unused. Totals drop by
     * one unit of the demand's capability before the demand's own count is decremented.
     */
    public boolean decDemand(SSDemand demand, SSDecision decision) {
        if (demand == null || decision == null) {
            return false;
        }

        SSAllocation alloc = SSResourcePoolPolicyUtility.getAlloction(id);
        SortedSet<SSAllocation> queueAllocSet = null;
        if (SSResourcePoolPolicyUtility.isSizeBasedWeight()
                && SSQueueUtility.isFAIRComparator(attachedQueue) && alloc != null) {
            queueAllocSet = SSQueueUtility.getQueueAllocSet(attachedQueue);

            if (queueAllocSet != null) {
                List<SortedSet<SSAllocation>> userAllocSets =
                        new ArrayList<SortedSet<SSAllocation>>();
                SortedSet<SSAllocation> userAllocSet = null;

                synchronized (queueAllocSet) {
                    SSQueueUtility.removeShareCache(queueAllocSet, id);
                    queueAllocSet.remove(alloc);

                    List<SSLeafQueueUserPolicy> list =
                            SSResourcePoolPolicyUtility.getAllUserPolicy(this);
                    if (list != null) {
                        for (SSLeafQueueUserPolicy userPolicy : list) {
                            userAllocSet = userPolicy.getAllocSet();
                            if (userAllocSet != null) {
                                SSQueueUtility.removeShareCache(userAllocSet, id);
                                userAllocSet.remove(alloc);
                                userAllocSets.add(userAllocSet);
                            }
                        }
                    }

                    // Same remove, change, recalculate and reinsert order as in update, so the
                    // sorted sets match the new weights.
                    updateAggregatedDemands(demand.getCapability(), -1);
                    alloc.recalcWeights();

                    SSQueueUtility.removeShareCache(queueAllocSet, id);
                    queueAllocSet.add(alloc);

                    for (SortedSet<SSAllocation> allocSet : userAllocSets) {
                        SSQueueUtility.removeShareCache(allocSet, id);
                        allocSet.add(alloc);
                    }
                }
            } else {
                updateAggregatedDemands(demand.getCapability(), -1);
            }
        } else {
            updateAggregatedDemands(demand.getCapability(), -1);
        }

        // A demand at count 1 returns 0 here and leaves the set.
        if (demand.decCount() <= 0) {
            demandSet.remove(demand);
        }

        return true;
    }

    public String getLocalityString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Request ID <" + this.getId() + ">");
        // Each demand's locality text is appended in set order with no separator.
        for (SSDemand demand : demandSet) {
            builder.append(demand.getLocalityString());
        }

        return builder.toString();
    }

    /**
     * get black list string without defined format
     *
     * @return
     */
    public String getBlackListString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Request ID <" + this.getId() + "> blacklist bitset <");
        // Reads the bitset without locking; length() is the highest set bit index plus one, or 0
        // when empty.
        builder.append(
                "length=" + blackListSet.length() + ", " + blackListSet.toString() + "> blacked host <");

        List<SSCompositeResource> hostList = getBlackHostList();
        if (hostList != null && !hostList.isEmpty()) {
            for (SSCompositeResource resource : hostList) {
                // Each host name is followed by ", ", including the last one.
                builder.append(resource.getResourceName() + ", ");
            }
        }

        builder.append(">");

        return builder.toString();
    }

    /**
     * get blacklist BitSet clone for allocation
     *
     * @return
     */
    public BitSet getClonedBlackListSet() {
        // The clone is taken under the lock, so callers get a snapshot that later blacklist
        // changes do not affect.
        synchronized (blackListSet) {
            return (BitSet) blackListSet.clone();
        }
    }

    /**
     * used to transfer some member in some configuration
     *
     * @param allocationRequest
     */
    public void transferFromPreviousAllocationRequest(SSAllocationRequest allocationRequest) {

        // This request's blacklist is replaced rather than merged, and the previous request's bits
        // are cleared, so the blacklist moves instead of being shared.
        blackListSet = allocationRequest.getClonedBlackListSet();
        allocationRequest.clearBlackListSet();
    }

    /**
     * clean up all demands and return a demand delta set.
     *
     * @param deltaSet a set use to store demand delta which was removed from the current list
     */
    public void cleanupDemands(Set<SSDemand> deltaSet) {
        // A null deltaSet just clears; otherwise every demand is copied into it first. Pending
        // totals are not changed here.
        if (deltaSet != null) {
            for (SSDemand demand : demandSet) {
                deltaSet.add(demand);
            }

        }

        demandSet.clear();

    }

    /**
     * get host list according blacklist set
     *
     * @return SSCompositeResource list
     */
    public List<SSCompositeResource> getBlackHostList() {
        // Set bits are mapped back to host composite resources by the utility, read without
        // locking.
        return SSCompositeUtility.getHostListByHostSet(blackListSet);
    }

    public String getSubmitQueue() {
        return submitQueue;
    }

    public void setSubmitQueue(String vSubmitQueue) {
        this.submitQueue = vSubmitQueue;
    }
}
