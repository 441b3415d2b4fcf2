package com.huawei.scheduler.superior.engine.allocation;

import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResource;

/**
 * Reservation
 * 
 */
public class SSReservation {
    /** the allocation the reservation is made for */
    private SSAllocation allocation;
    /** the virtual resource the allocation class wants to reserve resource for */
    private SSDemand demand;
    /** the node reserving resource on */
    private SSCompositeResource node;
    /** which pending decision used the reservation */
    private SSDecision decision;
    /** out of what pool does it reserve resource */
    private String poolName;
    /** the currently reserved amount */
    private SSResource curReservedAmount;

    public SSReservation(SSAllocation allocation, SSDemand demand, SSCompositeResource node, SSDecision decision,
            SSResource amount, String poolName) {
        this.allocation = allocation;
        this.demand = demand;
        this.node = node;
        this.decision = decision;
        // A new SSResource is built from amount, so the incr/decr calls below act on this object,
        // not on the one passed in.
        this.curReservedAmount = new SSResource(amount);
        this.poolName = poolName;
    }

    public SSAllocation getAllocation() {
        return allocation;
    }

    public SSDemand getDemand() {
        return demand;
    }

    public SSCompositeResource getNode() {
        return node;
    }

    public SSDecision getDecision() {
        return decision;
    }

    /**
     * This returns the live object. Changing it changes this reservation, and with it the sum that
     * the pool's total must match.
     */
    public SSResource getCurReservedAmount() {
        return curReservedAmount;
    }

    public void incrCurReservedAmount(SSResource amount) {
        curReservedAmount.addResource(amount);
    }

    public void decrCurReservedAmount(SSResource amount) {
        curReservedAmount.decResource(amount);
    }

    /**
     * Compares references, not equals(), so only the very same allocation object matches.
     */
    public boolean isForAlloc(SSAllocation alloc) {
        return allocation == alloc;
    }

    public boolean isForDemand(SSDemand vDemand) {
        return demand == vDemand;
    }

    public String getPoolName() {
        return poolName;
    }
}
