/*
 * Models one schedulable node: its total and available resource, labels, owning pool, at most one
 * reservation, and a table of running decisions. Changes to available resource go through
 * decAvailableResource and incAvailableResource, which apply the same amount to the pool.
 * makeWorkCopy snapshots the available resource into a work copy. While that flag is set, fitsIn
 * and getAvailableResourceCopy read the copy and decAvailableResourceAndWorkCopy decrements both
 * values, until resetWorkCopyFlag. Resource, label and reservation state is guarded by the object
 * monitor, while status and the decision table use a read-write lock.
 */
package com.huawei.scheduler.superior.engine.compositeresource;

import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.allocation.SSAllocation;
import com.huawei.scheduler.superior.engine.allocation.SSDecision;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionId;
import com.huawei.scheduler.superior.engine.allocation.SSReservation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class SSCompositeResource {
    /**
     * Position of this node used by SSCompositeUtility; getHostIndex returns this value and uses
     * -1 when the host is not found.
     */
    protected int index;
    /** name of this composite resource */
    protected String resourceName;
    /** rack of this composite resource */
    protected String rack;
    /** total capacity of this composite resource */
    protected SSResource totalResource;
    /** available capacity of this composite resource */
    protected SSResource availableResource;
    /** available resource for work plan */
    protected SSResource availableResourceCopy;
    /** indicate to use the copy,not the actual value */
    protected boolean isCopyInUse;
    /** labels of this composite resource */
    protected List<SSNodeLabels> labels;
    /** the resource pool that this composite resource belongs to */
    protected SSResourcePool pool;
    /** the current reservation made on this composite resource */
    protected SSReservation reservation;
    /** current status of this composite resource */
    protected SSCompositeResourceStatus status;
    /**
     * a flag indicating if there is any resource release, which might involve reservation activities
     */
    protected boolean rsvCheck;
    /** the running decisions being processed on this composite resource */
    protected Map<SSDecisionId, SSDecision> decisionTab;
    /** a lock to protect the status and decisionTab (consistency of states). */
    protected final ReentrantReadWriteLock decisionLock = new ReentrantReadWriteLock();
    /** protect the read operation on decisionTab and status */
    protected final Lock decisionReadLock = decisionLock.readLock();
    /** protect the write operation on decisionTab and status */
    protected final Lock decisionWriteLock = decisionLock.writeLock();

    /**
     * get the unique id key
     */
    public abstract  String getUniqueId();
    
    /**
     * get this composite resource's rack
     */
    public String getRack(){
        return rack;
    }

    /**
     * set this composite resource's rack
     */
    public void setRack(String rack) {
        this.rack = rack;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * Returns the live list rather than a copy, so a caller iterating or changing it is not
     * covered by this monitor.
     */
    public synchronized List<SSNodeLabels> getLabels() {
        return labels;
    }

    private Map<SSDecisionId, SSDecision> getDecisionTab() {
        return decisionTab;
    }

    /**
     * Copies the values while holding the read lock, so the caller gets a snapshot that later adds
     * and removes do not change.
     */
    public ArrayList<SSDecision> getDecisionList() {
        decisionReadLock.lock();
        try {
            return new ArrayList<SSDecision>(getDecisionTab().values());
        } finally {
            decisionReadLock.unlock();
        }
    }

    /** update the total & available resource */
    public synchronized void update(SSCompositeResource newRes) {
        // (available = new Total - [old Total - old Avail]).
        SSResource oldTotal = getTotalResource().cloneOne();
        SSResource oldAvail = getAvailableRes().cloneOne();
        // Keeps the amount in use constant across the capacity change. Example: old total 10 and
        // available 4 give used 6; a new total of 16 gives available 10. The clones are taken
        // before setTotalResource replaces the total object.
        SSResource usedRes = SSResource.createResource(0.0);
        SSResource newAvailable = SSResource.createResource(0.0);
        usedRes.addResource(oldTotal);
        usedRes.decResource(oldAvail);
        newAvailable.addResource(newRes.getTotalResource());
        newAvailable.decResource(usedRes);

        // update the total & available
        setTotalResource(newRes.getTotalResource().cloneOne());
        // Available is written into its existing object, while total gets a fresh clone of the new
        // value.
        getAvailableRes().copy(newAvailable);
    }

    public Lock getDecisionWriteLock() {
        return decisionWriteLock;
    }

    /**
     * Holds only the read lock, so many adders can run at once on the concurrent map.
     * setRemoveStatusAndGetDecsionList needs the write lock, so status cannot become REMOVED
     * between the check and the put. A duplicate id returns false and keeps the earlier decision.
     */
    public boolean addDecision(SSDecision decision) {
        decisionReadLock.lock();
        try {
            if (status == SSCompositeResourceStatus.REMOVED) {
                return false;
            }
            if (getDecisionTab().containsKey(decision.getDecisionId())) {
                return false;
            }
            getDecisionTab().put(decision.getDecisionId(), decision);
            return true;
        } finally {
            decisionReadLock.unlock();
        }
    }

    /**
     * Fails once the node is REMOVED, so decisions captured by setRemoveStatusAndGetDecsionList
     * stay in the table. An id that is not present also returns false.
     */
    public boolean removeDecision(SSDecision decision) {
        decisionReadLock.lock();
        try {
            if (status == SSCompositeResourceStatus.REMOVED) {
                return false;
            }
            if (!getDecisionTab().containsKey(decision.getDecisionId())) {
                return false;
            }
            getDecisionTab().remove(decision.getDecisionId());
            return true;
        } finally {
            decisionReadLock.unlock();
        }
    }

    /**
     * Unlike add and remove, this clears the table regardless of status.
     */
    public void clearDecisionTab() {
        decisionReadLock.lock();
        try {
            getDecisionTab().clear();
        } finally {
            decisionReadLock.unlock();
        }
    }

    public SSDecision getDecision(SSDecisionId decisionId) {
        decisionReadLock.lock();
        try {
            return getDecisionTab().get(decisionId);
        } finally {
            decisionReadLock.unlock();
        }
    }

    public synchronized void setLabels(List<SSNodeLabels> labels) {
        this.labels = labels;
    }

    /** Add a new node label */
    public synchronized void addLabel(String newLabel, SSNodeLabels.Type type) {
        // Looks the label up in the global manager and registers it with the given type if it is
        // absent. The node's list is not checked first, so adding a label twice leaves two
        // entries, and removeLabel drops only the first.
        SSNodeLabels label = SSNodeLabelsManager.getLabelByName(newLabel);
        if (label == null) {
            SSNodeLabelsManager.addLabel(newLabel, type);
            label = SSNodeLabelsManager.getLabelByName(newLabel);
        }
        labels.add(label);
        return;
    }
    
    /** Remove a node label */
    public synchronized void removeLabel(String label) {
        // Null or empty names are ignored; only the first entry whose label text matches is
        // removed.
        if( CommonUtility.isNullOrEmptyString(label) ){
            return;
        }
        
        Iterator<SSNodeLabels> iter = labels.iterator();
        while( iter.hasNext() ){
            SSNodeLabels labelElement = iter.next();
            if( labelElement.getLabel().equals(label) ){
                iter.remove();
                break;
            }
        }
        
        return;
    }

    public synchronized SSResource getTotalResource() {
        return totalResource;
    }

    public synchronized void setTotalResource(SSResource totalResource) {
        this.totalResource = totalResource;
    }

    private SSResource getAvailableRes() {
        return availableResource;
    }
    
    private boolean isUseCopy() {
        return isCopyInUse;
    }
    
    private void setUseCopy(boolean flag) {
        this.isCopyInUse = flag;
    }
    
    private SSResource getAvailableResCopy() {
        return availableResourceCopy;
    }

    public SSResource getAvailableResource() {
        return getAvailableRes();
    }
    
    /**
     * Returns the work copy only while makeWorkCopy's flag is set; otherwise returns the actual
     * available resource.
     */
    public SSResource getAvailableResourceCopy() {
        if (isUseCopy()) {
            return getAvailableResCopy();
        }
        return getAvailableRes();
    }
    
    /**
     * The node and its pool are decremented by the same amount, which keeps the pool's available
     * value in step with its nodes. pool must be set before this is called.
     */
    public synchronized boolean decAvailableResource(SSResource resource) {
        if( resource == null ){
            return false;
        }
        
        getAvailableRes().decResource(resource);
        pool.decAvailableResource(resource);
        
        return true;
    }
    
    /**
     * The copy is decremented only while it is in use. The actual value is handled by
     * decAvailableResource either way.
     */
    public synchronized boolean decAvailableResourceAndWorkCopy(SSResource resource) {
        if (isUseCopy()) {
            getAvailableResCopy().decResource(resource);
        }
        return decAvailableResource(resource);
    }
    
    public synchronized boolean incAvailableResource(SSResource resource) {
        if( resource == null ){
            return false;
        }
        
        getAvailableRes().addResource(resource);
        
        pool.incAvailableResource(resource);
        // Released resource may now let the held reservation be met, so rsvCheck is raised for a
        // later check. reserve clears it again.
        if( reservation != null ){
            setRsvCheck(true);
        }
        
        return true;
    }

    public SSCompositeResourceStatus getStatus() {
        return status;
    }

    public void setStatus(SSCompositeResourceStatus status) {
        this.status = status;
    }

    /**
     * The write lock waits for every read-lock holder. After the return, addDecision,
     * removeDecision, reserve and unreserve all fail, and the list holds exactly the decisions
     * present at the moment of removal.
     */
    public List<SSDecision> setRemoveStatusAndGetDecsionList() {
        decisionWriteLock.lock();
        try {
            status = SSCompositeResourceStatus.REMOVED;
            return new ArrayList<SSDecision>(getDecisionTab().values());
        } finally {
            decisionWriteLock.unlock();
        }
    }

    public synchronized SSResourcePool getPool() {
        return pool;
    }

    public synchronized void setPool(SSResourcePool pool) {
        this.pool = pool;
    }

    /**
     * Leaves the copy's values in place but ignored until the next makeWorkCopy overwrites them.
     */
    public synchronized void resetWorkCopyFlag() {
        setUseCopy(false);
    }

    /**
     * Starts with an empty, unused work copy, no reservation and rsvCheck false. pool, rack and
     * index stay unset until their setters run. The decision table is a concurrent map because
     * adds and removes share the read lock.
     */
    public SSCompositeResource(String resourceName, SSResource totalResource,
            SSResource availableResource, List<SSNodeLabels> labels,
            SSCompositeResourceStatus status) {
        this.resourceName = resourceName;
        this.totalResource = totalResource;
        this.availableResource = availableResource;
        this.availableResourceCopy = SSResource.createResource();
        this.labels = labels;
        this.status = status;
        reservation = null;
        rsvCheck = false;
        decisionTab = new ConcurrentHashMap<SSDecisionId, SSDecision>();
        isCopyInUse = false;
    }

    @Override
    public String toString() {
        return "SSCompositeResource [resourceName=" + resourceName + ", totalResource="
                + totalResource + ", availableResource=" + availableResource + ", labels=" + labels
                + ", pool=" + pool + ", status=" + status + "]";
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    
    public synchronized boolean hasReservation() {
        return (reservation != null);
    }

    /**
     * Matches the allocation by identity through isForAlloc.
     */
    public synchronized boolean hasReservationForAlloc(SSAllocation alloc) {
        return hasReservation() && reservation.isForAlloc(alloc);
    }

    /** increment the reserved amount of the current reservation, if any. */
    public synchronized void incrReserveAmount(SSResource increment) {
        if (reservation != null) {
            reservation.incrCurReservedAmount(increment);
        }
    }

    public synchronized void decrReserveAmount(SSResource decrement) {
        if (reservation != null) {
            reservation.decrCurReservedAmount(decrement);
        }
    }

    /**
     * Allows at most one reservation. It fails when the node is REMOVED or already holds any
     * reservation, including the same one. Success clears rsvCheck, since the new reservation has
     * not been checked against released resource.
     */
    public synchronized boolean reserve(SSReservation rsv) {
        decisionReadLock.lock();
        try {
            if (status == SSCompositeResourceStatus.REMOVED) {
                return false;
            }
            if (reservation != null) {
                return false;
            }
    
            reservation = rsv;
            rsvCheck = false;
    
            return true;
        } finally {
            decisionReadLock.unlock();
        }
    }

    /**
     * Clears only when rsv is the held object by identity, and not after the node is REMOVED.
     */
    public synchronized boolean unreserve(SSReservation rsv) {
        decisionReadLock.lock();
        try {
            if (status == SSCompositeResourceStatus.REMOVED) {
                return false;
            }
            if (reservation != rsv) {
                return false;
            }
    
            reservation = null;
    
            return true;
        } finally {
            decisionReadLock.unlock();
        }
    }

    /**
     * Clears the reservation without the status or identity checks that unreserve applies.
     */
    public synchronized void dropReservation() {
        reservation = null;
    }

    public synchronized SSReservation getReservation() {
        return reservation;
    }

    public synchronized void setRsvCheck(boolean check) {
        rsvCheck = check;
    }

    public synchronized boolean getRsvCheck() {
        return rsvCheck;
    }

    /**
     * Reads the work copy while it is active and ignores any reservation, unlike the two-argument
     * form with useActual false.
     */
    public synchronized boolean fitsIn(SSResource request) {
        if (request == null) {
            return false;
        }
        SSResource available = null;
        if (isUseCopy()) {
            available = getAvailableResCopy();
        }else {
            available = getAvailableRes();
        }
        return SSResource.fitsIn(request, available);
    }
    
    /**
     * useActual only decides whether the reservation is left out of the check; the copy is still
     * used whenever the work-copy flag is set. Example: with 8 available and 3 reserved, a request
     * of 6 fails when useActual is false (8 minus 3 is 5) and fits when it is true.
     */
    public synchronized boolean fitsIn(SSResource request, boolean useActual) {
        if (request == null) {
            return false;
        }
        
        SSResource available = null;
        if (isUseCopy()) {
            available = getAvailableResCopy();
        }else {
            available = getAvailableRes();
        }
        
        if (useActual || reservation == null) {
            return SSResource.fitsIn(request, available);
        } else {
            // Leave room for reservation
            SSResource cmp = available.minus(reservation.getCurReservedAmount());
            return SSResource.fitsIn(request, cmp);
        }
    }
    
    /**
     * The flag is set and the copy filled under the same monitor, so no fitsIn sees the flag
     * before the copy is filled. Calling this again re-snapshots and discards decrements made to
     * the earlier copy.
     */
    public synchronized void makeWorkCopy() {
        setUseCopy(true);
        getAvailableResCopy().setAttributes(getAvailableRes());
    }
}
