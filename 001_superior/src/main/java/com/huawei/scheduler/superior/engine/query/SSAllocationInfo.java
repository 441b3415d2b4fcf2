/*
 * Holds a snapshot of one job's allocation state as returned by a query: its id, queues, user and
 * priority, resource totals, two counters, and three lists of host names, demand entries and
 * decision entries. Each SSDemandInfo in turn carries a map from resource name to SSLocality and a
 * list of SSReservationInfo entries, so a demand and the reservations made for it travel together.
 * Every list and map is created empty by its constructor and grows only through the add methods.
 * The getters hand back the live collections, so callers that modify a returned list change this
 * object.
 */
package com.huawei.scheduler.superior.engine.query;

import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionId;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionLocalityType;
import com.huawei.scheduler.superior.engine.allocation.SSLocality;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used to store the requesting status of one fine-grained-resource request.
 */
public class  SSAllocationInfo {
	/**
	 * One fine-grained request of the job: how many units (count) of a given capability it asks
	 * for, at which priority, whether for a master unit, under which select expression, and why it
	 * is still pending.
	 */
	public static class SSDemandInfo {
		private int priority;
		private boolean isMaster;
		private SSResource capability;
		/**
		 * Not set by the constructor, so it stays null until setResourceReserved is called.
		 */
		private SSResource resourceReserved;
		private int count;
		private boolean relaxLocality;
		private Map<String, SSLocality> localityTab;
		private String selectExpression;
		private String pendingReason;

		private List<SSReservationInfo> reservationList;

		/**
		 * Starts with an empty locality map and an empty reservation list; the reserved resource
		 * is left null.
		 */
		public SSDemandInfo(int priority, boolean isMaster, int count,
				SSResource cap, boolean relaxLocality, String selectExpression,
				String pendingReason) {
			this.priority = priority;
			this.isMaster = isMaster;
			this.count = count;
			this.capability = cap;
			this.relaxLocality = relaxLocality;
			this.selectExpression = selectExpression;
			this.pendingReason = pendingReason;
			this.localityTab = new HashMap<String, SSLocality>();

			this.reservationList = new ArrayList<>();
		}

		public int getPriority() {
			return this.priority;
		}

		public void setPriority(int vPriority) {
			this.priority = vPriority;
		}

		public boolean isMaster() {
			return this.isMaster;
		}

		public void setMasterFlag(boolean vIsMaster) {
			this.isMaster = vIsMaster;
		}

		public SSResource getCapability() {
			return this.capability;
		}

		public void setCapability(SSResource vCapability) {
			this.capability = vCapability;
		}

		public int getCount() {
			return this.count;
		}

		public void setCount(int vCount) {
			this.count = vCount;
		}

		public boolean getRelaxLocality() {
			return this.relaxLocality;
		}

		public void setRelaxLocality(boolean vRelaxLocality) {
			this.relaxLocality = vRelaxLocality;
		}

		public String getSelectExpression() {
			return this.selectExpression;
		}

		public void setSelectExpression(String vSelectExpression) {
			this.selectExpression = vSelectExpression;
		}

		public String getPendingReason() {
			return this.pendingReason;
		}

		public void setPendingReason(String vPendingReason) {
			this.pendingReason = vPendingReason;
		}

		public Map<String, SSLocality> getLocalityTab() {
			return this.localityTab;
		}

		/**
		 * The map is keyed by resource name, so adding a second locality for the same name
		 * replaces the first one.
		 */
		public void addSSLocality(String resourceName, SSLocality locality) {
			this.localityTab.put(resourceName, locality);
		}

		public SSResource getResourceReserved() {
			return this.resourceReserved;
		}

		public void setResourceReserved(SSResource reservedResource) {
			this.resourceReserved = reservedResource;
		}

		/**
		 * Returns the internal list, not a copy; entries appended by addReservationInfo appear
		 * here in insertion order, duplicates included.
		 */
		public List<SSReservationInfo> getReservationList() {
			return this.reservationList;
		}

		public void addReservationInfo(SSReservationInfo rsvInfo) {
			this.reservationList.add(rsvInfo);
		}
	}

	/**
	 * One reservation tied to a decision: which resource it sits on and how much is held there.
	 */
	public static class SSReservationInfo {
		private SSDecisionId decisionId;
		private String resourceId;
		private SSResource reserveAmount;

		public SSReservationInfo(SSDecisionId decisionId, String resourceId,
				SSResource amount) {
			this.decisionId = decisionId;
			this.resourceId = resourceId;
			// Stores a new SSResource constructed from amount instead of the caller's reference,
			// unlike setReserveAmount below, which keeps whatever reference it is given.
			this.reserveAmount = new SSResource(amount);
		}

		public SSDecisionId getDecisionId() {
			return this.decisionId;
		}

		public void setDecisionId(SSDecisionId vDecisionId) {
			this.decisionId = vDecisionId;
		}

		public String getResourceId() {
			return this.resourceId;
		}

		public void setResourceId(String vResourceId) {
			this.resourceId = vResourceId;
		}

		public SSResource getReserveAmount() {
			return this.reserveAmount;
		}

		public void setReserveAmount(SSResource amount) {
			this.reserveAmount = amount;
		}
	}

	/**
	 * One decision of the job, recording the resource it was placed on, its priority, the user,
	 * the capability granted, whether it is a master, and its locality type.
	 */
	public static class SSDecisionInfo {
		private SSDecisionId decisionId;
		private String resourceId;
		private int priority;
		private String user;
		private SSResource capability;
		private boolean isMaster;
		private SSDecisionLocalityType type;

		public SSDecisionInfo(SSDecisionId decisionId, String resourceId,
				int priority, String user, SSResource capability,
				boolean isMaster, SSDecisionLocalityType type) {
			this.decisionId = decisionId;
			this.resourceId = resourceId;
			this.priority = priority;
			this.user = user;
			this.capability = capability;
			this.isMaster = isMaster;
			this.type = type;
		}

		public SSDecisionId getDecisionId() {
			return this.decisionId;
		}

		public void setDecisionId(SSDecisionId vDecisionId) {
			this.decisionId = vDecisionId;
		}

		public String getResourceId() {
			return this.resourceId;
		}

		public void setResourceId(String vResourceId) {
			this.resourceId = vResourceId;
		}

		public int getPriority() {
			return this.priority;
		}

		public void setPriority(int vPriority) {
			this.priority = vPriority;
		}

		public String getUser() {
			return this.user;
		}

		public void setUser(String vUser) {
			this.user = vUser;
		}

		public SSResource getCapability() {
			return this.capability;
		}

		public void setCapability(SSResource vCapability) {
			this.capability = vCapability;
		}

		public SSDecisionLocalityType getType() {
			return this.type;
		}

		public void setType(SSDecisionLocalityType vType) {
			this.type = vType;
		}

		public boolean isMaster() {
			return this.isMaster;
		}

		public void setIsMaster(boolean vIsMaster) {
			this.isMaster = vIsMaster;
		}
	}

	private String id; // 作业ID
	private String queue; // 作业调度队列
	private String submitQueue; // 作业用户提交队列
	private String user; // 作业对应的用户
	private int priority; // 作业优先级
	/**
	 * The three resource totals are not initialised by the constructor and stay null until their
	 * setters run.
	 */
	private SSResource resourceRequest;// 作业请求的总资源
	private SSResource resourceInuse; // 作业已经使用的总资源
	private SSResource resourceRserved; // 作业预留总资源
	/**
	 * Both counters are set from outside and are not derived from decisionList or demandList, so
	 * nothing ties them to those lists' sizes.
	 */
	private int numDecision;// 作业相关联的任务数
	private int numPendingRequest; // Number of pending requests
	private List<String> blackList;// 作业相关联的host黑名单
	private List<SSDemandInfo> demandList; // 作业细粒度请求列表
	private List<SSDecisionInfo> decisionList; // 作业 任务列表

	/**
	 * Creates the three lists empty; submitQueue and the resource totals remain null and priority
	 * starts at 0 until their setters are called.
	 */
	public SSAllocationInfo(String id, String queue, String user) {
		this.blackList = new ArrayList<>();
		this.demandList = new ArrayList<>();
		this.decisionList = new ArrayList<>();

		this.id = id;
		this.queue = queue;
		this.user = user;
	}

	public String getId() {
		return id;
	}

	public void setId(String vId) {
		this.id = vId;
	}

	public String getQueue() {
		return queue;
	}

	public void setQueue(String vQueue) {
		this.queue = vQueue;
	}

	public String getSubmitQueue() {
		return this.submitQueue;
	}

	public void setSubmitQueue(String vSubmitQueue) {
		this.submitQueue = vSubmitQueue;
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String vUser) {
		this.user = vUser;
	}

	public SSResource getResourceRequest() {
		return resourceRequest;
	}

	public void setResourceRequest(SSResource vResourceRequest) {
		this.resourceRequest = vResourceRequest;
	}

	public SSResource getResourceInuse() {
		return resourceInuse;
	}

	public void setResourceInuse(SSResource vResourceInuse) {
		this.resourceInuse = vResourceInuse;
	}

	public int getNumDecision() {
		return numDecision;
	}

	public void setNumDecision(int vNumDecision) {
		this.numDecision = vNumDecision;
	}

	public int getNumPendingRequest() {
		return this.numPendingRequest;
	}

	public void setNumPendingRequest(int vNumPendingRequest) {
		this.numPendingRequest = vNumPendingRequest;
	}

	/**
	 * Returns the live list; addBlackHost does not filter duplicates, so a host added twice
	 * appears twice.
	 */
	public List<String> getBlackList() {
		return this.blackList;
	}

	public void addBlackHost(String blackHost) {
		this.blackList.add(blackHost);
	}

	/**
	 * Returns the live list, so changes made through it are seen by every later reader of this
	 * object; the same holds for getDecisionInfoList.
	 */
	public List<SSDemandInfo> getDemandInfoList() {
		return this.demandList;
	}

	public void addDemandInfo(SSDemandInfo demand) {
		this.demandList.add(demand);
	}

	public List<SSDecisionInfo> getDecisionInfoList() {
		return this.decisionList;
	}

	public void addDecisionInfo(SSDecisionInfo decision) {
		this.decisionList.add(decision);
	}

	public void setPriority(int vPriority) {
		this.priority = vPriority;
	}

	public int getPriority() {
		return this.priority;
	}

	public SSResource getResourceRserved() {
		return this.resourceRserved;
	}

	public void setResourceRserved(SSResource vResourceRserved) {
		this.resourceRserved = vResourceRserved;
	}
}
