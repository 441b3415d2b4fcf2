/*
 * Describes one queue and, through its children list, the queues below it, together with its inner
 * and outer status sets, configuration, leaf flag, resource pool names and reserved resource.
 * SSQueueConfInfo gathers the queue's access lists, allocation limits, ordering policy and default
 * selection string. Callers build the tree with addChildQueue and can flatten it with
 * fillAllChildQueues. The status checks read the EnumSets directly, so setInnerStatus and
 * setOuterStatus must run before isOpen, isActive and their inner variants.
 */
package com.huawei.scheduler.superior.engine.query;

import com.huawei.scheduler.superior.common.SSAllocOrderPolicyEnum;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.queue.SSQueueStatus;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * This class is used to store informations of one queue, <p>
 * recursive structure. 
 */
public class SSQueueInfo {
	public static class SSQueueConfInfo {
		private String description; // 队列描述
		private List<String> users; // 队列的提交用户name_pattern
	 	private List<String> userGroups; // 用户组pattern  enlist
        private List<String> admins; // "admin1,admin2"  enlist
        private List<String> adminGroups; // "admingroup"
        private int maxRunningAlloc;
        private int maxRunningAllocPerUser;
        private int maxPendingAlloc;
        private SSResource maxAllocUnit;
        private double maxMasterShare;
		private SSAllocOrderPolicyEnum allocOrderPolicy;
		private String defaultResourceSelect;

        public void setDescription(String vDescription) {this.description = vDescription;}

        public String getDescription() {return this.description;}

        /**
         * Copies the elements into a fresh ArrayList, so later changes to the caller's list do not
         * reach this object; a null argument throws NullPointerException from the loop. The other
         * three list setters follow the same pattern.
         */
        public void setUsers(List<String> vUsers) {
			this.users = new ArrayList<String>();
			for(String user : vUsers){
				this.users.add(user);
			}
		}

        public List<String> getUsers() {return this.users;}

        public void setUserGroups(List<String> ugroups) {
			this.userGroups = new ArrayList<String>();
			for(String ugroup : ugroups){
				this.userGroups.add(ugroup);
			}
		}

        public List<String> getUserGroups() {return this.userGroups;}

        public void setAdmins(List<String> vAdmins) {
			this.admins = new ArrayList<String>();
			for(String admin : vAdmins){
				this.admins.add(admin);
			}
		}

        public List<String> getAdmins() {return this.admins;}

        public void setAdminGroups(List<String> vAdminGroups)
	    {
		    this.adminGroups = new ArrayList<String>();
		    for(String agroup : vAdminGroups){
			    this.adminGroups.add(agroup);
		    }
   	    }

        public List<String> getAdminGroups() {return this.adminGroups;}

        public int getMaxRunningAlloc() {return this.maxRunningAlloc;}

        public void setMaxRunningAlloc(int vMaxRunningAlloc) {this.maxRunningAlloc = vMaxRunningAlloc;}

        public int getMaxRunningAllocPerUser() {return this.maxRunningAllocPerUser;}

        public void setMaxRunningAllocPerUser(int vMaxRunningAllocPerUser) {this.maxRunningAllocPerUser = vMaxRunningAllocPerUser;}

        public int getMaxPendingAlloc() {return this.maxPendingAlloc;}

        public void setMaxPendingAlloc(int vMaxPendingAlloc) {this.maxPendingAlloc = vMaxPendingAlloc;}

        public SSAllocOrderPolicyEnum getAllocOrderPolicy() {return this.allocOrderPolicy;}

        public void setAllocOrderPolicy(SSAllocOrderPolicyEnum vAllocOrderPolicy) {this.allocOrderPolicy = vAllocOrderPolicy;}

        public String getDefaultResourceSelect() {return this.defaultResourceSelect;}

        public void setDefaultResourceSelect(String vDefaultResourceSelect) {this.defaultResourceSelect = vDefaultResourceSelect;}
        public void setMaxMasterShare(double masterShare){
        	this.maxMasterShare = masterShare;
        }
        public double getMaxMasterShare(){
        	return this.maxMasterShare;
        }
		/**
		 * A null argument is ignored and leaves any earlier value in place; otherwise a new
		 * SSResource is built from res rather than keeping the caller's reference.
		 */
		public void setMaxAllocUnit(SSResource res){
			if(res == null){
				return;
			}
			this.maxAllocUnit = new SSResource(res);
		}
		public SSResource getMaxAllocUnit(){
			return this.maxAllocUnit;
		}
	}

    private String queueName;
    /**
     * Both sets are null until set, so the is... checks below throw NullPointerException if called
     * first.
     */
    private EnumSet<SSQueueStatus> innerStatus; // 队列内部状态
    private EnumSet<SSQueueStatus> outerStatus; // 队列外部状态
    private List<SSQueueInfo> children;
    private SSQueueConfInfo ssQueueConf; // 队列配置信息
    private boolean isLeafQueue;
    private List<String> resPoolNames; // 队列使用的资源池链表
    private SSResource reservedRes; // 队列预留资源

    public SSQueueInfo(String queueName) {
        this.queueName = queueName;
        this.children = new ArrayList<SSQueueInfo>();
        this.isLeafQueue = false;
        this.resPoolNames = new ArrayList<String>();
    }

    public String getQueueName() {return this.queueName;}

    public EnumSet<SSQueueStatus> getInnerStatus() {return this.innerStatus;}

    public boolean isOpen() {return this.outerStatus.contains(SSQueueStatus.OPEN);}

    public boolean isInnerOpen() {return this.innerStatus.contains(SSQueueStatus.OPEN);}

    public boolean isActive() {return this.outerStatus.contains(SSQueueStatus.ACTIVE);}

    public boolean isInnerActive() {return this.innerStatus.contains(SSQueueStatus.ACTIVE);}

    public EnumSet<SSQueueStatus> getOuterStatus() {return this.outerStatus;}

    /**
     * Stores a clone of the given set, so the caller can keep modifying its own set; the getters,
     * however, return the stored set itself.
     */
    public void setInnerStatus(EnumSet<SSQueueStatus> vInnerStatus) { this.innerStatus = vInnerStatus.clone();}

    public void setOuterStatus(EnumSet<SSQueueStatus> vOuterStatus) { this.outerStatus = vOuterStatus.clone();}

    public boolean isLeafQueue() {return this.isLeafQueue;}

    public void setLeafQueue(boolean leafQueue) {this.isLeafQueue = leafQueue;}

    public List<SSQueueInfo> getChildQueues() {return this.children;}

    /**
     * Adds this queue and then each child recursively, giving a depth-first pre-order list: for
     * root A with children B (which has child C) and D, the list gains A, B, C, D. A null list
     * makes it return without adding anything.
     */
    public void fillAllChildQueues(List<SSQueueInfo> queueList) {
        if(queueList == null) return;
        queueList.add(this);
        for(SSQueueInfo qInfo : this.children) {
            qInfo.fillAllChildQueues(queueList);
        }
    }

    /**
     * Null children are ignored; children keep insertion order, which is the order
     * fillAllChildQueues visits them.
     */
    public void addChildQueue(SSQueueInfo qInfo) {
        if(qInfo == null) return;
        this.children.add(qInfo);
    }

    public SSQueueConfInfo getSSQueueConfInfo() {return this.ssQueueConf;}

	public void setSSQueueConfInfo(SSQueueConfInfo sQueueConf) {this.ssQueueConf = sQueueConf;}

    public List<String> getResPoolNames() {return this.resPoolNames;}

    /**
     * Clears and refills the same list object instead of replacing it, so a list obtained earlier
     * from getResPoolNames reflects the new names; passing that very list would clear it before
     * copying and leave it empty.
     */
    public void setResPoolNames(List<String> newPoolNames){
        this.resPoolNames.clear();
        for(String name : newPoolNames){
            this.resPoolNames.add(name);
        }
    }

    public SSResource getReservedResource() {return this.reservedRes;}

    public void setReservedResource(SSResource vReservedRes) {this.reservedRes = vReservedRes;}
}
