/*
 * Keeps the table of allocation requests by id and keeps the pool policy manager, user manager,
 * queue usage and node reservations consistent as requests are created, removed, moved and
 * updated. Each mutating path looks up the allocation, then works under a lock on that allocation
 * object, pairing each change with the matching policy-manager demand, usage or reservation
 * update. The user and policy managers are optional; when either is null, its steps are skipped.
 * init must run before setPolicyManager, since init clears the policy manager.
 */
package com.huawei.scheduler.superior.engine.allocation;

import com.huawei.scheduler.superior.engine.SSEngineCallout;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManager;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeUtility;
import com.huawei.scheduler.superior.engine.policy.SSResourcePoolPolicyManager;
import com.huawei.scheduler.superior.engine.query.SSAllocationInfo;
import com.huawei.scheduler.superior.engine.query.SSAllocationQueryFlag;
import com.huawei.scheduler.superior.engine.queue.SSQueueUtility;
import com.huawei.scheduler.superior.engine.user.SSUserManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSAllocationManager {
    private final static Log LOG = LogFactory.getLog(SSAllocationManager.class);
    /**
     * Concurrent map, so lookups and full iteration can run alongside inserts and removals;
     * changes to a single allocation are guarded by synchronizing on the allocation itself.
     */
    private Map<String,SSAllocation> allocationTab;
    private SSUserManager userManager;
    private SSResourcePoolPolicyManager policyMgr = null;
    /**
     * Receives reservation withdrawal notices from removeReservation; when null, none are sent.
     */
    SSEngineCallout callout;
    
    public SSAllocationManager() {
        allocationTab = new ConcurrentHashMap<String, SSAllocation>();
    }
    
    public SSAllocation getAllocation(String id) {
        SSAllocation alloc = allocationTab.get(id);
        if (alloc == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Allocation <" + id + "> does not exist");
            }
        }
        return alloc;
    }
    
    /**
     * Returns false without registering anything when the id already exists, when the user manager
     * refuses the user (checked only without RECOVER_ALLOCATION), or when state transfer is
     * requested but the previous allocation id is not in the table.
     */
    public boolean createAllocation(String id,
            SSAllocationRequestCreateContext createContext,
            EnumSet<SSAllocationRequestManageOption> opt) {
        boolean result = true;
        if (allocationTab.containsKey(id)) {
            LOG.error("Allocation request <" + id + "> is already in the cluster. Ignore the ADD operation");
            result = false;
            return result;
        }
        if (!opt.contains(SSAllocationRequestManageOption.RECOVER_ALLOCATION)
                && userManager != null && !userManager.canSubmitAllocation(createContext.getUser())) {
            return false;
        }
        SSAllocation alloc = new SSAllocation(id, createContext, userManager);
        // The previous allocation must still be in the table, so the transfer has to happen before
        // that allocation is removed.
        if (opt.contains(SSAllocationRequestManageOption.TRANSFER_STATE_FROM_PREVIOUS_ALLOCATION)) {
            SSAllocation pre = allocationTab.get(createContext.getPreviousAllocationId());
            if (pre == null) {
                return false;
            } else {
                alloc.transferFromPreviousAllocation(pre);
            }
        }
        // The table entry is made before the policy and user managers are told about the
        // allocation.
        allocationTab.put(id, alloc);
        if (policyMgr != null) {
            policyMgr.submitAllocation(alloc);
        }
        if (userManager != null) {
            userManager.submitAllocation(alloc.getUser(), alloc.getId());
        }
        return result;
    }

    /**
     * Returns false for an unknown id. Demands and reservations are always dropped; with
     * KEEP_DECISION_ACROSS_ALLOCATION the decisions, queue usage and table entry are kept,
     * otherwise all of them are released and the allocation is deregistered.
     */
    public boolean removeAllocation(String id,
            EnumSet<SSAllocationRequestManageOption> opt) {
        boolean result = true;
        SSAllocation alloc = allocationTab.get(id);
        if (alloc == null) {
            if (LOG.isDebugEnabled()) {
                LOG.error("Allocation request <" + id + "> is not in the cluster. Ignore the REMOVE operation");
            }
            result = false;
            return result;
        }
        synchronized (alloc) {
            // cleanupDemands fills this set with the removed demands, which are then sent to the
            // policy manager as negative counts; for example, a demand for 3 of some capability
            // becomes -3.
            Set<SSDemand> deltaSet = new TreeSet<SSDemand>();
            alloc.cleanupDemands(deltaSet);
            //update policy demand if any
            if (policyMgr != null && !deltaSet.isEmpty()) {
                Map<SSResource, Integer> deltaMap = new HashMap<SSResource, Integer>();
                for (SSDemand demand : deltaSet) {
                    deltaMap.put(demand.getCapability(), -demand.getCount());
                }
                policyMgr.updateDemand(deltaMap, alloc);
            }
            for (SSReservation reservation : alloc.getReservationList()) {
                // notify is false here, so the callout hears nothing about reservations dropped
                // along with the allocation.
                removeReservation(reservation, false);
            }
            if (!opt.contains(SSAllocationRequestManageOption.KEEP_DECISION_ACROSS_ALLOCATION)) {
                alloc.setReadyToBeKilled(true);
                if (alloc.isAllocationRunning()) {
                    for (SSDecision decision : alloc.getDecisionList()) {
                        // Each decision is removed; usage is released only when that succeeds and
                        // a policy manager is set.
                        if (SSCompositeUtility.removeDecision(decision) && policyMgr != null) {
                            policyMgr.updateUsage(decision, SSDecisionControlOperation.RELEASE_DECISION);
                        }
                    }
                    alloc.cleanupDecisionTab();
                }
                // Queue usage is reduced even when the allocation was not running.
                SSQueueUtility.decUsage(alloc, true);
            }
        }
        // Removal from the table and the managers happens after the lock is released, and only
        // when decisions were not kept.
        if (!opt.contains(SSAllocationRequestManageOption.KEEP_DECISION_ACROSS_ALLOCATION)) {
            allocationTab.remove(id);
            if (policyMgr != null) {
                policyMgr.removeAllocation(alloc);
            }
            if (userManager != null) {
                userManager.removeAllocation(alloc.getUser(), alloc.getId());
            }
        }
        return result;
    }

    /**
     * Moves a request to another queue by withdrawing its demand, usage and reservations from the
     * policy manager, switching both the attached and the submit queue, then resubmitting it and
     * re-adding the same demand and usage; reservations are not restored. Without a policy manager
     * only the queue fields change. Returns false for an unknown id.
     */
    public boolean moveAllocation(String allocReqId, String targetQueue) {
        boolean result = true;
        SSAllocation alloc = allocationTab.get(allocReqId);
        if (alloc == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Allocation request <" + allocReqId + "> is not in the cluster. Ignore the MOVE operation");
            }
            result = false;
            return result;
        }
        synchronized (alloc) {
            // These lists are read once and reused after the queue change, so the demand removed
            // from the old queue is the same demand added to the new one.
            List<SSDemand> demandList = alloc.getDemandList();
            List<SSDecision> decisionList = alloc.getDecisionList();
            List<SSReservation> reservationList = alloc.getReservationList();
            if (policyMgr != null) {
                if (!demandList.isEmpty()) {
                    Map<SSResource, Integer> deltaMap = new HashMap<SSResource, Integer>();
                    for (SSDemand demand : demandList) {
                        deltaMap.put(demand.getCapability(), -(demand.getCount()));
                    }
                    //remove current application demand
                    policyMgr.updateDemand(deltaMap, alloc);
                }
                SSDecisionControlOperation op = SSDecisionControlOperation.RELEASE_DECISION;
                for (SSDecision decision : decisionList) {
                    //release current application resources
                    policyMgr.updateUsage(decision, op);
                }
                for (SSReservation reservation : reservationList) {
                    //remove reservation
                    removeReservation(reservation, true);
                }
                //remove policy for application in resources module
                policyMgr.removeAllocation(alloc);
            }
            //set queue
            alloc.setAttachedQueue(targetQueue);
            alloc.setSubmitQueue(targetQueue);
            //move application to new queue
            if (policyMgr != null) {
                policyMgr.submitAllocation(alloc);
                if (!demandList.isEmpty()) {
                    Map<SSResource, Integer> deltaMap = new HashMap<SSResource, Integer>();
                    for (SSDemand demand : demandList) {
                        deltaMap.put(demand.getCapability(), demand.getCount());
                    }
                    //add demand to application in new queue
                    policyMgr.updateDemand(deltaMap, alloc);
                }
                SSDecisionControlOperation op = SSDecisionControlOperation.ADD_DECISION;
                for (SSDecision decision : decisionList) {
                    //add current application resources
                    policyMgr.updateUsage(decision, op);
                }
            }
        }
        return result;
    }

    /**
     * Applies the request update with the given per-resource deltas, then withdraws each
     * reservation in the update context's drop list with a callout notice; returns false only for
     * an unknown id.
     */
    public boolean updateAllocation(String id,
            SSAllocationRequestUpdateContext updateContext,
            EnumSet<SSAllocationRequestManageOption> opt,
            Map<SSResource, Integer> deltaTab, SSCompositeResourceManager resourceManager) {
        boolean result = true;
        SSAllocation alloc = allocationTab.get(id);
        if (alloc == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Allocation request <" + id + "> is not in the cluster. Ignore the UPDATE operation");
            }
            result = false;
            return result;
        }
        synchronized (alloc) {
            alloc.updateRequest(updateContext, deltaTab, resourceManager);
            for (SSReservation reservation : updateContext.getReservationDropList()) {
                removeReservation(reservation, true);
            }
        }
        return result;
    }

    /**
     * Returns true even when the allocation id is unknown; the removal is then skipped.
     */
    public boolean releaseDecision(String allocReqId, SSDecisionId decisionId) {
        SSAllocation alloc = getAllocation(allocReqId);
        if (alloc != null) {
            synchronized (alloc) {
                alloc.removeDecision(decisionId);
            }
        }
        return true;
    }
    
    /**
     * Likewise returns true when the id is unknown, and then adds nothing.
     */
    public boolean addDecision(String allocReqId, SSDecision decision) {
        SSAllocation alloc = getAllocation(allocReqId);
        if (alloc != null) {
            synchronized (alloc) {
                alloc.addDecision(decision);
            }
        }
        return true;
    }
    
    /**
     * Needs an exact match on both the attached queue and the user; if either argument is null the
     * result is an empty list.
     */
    public List<SSAllocation> findAllocations(String queue, String user) {
        List<SSAllocation> match = new ArrayList<SSAllocation>();
        if (queue != null && user != null) {
            for (SSAllocation alloc : allocationTab.values()) {
                if (alloc.getAttachedQueue().equals(queue)
                        && alloc.getUser().equals(user)) {
                    match.add(alloc);
                }
            }
        }
        return match;
    }

    /**
     * Clears any policy manager set earlier, so setPolicyManager must be called afterwards.
     */
    public void init(SSUserManager vUserManager) {
        this.userManager = vUserManager;
        this.policyMgr = null;
    }

    public void setPolicyManager(SSResourcePoolPolicyManager vPolicyMgr) {
        this.policyMgr = vPolicyMgr;
    }

    /**
     * With a non-empty id the result holds that one allocation, or is empty if the id is unknown;
     * with a null or empty id it holds every allocation in the table.
     */
    public List<SSAllocationInfo> getSSAllocationInfoList
            (String allocationId, EnumSet<SSAllocationQueryFlag> queryFlag,
             SSPendingReason queueReason) {
        List<SSAllocationInfo> allocList = new ArrayList<SSAllocationInfo>();
        SSAllocationInfo allocInfo = null;
        if (allocationId != null && !allocationId.isEmpty()) {
            SSAllocation alloc = getAllocation(allocationId);
            if (alloc != null) {
                allocInfo = alloc.createSSAllocationInfo(queryFlag, queueReason);
                allocList.add(allocInfo);
            }
            return allocList;
        }
        for (SSAllocation alloc : allocationTab.values()) {
            allocInfo = alloc.createSSAllocationInfo(queryFlag, queueReason);
            allocList.add(allocInfo);
        }
        return allocList;
    }

    public void setCallOut(SSEngineCallout vCallout){
        if(LOG.isDebugEnabled())
        {
            LOG.debug("Entering setCallOut()...");
        }
        this.callout = vCallout;
    }

    /**
     * Ignores null. The policy update, removal from the allocation and callout notice happen only
     * when the node reports that it released the reservation; otherwise nothing changes.
     */
    public void removeReservation(SSReservation reservation, boolean notify) {
        if (reservation == null) {
            return;
        }
        if (reservation.getNode().unreserve(reservation)) {
            if (policyMgr != null) {
                policyMgr.updateRuntimeReserved(reservation, SSDecisionControlOperation.UNRESERVE_DECISION);
            }
            SSAllocation alloc = reservation.getAllocation();
            alloc.removeReservation(reservation);
            if (notify && callout != null) {
                //notify callout that the reservation is withdrawn
                callout.notifyDecision(reservation.getDecision(), SSDecisionControlOperation.UNRESERVE_DECISION);
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("Remove reservation <" + reservation.getDecision().getDecisionId() + "> from allocation <" + reservation.getAllocation().getAllocationReqeustId() + ">.");
            }
        }
    }

    // drop all reservations of every allocation
    public void reinit() {
        if (LOG.isTraceEnabled()) {
            LOG.trace("Begin reinit allocation manager.");
        }

        // Only each allocation's own reservation drop runs here; this method makes no
        // policy-manager or callout call.
        for (SSAllocation alloc : allocationTab.values()) {
            alloc.dropAllReservations();
        }

        if (LOG.isTraceEnabled()) {
            LOG.trace("Finish reinit allocation manager.");
        }

    }

}
