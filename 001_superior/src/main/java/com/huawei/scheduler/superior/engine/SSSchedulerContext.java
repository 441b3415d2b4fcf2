/*
 * Holds the state of one scheduling pass: the resource map, the list of decisions produced so far,
 * a per-pool reserve summary, and the cycle's timestamp and phase. Decisions of five kinds are
 * appended as typed SSSchedulerDecision entries, and callers later scan the list for the first
 * allocation or preemption. The timestamp and phase let callers tell whether something was
 * computed in the current cycle and phase, and updateTime starts a new cycle.
 * clearSchedulerDecision empties the list and, when reservation is enabled, resets every pool's
 * reserve info.
 */
package com.huawei.scheduler.superior.engine;

import com.huawei.scheduler.superior.engine.allocation.SSDecision;
import com.huawei.scheduler.superior.engine.allocation.SSReservation;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class SSSchedulerContext
{
    // increase rank of a node proportional to its available resource
    class SSReserveComparator implements Comparator<SSReservation>
    {
        /**
         * Passing r2 first reverses SSResource's natural order, so a reservation whose node's
         * available resource compares greater sorts earlier; each call takes fresh copies of both
         * nodes' available resources.
         */
        @Override
        public int compare(SSReservation r1, SSReservation r2) {
            SSResource r1res = r1.getNode().getAvailableResourceCopy();
            SSResource r2res = r2.getNode().getAvailableResourceCopy();
            return r2res.compareTo(r1res);
        }
    }

    /**
     * One shared comparator instance is returned to every caller.
     */
    SSReserveComparator rsvComparator = new SSReserveComparator();

    /**
     * Node resources keyed by string; the reference passed to the constructor is held, not copied.
     */
    public Map<String,SSCompositeResource> resmap;
    ArrayList<SSSchedulerDecision> schedDecisionList;
    private SSScheduler scheduler;
    // summary of pool reserve info for scheduling assignments
    private HashMap<String, SSPoolReserveSchedulerInfo> poolReserveMap = null;
    private boolean reserveEnabled = false;

    private Long currentTime;
    private int schedulingPhase;

    private boolean stopAllocatingReservedResource = false;

    /**
     * Starts with the current clock as cycle time, phase 0, reservation disabled, and an empty
     * decision list and pool map.
     */
    public SSSchedulerContext(SSScheduler scheduler,
        Map<String,SSCompositeResource> resourceMap)
    {
        this.scheduler = scheduler;
        this.resmap = resourceMap;

        currentTime = System.currentTimeMillis();
        poolReserveMap = new HashMap<>();
        schedulingPhase = 0;
        reserveEnabled = false;
        schedDecisionList = new ArrayList<SSSchedulerDecision>();
    }

    /**
     * True only when both the cycle timestamp and the phase match; for example, time 1000 with
     * phase 2 against a stored 1000 with phase 1 gives false.
     */
    public boolean isSameSchedulingPhase(long schedulingTime, int vSchedulingPhase)
    {
        if ((currentTime == schedulingTime) && (schedulingPhase == vSchedulingPhase)) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isSameSchedulingCycle(long schedulingTime)
    {
        if (currentTime == schedulingTime) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Starts a new cycle, so anything stamped with the previous time no longer passes
     * isSameSchedulingCycle, unless the clock reading repeats within the same millisecond.
     */
    public void updateTime()
    {
        currentTime = System.currentTimeMillis();
    }

    public Long getCurrentTime()
    {
        return currentTime;
    }

    public void setSchedulingPhase(int phase)
    {
        schedulingPhase = phase;
    }

    public int getSchedulingPhase()
    {
        return schedulingPhase;
    }

    public SSScheduler getScheduler()
    {
        return this.scheduler;
    }

    public Map<String,SSCompositeResource> getResMap()
    {
        return this.resmap;
    }

    public ArrayList<SSSchedulerDecision> getSchedulerDecisionList()
    {
        return schedDecisionList;
    }

    public void addAllocationDecision(SSDecision decision)
    {
        SSSchedulerDecision schedDecision;
        schedDecision = new SSSchedulerDecision(SSSchedulerDecisionType.SCHEDULER_ALLOCATION, decision);
        schedDecisionList.add(schedDecision);
    }

    public void addPreemptDecision(SSDecision decision)
    {
        SSSchedulerDecision schedDecision;
        schedDecision = new SSSchedulerDecision(SSSchedulerDecisionType.SCHEDULER_PREEMPT, decision);
        schedDecisionList.add(schedDecision);
    }

    public void addReservationUpdateDecision(SSReservation reservation,
        SSResource delta)
    {
        SSSchedulerDecision schedDecision;
        schedDecision = new SSSchedulerDecision(SSSchedulerDecisionType.SCHEDULER_RESERVATION_UPDATE, reservation, delta);
        schedDecisionList.add(schedDecision);
    }

    /**
     * Pool reserve infos are reset rather than removed, and only when reservation is enabled;
     * clearPoolReserveMap drops them instead.
     */
    public void clearSchedulerDecision()
    {
        schedDecisionList.clear();
        if (reserveEnabled) {
            for (SSPoolReserveSchedulerInfo reserveInfo : poolReserveMap.values()) {
                reserveInfo.reset();
            }
        }
    }


    public void addReservationDecision(SSReservation reserve)
    {
        SSSchedulerDecision schedDecision;
        schedDecision = new SSSchedulerDecision(SSSchedulerDecisionType.SCHEDULER_RESERVATION, reserve);
        schedDecisionList.add(schedDecision);
    }

    public void addUnreserveDecision(SSReservation reserve)
    {
        SSSchedulerDecision schedDecision = new SSSchedulerDecision(SSSchedulerDecisionType.SCHEDULER_RESERVATION_CANCEL, reserve);
        schedDecisionList.add(schedDecision);
    }

    /**
     * Returns the earliest-added allocation decision, skipping reservation and preemption entries,
     * or null if there is none.
     */
    public SSDecision getFirstDecision()
    {
        for (SSSchedulerDecision schedDecision: schedDecisionList) {
            if (schedDecision.getDecisionType() == SSSchedulerDecisionType.SCHEDULER_ALLOCATION) {
                return schedDecision.getDecision();
            }
        }
        return null;
    }

    public SSDecision getFirstPreemptDecision()
    {
        for (SSSchedulerDecision schedDecision: schedDecisionList) {
            if (schedDecision.getDecisionType() == SSSchedulerDecisionType.SCHEDULER_PREEMPT) {
                return schedDecision.getDecision();
            }
        }
        return null;
    }

    public void clearPoolReserveMap()
    {
        poolReserveMap.clear();
    }

    public HashMap<String, SSPoolReserveSchedulerInfo> getPoolReserveMap()
    {
        return poolReserveMap;
    }

    public boolean isReserveEnabled()
    {
        return reserveEnabled;
    }

    /**
     * Also decides whether clearSchedulerDecision resets the pool reserve info.
     */
    public void setReserveEnable(boolean enableFlag)
    {
        reserveEnabled = enableFlag;
    }

    public void setStopAllocatingReservedResource(boolean flag)
    {
        stopAllocatingReservedResource = flag;
    }

    public boolean getStopAllocatingReservedResource()
    {
        return stopAllocatingReservedResource;
    }

    public Comparator<SSReservation> getReserveComparator()
    {
        return rsvComparator;
    }



}
