/*
 * Describes the policy state of one resource pool as a tree: the pool's name, total and available
 * resources, and a top-level list of SSPolicyInfo nodes whose childPolicyInfoList fields hold
 * further nodes. SSPolicyInfo carries the name and five resource figures common to all nodes.
 * SSQPolicyInfo adds a queue's reserved, min and max resources alongside configuration strings;
 * SSLeafQPolicyInfo adds per-user configuration entries, and SSUPolicyInfo attaches one user's
 * configuration. No constructor creates any list, so each list is null until a setter supplies
 * one.
 */
package com.huawei.scheduler.superior.engine.query;

import com.huawei.scheduler.superior.engine.SSResource;

import java.util.List;

/**
 * This class is the recursive structure, used to query policy of one resource pool.
 */
public class SSPoolPolicyInfo {
    /**
     * Base node of the tree; childPolicyInfoList stays null for nodes built without
     * setChildPolicyInfoList, so code walking the tree has to check it for null before iterating.
     */
    public static class SSPolicyInfo
    {
        private String name;
        private SSResource demand;
        private SSResource used;
        private SSResource assigned;
        private SSResource steady;
        private SSResource runtimeReserved;
        private List<SSPolicyInfo> childPolicyInfoList;

        public SSPolicyInfo(){};

        public void setName(String vName){this.name = vName;}

        public String getName(){return this.name;}

        public SSPolicyInfo(String name)
        {
            this.name = name;
        }

        public void setDemand(SSResource vDemand) {this.demand = vDemand;}

        public SSResource getDemand() {return this.demand;}

        public void setUsed(SSResource vUsed) {this.used = vUsed;}

        public SSResource getUsed() {return this.used;}

        public void setAssigned(SSResource vAssigned) {this.assigned = vAssigned;}

        public SSResource getAssigned() {return this.assigned;}

        public void setSteady(SSResource vSteady) {this.steady = vSteady;}

        public SSResource getSteady() {return this.steady;}

        public void setRuntimeReserved(SSResource vRuntimeReserved) {this.runtimeReserved = vRuntimeReserved;}

        public SSResource getRuntimeReserved() {return this.runtimeReserved;}

        /**
         * Keeps the caller's list reference, so later changes to that list show up in this node.
         */
        public void setChildPolicyInfoList(List<SSPolicyInfo> vChildPolicyInfoList) {this.childPolicyInfoList = vChildPolicyInfoList;}

        public List<SSPolicyInfo> getChildPolicyInfoList() {return this.childPolicyInfoList;}
    }

    /**
     * Policy info is used to describe the policy of one queue's configuration, it
     * include such as share, runtime_reserved and so on. 
     *
     */
    public static class SSQPolicyInfo extends SSPolicyInfo{
        private SSResource reserved;
        private SSResource min;
        private SSResource max;
        /**
         * Defaults to false, so a queue node counts as non-leaf unless setLeafQueue(true) is
         * called.
         */
        private boolean isLeafQueue = false;

        private SSQPolicyConfInfo confInfo;

        public SSQPolicyInfo(String name) {
            super(name);
        }

        public SSQPolicyInfo(){super();}

        public void setLeafQueue(boolean leafQueue) {this.isLeafQueue = leafQueue;}

        public boolean isLeafQueue() {return this.isLeafQueue;}

        public void setReserved(SSResource vReserved) {this.reserved = vReserved;}

        public SSResource getReserved() {return this.reserved;}

        public void setMin(SSResource vMin) {this.min = vMin;}

        public SSResource getMin() {return this.min;}

        public void setMax(SSResource vMax) {this.max = vMax;}

        public SSResource getMax() {return this.max;}

        public void setSSQPolicyConfInfo(SSQPolicyConfInfo vConfInfo) {this.confInfo = vConfInfo;}

        public SSQPolicyConfInfo getSSQPolicyConfInfo() {return this.confInfo;}
    }

    /**
     * Queue node that also lists user-level configuration entries; the list field has package
     * access and is null until setUPolicyConfInfoList is called.
     */
    public static class SSLeafQPolicyInfo extends SSQPolicyInfo {
        List<SSUPolicyConfInfo> uPolicyConfInfoList; 

        public SSLeafQPolicyInfo() {}

        public SSLeafQPolicyInfo(String name) {
            super(name);
        }

        public void setUPolicyConfInfoList(List<SSUPolicyConfInfo> vUPolicyConfInfoList) {this.uPolicyConfInfoList = vUPolicyConfInfoList;}

        public List<SSUPolicyConfInfo> getUPolicyConfInfoList() {return this.uPolicyConfInfoList;}
    }

    public static class SSUPolicyInfo extends SSPolicyInfo {
        private SSUPolicyConfInfo confInfo;

        public SSUPolicyInfo() {}

        public SSUPolicyInfo(String name) {
            super(name);
        }

        public void setUPolicyConfInfo(SSUPolicyConfInfo vConfInfo) {this.confInfo = vConfInfo;}

        public SSUPolicyConfInfo getUPolicyConfInfo() {return this.confInfo;}
    }

    /**
     * Configuration values kept as raw strings; each one is null until its setter runs.
     */
    public static class SSQPolicyConfInfo {
        private String shareConf;
        private String reserveConf;
        private String minConf;
        private String maxConf;
        
        public void setShareConf(String vShareConf) {this.shareConf = vShareConf;}

        public String getShareConf() {return this.shareConf;}

        public void setReserveConf(String vReserveConf) {this.reserveConf = vReserveConf;}

        public String getReserveConf() {return this.reserveConf;}

        public void setMinConf(String vMinConf) {this.minConf = vMinConf;}

        public String getMinConf() {return this.minConf;}

        public void setMaxConf(String vMaxConf) {this.maxConf = vMaxConf;}

        public String getMaxConf() {return this.maxConf;}
    }

    /**
     * One user's entry: name, weight and max setting; the no-argument constructor leaves weight at
     * 0.0 and both strings null.
     */
    public static class SSUPolicyConfInfo {
        private String name;
        private double weight;
        private String maxConf;
        public SSUPolicyConfInfo(){}

        public SSUPolicyConfInfo(String name, double weight, String maxConf)
        {
            this.name = name;
            this.weight = weight;
            this.maxConf = maxConf;
        }

        public void setName(String vName){this.name = vName;}
        public String getName(){return this.name;}

        public void setWeight(double vWeight){this.weight = vWeight;}
        public double getWeight(){return this.weight;}

        public void setMaxConf(String vMaxConf){this.maxConf = vMaxConf;}
        public String getMaxConf(){return this.maxConf;}
    }

    /**
     * Pool-level fields; queuePolicyInfoList is null until setQueuePolicyInfoList supplies the
     * top-level nodes, and it keeps the caller's reference.
     */
    private String poolName;
    private SSResource totalResource;
    private SSResource availableResource;
    private List<SSPolicyInfo> queuePolicyInfoList;

    public SSPoolPolicyInfo(){};

    public SSPoolPolicyInfo(String poolName)
    {
        this.poolName = poolName;
    }

    public void setPoolName(String vPoolName) {this.poolName = vPoolName;}

    public String getPoolName() {return this.poolName;}

    public void setTotalResource(SSResource vTotalResource) {this.totalResource = vTotalResource;}

    public SSResource getTotalResource() {return this.totalResource;}

    public void setAvailableResource(SSResource vAvailableResource) {this.availableResource = vAvailableResource;}

    public SSResource getAvailableResource() {return this.availableResource;}

    public void setQueuePolicyInfoList(List<SSPolicyInfo> policyInfoList) { this.queuePolicyInfoList = policyInfoList;}

    public List<SSPolicyInfo> getQueuePolicyInfoList() {return this.queuePolicyInfoList;}
}
