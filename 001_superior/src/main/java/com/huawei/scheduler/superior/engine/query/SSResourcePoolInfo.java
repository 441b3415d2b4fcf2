/*
 * Holds the description of one resource pool: its name and description, member list, configuration
 * (resource names and a selection string), and its total and available resources. Only the two
 * resource accessors are synchronized on the instance, so a value set through one of them by one
 * thread is visible to another thread reading through the matching getter.
 */
package com.huawei.scheduler.superior.engine.query;

import com.huawei.scheduler.superior.engine.SSResource;

import java.util.List;

/**
 * This class is used to store informations of one resource pool.
 */
public class SSResourcePoolInfo {
	/**
	 * Stores the given name list by reference; both fields are null until set.
	 */
	public static class SSResourcePoolConfInfo {
		private List<String> resourceNameList;
		private String resourceSelect;

        public List<String> getResourceNameList() {return this.resourceNameList;}

        public void setResourceNameList(List<String> nameList) {this.resourceNameList = nameList;}

        public String getResourceSelect() {return this.resourceSelect;}

        public void setResourceSelect(String vResourceSelect) {this.resourceSelect = vResourceSelect;}
	}

	private String poolName;
	private String poolDescription;
	private SSResource totalResource;
	private SSResource availableResource;
	private SSResourcePoolConfInfo poolConfig;
	private List<String> members;

	public SSResourcePoolInfo() {

    }

    public SSResourcePoolInfo(String poolName, String poolDescription) {
        this.poolName = poolName;
        this.poolDescription = poolDescription;
    }

    public String getPoolName() {return this.poolName;}

    public void setPoolName(String vPoolName) {this.poolName = vPoolName;}

    public String getPoolDescription() {return this.poolDescription;}

    public void setPoolDescription(String vPoolDescription) {this.poolDescription = vPoolDescription;}

    /**
     * Keeps the caller's list rather than a copy.
     */
    public void setPoolMembers(List<String> vMembers) {this.members = vMembers;}

    public List<String> getPoolMembers() {return this.members;}

    public SSResourcePoolConfInfo getPoolConfigInfo() {return this.poolConfig;}

    public void setPoolConfigInfo(SSResourcePoolConfInfo vPoolConfig) {this.poolConfig = vPoolConfig;}
    
	public synchronized SSResource getTotalResource() {
		return totalResource;
	}

	public synchronized void setTotalResource(SSResource vTotalResource) {
		this.totalResource = vTotalResource;
	}

	public synchronized SSResource getAvailableResource() {
		return availableResource;
	}

	public synchronized void setAvailableResource(SSResource vAvailableResource) {
		this.availableResource = vAvailableResource;
	}

	/**
	 * Leaves out the member list; poolConfig prints in Object's default form because
	 * SSResourcePoolConfInfo does not override toString, and null fields print as null.
	 */
	@Override
	public String toString() {
		return "SSResourcePoolInfo [poolName=" + poolName
				+ ", poolDescription=" + poolDescription
				+ ", poolConfigInfo=" + poolConfig + ", totalResource="
				+ totalResource + ", availableResource=" + availableResource
				+ "]";
	}
}
