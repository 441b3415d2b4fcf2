/*
 * Serves as the single entry point of the scheduler engine: it builds, wires and reinitializes the
 * composite-resource, queue, policy, user and allocation managers, and picks the scheduler that
 * runs on a timer. External calls to add or remove resources, allocations, queues and decisions,
 * and calls to query state, are routed to those managers, often across several of them in a fixed
 * order. A read-write lock guards every entry point. The write lock covers only the lifecycle
 * calls: init, reinitialize, start and stop. Every other operation takes the read lock, so these
 * operations can run at the same time as each other but never while the engine is being rebuilt or
 * its thread started or stopped. Call init before start, because start does nothing while no
 * scheduler exists.
 */
package com.huawei.scheduler.superior.engine;

import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.engine.allocation.SSAllocation;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationManager;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestControlOperation;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestControlOption;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestCreateContext;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestManageContext;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestManageOperation;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestManageOption;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestUpdateContext;
import com.huawei.scheduler.superior.engine.allocation.SSDecision;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionControlOperation;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionControlOption;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionId;
import com.huawei.scheduler.superior.engine.allocation.SSPendingReason;
import com.huawei.scheduler.superior.engine.allocation.SSReservation;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResource;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceControlOperation;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceControlOption;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManageOperation;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManageOption;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManager;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceStatus;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeUtility;
import com.huawei.scheduler.superior.engine.compositeresource.SSNodeLabels;
import com.huawei.scheduler.superior.engine.compositeresource.SSResourcePool;
import com.huawei.scheduler.superior.engine.conf.SSConfig;
import com.huawei.scheduler.superior.engine.exception.SSEngineAppSubmitException;
import com.huawei.scheduler.superior.engine.policy.SSResourcePoolPolicy;
import com.huawei.scheduler.superior.engine.policy.SSResourcePoolPolicyManager;
import com.huawei.scheduler.superior.engine.policy.SSResourcePoolPolicyUtility;
import com.huawei.scheduler.superior.engine.policy.SSSchedulerImpl;
import com.huawei.scheduler.superior.engine.query.SSAllocationInfo;
import com.huawei.scheduler.superior.engine.query.SSAllocationQueryFlag;
import com.huawei.scheduler.superior.engine.query.SSPoolPolicyInfo;
import com.huawei.scheduler.superior.engine.query.SSQueueInfo;
import com.huawei.scheduler.superior.engine.query.SSResourcePoolInfo;
import com.huawei.scheduler.superior.engine.queue.SSQueue;
import com.huawei.scheduler.superior.engine.queue.SSQueueManageOperation;
import com.huawei.scheduler.superior.engine.queue.SSQueueManageOption;
import com.huawei.scheduler.superior.engine.queue.SSQueueManager;
import com.huawei.scheduler.superior.engine.queue.SSQueueUtility;
import com.huawei.scheduler.superior.engine.user.SSUserManager;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Scheduler engine top implementation
 */
public class SSEngineImpl implements SSEngine {
    /**
     * Log of SSEngineImpl
     */
    private static final Log LOG = LogFactory.getLog(SSEngineImpl.class);

    /**
     * Flag of whether use basic scheduler or not
     */
    private static final String SSENGINE_CONFIG_USEBASICSCHEDULER = "com.huawei.scheduler.superior.engine.useBasicScheduler";

    /**
     * Default of whether use basic scheduler or not
     */
    private static final String SSENGINE_DEFAULT_USEBASICSCHEDULER = "false";

    /**
     * The name reserved queue
     */
    private static final String RESERVED_QUEUE_NAME = "default";

    /**
     * The composite resource manager
     */
    private SSCompositeResourceManager compositeResManager = new SSCompositeResourceManager();

    /**
     * The allocation manager
     */
    private SSAllocationManager allocManager = new SSAllocationManager();

    /**
     * The queue manager
     */
    private SSQueueManager queueManager = new SSQueueManager();

    /**
     * The resource pool policy manager
     */
    private SSResourcePoolPolicyManager policyManager = new SSResourcePoolPolicyManager();

    /**
     * The user manager
     */
    private SSUserManager userManager = new SSUserManager();

    /**
     * The scheduler
     */
    private SSScheduler scheduler;

    /**
     * Interval between scheduling runs in milliseconds
     */
    private long schedSleepMs = SSConfig.SS_ENGINE_SCHEDULER_SLEEP_MS_DEFAULT;

    /**
     * The scheduling thread name
     */
    private static String threadName = "Superior Scheduling Thread";

    /**
     * The scheduling thread executor
     */
    private ScheduledExecutorService schedExecutor;

    /**
     * The callout used by engine user
     */
    private SSEngineCallout callout;

    /**
     * Scheduler engine read-write lock
     */
    private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();

    /**
     * Scheduler engine read lock
     */
    private final Lock readLock = rwl.readLock();

    /**
     * Scheduler engine write lock
     */
    private final Lock writeLock = rwl.writeLock();

    /**
     * The flag of submission queue override
     */
    private boolean submissionQueueOverride = false;

    /**
     * Reads the submission-queue override flag and then, under the write lock, wires the managers
     * into each other. The order matters: the policy manager receives the queue,
     * composite-resource and allocation managers, and the allocation manager receives the user
     * manager only after that manager has been initialized. The scheduler is chosen and
     * initialized last, with every manager, and the static utilities are pointed at the same
     * instances. No scheduling thread is started here.
     */
    @Override
    public void init(SSConfig config, SSEngineCallout vCallout) {
        // The flag to control whether to override the default queue when
        // user submit
        // If true, override the default queue regardless user defined in
        // submission
        // If false, keep submission queue and ss queue consistent
        submissionQueueOverride = config.getBooleanValue("ss.engine.user.submissionQueueOverride", false);
        // The override flag is assigned before the write lock is taken, so it is not guarded by
        // the lock as the manager state is.
        LOG.info("Submission queue override is " + submissionQueueOverride + " with key "
                + "ss.engine.user.submissionQueueOverride");

        writeLock.lock();
        try {
            // The composite-resource manager and the queue manager both take their allocation-unit
            // bounds from the callout, so vCallout must be non-null before any manager is touched.
            this.compositeResManager.init(config, vCallout.getMinimumAllocUnit());
            this.queueManager.init(config, vCallout.getMinimumAllocUnit(), vCallout.getMaximumAllocUnit());
            this.queueManager.setCallOut(vCallout);
            this.policyManager.init(config, this.queueManager, this.compositeResManager, this.allocManager);
            this.getUserManager().init(config);
            // The allocation manager is built from the user manager, so the user manager must be
            // initialized on the line above first.
            this.allocManager.init(this.getUserManager());
            this.allocManager.setPolicyManager(this.policyManager);
            this.allocManager.setCallOut(vCallout);

            String schedulerName = config.getStringValue(SSENGINE_CONFIG_USEBASICSCHEDULER,
                    SSENGINE_DEFAULT_USEBASICSCHEDULER);
            this.schedSleepMs = config.getLongValue("ss.engine.scheduler.sleep-ms", SSConfig.SS_ENGINE_SCHEDULER_SLEEP_MS_DEFAULT);
            // Only the exact, case-sensitive string "true" selects the basic scheduler. Any other
            // value, including "TRUE", falls through to SSSchedulerImpl.
            if (schedulerName.equals("true")) {
                LOG.info("Using SSBasicScheduler() as scheduler");
                this.scheduler = new SSBasicScheduler();
            } else {
                LOG.info("Using SSSchedulerImpl as scheduler()");
                this.scheduler = new SSSchedulerImpl();
            }
            // The scheduler shares the same manager instances as the engine, so changes made
            // through the engine's manage calls are what each scheduling run sees.
            this.scheduler.init(this.compositeResManager, this.queueManager, this.allocManager, this.policyManager,
                    config);
            this.callout = vCallout;
            this.scheduler.setCallOut(vCallout);
            // These static utilities hold references to the current managers. They are re-pointed
            // here, and again in reinitialize, so that static callers use the live instances.
            SSCompositeUtility.init(this.compositeResManager);
            SSQueueUtility.init(queueManager);
            SSResourcePoolPolicyUtility.init(policyManager);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Rebuilds the engine from a new config while holding the write lock, so no manage, control or
     * query call runs in between. It shuts the scheduling executor down, waits a bounded time for
     * it, reinitializes each manager in place, and then creates a fresh scheduler. It does not
     * restart scheduling; the caller must call start afterwards.
     */
    @Override
    public void reinitialize(SSConfig config, SSEngineCallout vCallout) {
        LOG.info("Scheduler engine begins reinitialization.");
        // reinitialize the submission queue override variable
        submissionQueueOverride = config.getBooleanValue("ss.engine.user.submissionQueueOverride", false);
        LOG.info("Submission queue override is " + submissionQueueOverride + " with key "
                + "ss.engine.user.submissionQueueOverride");

        writeLock.lock();
        try {
            // The sleep interval is refreshed before the wait below, so the wait bound comes from
            // the new config value.
            schedSleepMs = config.getLongValue("ss.engine.scheduler.sleep-ms", SSConfig.SS_ENGINE_SCHEDULER_SLEEP_MS_DEFAULT);
            // stop scheduler thread
            if (LOG.isDebugEnabled()) {
                LOG.debug("Stop scheduler thread.");
            }

            // stop() takes the write lock again; this works because ReentrantReadWriteLock lets
            // the holding thread re-acquire its write lock.
            stop();
            if (schedExecutor != null && !schedExecutor.isTerminated()) {
                try {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Wait for scheduler thread to finish...");
                    }

                    // Waits at most this bounded time for a scheduling run that is still in
                    // progress. If the wait times out, reinitialization carries on anyway.
                    schedExecutor.awaitTermination(schedSleepMs, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupt during the wait is only logged. The interrupt status is not
                    // restored, and the managers are reinitialized regardless.
                    LOG.error(CommonUtility.getStackTrace(e));
                }
            }
            LOG.info("Scheduler thread has been stopped. Now begin to reinitialize composite resource manager.");

            // The composite-resource manager, allocation manager and queue manager are
            // reinitialized before the policy manager, which receives all three of them as
            // arguments.
            this.compositeResManager.reinit(config, vCallout.getMinimumAllocUnit());
            LOG.info("Successfully reinitialize composite resource manager. Now begin to reinitialize allocation manager.");

            this.allocManager.reinit();
            LOG.info("Successfully reinitialize allocation manager. Now begin to reinitialize queue manager.");

            queueManager.reinit(config, vCallout.getMinimumAllocUnit(), vCallout.getMaximumAllocUnit());
            LOG.info("Successfully reinitialize queue manager. Now begin to reinitialize policy manager.");

            policyManager.reinit(config, queueManager, compositeResManager, allocManager);
            LOG.info("Successfully reninitailize policy manager. Now begin to reinitialize user manager.");

            this.getUserManager().reinit(config);
            LOG.info("Successfully reinitialize user manager. Now begin to reinitialize scheduler.");

            // recreate the scheduler instance
            String schedulerName = config.getStringValue(SSENGINE_CONFIG_USEBASICSCHEDULER,
                    SSENGINE_DEFAULT_USEBASICSCHEDULER);
            // Same scheduler choice as in init: only the exact string "true" selects the basic
            // scheduler.
            if (schedulerName.equals("true")) {
                LOG.info("Using SSBasicScheduler() as scheduler");
                scheduler = new SSBasicScheduler();
            } else {
                LOG.info("Using SSSchedulerImpl as scheduler");
                scheduler = new SSSchedulerImpl();
            }

            // init the scheduler
            scheduler.init(this.compositeResManager, this.queueManager, this.allocManager, this.policyManager, config);

            // set call out
            this.callout = vCallout;
            // A new scheduler instance is created, so its callout must be set again; the old
            // instance is simply dropped.
            this.scheduler.setCallOut(vCallout);

            // init composite resource utility, queue utility and policy utility
            SSCompositeUtility.init(this.compositeResManager);
            SSQueueUtility.init(queueManager);
            SSResourcePoolPolicyUtility.init(policyManager);

            // now we don't restart the thread, users should call start API by themselves
        } finally {
            // The unlock sits in finally, so the write lock is released even if a manager reinit
            // throws. The completion message is logged in either case.
            writeLock.unlock();
            LOG.info("Scheduler engine finished reinitialization.");
        }
    }

    /**
     * Creates a single-thread scheduled executor and runs the scheduler repeatedly under the write
     * lock. It returns silently, without scheduling, when init has not run (scheduler is null) or
     * when delayTime is negative.
     */
    @Override
    public void start(long delayTime) {
        writeLock.lock();
        try {
            if (this.scheduler == null) {
                return;
            }
            // A zero delay is allowed and starts the first run immediately. Only negative values
            // are rejected.
            if (delayTime < 0L) {
                return;
            }
            // pass the start delay to the scheduler
            this.scheduler.setStartDelayTime(delayTime);
            // Each call creates a new executor and replaces the field. Any executor from an
            // earlier start is not shut down here.
            schedExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = Executors.defaultThreadFactory().newThread(r);
                    // Every scheduling thread gets the same fixed name, which makes it easy to
                    // find in thread dumps.
                    t.setName(threadName);

                    return t;
                }
            });

            // With fixed delay, the next run starts schedSleepMs after the previous run finishes,
            // so runs never overlap. For example, delayTime 5000 and schedSleepMs 1000 gives a
            // first run at 5 s, and each later run starts 1 s after the one before it returns.
            schedExecutor.scheduleWithFixedDelay(this.scheduler, delayTime, this.schedSleepMs, TimeUnit.MILLISECONDS);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Requests an orderly shutdown of the scheduling executor without waiting for it. A run
     * already in progress completes, and by the executor's default policy the periodic task is not
     * run again. Does nothing if start has never created an executor.
     */
    @Override
    public void stop() {
        writeLock.lock();
        try {
            if (this.schedExecutor == null) {
                return;
            }
            this.schedExecutor.shutdown();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Handle composite resource manage
     *
     * @param op         the detail operation type
     * @param opt        options for the operation
     * @param res        the composite resource
     * @param id         the id of the composite resource to update
     * @param selects     the selects of the composite resource to update
     * @return true if operation success, or false otherwise
     */
    private boolean compositeResourceManage(SSCompositeResourceManageOperation op,
            EnumSet<SSCompositeResourceManageOption> opt,
            SSCompositeResource res, String id, List<SSNodeLabels> selects) {
        // The caller already holds the read lock; taking it again is allowed because the read lock
        // is reentrant for the same thread.
        readLock.lock();
        try {
            boolean success = false;
            switch (op) {
            case ADD_COMPOSITERESOURCE:
                // For add, remove and update, a null resource leaves success false and the manager
                // is never called.
                if (res == null) {
                    break;
                }
                success = this.compositeResManager.addCompositeResource(res, opt);
                break;
            case REMOVE_COMPOSITERESOURCE:
                if (res == null) {
                    break;
                }
                // Removal goes through the engine's helper rather than straight to the manager, so
                // that removing a resource already gone from the cluster is reported as false.
                success = this.removeCompositeResource(res, opt);
                break;
            case UPDATE_COMPOSITERESOURCE:
                if (res == null) {
                    break;
                }
                success = this.compositeResManager.updateCompositeResource(res, opt);
                break;
            // The select update uses id and selects instead of res, which the public wrappers pass
            // in as null for this path.
            case UPDATE_COMPOSITERESOURCE_SELECT:
                success = this.updateCompositeResourceSelect(id, selects, opt);
                break;
            default:
                LOG.error("Unknown composite resource manage operation <" + op + ">");
                break;
            }
            return success;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Public entry for add, remove and update by resource object; id and selects are passed as
     * null, so UPDATE_COMPOSITERESOURCE_SELECT through this overload ends with a null id.
     */
    @Override
    public boolean compositeResourceManage(SSCompositeResourceManageOperation op,
            EnumSet<SSCompositeResourceManageOption> opt,
            SSCompositeResource res) {
        readLock.lock();
        try {
            return compositeResourceManage(op, opt, res, null, null);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Update the membership of composite resource
     *
     * @param op     the detail operation type
     * @param opt    options for the operation
     * @param id     the id of the composite resource to update
     * @param labels the selects of the composite resource to update
     * @return true if update successfully, or false otherwise
     */
    public boolean compositeResourceManage(SSCompositeResourceManageOperation op,
            EnumSet<SSCompositeResourceManageOption> opt, String id, List<SSNodeLabels> labels) {
        // Entry for label membership updates; res is passed as null, so only
        // UPDATE_COMPOSITERESOURCE_SELECT can succeed through this overload, while the other
        // operations stop at their null check.
        readLock.lock();
        try {
            return compositeResourceManage(op, opt, null, id, labels);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean compositeResourceControl(SSCompositeResourceControlOperation op,
            EnumSet<SSCompositeResourceControlOption> opt,
            String id) {
        readLock.lock();
        try {
            boolean success = false;

            // The status is set to OPEN whatever op and opt are; op is used only in the log
            // message below.
            success = compositeResManager.setCompositeResourceStatus(id, SSCompositeResourceStatus.OPEN);
            LOG.info("Execute composite resource control, the operation is <" + op + ">");

            return success;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Dispatches allocation-request add, remove and update. For add and update, a null
     * manageContext returns false without calling any manager. Remove does not need a context.
     */
    @Override
    public boolean allocationRequestManage(SSAllocationRequestManageOperation op,
            EnumSet<SSAllocationRequestManageOption> opt,
            String id,
            SSAllocationRequestManageContext manageContext) {
        readLock.lock();
        try {
            boolean success = false;
            switch (op) {
            case ADD_ALLOCATIONREQUEST:
                if (manageContext != null) {
                    // Only the creation part of the context is passed on for add, and only the
                    // update part for update.
                    success = addAllocation(id, manageContext.getCreationContext(), opt);
                }
                break;
            case REMOVE_ALLOCATIONREQUEST:
                success = removeAllocation(id, opt);
                break;
            case UPDATE_ALLOCATIONREQUEST:
                if (manageContext != null) {
                    success = updateAllocation(id, manageContext.getUpdateContext(), opt);
                }
                break;
            default:
                LOG.error("Unknown allocation reqeust manage operation <" + op + ">");
                break;
            }

            return success;
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean allocationRequestControl(SSAllocationRequestControlOperation op,
            EnumSet<SSAllocationRequestControlOption> opt,
            String id,
            String targetQueue) {
        // op is not inspected; every control request is carried out as a move to targetQueue.
        readLock.lock();
        try {
            boolean success = false;
            // So far we only support move allocation
            success = moveAllocation(id, targetQueue, opt);
            LOG.info("Execute allocation request control, the operation is <" + op + ">");
            return success;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Delegates queue add, remove and update to the queue manager under the read lock. For remove,
     * the queue argument is ignored. An unknown op logs an error and returns false.
     */
    @Override
    public boolean queueManage(SSQueueManageOperation op, EnumSet<SSQueueManageOption> opt, String queueName,
            SSQueue queue) {
        readLock.lock();
        try {
            boolean result = false;
            switch (op) {
            case ADD_QUEUE:
                result = this.queueManager.addQueue(queueName, queue, opt);
                break;
            case REMOVE_QUEUE:
                result = this.queueManager.removeQueue(queueName, opt);
                break;
            case UPDATE_QUEUE:
                result = this.queueManager.updateQueue(queueName, queue, opt);
                break;
            default:
                LOG.error("Unknown queue manage operation <" + op + ">");
                break;
            }
            return result;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Routes release and add decision requests. Release looks the decision up by allocReqId and
     * decisionId; add takes the decision object itself, and decisionId is not used.
     */
    @Override
    public boolean decisionControl(SSDecisionControlOperation op, EnumSet<SSDecisionControlOption> opt,
            String allocReqId, SSDecisionId decisionId, SSDecision decision) {
        readLock.lock();
        try {
            boolean result = false;
            switch (op) {
            case RELEASE_DECISION:
                result = this.releaseDecision(allocReqId, decisionId, opt);
                break;
            case ADD_DECISION:
                result = this.addDecision(allocReqId, decision, opt);
                break;
            default:
                LOG.error("Unknown decision control operation <" + op + ">");
                break;
            }

            return result;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Looks the resource up by its unique id first. If the id is unknown, false is returned and
     * the manager's remove is never called, so a duplicate REMOVE has no effect.
     */
    private boolean removeCompositeResource(SSCompositeResource res, EnumSet<SSCompositeResourceManageOption> opt) {
        // The resource might have been removed from the resource list already.
        // In this case, ignore the REMOVE operation.
        SSCompositeResource node = this.compositeResManager.getCompositeResource(res.getUniqueId());
        if (node == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Composite resource <" + res.getUniqueId()
                        + "> is not in the cluster. Ignore REMOVE operation");
            }

            return false;
        }

        return this.compositeResManager.removeCompositeResource(res.getUniqueId(), opt);
    }

    /**
     * Applies new label selects to a resource and detects a pool change by comparing the pool
     * reference read before and after the update. When the resource lands in a different pool, any
     * reservation held on it is dropped. The result reflects only the select update, not the
     * reservation handling.
     */
    private boolean updateCompositeResourceSelect(String id, List<SSNodeLabels> selects,
            EnumSet<SSCompositeResourceManageOption> opt) {
        boolean result = false;
        SSCompositeResource node = this.compositeResManager.getCompositeResource(id);
        if (node == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Composite resource <" + id + "> not found when update composite resource select.");
            }

            // An unknown id returns false before the manager is called.
            return result;
        }

        SSResourcePool oldPool = node.getPool();
        result = this.compositeResManager.updateCompositeResourceSelect(id, selects, opt);
        SSResourcePool newPool = node.getPool();
        // This is a reference comparison, so only a change of the pool object counts as a move. A
        // select update that leaves the resource in the same pool object keeps its reservation.
        if (newPool != oldPool) {
            SSReservation reservation = node.getReservation();
            if (reservation != null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("DROP_RESERVATION <" + reservation.getDecision().getDecisionId() + "> on node <"
                            + node.getUniqueId() + "> due to host member ship changed");
                }
            }
            // The reservation hosting on this node has been removed
            this.allocManager.removeReservation(reservation, true);
            LOG.info("Composite resource <" + id + "> has moved from old resource pool <" + oldPool.getPoolName()
                    + "> to new resource pool <" + newPool.getPoolName() + "> due to node label update.");
        }

        return result;
    }

    /**
     * Creates the allocation in the allocation manager, then submits it to the queue it is
     * attached to. With TRANSFER_STATE_FROM_PREVIOUS_ALLOCATION, it also removes the previous
     * allocation named in the create context. In that case the returned value is the removal
     * result, which replaces the submit result.
     */
    private boolean addAllocation(String id, SSAllocationRequestCreateContext createContext,
            EnumSet<SSAllocationRequestManageOption> opt) {
        readLock.lock();
        try {
            boolean result = false;
            // If creation fails, nothing reaches the queue manager and false is returned.
            if (!this.allocManager.createAllocation(id, createContext, opt)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("The result of allocation manager create allocation for <" + id
                            + " with create context " + createContext + " with option " + opt + " is false,"
                            + " add allocation returned.");
                }
                return false;
            }
            // The allocation is read back by id instead of being built here, so the queue gets
            // exactly the object the allocation manager stores.
            SSAllocation alloc = this.allocManager.getAllocation(id);
            result = this.queueManager.submitAllocationToQueue(alloc.getAttachedQueue(), alloc);
            if (opt.contains(SSAllocationRequestManageOption.TRANSFER_STATE_FROM_PREVIOUS_ALLOCATION)) {
                // The same option set is passed on, so KEEP_DECISION_ACROSS_ALLOCATION, if
                // present, also skips the queue removal for the previous allocation.
                result = this.removeAllocation(createContext.getPreviousAllocationId(), opt);
            }
            LOG.info("Added allocation <" + id + "> from user <" + createContext.getUser()
                    + "> in queue <" + createContext.getQueue() + ">");

            return result;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Removes an allocation from its queue and then from the allocation manager. With
     * KEEP_DECISION_ACROSS_ALLOCATION the queue lookup and removal are skipped, and the allocation
     * manager's removal decides the result alone.
     */
    private boolean removeAllocation(String id, EnumSet<SSAllocationRequestManageOption> opt) {
        readLock.lock();
        try {
            if (!opt.contains(SSAllocationRequestManageOption.KEEP_DECISION_ACROSS_ALLOCATION)) {
                SSAllocation alloc = this.allocManager.getAllocation(id);
                // An unknown id returns false before any state is changed.
                if (alloc == null) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Allocation <" + id + "> not found, remove allocation returned.");
                    }
                    return false;
                }
                // If the queue removal fails, the allocation stays in the allocation manager and
                // false is returned.
                if (!this.queueManager.removeAllocationFromQueue(alloc.getAttachedQueue(), alloc)) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Remove allocation <" + id + "> from queue " + alloc.getAttachedQueue()
                                + "failed, remove allocation returned.");
                    }
                    return false;
                }
            }
        
            LOG.info("Remove allocation <" + id + "> with options " + opt);

            // The options are forwarded, so the allocation manager sees the same flags that
            // controlled the queue step above.
            return this.allocManager.removeAllocation(id, opt);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Updates an allocation and lets the allocation manager record per-resource demand changes
     * into a map it fills in. Any recorded changes are then applied to the policy manager. This
     * happens even when the update reports failure, because the policy step checks only that the
     * map is non-empty.
     */
    private boolean updateAllocation(String id,
            SSAllocationRequestUpdateContext updateContext,
            EnumSet<SSAllocationRequestManageOption> opt) {
        readLock.lock();
        try {
            boolean success = false;
            // A new map per call, so demand deltas from concurrent updates never mix.
            Map<SSResource, Integer> deltaDemandTable = new HashMap<SSResource, Integer>();
            success = this.allocManager.updateAllocation(id, updateContext, opt, deltaDemandTable, this.compositeResManager);

            // update application related demand 
            if (!deltaDemandTable.isEmpty()) {
                // The allocation is looked up again by id so the policy manager is handed the
                // stored allocation.
                this.policyManager.updateDemand(deltaDemandTable, this.allocManager.getAllocation(id));
            }

            deltaDemandTable.clear();
            return success;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Moves an allocation between queues in a fixed order: remove it from the source queue, reduce
     * the source queue's usage if it is running, re-attach it in the allocation manager, submit it
     * to the target queue, and add the target queue's usage if it is running. It returns false at
     * the first step that fails, and earlier steps are not undone.
     */
    private boolean moveAllocation(String allocReqId, String targetQueue,
            EnumSet<SSAllocationRequestControlOption> opt) {
        readLock.lock();
        try {
            boolean success = false;
            SSAllocation alloc = this.allocManager.getAllocation(allocReqId);

            if (alloc == null) {
                LOG.error("Allocation " + allocReqId + " doesn't exist.");
                return success;
            }

            // remove alloction from source queue
            String sourceQueue = alloc.getAttachedQueue();
            success = this.queueManager.removeAllocationFromQueue(sourceQueue, alloc);
            if (!success) {
                LOG.error("Failed to remove allocation " + allocReqId + " from queue " + sourceQueue);
                return success;
            }

            // If allocation is already running, update running demand
            // and resource usage of source queue
            if (alloc.isAllocationRunning()) {
                this.queueManager.decUsage(alloc, true);
            }

            // Move allocation to target queue
            success = this.allocManager.moveAllocation(allocReqId, targetQueue);
            if (!success) {
                LOG.error("Failed to move allocation " + allocReqId + " to queue " + targetQueue);
                return success;
            }
            // Submit allocation to target queue
            success = this.queueManager.submitAllocationToQueue(targetQueue, alloc);
            if (!success) {
                LOG.error("Failed to submit allocation " + allocReqId + " to queue " + targetQueue);
                return success;
            }

            // If allocation is already running, update running demand
            // and resource usage of target queue.
            if (alloc.isAllocationRunning()) {
                this.queueManager.incUsage(alloc, null);
            }     

            LOG.info("Successfully move allocation <" + allocReqId + "> to queue <" + targetQueue + ">");

            return success;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Releases one decision of an allocation. The composite-resource manager's removal gates
     * everything else: only when it succeeds are policy usage, the allocation's decision list and
     * the queue usage updated, in that order, and only then is true returned.
     */
    private boolean releaseDecision(String allocReqId, SSDecisionId decisionId,
            EnumSet<SSDecisionControlOption> opt) {
        readLock.lock();
        try {
            boolean result = false;

            SSAllocation alloc = this.allocManager.getAllocation(allocReqId);
            // An unknown allocation returns false quietly; an unknown decision below is logged at
            // debug level.
            if (alloc == null) {
                return result;
            }

            SSDecision decision = alloc.getDecision(decisionId);
            if (decision == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Cannot release an unknown decision <" + decisionId + ">.");
                }

                return result;
            }

            if (this.compositeResManager.removeDecision(decision)) {
                this.policyManager.updateUsage(decision, SSDecisionControlOperation.RELEASE_DECISION);
                this.allocManager.releaseDecision(allocReqId, decisionId);
                // The queue's usage is reduced on every successful release, which keeps queue
                // usage in step with the decisions the allocation still holds.
                this.queueManager.decUsage(alloc, false);
                result = true;
            }
            if (result) {
                LOG.info("Release decision <" + decisionId + "> from allocation <" + allocReqId + ">.");
            }

            return result;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Adds a decision once both its resource and its allocation exist. The allocation is found
     * through the allocation id stored in the decision, and allocReqId is used only for the log
     * line and the allocation manager's add.
     */
    private boolean addDecision(String allocReqId, SSDecision decision, EnumSet<SSDecisionControlOption> opt) {
        readLock.lock();
        try {
            if (decision == null) {
                return false;
            }

            SSCompositeResource node = this.compositeResManager.getCompositeResource(decision.getResourceId());
            if (node == null) {
                return false;
            }
            SSAllocation alloc = this.allocManager.getAllocation(decision.getAllocationReqId());
            if (alloc == null) {
                return false;
            }

            // Locking on the allocation object makes the kill check and the decision add one step,
            // so a decision is not attached after another thread holding the same monitor marks
            // the allocation ready to be killed.
            synchronized (alloc) {
                if (alloc.isReadyToBeKilled()) {
                    return false;
                }
                // The decision is first placed on the composite resource. Only when that succeeds
                // is it recorded on the allocation and counted in policy usage; otherwise false is
                // returned with no other change.
                if (this.compositeResManager.addDecision(decision)) {
                    LOG.info("Add decision " + decision.getDecisionId() + " for allocation " + allocReqId);
                    this.allocManager.addDecision(allocReqId, decision);
                    this.policyManager.updateUsage(decision, SSDecisionControlOperation.ADD_DECISION);
                    return true;
                }
                return false;
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns the policy manager's policy for the named pool under the read lock.
     */
    @Override
    public SSResourcePoolPolicy policyQuery(String resourcePoolName) {
        readLock.lock();
        try {
            return this.policyManager.getPoolPolicy(resourcePoolName);
        } finally {
            readLock.unlock();
        }
    }


    /**
     * Validation reports failure only by throwing SSEngineAppSubmitException from the queue
     * manager. Reaching the return means the check passed, so true is the only value returned.
     */
    @Override
    public boolean submitApplicationCheck(SSSubmitApplicationContext submitContext) throws SSEngineAppSubmitException {
        readLock.lock();
        try {
            this.queueManager.canSubmitApplicationToQueue(submitContext);
            return true;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Rewrites the submission queue from the user's configured default queue in three cases:
     * override is on, no queue was given, or the reserved name "default" was given. For example, a
     * user submitting to "default" whose configured default is "q1" ends up in "q1". If the user
     * has no configured default, the submitted queue stays as it was.
     */
    @Override
    public void submissionQueueSelection(SSSubmitApplicationContext submitContext) {
        readLock.lock();
        try {
            // The null-or-empty check comes before the equals call, so a null queue never reaches
            // equals.
            if ((submissionQueueOverride)
                    || (CommonUtility.isNullOrEmptyString(submitContext.getQueue()))
                    || (submitContext.getQueue().equals(RESERVED_QUEUE_NAME))) {
                // We override the default queue as the queue in user's configuration
                String defaultQueue = this.getUserManager().getUserDefaultQueue(
                        submitContext.getUser(), submitContext.getUserGroup());
                if (!CommonUtility.isNullOrEmptyString(defaultQueue)) {
                    submitContext.setQueue(defaultQueue);
                }
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns the composite-resource manager's information for one named pool.
     */
    @Override
    public SSResourcePoolInfo resourcePoolQuery(String poolName) {
        readLock.lock();
        try {
            return this.compositeResManager.getResourcePoolInfo(poolName);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns information for every resource pool, as built by the composite-resource manager.
     */
    @Override
    public List<SSResourcePoolInfo> resourcePoolQueryAll() {
        readLock.lock();
        try {
            return this.compositeResManager.getResourcePoolInfoList();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Passes the queue name and the recursive and direct-child flags straight to the queue
     * manager.
     */
    @Override
    public List<SSQueueInfo> queueInfoQuery(String queueName, boolean isRecursive, boolean isDirectChild) {
        readLock.lock();
        try {
            return queueManager.getQueueInfoList(queueName, isRecursive, isDirectChild);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * A null or empty id asks the allocation manager for its list with no queue pending reason. A
     * known id adds the pending reason of that allocation's attached queue. An unknown id returns
     * null rather than an empty list.
     */
    @Override
    public List<SSAllocationInfo> allocationInfoQuery(String allocationId, EnumSet<SSAllocationQueryFlag> queryFlag) {
        readLock.lock();
        try {
            if ((allocationId == null) || (allocationId.isEmpty())) {
                return this.allocManager.getSSAllocationInfoList(allocationId, queryFlag, null);
            }
            SSAllocation alloc = this.allocManager.getAllocation(allocationId);
            if (alloc == null) {
                return null;
            }
            SSPendingReason queueReason = this.queueManager.getQueuePendingReason(alloc.getAttachedQueue());
            return this.allocManager.getSSAllocationInfoList(allocationId, queryFlag, queueReason);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public SSPoolPolicyInfo policyInfoQuery(String resourcePoolName) {
        readLock.lock();
        try {
            return this.policyManager.getSSPoolPolicyInfo(resourcePoolName);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * An unknown allocation id gets a new resource from createResource instead of null. A known
     * allocation computes its own headroom using the queue manager.
     */
    @Override
    public SSResource allocationHeadroom(String allocationId) {
        readLock.lock();
        try {
            SSResource headRoom = null;
            SSAllocation alloc = this.allocManager.getAllocation(allocationId);
            if (alloc == null) {
                headRoom = SSResource.createResource();
            } else {
                headRoom = alloc.getHeadroom(queueManager);
            }
            return headRoom;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Checks, without changing any state, whether the target queue can take one more running
     * application. The queue-wide running limit is checked first and the per-user limit second, so
     * when both are reached the message names the queue-wide limit. Passing returns true; failing
     * throws.
     */
    @Override
    public boolean moveApplicationCheck(String targetQueue, String user) throws SSEngineAppSubmitException {
        readLock.lock();
        try {
            // pre-check for moveApplication request, failing the request
            // before the state of the application is changed
            if (queueManager.isMaxRunningAllocReached(targetQueue)) {
                throw new SSEngineAppSubmitException("Running application on target queue has reached"
                        + " configured max running application.");
            }
            if (queueManager.isUserMaxRunningAllocReached(targetQueue, user)) {
                throw new SSEngineAppSubmitException("Running application on target queue has reached"
                        + " maximum running application for one user");
            }
            return true;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Every user-manager access in this class goes through this getter, which returns the instance
     * created when the engine was built.
     */
    private SSUserManager getUserManager() {
        return this.userManager;
    }

}
