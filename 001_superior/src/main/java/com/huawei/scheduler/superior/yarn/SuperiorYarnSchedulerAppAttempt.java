/*
 * YARN application attempt for the Superior scheduler. On top of SchedulerApplicationAttempt it
 * keeps the submit priority, the keep-containers flag, the submit queue name, an AM-request flag
 * and a sorted set of containers marked for preemption. allocate registers a new RMContainer in
 * liveContainers and newlyAllocatedContainers, adds its resources to usage, updates
 * appSchedulingInfo and sends a START event; containerCompleted undoes the live entry, the usage
 * and the metrics, and drops the container from the preemption set. reserve and unreserve keep the
 * node, the queue metrics and the per-priority reservation map in step, and headroom is asked of
 * the engine by attempt id.
 */
package com.huawei.scheduler.superior.yarn;

import com.huawei.scheduler.superior.engine.SSEngineImpl;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.yarn.queue.SSYarnQueue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.yarn.api.records.ApplicationAttemptId;
import org.apache.hadoop.yarn.api.records.ApplicationSubmissionContext;
import org.apache.hadoop.yarn.api.records.Container;
import org.apache.hadoop.yarn.api.records.ContainerId;
import org.apache.hadoop.yarn.api.records.ContainerStatus;
import org.apache.hadoop.yarn.api.records.NodeId;
import org.apache.hadoop.yarn.api.records.Priority;
import org.apache.hadoop.yarn.api.records.Resource;
import org.apache.hadoop.yarn.api.records.ResourceRequest;
import org.apache.hadoop.yarn.server.resourcemanager.RMAuditLogger;
import org.apache.hadoop.yarn.server.resourcemanager.RMContext;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.attempt.RMAppAttemptState;
import org.apache.hadoop.yarn.server.resourcemanager.rmcontainer.RMContainer;
import org.apache.hadoop.yarn.server.resourcemanager.rmcontainer.RMContainerEvent;
import org.apache.hadoop.yarn.server.resourcemanager.rmcontainer.RMContainerEventType;
import org.apache.hadoop.yarn.server.resourcemanager.rmcontainer.RMContainerFinishedEvent;
import org.apache.hadoop.yarn.server.resourcemanager.rmcontainer.RMContainerImpl;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.ActiveUsersManager;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.NodeType;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.SchedulerApplicationAttempt;
import org.apache.hadoop.yarn.util.resource.Resources;

/**
 * Superior调度器在YARN中的Attempt数据类，负责维护Attempt的基本信息
 */
public class SuperiorYarnSchedulerAppAttempt extends SchedulerApplicationAttempt {
    private static final Log LOG = LogFactory.getLog(SuperiorYarnSchedulerAppAttempt.class);
    /** whether am resource request has recieved */
    private boolean isAMResReqReceived = false;
    
    /** Priority of the application */
    private Priority priority;
    
    /** submit isKeepContainersAcrossAppAttempts */
    private boolean keepContainersAcrossAppAttempts;
    
    /** queue to submit */
    private String submitQueueName;

    /** 需要抢占的Container列表，TreeSet自动排序和去重 */
    private Set<ContainerId> preemptContainerIdSet;

    /**
     * am resource request has recieved
     * @return the isAMResReqReceived
     */
    public boolean isAMResReqReceived() {
        return isAMResReqReceived;
    }

    /**
     * set am resource request has recieved
     * @param vIsAMResReqReceived the isAMResReqReceived to set
     */
    public void setAMResReqReceived(boolean vIsAMResReqReceived) {
        this.isAMResReqReceived = vIsAMResReqReceived;
    }

    /**
     * 
     * @param applicationAttemptId
     * @param user
     * @param queue
     * @param activeUsersManager
     * @param rmContext
     */
    public SuperiorYarnSchedulerAppAttempt(ApplicationAttemptId applicationAttemptId,
			String user, SSYarnQueue queue, ActiveUsersManager activeUsersManager, RMContext rmContext) {
    	super(applicationAttemptId, user, queue, activeUsersManager, rmContext);
    	this.submitQueueName = queue.getQueueName();
    	this.isAMResReqReceived = false;
    	// Priority and keep-containers are read only when the RM knows this application; otherwise
    	// priority stays null and keepContainersAcrossAppAttempts stays false.
    	if (rmContext.getRMApps() != null && rmContext.getRMApps().containsKey(applicationAttemptId.getApplicationId())) {
    		ApplicationSubmissionContext appSubmissionContext = rmContext.getRMApps().get(
    				applicationAttemptId.getApplicationId()).getApplicationSubmissionContext();
    		priority = appSubmissionContext.getPriority();
    		// A submission context without a priority is treated as priority 0.
    		if (priority == null) {
    			priority = Priority.newInstance(0);
    		}
    		keepContainersAcrossAppAttempts = appSubmissionContext.getKeepContainersAcrossApplicationAttempts();
    	}
    	// A TreeSet orders ids by ContainerId's natural ordering and drops duplicates; it throws
    	// NullPointerException if asked to add null.
    	preemptContainerIdSet = new TreeSet<>();
    }
    
    /**
     * @return the preemptContainerIdSet
     */
    public Set<ContainerId> getPreemptContainerIdSet() {
        return preemptContainerIdSet;
    }

    /**
     * 增加到被抢占列表
     * @param id
     * @return
     */
    public boolean addPreemptContainerId(ContainerId id) {
        // Returns false when the id is already marked, so a caller can tell whether the mark is
        // new.
        return preemptContainerIdSet.add(id);
    }

    /**
     * 去除抢占列表
     * @param id
     * @return
     */
    public boolean removePreemptContainerId(ContainerId id) {
        return preemptContainerIdSet.remove(id);
    }

    /**
     * 清空抢占列表
     * @param id
     */
    public void clearPreemptContainerIdSet(ContainerId id) {
        // The id parameter is not read; every marked container is removed.
        preemptContainerIdSet.clear();
    }
    
	  public synchronized boolean containerCompleted(RMContainer rmContainer,
	      ContainerStatus containerStatus, RMContainerEventType event) {
	    // Remove from the list of containers
	    if (null == liveContainers.remove(rmContainer.getContainerId())) {
	    	return false;
	    }
	    // remove from the newly allocated list
	    newlyAllocatedContainers.remove(rmContainer);

	    // Inform the container
	    Container container = rmContainer.getContainer();
	    ContainerId containerId = container.getId();
	    // The RMContainer receives the finished event with the final status before usage and queue
	    // metrics are reduced.
	    rmContainer.handle(
	        new RMContainerFinishedEvent(containerId, containerStatus, event));	    
	    LOG.info("Completed container <"
	    		+ rmContainer.getContainerId() + "> in state <"
	    		+ rmContainer.getState() + "> event <" + event + ">");
	    
	    // Release the container's resource from usage and queue metrics
	    Resource containerResource = rmContainer.getContainer().getResource();
	    // Usage and queue metrics both drop by the container's resource; the metrics release
	    // counts exactly one container for the attempt's user.
	    Resources.subtractFrom(attemptResourceUsage.getUsed(), containerResource);
	    queue.getMetrics().releaseResources(getUser(), 1, containerResource);
	    lastMemoryAggregateAllocationUpdateTime = -1;

	    // Remove from preempt container id set
	    this.removePreemptContainerId(containerId);
	    RMAuditLogger.logSuccess(getUser(), "AM Released Container",
	        "SchedulerApp", getApplicationId(), containerId);
	    return true;
	  }
	
	/**
	 * Return priority of application
	 * @return priority of application
	 */
	public Priority getApplicationPriority() {
		return priority;
	}

	/**
	 * Returns whether or not scheduler can keep containers when AM restarts.
	 * @return True if scheduler can keep containers
	 */
	public boolean isKeepContainersAcrossAppAttempts() {
		return keepContainersAcrossAppAttempts;
	}
	
	public synchronized RMContainer allocate(NodeType type,
			SuperiorYarnSchedulerNode node, Priority vPriority,
			Container container) {
		// Update consumption and track allocations
		ResourceRequest request = this.getResourceRequest(vPriority, "*");
		if (request == null) {
			LOG.info("Request ANY is null");
			return null;
		}
		
		// get or create resource request when request level from NM is not ANY
		ResourceRequest localRequest = null;
		switch (type) {
		// A node-local request is used only when a rack request also exists at this priority.
		case NODE_LOCAL:
			if (this.getResourceRequest(vPriority, node.getRackName()) != null) {
				localRequest = this.getResourceRequest(vPriority, node.getNodeName());
			}
			break;
		case RACK_LOCAL:
			localRequest = this.getResourceRequest(vPriority, node.getRackName());
			break;
		default:
			break;
		}
		// NODE_LOCAL and RACK_LOCAL if needed
		if (localRequest != null) {
			request = localRequest;
		} else {
			// if NODE or RACK no resource request, then we come to ANY
			if (type.compareTo(NodeType.OFF_SWITCH) != 0) {
				LOG.info(new StringBuilder().append("Attempt ").append(getApplicationAttemptId()).append(" Need convert decision on ")
				        .append(node.getNodeName()).append(" to be ANY ").toString());
			}
			type = NodeType.OFF_SWITCH;
		}
		
		// create RMContainer
		RMContainer rmContainer = new RMContainerImpl(container, getApplicationAttemptId(), 
				node.getNodeID(), appSchedulingInfo.getUser(), rmContext);
		// The container is recorded as newly allocated and live, and its resources are added to
		// usage, before appSchedulingInfo consumes the request.
		newlyAllocatedContainers.add(rmContainer);
		liveContainers.put(container.getId(), rmContainer);
		Resources.addTo(attemptResourceUsage.getUsed(), container.getResource());

		// Update consumption and track allocations, and update resource request 
		List<ResourceRequest> resourceRequestList = appSchedulingInfo.allocate(type, node, vPriority, request, container);
		((RMContainerImpl) rmContainer).setResourceRequests(resourceRequestList);
		// START is sent only after the container is registered and the requests are updated.
		rmContainer.handle(new RMContainerEvent(container.getId(), RMContainerEventType.START));

	    RMAuditLogger.logSuccess(getUser(),
	        "AM Allocated Container", "SchedulerApp",
	        getApplicationId(), container.getId());
		return rmContainer;
	}

	/**
	 * Stops the attempt and removes it from its queue.
	 * @see org.apache.hadoop.yarn.server.resourcemanager.scheduler.SchedulerApplicationAttempt#stop(org.apache.hadoop.yarn.server.resourcemanager.rmapp.attempt.RMAppAttemptState)
	 */
    @Override
	public synchronized void stop(RMAppAttemptState rmAppAttemptFinalState) {
    	// The superclass stops the attempt first, and only then is the attempt removed from its
    	// queue; the cast requires the queue to be an SSYarnQueue.
    	super.stop(rmAppAttemptFinalState);
    	SSYarnQueue yarnQueue = (SSYarnQueue)this.queue;
    	yarnQueue.removeAppAttempt(this);
    }

	public String getSubmitQueueName() {
		return submitQueueName;
	}

	public void setSubmitQueueName(String vSubmitQueueName) {
		this.submitQueueName = vSubmitQueueName;
	}

    /**
     * 统计Attempt中的运行Container个数
     * @return
     */
    public synchronized int getNumRunningContainers() {
        return liveContainers.size();
    }

    /**
     * 统计Attempt中的Reserved Container个数，在每一个调度节点都保存一份，需计算和
     * @return
     */
    public synchronized int getNumReservedContainers() {
        int cnt = 0;
        // reservedContainers maps priority to a node-to-container map, so the count is the sum of
        // inner sizes. Example: inner maps of sizes 2 and 1 give 3, and a null inner map adds 0.
        for (Map<NodeId, RMContainer> map : reservedContainers.values()) {
            cnt += (map == null) ? 0 : map.size();
        }
        return cnt;
    }

	public Resource getResourceInuse() {
		return attemptResourceUsage.getUsed();
	}

	public Resource getResourceReserved() {
		return this.getCurrentReservation();
	}

    public int getNumPendingRequests() {
        int numPendingRequests = 0;
        // Sums the container counts of the ANY request at each priority. Example: 3 containers at
        // one priority and 2 at another give 5; a priority without an ANY request adds nothing.
        for (Priority vPriority : this.getPriorities()) {
            ResourceRequest request = this.getResourceRequest(vPriority, "*");
            if (request != null) {
                numPendingRequests += request.getNumContainers();
            }
        }
        return numPendingRequests;
    }
    
	public Resource getRequestedResource() {
		Resource pendingResource = Resource.newInstance(0, 0);
		for (Priority vPriority : this.getPriorities()) {
			ResourceRequest request = this.getResourceRequest(vPriority, "*");
			if (request != null) {
				// Each ANY request adds capability times count. Example: 2 × (1024 MB, 1 vcore)
				// plus 1 × (2048 MB, 2 vcores) gives 4096 MB and 4 vcores.
				Resources.addTo(pendingResource, Resources.multiply(request.getCapability(), request.getNumContainers()));
			}
		}
		return pendingResource;
	}
	
	public synchronized Resource getHeadroom(SSEngineImpl scheduler) {
		// headroom of this attempt as computed by the engine
		SSResource headroom = scheduler.allocationHeadroom(attemptId.toString());
		return YarnUtility.convertToYarnResource(headroom);
	}

	/**
	 * <b>Superior yarn Function</b>
	 * 在节点上为Attempt预留资源
	 * @param vPriority
	 * @param node
	 * @param container
	 */
	public void reserve(Priority vPriority, SuperiorYarnSchedulerNode node, Container container) {
		LOG.info("Making reservation in node<" + node.getNodeName() + "> for application <"
				+ getApplicationId() + ">");
		// Queue metrics are charged before the reservation is made on the attempt and then
		// recorded on the node.
		queue.getMetrics().reserveResource(getUser(), container.getResource());
		RMContainer rmContainer = super.reserve(node, vPriority, null, container);
		node.reserveResource(this, vPriority, rmContainer);
	}

	@SuppressWarnings("deprecation")
	public void unreserve(Priority vPriority, SuperiorYarnSchedulerNode node) {
	    Map<NodeId, RMContainer> reservedContainers =
	      this.reservedContainers.get(vPriority);
	    // With no reservation at this priority, the method only logs at debug level and changes
	    // nothing.
	    if (reservedContainers == null) {
	      if (LOG.isDebugEnabled()) {
	        LOG.debug("Application <" + getApplicationId()
	            + "> doesn't have reservation at priority <" + vPriority + ">");
	      }
	      return;
	    }
	    RMContainer reservedContainer = reservedContainers.remove(node.getNodeID());
	    // An emptied inner map is removed so that later lookups by priority and
	    // getNumReservedContainers see no empty entry.
	    if (reservedContainers.isEmpty()) {
	      this.reservedContainers.remove(vPriority);
	    }
	    
	    Resource resource = reservedContainer.getContainer().getResource();
	    // The reserved amount is decreased on the node's partition, and the node and the queue
	    // metrics are then released by the same resource.
	    attemptResourceUsage.decReserved(node.getPartition(), resource);
	    node.unreserveResource(this);
	    queue.getMetrics().unreserveResource(getUser(), resource);
	    LOG.info(new StringBuilder().append("Application <").append(getApplicationId())
	            .append("> unreserved ").append(" on node <").append(node)
	            .append(">, currently has ").append(reservedContainers.size())
	            .append(" at priority <").append(vPriority)
	            .append(">; currentReservation is <").append(getCurrentReservation()).append(">").toString());
  }
  
	/**
	 * <b>Superior yarn Function</b>
	 * 调整Attempt恢复的时候进行参数重载
	 * @param appAttempt previous attempt
	 */
	public synchronized void transferStateFromPreviousAttempt(SuperiorYarnSchedulerAppAttempt appAttempt) {
		// Superior容器管理使用了newlyAllocatedContainers进行缓存分配的Container
		newlyAllocatedContainers.addAll(appAttempt.getNewlyContainerList());
		// The previous attempt's newly allocated containers are appended before the superclass
		// transfer runs.
		super.transferStateFromPreviousAttempt(appAttempt);
	}

	public synchronized List<RMContainer> getNewlyContainerList() {
		// Returns the inherited list itself, not a copy, so changes a caller makes show up in this
		// attempt.
		return newlyAllocatedContainers;
	}

}
