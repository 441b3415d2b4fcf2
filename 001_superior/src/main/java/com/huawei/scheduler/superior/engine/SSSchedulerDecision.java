/*
 * Wraps one scheduler outcome with its SSSchedulerDecisionType: allocation and preemption entries
 * carry an SSDecision, while reservation entries carry an SSReservation and, for updates, a
 * resource delta. Fields that the chosen constructor does not set stay null.
 */
package com.huawei.scheduler.superior.engine;

import com.huawei.scheduler.superior.engine.allocation.SSDecision;
import com.huawei.scheduler.superior.engine.allocation.SSReservation;

public class SSSchedulerDecision
{
    private SSSchedulerDecisionType decisionType;
    private SSDecision decision;
    private SSReservation rsvDecision;
    /**
     * Null unless built with the three-argument constructor.
     */
    private SSResource updatedRsvResource;

    public SSSchedulerDecision(SSSchedulerDecisionType decisionType, SSDecision decision)
    {
        this.decisionType = decisionType;
        this.decision = decision;
    }

    public SSSchedulerDecision(SSSchedulerDecisionType decisionType,
        SSReservation rsvDecision)
    {
        this.decisionType = decisionType;
        this.rsvDecision = rsvDecision;
    }

    /**
     * The delta passed here is what getUpdatedRsvResource returns; SSSchedulerContext uses this
     * form for reservation updates.
     */
    public SSSchedulerDecision(SSSchedulerDecisionType decisionType,
        SSReservation rsvDecision, SSResource deltaRes)
    {
        this.decisionType = decisionType;
        this.rsvDecision = rsvDecision;
        this.updatedRsvResource = deltaRes;
    }

    public SSDecision getDecision()
    {
        return decision;
    }

    public SSReservation getReservationDecision()
    {
        return rsvDecision;
    }

    public SSSchedulerDecisionType getDecisionType()
    {
        return decisionType;
    }

    public SSResource getUpdatedRsvResource()
    {
        return updatedRsvResource;
    }
}
