/*
 * Carries one batch of changes for an allocation request: updated demands and host names to add to
 * or remove from the blacklist, plus a target allocation. It also collects reservations that
 * SSAllocationRequest.update reports for dropping. Any input list may be null, which that update
 * treats as nothing to do.
 */
package com.huawei.scheduler.superior.engine.allocation;

import java.util.ArrayList;
import java.util.List;

public class SSAllocationRequestUpdateContext {
	private List<SSDemand> updateDemands;
	private List<String> blacklistAdditions;
	private List<String> blacklistRemovals;
	private List<SSReservation> reservationDropList;
	/**
	 * Null unless set; update uses it to tell whether a newly blacklisted host holds a reservation
	 * for this allocation.
	 */
	private SSAllocation targetAlloc;

	public SSAllocationRequestUpdateContext(List<SSDemand> updateDemands,
			List<String> blacklistAdditions, List<String> blacklistRemovals) {
		this.updateDemands = updateDemands;
		this.blacklistAdditions = blacklistAdditions;
		this.blacklistRemovals = blacklistRemovals;

		// Always starts empty and only grows through addSSReservation, so it never holds null as a
		// list.
		reservationDropList = new ArrayList<SSReservation>();
	}
	
	public List<SSDemand> getUpdateDemands() {
		return updateDemands;
	}

	public void setUpdateDemands(List<SSDemand> vUpdateDemands) {
		this.updateDemands = vUpdateDemands;
	}

	public List<String> getBlacklistAdditions() {
		return blacklistAdditions;
	}

	public void setBlacklistAdditions(List<String> vBlacklistAdditions) {
		this.blacklistAdditions = vBlacklistAdditions;
	}

	public List<String> getBlacklistRemovals() {
		return blacklistRemovals;
	}

	public void setBlacklistRemovals(List<String> vBlacklistRemovals) {
		this.blacklistRemovals = vBlacklistRemovals;
	}

    public SSAllocation getTargetAlloc() {
        return targetAlloc;
    }

    public void setTargetAlloc(SSAllocation vTargetAlloc) {
        this.targetAlloc = vTargetAlloc;
    }
    
    /**
     * Returns the live list, so callers see reservations added later.
     */
    public List<SSReservation> getReservationDropList() {
        return reservationDropList;
    }

    public void addSSReservation(SSReservation reservation) {
        reservationDropList.add(reservation);
    }

	/**
	 * The target allocation and drop list are not printed, and null lists show as empty brackets.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UpdatedDemands: ");
		if (updateDemands != null) {
			for (int i = 0; i < updateDemands.size(); i++) {
				builder.append("{" + updateDemands.get(i) + "}");
			}
		}

		builder.append(" Addition blacklist:[");
		if (blacklistAdditions != null && !blacklistAdditions.isEmpty()) {
			for (String str : blacklistAdditions) {
				builder.append(str + " ");
			}
		}

		builder.append("] Removal blacklist:[");
		if (blacklistRemovals != null && !blacklistRemovals.isEmpty()) {
			for (String str : blacklistRemovals) {
				builder.append(str + " ");
			}
		}

		builder.append("]");

		return builder.toString();
	}

}
