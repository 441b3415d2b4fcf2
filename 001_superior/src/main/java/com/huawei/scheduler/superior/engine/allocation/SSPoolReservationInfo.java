/*
 * Tracks the reservations made against one pool, keyed by the decision id of each reservation's
 * decision, together with a running total of reserved resource. addReservation adds a
 * reservation's current amount to the total. updReservation adds a caller-supplied delta for a
 * decision already held. removeReservation and dropAllReservation subtract amounts again. The
 * total equals the sum of the held reservations' current amounts only if every change to a
 * reservation's amount is also passed to updReservation with the same delta.
 */
package com.huawei.scheduler.superior.engine.allocation;

import com.huawei.scheduler.superior.engine.SSResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reservation information of pool which the reservation is made against to.
 * 
 * <p>
 * <b>Invariant:</b> Total reserved resources = sum(reservation.getCurReservedAmount())
 */
public class SSPoolReservationInfo {
    /** reserved resource of this pool */
    private SSResource totalReserved;
    /** reservations list. Key is referenced decision id. Value is the referenced reservation */
    private Map<SSDecisionId, SSReservation> reservationTab;

    public SSResource getTotalReserved() {
        return totalReserved;
    }

    public Map<SSDecisionId, SSReservation> getReservationTab() {
        return reservationTab;
    }

    /**
     * Fills the caller's list instead of returning one; a null list or an empty table leaves the
     * list as it was.
     */
    public void getReservationList(List<SSReservation> reservationList) {
        if (reservationList != null && !reservationTab.isEmpty()) {
            reservationList.addAll(reservationTab.values());
        }
        return;
    }

    public SSPoolReservationInfo() {
        totalReserved = SSResource.createResource();
        reservationTab = new HashMap<>();
    }

    /**
     * A null reservation, or a second one for a decision id already held, returns false and leaves
     * the total unchanged. This keeps one decision from being counted twice in the total.
     */
    public boolean addReservation(SSReservation reservation) {
        if (reservation == null)
            return false;
        SSDecisionId decisionId = reservation.getDecision().getDecisionId();
        if (reservationTab.containsKey(decisionId)) {
            return false;
        }
        reservationTab.put(decisionId, reservation);
        totalReserved.addResource(reservation.getCurReservedAmount());
        return true;
    }

    /**
     * Only the pool total moves here, by addAmount; the reservation object and the table are not
     * touched. An unknown decision id returns false without adding anything.
     */
    public boolean updReservation(SSReservation reservation, SSResource addAmount) {
        if (reservation == null)
            return false;
        SSDecisionId decisionId = reservation.getDecision().getDecisionId();
        if (!reservationTab.containsKey(decisionId)) {
            return false;
        }
        totalReserved.addResource(addAmount);
        return true;
    }

    /**
     * Subtracts the amount of the passed reservation, not of the entry removed from the table.
     * Returns false, with the total unchanged, when nothing is held under that decision id.
     */
    public boolean removeReservation(SSReservation reservation) {
        if (reservation == null)
            return false;
        SSDecisionId decisionId = reservation.getDecision().getDecisionId();
        SSReservation rev = reservationTab.remove(decisionId);
        if (rev != null) {
            totalReserved.decResource(reservation.getCurReservedAmount());
            return true;
        }
        return false;
    }

    /**
     * Each held amount is subtracted before the table is cleared, so a total that matched the sum
     * returns to its starting value.
     */
    public void dropAllReservation() {
        for (SSReservation reservation : reservationTab.values()) {
            totalReserved.decResource(reservation.getCurReservedAmount());
        }
        reservationTab.clear();
    }

    public boolean hasReservation() {
        return !reservationTab.isEmpty();
    }
}
