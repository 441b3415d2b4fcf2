/*
 * Static helpers that decide whether a demand may be placed at rack or off-switch level under an
 * allowed locality level, and pick the more recent of two pending reasons.
 */
package com.huawei.scheduler.superior.engine.allocation;

public class SSAllocationUtility {
    /**
     * RACK_LOCAL and OFF_SWITCH always allow rack placement, NODE_LOCAL allows it only for demands
     * without a node request, and any other level refuses.
     */
    public static boolean canSchedulingOnRackLevel(SSDecisionLocalityType allowedType,
            SSDemand demand) {
        if (allowedType == SSDecisionLocalityType.RACK_LOCAL
                || allowedType == SSDecisionLocalityType.OFF_SWITCH) {
            return true;
        } else if (allowedType == SSDecisionLocalityType.NODE_LOCAL) {
            return !demand.hasNodeRequest();
        }

        return false;
    }

    /**
     * Under any level other than OFF_SWITCH, off-switch placement is allowed only when the demand
     * has neither a node nor a rack request.
     */
    public static boolean canSchedulingOnOffSwitchLevel(SSDecisionLocalityType allowedType,
            SSDemand demand) {
        if (allowedType == SSDecisionLocalityType.OFF_SWITCH) {
            return true;
        } else {
            return !demand.hasNodeOrRackRequest();
        }
    }

    /**
     * get the latest update reason
     * 
     * @param r1
     *            reason 1
     * @param r2
     *            reason 2
     * @return
     */
    public static SSPendingReason getLatestReason(SSPendingReason r1, SSPendingReason r2) {
        // A null reason yields the other one, two empty reasons yield null, and equal update times
        // go to r1.
        if (r1 == null || r2 == null) {
            return r1 == null ? r2 : r1;
        }

        if (r1.isEmpty() && r2.isEmpty()) {
            return null;
        }

        if (r1.isEmpty()) {
            return r2;
        }

        if (r2.isEmpty()) {
            return r1;
        }

        return r1.getUpdateTime() >= r2.getUpdateTime() ? r1 : r2;
    }

}
