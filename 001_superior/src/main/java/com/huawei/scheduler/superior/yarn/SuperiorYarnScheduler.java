/*
 * Runs an external scheduling engine (SSEngineImpl) as the ResourceManager's ResourceScheduler. RM
 * events arriving in handle and AM heartbeats arriving in allocate update YARN-side tables of
 * nodes, applications, attempts and queues. They are then forwarded to the engine as resource,
 * allocation-request and decision operations keyed by id strings. The engine answers through
 * notifyDecision and notifyQueueCounters, which only enqueue events on an AsyncDispatcher; its two
 * nested handlers turn decisions into allocated, reserved, preempted or killed containers and copy
 * queue counters onto the queues. rwl guards most entry points (write only in reinitialize), while
 * racerwl lets node and attempt removal exclude allocate and decision handling.
 */
package com.huawei.scheduler.superior.yarn;

import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.common.webservice.WSApplications;
import com.huawei.scheduler.superior.common.webservice.WSPolicies;
import com.huawei.scheduler.superior.common.webservice.WSPoliciesConf;
import com.huawei.scheduler.superior.common.webservice.WSQueueInfo;
import com.huawei.scheduler.superior.common.webservice.WSQueues;
import com.huawei.scheduler.superior.common.webservice.WSQueuesConf;
import com.huawei.scheduler.superior.common.webservice.WSResource;
import com.huawei.scheduler.superior.common.webservice.WSResourcePools;
import com.huawei.scheduler.superior.common.webservice.WSUsersConf;
import com.huawei.scheduler.superior.engine.SSEngine;
import com.huawei.scheduler.superior.engine.SSEngineCallout;
import com.huawei.scheduler.superior.engine.SSEngineImpl;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.SSSubmitApplicationContext;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestControlOperation;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestControlOption;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestManageContext;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestManageOperation;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestManageOption;
import com.huawei.scheduler.superior.engine.allocation.SSDecision;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionControlOperation;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionControlOption;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionId;
import com.huawei.scheduler.superior.engine.allocation.SSDemand;
import com.huawei.scheduler.superior.engine.allocation.SSLocality;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceControlOperation;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceControlOption;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManageOperation;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManageOption;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceStatus;
import com.huawei.scheduler.superior.engine.compositeresource.SSHostResource;
import com.huawei.scheduler.superior.engine.compositeresource.SSNodeLabels;
import com.huawei.scheduler.superior.engine.compositeresource.SSNodeLabelsManager;
import com.huawei.scheduler.superior.engine.conf.SSConfig;
import com.huawei.scheduler.superior.engine.conf.SSConfigBuilder;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueNamedUserPolicy;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueuePolicyConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSResourcePoolPolicyConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSResourcePoolsPolicyConfig;
import com.huawei.scheduler.superior.engine.conf.user.SSNamedUserConfig;
import com.huawei.scheduler.superior.engine.conf.user.SSUserConfig;
import com.huawei.scheduler.superior.engine.conf.user.SSUserGroupConfig;
import com.huawei.scheduler.superior.engine.conf.user.SSUsersConfig;
import com.huawei.scheduler.superior.engine.exception.SSEngineAppSubmitException;
import com.huawei.scheduler.superior.engine.policy.SSQueueCounters;
import com.huawei.scheduler.superior.engine.query.SSAllocationInfo;
import com.huawei.scheduler.superior.engine.query.SSAllocationQueryFlag;
import com.huawei.scheduler.superior.engine.query.SSPoolPolicyInfo;
import com.huawei.scheduler.superior.engine.query.SSQueueInfo;
import com.huawei.scheduler.superior.engine.query.SSResourcePoolInfo;
import com.huawei.scheduler.superior.engine.queue.SSQueueStatus;
import com.huawei.scheduler.superior.yarn.event.SSEngineCalloutDecisionEvent;
import com.huawei.scheduler.superior.yarn.event.SSEngineCalloutDecisionEventType;
import com.huawei.scheduler.superior.yarn.event.SSEngineCalloutQueueCounterEvent;
import com.huawei.scheduler.superior.yarn.event.SSEngineCalloutQueueCounterEventType;
import com.huawei.scheduler.superior.yarn.queue.SSYarnInternalQueue;
import com.huawei.scheduler.superior.yarn.queue.SSYarnLeafQueue;
import com.huawei.scheduler.superior.yarn.queue.SSYarnQueue;
import com.huawei.scheduler.superior.yarn.queue.acl.SSAclQueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configurable;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.hadoop.service.AbstractService;
import org.apache.hadoop.yarn.api.ApplicationConstants;
import org.apache.hadoop.yarn.api.records.ApplicationAttemptId;
import org.apache.hadoop.yarn.api.records.ApplicationId;
import org.apache.hadoop.yarn.api.records.ApplicationResourceUsageReport;
import org.apache.hadoop.yarn.api.records.Container;
import org.apache.hadoop.yarn.api.records.ContainerId;
import org.apache.hadoop.yarn.api.records.ContainerState;
import org.apache.hadoop.yarn.api.records.ContainerStatus;
import org.apache.hadoop.yarn.api.records.NodeId;
import org.apache.hadoop.yarn.api.records.Priority;
import org.apache.hadoop.yarn.api.records.QueueACL;
import org.apache.hadoop.yarn.api.records.QueueInfo;
import org.apache.hadoop.yarn.api.records.QueueUserACLInfo;
import org.apache.hadoop.yarn.api.records.Resource;
import org.apache.hadoop.yarn.api.records.ResourceOption;
import org.apache.hadoop.yarn.api.records.ResourceRequest;
import org.apache.hadoop.yarn.api.records.UpdateContainerRequest;
import org.apache.hadoop.yarn.event.AsyncDispatcher;
import org.apache.hadoop.yarn.event.EventHandler;
import org.apache.hadoop.yarn.exceptions.YarnException;
import org.apache.hadoop.yarn.exceptions.YarnRuntimeException;
import org.apache.hadoop.yarn.factories.RecordFactory;
import org.apache.hadoop.yarn.factory.providers.RecordFactoryProvider;
import org.apache.hadoop.yarn.proto.YarnServiceProtos;
import org.apache.hadoop.yarn.server.api.protocolrecords.NMContainerStatus;
import org.apache.hadoop.yarn.server.resourcemanager.RMAuditLogger;
import org.apache.hadoop.yarn.server.resourcemanager.RMContext;
import org.apache.hadoop.yarn.server.resourcemanager.ResourceManager;
import org.apache.hadoop.yarn.server.resourcemanager.nodelabels.RMNodeLabelsManager;
import org.apache.hadoop.yarn.server.resourcemanager.recovery.RMStateStore;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMApp;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMAppEvent;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMAppEventType;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMAppState;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.attempt.RMAppAttempt;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.attempt.RMAppAttemptEvent;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.attempt.RMAppAttemptEventType;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.attempt.RMAppAttemptState;
import org.apache.hadoop.yarn.server.resourcemanager.rmcontainer.RMContainer;
import org.apache.hadoop.yarn.server.resourcemanager.rmcontainer.RMContainerEventType;
import org.apache.hadoop.yarn.server.resourcemanager.rmcontainer.RMContainerFinishedEvent;
import org.apache.hadoop.yarn.server.resourcemanager.rmcontainer.RMContainerImpl;
import org.apache.hadoop.yarn.server.resourcemanager.rmcontainer.RMContainerRecoverEvent;
import org.apache.hadoop.yarn.server.resourcemanager.rmcontainer.RMContainerState;
import org.apache.hadoop.yarn.server.resourcemanager.rmnode.RMNode;
import org.apache.hadoop.yarn.server.resourcemanager.rmnode.RMNodeCleanContainerEvent;
import org.apache.hadoop.yarn.server.resourcemanager.rmnode.UpdatedContainerInfo;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.Allocation;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.NodeType;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.Queue;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.QueueMetrics;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.ResourceScheduler;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.SchedulerAppReport;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.SchedulerApplicationAttempt;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.SchedulerNodeReport;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.SchedulerUtils;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.common.QueueEntitlement;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.event.AppAddedSchedulerEvent;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.event.AppAttemptAddedSchedulerEvent;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.event.AppAttemptRemovedSchedulerEvent;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.event.AppRemovedSchedulerEvent;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.event.ContainerExpiredSchedulerEvent;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.event.NodeAddedSchedulerEvent;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.event.NodeLabelsUpdateSchedulerEvent;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.event.NodeRemovedSchedulerEvent;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.event.NodeResourceUpdateSchedulerEvent;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.event.NodeUpdateSchedulerEvent;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.event.SchedulerEvent;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.event.SchedulerEventType;
import org.apache.hadoop.yarn.server.utils.BuilderUtils;
import org.apache.hadoop.yarn.util.resource.ResourceCalculator;
import org.apache.hadoop.yarn.util.resource.Resources;
import org.apache.hadoop.yarn.webapp.NotFoundException;

/**
 * Three roles meet in one object. As ResourceScheduler it receives RM events and AM heartbeats. As
 * SSEngineCallout it receives the engine's decisions and queue counters. As EngineScheduler it
 * exposes the engine and builds the web-service views at the end of the class. Several tables
 * (engineNodeTab, engineAppAttemptTab, root, clusterResource, usedResource) are static, so the
 * static nested dispatcher classes reach them without a reference to this instance, and all
 * instances share them.
 */
public class SuperiorYarnScheduler extends AbstractService implements ResourceScheduler,
        Configurable, SSEngineCallout, EngineScheduler {

    /**
     * the logger of this scheduler plugin.
     */
    private static final Log LOG = LogFactory.getLog(SuperiorYarnScheduler.class);

    /**
     * the scheduler engine.
     */
    private final SSEngineImpl scheduler = new SSEngineImpl();

    /**
     * the yarn record factory
     */
    private static final RecordFactory RECORDFACTORY = RecordFactoryProvider
            .getRecordFactory(null);

    /**
     * the yarn configuration
     */
    private Configuration conf;

    /**
     * store queue name and its associating SSYarnQueue instance.
     */
    protected Map<String, SSYarnQueue> queueTab = new ConcurrentHashMap<String, SSYarnQueue>();

    /**
     * store leaf queue names and its associating instances.
     */
    private Map<String, Set<SSYarnQueue>> leafQueueTab = new ConcurrentHashMap<String, Set<SSYarnQueue>>();

    /**
     * store NodeId and its associating SuperiorYarnSchedulerNode instance.
     */
    private Map<NodeId, SuperiorYarnSchedulerNode> nodeTab = new ConcurrentHashMap<NodeId, SuperiorYarnSchedulerNode>();

    /**
     * store NodeId string and its associating SuperiorYarnSchedulerNode instance.
     */
    private static Map<String, SuperiorYarnSchedulerNode> engineNodeTab = new ConcurrentHashMap<String, SuperiorYarnSchedulerNode>();

    /**
     * store ApplicationId and its associating SuperiorYarnSchedulerApplication instance.
     */
    protected Map<ApplicationId, SuperiorYarnSchedulerApplication> applicationTab = new ConcurrentHashMap<ApplicationId, SuperiorYarnSchedulerApplication>();

    /**
     * store application attempt ID and its associating SuperiorYarnSchedulerAppAttempt instance.
     */
    protected static Map<String, SuperiorYarnSchedulerAppAttempt> engineAppAttemptTab = new ConcurrentHashMap<String, SuperiorYarnSchedulerAppAttempt>();

    /**
     * the root queue instance
     */
    private static SSYarnQueue root = null;

    /**
     * the RM context.
     */
    protected RMContext rmContext;

    /**
     * the minimum allocation resource.
     */
    private Resource minimumAllocation;

    /**
     * the maximum allocation resource.
     */
    private Resource maximumAllocation;

    /**
     * the total cluster resource.
     */
    private static Resource clusterResource = Resource.newInstance(0, 0);

    /**
     * the current used cluster resource.
     */
    private static Resource usedResource = Resource.newInstance(0, 0);

    /**
     * The Superior scheduler's configuration file directory, which is configured as "yarn.scheduler.superior.conf.dir" in yarn-site.xml.
     * It is HADOOP_CONF_DIR by default.
     */
    private String superiorConfDir;

    /**
     * The Superior scheduler's configuration.
     */
    private SSConfig ssConf;

    /**
     * True is user metric is enabled, otherwise false.
     */
    private boolean enableUserMetric = false;

    /**
     * The recovery timer in millisecond to wait for active NodeManagers
     */
    private long recoverySchedulerWaitTime = 0;

    /**
     * The time out value for active NodeManagers in millisecond.
     */
    protected int nmExpireInterval;

    /**
     * One calculator instance is shared by all instances. allocate passes it to
     * SchedulerUtils.normalizeRequests, and getResourceCalculator hands it out to callers.
     */
    private static final ResourceCalculator RESOURCECALCULATOR =
            new SuperiorYarnResourceCalculator();

    private static final List<String> EMPTY_RESOURCEPOOL = new ArrayList<String>();

    private static final Resource EMPTY_RESOURCE = Resources.clone(Resources.none());

    /**
     * Superior YARN scheduler related constants.
     */
    private static final String YARN_SCHEDULER_SUPERIOR_CONF_DIR = "yarn.scheduler.superior.conf.dir";

    /**
     * Read by both initScheduler and reinitialize. The resulting flag is handed to every
     * SSYarnLeafQueue and SSYarnInternalQueue that parseQueue creates, so a change only reaches
     * queues built after it is read.
     */
    private static final String YARN_SCHEDULER_SUPERIOR_ENABLE_USER_METRIC =
            "yarn.scheduler.superior.user-metrics.enable";

    /**
     * With this default, user metrics stay off unless the key is set to true in the configuration.
     */
    private static final boolean DEFAULT_ENABLE_USER_METRICS = false;

    private static final String EMPTY_STRING = "";

    /**
     * Used in two ways. parseQueue and removeQueueFromQueueTab cut the last segment off a full
     * name to get the leaf key. getCompleteQueueName uses it to tell a short name such as "b" from
     * a dotted one such as "a.b".
     */
    private static final String QUEUE_SPLITTER = ".";

    /**
     * The Superior scheduler local queue name prefix, leaf queue is named as "root.xxx".
     * If a queue name does not contain ".", it is a local queue name. Then, the complete queue name is prefixed with "root.".
     */
    private static final String COMPLETE_QUEUE_NAME_PREFIX = "root.";

    /**
     * Reserved default queue name.
     */
    private static final String RESERVED_DEFAULT_QUEUE = "default";

    /**
     * Chosen when getCompleteQueueName returns null, which happens when a short name matches leaf
     * queues under more than one parent.
     */
    private static final String ERROR_MSG_QUEUE_NOT_UNIQUE = "is not unique.";

    /**
     * Chosen when getCompleteQueueName returns the empty string, which happens when no leaf queue
     * carries the short name.
     */
    private static final String ERROR_MSG_QUEUE_NOT_EXIST = "does not exist";

    /**
     * Superior YARN scheduler's read/write lock.
     */
    private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();

    /**
     * Superior YARN scheduler's read lock.
     */
    private final Lock readLock = rwl.readLock();

    /**
     * Superior YARN scheduler's write lock.
     */
    private final Lock writeLock = rwl.writeLock();

    /**
     * Superior YARN scheduler's read/write lock used for racing between excusing scheduler decision.
     */
    private final ReentrantReadWriteLock racerwl = new ReentrantReadWriteLock();

    /**
     * Superior YARN scheduler's read lock used for racing between excusing scheduler decision.
     */
    private final Lock raceReadLock = racerwl.readLock();

    /**
     * Superior YARN scheduler's write lock used for racing between excusing scheduler decision.
     */
    private final Lock raceWriteLock = racerwl.writeLock();

    /**
     * Superior YARN scheduler's node label manager which is used for queue-label relation.
     */
    private RMNodeLabelsManager labelManager;

    /**
     * Superior YARN scheduler's max pending allocation limit for users.
     */
    private Map<String, Integer> userPendingLimits = new HashMap<String, Integer>();

    /**
     * Superior YARN scheduler's default max pending allocation limit for users.
     */
    private int defaultMaxPendingAlloc = -1;

    /**
     * Superior YARN scheduler's async dispatcher.
     */
    private AsyncDispatcher notificationDispatcher = null;

    /**
     * Timer that clears the release request cache once.
     */
    private Timer releaseCacheTimer = null;

    /**
     * Empty container list.
     */
    private static final List<Container> EMPTY_CONTAINER_LIST = new ArrayList<Container>();

    /**
     * Empty allocation.
     */
    private static final Allocation EMPTY_ALLOCATION = new Allocation(EMPTY_CONTAINER_LIST,
            Resources.createResource(0), null, null, null);

    /**
     * the default constructor of this scheduler plugin.
     */
    public SuperiorYarnScheduler() {
        // The service is registered under the fully qualified class name. The engine, the tables
        // and the locks are ready once the field initializers run, but the scheduler stays
        // unusable until setRMContext and serviceInit have run.
        super(SuperiorYarnScheduler.class.getName());
    }

    /**
     * Get Engine of Superior YARN scheduler
     *
     * @return The engine of Superior YARN
     */
    @Override
    public SSEngine getEngine() {
        // The engine object is created with this instance and never replaced. Callers therefore
        // always get the same instance that init and reinitialize configure.
        return this.scheduler;
    }

    /**
     * Accepts short or dotted names. A short name is resolved through leafQueueTab, and "a.b"
     * becomes "root.a.b". An ambiguous name throws with "is not unique", and an unknown short name
     * throws with "does not exist". A qualified name that resolves but was never built, such as
     * "root.nope", fails at the queueTab lookup with a different message.
     */
    @Override
    public QueueInfo getQueueInfo(String queueName, boolean includeChildQueues,
            boolean recursive) throws IOException {
        readLock.lock();
        try {
            // Trimming first means " default " resolves like "default". Without it the untrimmed
            // string would miss its leafQueueTab key.
            queueName = queueName.trim();
            String completeQueueName = getCompleteQueueName(queueName);
            if (completeQueueName == null || completeQueueName.isEmpty()) {
                String errMsg = completeQueueName == null ?
                        ERROR_MSG_QUEUE_NOT_UNIQUE : ERROR_MSG_QUEUE_NOT_EXIST;
                throw new IOException("Leaf queue <" + queueName + "> " + errMsg);
            }

            SSYarnQueue queue = queueTab.get(completeQueueName);
            if (queue == null) {
                throw new IOException("Cannot find queue <" + completeQueueName + ">");
            }
            return queue.getQueueInfo(includeChildQueues, recursive);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public List<QueueUserACLInfo> getQueueUserAclInfo() {
        readLock.lock();
        try {
            UserGroupInformation user = null;
            // If the caller's identity cannot be obtained, the method answers with an empty list
            // rather than failing the RM request.
            try {
                user = UserGroupInformation.getCurrentUser();
            } catch (IOException ioe) {
                return new ArrayList<QueueUserACLInfo>();
            }
            // ACL information is gathered from the tree's top. The root is found in queueTab under
            // the plain name "root" that parseQueue registers.
            SSYarnQueue rootQueue = queueTab.get("root");

            return SSAclQueue.getQueueUserAclInfo(rootQueue, user);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns the static field itself, not a copy. addNode, removeNode and updateNodeResource
     * change this object in place through Resources.addTo and subtractFrom, so a caller holding it
     * sees later changes.
     */
    @Override
    public Resource getClusterResource() {
        readLock.lock();
        try {
            return clusterResource;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Set from yarn.scheduler.minimum-allocation-mb and -vcores, with defaults 1024 MB and 1
     * vcore, in initScheduler and again in reinitialize.
     */
    @Override
    public Resource getMinimumResourceCapability() {
        readLock.lock();
        try {
            return minimumAllocation;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Set from yarn.scheduler.maximum-allocation-mb and -vcores, with defaults 8192 MB and 4
     * vcores. This is also the fallback for the per-queue overload below.
     */
    @Override
    public Resource getMaximumResourceCapability() {
        readLock.lock();
        try {
            return maximumAllocation;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Looks the name up directly in queueTab without resolving short names. "default" therefore
     * misses "root.default" and falls back to the global maximum, as do internal queues. allocate
     * relies on this method with the attempt's stored queue name.
     */
    @Override
    public Resource getMaximumResourceCapability(String queueName) {
        readLock.lock();
        try {
            SSYarnQueue queue = queueTab.get(queueName);
            if (queue == null) {
                LOG.error("Cannot find queue <" + queueName + ">, return global maximum resource capability.");
                return getMaximumResourceCapability();
            }
            if (!queue.isLeafQueue()) {
                LOG.error("queue <" + queueName + "> is not an leaf queue, return global maximum resource capability");
                return getMaximumResourceCapability();
            }
            return queue.getMaximumAllocationUnit();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Counts entries that addNode puts in and removeNode takes out. Nodes whose removal returned
     * early because they were unknown are not counted.
     */
    @Override
    public int getNumClusterNodes() {
        readLock.lock();
        try {
            return nodeTab.size();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Does the AM heartbeat work. It releases containers the AM gave back, normalizes and converts
     * new asks into engine demands, and pushes demand and blacklist changes to the engine under
     * the attempt id string. It then returns whatever containers the decision handler has already
     * placed on the attempt. No container is created synchronously here: allocation shows up on a
     * later heartbeat, after the engine's ADD decision has passed through the dispatcher.
     */
    @Override
    public Allocation allocate(ApplicationAttemptId appAttemptId,
            List<ResourceRequest> ask, List<ContainerId> release,
            List<String> blacklistAdditions, List<String> blacklistRemovals,
            List<UpdateContainerRequest> increaseRequests,
            List<UpdateContainerRequest> decreaseRequests) {
        // Container resizing is not supported: increaseRequests and decreaseRequests are ignored.
        // Locks are always taken as readLock, then raceReadLock, the same order the decision
        // handlers use. removeNode and removeApplicationAttempt take raceWriteLock while handle
        // holds readLock. An allocate call therefore never overlaps with a node or attempt being
        // torn down.
        readLock.lock();
        raceReadLock.lock();
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Calling allocate for application attempt <" + appAttemptId + ">.");
            }

            // The lookup goes by application id only and yields that application's current
            // attempt. A heartbeat carrying an older attempt id is therefore served against the
            // newest attempt.
            SuperiorYarnSchedulerAppAttempt attempt = getApplicationAttempt(appAttemptId);
            if (attempt == null) {
                LOG.info("Calling allocate on removed or non existant application <" + appAttemptId + ">");
                // The shared static empty allocation is returned. Its container list is the single
                // EMPTY_CONTAINER_LIST instance.
                return EMPTY_ALLOCATION;
            }

            // Release containers requested by the application
            releaseContainers(release, attempt);

            // The releases just above run before this check. A stopped attempt can still hand
            // containers back, but it receives no new asks or allocations.
            if (attempt.isStopped()) {
                LOG.info("Calling allocate on a stopped application <" + appAttemptId + ">");
                return EMPTY_ALLOCATION;
            }

            // This per-queue maximum, or the global one when the queue is unknown or internal, is
            // the upper bound that normalizeRequests enforces on each ask.
            Resource queueMaxAlloc = getMaximumResourceCapability(attempt.getQueueName());

            // Sanity check
            SchedulerUtils.normalizeRequests(ask, RESOURCECALCULATOR, usedResource,
                    minimumAllocation, queueMaxAlloc);

            // demandList stays null when there are no asks. The engine update below can still run
            // with a null demand list when only the blacklist changed.
            List<SSDemand> demandList = null;
            if (ask != null && !ask.isEmpty()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Got requests:");
                    for (int i = 0; i < ask.size(); i++) {
                        LOG.debug("request <" + ask.get(i).toString() +
                                "> with selection <" + ask.get(i).getNodeLabelExpression() + ">");
                    }
                }
                // Each ResourceRequest becomes an engine demand. The array is wrapped in a
                // fixed-size list, which is enough because the list is only read and one element's
                // flag is set.
                demandList = Arrays.asList(YarnUtility.convertToSuperiorDemand(ask));
                // The AM's own request is recognised as the first ask, before any AM request has
                // been seen, from a managed AM, that contains exactly one ResourceRequest. An ask
                // of three entries (node, rack, ANY) is not treated as the AM request. Recovering
                // attempts have the flag preset in addApplicationAttempt, so none of their demands
                // is marked master.
                if (!attempt.isAMResReqReceived() &&
                        !attempt.getUnmanagedAM() &&
                        ask.size() == 1) {
                    attempt.setAMResReqReceived(true);
                    attempt.setAMResource(ask.get(0).getCapability());
                    demandList.get(0).setIsMaster(true);
                }
            }
            // The engine is contacted only when asks or blacklist deltas are present. A heartbeat
            // that carries nothing new skips the update and just collects results.
            if ((ask != null && !ask.isEmpty()) ||
                    (blacklistAdditions != null && !blacklistAdditions.isEmpty()) ||
                    (blacklistRemovals != null && !blacklistRemovals.isEmpty())) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("update request for application attempt " + appAttemptId +
                            " demandList: " + (demandList != null ? demandList.size() : "null") +
                            " blacklistAdditions: " + (blacklistAdditions != null ? blacklistAdditions.size() : "null") + " " +
                            (blacklistAdditions != null ? blacklistAdditions.toString() : "") +
                            " blacklistRemovals: " + (blacklistRemovals != null ? blacklistRemovals.size() : "null") + " " +
                            (blacklistRemovals != null ? blacklistRemovals.toString() : ""));
                    if (demandList != null) {
                        for (SSDemand demand : demandList) {
                            LOG.debug("demand for application attempt " + appAttemptId +
                                    " " + demand.getLocalityString());
                        }
                    }
                }
                // update blacklist & resource request
                attempt.updateBlacklist(blacklistAdditions, blacklistRemovals);
                if (ask != null)
                    attempt.updateResourceRequests(ask);
                // update updates in engine
                SSAllocationRequestManageContext allocUpdate = new SSAllocationRequestManageContext();
                // The context bundles the demands and both blacklist deltas. It goes to the engine
                // under appAttemptId.toString(), the same key that addApplicationAttempt used when
                // creating the request and that engineAppAttemptTab uses.
                allocUpdate.createAllocationRequestUpdateContext(demandList, blacklistAdditions, blacklistRemovals);
                scheduler.allocationRequestManage(
                        SSAllocationRequestManageOperation.UPDATE_ALLOCATIONREQUEST,
                        EnumSet.of(SSAllocationRequestManageOption.NONE),
                        appAttemptId.toString(), allocUpdate);
            }

            // These are the containers that handleAddDecision added on the dispatcher thread
            // through attempt.allocate. The headroom is computed against the engine, and the
            // preempt set holds ids marked by handlePreemptDecision and cleared by
            // handleKillDecision.
            List<Container> newlyAllocatedContainers = attempt.pullNewlyAllocatedContainers();
            return new Allocation(
                        newlyAllocatedContainers,
                        attempt.getHeadroom(this.scheduler),
                        attempt.getPreemptContainerIdSet(),
                        null,
                        null,
                        attempt.pullUpdatedNMTokens()); /* NM token for the allocated containers */
        } finally {
            raceReadLock.unlock();
            readLock.unlock();
        }
    }

    /**
     * Returns null for a node that was never added or has been removed, so callers must check.
     */
    @Override
    public SchedulerNodeReport getNodeReport(NodeId nodeId) {
        readLock.lock();
        try {
            SuperiorYarnSchedulerNode node = nodeTab.get(nodeId);
            return node == null ? null : new SchedulerNodeReport(node);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Direct read of nodeTab, which is keyed by NodeId. engineNodeTab holds the same nodes keyed
     * by the NodeId string.
     */
    @Override
    public SuperiorYarnSchedulerNode getSchedulerNode(NodeId nodeId) {
        readLock.lock();
        try {
            return nodeTab.get(nodeId);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns null when the application is unknown or has no current attempt yet.
     */
    @Override
    public SchedulerAppReport getSchedulerAppInfo(
            ApplicationAttemptId appAttemptId) {
        readLock.lock();
        try {
            SuperiorYarnSchedulerAppAttempt attempt = getApplicationAttempt(appAttemptId);
            return attempt == null ? null : new SchedulerAppReport(attempt);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Like the report above, it reflects the application's current attempt whatever attempt number
     * the id carries.
     */
    @Override
    public ApplicationResourceUsageReport getAppResourceUsageReport(
            ApplicationAttemptId appAttemptId) {
        readLock.lock();
        try {
            SuperiorYarnSchedulerAppAttempt attempt = getApplicationAttempt(appAttemptId);
            return attempt == null ? null : attempt.getResourceUsageReport();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * root is static and assigned by parseQueue in initScheduler. It is null until serviceInit has
     * run and stays null if the engine reports no root queue.
     */
    @Override
    public QueueMetrics getRootQueueMetrics() {
        readLock.lock();
        try {
            // Return root queue metrics
            return root.getMetrics();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Unresolvable names (ambiguous or unknown) and names with no built queue both answer false
     * rather than throwing. The ACL check itself uses the resolved full name, so "b" and
     * "root.a.b" give the same answer when "b" is unique.
     */
    @Override
    public boolean checkAccess(UserGroupInformation callerUGI,
            QueueACL acl, String queueName) {
        readLock.lock();
        try {
            queueName = queueName.trim();
            String completeQueueName = getCompleteQueueName(queueName);
            if (completeQueueName == null || completeQueueName.isEmpty()) {
                if (LOG.isDebugEnabled()) {
                    String errMsg = completeQueueName == null ?
                            ERROR_MSG_QUEUE_NOT_UNIQUE : ERROR_MSG_QUEUE_NOT_EXIST;
                    LOG.debug("Leaf queue <" + queueName + "> " + errMsg);
                }
                return false;
            }
            SSYarnQueue queue = queueTab.get(completeQueueName);
            if (queue == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("ACL not found for queue access-type " + acl
                            + " for queue " + completeQueueName);
                }
                return false;
            }
            return SSAclQueue.checkAccess(callerUGI, acl, completeQueueName);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns null for names that are ambiguous, unknown or not built. Otherwise the queue itself
     * fills a fresh list with its attempt ids.
     */
    @Override
    public List<ApplicationAttemptId> getAppsInQueue(String queueName) {
        readLock.lock();
        try {
            queueName = queueName.trim();
            String completeQueueName = getCompleteQueueName(queueName);
            if (completeQueueName == null || completeQueueName.isEmpty()) {
                if (LOG.isDebugEnabled()) {
                    String errMsg = completeQueueName == null ?
                            ERROR_MSG_QUEUE_NOT_UNIQUE : ERROR_MSG_QUEUE_NOT_EXIST;
                    LOG.debug("Leaf queue <" + queueName + "> " + errMsg);
                }
                return null;
            }
            SSYarnQueue queue = queueTab.get(completeQueueName);
            if (queue == null) {
                return null;
            }
            List<ApplicationAttemptId> attempts = new ArrayList<ApplicationAttemptId>();
            queue.getAppsFromQueue(attempts);
            return attempts;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Get RMContainer for container ID
     *
     * @param containerId container ID
     * @return the RMContainer instance of this container
     */
    public RMContainer getRMContainer(ContainerId containerId) {
        // The container id's application id selects the application, and the container is searched
        // on its current attempt. A container of an earlier attempt is found only if the current
        // attempt holds it.
        readLock.lock();
        try {
            SuperiorYarnSchedulerAppAttempt attempt = getApplicationAttempt(
                    containerId.getApplicationAttemptId());
            return (attempt == null) ? null : attempt.getRMContainer(containerId);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Moves a running or pending application to another leaf queue in order. It resolves the
     * target name, returns early if the queue is unchanged, and runs the engine's submit check,
     * the ACL check, and a pending limit or the engine's move check. It then swaps the queue on
     * the YARN side and finally tells the engine with ALLOCATION_MOVE. Any failed check throws
     * YarnException before anything has changed.
     */
    @Override
    public synchronized String moveApplication(ApplicationId appId, String targetQueue)
            throws YarnException {
        readLock.lock();
        try {
            SuperiorYarnSchedulerApplication app = applicationTab.get(appId);
            if (app == null) {
                throw new YarnException("Application " + appId + " doesn't exist.");
            }
            SuperiorYarnSchedulerAppAttempt attempt = app.getCurrentAppAttempt();

            targetQueue = targetQueue.trim();
            String completeQueueName = getCompleteQueueName(targetQueue);
            if (completeQueueName == null || completeQueueName.isEmpty()) {
                String errMsg = completeQueueName == null ?
                        ERROR_MSG_QUEUE_NOT_UNIQUE : ERROR_MSG_QUEUE_NOT_EXIST;
                throw new YarnException("Leaf queue <" + targetQueue + "> " + errMsg);
            }
            targetQueue = completeQueueName;
            // The early return skips all checks when the resolved name equals the current one. For
            // example, moving from "root.a.b" to "b" when "b" is unique does nothing.
            if (attempt.getQueueName().equals(targetQueue)) {
                return attempt.getQueueName();
            }

            // Check if the target queue can accept the application, otherwise an exception is thrown
            UserGroupInformation userUgi = UserGroupInformation.createRemoteUser(attempt.getUser());
            // The user's groups come from a remote UGI built from the user name. The engine's
            // submit rules are judged with those groups.
            SSSubmitApplicationContext submitContext = new SSSubmitApplicationContext(targetQueue, attempt.getUser(),
                    new ArrayList<String>(Arrays.asList(userUgi.getGroupNames())));
            try {
                scheduler.submitApplicationCheck(submitContext);
            } catch (SSEngineAppSubmitException e) {
                String msg = "User <" + attempt.getUser() + "> cannot submit applications to queue <" +
                        submitContext.getQueue() + ">, " + e.getMessage();
                LOG.info(msg);
                throw new YarnException(msg);
            }

            // Check If the user in target queue's ACL, if yes will continue, otherwise will throw exception
            if (!(SSAclQueue.checkAccess(userUgi, QueueACL.SUBMIT_APPLICATIONS, targetQueue) ||
                    SSAclQueue.checkAccess(userUgi, QueueACL.ADMINISTER_QUEUE, targetQueue))) {
                // Either SUBMIT_APPLICATIONS or ADMINISTER_QUEUE on the target queue is enough to
                // pass.
                String msg = "User <" + userUgi.getUserName() + "> cannot move application from queue <" +
                        attempt.getQueueName() + "> to queue <" + targetQueue + ">. ACL check failed.";
                LOG.info(msg);
                throw new YarnException(msg);
            }

            // pending application: check the pending limit of the target queue
            if (attempt.isPending()) {
                // A pending application is held only to the target's pending limit, where -1 means
                // no limit. With a limit of 10 and 10 apps already pending, the move is refused.
                // Running applications skip this check and go through the engine's
                // moveApplicationCheck instead.
                SSYarnQueue queue = queueTab.get(targetQueue);
                if (queue.getMaxPendingAlloc() != -1 &&
                        queue.getMetrics().getAppsPending() >= queue.getMaxPendingAlloc()) {
                    String msg = "User <" + userUgi.getUserName() +
                            "> cannot move application from queue <" +
                            attempt.getQueueName() + "> to queue <" + targetQueue + ">." +
                            " Pending application on target queue has reached " +
                            "configured max pending application.";
                    LOG.info(msg);
                    throw new YarnException(msg);
                }
            } else { // otherwise let the engine check the move
                try {
                    scheduler.moveApplicationCheck(targetQueue, attempt.getUser());
                } catch (SSEngineAppSubmitException e) {
                    String msg = "User <" + userUgi.getUserName() +
                            "> cannot move application from queue <" +
                            attempt.getQueueName() + "> to queue <" + targetQueue +
                            ">, " + e.getMessage();
                    LOG.info(msg);
                    throw new YarnException(msg);
                }
            }
            // The detach, move and reattach happen under the attempt's monitor. Other blocks that
            // synchronize on the same attempt, such as pending-release handling and the
            // release-cache timer, never see the attempt half moved. The old attached queue must
            // be read before setAttachedQueue replaces it.
            synchronized (attempt) {
                SSYarnQueue target = queueTab.get(targetQueue);
                app.getAttachedQueue().removeAppAttempt(attempt);
                attempt.move(target);
                attempt.setSubmitQueueName(target.getQueueName());
                target.addAppAttempt(attempt, attempt.getUser());
                app.setAttachedQueue(target);
                app.setSubmitQueueName(targetQueue);
            }
            // notify superior scheduler to move
            scheduler.allocationRequestControl(
                    SSAllocationRequestControlOperation.ALLOCATION_MOVE,
                    EnumSet.of(SSAllocationRequestControlOption.NONE),
                    attempt.getApplicationAttemptId().toString(),
                    targetQueue);
            LOG.info("Successfully move application <" + appId + "> to queue <" + targetQueue + ">.");
            // Returns the complete name, so a caller that passed "b" gets back "root.x.b" when
            // that is the only leaf named "b".
            return targetQueue;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Bulk moves are refused outright. Every call throws, whatever the arguments.
     */
    @Override
    public void moveAllApps(String sourceQueue, String destQueue)
            throws YarnException {
        throw new YarnException(getClass().getSimpleName()
                + " does not support moving apps between queues");
    }

    /**
     * Every call throws. Applications must be killed one by one through the RM.
     */
    public void killAllAppsInQueue(String queueName) throws YarnException {
        throw new YarnException(getClass().getSimpleName()
                + " does not support kill apps in a queue");
    }

    /**
     * Queues change only through the engine configuration and reinitialize, never through this
     * call.
     */
    @Override
    public void removeQueue(String queueName) throws YarnException {
        throw new YarnException(getClass().getSimpleName()
                + " does not support removing queue");
    }

    /**
     * As with removal, new queues appear only when reinitialize rebuilds the tree from the
     * engine's queue list.
     */
    @Override
    public void addQueue(Queue newQueue) throws YarnException {
        throw new YarnException(getClass().getSimpleName()
                + " does not support adding queue");
    }

    /**
     * Entitlement changes are accepted and dropped without error, so callers see success while no
     * queue capacity changes.
     */
    @Override
    public void setEntitlement(String queue,
            QueueEntitlement entitlement) throws YarnException {
        // ignore
        return;
    }

    /**
     * Reservation (plan) queues do not exist here, so any caller asking for them gets an
     * exception.
     */
    @Override
    public Set<String> getPlanQueues() throws YarnException {
        throw new YarnException(getClass().getSimpleName()
                + " does not support reservation");
    }

    /**
     * Application priorities are not used: a missing priority becomes 0, which RMAppManager
     * writes back into the submission context.
     */
    @Override
    public Priority checkAndGetApplicationPriority(Priority priorityFromContext,
            String user, String queueName, ApplicationId applicationId)
            throws YarnException {
        // For example, a submission with no priority gets priority 0, and one with priority 5
        // keeps 5.
        return priorityFromContext == null ? Priority.newInstance(0) : priorityFromContext;
    }

    /**
     * Priority updates are refused. This matches the fixed maximum of 0 returned below.
     */
    @Override
    public void updateApplicationPriority(Priority newPriority,
            ApplicationId applicationId) throws YarnException {
        throw new YarnException(getClass().getSimpleName()
                + " does not support updating application priority");
    }

    /**
     * The cluster maximum priority is not configurable and stays 0.
     */
    @Override
    public void setClusterMaxPriority(Configuration vConf) throws YarnException {
        // nothing
    }

    /**
     * Reports 0, consistent with checkAndGetApplicationPriority, which never raises priorities.
     */
    @Override
    public Priority getMaxClusterLevelAppPriority() {
        return Priority.newInstance(0);
    }

    /**
     * Only the two dimensions that SSResource arrays carry, vcores and memory in that order, are
     * scheduled.
     */
    @Override
    public EnumSet<YarnServiceProtos.SchedulerResourceTypes> getSchedulingResourceTypes() {
        return EnumSet
                .of(YarnServiceProtos.SchedulerResourceTypes.CPU, YarnServiceProtos.SchedulerResourceTypes.MEMORY);
    }

    /**
     * Nothing is restored from the state store here. Running containers are rebuilt instead by
     * recoverContainersOnNode when each node re-registers with NODE_ADDED.
     */
    @Override
    public void recover(RMStateStore.RMState state) {
        // nothing
    }

    /**
     * the scheduler needs to maintain a reference to the RMContext.
     *
     * @param vRmContext RMContext
     */
    public void setRMContext(RMContext vRmContext) {
        // Must be called before serviceInit. initScheduler reads rmContext for the recovery flag,
        // the node label manager and the dispatcher registration.
        readLock.lock();
        try {
            rmContext = vRmContext;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Reloads engine configuration at runtime. The new config is parsed first without a lock.
     * Under the write lock, the allocation units and the user-metric flag are reset, the engine is
     * reinitialized, all reservations are dropped, the queue tree is reconciled with the engine's
     * new list, queue labels and pending limits are refreshed, and the engine is started with no
     * wait. The liveness interval and the recovery wait are not reread here.
     */
    @Override
    public void reinitialize(Configuration vConf, RMContext vRmContext) throws IOException {

        // The directory comes from the scheduler key, or else from the HADOOP_CONF_DIR environment
        // variable. Only when both are absent is the result null.
        String confDir = vConf.get(YARN_SCHEDULER_SUPERIOR_CONF_DIR,
                System.getenv(ApplicationConstants.Environment.HADOOP_CONF_DIR.key()));
        if (confDir == null) {
            throw new YarnRuntimeException("Cannot reinitialize Superior Scheduler Configuration file directory");
        }

        superiorConfDir = confDir;

        //make sure directory ends with '/'
        if (!superiorConfDir.endsWith("/")) {
            // Guarantees a trailing slash so file names can be appended directly, for example
            // "conf" becomes "conf/".
            superiorConfDir += "/";
        }
        // Parsing happens before the write lock, so readers are not blocked while files are read.
        // An exception here leaves the running engine and queues as they were, although
        // superiorConfDir has already been updated.
        ssConf = SSConfigBuilder.buildSSConfig(superiorConfDir);
        LOG.info("global configuration : " + ssConf.getGlobalConfiguration());
        LOG.debug("global wrong configuration : " + ssConf.getWrongGlobalConfiguration());

        if (LOG.isDebugEnabled()) {
            LOG.debug("Superior yarn scheduler wait for write lock");
        }
        // The write lock waits for every readLock holder: handle, allocate, the web queries, and
        // both dispatcher handlers, which use this same rwl. No event or decision is processed
        // while queues are rebuilt.
        writeLock.lock();
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Superior yarn scheduler gets write lock");
            }
            LOG.info("Superior yarn Scheduler begins reinitialization");
            minimumAllocation = Resources
                    .createResource(vConf.getInt("yarn.scheduler.minimum-allocation-mb", 1024),
                            vConf.getInt("yarn.scheduler.minimum-allocation-vcores", 1));
            maximumAllocation = Resources
                    .createResource(vConf.getInt("yarn.scheduler.maximum-allocation-mb", 8192),
                            vConf.getInt("yarn.scheduler.maximum-allocation-vcores", 4));
            enableUserMetric = vConf.getBoolean(YARN_SCHEDULER_SUPERIOR_ENABLE_USER_METRIC,
                    DEFAULT_ENABLE_USER_METRICS);

            LOG.info("Superior yarn scheduler begins to reinitialize scheduler engine.");
            // The engine must be reinitialized before the queue query below, because the YARN-side
            // tree is rebuilt from what the engine reports under its new configuration.
            scheduler.reinitialize(this.ssConf, this);
            LOG.info("Superior yarn scheduler successfully reinitialized scheduler engine. " +
                    "Now begin to reinitialize queue.");

            // drop all reservations and reinit queue
            dropAllReservations();
            // get queue info
            List<SSQueueInfo> queueInfoList = scheduler.queueInfoQuery(
                    "root", true, false);
            // init acl queue
            SSAclQueue.initQueueAcls(queueInfoList);

            // The query result is scanned for the entry named "root". That entry is the starting
            // point handed to reinitQueue.
            SSQueueInfo rootQ = null;
            for (SSQueueInfo q : queueInfoList) {
                if (q.getQueueName().equals("root")) {
                    rootQ = q;
                    break;
                }
            }
            if (rootQ == null) {
                LOG.error("Cannot find root queue.");
                // This return also skips reinitQueue, the label refresh, the pending-limit reload
                // and scheduler.start. The finally block still releases the write lock.
                return;
            }
            // The recursion starts at the existing static root. Null lists are passed because root
            // has no parent whose lists would need filling.
            reinitQueue(root, rootQ, null, null);
            if (LOG.isDebugEnabled()) {
                LOG.debug("queueTab contains " + queueTab.size() + "items");
            }
            // update all nodes' queue accessibility
            labelManager.reinitializeQueueLabels(getQueueToLabels());
            // Per-user pending limits are rebuilt from the new config. addApplication reads them
            // on the next submission.
            initUserPendingLimts(ssConf);

            LOG.info("Successfully reinitialize scheduler and queue. Start scheduler.");
            // Unlike serviceStart, which passes the recovery wait, the restart after
            // reconfiguration passes 0.
            scheduler.start(0L);
        } finally {
            writeLock.unlock();
            // Logged in finally, so the line also appears when reinitialization failed or returned
            // early.
            LOG.info("Superior yarn Scheduler finishd reinitialization");
        }
    }

    /**
     * Every RM scheduler event is handled under the read lock, so none overlaps a reinitialize.
     * Node and attempt removal also take raceWriteLock inside, which waits for running allocate
     * calls and decision handlers.
     */
    @Override
    public void handle(SchedulerEvent event) {
        readLock.lock();
        try {
            switch (event.getType()) {
                case NODE_ADDED: {
                    NodeAddedSchedulerEvent nodeAddedEvent = (NodeAddedSchedulerEvent) event;
                    // The node must be in nodeTab before recovery, because recoverContainersOnNode
                    // looks it up there for each recovered container.
                    addNode(nodeAddedEvent.getAddedRMNode());
                    recoverContainersOnNode(nodeAddedEvent.getContainerReports(),
                            nodeAddedEvent.getAddedRMNode());
                    // open composite resource in engine
                    RMNode node = nodeAddedEvent.getAddedRMNode();
                    // addNode registered the node with the engine as CLOSE. It is opened only
                    // here, after its recovered containers have been reported to the engine as
                    // ADD_DECISION.
                    scheduler.compositeResourceControl(
                            SSCompositeResourceControlOperation.OPEN_COMPOSITERESOURCE,
                            EnumSet.of(SSCompositeResourceControlOption.NONE),
                            node.getNodeID().toString());
                    break;
                }
                case NODE_REMOVED: {
                    NodeRemovedSchedulerEvent nodeRemovedEvent = (NodeRemovedSchedulerEvent) event;
                    // removeNode releases every container on the node and tells the engine to drop
                    // it. Unknown nodes only have their label activation removed.
                    removeNode(nodeRemovedEvent.getRemovedRMNode());
                    break;
                }
                case NODE_UPDATE: {
                    NodeUpdateSchedulerEvent nodeUpdatedEvent = (NodeUpdateSchedulerEvent) event;
                    // Launched containers are processed before completed ones for the same
                    // heartbeat.
                    nodeUpdate(nodeUpdatedEvent.getRMNode());
                    break;
                }
                case NODE_RESOURCE_UPDATE: {
                    NodeResourceUpdateSchedulerEvent nodeResourceUpdatedEvent = (NodeResourceUpdateSchedulerEvent) event;
                    // A total-resource change reported by the RM. Updates carrying the same
                    // resource only log a warning.
                    updateNodeResource(nodeResourceUpdatedEvent.getRMNode(),
                            nodeResourceUpdatedEvent.getResourceOption());
                    break;
                }
                case NODE_LABELS_UPDATE: {
                    // Each node's label set is applied on its own. updateLabelsOnNode skips nodes
                    // whose set is unchanged and nodes not in nodeTab.
                    NodeLabelsUpdateSchedulerEvent nodeLabelsUpdatedEvent =
                            (NodeLabelsUpdateSchedulerEvent) event;
                    // Iterate all labels
                    for (Map.Entry<NodeId, Set<String>> entry
                            : nodeLabelsUpdatedEvent.getUpdatedNodeToLabels().entrySet()) {
                        NodeId id = entry.getKey();
                        Set<String> labels = entry.getValue();
                        updateLabelsOnNode(id, labels);
                    }
                    break;
                }
                case APP_ADDED: {
                    AppAddedSchedulerEvent appAddedEvent = (AppAddedSchedulerEvent) event;
                    // Rejections here do not throw. addApplication sends APP_REJECTED to the RM
                    // dispatcher and returns.
                    addApplication(appAddedEvent.getApplicationId(),
                            appAddedEvent.getQueue(), appAddedEvent.getUser(),
                            appAddedEvent.getIsAppRecovering());
                    break;
                }
                case APP_REMOVED: {
                    AppRemovedSchedulerEvent appRemovedEvent = (AppRemovedSchedulerEvent) event;
                    // Unknown application ids only log a warning.
                    removeApplication(appRemovedEvent.getApplicationID(),
                            appRemovedEvent.getFinalState());
                    break;
                }
                case APP_ATTEMPT_ADDED: {
                    AppAttemptAddedSchedulerEvent appAttemptAddedEvent = (AppAttemptAddedSchedulerEvent) event;
                    // The two flags choose between transferring state from the previous attempt,
                    // recovering the attempt, and a fresh start when the attempt is registered
                    // with the engine.
                    addApplicationAttempt(
                            appAttemptAddedEvent.getApplicationAttemptId(),
                            appAttemptAddedEvent.getTransferStateFromPreviousAttempt(),
                            appAttemptAddedEvent.getIsAttemptRecovering());
                    break;
                }
                case APP_ATTEMPT_REMOVED: {
                    AppAttemptRemovedSchedulerEvent appAttemptRemovedEvent = (AppAttemptRemovedSchedulerEvent) event;
                    // The third flag decides whether running containers survive the attempt. It
                    // also decides whether the engine keeps their decisions.
                    removeApplicationAttempt(
                            appAttemptRemovedEvent.getApplicationAttemptID(),
                            appAttemptRemovedEvent.getFinalAttemptState(),
                            appAttemptRemovedEvent.getKeepContainersAcrossAppAttempts());
                    break;
                }
                case CONTAINER_EXPIRED: {
                    ContainerExpiredSchedulerEvent containerExpiredEvent =
                            (ContainerExpiredSchedulerEvent) event;
                    // An expired container is completed with EXPIRE status on the YARN side first,
                    // then released in the engine.
                    ContainerId containerid = containerExpiredEvent.getContainerId();
                    completedContainer(getRMContainer(containerid),
                            SchedulerUtils.createAbnormalContainerStatus(
                                    containerid,
                                    SchedulerUtils.EXPIRED_CONTAINER),
                            RMContainerEventType.EXPIRE);
                    // The engine identifies a container by a decision id derived from the
                    // container id. The same conversion is used everywhere a release is sent.
                    SSDecisionId decisionId = YarnUtility.convertToSuperiorDecisionId(containerid);
                    // The release goes under the application's current attempt id. If the
                    // application is gone, getCurrentAttemptIdFromContainerId yields "" and the
                    // release is sent with that id.
                    scheduler.decisionControl(
                            SSDecisionControlOperation.RELEASE_DECISION,
                            EnumSet.of(SSDecisionControlOption.NONE),
                            getCurrentAttemptIdFromContainerId(containerid),
                            decisionId, null);
                    LOG.info("Release expired Container <" + containerid + ">.");
                    break;
                }
                default:
                    // Event types not listed above are logged and dropped, so the scheduler keeps
                    // running.
                    LOG.error("Invalid eventtype " + event.getType() + ". Ignoring!");
                    break;
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * set the configuration of the scheduler.
     *
     * @param vConf configuration
     */
    public void setConf(Configuration vConf) {
        // Only stores the reference. initScheduler also assigns conf from the serviceInit
        // argument.
        readLock.lock();
        try {
            conf = vConf;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns whichever configuration was stored last, by setConf or by serviceInit.
     */
    public Configuration getConf() {
        readLock.lock();
        try {
            return conf;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Order matters. initScheduler must run first because it sets nmExpireInterval, which
     * createReleaseCache uses as its delay. Before that it is still 0 and the cache would be
     * cleared at once. initScheduler also needs setRMContext to have been called.
     */
    @Override
    public void serviceInit(Configuration vConf) throws Exception {
        readLock.lock();
        try {
            // open engine
            initScheduler(vConf);
            // Arms the one-shot timer that later audits and clears release requests that were
            // waiting for containers still being recovered.
            createReleaseCache();
            super.serviceInit(vConf);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public void serviceStart() throws Exception {
        readLock.lock();
        try {
            // recoverySchedulerWaitTime is nonzero only when work-preserving recovery is on: 10000
            // ms by default, otherwise 0. The engine thus gets time for nodes to re-register
            // before it schedules.
            scheduler.start(recoverySchedulerWaitTime);
            super.serviceStart();
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public void serviceStop() throws Exception {
        // The timer and dispatcher are stopped before the lock is taken, so no queued decision or
        // cache cleanup runs after the service stops.
        if (releaseCacheTimer != null) {
            releaseCacheTimer.cancel();
        }
        if (notificationDispatcher != null) {
            notificationDispatcher.stop();
        }
        readLock.lock();
        try {
            super.serviceStop();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns all live containers of the application's current attempt except its AM container,
     * for a new attempt to take over. Unmanaged-AM applications get an empty list because their AM
     * has no container.
     */
    @Override
    public List<Container> getTransferredContainers(
            ApplicationAttemptId currentAttempt) {
        readLock.lock();
        try {
            ApplicationId appId = currentAttempt.getApplicationId();
            SuperiorYarnSchedulerApplication app = applicationTab.get(appId);
            List<Container> containerList = new ArrayList<Container>();
            // The RM's own application record is used twice: for the unmanaged-AM flag, and below
            // for the current attempt's master container id.
            RMApp appImpl = this.rmContext.getRMApps().get(appId);
            if (appImpl.getApplicationSubmissionContext().getUnmanagedAM()) {
                return containerList;
            }
            Collection<RMContainer> liveContainers =
                    app.getCurrentAppAttempt().getLiveContainers();
            ContainerId amContainerId = rmContext.getRMApps().get(appId)
                    .getCurrentAppAttempt().getMasterContainer().getId();
            // Comparison is by container id. The container whose id equals the RM attempt's master
            // container is left out and every other one is handed over.
            for (RMContainer rmContainer : liveContainers) {
                if (!rmContainer.getContainerId().equals(amContainerId)) {
                    containerList.add(rmContainer.getContainer());
                }
            }
            return containerList;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * add a node to the scheduler.
     *
     * @param node the RMnode instance.
     */
    private void addNode(RMNode node) {
        // The same wrapper is stored twice: in nodeTab under NodeId for YARN calls, and in
        // engineNodeTab under NodeId.toString(), the string that engine decisions carry as their
        // resource id.
        SuperiorYarnSchedulerNode snode = new SuperiorYarnSchedulerNode(
                node, false);
        nodeTab.put(node.getNodeID(), snode);
        engineNodeTab.put(node.getNodeID().toString(), snode);
        // Cluster capacity grows by the node's total. For example, adding an 8192 MB/8 vcore node
        // to a 16384 MB/16 vcore cluster gives 24576 MB/24 vcores.
        Resources.addTo(clusterResource, snode.getTotalResource());
        LOG.info("Added node <" + node.getNodeAddress() + ">, clusterResource: ["
                + clusterResource + "]");
        // Activate the node in the label manager
        if (labelManager != null) {
            // A null label manager is tolerated. It is assigned only in initScheduler.
            labelManager.activateNode(node.getNodeID(), snode.getTotalResource());
        }

        // notify superior engine
        SSHostResource res = YarnUtility.convertToSuperiorHostResource(node, labelManager);
        // The node enters the engine closed. The NODE_ADDED branch of handle opens it after
        // container recovery.
        res.setStatus(SSCompositeResourceStatus.CLOSE);
        scheduler.compositeResourceManage(
                SSCompositeResourceManageOperation.ADD_COMPOSITERESOURCE,
                EnumSet.of(SSCompositeResourceManageOption.NONE),
                res);
        // Root's available metric is recomputed as cluster total minus allocated, now that the
        // total has grown.
        updateRootAvailableResMetrics();
    }

    /**
     * Remove a node from the scheduler.
     *
     * @param node RMNode instance.
     */
    private void removeNode(RMNode node) {
        // The race write lock waits for allocate calls and decision handlers in progress and
        // blocks new ones. No decision can place a container on this node while its containers are
        // being released.
        raceWriteLock.lock();
        try {
            // Remove node label
            if (labelManager != null) {
                // The node is deactivated in the label manager even when nodeTab has no entry for
                // it.
                labelManager.deactivateNode(node.getNodeID());
            }
            SuperiorYarnSchedulerNode snode = nodeTab.get(node.getNodeID());
            if (snode == null) {
                return;
            }
            // Capacity shrinks by the node's total before its containers are released.
            Resources.subtractFrom(clusterResource, snode.getTotalResource());
            // A copy is iterated because completedContainer releases each container from this same
            // node, which would otherwise change the collection during the loop.
            Collection<RMContainer> containers = snode.getCopiedListOfRunningContainers();
            // release containers
            for (RMContainer container : containers) {
                // Each running container is completed as LOST with KILL on the YARN side, then its
                // decision is released in the engine under the application's current attempt id.
                completedContainer(container,
                        SchedulerUtils.createAbnormalContainerStatus(
                                container.getContainerId(),
                                SchedulerUtils.LOST_CONTAINER), RMContainerEventType.KILL);
                // notify superior scheduler to release
                SSDecisionId decisionId =
                        YarnUtility.convertToSuperiorDecisionId(container.getContainerId());
                scheduler.decisionControl(
                        SSDecisionControlOperation.RELEASE_DECISION,
                        EnumSet.of(SSDecisionControlOption.NONE),
                        getCurrentAttemptIdFromContainerId(container.getContainerId()),
                        decisionId, null);
            }
            // A reservation on the node is completed too. Because the container is RESERVED,
            // completedContainer only unreserves it on the attempt, and no engine release is sent
            // for it.
            RMContainer reservedContainer = snode.getReservedContainer();
            if (reservedContainer != null) {
                completedContainer(reservedContainer,
                        SchedulerUtils.createAbnormalContainerStatus(
                                reservedContainer.getContainerId(),
                                SchedulerUtils.LOST_CONTAINER), RMContainerEventType.KILL);
            }

            // notify superior engine to remove composite resource
            SSHostResource res = YarnUtility.convertToSuperiorHostResource(node, labelManager);
            // The engine drops the composite resource, built from the RMNode in the same way as
            // when it was added.
            scheduler.compositeResourceManage(
                    SSCompositeResourceManageOperation.REMOVE_COMPOSITERESOURCE,
                    EnumSet.of(SSCompositeResourceManageOption.NONE),
                    res);

            // The tables are cleared last because completedContainer looks the node up in nodeTab.
            // Removing it earlier would make every release above return early as "unknown node".
            nodeTab.remove(node.getNodeID());
            engineNodeTab.remove(node.getNodeID().toString());
            updateRootAvailableResMetrics();
            LOG.info("Removed node <" + node.getNodeAddress() + ">, clusterResource: ["
                    + clusterResource + "]" );
        } finally {
            raceWriteLock.unlock();
        }
    }

    /**
     * Release an allocated container on a node.
     *
     * @param rmContainer RMContainer instance
     * @param containerStatus the ContainerStatus of the container.
     * @param event the RMContainerEventType that cause release.
     */
    protected synchronized void completedContainer(RMContainer rmContainer,
            ContainerStatus containerStatus, RMContainerEventType event) {

        // Callers pass getRMContainer results directly, so unknown ids arrive as null and end here
        // without effect.
        if (rmContainer == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Null container completed...");
            }
            return;
        }

        Container container = rmContainer.getContainer();

        // The owning attempt is the application's current attempt, found through the container's
        // application id.
        SuperiorYarnSchedulerAppAttempt attempt =
                getApplicationAttempt(container.getId().getApplicationAttemptId());
        ApplicationId appId =
                container.getId().getApplicationAttemptId().getApplicationId();
        SuperiorYarnSchedulerNode node = nodeTab.get(container.getNodeId());
        // Without an attempt nothing is released, not even on the node. The node lookup above is
        // only used for the log text.
        if (attempt == null) {
            LOG.info("Unknown application <" + appId + "> released container <" + container.getId()
                    + "> on node <" + node + "> with event <" + event + ">");
            return;
        }
        // Without a node wrapper the attempt is not informed either. The container stays live on
        // the attempt.
        if (node == null) {
            LOG.info("Container <" + container.getId() + "> is running on an unknow node <" + container.getNodeId()
                    + ">. Cannot rlease this container.");
            return;
        }

        // Inform the attempt
        if (rmContainer.getState() == RMContainerState.RESERVED) {
            // A reserved container only gives up the reservation at its priority on this node. It
            // was never allocated, so the node release and metrics update are skipped.
            attempt.unreserve(rmContainer.getReservedPriority(), node);
        } else {
            // For a real container, the attempt records completion before the node frees the
            // resource. The root available metric is then recomputed.
            attempt.containerCompleted(rmContainer, containerStatus, event);
            // Inform the node
            node.releaseContainer(container.getId(), true);
            updateRootAvailableResMetrics();
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Application attempt <" + attempt.getApplicationAttemptId()
                    + "> released container <" + container.getId()
                    + "> on node <" + node + "> with event <" + event + ">");
        }
    }

    /**
     * Add an application to the scheduler.
     *
     * @param applicationId the ID of the application.
     * @param queueName  the queue name of the application.
     * @param user submit user of the application.
     * @param isAppRecovering True if this is an application recovering, else false.
     */
    public void addApplication(ApplicationId applicationId, String queueName,
            String user, boolean isAppRecovering) {
        // Check if app exists
        if (applicationTab.containsKey(applicationId)) {
            // A duplicate id is refused through an APP_REJECTED event to the RM rather than an
            // exception. The existing entry is left untouched.
            String msg = "User " + user + " cannot submit applications " +
                applicationId + ". Application already exists.";
            LOG.info(msg);
            rmContext.getDispatcher().getEventHandler().handle(
                    new RMAppEvent(applicationId, RMAppEventType.APP_REJECTED, msg));
            return;
        }
        // Trimmed so that padded names resolve like clean ones in the lookups below.
        queueName = queueName.trim();
        // Check if user can submit to this queue
        UserGroupInformation userUgi = UserGroupInformation.createRemoteUser(user);
        // The submit context carries queue, user and the user's groups. The engine may rewrite its
        // queue in submissionQueueSelection.
        SSSubmitApplicationContext submitContext = new SSSubmitApplicationContext(
                queueName, user, new ArrayList<String>(
                Arrays.asList(userUgi.getGroupNames())));
        // Set only when a recovered application's queue is gone or has become internal. The
        // original name is kept as the application's submit queue name while it runs in
        // root.lost_and_found.
        String originalQueue = null;
        // Recovery accepts an application already admitted before restart. It only resolves and
        // repairs the queue name, and skips engine selection, the submit check, the ACL and all
        // pending limits.
        if (isAppRecovering) {
            String tmpName = submitContext.getQueue();
            tmpName = getCompleteQueueName(tmpName);
            // A recovering application whose stored queue is empty or ambiguous cannot be placed
            // and is rejected.
            if (tmpName == null || tmpName.isEmpty()) {
                String msg = "User " + user + " cannot submit applications " +
                        applicationId + ". Queue cannot be empty when recovering app.";
                LOG.info(msg);
                rmContext.getDispatcher().getEventHandler().handle(
                        new RMAppEvent(applicationId, RMAppEventType.APP_REJECTED, msg));
                return;
            }
            // When resolution changed the name, for example "b" to "root.a.b", the RM's record is
            // updated to the full name.
            if (CommonUtility.isNullOrEmptyString(queueName) || !queueName.equals(tmpName)) {
                submitContext.setQueue(tmpName);
                queueName = tmpName;
                RMApp rmApp = rmContext.getRMApps().get(applicationId);
                if (rmApp != null) {
                    rmApp.setQueue(queueName);
                }
            }

            // A missing queue or one that became internal sends the application to
            // root.lost_and_found. For example, if leaf "root.a" became a parent queue after a
            // config change, its recovered apps land there.
            SSYarnQueue q = queueTab.get(queueName);
            if (q == null || !q.isLeafQueue()) {
                submitContext.setQueue("root.lost_and_found");
                String errMsg = q == null ? ", since queue doesn't exist" :
                        ", since queue becomes an internal queue";
                LOG.warn("Cannot submit application " + applicationId + " to queue " + queueName +
                        errMsg + " after restart. Move application to lost and found queue.");
                originalQueue = queueName;
                queueName = submitContext.getQueue();
            }
        } else {
            // For new submissions the engine may choose or change the queue, for instance when
            // none was given. The result is then resolved and validated like any other name.
            try {
                // Superior YARN scheduler support auto-selection of submission queue
                scheduler.submissionQueueSelection(submitContext);

                // Do error handling if queue is null, auto-selection failed queue name (null) or empty string can't be returned
                String tmpName = submitContext.getQueue();
                // The engine's choice is resolved too, so a short name from it is completed like
                // one from the user.
                tmpName = getCompleteQueueName(tmpName);
                if (tmpName == null || tmpName.isEmpty()) {
                    String errMsg = tmpName == null ?
                            ERROR_MSG_QUEUE_NOT_UNIQUE : ERROR_MSG_QUEUE_NOT_EXIST;
                    // Thrown on purpose so that unresolvable names share the rejection path of the
                    // catch block below.
                    throw new SSEngineAppSubmitException("Leaf queue <" + submitContext.getQueue() +
                            "> " + errMsg);
                }
                submitContext.setQueue(tmpName);
                // The engine's admission check on the final queue name. A failure throws
                // SSEngineAppSubmitException and leads to APP_REJECTED.
                scheduler.submitApplicationCheck(submitContext);
            } catch (SSEngineAppSubmitException e) {
                String msg = "User " + user +
                        " cannot submit applications to queue " + submitContext.getQueue()
                        + ", " + e.getMessage();
                LOG.info(msg);
                rmContext.getDispatcher().getEventHandler().handle(
                        new RMAppEvent(applicationId, RMAppEventType.APP_REJECTED, msg));
                return;
            }

            // Keeps the RM's record in step with the queue actually chosen.
            if (CommonUtility.isNullOrEmptyString(queueName) ||
                    !queueName.equals(submitContext.getQueue())) {
                queueName = submitContext.getQueue();
                RMApp rmApp = rmContext.getRMApps().get(applicationId);
                if (rmApp != null) {
                    rmApp.setQueue(queueName);
                }
            }

            // ACL check
            if (!(SSAclQueue.checkAccess(userUgi, QueueACL.SUBMIT_APPLICATIONS, queueName) ||
                    SSAclQueue.checkAccess(userUgi, QueueACL.ADMINISTER_QUEUE, queueName))) {
                // Either SUBMIT_APPLICATIONS or ADMINISTER_QUEUE on the chosen queue lets the
                // submission through.
                String msg = "User " + userUgi.getUserName() +
                        " cannot submit applications to queue " + queueName + ". ACL check failed.";
                LOG.info(msg);
                rmContext.getDispatcher().getEventHandler().handle(
                        new RMAppEvent(applicationId, RMAppEventType.APP_REJECTED, msg));
                return;
            }
        }
        // For a recovery into root.lost_and_found, queueName now holds that name, so the
        // application attaches there.
        SSYarnQueue queue = queueTab.get(queueName);
        // Both limits apply only to new submissions. A recovered application is accepted even if
        // its queue or user is already at the limit.
        if (!isAppRecovering) {
            // -1 disables the queue limit. With a limit of 5 and 5 pending apps, the sixth
            // submission is rejected.
            if (queue.getMaxPendingAlloc() != -1 &&
                    queue.getMetrics().getAppsPending() >= queue.getMaxPendingAlloc()) {
                String msg = "User " + userUgi.getUserName() +
                        " cannot submit applications to queue " + queueName
                        + ". Pending application on this queue has reached " +
                        "configured max pending application.";
                LOG.info(msg);
                rmContext.getDispatcher().getEventHandler().handle(
                        new RMAppEvent(applicationId, RMAppEventType.APP_REJECTED, msg));
                return;
            }

            // The user limit is checked only once the user has metrics under root. A user's first
            // submission is therefore never stopped by it.
            if (getRootQueueMetrics().getUserMetrics(user) != null) {
                // A named user's own limit wins over the default. With default 10 and user limit
                // 2, the user's third pending submission is refused. -1 means unlimited.
                int userMaxPendingLimit = userPendingLimits.containsKey(user) ?
                        userPendingLimits.get(user) : defaultMaxPendingAlloc;
                if (userMaxPendingLimit != -1 &&
                        getRootQueueMetrics().getUserMetrics(user).getAppsPending() >=
                        userMaxPendingLimit) {
                    String msg = "User " + userUgi.getUserName() +
                            " cannot submit applications to queue " + queueName +
                            ". Pending application of user has reached it's limit.";
                    LOG.info(msg);
                    rmContext.getDispatcher().getEventHandler().handle(
                            new RMAppEvent(applicationId, RMAppEventType.APP_REJECTED, msg));
                    return;
                }
            }
        }

        // Create new app in scheduler
        SuperiorYarnSchedulerApplication app =
                new SuperiorYarnSchedulerApplication(queue, user, applicationId);
        // The application runs in root.lost_and_found while its submit queue name keeps the queue
        // it came from. The RM record shows root.lost_and_found.
        if (originalQueue != null) {
            app.setSubmitQueueName(originalQueue);
            RMApp rmApp = rmContext.getRMApps().get(applicationId);
            if (rmApp != null) {
                rmApp.setQueue("root.lost_and_found");
            }
        }
        // Once in applicationTab, the application is visible to getApplicationAttempt, allocate
        // and the web queries.
        applicationTab.put(applicationId, app);
        // update metrics of queue
        queue.getMetrics().submitApp(user);
        // queueName here is the final resolved name, or root.lost_and_found for redirected
        // recoveries.
        LOG.info("Accepted application <" + applicationId + "> from user <" + user + ">, in queue <"
                + queueName + ">");

        // notify RM
        if (isAppRecovering) {
            // A recovering application is already accepted on the RM side, so APP_ACCEPTED is not
            // sent again.
            if (LOG.isDebugEnabled()) {
                LOG.debug(applicationId + " is recovering. Skip notifying APP_ACCEPTED");
            }
        } else {
            rmContext.getDispatcher().getEventHandler().handle(
                    new RMAppEvent(applicationId,
                            RMAppEventType.APP_ACCEPTED));
        }
    }

    /**
     * remove an application from scheduler.
     *
     * @param applicationId the ID of the application.
     * @param finalState the final state of application.
     */
    private void removeApplication(ApplicationId applicationId,
            RMAppState finalState) {
        // Unknown ids only log a warning. Attempt entries in engineAppAttemptTab are not touched
        // here; removeApplicationAttempt handles them.
        SuperiorYarnSchedulerApplication app = applicationTab.get(applicationId);
        if (app == null) {
            LOG.warn("Application " + applicationId + " doesn't exist");
            return;
        }
        // Stopped before being dropped from the table, so the application wrapper sees its final
        // state.
        app.stop(finalState);
        applicationTab.remove(applicationId);
    }

    /**
     * add an application attempt to scheduler.
     *
     * @param appAttemptId the ID of the application attempt.
     * @param transferStateFromPreviousAttempt the tag of if attempt state should be transferred.
     * @param isAttemptRecovering the tag to indicate if attempt is recovering.
     */
    private void addApplicationAttempt(ApplicationAttemptId appAttemptId,
            boolean transferStateFromPreviousAttempt, boolean isAttemptRecovering) {
        // An attempt for an unknown application is dropped with an error and nothing is sent to
        // the engine.
        SuperiorYarnSchedulerApplication app =
                applicationTab.get(appAttemptId.getApplicationId());
        if (app == null) {
            LOG.error("Application <" + appAttemptId.getAttemptId() + "> does not exist, cannot add application attempt");
            return;
        }
        SSYarnQueue queue = app.getAttachedQueue();
        // The attempt binds to the application's attached queue. After a lost-and-found redirect
        // or a move, that is the current queue and not the submit queue name.
        SuperiorYarnSchedulerAppAttempt attempt = new SuperiorYarnSchedulerAppAttempt(
                appAttemptId, app.getUser(), queue, queue.getActiveUsersManager(),
                rmContext);
        SuperiorYarnSchedulerAppAttempt previousAttempt = null;
        // State is copied from the attempt that is still current, before setCurrentAppAttempt
        // replaces it below.
        if (transferStateFromPreviousAttempt) {
            previousAttempt = app.getCurrentAppAttempt();
            attempt.transferStateFromPreviousAttempt(previousAttempt);
        }
        // From here on, getApplicationAttempt returns this attempt for every attempt id of the
        // application.
        app.setCurrentAppAttempt(attempt);
        queue.addAppAttempt(attempt, app.getUser());
        queue.getMetrics().submitAppAttempt(app.getUser());
        // Marking the AM request as received stops allocate from flagging a later single ask as
        // the master demand for a recovered attempt.
        if (isAttemptRecovering) {
            attempt.setAMResReqReceived(true);
        }
        LOG.info("Added Application Attempt <" + appAttemptId + "> to scheduler from user <" + app.getUser() + "> " +
                "in queue <" + queue.getQueueName() + ">");

        // Add to engine
        SSAllocationRequestManageContext createContext = new SSAllocationRequestManageContext();
        // The engine's allocation request carries the application creation time, priority, user,
        // queue, the previous attempt id string (or null) and the RM epoch.
        createContext.createAllocationRequestCreateContext(app.getCreationTime(),
                attempt.getApplicationPriority().getPriority(), app.getUser(), queue.getQueueName(),
                previousAttempt == null ? null : previousAttempt.getApplicationAttemptId().toString(),
                rmContext.getEpoch());
        // Transfer takes precedence: an attempt both transferring and recovering is added with
        // TRANSFER_STATE_FROM_PREVIOUS_ALLOCATION only.
        EnumSet<SSAllocationRequestManageOption> opt = null;
        if (transferStateFromPreviousAttempt) {
            opt = EnumSet.of(SSAllocationRequestManageOption.
                    TRANSFER_STATE_FROM_PREVIOUS_ALLOCATION);
        } else if (isAttemptRecovering) {
            opt = EnumSet.of(SSAllocationRequestManageOption.RECOVER_ALLOCATION);
        } else {
            opt = EnumSet.of(SSAllocationRequestManageOption.NONE);
        }
        // The engine keys the new allocation request by appAttemptId.toString(). Every later
        // update, release and move uses that same key.
        scheduler.allocationRequestManage(
                SSAllocationRequestManageOperation.ADD_ALLOCATIONREQUEST,
                opt,
                appAttemptId.toString(), createContext);
        // update engine attempt table
        engineAppAttemptTab.put(appAttemptId.toString(), attempt);
        // The previous attempt's entry is removed only when state was transferred. Without
        // transfer it stays until its own removal, or indefinitely if it kept its containers.
        if (transferStateFromPreviousAttempt) {
            engineAppAttemptTab.remove(previousAttempt.getApplicationAttemptId().toString());
        }

        // notify RM
        if (isAttemptRecovering) {
            // A recovering attempt is already known to the RM, so ATTEMPT_ADDED is not sent.
            if (LOG.isDebugEnabled()) {
                LOG.debug(appAttemptId + " is recovering. Skipping notifying ATTEMPT_ADDED");
            }
        } else {
            rmContext.getDispatcher().getEventHandler().handle(new RMAppAttemptEvent(
                    appAttemptId, RMAppAttemptEventType.ATTEMPT_ADDED));
        }
    }

    /**
     * remove an application attempt from scheduler.
     *
     * @param applicationAttemptId the application attempt ID.
     * @param rmAppAttemptFinalState  final state of the application attempt.
     * @param keepContainers : containers should be kept or not.
     */
    private void removeApplicationAttempt(ApplicationAttemptId applicationAttemptId,
            RMAppAttemptState rmAppAttemptFinalState, boolean keepContainers) {
        // The race write lock keeps allocate and decision handlers off while the attempt's
        // containers are killed. No decision can add a container to an attempt being torn down.
        raceWriteLock.lock();
        try {
            LOG.info("Application Attempt <" + applicationAttemptId
                    + "> is done." + " finalState=" + rmAppAttemptFinalState);

            // sanity check
            SuperiorYarnSchedulerApplication app =
                    applicationTab.get(applicationAttemptId.getApplicationId());
            // Removal needs both the application and its current attempt. Either missing means
            // nothing is killed or sent to the engine.
            if (app == null) {
                LOG.error("Application <" + applicationAttemptId.getAttemptId() + "> does not exist, cannot add application attempt");
                return;
            }

            // getApplicationAttempt returns the current attempt. The attempt number in the id does
            // not select among attempts.
            SuperiorYarnSchedulerAppAttempt attempt = getApplicationAttempt(applicationAttemptId);
            if (attempt == null) {
                LOG.error("Application Attempt <" + applicationAttemptId + "> does not exist, cannot remove application attempt");
                return;
            }
            // Kill and release all containers if not keeping containers
            Collection<RMContainer> containers = attempt.getLiveContainers();
            // With keepContainers only RUNNING containers survive. ALLOCATED or ACQUIRED ones are
            // still killed, so a container that never started does not carry over.
            for (RMContainer container : containers) {
                if (keepContainers && container.getState().equals(RMContainerState.RUNNING)) {
                    LOG.info("Skip killing " + container.getContainerId());
                    continue;
                }
                // Killed with COMPLETED_APPLICATION status on the YARN side, then its decision is
                // released in the engine under this attempt's id.
                completedContainer(container,
                        SchedulerUtils.createAbnormalContainerStatus(
                                container.getContainerId(),
                                SchedulerUtils.COMPLETED_APPLICATION), RMContainerEventType.KILL);
                // notify superior scheduler to release
                SSDecisionId decisionId =
                        YarnUtility.convertToSuperiorDecisionId(container.getContainerId());
                scheduler.decisionControl(
                        SSDecisionControlOperation.RELEASE_DECISION,
                        EnumSet.of(SSDecisionControlOption.NONE),
                        applicationAttemptId.toString(),
                        decisionId, null);
            }
            // also unreserve reserved containers
            for (RMContainer container : attempt.getReservedContainers()) {
                // Reservations always go, whatever keepContainers says. completedContainer's
                // RESERVED branch turns each into an unreserve.
                completedContainer(container,
                        SchedulerUtils.createAbnormalContainerStatus(
                                container.getContainerId(), "Application Complete"),
                        RMContainerEventType.KILL);
            }

            // The attempt is stopped after its containers are handled, so those completions still
            // found it live.
            attempt.stop(rmAppAttemptFinalState);
            // notify superior scheduler to stop
            scheduler.allocationRequestManage(
                    SSAllocationRequestManageOperation.REMOVE_ALLOCATIONREQUEST,
                    keepContainers ?
                            EnumSet.of(SSAllocationRequestManageOption.KEEP_DECISION_ACROSS_ALLOCATION)
                            : EnumSet.of(SSAllocationRequestManageOption.NONE),
                    applicationAttemptId.toString(), null);
            // When containers are kept, the entry stays so a later attempt added with transfer can
            // remove it in addApplicationAttempt.
            if (!keepContainers) {
                // the entry is kept when containers are kept across attempts
                engineAppAttemptTab.remove(applicationAttemptId.toString());
            }
        } finally {
            raceWriteLock.unlock();
        }
    }

    /**
     * Update the resource value of a cluster node.
     *
     * @param nm the RMMode instance for the node.
     * @param resourceOption the new ResourceOption of the node.
     */
    public void updateNodeResource(RMNode nm, ResourceOption resourceOption) {
        // Updates for nodes not in nodeTab are ignored.
        SuperiorYarnSchedulerNode snode = nodeTab.get(nm.getNodeID());
        if (snode == null) {
            return;
        }
        Resource newResource = resourceOption.getResource();
        Resource oldResource = snode.getTotalResource();
        // Only a real change is applied. An identical resource only logs a warning.
        if(!oldResource.equals(newResource)) {
            LOG.info("Update resource on node: " + snode.getNodeName()
                    + " from: " + oldResource + ", to: "
                    + newResource);
            // The cluster total moves by the difference. For example, a node going from 8192 MB/8
            // vcores to 16384 MB/16 vcores adds 8192 MB/8 vcores.
            snode.updateTotalResource(newResource);
            Resources.subtractFrom(clusterResource, oldResource);
            Resources.addTo(clusterResource, newResource);

            // update engine
            SSHostResource res = YarnUtility.convertToSuperiorHostResource(nm, labelManager);
            // The engine resource array is ordered vcores then memory, the same order
            // getMinimumAllocUnit and getMaximumAllocUnit use.
            res.setTotalResource(new SSResource(new double[] {newResource.getVirtualCores(),
                    newResource.getMemory()}));
            // The engine learns the new total as an update to the existing composite resource, not
            // as a remove and add.
            scheduler.compositeResourceManage(
                    SSCompositeResourceManageOperation.UPDATE_COMPOSITERESOURCE,
                    EnumSet.of(SSCompositeResourceManageOption.NONE),
                    res);
            updateRootAvailableResMetrics();
        } else {
            LOG.warn("Update resource on node: " + snode.getNodeName()
                    + " with the same resource: " + newResource);
        }
    }

    /**
     * handle updates from node.
     *
     * @param rmNode the RMNode instance which contains updates.
     */
    private void nodeUpdate(RMNode rmNode) {
        // All queued container updates from the node are drained and flattened into two lists
        // before processing.
        List<UpdatedContainerInfo> containerInfoList = rmNode.pullContainerUpdates();
        List<ContainerStatus> newlyLaunchedContainers = new ArrayList<ContainerStatus>();
        List<ContainerStatus> completedContainers = new ArrayList<ContainerStatus>();
        for(UpdatedContainerInfo containerInfo : containerInfoList) {
            newlyLaunchedContainers.addAll(containerInfo.getNewlyLaunchedContainers());
            completedContainers.addAll(containerInfo.getCompletedContainers());
        }

        // Processing the newly launched containers
        for (ContainerStatus launchedContainer : newlyLaunchedContainers) {
            // Launches are recorded first, so a container that launched and finished in one
            // heartbeat is marked launched before it completes.
            containerLaunchedOnNode(launchedContainer.getContainerId(), rmNode.getNodeID());
        }

        // Process completed containers
        for (ContainerStatus completedContainer : completedContainers) {
            ContainerId containerId = completedContainer.getContainerId();
            // Each completed container is finished on the YARN side with the NM's own status, then
            // released in the engine.
            completedContainer(getRMContainer(containerId),
                    completedContainer, RMContainerEventType.FINISHED);
            // notify superior scheduler to release
            SSDecisionId decisionId =
                    YarnUtility.convertToSuperiorDecisionId(containerId);
            scheduler.decisionControl(
                    SSDecisionControlOperation.RELEASE_DECISION,
                    EnumSet.of(SSDecisionControlOption.NONE),
                    getCurrentAttemptIdFromContainerId(containerId),
                    decisionId, null);
        }
    }

    /**
     * update the labels of a node.
     *
     * @param nodeId the ID of the node.
     * @param newLabels the new labels.
     */
    private synchronized void updateLabelsOnNode(NodeId nodeId,
            Set<String> newLabels) {
        // synchronized keeps label updates from the label event loop consistent with one another.
        // Unknown nodes are ignored.
        SuperiorYarnSchedulerNode node = nodeTab.get(nodeId);
        if (null == node) {
            return;
        }

        // Labels not changed, ignore
        if (node.getLabels().size() == newLabels.size() && node.getLabels().containsAll(newLabels)) {
            // Same size plus containsAll means equal sets, so {a,b} against {b,a} counts as
            // unchanged and nothing is sent.
            return;
        }

        LOG.info("Update node <" + nodeId + "> old labels <" + node.getLabels() + "> to new lables <"
                + newLabels + ">");
        // The YARN-side node changes before the engine does.
        node.updateLabels(newLabels);

        // Added the new labels into superior scheduler and add label to rack relation
        List<SSNodeLabels> lables = YarnUtility.convertLabels(newLabels, labelManager);
        // New labels are registered with the label manager class before the engine is told to use
        // them for this node.
        SSNodeLabelsManager.addLabels(lables);
        scheduler.compositeResourceManage(
                SSCompositeResourceManageOperation.UPDATE_COMPOSITERESOURCE_SELECT,
                EnumSet.of(SSCompositeResourceManageOption.NONE),
                nodeId.toString(),
                lables);
    }

    /**
     * Drops one reservation under the read lock. Because the container is RESERVED,
     * completedContainer only unreserves it.
     */
    public void dropContainerReservation(RMContainer container) {
        readLock.lock();
        try {
            completedContainer(container,
                    SchedulerUtils.createAbnormalContainerStatus(
                            container.getContainerId(),
                            SchedulerUtils.UNRESERVED_CONTAINER),
                    RMContainerEventType.KILL);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * process newly launched containers on a node.
     *
     * @param containerId the containerID.
     * @param nodeId the nodeId.
     */
    protected void containerLaunchedOnNode(ContainerId containerId,
            NodeId nodeId) {
        // A launch for an application with no current attempt is answered by telling the node to
        // clean the container up.
        SuperiorYarnSchedulerAppAttempt attempt = getApplicationAttempt(
                containerId.getApplicationAttemptId());
        if (attempt == null) {
            LOG.info("Unknown application " + containerId.getApplicationAttemptId().getApplicationId() + " launched container "
                    + containerId + " on node: " + nodeId);
            this.rmContext.getDispatcher().getEventHandler()
                    .handle(new RMNodeCleanContainerEvent(nodeId, containerId));
            return;
        }
        // Otherwise the attempt records the launch on the given node.
        attempt.containerLaunchedOnNode(containerId, nodeId);
    }

    /**
     * Release container allocation resource.
     *
     * @param containers List of ContainerId.
     * @param appAttempt application attempt object.
     */
    private void releaseContainers(List<ContainerId> containers, SuperiorYarnSchedulerAppAttempt appAttempt) {
        // Each id the AM releases is checked for ownership, completed on the YARN side and
        // released in the engine.
        for (ContainerId containerId : containers) {
            // A container of another application is refused with an audit failure and skipped
            // entirely.
            if (!containerId.getApplicationAttemptId().getApplicationId()
                    .equals(appAttempt.getApplicationId())) {
                RMAuditLogger.logFailure(appAttempt.getUser(), "AM Released Container",
                        "Unauthorized access or invalid container", "Scheduler",
                        "Trying to release container not owned by app or with invalid id.",
                        appAttempt.getApplicationId(), containerId);
                continue;
            }
            RMContainer rmContainer = getRMContainer(containerId);
            // An id not found soon after RM start may belong to a container still being recovered.
            // Within nmExpireInterval (default 600000 ms) it is cached on the attempt, and
            // recoverContainersOnNode releases it on arrival. Later it only gets an audit failure.
            if (rmContainer ==  null) {
                if (System.currentTimeMillis() - ResourceManager.getClusterTimeStamp()
                        < nmExpireInterval) {
                    LOG.info("Container <" + containerId + "> doesn't exist. " +
                            "Add the container to the release request cache as it maybe on recovery.");
                    synchronized (appAttempt) {
                        appAttempt.getPendingRelease().add(containerId);
                    }
                }
                else {
                    RMAuditLogger.logFailure(appAttempt.getUser(), "AM Released Container",
                            "Unauthorized access or invalid container", "Scheduler",
                            "Trying to release container not owned by app or with invalid id.",
                            appAttempt.getApplicationId(), containerId);
                }
            }
            // This runs for found and missing containers alike. For a missing one
            // completedContainer returns at once on null, and the engine is still told to release
            // the decision.
            completedContainer(rmContainer,
                    SchedulerUtils.createAbnormalContainerStatus(
                            containerId, SchedulerUtils.RELEASED_CONTAINER),
                    RMContainerEventType.RELEASED);
            // notify superior scheduler to release
            SSDecisionId decisionId =
                    YarnUtility.convertToSuperiorDecisionId(containerId);
            scheduler.decisionControl(
                    SSDecisionControlOperation.RELEASE_DECISION,
                    EnumSet.of(SSDecisionControlOption.NONE),
                    getCurrentAttemptIdFromContainerId(containerId),
                    decisionId, null);
        }
    }

    /**
     * Get the resource calculator.
     * @return the resource calculator
     */
    public ResourceCalculator getResourceCalculator() {
        // The calculator is a static constant, so the read lock only orders this call with
        // reinitialize.
        readLock.lock();
        try {
            return RESOURCECALCULATOR;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * @param appAttemptId the application attempt ID
     *
     * @return SuperiorYarnSchedulerAppAttempt of an application
     */
    private SuperiorYarnSchedulerAppAttempt getApplicationAttempt(
            ApplicationAttemptId appAttemptId) {
        // The attempt number in the id is not used. The result is the application's current
        // attempt, or null when the application is unknown or has none yet.
        SuperiorYarnSchedulerAppAttempt attempt = null;
        SuperiorYarnSchedulerApplication app =
                applicationTab.get(appAttemptId.getApplicationId());
        if (app != null) {
            attempt = app.getCurrentAppAttempt();
        }
        return attempt;
    }

    /**
     * initial the notification dispatcher.
     *
     * @param vConf the yarn configuration
     */
    private void initNotificationDispatcher(Configuration vConf) {
        // create and start notification dispatcher for decision and queue counter event
        if (this.notificationDispatcher == null) {
            // Created once. Both handlers are registered before start so no event type goes
            // unhandled. The decision handler gets both lock pairs, and the counter handler gets
            // rwl and the live queueTab map, so queues added or removed by reinitialize are
            // visible to it.
            this.notificationDispatcher = new AsyncDispatcher();

            notificationDispatcher.register(SSEngineCalloutDecisionEventType.class,
                    new SSEngineCalloutDecisionEventDispatcher(rmContext, rwl, racerwl));
            notificationDispatcher.register(SSEngineCalloutQueueCounterEventType.class,
                    new SSEngineCalloutQueueCounterEventDispatcher(rmContext, rwl, queueTab));
            notificationDispatcher.init(vConf);
            notificationDispatcher.start();
        }
    }

    /**
     * Returns the static root, which stays null until initScheduler has built the tree.
     */
    public SSYarnQueue getRootQueue() {
        return root;
    }

    /**
     * The event dispatcher for dispatching NOTIFY_X_DECISION events
     */
    public static final class SSEngineCalloutDecisionEventDispatcher implements
            EventHandler<SSEngineCalloutDecisionEvent> {

        /**
         * Runs on the dispatcher thread. It takes this instance's rwl read lock for every event
         * and racerwl's read lock per decision, the same order allocate uses. Being static, it
         * finds attempts and nodes through the static engineAppAttemptTab and engineNodeTab by the
         * id strings in each decision.
         */
        private final RMContext rmContext;

        private final ReentrantReadWriteLock rwl;

        private final Lock readLock;

        private final Lock writeLock;

        private final ReentrantReadWriteLock racerwl;

        private final Lock raceReadLock;

        /**
         * The lock objects must be the scheduler's own rwl and racerwl, or reinitialize and
         * removals would not exclude decision handling.
         */
        public SSEngineCalloutDecisionEventDispatcher(
                RMContext rmContext, ReentrantReadWriteLock rwl, ReentrantReadWriteLock racerwl) {
            this.rmContext = rmContext;
            this.rwl = rwl;
            this.readLock = rwl.readLock();
            this.writeLock = rwl.writeLock();
            this.racerwl = racerwl;
            this.raceReadLock = racerwl.readLock();
        }

        /**
         * Holding the read lock means decisions wait while reinitialize holds the write lock.
         */
        @Override
        public void handle(SSEngineCalloutDecisionEvent event) {
            readLock.lock();
            try {
                SSDecision decision = event.getDecision();
                SSEngineCalloutDecisionEventType eventType = event.getType();

                // An event without a decision is ignored.
                if (decision == null) {
                    return;
                }

                if (LOG.isInfoEnabled()) {
                    LOG.info("Handling decision<" + decision.getDecisionId() + "> of event type=" + eventType);
                }
                // Unknown event types fall through and are ignored.
                switch(eventType) {
                    case NOTIFY_ADD_DECISION:
                        handleAddDecision(decision);
                        break;
                    case NOTIFY_PREEMPT_DECISION:
                        handlePreemptDecision(decision);
                        break;
                    case NOTIFY_KILL_DECISION:
                        handleKillDecision(decision);
                        break;
                    case NOTIFY_RESERVE_DECISION:
                        handleReserveDecision(decision);
                        break;
                    case NOTIFY_UNRESERVE_DECISION:
                        handleUnreserveDecision(decision);
                        break;
                    default:
                        break;
                }
            } finally {
                readLock.unlock();
            }
        }

        /**
         * A decision whose attempt or node has since been removed is dropped silently. The
         * container id joins the attempt id and the engine decision id, so preempt, kill and
         * reservation views rebuild the same id from the same decision.
         */
        private void handleAddDecision(SSDecision decision) {
            // Get corresponding app attempt
            // Get corresponding node
            // create container id
            // create Priority
            // Create container
            // Get node type
            // Add 'live' container to correspnding app attempt
            raceReadLock.lock();
            try {
                SuperiorYarnSchedulerAppAttempt attempt =
                        engineAppAttemptTab.get(decision.getAllocationReqId());
                SuperiorYarnSchedulerNode node =
                        engineNodeTab.get(decision.getResourceId());
                if (attempt == null || node == null) {
                    return;
                }

                ApplicationAttemptId attemptId = attempt.getApplicationAttemptId();
                // The engine's decision number becomes the container number under the attempt. For
                // example, decision 7 for attempt 1 of an application gives that attempt's
                // container 7.
                ContainerId containerId =
                        BuilderUtils.newContainerId(attemptId, decision.getDecisionId().getDecisionId());
                Priority priority = BuilderUtils.newPriority(decision.getPriority());
                Container container = BuilderUtils.newContainer(containerId, node.getNodeID(),
                        node.getRMNode().getHttpAddress(),
                        YarnUtility.convertToYarnResource(decision.getCapability()), priority, null);

                // Only NODE_LOCAL and RACK_LOCAL map directly. Every other engine locality type is
                // treated as OFF_SWITCH.
                NodeType type = null;
                switch (decision.getType()) {
                case NODE_LOCAL:
                    type = NodeType.NODE_LOCAL;
                    break;
                case RACK_LOCAL:
                    type = NodeType.RACK_LOCAL;
                    break;
                default:
                    type = NodeType.OFF_SWITCH;
                    break;
                }

                try {
                    // Allocate
                    RMContainer rmContainer = attempt.allocate(type,
                            node, priority, container);
                    // A null result is turned into an exception so the catch below logs which
                    // decision failed before rethrowing.
                    if (rmContainer == null)
                        throw new NullPointerException();
                    // Track container
                    node.allocateContainer(rmContainer);
                    // update metrics
                    Resources.addTo(usedResource, rmContainer.getAllocatedResource());
                    // The allocation changes root's allocated resources, so available is
                    // recomputed from the cluster total.
                    updateRootAvailableResMetrics();
                } catch (Throwable tle) {
                    LOG.error("Got error on decision " + decision);
                    // The error is logged with the decision and then rethrown to the dispatcher.
                    throw tle;
                }
            } finally {
                raceReadLock.unlock();
            }
        }

        /**
         * Preemption here only marks the container. allocate reports the marked ids to the AM, and
         * handleKillDecision clears the mark when the container is actually killed.
         */
        private void handlePreemptDecision(SSDecision decision) {
            raceReadLock.lock();
            try {
                SuperiorYarnSchedulerAppAttempt attempt =
                        engineAppAttemptTab.get(decision.getAllocationReqId());
                SuperiorYarnSchedulerNode node =
                        engineNodeTab.get(decision.getResourceId());
                if (attempt == null || node == null) {
                    return;
                }
                ApplicationAttemptId attemptId = attempt.getApplicationAttemptId();
                ContainerId containerId =
                        BuilderUtils.newContainerId(attemptId, decision.getDecisionId().getDecisionId());
                // The container must still be live on the attempt. If it already finished, the
                // decision is only logged.
                RMContainer rmContainer = attempt.getRMContainer(containerId);
                if (rmContainer == null) {
                    if (LOG.isInfoEnabled()) {
                        LOG.info("Preempt decision for attemptId=" + attemptId + ", containerId=" + containerId + ", but container does not exist");
                    }
                } else {
                    attempt.addPreemptContainerId(containerId);
                }
            } finally {
                raceReadLock.unlock();
            }
        }

        /**
         * The kill flow: unmark preemption, put the container's resource requests back as pending
         * asks, complete it with preempted status, free it on the node and refresh root metrics.
         * Decisions for containers that no longer exist are only logged.
         */
        private void handleKillDecision(SSDecision decision) {
            raceReadLock.lock();
            try {
                SuperiorYarnSchedulerAppAttempt attempt =
                        engineAppAttemptTab.get(decision.getAllocationReqId());
                SuperiorYarnSchedulerNode node =
                        engineNodeTab.get(decision.getResourceId());
                if (attempt == null || node == null) {
                    return;
                }

                ApplicationAttemptId attemptId = attempt.getApplicationAttemptId();
                ContainerId containerId =
                        BuilderUtils.newContainerId(attemptId, decision.getDecisionId().getDecisionId());
                RMContainer rmContainer = attempt.getRMContainer(containerId);
                if (rmContainer == null) {
                    if (LOG.isInfoEnabled()) {
                        LOG.info("Kill decision for attemptId=" + attemptId + ", containerId=" + containerId + ", but container does not exist");
                    }
                    return;
                }
                // container exist, release container
                attempt.removePreemptContainerId(containerId);
                List<ResourceRequest> requests = rmContainer.getResourceRequests();
                if (requests != null) {
                    // Recovering the requests lets the application's lost demand show up as
                    // pending again, so it can be asked for once more.
                    attempt.recoverResourceRequestsForContainer(requests);
                }
                Container container = rmContainer.getContainer();
                ContainerStatus containerStatus = SchedulerUtils.createPreemptedContainerStatus(
                        containerId, SchedulerUtils.PREEMPTED_CONTAINER);
                attempt.containerCompleted(rmContainer, containerStatus, RMContainerEventType.KILL);
                node.releaseContainer(container.getId(), true);
                updateRootAvailableResMetrics();
            } finally {
                raceReadLock.unlock();
            }
        }

        /**
         * The reserved container is built exactly like an allocated one. The attempt records a
         * reservation at this priority on this node instead of allocating.
         */
        private void handleReserveDecision(SSDecision decision) {
            raceReadLock.lock();
            try {
                SuperiorYarnSchedulerAppAttempt attempt =
                        engineAppAttemptTab.get(decision.getAllocationReqId());
                SuperiorYarnSchedulerNode node =
                        engineNodeTab.get(decision.getResourceId());
                if (attempt == null || node == null) {
                    return;
                }

                ApplicationAttemptId attemptId = attempt.getApplicationAttemptId();
                ContainerId containerId =
                        BuilderUtils.newContainerId(attemptId, decision.getDecisionId().getDecisionId());
                Priority priority = BuilderUtils.newPriority(decision.getPriority());
                Container container = BuilderUtils.newContainer(containerId, node.getNodeID(),
                        node.getRMNode().getHttpAddress(),
                        YarnUtility.convertToYarnResource(decision.getCapability()), priority, null);
                attempt.reserve(priority, node, container);
            } finally {
                raceReadLock.unlock();
            }
        }

        /**
         * Unreserve is matched by priority and node only. No container id is needed.
         */
        private void handleUnreserveDecision(SSDecision decision) {
            raceReadLock.lock();
            try {
                SuperiorYarnSchedulerAppAttempt attempt =
                        engineAppAttemptTab.get(decision.getAllocationReqId());
                SuperiorYarnSchedulerNode node =
                        engineNodeTab.get(decision.getResourceId());
                if (attempt == null || node == null) {
                    return;
                }

                Priority priority = BuilderUtils.newPriority(decision.getPriority());
                attempt.unreserve(priority, node);
            } finally {
                raceReadLock.unlock();
            }
        }
    }

    /**
     * Engine callback for decisions. Supported operations are wrapped as events and queued, and
     * the method returns 0 before any of them is handled. Operations without a mapping, such as
     * RELEASE_DECISION, return -1 and queue nothing.
     */
    @Override
    public int notifyDecision(SSDecision decision, SSDecisionControlOperation op) {
        if (LOG.isInfoEnabled()) {
            LOG.info("Notifying decision<" + decision.getDecisionId() + "> of event type=" + op);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Notifying decision :[" + decision + "]");
        }

        // Dispatching the event to async dispatcher
        SSEngineCalloutDecisionEvent event = null;
        switch (op) {
            case ADD_DECISION:
                event = new SSEngineCalloutDecisionEvent(decision, SSEngineCalloutDecisionEventType.NOTIFY_ADD_DECISION);
                break;
            case PREEMPT_DECISION:
                event = new SSEngineCalloutDecisionEvent(decision, SSEngineCalloutDecisionEventType.NOTIFY_PREEMPT_DECISION);
                break;
            case KILL_DECISION:
                event = new SSEngineCalloutDecisionEvent(decision, SSEngineCalloutDecisionEventType.NOTIFY_KILL_DECISION);
                break;
            case RESERVE_DECISION:
                event = new SSEngineCalloutDecisionEvent(decision, SSEngineCalloutDecisionEventType.NOTIFY_RESERVE_DECISION);
                break;
            case UNRESERVE_DECISION:
                event = new SSEngineCalloutDecisionEvent(decision, SSEngineCalloutDecisionEventType.NOTIFY_UNRESERVE_DECISION);
                break;
            default:
                break;
        }
        if (event == null) {
            return -1;
        }
        // The dispatcher must already exist. initNotificationDispatcher runs before
        // scheduler.init, so callbacks made during engine start-up find it.
        this.notificationDispatcher.getEventHandler().handle(event);

        return 0;
    }

    /**
     * Copies the minimum, maximum, reserve, steady-share and assign-share counters the engine
     * computes onto the matching YARN queues, on the dispatcher thread.
     */
    public static final class SSEngineCalloutQueueCounterEventDispatcher implements
            EventHandler<SSEngineCalloutQueueCounterEvent> {

        private final RMContext rmContext;

        private final ReentrantReadWriteLock rwl;

        private final Lock readLock;

        private final Lock writeLock;

        /**
         * The scheduler's own queueTab instance, not a copy. Queues rebuilt by reinitialize are
         * found by name here.
         */
        private final Map<String, SSYarnQueue> queueTab;

        public SSEngineCalloutQueueCounterEventDispatcher(
                RMContext rmContext, ReentrantReadWriteLock rwl,
                Map<String, SSYarnQueue> queueTab) {
            this.rmContext = rmContext;
            this.rwl = rwl;
            this.readLock = rwl.readLock();
            this.writeLock = rwl.writeLock();
            this.queueTab = queueTab;
        }

        /**
         * An empty or null batch returns before any lock is taken.
         */
        @Override
        public void handle(SSEngineCalloutQueueCounterEvent event) {
            List<SSQueueCounters> countersList = event.getQueueCountersList();
            if (countersList == null || countersList.isEmpty()) {
                return;
            }

            readLock.lock();
            try {
                for (SSQueueCounters counters : countersList) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Processing update of counters=" + counters);
                    }

                    // Counters are matched by full queue name. Names with no YARN queue, such as
                    // queues dropped by reinitialize, are skipped.
                    String qName = counters.getQueueName();
                    SSYarnQueue yarnQ = queueTab.get(qName);
                    if (yarnQ == null) {
                        continue;
                    }

                    yarnQ.updateQueueCounters(
                            counters.getMinimum(),
                            counters.getMaximum(),
                            counters.getReserve(),
                            counters.getSteadyShare(),
                            counters.getAssignShare());
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Queue counters for SSYarnQueue=<" + yarnQ.getQueueName() +
                                "> is updated");
                    }
                }
            } finally {
                readLock.unlock();
            }
        }
    }

    /**
     * Only enqueues the batch and always returns 0. The counters are applied later by the counter
     * handler.
     */
    @Override
    public int notifyQueueCounters(List<SSQueueCounters> countersList) {
        notificationDispatcher.getEventHandler().handle(
                new SSEngineCalloutQueueCounterEvent(countersList));
        return 0;
    }

    /**
     * Vcores first, then memory. With defaults this is {1.0, 1024.0}.
     */
    @Override
    public SSResource getMinimumAllocUnit() {
        return new SSResource(new double[] {
                minimumAllocation.getVirtualCores(),
                minimumAllocation.getMemory() });
    }

    /**
     * Same ordering. With defaults this is {4.0, 8192.0}.
     */
    @Override
    public SSResource getMaximumAllocUnit() {
        return new SSResource(new double[] {
                maximumAllocation.getVirtualCores(),
                maximumAllocation.getMemory() });
    }

    /**
     * initialize the scheduler plugin.
     *
     * @param vConf the yarn configuration
     */
    private void initScheduler(Configuration vConf) {
        // One-time setup run from serviceInit. It reads the allocation units, the NM liveness
        // interval, the user-metric flag and the recovery wait, then builds the engine config. It
        // starts the dispatcher before scheduler.init so engine callbacks have somewhere to go,
        // and builds the queue tree from the engine. Queue labels and user pending limits are set
        // last.
        this.conf = vConf;
        // The same defaults as reinitialize (1024 MB/1 vcore minimum, 8192 MB/4 vcores maximum),
        // so both paths agree when keys are absent.
        this.minimumAllocation = Resources
                .createResource(vConf.getInt("yarn.scheduler.minimum-allocation-mb", 1024),
                        vConf.getInt("yarn.scheduler.minimum-allocation-vcores", 1));
        this.maximumAllocation = Resources
                .createResource(vConf.getInt("yarn.scheduler.maximum-allocation-mb", 8192),
                        vConf.getInt("yarn.scheduler.maximum-allocation-vcores", 4));
        // Default 600000 ms. It bounds how long releases of unknown containers are cached and
        // delays the release-cache timer.
        this.nmExpireInterval = vConf.getInt("yarn.nm.liveness-monitor.expiry-interval-ms",
                600000);
        this.enableUserMetric = vConf.getBoolean(YARN_SCHEDULER_SUPERIOR_ENABLE_USER_METRIC,
                DEFAULT_ENABLE_USER_METRICS);


        // The recovery wait is read only with work-preserving recovery enabled. Otherwise it stays
        // 0 and serviceStart starts the engine without waiting.
        if (rmContext.isWorkPreservingRecoveryEnabled()) {
            this.recoverySchedulerWaitTime = vConf.getLong(
                    "yarn.resourcemanager.work-preserving-recovery.scheduling-wait-ms",
                    10000L);
        }

        // get configuration directory
        this.superiorConfDir = vConf.get(YARN_SCHEDULER_SUPERIOR_CONF_DIR,
                System.getenv(ApplicationConstants.Environment.HADOOP_CONF_DIR.key()));
        // No scheduler directory key and no HADOOP_CONF_DIR means no config can be built, so
        // initialization fails here.
        if (this.superiorConfDir == null) {
            throw new YarnRuntimeException("Cannot initialize Superior Scheduler Configuration file directory");
        }
        // Make sure directory ends with "/"
        if (!this.superiorConfDir.endsWith("/")) {
            this.superiorConfDir += "/";
        }

        // build Superior scheduler config
        this.ssConf = SSConfigBuilder.buildSSConfig(this.superiorConfDir);
        // Logged at info. The wrongly configured global entries are logged at debug only.
        LOG.info("global configuration : " + ssConf.getGlobalConfiguration());
        LOG.debug("global wrong configuration : " + ssConf.getWrongGlobalConfiguration());

        // Create and start notification dispatcher
        initNotificationDispatcher(vConf);

        // open engine
        scheduler.init(this.ssConf, this);

        // get queue info
        List<SSQueueInfo> queueInfoList = scheduler.queueInfoQuery(
                "root", true, false);
        // init acl queue
        SSAclQueue.initQueueAcls(queueInfoList);

        // As in reinitialize, the engine's list is scanned for the entry named "root" to start the
        // tree.
        SSQueueInfo rootQ = null;
        for (SSQueueInfo q : queueInfoList) {
            if (q.getQueueName().equals("root")) {
                rootQ = q;
                break;
            }
        }
        if (rootQ == null) {
            LOG.error("Cannot find root queue.");
            // Returning here leaves labelManager unset, root null and no pending limits loaded,
            // while serviceInit still continues.
            return;
        }
        // The label manager comes from the RM context. It is kept for node activation, label
        // conversion and queue-label refresh.
        this.labelManager = rmContext.getNodeLabelManager();
        // Builds the whole YARN queue tree and fills queueTab and leafQueueTab as it goes.
        root = parseQueue(rootQ, null);

        // update all nodes' queue accessibility
        labelManager.reinitializeQueueLabels(getQueueToLabels());

        // Loads per-user pending limits from the engine config.
        initUserPendingLimts(ssConf);
    }

    /**
     * initial the max pending user limits.
     *
     * @param sSConfig The superior scheduler configuration.
     */
    private void initUserPendingLimts(SSConfig sSConfig) {
        // Per-user limits are cleared, but defaultMaxPendingAlloc is not reset. If the new config
        // has no usable default, the previous default (initially -1) stays in force.
        userPendingLimits.clear();
        if (sSConfig.getUsersConfig() == null) {
            return;
        }
        SSUserConfig defaults = sSConfig.getUsersConfig().getDefaults();
        // Integer.MIN_VALUE marks an unset limit and leaves the current default unchanged.
        if (defaults != null &&
                defaults.getMaxPendingAlloc() != Integer.MIN_VALUE) {
            defaultMaxPendingAlloc = defaults.getMaxPendingAlloc();
        }
        List<SSNamedUserConfig> users = sSConfig.getUsersConfig().getUsers();
        if (users != null && !users.isEmpty()) {
            for (SSNamedUserConfig user : users) {
                // A user with an unset limit inherits the default as it stands now. With default
                // 5, an unset user gets 5 and a user set to 2 keeps 2.
                userPendingLimits.put(user.getName(),
                        user.getMaxPendingAlloc() ==
                                Integer.MIN_VALUE ? defaultMaxPendingAlloc :
                                user.getMaxPendingAlloc());
            }
        }
    }

    /**
     * init/reinit the queue-label relation.
     *
     * @return the queue label relation.
     */
    private Map<String, Set<String>> getQueueToLabels() {
        // Maps every queue in queueTab, leaf or internal, to its accessible node labels for the
        // label manager.
        Map<String, Set<String>> queueToLabels = new HashMap<String, Set<String>>();
        for (SSYarnQueue queue : queueTab.values()) {
            queueToLabels.put(queue.getQueueName(), queue.getAccessibleNodeLabels());
        }
        return queueToLabels;
    }

    /**
     * parse SSQueueInfo to SSYarnQueue.
     *
     * @param currentQ the queue info.
     * @param parentQ the parent queue
     * @return the  associating SSYarnQueue
     */
    private SSYarnQueue parseQueue(SSQueueInfo currentQ, SSYarnQueue parentQ) {
        // Builds one queue wrapper from engine info, recursing through internal queues. A leaf is
        // also filed in leafQueueTab under its last segment, so leaves sharing a last segment
        // share one set. For example, "root.a.b" and "root.c.b" both go under "b", and
        // getCompleteQueueName then returns null for "b".
        if (currentQ.isLeafQueue()) {
            SSYarnLeafQueue queue = new SSYarnLeafQueue(currentQ, parentQ, this, enableUserMetric);
            String queueName = queue.getQueueName();
            queueTab.put(queueName, queue);

            // For "root.a.b", lastIndexOf(".") is 6, so the leaf key is "b". A name with no dot is
            // used whole.
            String leafName = queueName.substring(queueName.lastIndexOf(QUEUE_SPLITTER) + 1);
            Set<SSYarnQueue> qSet = leafQueueTab.get(leafName);
            if (qSet == null) {
                qSet = new HashSet<SSYarnQueue>();
            }
            qSet.add(queue);
            leafQueueTab.put(leafName, qSet);
            return queue;
        }
        // An internal queue is created before its children, so each child can be given it as
        // parent. It enters queueTab only after all children have been parsed.
        SSYarnInternalQueue queue = new SSYarnInternalQueue(currentQ, parentQ, this, enableUserMetric);
        List<SSQueueInfo> childQueues = currentQ.getChildQueues();
        for (SSQueueInfo q : childQueues) {
            SSYarnQueue child = parseQueue(q, queue);
            queue.addChildQueue(child);
        }
        queueTab.put(queue.getQueueName(), queue);
        return queue;
    }

    /**
     * recusively reinitialize queue.
     *
     * @param existingQ the old queue
     * @param newQ the new queue config.
     */
    private void reinitQueue(SSYarnQueue existingQ, SSQueueInfo newQ,
            List<SSYarnQueue> additionQ, List<SSYarnQueue> removalQ) {
        // Reconciles the live tree with the engine's new queue list. A queue that stays leaf, or
        // stays internal, is updated in place and keeps its applications. An internal queue's
        // children are matched by full name: matched children recurse, unmatched old ones are
        // removed, and unmatched new ones are built. A queue that changed between leaf and
        // internal is replaced and its applications move to root.lost_and_found.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Begine reinitialize queue <" + existingQ.getQueueName() + "> in yarn plugin.");
        }
        // Both leaf: only the queue's own settings are refreshed.
        if (existingQ.isLeafQueue() && newQ.isLeafQueue()) {
            existingQ.reinitQueue(newQ);
        } else if (!existingQ.isLeafQueue() && !newQ.isLeafQueue()) {
            // Both internal: its own settings are refreshed, then its children are reconciled.
            List<SSYarnQueue> additionQueue = new ArrayList<SSYarnQueue>();
            List<SSYarnQueue> removalQueue = new ArrayList<SSYarnQueue>();
            existingQ.reinitQueue(newQ);
            List<SSQueueInfo> ssChildQueue = newQ.getChildQueues();

            // Each existing child is looked up among the new children by full name.
            for (SSYarnQueue yarnChildQ : existingQ.getChildQueues()) {
                boolean found = false;
                int index = 0;
                SSQueueInfo foundQ = null;

                for (SSQueueInfo tmpQ : ssChildQueue) {
                    if (yarnChildQ.getQueueName().equals(tmpQ.getQueueName())) {
                        found = true;
                        foundQ = tmpQ;
                        // delete q from list for efficiency
                        ssChildQueue.remove(index);
                        // The matched entry was removed from the new list, so after this loop the
                        // list holds only newly added children.
                        break;
                    }
                    index++;
                }
                // Matched children recurse. Unmatched ones are collected and removed after the
                // loop, so the child list is not changed while it is being iterated.
                if (found) {
                    reinitQueue(yarnChildQ, foundQ, additionQueue, removalQueue);
                } else {
                    removalQueue.add(yarnChildQ);
                }
            }
            // The leftover new children are built from scratch and attached to this queue.
            for (SSQueueInfo tmpQ : ssChildQueue) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Add child queue <" + tmpQ.getQueueName() +
                            "> to queue <" + existingQ.getQueueName() + "> in yarn plugin.");
                }
                existingQ.addChildQueue(parseQueue(tmpQ, existingQ));
            }
            for (SSYarnQueue tmpQ : additionQueue) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Add child queue <" + tmpQ.getQueueName() +
                            "> to queue <" + existingQ.getQueueName() + "> in yarn plugin.");
                }
                existingQ.addChildQueue(tmpQ);
            }
            for (SSYarnQueue tmpQ : removalQueue) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Remove child queue <" + tmpQ.getQueueName() +
                            "> from queue <" + existingQ.getQueueName() + "> in yarn plugin.");
                }
                // Applications are moved out before the queue leaves its parent and the tables.
                // After removal the queue, and the attempts it holds, would no longer be reachable
                // by name.
                moveAppToLostAndFound(tmpQ);
                existingQ.removeChildQueue(tmpQ);
                removeQueueFromQueueTab(tmpQ);
            }
        } else if ((existingQ.isLeafQueue() && !newQ.isLeafQueue()) || (!existingQ.isLeafQueue()
                && newQ.isLeafQueue())) {
            // The queue changed type. For example, if leaf "root.a" becomes a parent of
            // "root.a.x", its applications go to root.lost_and_found and a fresh queue is parsed
            // in its place under the same parent.
            SSYarnQueue parent = existingQ.getParent();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Remove child queue <" + existingQ.getQueueName() +
                        "> from queue <" + parent.getQueueName() + "> in yarn plugin.");
                LOG.debug("Add child queue <" + existingQ.getQueueName() +
                        "> to queue <" + parent.getQueueName() + "> in yarn plugin.");
            }
            // Move all applications to lost and found queue
            moveAppToLostAndFound(existingQ);

            parent.removeChildQueue(existingQ);
            removeQueueFromQueueTab(existingQ);
            parent.addChildQueue(parseQueue(newQ, parent));
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Finish reinitialize queue <" + existingQ.getQueueName() + "> in yarn plugin.");
        }
    }

    /**
     * get Engine application attempt ID from container ID.
     *
     * @param id the container ID
     * @return the application attempt ID of allocation in the engine.
     */
    private String getCurrentAttemptIdFromContainerId(ContainerId id) {
        // Resolves through the application's current attempt, so a container from attempt 1 is
        // released in the engine under attempt 2's id once attempt 2 exists. "" is returned when
        // the application is gone.
        SuperiorYarnSchedulerAppAttempt attempt = getApplicationAttempt(id.getApplicationAttemptId());
        return (attempt == null) ? "" : attempt.getApplicationAttemptId().toString();
    }

    /**
     * Move the applications of a queue to lost and found queue.
     *
     * @param queue The queue
     */
    private void moveAppToLostAndFound(SSYarnQueue queue) {
        // Every attempt of the queue is reattached to root.lost_and_found on the application
        // wrapper, in the RM record, on the attempt itself and in the target queue. Without a
        // root.lost_and_found queue nothing is moved.
        List<SuperiorYarnSchedulerAppAttempt> appAttempt = new ArrayList<SuperiorYarnSchedulerAppAttempt>();
        queue.getAppAttemptFromQueue(appAttempt);
        SSYarnQueue lostAndFound = queueTab.get("root.lost_and_found");
        if (lostAndFound != null) {
            for (SuperiorYarnSchedulerAppAttempt attempt : appAttempt) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Move application <" + attempt.getApplicationAttemptId() + "> from queue <" +
                            attempt.getQueueName() + "> to Lost&Found queue.");
                }
                SuperiorYarnSchedulerApplication app = applicationTab.get(attempt.getApplicationId());
                app.setAttachedQueue(lostAndFound);
                RMApp rmApp = rmContext.getRMApps().get(app.getApplicationId());
                if (rmApp != null) {
                    rmApp.setQueue("root.lost_and_found");
                }
                attempt.move(lostAndFound);
                lostAndFound.addAppAttempt(attempt, attempt.getUser());
            }
        }
    }

    /**
     * Remove a queue from queueTab.
     *
     * @param queue the queue to be removed from queueTab.
     */
    private void removeQueueFromQueueTab(SSYarnQueue queue) {
        // Removal is depth first: children are removed before their parent. A leaf is also taken
        // out of its leafQueueTab set; the set itself stays even when empty, and
        // getCompleteQueueName treats an empty set as "does not exist".
        if (!queue.isLeafQueue()) {
            for (SSYarnQueue q : queue.getChildQueues()) {
                removeQueueFromQueueTab(q);
            }
        } else {
            String queueName = queue.getQueueName();
            String leafName = queueName.substring(queueName.lastIndexOf(QUEUE_SPLITTER) + 1);
            Set<SSYarnQueue> qSet = leafQueueTab.get(leafName);
            if (qSet != null) {
                qSet.remove(queue);
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Remove queue <" + queue.getQueueName()  + "> from queueTab");
        }
        queueTab.remove(queue.getQueueName());
        // The queue's metrics are unregistered after it leaves queueTab.
        queue.getMetrics().unregisterQueueMetrics();
    }

    /**
     * recover all containers running on the node.
     *
     * @param containerReports all the container running on the node
     * @param nm the RMNode on which containers are running.
     */
    private synchronized void recoverContainersOnNode(
            List<NMContainerStatus> containerReports, RMNode nm) {
        // Recovery runs only with work-preserving recovery and a non-empty report list.
        if (!rmContext.isWorkPreservingRecoveryEnabled() || containerReports == null
                || (containerReports != null && containerReports.isEmpty())) {
            return;
        }

        // Each reported container is checked in turn. An unknown RM application, an unmanaged AM,
        // an application the scheduler does not know, or (without keep-containers) a stopped or
        // earlier attempt sends the container to killOrphanContainerOnNode instead of recovery.
        for (NMContainerStatus container : containerReports) {
            ApplicationId appId =
                    container.getContainerId().getApplicationAttemptId().getApplicationId();
            RMApp rmApp = rmContext.getRMApps().get(appId);
            if (rmApp == null) {
                LOG.error("Skip recovering container <"
                        + container + "> for unknown application.");
                killOrphanContainerOnNode(nm, container);
                continue;
            }

            if (rmApp.getApplicationSubmissionContext().getUnmanagedAM()) {
                LOG.info("Skip recovering container <" + container
                        + "> for unmanaged AM. <" + rmApp.getApplicationId() + ">");
                killOrphanContainerOnNode(nm, container);
                continue;
            }

            SuperiorYarnSchedulerApplication schedulerApp = applicationTab.get(appId);
            if (schedulerApp == null) {
                LOG.info("Skip recovering container  <" + container
                        + "> for unknown SchedulerApplication. Application current state is "
                        + rmApp.getState());
                killOrphanContainerOnNode(nm, container);
                continue;
            }

            LOG.info("Recovering container <" + container + ">");
            SuperiorYarnSchedulerAppAttempt schedulerAttempt =
                    schedulerApp.getCurrentAppAttempt();

            // With keep-containers-across-attempts, containers of earlier attempts are recovered
            // too and are attached to the current attempt below.
            if (!rmApp.getApplicationSubmissionContext()
                    .getKeepContainersAcrossApplicationAttempts()) {
                // Do not recover containers for stopped attempt or previous attempt.
                if (schedulerAttempt.isStopped()
                        || !schedulerAttempt.getApplicationAttemptId()
                                .equals(container.getContainerId().getApplicationAttemptId())) {
                    LOG.info("Skip recovering container <" + container
                            + "> for already stopped attempt.");
                    killOrphanContainerOnNode(nm, container);
                    continue;
                }
            }

            // create container
            RMContainer rmContainer = recoverAndCreateContainer(container, nm);

            // recover RMContainer
            rmContainer.handle(new RMContainerRecoverEvent(container.getContainerId(), container));
            // The node is in nodeTab because the NODE_ADDED branch called addNode just before this
            // method.
            nodeTab.get(nm.getNodeID()).recoverContainer(rmContainer);

            // recover engine
            schedulerAttempt.recoverContainer(nodeTab.get(nm.getNodeID()), rmContainer);

            // set master container for app attempt
            RMAppAttempt appAttempt = rmApp.getCurrentAppAttempt();
            // The recovered container is flagged as AM container when its id equals the RM
            // attempt's master container.
            if (appAttempt != null) {
                Container masterContainer = appAttempt.getMasterContainer();
                if (masterContainer != null
                        && (masterContainer.getId().equals(rmContainer.getContainerId()))) {
                    ((RMContainerImpl) rmContainer).setAMContainer(true);
                }
            }

            // Only containers not already COMPLETED are reported to the engine as decisions, under
            // the current attempt's id.
            if (rmContainer.getState() != RMContainerState.COMPLETED) {
                // Add container in engine
                SSDecision decision = YarnUtility.convertRMContainerToSuperiorDecision(
                        rmContainer, schedulerAttempt.getUser());
                scheduler.decisionControl(
                        SSDecisionControlOperation.ADD_DECISION,
                        EnumSet.of(SSDecisionControlOption.NONE),
                        schedulerAttempt.getApplicationAttemptId().toString(), decision.getDecisionId(), decision);
            }

            // A release the AM sent before this container was recovered is applied now. For
            // example, if the AM released a container whose node re-registered later, that
            // container finishes with RELEASED here and leaves the pending set.
            synchronized (schedulerAttempt) {
                Set<ContainerId> releases = schedulerAttempt.getPendingRelease();
                if (releases.contains(container.getContainerId())) {
                    // release the container
                    rmContainer.handle(new RMContainerFinishedEvent(
                            container.getContainerId(),
                            SchedulerUtils.createAbnormalContainerStatus(
                                    container.getContainerId(),
                                    SchedulerUtils.RELEASED_CONTAINER),
                            RMContainerEventType.RELEASED));
                    releases.remove(container.getContainerId());
                    LOG.info("<" + container.getContainerId() + "> is released by application.");
                }
            }
        }
    }

    /**
     * clean up orphan containers.
     *
     * @param node which node is running the orphan containers.
     * @param container the orphan containers.
     */
    private void killOrphanContainerOnNode(RMNode node, NMContainerStatus container) {
        // A container the node already reports as COMPLETE needs no cleanup. Anything else is
        // ordered cleaned on that node.
        if (!container.getContainerState().equals(ContainerState.COMPLETE)) {
            this.rmContext.getDispatcher().getEventHandler()
                    .handle(new RMNodeCleanContainerEvent(node.getNodeID(),
                            container.getContainerId()));
        }
    }
    /**
     * recover containers after RM restart.
     *
     * @param status a running container, before RM failure.
     * @param node the node manager which is running the container.
     * @return the RMContainer instance to be recovered.
     *
     */
    private RMContainer recoverAndCreateContainer(NMContainerStatus status, RMNode node) {
        // Rebuilds the Container record from the NM's report: id, node, address, resource and
        // priority. The user comes from the scheduler application, which recoverContainersOnNode
        // has already checked exists.
        Container container =
                Container.newInstance(status.getContainerId(), node.getNodeID(),
                        node.getHttpAddress(), status.getAllocatedResource(),
                        status.getPriority(), null);
        ApplicationAttemptId attemptId =
                container.getId().getApplicationAttemptId();
        return new RMContainerImpl(container, attemptId, node.getNodeID(),
                applicationTab.get(attemptId.getApplicationId()).getUser(),
                rmContext, status.getCreationTime(), status.getNodeLabelExpression());
    }

    /**
     * create a timer to make sure that outgoing release requests are cleared.
     */
    private void createReleaseCache() {
        // Cleanup the cache after nm expire interval.
        releaseCacheTimer = new Timer(true);
        // One-shot daemon timer that fires nmExpireInterval after serviceInit. It logs an audit
        // failure for each release still pending on a current attempt, clears the sets and cancels
        // itself, so later unknown releases are no longer cached.
        releaseCacheTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                for (SuperiorYarnSchedulerApplication app : applicationTab.values()) {
                    SuperiorYarnSchedulerAppAttempt attempt = app.getCurrentAppAttempt();
                    if (attempt == null) {
                        continue;
                    }
                    synchronized (attempt) {
                        for (ContainerId containerId : attempt.getPendingRelease()) {
                            RMAuditLogger.logFailure(app.getUser(),
                                    "AM Released Container",
                                    "Unauthorized access or invalid container", "Scheduler",
                                    "Trying to release container not owned by app or with invalid id.",
                                    attempt.getApplicationId(), containerId);
                        }
                        attempt.getPendingRelease().clear();
                    }
                }
                LOG.info("Release request cache is cleaned up");
                releaseCacheTimer.cancel();
            }
        }, nmExpireInterval);
    }

    /**
     * get the pending resource requests of an application attempt.
     *
     * @param attemptId the ApplicationAttemptId.
     * @return the pending resource requests of the application attempt
     */
    public List<ResourceRequest> getPendingResourceRequestsForAttempt(
            ApplicationAttemptId attemptId) {
        // Returns null when the application has no current attempt. Otherwise it returns all
        // requests the attempt's scheduling info holds.
        readLock.lock();
        try {
            SuperiorYarnSchedulerAppAttempt attempt = getApplicationAttempt(attemptId);
            if (attempt == null) {
                return null;
            }
            return attempt.getAppSchedulingInfo().getAllResourceRequests();
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public WSResourcePools.WSResourcePoolSingle getWSResourcePoolInfo(String poolName) {
        // A null or empty name and an unknown pool both raise NotFoundException. No scheduler lock
        // is taken for pool queries.
        if (poolName == null || poolName.isEmpty()) {
            throw new NotFoundException("ResourcePoolName is empty or null");
        }

        SSResourcePoolInfo rp = scheduler.resourcePoolQuery(poolName);
        if (rp == null) {
            throw new NotFoundException("resource pool with name " + poolName + " not found");
        }
        WSResourcePools.WSResourcePoolSingle pool = new WSResourcePools.WSResourcePoolSingle();
        WSResourcePools.WSResourcePool wspool = new WSResourcePools.WSResourcePool();
        pool.setResourcePool(wspool);
        fillWSResourcePool(rp, wspool);
        return pool;
    }

    /**
     * Always returns a list object, empty when the engine reports no pools.
     */
    @Override
    public WSResourcePools.WSResourcePoolList getWSResourcePoolInfoList() {
        WSResourcePools.WSResourcePoolList pools = new WSResourcePools.WSResourcePoolList();
        pools.setResourcePoolList(new ArrayList<WSResourcePools.WSResourcePool>());

        List<SSResourcePoolInfo> sspools = scheduler.resourcePoolQueryAll();
        for (SSResourcePoolInfo sspool : sspools) {
            WSResourcePools.WSResourcePool wspool = new WSResourcePools.WSResourcePool();
            pools.getResourcePoolList().add(wspool);
            fillWSResourcePool(sspool, wspool);
        }
        return pools;
    }

    /**
     * Copies name, description, member list, resources and configuration from engine pool info
     * into the web-service shape.
     */
    private void fillWSResourcePool(SSResourcePoolInfo ssrp, WSResourcePools.WSResourcePool pool) {
        pool.setName(ssrp.getPoolName());
        pool.setDescription(ssrp.getPoolDescription());

        List<WSResourcePools.WSResourcePoolMember> members = new ArrayList<WSResourcePools.WSResourcePoolMember>();
        pool.setMembers(members);
        List<String> poolMembers = ssrp.getPoolMembers();
        if (poolMembers != null) {
            for (String res : poolMembers) {
                WSResourcePools.WSResourcePoolMember member = new WSResourcePools.WSResourcePoolMember();
                member.setResource(res);
                members.add(member);
            }
        }
        // The member count is the list's size, 0 when the engine gives no member list.
        pool.setNumberMember(members.size());

        WSResource avai = new WSResource();
        pool.setAvailableResource(avai);
        SSResource available = ssrp.getAvailableResource();
        // The double values are truncated to int.
        avai.setVcores((int) available.getVCores());
        avai.setMemory((int) available.getMemory());

        WSResource wsTotal = new WSResource();
        pool.setTotalResource(wsTotal);
        SSResource total = ssrp.getTotalResource();
        wsTotal.setVcores((int) total.getVCores());
        wsTotal.setMemory((int) total.getMemory());

        WSResourcePools.WSResourcePoolConf poolConf = new WSResourcePools.WSResourcePoolConf();
        pool.setConfiguration(poolConf);
        SSResourcePoolInfo.SSResourcePoolConfInfo vSSConf = ssrp.getPoolConfigInfo();
        // Without configuration info the pool still gets an empty configuration object.
        if (vSSConf != null) {
            poolConf.setResourceSelect(vSSConf.getResourceSelect());

            List<WSResourcePools.WSResourcePoolMember> resources = new ArrayList<WSResourcePools.WSResourcePoolMember>();
            poolConf.setResources(resources);
            for (String resource : vSSConf.getResourceNameList()) {
                WSResourcePools.WSResourcePoolMember rpm = new WSResourcePools.WSResourcePoolMember();
                rpm.setResource(resource);
                resources.add(rpm);
            }
        }
    }

    /**
     * Returns an empty but non-null queue list when the engine finds no match.
     */
    @Override
    public WSQueues getWSQueueShortInfos(String queueName, boolean isRecursive, boolean isDirectChild) {
        readLock.lock();
        try {
            WSQueues wsqs = new WSQueues();
            wsqs.setQueueList(new ArrayList<WSQueues.WSQueueSimpleInfo>());
            List<SSQueueInfo> ssqueues = scheduler.queueInfoQuery(queueName, isRecursive, isDirectChild);
            if (ssqueues == null || ssqueues.size() == 0) {
                return wsqs;
            }
            for (SSQueueInfo ssqueue : ssqueues) {
                fillWSQueueSimpleInfo(wsqs, ssqueue);
            }
            return wsqs;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * The entry is added to the result before being filled, so even queues unknown to queueTab
     * appear with their states. The inner flags fill OpenState and ActiveState, while isOpen and
     * isActive fill EOpenState and EActiveState.
     */
    private void fillWSQueueSimpleInfo(WSQueues wsqs, SSQueueInfo ssqueue) {
        WSQueues.WSQueueSimpleInfo queue = new WSQueues.WSQueueSimpleInfo();

        wsqs.getQueueList().add(queue);
        queue.setName(ssqueue.getQueueName());
        queue.setOpenState(ssqueue.isInnerOpen() ? SSQueueStatus.OPEN.name() : SSQueueStatus.CLOSED.name());
        queue.setActiveState(ssqueue.isInnerActive() ? SSQueueStatus.ACTIVE.name() : SSQueueStatus.INACTIVE.name());
        queue.setEOpenState(ssqueue.isOpen() ? SSQueueStatus.OPEN.name() : SSQueueStatus.CLOSED.name());
        queue.setEActiveState(ssqueue.isActive() ? SSQueueStatus.ACTIVE.name() : SSQueueStatus.INACTIVE.name());

        SSYarnQueue q = queueTab.get(ssqueue.getQueueName());
        if (q == null) {
            return;
        }
        // Counts and resources come from the YARN queue. The reserved amount comes from the engine
        // and is truncated to int, for example 2.9 vcores becomes 2.
        queue.setNumberPendingApplication(q.getNumPendingApps());
        queue.setNumberRunningApplication(q.getNumRunningApps());
        queue.setNumberPendingRequest(q.getNumPendingRequests());
        queue.setNumberRunningContainer(q.getNumRunningContainers());
        queue.setNumberReservedContainer(q.getNumReservedContainers());

        queue.setResourceInuse(new WSResource(q.getRunningVcores(), q.getRunningMemory()));
        queue.setResourceRequest(new WSResource(q.getPendingVcores(), q.getPendingMemory()));
        int rsvCores = (int) ssqueue.getReservedResource().getVCores();
        int rsvMemory = (int) ssqueue.getReservedResource().getMemory();
        queue.setResourceReserved(new WSResource(rsvCores, rsvMemory));
    }

    /**
     * Config fields are copied as the config holds them, with no lookup in the live user tables.
     */
    @Override
    public WSUsersConf getWSUserConfInfos() {
        readLock.lock();
        try {
            WSUsersConf wsucs = new WSUsersConf();
            if (ssConf == null || ssConf.getUsersConfig() == null) {
                return wsucs;
            }

            SSUsersConfig usersconfig = ssConf.getUsersConfig();
            if (usersconfig.getDefaults() != null) {
                WSUsersConf.WSDefaultUser wsduc = new WSUsersConf.WSDefaultUser();
                wsucs.setDefaults(wsduc);
                wsduc.setMaxPendingAlloc(usersconfig.getDefaults().getMaxPendingAlloc());
                wsduc.setMaxRunningAlloc(usersconfig.getDefaults().getMaxRunningAlloc());
                if (usersconfig.getDefaults().getDescription() != null && !usersconfig.getDefaults().getDescription().isEmpty()) {
                    wsduc.setDescription(usersconfig.getDefaults().getDescription());
                }
                // "-" as a default queue is left out of the output. Empty descriptions are omitted
                // the same way below.
                if (!usersconfig.getDefaults().getDefaultQueue().equals("-")) {
                    wsduc.setDefaultQueue(usersconfig.getDefaults().getDefaultQueue());
                }
            }

            List<WSUsersConf.WSUserConf> userlist = new ArrayList<WSUsersConf.WSUserConf>();
            wsucs.setUserlist(userlist);
            for (SSNamedUserConfig u : usersconfig.getUsers()) {
                WSUsersConf.WSUserConf user = new WSUsersConf.WSUserConf();
                userlist.add(user);
                user.setName(u.getName());
                if (!u.getDescription().isEmpty()) {
                    user.setDescription(u.getDescription());
                }
                user.setMaxRunningAlloc(u.getMaxRunningAlloc());
                user.setMaxPendingAlloc(u.getMaxPendingAlloc());
                if (!u.getDefaultQueue().equals("-")) {
                    user.setDefaultQueue(u.getDefaultQueue());
                }
            }

            List<WSUsersConf.WSUserGroupConf> usergrouplist = new ArrayList<WSUsersConf.WSUserGroupConf>();
            wsucs.setUsergrouplist(usergrouplist);
            for (SSUserGroupConfig g : usersconfig.getUserGroups()) {
                WSUsersConf.WSUserGroupConf group = new WSUsersConf.WSUserGroupConf();
                usergrouplist.add(group);
                group.setName(g.getName());
                if (!g.getDescription().isEmpty()) {
                    group.setDescription(g.getDescription());
                }
                if (!g.getDefaultQueue().equals("-")) {
                    group.setDefaultQueue(g.getDefaultQueue());
                }
            }
            return wsucs;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Non-recursive query by the given name. Only the first entry returned is rendered, together
     * with its subtree.
     */
    @Override
    public WSQueuesConf getWSQueueConfInfos(String queueName) {
        readLock.lock();
        try {
            // query SSQueueInfo from engine
            WSQueuesConf wsqcs = new WSQueuesConf();

            List<SSQueueInfo> ssqueues = scheduler.queueInfoQuery(queueName, false, false);
            if (ssqueues == null || ssqueues.size() == 0) {
                return wsqcs;
            }
            WSQueuesConf.WSQueueConfInfo queueConf = new WSQueuesConf.WSQueueConfInfo();
            wsqcs.setQueue(queueConf);
            fillWSQueueConfInfo(queueConf, ssqueues.get(0));
            return wsqcs;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * The short name is the last dot segment, so "root.a.b" gives "b". A max master share of 0.25
     * renders as "25.0%".
     */
    private void fillWSQueueConfInfo(WSQueuesConf.WSQueueConfInfo queueConf, SSQueueInfo ssqueue) {
        String[] names = ssqueue.getQueueName().split("\\.");
        queueConf.setName(names[names.length - 1]);
        queueConf.setFullname(ssqueue.getQueueName());
        queueConf.setOpenState(ssqueue.isInnerOpen() ? SSQueueStatus.OPEN.name() : SSQueueStatus.CLOSED.name());
        queueConf.setActiveState(ssqueue.isInnerActive() ? SSQueueStatus.ACTIVE.name() : SSQueueStatus.INACTIVE.name());
        queueConf.setResPools(ssqueue.getResPoolNames());

        SSQueueInfo.SSQueueConfInfo ssQueueConfig = ssqueue.getSSQueueConfInfo();
        if (ssQueueConfig == null) {
            return;
        }
        queueConf.setDescription(ssQueueConfig.getDescription());
        queueConf.setMaxPendingApplication(ssQueueConfig.getMaxPendingAlloc());
        queueConf.setMaxRunningApplication(ssQueueConfig.getMaxRunningAlloc());
        queueConf.setMaxMasterShare(Double.toString(ssQueueConfig.getMaxMasterShare() * 100.0) + "%");
        queueConf.setMaxRunningApplicationPerUser(ssQueueConfig.getMaxRunningAllocPerUser());

        SSResource maxAllocUnit = ssQueueConfig.getMaxAllocUnit();
        if (maxAllocUnit != null) {
            queueConf.setMaxAllocationUnit(WSResource.createWSResource((int) maxAllocUnit.getVCores(), (int) maxAllocUnit.getMemory()));
        }
        if (ssQueueConfig.getAllocOrderPolicy() != null) {
            queueConf.setAllocationOrderPolicy(ssQueueConfig.getAllocOrderPolicy().name());
        }
        queueConf.setDefaultResourceSelect(ssQueueConfig.getDefaultResourceSelect());

        List<String> user = new ArrayList<String>();
        queueConf.setUser(user);
        if (ssQueueConfig.getUsers() != null) {
            for(String u:ssQueueConfig.getUsers()) {
                user.add(u.trim());
            }
        }
        List<String> usergroup = new ArrayList<String>();
        queueConf.setUserGroup(usergroup);
        if (ssQueueConfig.getUserGroups() != null) {
            for (String userGrp : ssQueueConfig.getUserGroups()) {
                usergroup.add(userGrp.trim());
            }
        }

        List<String> admin = new ArrayList<String>();
        queueConf.setAdmin(admin);
        if (ssQueueConfig.getAdmins() != null) {
            for (String a : ssQueueConfig.getAdmins()) {
                admin.add(a.trim());
            }
        }
        List<String> admingroup = new ArrayList<String>();
        queueConf.setAdminGroup(admingroup);
        if (ssQueueConfig.getAdminGroups() != null) {
            for (String adminGrp : ssQueueConfig.getAdminGroups()) {
                admingroup.add(adminGrp.trim());
            }
        }

        // The direct-child query is treated as including the queue itself. A single entry means no
        // children, and the queue's own entry is skipped while each child is filled recursively.
        List<SSQueueInfo> cssqueues = scheduler.queueInfoQuery(ssqueue.getQueueName(), false, true);
        if (cssqueues != null && cssqueues.size() > 1) {
            List<WSQueuesConf.WSQueueConfInfo> childs = new ArrayList<WSQueuesConf.WSQueueConfInfo>();
            queueConf.setChilds(childs);
            for(SSQueueInfo cssqueue:cssqueues) {
                if (!cssqueue.getQueueName().equals(ssqueue.getQueueName())) {
                    WSQueuesConf.WSQueueConfInfo child = new WSQueuesConf.WSQueueConfInfo();
                    childs.add(child);
                    fillWSQueueConfInfo(child, cssqueue);
                }
            }
        }
    }

    @Override
    public WSQueueInfo getWSQueueInfo(String queueName) {
        // An empty or blank name is refused before any lock is taken.
        if (queueName == null || queueName.trim().isEmpty()) {
            throw new NotFoundException("QueueName is empty or null");
        }
        queueName = queueName.trim();

        readLock.lock();
        try {
            String completeQueueName = getCompleteQueueName(queueName);
            if (completeQueueName == null || completeQueueName.isEmpty()) {
                String errMsg = completeQueueName == null ?
                        ERROR_MSG_QUEUE_NOT_UNIQUE : ERROR_MSG_QUEUE_NOT_EXIST;
                // Same resolution rules as getQueueInfo: null means ambiguous and "" means
                // unknown.
                throw new NotFoundException("Leaf queue <" + queueName + "> is " + errMsg);
            }
            List<SSQueueInfo> queueList = scheduler.queueInfoQuery(
                    completeQueueName, false, false);
            if (queueList == null || queueList.size() == 0) {
                throw new NotFoundException("queue with name " + completeQueueName + " not found");
            }
            SSQueueInfo ssqueue = queueList.get(0);
            WSQueueInfo queue = new WSQueueInfo();
            WSQueueInfo.WSQueueDetail detail = new WSQueueInfo.WSQueueDetail();
            queue.setQueue(detail);

            detail.setName(ssqueue.getQueueName());
            detail.setOpenState(ssqueue.isInnerOpen() ? SSQueueStatus.OPEN.name() : SSQueueStatus.CLOSED.name());
            detail.setActiveState(ssqueue.isInnerActive() ? SSQueueStatus.ACTIVE.name() : SSQueueStatus.INACTIVE.name());
            detail.setEOpenState(ssqueue.isOpen() ? SSQueueStatus.OPEN.name() : SSQueueStatus.CLOSED.name());
            detail.setEActiveState(ssqueue.isActive() ? SSQueueStatus.ACTIVE.name() : SSQueueStatus.INACTIVE.name());
            detail.setLeafQueue(ssqueue.isLeafQueue());

            // Runtime counts are filled only when the queue exists on the YARN side. The engine's
            // reserved amount is truncated to int.
            SSYarnQueue q = queueTab.get(ssqueue.getQueueName());
            if (q != null) {
                detail.setNumberPendingApplication(q.getNumPendingApps());
                detail.setNumberRunningApplication(q.getNumRunningApps());
                detail.setNumberPendingRequest(q.getNumPendingRequests());
                detail.setNumberRunningContainer(q.getNumRunningContainers());
                detail.setNumberReservedContainer(q.getNumReservedContainers());

                detail.setResourceInuse(new WSResource(q.getRunningVcores(), q.getRunningMemory()));
                detail.setResourceRequest(new WSResource(q.getPendingVcores(), q.getPendingMemory()));
                int rsvCores = (int) ssqueue.getReservedResource().getVCores();
                int rsvMemory = (int) ssqueue.getReservedResource().getMemory();
                detail.setResourceReserved(new WSResource(rsvCores, rsvMemory));
            }

            // Without configuration info the detail is returned with states and counts only.
            SSQueueInfo.SSQueueConfInfo ssQueueConfig = ssqueue.getSSQueueConfInfo();
            if (ssQueueConfig == null) {
                return queue;
            }

            WSQueueInfo.WSQueueConf wsqc = new WSQueueInfo.WSQueueConf();
            detail.setConfiguration(wsqc);
            wsqc.setDescription(ssQueueConfig.getDescription());
            wsqc.setMaxPendingApplication(ssQueueConfig.getMaxPendingAlloc());
            wsqc.setMaxRunningApplication(ssQueueConfig.getMaxRunningAlloc());
            wsqc.setMaxMasterShare(Double.toString(ssQueueConfig.getMaxMasterShare() * 100.0) + "%");
            wsqc.setMaxRunningApplicationPerUser(ssQueueConfig.getMaxRunningAllocPerUser());

            SSResource maxAllocUnit = ssQueueConfig.getMaxAllocUnit();
            if (maxAllocUnit != null) {
                wsqc.setMaxAllocationUnit(WSResource.createWSResource((int) maxAllocUnit.getVCores(), (int) maxAllocUnit.getMemory()));
            }
            if (ssQueueConfig.getAllocOrderPolicy() != null) {
                wsqc.setAllocationOrderPolicy(ssQueueConfig.getAllocOrderPolicy().name());
            }
            wsqc.setDefaultResourceSelect(ssQueueConfig.getDefaultResourceSelect());

            // Users and groups share one ACL list: users come first with the user field set, then
            // groups with the group field set. Admins follow the same pattern below.
            List<WSQueueInfo.WSQueueConfUser> userAcl = new ArrayList<WSQueueInfo.WSQueueConfUser>();
            wsqc.setUserAcl(userAcl);
            if (ssQueueConfig.getUsers() != null) {
                for (String user : ssQueueConfig.getUsers()) {
                    WSQueueInfo.WSQueueConfUser wsUser = new WSQueueInfo.WSQueueConfUser();
                    wsUser.setUser(user);
                    userAcl.add(wsUser);
                }
            }
            if (ssQueueConfig.getUserGroups() != null) {
                for (String userGrp : ssQueueConfig.getUserGroups()) {
                    WSQueueInfo.WSQueueConfUser wsUser = new WSQueueInfo.WSQueueConfUser();
                    wsUser.setGroup(userGrp);
                    userAcl.add(wsUser);
                }
            }

            List<WSQueueInfo.WSQueueConfUser> adminAcl = new ArrayList<WSQueueInfo.WSQueueConfUser>();
            wsqc.setAdminAcl(adminAcl);
            if (ssQueueConfig.getAdmins() != null) {
                for (String admin : ssQueueConfig.getAdmins()) {
                    WSQueueInfo.WSQueueConfUser wsAdmin = new WSQueueInfo.WSQueueConfUser();
                    wsAdmin.setUser(admin);
                    adminAcl.add(wsAdmin);
                }
            }
            if (ssQueueConfig.getAdminGroups() != null) {
                for (String adminGrp : ssQueueConfig.getAdminGroups()) {
                    WSQueueInfo.WSQueueConfUser wsAdmin = new WSQueueInfo.WSQueueConfUser();
                    wsAdmin.setGroup(adminGrp);
                    adminAcl.add(wsAdmin);
                }
            }

            return queue;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Lists allocations for all attempts (null id) with demand info. Engine allocations with no
     * entry in engineAppAttemptTab are skipped.
     */
    @Override
    public WSApplications.WSApplicationLists getWSApplicationShortInfos() {
        readLock.lock();
        try {
            WSApplications.WSApplicationLists apps = new WSApplications.WSApplicationLists();
            apps.setApplicationList(new ArrayList<WSApplications.WSApplicationSimple>());
            List<SSAllocationInfo> allocList = scheduler.allocationInfoQuery(null,
                    EnumSet.of(SSAllocationQueryFlag.DEMAND_INFO));
            for (SSAllocationInfo allocInfo : allocList) {
                // Kept-container attempts that remain in the table are listed here too.
                SuperiorYarnSchedulerAppAttempt attempt = engineAppAttemptTab.get(allocInfo.getId());
                if (attempt == null) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Cannot find allocation <" + allocInfo.getId() + "> in superior YARN scheduler");
                    }
                    continue;
                }
                WSApplications.WSApplicationSimple app = new WSApplications.WSApplicationSimple();
                apps.getApplicationList().add(app);
                app.setId(attempt.getApplicationId().toString());
                app.setQueue(attempt.getQueueName());
                app.setUser(attempt.getUser());
                Resource resInuse = attempt.getResourceInuse();
                Resource resRequest = attempt.getRequestedResource();
                app.setResourceRequest(new WSResource(resRequest.getVirtualCores(), resRequest.getMemory()));
                app.setResourceInuse(new WSResource(resInuse.getVirtualCores(), resInuse.getMemory()));
                // The engine's reserved amount is truncated to int for the web view.
                int rsvCores = (int) allocInfo.getResourceRserved().getVCores();
                int rsvMemory = (int) allocInfo.getResourceRserved().getMemory();
                app.setResourceReserved(new WSResource(rsvCores, rsvMemory));
                app.setNumberRunningContainer(attempt.getNumRunningContainers());
                app.setNumberPendingRequest(attempt.getNumPendingRequests());
                app.setNumberReservedContainer(attempt.getNumReservedContainers());
            }
            return apps;
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public WSApplications.WSApplicationSingle getWSApplicationInfo(ApplicationId applicationId) {
        // A null id raises NotFoundException before any lock is taken.
        if (applicationId == null) {
            throw new NotFoundException("ApplicationId is empty or null");
        }

        readLock.lock();
        try {
            SuperiorYarnSchedulerApplication ssapp = applicationTab.get(applicationId);
            if (ssapp == null) {
                throw new NotFoundException("Application with id " + applicationId + " not found");
            }
            SuperiorYarnSchedulerAppAttempt appAttempt = ssapp.getCurrentAppAttempt();
            ApplicationAttemptId attempId = appAttempt.getApplicationAttemptId();

            // Queries the current attempt's engine allocation with blacklist and demand info. No
            // result means not found.
            List<SSAllocationInfo> allocList = scheduler.allocationInfoQuery(attempId.toString(),
                    EnumSet.of(SSAllocationQueryFlag.BLACKLIST_INFO, SSAllocationQueryFlag.DEMAND_INFO));
            if (allocList == null || allocList.isEmpty()) {
                throw new NotFoundException("Application with id " + applicationId + " not found");
            }
            LOG.info("find allocation information object");
            SSAllocationInfo allocInfo = allocList.get(0);

            WSApplications.WSApplicationSingle result = new WSApplications.WSApplicationSingle();
            WSApplications.WSApplication wsApp = new WSApplications.WSApplication();
            result.setApplication(wsApp);
            wsApp.setId(applicationId.toString());
            // The queue shown is the application's attached queue, root.lost_and_found for
            // redirected applications.
            wsApp.setQueue(ssapp.getAttachedQueue().getQueueName());
            wsApp.setUser(ssapp.getUser());
            Resource resInuse = appAttempt.getResourceInuse();
            wsApp.setResourceInuse(new WSResource(resInuse.getVirtualCores(), resInuse.getMemory()));
            wsApp.setNumberRunningContainer(appAttempt.getNumRunningContainers());
            Resource resRequest = appAttempt.getRequestedResource();
            wsApp.setResourceRequest(new WSResource(resRequest.getVirtualCores(), resRequest.getMemory()));
            wsApp.setNumberPendingRequest(appAttempt.getNumPendingRequests());
            int rsvCores = (int) allocInfo.getResourceRserved().getVCores();
            int rsvMemory = (int) allocInfo.getResourceRserved().getMemory();
            wsApp.setResourceReserved(new WSResource(rsvCores, rsvMemory));
            wsApp.setNumberReservedContainer(appAttempt.getNumReservedContainers());
            if (allocInfo.getBlackList() != null) {
                wsApp.setBlackList(new ArrayList<WSApplications.WSBlackHost>());
                for (String resource : allocInfo.getBlackList()) {
                    WSApplications.WSBlackHost black = new WSApplications.WSBlackHost();
                    black.setResource(resource);
                    wsApp.getBlackList().add(black);
                }
            }
            if (allocInfo.getDemandInfoList() != null) {
                wsApp.setDemand(new ArrayList<WSApplications.WSDemand>());
                List<WSApplications.WSDemand> demandList = wsApp.getDemand();
                for (SSAllocationInfo.SSDemandInfo demandInfo : allocInfo.getDemandInfoList()) {
                    WSApplications.WSDemand wsDemand = new WSApplications.WSDemand();
                    demandList.add(wsDemand);
                    wsDemand.setPriority(demandInfo.getPriority());
                    wsDemand.setMaster(demandInfo.isMaster());
                    wsDemand.setCount(demandInfo.getCount());
                    wsDemand.setRelaxLocality(demandInfo.getRelaxLocality());
                    wsDemand.setResourceSelect(demandInfo.getSelectExpression());
                    wsDemand.setPendingReason(demandInfo.getPendingReason());

                    WSResource wsCapability = new WSResource();
                    wsDemand.setCapability(wsCapability);
                    wsCapability.setVcores((int) demandInfo.getCapability().getVCores());
                    wsCapability.setMemory((int) demandInfo.getCapability().getMemory());

                    int demandRsvCores = (int) demandInfo.getResourceReserved().getVCores();
                    int demandRsvMemory = (int) demandInfo.getResourceReserved().getMemory();
                    wsDemand.setResourceReserved(new WSResource(demandRsvCores, demandRsvMemory));

                    Map<String, SSLocality> wsLocalities = demandInfo.getLocalityTab();
                    if (wsLocalities != null && wsLocalities.size() > 0) {
                        wsDemand.setLocality(new ArrayList<WSApplications.WSLocality>());
                        List<WSApplications.WSLocality> wsLocalityList = wsDemand.getLocality();
                        for (SSLocality ssLocality : wsLocalities.values()) {
                            WSApplications.WSLocality wsLocality = new WSApplications.WSLocality();
                            wsLocalityList.add(wsLocality);
                            wsLocality.setTarget(ssLocality.getTarget());
                            wsLocality.setCount(ssLocality.getCount());
                            wsLocality.setStrict(ssLocality.getStrict());
                        }
                    }
                    List<SSAllocationInfo.SSReservationInfo> rsvList = demandInfo.getReservationList();
                    if (rsvList != null && rsvList.size() > 0) {
                        List<WSApplications.WSReservationContainer> wsRSVList = new ArrayList<WSApplications.WSReservationContainer>();
                        wsDemand.setReservations(wsRSVList);
                        for (SSAllocationInfo.SSReservationInfo rsvInfo : rsvList) {
                            WSApplications.WSReservationContainer wsRSVContainer = new WSApplications.WSReservationContainer();
                            // Reservation ids are rebuilt from attempt id plus decision id, the
                            // same way handleReserveDecision built the reserved container.
                            ContainerId containerId = BuilderUtils.newContainerId(appAttempt.getApplicationAttemptId(),
                                    rsvInfo.getDecisionId().getDecisionId());
                            wsRSVContainer.setId(containerId.toString());
                            wsRSVContainer.setResource(rsvInfo.getResourceId());
                            WSResource rsv = new WSResource();
                            rsv.setVcores((int) rsvInfo.getReserveAmount().getVCores());
                            rsv.setMemory((int) rsvInfo.getReserveAmount().getMemory());
                            wsRSVContainer.setReserveAmount(rsv);

                            wsRSVList.add(wsRSVContainer);
                        }
                    }
                }
            }
            if (appAttempt.getLiveContainers() != null) {
                wsApp.setContainers(new ArrayList<WSApplications.WSContainer>());
                List<WSApplications.WSContainer> wsContainerList = wsApp.getContainers();
                for (RMContainer rmContainer : appAttempt.getLiveContainers()) {
                    WSApplications.WSContainer wsContainer = new WSApplications.WSContainer();
                    wsContainerList.add(wsContainer);
                    wsContainer.setId(rmContainer.getContainer().getId().toString());
                    wsContainer.setResource(rmContainer.getContainer().getNodeId().getHost());
                    WSResource cap = new WSResource();
                    cap.setVcores(rmContainer.getContainer().getResource().getVirtualCores());
                    cap.setMemory(rmContainer.getContainer().getResource().getMemory());
                    wsContainer.setCapability(cap);
                    // The AM container is identified by its flag, set on allocation or on
                    // recovery.
                    if (rmContainer.isAMContainer()) {
                        wsApp.setMasterContainerId(rmContainer.getContainer().getId().toString());
                        wsApp.setMasterContainerRes(rmContainer.getContainer().getNodeId().getHost());
                    }
                }
            }
            return result;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Reads the policy file afresh through SSConfigBuilder from the config directory and current
     * config, not from the running engine. An unknown pool name yields an empty policy list.
     */
    @Override
    public WSPoliciesConf getWSPolicyXmlConfInfos(String poolName) {
        readLock.lock();
        try {
            WSPoliciesConf wspc = new WSPoliciesConf();
            wspc.setPolicyList(new ArrayList<WSPoliciesConf.WSPolicyConf>());

            SSResourcePoolsPolicyConfig sspools = SSConfigBuilder.getQueuePolicyXML(superiorConfDir, ssConf);
            if (sspools == null) {
                return wspc;
            }
            if (poolName != null && !poolName.isEmpty()) {
                SSResourcePoolPolicyConfig sspool = null;
                for (SSResourcePoolPolicyConfig pool : sspools.getPolicyQueues()) {
                    if (pool.getResourcePool().equals(poolName)) {
                        sspool = pool;
                        break;
                    }
                }
                if (sspool != null) {
                    WSPoliciesConf.WSPolicyConf policy = new WSPoliciesConf.WSPolicyConf();
                    wspc.getPolicyList().add(policy);
                    policy.setResourcePool(sspool.getResourcePool());
                    policy.setQueues(new ArrayList<WSPoliciesConf.WSPolicyQueueConfInfo>());
                    // "root" is the starting parent, so top-level queues get full names such as
                    // "root.a".
                    fillWSPolicyQueuesXmlConf(policy.getQueues(), sspool.getPolicyConfigQueues(), "root");
                }
            } else {
                for (SSResourcePoolPolicyConfig sspool : sspools.getPolicyQueues()) {
                    WSPoliciesConf.WSPolicyConf policy = new WSPoliciesConf.WSPolicyConf();
                    wspc.getPolicyList().add(policy);
                    policy.setResourcePool(sspool.getResourcePool());
                    policy.setQueues(new ArrayList<WSPoliciesConf.WSPolicyQueueConfInfo>());
                    fillWSPolicyQueuesXmlConf(policy.getQueues(), sspool.getPolicyConfigQueues(), "root");
                }
            }
            return wspc;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Walks configured policy queues depth first, building full names from the parent. Children
     * are appended to the list that fillWSPolicyQueueXmlConf created. When that list is null, the
     * recursive call returns at once.
     */
    private void fillWSPolicyQueuesXmlConf(List<WSPoliciesConf.WSPolicyQueueConfInfo> wsPolicyQueueList, List<SSQueuePolicyConfig> ssQueuePolicyConfList, String parentName) {
        if (wsPolicyQueueList == null || ssQueuePolicyConfList == null) {
            return;
        }
        for (SSQueuePolicyConfig policyConf : ssQueuePolicyConfList) {
            WSPoliciesConf.WSPolicyQueueConfInfo wsPolicyQueueConf = new WSPoliciesConf.WSPolicyQueueConfInfo();
            wsPolicyQueueList.add(wsPolicyQueueConf);
            fillWSPolicyQueueXmlConf(wsPolicyQueueConf, policyConf, parentName);

            if (policyConf.getChildrenPolicyQueues() == null || policyConf.getChildrenPolicyQueues().size() == 0) {
                continue;
            }
            fillWSPolicyQueuesXmlConf(wsPolicyQueueConf.getQueues(), policyConf.getChildrenPolicyQueues(), wsPolicyQueueConf.getFullname());
        }
    }

    private void fillWSPolicyQueueXmlConf(WSPoliciesConf.WSPolicyQueueConfInfo wsPolicyQueue, SSQueuePolicyConfig policyConf, String parentName) {
        if (wsPolicyQueue == null || policyConf == null) {
            return;
        }
        wsPolicyQueue.setName(policyConf.getName());
        // Full names chain through parents: parent "root" and name "a" give "root.a", and its
        // child "b" gives "root.a.b".
        wsPolicyQueue.setFullname(parentName + "." + policyConf.getName());
        wsPolicyQueue.setMaximum(policyConf.getMaximumString());
        wsPolicyQueue.setMinimum(policyConf.getMinimumString());
        wsPolicyQueue.setReserve(policyConf.getReserveString());
        wsPolicyQueue.setShare(policyConf.getShare());

        // A name that is an internal queue in queueTab gets a child list and no user policies.
        // Leaves, and names not in queueTab, get user policies.
        if (queueTab.containsKey(wsPolicyQueue.getFullname()) && !queueTab.get(wsPolicyQueue.getFullname()).isLeafQueue()) {
            wsPolicyQueue.setQueues(new ArrayList<WSPoliciesConf.WSPolicyQueueConfInfo>());
            return;
        }
        wsPolicyQueue.setUserPolicy(new ArrayList<WSPoliciesConf.WSPolicyConfUP>());
        if (policyConf.getDefaultUserPolicy() != null) {
            WSPoliciesConf.WSPolicyConfDefaultUP wsPQCDUP = new WSPoliciesConf.WSPolicyConfDefaultUP();
            wsPQCDUP.setMaximum(policyConf.getDefaultUserPolicy().getMaximumString());
            wsPQCDUP.setWeight(policyConf.getDefaultUserPolicy().getWeight());
            wsPolicyQueue.setDefaultuser(wsPQCDUP);
        }
        if (policyConf.getOthersUserPolicy() != null) {
            WSPoliciesConf.WSPolicyConfOthersUP wsPQCOUP = new WSPoliciesConf.WSPolicyConfOthersUP();
            wsPQCOUP.setMaximum(policyConf.getOthersUserPolicy().getMaximumString());
            wsPQCOUP.setWeight(policyConf.getOthersUserPolicy().getWeight());
            wsPolicyQueue.setOtherusers(wsPQCOUP);
        }
        if (policyConf.getNameduserPolicies() != null) {
            for (SSQueueNamedUserPolicy uPolicyConf : policyConf.getNameduserPolicies()) {
                WSPoliciesConf.WSPolicyConfUP wsPQCUP = new WSPoliciesConf.WSPolicyConfUP();
                wsPQCUP.setUser(uPolicyConf.getName());
                wsPQCUP.setMaximum(uPolicyConf.getMaximumString());
                wsPQCUP.setWeight(uPolicyConf.getWeight());
                wsPolicyQueue.getUserPolicy().add(wsPQCUP);
            }
        }
    }

    /**
     * Uses live engine policy info. With no pool name every pool is listed, and pools without
     * policy info are skipped.
     */
    @Override
    public WSPoliciesConf getWSPolicyConfInfos(String poolName) {
        readLock.lock();
        try {
            WSPoliciesConf wspc = new WSPoliciesConf();
            wspc.setPolicyList(new ArrayList<WSPoliciesConf.WSPolicyConf>());

            if (poolName == null || poolName.isEmpty()) {
                List<SSResourcePoolInfo> sspools = scheduler.resourcePoolQueryAll();
                for (SSResourcePoolInfo sspool : sspools) {
                    SSPoolPolicyInfo poolPolicyInfo = scheduler.policyInfoQuery(sspool.getPoolName());
                    if (poolPolicyInfo == null) {
                        continue;
                    }
                    WSPoliciesConf.WSPolicyConf policy = new WSPoliciesConf.WSPolicyConf();
                    wspc.getPolicyList().add(policy);
                    policy.setResourcePool(sspool.getPoolName());
                    policy.setQueues(new ArrayList<WSPoliciesConf.WSPolicyQueueConfInfo>());
                    fillWSPolicyQueuesConf(policy.getQueues(), poolPolicyInfo.getQueuePolicyInfoList());
                }
            } else {
                SSResourcePoolInfo sspool = scheduler.resourcePoolQuery(poolName);
                if (sspool == null) {
                    return wspc;
                }
                SSPoolPolicyInfo poolPolicyInfo = scheduler.policyInfoQuery(sspool.getPoolName());
                if (poolPolicyInfo == null) {
                    return wspc;
                }
                WSPoliciesConf.WSPolicyConf policy = new WSPoliciesConf.WSPolicyConf();
                wspc.getPolicyList().add(policy);
                policy.setResourcePool(sspool.getPoolName());
                policy.setQueues(new ArrayList<WSPoliciesConf.WSPolicyQueueConfInfo>());
                fillWSPolicyQueuesConf(policy.getQueues(), poolPolicyInfo.getQueuePolicyInfoList());
            }
            return wspc;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Only internal queue entries recurse into their child policy list. Leaves and non-queue
     * entries stop the descent.
     */
    private void fillWSPolicyQueuesConf(List<WSPoliciesConf.WSPolicyQueueConfInfo> wsPolicyQueueList, List<SSPoolPolicyInfo.SSPolicyInfo> ssPolicyInfoList) {
        if (wsPolicyQueueList == null || ssPolicyInfoList == null) {
            return;
        }
        for (SSPoolPolicyInfo.SSPolicyInfo policyInfo : ssPolicyInfoList) {
            WSPoliciesConf.WSPolicyQueueConfInfo wsPolicyQueueConf = new WSPoliciesConf.WSPolicyQueueConfInfo();
            wsPolicyQueueList.add(wsPolicyQueueConf);
            fillWSPolicyQueueConf(wsPolicyQueueConf, policyInfo);
            if (!(policyInfo instanceof SSPoolPolicyInfo.SSQPolicyInfo)) {
                continue;
            }
            if (((SSPoolPolicyInfo.SSQPolicyInfo) policyInfo).isLeafQueue()) {
                continue;
            }
            fillWSPolicyQueuesConf(wsPolicyQueueConf.getQueues(), policyInfo.getChildPolicyInfoList());
        }
    }

    /**
     * Non-queue entries are left blank. A queue entry gets its short and full name and its
     * configured maximum, minimum, reserve and share.
     */
    private void fillWSPolicyQueueConf(WSPoliciesConf.WSPolicyQueueConfInfo wsPolicyQueue, SSPoolPolicyInfo.SSPolicyInfo policyInfo) {
        if (wsPolicyQueue == null || policyInfo == null) {
            return;
        }
        if (!(policyInfo instanceof SSPoolPolicyInfo.SSQPolicyInfo)) {
            return;
        }
        SSPoolPolicyInfo.SSQPolicyInfo qPolicyInfo = (SSPoolPolicyInfo.SSQPolicyInfo) policyInfo;
        String[] names = qPolicyInfo.getName().split("\\.");
        wsPolicyQueue.setName(names[names.length - 1]);
        wsPolicyQueue.setFullname(qPolicyInfo.getName());

        SSPoolPolicyInfo.SSQPolicyConfInfo qPolicyConfInfo = qPolicyInfo.getSSQPolicyConfInfo();
        wsPolicyQueue.setMaximum(qPolicyConfInfo.getMaxConf());
        wsPolicyQueue.setMinimum(qPolicyConfInfo.getMinConf());
        wsPolicyQueue.setReserve(qPolicyConfInfo.getReserveConf());
        wsPolicyQueue.setShare(qPolicyConfInfo.getShareConf());

        if (!qPolicyInfo.isLeafQueue()) {
            wsPolicyQueue.setQueues(new ArrayList<WSPoliciesConf.WSPolicyQueueConfInfo>());
            return;
        }
        wsPolicyQueue.setUserPolicy(new ArrayList<WSPoliciesConf.WSPolicyConfUP>());
        // The cast relies on isLeafQueue being true only for SSLeafQPolicyInfo instances.
        SSPoolPolicyInfo.SSLeafQPolicyInfo leafQPolicyInfo = (SSPoolPolicyInfo.SSLeafQPolicyInfo) qPolicyInfo;
        if (leafQPolicyInfo.getUPolicyConfInfoList() != null) {
            for (SSPoolPolicyInfo.SSUPolicyConfInfo uPolicyConfInfo : leafQPolicyInfo.getUPolicyConfInfoList()) {
                // "_default_" and "_others_" are reserved entries that fill the default-user and
                // other-users policies. Any other name is a named-user policy.
                if (uPolicyConfInfo.getName().equals("_default_")) {
                    WSPoliciesConf.WSPolicyConfDefaultUP wsPQCDUP = new WSPoliciesConf.WSPolicyConfDefaultUP();
                    wsPQCDUP.setMaximum(uPolicyConfInfo.getMaxConf());
                    wsPQCDUP.setWeight(uPolicyConfInfo.getWeight());
                    wsPolicyQueue.setDefaultuser(wsPQCDUP);
                } else if (uPolicyConfInfo.getName().equals("_others_")) {
                    WSPoliciesConf.WSPolicyConfOthersUP wsPQCOUP = new WSPoliciesConf.WSPolicyConfOthersUP();
                    wsPQCOUP.setMaximum(uPolicyConfInfo.getMaxConf());
                    wsPQCOUP.setWeight(uPolicyConfInfo.getWeight());
                    wsPolicyQueue.setOtherusers(wsPQCOUP);
                } else {
                    WSPoliciesConf.WSPolicyConfUP wsPQCUP = new WSPoliciesConf.WSPolicyConfUP();
                    wsPQCUP.setUser(uPolicyConfInfo.getName());
                    wsPQCUP.setMaximum(uPolicyConfInfo.getMaxConf());
                    wsPQCUP.setWeight(uPolicyConfInfo.getWeight());
                    wsPolicyQueue.getUserPolicy().add(wsPQCUP);
                }
            }
        }
    }

    @Override
    public WSPolicies.WSPolicySingle getWSPolicyInfo(String poolName) {
        // A null pool name returns null rather than raising NotFoundException.
        if (poolName == null) {
            return null;
        }
        readLock.lock();
        try {
            SSPoolPolicyInfo poolPolicyInfo = scheduler.policyInfoQuery(poolName);
            if (poolPolicyInfo == null) {
                return null;
            }

            WSPolicies.WSPolicySingle wspolicy = new WSPolicies.WSPolicySingle();
            WSPolicies.WSPolicy policy = new WSPolicies.WSPolicy();
            wspolicy.setPolicy(policy);
            policy.setResourcePool(poolPolicyInfo.getPoolName());
            SSResource totalRes = poolPolicyInfo.getTotalResource();
            // The pool's totals are truncated to int, like the other web resources.
            policy.setTotalResource(new WSResource((int) totalRes.getVCores(), (int) totalRes.getMemory()));
            SSResource availRes = poolPolicyInfo.getAvailableResource();
            policy.setAvailableResource(new WSResource((int) availRes.getVCores(), (int) availRes.getMemory()));
            policy.setQueues(new ArrayList<WSPolicies.WSPolicyQueue>());
            fillWSPolicyQueues(policy.getQueues(), poolPolicyInfo.getQueuePolicyInfoList());
            return wspolicy;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Same recursion rule as fillWSPolicyQueuesConf: descend only into internal queue entries.
     */
    private void fillWSPolicyQueues(List<WSPolicies.WSPolicyQueue> wsPolicyQueueList, List<SSPoolPolicyInfo.SSPolicyInfo> ssPolicyInfoList) {
        if (wsPolicyQueueList == null || ssPolicyInfoList == null) {
            return;
        }
        for (SSPoolPolicyInfo.SSPolicyInfo policyInfo : ssPolicyInfoList) {
            WSPolicies.WSPolicyQueue wsPolicyQueue = new WSPolicies.WSPolicyQueue();
            wsPolicyQueueList.add(wsPolicyQueue);
            fillWSPolicyQueue(wsPolicyQueue, policyInfo);
            if (!(policyInfo instanceof SSPoolPolicyInfo.SSQPolicyInfo)) {
                continue;
            }
            if (((SSPoolPolicyInfo.SSQPolicyInfo) policyInfo).isLeafQueue()) {
                continue;
            }
            fillWSPolicyQueues(wsPolicyQueue.getQueues(), policyInfo.getChildPolicyInfoList());
        }
    }

    /**
     * Fills live usage, demand, min, max and reserve plus the configured values. A leaf also gets
     * per-user accounts and user policies.
     */
    private void fillWSPolicyQueue(WSPolicies.WSPolicyQueue wsPolicyQueue, SSPoolPolicyInfo.SSPolicyInfo policyInfo) {
        if (wsPolicyQueue == null || policyInfo == null) {
            return;
        }
        if (!(policyInfo instanceof SSPoolPolicyInfo.SSQPolicyInfo)) {
            return;
        }
        SSPoolPolicyInfo.SSQPolicyInfo qPolicyInfo = (SSPoolPolicyInfo.SSQPolicyInfo) policyInfo;
        wsPolicyQueue.setName(qPolicyInfo.getName());
        // Missing engine resources are shown as 0 vcores and 0 memory.
        wsPolicyQueue.setResourceUse(convert2WSResource(qPolicyInfo.getUsed(), 0));
        wsPolicyQueue.setResourceRequest(convert2WSResource(qPolicyInfo.getDemand(), 0));
        wsPolicyQueue.setMinimum(convert2WSResource(qPolicyInfo.getMin(), 0));
        wsPolicyQueue.setMaximum(convert2WSResource(qPolicyInfo.getMax(), 0));
        wsPolicyQueue.setReserve(convert2WSResource(qPolicyInfo.getReserved(), 0));
        wsPolicyQueue.setLeafQueue(qPolicyInfo.isLeafQueue());

        SSPoolPolicyInfo.SSQPolicyConfInfo qPolicyConfInfo = qPolicyInfo.getSSQPolicyConfInfo();
        WSPolicies.WSPolicyQueueConf wsPolicyQueueConf = new WSPolicies.WSPolicyQueueConf();
        wsPolicyQueue.setConfiguration(wsPolicyQueueConf);
        wsPolicyQueueConf.setMaximum(qPolicyConfInfo.getMaxConf());
        wsPolicyQueueConf.setMinimum(qPolicyConfInfo.getMinConf());
        wsPolicyQueueConf.setReserve(qPolicyConfInfo.getReserveConf());
        wsPolicyQueueConf.setShare(qPolicyConfInfo.getShareConf());

        if (!qPolicyInfo.isLeafQueue()) {
            wsPolicyQueue.setQueues(new ArrayList<WSPolicies.WSPolicyQueue>());
            return;
        }

        wsPolicyQueue.setUserAccounts(new ArrayList<WSPolicies.WSPolicyQueueAccount>());
        wsPolicyQueueConf.setUserPolicy(new ArrayList<WSPolicies.WSPolicyQueueConfUP>());

        // A leaf's child policy entries are treated as per-user entries, each giving the user's
        // usage and demand.
        for (SSPoolPolicyInfo.SSPolicyInfo sspolicy : policyInfo.getChildPolicyInfoList()) {
            SSPoolPolicyInfo.SSUPolicyInfo uPolicyInfo = (SSPoolPolicyInfo.SSUPolicyInfo) sspolicy;
            WSPolicies.WSPolicyQueueAccount wsPQA = new WSPolicies.WSPolicyQueueAccount();
            wsPQA.setName(uPolicyInfo.getName());
            wsPQA.setResourceUse(convert2WSResource(uPolicyInfo.getUsed(), 0));
            wsPQA.setResourceRequest(convert2WSResource(uPolicyInfo.getDemand(), 0));
            wsPolicyQueue.getUserAccounts().add(wsPQA);
        }

        SSPoolPolicyInfo.SSLeafQPolicyInfo leafQPolicyInfo = (SSPoolPolicyInfo.SSLeafQPolicyInfo) qPolicyInfo;
        if (leafQPolicyInfo.getUPolicyConfInfoList() != null) {
            for (SSPoolPolicyInfo.SSUPolicyConfInfo uPolicyConfInfo : leafQPolicyInfo.getUPolicyConfInfoList()) {
                WSPolicies.WSPolicyQueueConfUP wsPQCUP = new WSPolicies.WSPolicyQueueConfUP();
                wsPQCUP.setUser(uPolicyConfInfo.getName());
                wsPQCUP.setMaximum(uPolicyConfInfo.getMaxConf());
                wsPQCUP.setWeight(uPolicyConfInfo.getWeight());
                wsPolicyQueueConf.getUserPolicy().add(wsPQCUP);
            }
        }
    }

    /**
     * A null resource maps to the default in both fields. Otherwise both values are truncated to
     * int.
     */
    private WSResource convert2WSResource(SSResource ssres, int defaultValue) {
        if (ssres == null) {
            return new WSResource(defaultValue, defaultValue);
        }

        return new WSResource((int) ssres.getVCores(), (int) ssres.getMemory());
    }

    /**
     * Get the complete queue name with respect to the prefix "root."
     *
     * @param queueName the queue name to be parsed.
     * @return null if queue is not unique, empty string ("") if queue doesn't exist. Otherwise returns complete queue name.
     */
    protected String getCompleteQueueName(String queueName) {
        // An empty name is returned as is, which callers read as "does not exist".
        if (queueName.isEmpty()) {
            return queueName;
        }

        // Names starting with "root." and "root" itself are returned without checking that they
        // exist. "root.nope" comes back unchanged and fails later at the queueTab lookup.
        if (queueName.indexOf(COMPLETE_QUEUE_NAME_PREFIX) == 0 || queueName.equals("root")) {
            // User is aware of internal existance of "root" queue, and the queue name contains complete queue name
            return queueName;
        } else if (queueName.indexOf(QUEUE_SPLITTER) == -1) {
            // This is the status that user do not know internal existance of "root" queue
            Set<SSYarnQueue> qSet = leafQueueTab.get(queueName);
            // A short name like "b" is looked up among leaves. One match gives its full name, for
            // example "root.a.b". Two matches give null ("not unique"), and none gives "" ("does
            // not exist").
            if (qSet != null && !qSet.isEmpty()) {
                if (qSet.size() > 1) {
                    return null;
                }
                SSYarnQueue queue = qSet.iterator().next();
                return queue.getQueueName();
            }
            // requested queue is void
            return "";
        } else {
            // A dotted name not starting with "root." is prefixed, so "a.b" becomes "root.a.b".
            // "rootx.y" also becomes "root.rootx.y".
            return COMPLETE_QUEUE_NAME_PREFIX + queueName;
        }
    }

    /**
     * Get all SuperiorYarnSchedulerApplication registered in Superior Scheduler
     *
     * @return All SuperiorYarnSchedulerApplications registered in Superior scheduler
     */
    protected Map<ApplicationId, SuperiorYarnSchedulerApplication> getApplications() {
        // Returns the live map itself, so callers see later additions and removals.
        return this.applicationTab;
    }

    /**
     * Drop reservation of all running application attempt, as a reaction of RM re-initialization
     */
    private void dropAllReservations() {
        // Called under the write lock during reinitialize. Each current attempt's reservations are
        // completed with KILL, which the RESERVED branch turns into unreserves.
        for (SuperiorYarnSchedulerApplication app : applicationTab.values()) {
            SuperiorYarnSchedulerAppAttempt attempt = app.getCurrentAppAttempt();
            if (attempt == null) {
                continue;
            }
            for (RMContainer container : attempt.getReservedContainers()) {
                if (LOG.isTraceEnabled()) {
                    LOG.trace("Drop reserved container <" + container.getContainerId() +
                            "> of application attempt <" + attempt.getApplicationAttemptId() +
                            "> after reconfiguration.");
                }
                completedContainer(container,
                        SchedulerUtils.createAbnormalContainerStatus(
                                container.getContainerId(),
                                "RM reconfiguration"),
                        RMContainerEventType.KILL);
            }
        }
    }

    /**
     * Update the available resource metrics of root queue.
     */
    public static synchronized void updateRootAvailableResMetrics() {
        // Class-level synchronized, because it is called from RM event handling and from the
        // dispatcher thread. Available equals cluster total minus root's allocated, for example
        // 16384 MB/16 vcores minus 6144 MB/5 vcores gives 10240 MB/11 vcores.
        root.getMetrics().setAvailableResourcesToQueue(Resources.subtract(
                clusterResource, root.getMetrics().getAllocatedResources()));
    }
}
