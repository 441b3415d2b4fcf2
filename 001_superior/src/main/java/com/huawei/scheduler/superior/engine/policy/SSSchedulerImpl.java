/*
 * Runs one scheduling cycle per call to run(): it refreshes the context time, has the pool policy
 * manager distribute resources over queues and pools, publishes queue counters, then goes through
 * runtime reservation rebalance, placement1, placement2 and preemption. Allocations record their
 * decisions in the shared SSSchedulerContext. handleDecision applies them under the allocation's
 * lock, broadcasts them to pool policies through policymgr and to the optional callout, and the
 * context list is then cleared before the next decision. init must run before run(), because it
 * builds the context and loads every threshold. A null callout only skips client notifications.
 */
package com.huawei.scheduler.superior.engine.policy;

import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.common.exception.BitSetUtilityException;
import com.huawei.scheduler.superior.engine.SSEngineCallout;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.SSScheduler;
import com.huawei.scheduler.superior.engine.SSSchedulerContext;
import com.huawei.scheduler.superior.engine.SSSchedulerDecision;
import com.huawei.scheduler.superior.engine.SSSchedulerDecisionType;
import com.huawei.scheduler.superior.engine.allocation.SSAllocation;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationManager;
import com.huawei.scheduler.superior.engine.allocation.SSDecision;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionControlOperation;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionId;
import com.huawei.scheduler.superior.engine.allocation.SSPendingReasonType;
import com.huawei.scheduler.superior.engine.allocation.SSReservation;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResource;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManager;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceStatus;
import com.huawei.scheduler.superior.engine.compositeresource.SSResourcePool;
import com.huawei.scheduler.superior.engine.conf.SSConfig;
import com.huawei.scheduler.superior.engine.queue.SSLeafQueue;
import com.huawei.scheduler.superior.engine.queue.SSQueue;
import com.huawei.scheduler.superior.engine.queue.SSQueueManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSSchedulerImpl implements SSScheduler
{
  static private final Log LOG = LogFactory.getLog(SSSchedulerImpl.class);

  /**
   * Reset to 0 at each run and pushed into the context before each placement pass. It is
   * incremented once for placement1 and once per pool in placement2, so with placement1 enabled
   * and three pools the phases are 1, 2, 3 and 4.
   */
  private int schedulingPhase = 0;
  private SSCompositeResourceManager resmgr;
  private SSQueueManager queuemgr;
  private SSAllocationManager allocmgr;
  private SSResourcePoolPolicyManager policymgr;

  private SSEngineCallout callout;
  private long startDelayTime = 0;
  private boolean stopFlag = false;

  private long nodeLocalityDelayMs; // Max time to wait for node locality
  private long rackLocalityDelayMs; // Max time to wait for rack locality
  private boolean disablePlacement1 = false;
  private boolean disablePlacement2 = false;
  private boolean preemptionEnable = false;
  private SSSchedulerContext schedContext = null;

  /**
   * Minimum gap between preemption runs; init replaces a non-positive configured value with the
   * default.
   */
  private long preemptionIntervalMs = SSConfig.SS_ENGINE_SCHEDULER_PREEMPTION_INTERVAL_MS_DEFAULT;
  /**
   * Zero sends a preempted decision straight to the kill list with no warning; init replaces a
   * negative configured value with the default.
   */
  private long preemptionWarnPeriodMs=SSConfig.SS_ENGINE_SCHEDULER_PREEMPTION_WARN_PERIOD_MS_DEFAULT;
  /**
   * Cap on decisions preempted per pool in one run; any non-positive value means no cap, and init
   * turns a configured 0 into -1.
   */
  private int preemptionMaxPerInterval=SSConfig.SS_ENGINE_SCHEDULER_PREEMPTION_MAX_PER_INTERVAL_DEFAULT;
  /**
   * Starts at 0, so the first interval check passes whenever the context time is already at least
   * preemptionIntervalMs.
   */
  private long lastPreemptionTime = 0;
  private boolean reservationEnabled = true;
  /**
   * Reused by every reservation rebalance; it is cleared before the policy manager fills it, so it
   * only holds the current run's drops.
   */
  private final List<SSReservation> tmpDropList = new ArrayList<SSReservation>();

  @Override
  public void run()
  {
    // An SSEnginePolicyException from any phase is logged below and ends this cycle, so the phases
    // after the failing one are skipped.
    try
    {
      /* Update the time */
      schedContext.updateTime();

      /*
       * Distribute resources among queues or pools based on weight, range
       * respectively
       */
      schedulingPhase = 0;

      if (LOG.isDebugEnabled())
      {
        LOG.debug("Begin distribute resource among queues.");
      }

      long startTime = System.currentTimeMillis();
      // The working copy of the scheduling bitset is taken after distribution and before any
      // placement; handleAddDecision later updates that copy through addDecisionAndWorkCopy.
      policymgr.distributeAll();
      schedContext.getScheduler().getResourceManager()
          .makeWorkCopyofSchedBitset();
      long execTime = System.currentTimeMillis() - startTime;

      /* Dump all the queue resources for debug */
      policymgr.dump(LOG, "After distribution:");

      if (LOG.isDebugEnabled())
      {
        LOG.debug("distributeAll() time is : " + execTime + " ms");
      }

      if (LOG.isDebugEnabled())
      {
        LOG.debug("Updating queue counters");
      }

      /* Accumulate queue counters and notify the clients */
      updateQueueCounters();

      /* Runtime reservation rebalance */
      if (schedContext.isReserveEnabled())
      {
        if (LOG.isDebugEnabled())
        {
          LOG.debug("Begin runtime reservation rebalance.");
        }

        long starttime = System.currentTimeMillis();
        // Runs before the placements, so reservations the policy manager chooses to drop are
        // released before new demand is scheduled.
        runtimeReservationRBl();
        long exectime = System.currentTimeMillis() - starttime;

        if (LOG.isDebugEnabled())
        {
          LOG.debug("Runtime reservation rebalance time is : " + exectime
              + " ms");
        }
      }

      /*
       * Placement #1, for each leaf queue to find decisions to match the
       * request within the tolerable locality requirements, ie delay-sched.
       */

      if ((disablePlacement1))
      {
        if (LOG.isDebugEnabled())
        {
          LOG.debug("Placement1 disabled by configuration");
        }
      }
      else
      {
        if (LOG.isDebugEnabled())
        {
          LOG.debug("Begin placement1");
        }

        long starttime = System.currentTimeMillis();
        int totalDecsn = 0;

        // Placement1 uses a single phase number for all leaf queues.
        schedulingPhase++;
        schedContext.setSchedulingPhase(schedulingPhase);

        totalDecsn = placement1();

        long exectime = System.currentTimeMillis() - starttime;

        if (LOG.isDebugEnabled())
        {
          LOG.debug("placement1 made decision=" + totalDecsn
              + ", with run time " + exectime + "ms");
        }
      }
      /*
       * Placement #2, under each resource pool, perform placement for the heap
       * of policies in the pool.
       */
      if ((disablePlacement2))
      {
        if (LOG.isDebugEnabled())
        {
          LOG.debug("Placement2 disabled by configuration");
        }
      }
      else
      {
        if (LOG.isDebugEnabled())
        {
          LOG.debug("Begin placement2");
        }

        long starttime = System.currentTimeMillis();
        int totalDecsn = 0;

        // Placement2 advances schedulingPhase itself, once per pool.
        totalDecsn = placement2();

        long exectime = System.currentTimeMillis() - starttime;

        if (LOG.isDebugEnabled())
        {
          LOG.debug("Placement2 made decision=" + totalDecsn
              + ", with run time " + exectime + "ms");
        }
      }

      /*
       * Preemption, under each resource pool, for policies that are under-used
       * more than their minimum, preempt the decisions used by policies that
       * borrow the most, from the most under-used one, etc to return the
       * borrowed resources. Return the deficits, and broadcast the preemption
       * requests
       */
      if (shouldRunPreemptPolicy())
      {
        if (LOG.isDebugEnabled())
        {
          LOG.debug("Begin preemption");
        }

        long starttime = System.currentTimeMillis();
        int totalDecsn = 0;

        // Reached only when preemption is enabled and the interval has elapsed, and always after
        // both placements in the cycle.
        totalDecsn = preemption();

        long exectime = System.currentTimeMillis() - starttime;

        if (LOG.isDebugEnabled())
        {
          LOG.debug("Preemption made decision=" + totalDecsn
              + ", with run time " + exectime + "ms");
        }
      }
    }
    catch (SSEnginePolicyException e)
    {

      LOG.warn("Scheduler thread interrupted. Exiting."
          + CommonUtility.getStackTrace(e));
    }
  }

  /**
   * Accumulate queue counters and notify the clients.
   */
  private void updateQueueCounters()
  {
    // Without a callout nothing would consume the counters, so they are not built at all.
    if (callout == null)
    {
      return;
    }

    List<SSQueueCounters> countersList = new ArrayList<SSQueueCounters>();

    List<SSQueue> ssQueueList = queuemgr.getQueueList();

    for (SSQueue ssQueue : ssQueueList)
    {
      // Fresh resources for each queue, so sums from one queue never carry into the next.
      SSResource minimum = SSResource.createResource();
      SSResource maximum = SSResource.createResource();
      SSResource reserve = SSResource.createResource();
      SSResource steady = SSResource.createResource();
      SSResource assign = SSResource.createResource();
      SSQueueCounters counters = new SSQueueCounters(ssQueue.getQueueName(),
          minimum, maximum, reserve, steady, assign);

      List<SSQueuePolicy> qPolicyList = ssQueue.getQueuePolicies();

      for (SSQueuePolicy qPolicy : qPolicyList)
      {

        // Sums the figures of every policy the queue has; a queue with no policies still reports
        // its fresh, empty counters.
        accQueueCounters(qPolicy, counters);
      }

      countersList.add(counters);
    }

    // One notification per cycle, carrying every queue in the queue manager's list.
    callout.notifyQueueCounters(countersList);
  }

  /**
   * Accumulate queue counters of each qpolicy.
   */
  private void accQueueCounters(SSQueuePolicy qPolicy, SSQueueCounters counters)
  {
    // Get pool totalResource to limit Maximum.
    SSResourcePoolPolicy poolPolicy = qPolicy.getResourcePoolPolicy();
    // The pool total is only used when the policy has no maximum of its own.
    SSResourcePool pool = poolPolicy.getResourcePool();
    SSResource total = pool.getTotalResource();

    SSResource minimum = qPolicy.getMinimum();
    if (minimum != null)
    {

      counters.getMinimum().addResource(minimum);
    }

    SSResource maximum = qPolicy.getMaximum();
    // Example: one policy with maximum 10 and another without a maximum in a pool with total 40
    // give a queue maximum of 50.
    if (maximum != null)
    {
      counters.getMaximum().addResource(maximum);
    }
    else
    {
      /* Without a maximum, the pool total resource is used */
      counters.getMaximum().addResource(total);
    }

    SSResource reserve = qPolicy.getReserve();

    if (reserve != null)
    {
      counters.getReserve().addResource(reserve);
    }

    /*
     * Steady shared is a real number, del the decimal part. Here maybe have a
     * little influence, but display will be more elegant.
     */
    SSResource steadyAssigned = qPolicy.getSteadyAssigned();
    // Each attribute is floored in the array from getAttributes before it is added, for example
    // 3.7 becomes 3.
    double[] steadyAttr = steadyAssigned.getAttributes();
    for (int i = 0; i < steadyAttr.length; i++)
    {
      steadyAttr[i] = Math.floor(steadyAttr[i]);
    }

    counters.getSteadyShare().addResource(steadyAssigned);

    SSResource assigned = qPolicy.getAssigned();
    // Assigned is added unrounded, unlike the steady share.
    counters.getAssignShare().addResource(assigned);
  }

  /**
   * Handle the decisions collected in the context: allocations, reservations,
   * reservation cancels and reservation updates.
   */
  private void handleDecision(SSSchedulerContext context)
  {

    // Decisions are applied in list order; a type other than the four handled here is ignored.
    // Callers clear the list after this returns.
    for (SSSchedulerDecision decision : context.getSchedulerDecisionList())
    {
      if (decision.getDecisionType() == SSSchedulerDecisionType.SCHEDULER_ALLOCATION)
      {
        handleAddDecision(decision.getDecision());
      }
      else if (decision.getDecisionType() == SSSchedulerDecisionType.SCHEDULER_RESERVATION)
      {
        handleReserveDecision(decision.getReservationDecision());
      }
      else if (decision.getDecisionType() == SSSchedulerDecisionType.SCHEDULER_RESERVATION_CANCEL)
      {
        handleUnreserveDecision(decision.getReservationDecision());
      }
      else if (decision.getDecisionType() == SSSchedulerDecisionType.SCHEDULER_RESERVATION_UPDATE) 
      {
        handleUpdReserveDecision(decision.getReservationDecision(), decision.getUpdatedRsvResource());
      }
    }
  }

  private void handleAddDecision(SSDecision decision)
  {
    // A null decision or an allocation no longer known to the allocation manager is dropped
    // without any notification.
    if (decision == null)
    {
      return;
    }

    SSAllocation alloc = allocmgr.getAllocation(decision.getAllocationReqId());

    if (alloc == null)
    {
      return;
    }

    // Holding the allocation lock makes the kill check, the resource-manager update and the policy
    // broadcast one step for other threads that also lock the allocation.
    synchronized (alloc)
    {
      /* Need to make sure the allocation is not removed */
      if (alloc.isReadyToBeKilled())
      {
        return;
      }

      /* Resource manager add the decision/comresc */
      /* Decision is added to allocation inside resource manager */
      if (resmgr.addDecisionAndWorkCopy(decision) == false)
      {
        /* Failed to add the decision, undo */
        alloc.removeDecision(decision.getDecisionId());
        return;
      }

      /*
       * Allocation has been modified, broadcast to all resource-pool-policies
       */
      policymgr.notifyDecision(decision,
          SSDecisionControlOperation.ADD_DECISION);
    }
    /* Free the alloc lock */

    if (callout != null)
    {

      callout.notifyDecision(decision, SSDecisionControlOperation.ADD_DECISION);
    }
  }

  private boolean shouldPreemptKillNow(SSLeafQueuePolicy leafQ,
      SSDecision decision, long now)
  {
    // With no warning period, the decision goes straight to the kill list and is reported as a
    // kill.
    if (preemptionWarnPeriodMs <=0)
    {
      leafQ.addPreemptKillEntry(decision, now);
      return true;
    }
    
    Long warnTime = leafQ.getPreemptWarnTime(decision);
    // First time this decision is preempted: record now as its warn time and report only a
    // warning.
    if( warnTime == null )
    {
      leafQ.addPreemptWarnEntry(decision, now);
      return false;
    }
    // Example: warn period 30000, warned at 1000. At now=31001 the difference 30001 exceeds the
    // period, so it moves to the kill list; at 31000 it is still only a warning.
    if (now - warnTime > preemptionWarnPeriodMs)
    {
      leafQ.removePreemptWarnEntry(decision);
      leafQ.addPreemptKillEntry(decision, now);
      return true;
    }
    
    return false;
  }
  
  private void handlePreemptOrKillDecision(SSLeafQueuePolicy leafQ, 
      SSDecision decision, long now)
  {
    // A null decision, for example one the allocation no longer holds, is ignored.
    if (decision == null)
    {
      return;
    }
    
    SSAllocation alloc = allocmgr.getAllocation(decision.getAllocationReqId());
    // Once the allocation is gone, both warn and kill entries are purged so they are not
    // revisited.
    if (alloc == null)
    {
      leafQ.removePreemptKillEntry(decision);
      leafQ.removePreemptWarnEntry(decision);
      return;
    }
    
    synchronized(alloc)
    {
      SSCompositeResource res = resmgr.getCompositeResource(decision.getResourceId());
      // The decision was released, or its node is unknown or removed, so nothing is left to
      // preempt and the bookkeeping entries are purged.
      if (alloc.getDecision(decision.getDecisionId()) == null 
          || res == null 
          || res.getStatus() == SSCompositeResourceStatus.REMOVED )
      {
        leafQ.removePreemptKillEntry(decision);
        leafQ.removePreemptWarnEntry(decision);
        return;
      }
      
      // A warning is reported as PREEMPT_DECISION on every call until the warn period passes;
      // after that the decision is reported as KILL_DECISION.
      if (shouldPreemptKillNow(leafQ, decision, now) == false)
      {
        if (LOG.isDebugEnabled())
        {
          LOG.debug("Inform decision<" + decision.getDecisionId() + "> of WARN preempt decision.");
        }
        
        if (callout != null)
        {
          callout.notifyDecision(decision, 
              SSDecisionControlOperation.PREEMPT_DECISION);
        }
      }
      else
      {
        if (LOG.isDebugEnabled())
        {
          LOG.debug("Inform decison<" + decision.getDecisionId()
              + "> of KILL preempt decision.");
        }
        
        if (callout != null)
        {
          callout.notifyDecision(decision, 
              SSDecisionControlOperation.KILL_DECISION);
        }
      }
    }
  }

  private void handleReserveDecision(SSReservation reservation)
  {
    if (reservation == null)
    {
      return;
    }

    // The reservation carries its own allocation, so no lookup in the allocation manager is
    // needed.
    SSAllocation alloc = reservation.getAllocation();
    if (alloc == null)
    {
      return;
    }

    synchronized (alloc)
    {
      /* Need to make sure the allocation is not removed */
      if (alloc.isReadyToBeKilled())
      {
        return;
      }

      /* Resource sched add the reservation */
      SSCompositeResource node = reservation.getNode();
      // If the node is missing or refuses the reservation, the allocation's copy is removed so
      // allocation and node stay consistent.
      if (node == null || node.reserve(reservation) == false)
      {
        /* Failed to add the reservation, undo */
        alloc.removeReservation(reservation);
        return;
      }

      /*
       * Allocation has been modified, broadcast to all resource-pool-policies
       */
      policymgr.updateRuntimeReserved(reservation,
          SSDecisionControlOperation.RESERVE_DECISION);
    }
    /* Free the alloc lock */

    if (callout != null)
    {
      // Only the reservation's decision is passed to the client, with the RESERVE_DECISION
      // operation.
      callout.notifyDecision(reservation.getDecision(),
          SSDecisionControlOperation.RESERVE_DECISION);
    }
  }

  private void handleUpdReserveDecision(SSReservation reservation, SSResource updateRes)
  {
    if (reservation == null)
    {
      return;
    }

    SSAllocation alloc = reservation.getAllocation();
    if (alloc == null)
    {
      return;
    }

    synchronized (alloc)
    {
      /* Need to make sure the allocation is not removed */
      if (alloc.isReadyToBeKilled())
      {
        return;
      }

      /* The reserved node must still exist */
      SSCompositeResource node = reservation.getNode();
      // Unlike a new reservation, the node itself is not changed here. Only the pool policy
      // accounting for this pool, queue and user is adjusted by updateRes, and no callout is made.
      if (node == null || node.getStatus() == SSCompositeResourceStatus.REMOVED)
      {
        return;
      }

      /*
       * Allocation has been modified, broadcast to all resource-pool-policies
       */
      String queue = alloc.getAttachedQueue();
      String user = alloc.getUser();
      String poolName = node.getPool().getPoolName();
      policymgr.updateRuntimeReserved(poolName, queue, user, updateRes,
          SSDecisionControlOperation.RESERVE_DECISION);
    }
    /* Free the alloc lock */
  }

  private void handleUnreserveDecision(SSReservation reservation)
  {
    if (reservation == null)
    {
      return;
    }

    SSAllocation alloc = reservation.getAllocation();
    if (alloc == null)
    {
      return;
    }

    synchronized (alloc)
    {
      /* Need to make sure the allocation is not removed */
      if (alloc.isReadyToBeKilled())
      {
        return;
      }

      /* Resource sched remove the reservation */
      SSCompositeResource node = reservation.getNode();
      // When the node cannot unreserve, nothing is changed or broadcast and the client is not
      // told.
      if (node == null || node.unreserve(reservation) == false)
      {
        return;
      }

      /*
       * Allocation has been modified, broadcast to all resource-pool-policies
       */
      policymgr.updateRuntimeReserved(reservation,
          SSDecisionControlOperation.UNRESERVE_DECISION);
    }
    /* Free the alloc lock */

    if (callout != null)
    {
      callout.notifyDecision(reservation.getDecision(),
          SSDecisionControlOperation.UNRESERVE_DECISION);
    }
  }

  private int preemption()
  {
    int totalDecsn = 0;
    long now = schedContext.getCurrentTime();

    // The interval for the next run is measured from the start of this run.
    lastPreemptionTime = now;
    List<SSResourcePoolPolicy> poolList = policymgr.getPoolPolicies();
    
    for(SSResourcePoolPolicy pool : poolList)
    {
      if (LOG.isTraceEnabled())
      {
        LOG.trace("preemption checking preempt warn for pool=<" +
            pool.getPolicyName() + ">");
      }
      // The policy gets the cutoff now minus the warn period and returns the warned decisions with
      // their leaf queue policies. Each one goes back through handlePreemptOrKillDecision, which
      // can promote it to a kill.
      Map<SSDecisionId, SSLeafQueuePolicy> deathRowMap = 
          pool.checkPreemptWarn(now - preemptionWarnPeriodMs);
      for(Map.Entry<SSDecisionId, SSLeafQueuePolicy> deathRowEntry: 
        deathRowMap.entrySet())
      {
        SSDecisionId decisionId = deathRowEntry.getKey();
        SSLeafQueuePolicy leafQ = deathRowEntry.getValue();
        
        String allocId = decisionId.getAllocReqId();
        SSAllocation alloc = allocmgr.getAllocation(allocId);
        // The allocation has left the allocation manager; if its decision is gone, getDecision can
        // yield null, which handlePreemptOrKillDecision ignores.
        if (alloc == null)
        {
          continue;
        }
        SSDecision decision = alloc.getDecision(decisionId);
        
        handlePreemptOrKillDecision(leafQ, decision, now);
      }
    }
    
    // Second pass: after existing warnings are processed, each pool looks for new decisions to
    // preempt.
    for (SSResourcePoolPolicy pool : poolList)
    {
      if (LOG.isDebugEnabled())
      {
        LOG.debug("preemption(): running preemption policy for pool=<"
            + pool.getPolicyName() + ">");
      }

      totalDecsn += preemption(pool, now);
    }

    return totalDecsn;
  }

  private int preemption(SSResourcePoolPolicy pool, long now)
  {
    int preemptCount = 0;

      // Clears blocks left from earlier runs, so every leaf queue is a candidate again.
      pool.unblockPreemptAll();
      
      /* First acc the underused amount over minimum */
      SSResource preemptFor = pool.accTotalUnderused();

      if (preemptFor.isZero())
      {
        if (LOG.isDebugEnabled())
        {
          LOG.debug("The preempt amount=" + preemptFor + "of pool<"
              + pool.getPolicyName() + "> is zero, no need to trigger "
              + "preemption");
        }
        return 0;
      }
      else
      {
        if (LOG.isDebugEnabled())
        {
          LOG.debug("Considering preemption for pool<"
              + pool.getPolicyName()
              + ">, the preempt amount=" + preemptFor);
        }
      }

      SSLeafQueuePolicy mostOverUsedLeafQ = pool
          .findMostOverusedLeafQByMinimum();

      if (mostOverUsedLeafQ == null)
      {
        if (LOG.isDebugEnabled())
        {
          LOG.debug("Considering preemption in pool<" + pool.getPolicyName()
              + "> with preempt amount=" + preemptFor
              + ", but mostOverUsedLeafQ=null, exiting");
        }
        return 0;
      }
      // Each pass either preempts one decision and lowers the amount, or blocks the queue so the
      // next lookup can pick another queue.
      while ( (preemptFor.isGTZero()) && (mostOverUsedLeafQ != null) )
      {
        if (LOG.isDebugEnabled())
        {
          LOG.debug("Considering mostOverUsedLeafQ<"
              + mostOverUsedLeafQ.getQueuePolicyName() + "> in pool<"
              + pool.getPolicyName() + "> with preempt amount=" + preemptFor
              + ".");
        }
        
        // The cap is counted per pool, since preemptCount starts at 0 for each pool.
        if (maxPreemptCountReached(preemptCount) == true) {
          if (LOG.isDebugEnabled())
          {
            LOG.debug("PreemptCount=" + preemptCount + "of pool<" 
                + pool.getPolicyName() + "> meet preemptionMaxPerInterval=" 
                + preemptionMaxPerInterval + ", exiting preemption");
          }
          break;
        }
        
        boolean madeDecision = mostOverUsedLeafQ.preemptOne(schedContext,
            preemptFor, resmgr);
        if (madeDecision == true)
        {
          // preemptOne leaves its decision in the context; it is read here and the context is
          // cleared below before the next pass.
          SSDecision decision = schedContext.getFirstPreemptDecision();
          
          handlePreemptOrKillDecision(mostOverUsedLeafQ, decision, now);
          
          // Example: with 8 units still to reclaim, a decision of capability 3 leaves 5, and the
          // loop ends once nothing above zero remains.
          preemptFor.decResource(decision.getCapability());

          schedContext.clearSchedulerDecision();
          preemptCount++;
        }
        else
        {
          mostOverUsedLeafQ.blockPreempt();
          if (LOG.isDebugEnabled())
          {
            LOG.debug("Block mostOverUsedLeafQ<"
                + mostOverUsedLeafQ.getQueuePolicyName()
                + ">, since we cannot preempt any "
                + "decision from it in pool<" + pool.getPolicyName() + ">.");
          }
        }

        mostOverUsedLeafQ = pool.findMostOverusedLeafQByMinimum();
      }// end while

    return preemptCount;
  }

  private boolean maxPreemptCountReached(int preemptCount)
  {
    // A non-positive cap means unlimited. Example with a cap of 5: counts 0 to 4 continue and the
    // sixth attempt stops at count 5.
    if(preemptionMaxPerInterval <= 0)
    {
      return false;
    }
    if (preemptCount >= preemptionMaxPerInterval)
      return true;
    else
      return false;
  }
  private boolean shouldRunPreemptPolicy()
  {
    if (preemptionEnable != true)
    {
      if (LOG.isDebugEnabled())
      {
        LOG.debug("shouldRunPreemptPolicy(): Preemption is not enabled by "
            + "configuration");
      }
      return false;
    }
    long now = schedContext.getCurrentTime();
    // Example: interval 15000, last run at 100000, now 110000; the gap of 10000 is below 15000, so
    // preemption is skipped this cycle.
    if ((now - this.lastPreemptionTime) < preemptionIntervalMs)
    {
      if (LOG.isDebugEnabled())
      {
        LOG.debug("shouldRunPreemptPolicy(): Preemption interval not reached "
            + "yet, now=" + now + ", lastPreemptionTime="
            + this.lastPreemptionTime + ", preemptionIntervalMs="
            + this.preemptionIntervalMs);
      }
      return false;
    }

    return true;
  }

  private int placement2(SSResourcePoolPolicy pool)
  {
    if (LOG.isTraceEnabled())
    {
      LOG.trace("Placement2 entering for pool=<" + pool.getPolicyName() + ">");
    }
    int totalDecsn = 0;

    // Only the highest priority leaf queue user policy of the pool is tried each pass; the loop
    // ends when the pool returns null.
    SSLeafQueueUserPolicy highPriorityLeafUser = pool
        .findHighestPriorityPolicy();
    if (LOG.isTraceEnabled())
    {
      LOG.trace("Placement2 highPriorityLeafUser=<"
          + ((highPriorityLeafUser != null) ? highPriorityLeafUser
              .getQueuePolicyName() : "NULL") + ">");
    }

    while (highPriorityLeafUser != null)
    {
      boolean madeDecision = false;
      // Updates the policy's assigned figure for placement2 before its allocations are tried.
      highPriorityLeafUser.setAssignedForPlacement2();
      if (LOG.isDebugEnabled())
      {
        LOG.debug("Placement2 considering highPriorityLeafUser=<"
            + highPriorityLeafUser.getQueuePolicyName() + "> from pool<"
            + pool.getPolicyName() + ">, assigned="
            + highPriorityLeafUser.getAssigned());
      }

      // Allocations are tried in set order and the first one that makes a decision ends the scan,
      // so each pass gives the user at most one decision.
      Set<SSAllocation> allocSet = highPriorityLeafUser.getAllocSet();
      Iterator<SSAllocation> iter = allocSet.iterator();
      // The leaf queue is only needed as the lock object that getNext synchronises on.
      SSLeafQueue leafQueue = (SSLeafQueue) (highPriorityLeafUser.getParent()
          .getQueue());
      while (iter.hasNext())
      {
        SSAllocation alloc = getNext(iter, leafQueue);
        if (LOG.isDebugEnabled())
        {
          LOG.debug("Placement2 considing allocation=<"
              + alloc.getAllocationReqeustId() + "> for highPriorityLeafUser=<"
              + highPriorityLeafUser.getQueuePolicyName() + ">, assigned="
              + highPriorityLeafUser.getAssigned());
        }
        try
        {
          // The pool-aware overload of scheduleDemand is used here, while placement1 calls the
          // overload without a pool.
          madeDecision = alloc.scheduleDemand(schedContext, pool);
        }
        catch (BitSetUtilityException bsue)
        {
          // A bitset error counts as no decision for that allocation, and the scan goes on to the
          // next one.
          LOG.error(CommonUtility.getStackTrace(bsue));
          madeDecision = false;
        }

        if (madeDecision == true)
        {
          if (LOG.isDebugEnabled())
          {
            LOG.debug("Placement2 made decision for allocation=<"
                + alloc.getAllocationReqeustId() + "> of highPriorityLeafUser=<"
                + highPriorityLeafUser.getQueuePolicyName() + ">");
          }
          break;
        }
      }
      /*
       * If the highPriorityLeafUser makes no decision, block it from further
       * decisions in this pool.
       */
      if (madeDecision == true)
      {
        handleDecision(schedContext);
        totalDecsn++;
        schedContext.clearSchedulerDecision();
      }
      else
      {
        if (LOG.isDebugEnabled())
        {
          LOG.debug("Placement2 block highPriorityLeafUser=<"
              + highPriorityLeafUser.getQueuePolicyName() + "> from pool<"
              + pool.getPolicyName() + ">");
        }
        // The blocked user is skipped by later lookups in this pool, which is what lets the loop
        // move on.
        highPriorityLeafUser.block();
      }

      highPriorityLeafUser = pool.findHighestPriorityPolicy();
    }

    return totalDecsn;
  }

  /**
   * Placement2 happens *after* the first placement. We need to live with which
   * ever decisions that the policy-manager tells us. The whole point of running
   * placement 2 is that, in placement one, some pools may have more underused
   * capacity, according to the final assignments for the policies, and we need
   * to allow the policies that exceed their target-allocation to get one
   * decision (max) assigned to them.
   * 
   * The process is as for each pool: while there are some underused queues that
   * can take on a single request-unit for a decision, find the queue with the
   * highest usage-priority, and try to schedule for that queue
   * 
   * @return The number of decisions made at this run.
   */
  private int placement2()
  {
    if (LOG.isTraceEnabled())
    {
      LOG.trace("placement2(): entering");
    }
    int totalDecsn = 0;

    List<SSResourcePoolPolicy> poolList = policymgr.getPoolPolicies();
    for (SSResourcePoolPolicy pool : poolList)
    {
      if (LOG.isDebugEnabled())
      {
        LOG.debug("Placement2 calling pool=<" + pool.getPolicyName() + ">");
      }
      /*
       * For pool, run an distributeRBal from <largest to smallest> to make up
       * additional resources onto the higher weighted queue
       */
      schedulingPhase++;
      schedContext.setSchedulingPhase(schedulingPhase);
      // The pool is rebalanced before its placement, so findHighestPriorityPolicy works on the
      // rebalanced figures.
      pool.distributeRBal();

      totalDecsn += this.placement2(pool);
      if (LOG.isDebugEnabled())
      {
        LOG.debug("Placement2 makes " + totalDecsn + " in pool=<"
            + pool.getPolicyName() + ">");
      }
    }

    if (LOG.isTraceEnabled())
    {
      LOG.trace("placement2(): exiting");
    }
    return totalDecsn;
  }

  /**
   * Placement1 for each leaf queue to find decisions to match the request
   * within the tolerable locality requirements, ie locality-delay.
   * 
   * @return The number of decisions made at this run.
   */
  private int placement1()
  {
    int totalDecsn = 0;

    // A private copy of the queue map's values, so removing inactive or exhausted queues never
    // touches the queue manager's map.
    List<SSLeafQueue> leafQs = new ArrayList<SSLeafQueue>(queuemgr
        .getSchedQueueMap().values());

    Iterator<SSLeafQueue> leafIter = leafQs.iterator();

    // Round robin: each pass gives a queue at most one decision and removes queues that make none,
    // restarting the iterator at the end. Example: with queues A and B, if A decides and B does
    // not, B is dropped and A is tried alone until it makes none; the loop ends when the list is
    // empty.
    while (leafIter.hasNext())
    {
      boolean madeDecision = false;
      SSLeafQueue leaf = leafIter.next();
      if (!leaf.isActive())
      {
        // The queue records why its allocations wait before it is taken out of this round.
        leaf.setPendingReason(SSPendingReasonType.QUEUE_INACTIVE);
        leaf.setPendingReasonUpdateTime(schedContext.getCurrentTime());
        leafIter.remove();
        if (LOG.isDebugEnabled())
        {
          LOG.debug("placement1skipping inactive queue=<"
              + leaf.getQueueName() + ">");
        }

        // Restarting here keeps the loop going while queues remain; on an empty list the new
        // iterator has no next element, so the loop ends.
        if (!leafIter.hasNext())
        {
          leafIter = leafQs.iterator();
        }
        continue;
      }

      // Allocations are tried in the sorted set's order, and the first decision ends the queue's
      // turn.
      SortedSet<SSAllocation> allocSet = leaf.getSortedAllocs();
      Iterator<SSAllocation> iter = allocSet.iterator();
      if (LOG.isDebugEnabled())
      {
        if (!iter.hasNext())
        {
          LOG.debug("placement1 skipping leaf queue=<"
              + leaf.getQueueName() + "> without any allocation");
        }
      }

      while (iter.hasNext())
      {
        SSAllocation alloc = getNext(iter, leaf);
        if (LOG.isDebugEnabled())
        {
          LOG.debug("placement1 considering allocation=<"
              + alloc.getAllocationReqeustId() + "> of queue=<"
              + leaf.getQueueName() + ">");
        }

        try
        {
          // A bitset error is logged and treated as no decision for this allocation.
          madeDecision = alloc.scheduleDemand(schedContext);
        }
        catch (BitSetUtilityException bsue)
        {
          LOG.error(CommonUtility.getStackTrace(bsue));
          madeDecision = false;
        }

        if (madeDecision == true)
        {
          if (LOG.isDebugEnabled())
          {
            LOG.debug("placement1 made decision for allocation=<"
                + alloc.getAllocationReqeustId() + "> of queue=<"
                + leaf.getQueueName() + ">");
          }

          handleDecision(schedContext);
          totalDecsn++;
          schedContext.clearSchedulerDecision();
          break;
        }
      }

      // After iterate through all allocations, no more decision could be made
      if (!madeDecision)
      {
        // A queue whose allocations all failed in this pass is not retried in this cycle.
        leafIter.remove();
        if (LOG.isDebugEnabled())
        {
          LOG.debug("placement1 did not produce any decision "
              + "removing queue=<" + leaf.getQueueName()
              + "> as candidate for this round");
        }
      }

      if (!leafIter.hasNext())
      {
        leafIter = leafQs.iterator();
      }
    }
    return totalDecsn;
  }
  
  private void runtimeReservationRBl()
  {
    tmpDropList.clear();
    // The policy manager fills the list with the reservations to drop; each is then released
    // through handleUnreserveDecision, which also notifies pools and the client.
    policymgr.runtimeReservationRBl(tmpDropList);
    for (SSReservation reservation : tmpDropList)
    {
      handleUnreserveDecision(reservation);
    }
  }

  private SSAllocation getNext(Iterator<SSAllocation> iter, SSLeafQueue queue)
  {
    SSAllocation alloc = null;
    // Only the iterator step is done under the leaf queue's sorted allocation set lock; scheduling
    // the returned allocation runs outside it.
    synchronized (queue.getSortedAllocs())
    {
      alloc = iter.next();
    }
    return alloc;
  }

  @Override
  public void init(SSCompositeResourceManager vResmgr,
      SSQueueManager vQueuemgr, SSAllocationManager vAllocmgr,
      SSResourcePoolPolicyManager vPolicymgr, SSConfig ssConf)
  {
    if (LOG.isTraceEnabled())
    {
      LOG.trace("Entering init()...");
    }

    resmgr = vResmgr;
    queuemgr = vQueuemgr;
    allocmgr = vAllocmgr;
    policymgr = vPolicymgr;

    // The context is built here from the resource manager's scheduling resource map, so run()
    // depends on init having been called.
    schedContext = new SSSchedulerContext(this, vResmgr.getSchedResMap());

    nodeLocalityDelayMs = ssConf.getLongValue(
        "ss.engine.scheduler.locality-delay-node-ms",
        SSConfig.SS_ENGINE_SCHEDULER_LOCALITY_DELAY_NODE_MS_DEFAULT);
    rackLocalityDelayMs = ssConf.getLongValue(
        "ss.engine.scheduler.locality-delay-rack-ms",
        SSConfig.SS_ENGINE_SCHEDULER_LOCALITY_DELAY_RACK_MS_DEFAULT);

    preemptionEnable = ssConf.getBooleanValue("ss.engine.scheduler.preemption-enable",
        false);
    LOG.info("Preemption enable is " + preemptionEnable + " with key "
        + "ss.engine.scheduler.preemption-enable");
    
    
    preemptionIntervalMs = ssConf.getLongValue(
        "ss.engine.scheduler.preemption-interval-ms",
        SSConfig.SS_ENGINE_SCHEDULER_PREEMPTION_INTERVAL_MS_DEFAULT);
    // A non-positive interval is replaced with the default.
    if(preemptionIntervalMs <= 0)
    {
      preemptionIntervalMs = SSConfig.SS_ENGINE_SCHEDULER_PREEMPTION_INTERVAL_MS_DEFAULT;
    }
    preemptionWarnPeriodMs = ssConf.getLongValue(
        "ss.engine.scheduler.preemption-warn-period-ms", 
        SSConfig.SS_ENGINE_SCHEDULER_PREEMPTION_WARN_PERIOD_MS_DEFAULT);
    if(preemptionWarnPeriodMs < 0)
    {
      preemptionWarnPeriodMs 
          = SSConfig.SS_ENGINE_SCHEDULER_PREEMPTION_WARN_PERIOD_MS_DEFAULT;
    }
    
    preemptionMaxPerInterval = ssConf.getIntValue(
        "ss.engine.scheduler.preemption-max-per-interval",
        SSConfig.SS_ENGINE_SCHEDULER_PREEMPTION_MAX_PER_INTERVAL_DEFAULT);
    // A configured 0 becomes -1, which maxPreemptCountReached treats as no cap, as it does any
    // non-positive value.
    if(preemptionMaxPerInterval == 0)
    {
      preemptionMaxPerInterval = -1;
    }

    disablePlacement1 = ssConf.getBooleanValue(
        "ss.internal.engine.scheduler-disable-placement1",
        false);
    LOG.info("Disable placement 1 is " + disablePlacement1 + " with key "
        + "ss.internal.engine.scheduler-disable-placement1");

    disablePlacement2 = ssConf.getBooleanValue(
        "ss.internal.engine.scheduler-disable-placement2",
        false);
    LOG.info("Disable placement 2 is " + disablePlacement2 + " with key "
        + "ss.internal.engine.scheduler-disable-placement2");

    reservationEnabled = ssConf.getBooleanValue(
        "ss.engine.scheduler.reservation-enable",
        true);
    LOG.info("Reservation enabled is " + reservationEnabled + " with key "
        + "ss.engine.scheduler.reservation-enable");
    
    // Preemption requires reservation to be enabled
    if (preemptionEnable && (reservationEnabled != true))
    {
      LOG.info("Preemption is enabled by configuration, "
          + "forcing reservation to be enabled.");
      reservationEnabled = true;
    }
    // The final reservation setting is passed to the context, whose isReserveEnabled check decides
    // whether run() does the rebalance.
    schedContext.setReserveEnable(reservationEnabled);
    schedContext
        .setStopAllocatingReservedResource(ssConf
            .getBooleanValue(
                "ss.engine.scheduler.stop-allocating-reserved-resource",
                false));
    LOG.info("Stop allocating reserved resource is "
        + schedContext.getStopAllocatingReservedResource() + " with key "
        + "ss.engine.scheduler.stop-allocating-reserved-resource");

    if (LOG.isTraceEnabled())
    {
      LOG.trace("Exiting init()...");
    }
  }

  @Override
  public void setCallOut(SSEngineCallout vCallout)
  {
    if (LOG.isDebugEnabled())
    {
      LOG.debug("Entering setCallOut()...");
    }

    callout = vCallout;
  }

  @Override
  public void setStartDelayTime(long seconds)
  {
    if (LOG.isDebugEnabled())
    {
      LOG.debug("Entering setStartDelayTime()...");
    }

    // A negative delay is ignored and the previous value is kept.
    if (seconds < 0)
    {
      return;
    }

    startDelayTime = seconds;
  }

  @Override
  public void stop()
  {
    if (LOG.isDebugEnabled())
    {
      LOG.debug("Entering stop()...");
    }

    // stop() only sets this flag.
    stopFlag = true;
  }

  @Override
  public SSCompositeResourceManager getResourceManager()
  {
    return resmgr;
  }

  @Override
  public SSQueueManager getQueueManager()
  {
    return queuemgr;
  }

  @Override
  public SSAllocationManager getAllocationManager()
  {
    return allocmgr;
  }

  @Override
  public SSResourcePoolPolicyManager getPoolPolicyManager()
  {
    return policymgr;
  }

  @Override
  public long getNodeLocalityDelayMs()
  {
    // Value loaded from configuration in init, with the node locality default when unset.
    return nodeLocalityDelayMs;
  }

  @Override
  public long getRackLocalityDelayMs()
  {
    // Value loaded from configuration in init, with the rack locality default when unset.
    return rackLocalityDelayMs;
  }
}
