package com.huawei.scheduler.superior.engine.allocation;

import com.huawei.scheduler.superior.engine.SSEngineImpl;
import com.huawei.scheduler.superior.engine.SSResource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class represents an allocation decision.
 * <p>
 * 
 * <pre>
 * Decision maker will allocate resources for this decision.
 * </pre>
 * 
 *
 */
public class SSDecision {
    private static final Log LOG = LogFactory.getLog(SSEngineImpl.class);

    private String allocationReqId;
    private SSDecisionId decisionId;
    private String resourceId;
    private int priority;
    private String user;
    private SSResource capability;
    private boolean isMaster;
    private SSDecisionLocalityType type;

    /**
     * Constructor
     * 
     * @param reqId
     * @param id
     * @param resourceId
     * @param priority
     * @param user
     * @param capability
     * @param isMaster
     */
    public SSDecision(String reqId, long id, String resourceId, int priority, String user,
            SSResource capability, boolean isMaster) {
        this.allocationReqId = reqId;
        // The decision id is built from both the numeric id and the request id. setAllocationReqId
        // does not rebuild it, so a later change of request id leaves it on the original one.
        this.decisionId = new SSDecisionId(id, reqId);
        this.resourceId = resourceId;
        this.priority = priority;
        this.user = user;
        // Kept as given, so later changes to the caller's object show through here.
        this.capability = capability;
        // Without an explicit type, a decision counts as OFF_SWITCH.
        this.type = SSDecisionLocalityType.OFF_SWITCH;
        this.isMaster = isMaster;
    }

    /**
     * Constructor
     * 
     * @param reqId
     *            The request id
     * @param id
     *            The decision id
     * @param resourceId
     *            The resource id
     * @param priority
     *            The priority of the decision
     * @param user
     *            The decision user
     * @param capability
     *            The decision capability
     * @param isMaster
     *            Whether the decision is for the master
     * @param type
     *            The locality type of the decision
     */
    public SSDecision(String reqId, long id, String resourceId, int priority, String user,
            SSResource capability, boolean isMaster, SSDecisionLocalityType type) {
        this(reqId, id, resourceId, priority, user, capability, isMaster);
        // Overrides the OFF_SWITCH default. A null type leaves the type null.
        this.type = type;
    }

    /**
     * get allocation request Id
     * 
     * @return
     */
    public String getAllocationReqId() {
        return allocationReqId;
    }

    /**
     * allocation request Id
     * 
     * @param vAllocationReqId Allocation Request Id to set
     */
    public void setAllocationReqId(String vAllocationReqId) {
        this.allocationReqId = vAllocationReqId;
    }

    /**
     * return decision Id
     * 
     * @return
     */
    public SSDecisionId getDecisionId() {
        return decisionId;
    }

    /**
     * Get Id of the resource related to this decision
     * 
     * @return
     */
    public String getResourceId() {
        return resourceId;
    }

    /**
     * The id of the resource
     * 
     * @param vResourceId Resource Id to set
     */
    public void setResourceId(String vResourceId) {
        this.resourceId = vResourceId;
    }

    /**
     * Get priority of the decision
     * 
     * @return
     */
    public int getPriority() {
        return priority;
    }

    /**
     * priority of the decision
     * 
     * @param vPriority The priority to set
     */
    public void setPriority(int vPriority) {
        this.priority = vPriority;
    }

    /**
     * print decision information
     * 
     * @return
     */
    @Override
    public String toString() {
        // Used in log lines. Priority, user and master flag are left out.
        return "Request ID <" + allocationReqId + "> Decision ID <" + decisionId + "> Resource <"
                + resourceId + "> Capacity <" + capability + "> Type <" + type + ">";
    }

    /**
     * get the decision user
     * 
     * @return
     */
    public String getUser() {
        return user;
    }

    /**
     * the decision user
     * 
     * @param vUser The user to set
     */
    public void setUser(String vUser) {
        this.user = vUser;
    }

    /**
     * get the decision capability
     * 
     * @return
     */
    public SSResource getCapability() {
        return capability;
    }

    /**
     * set the decision capability
     * 
     * @param vCapability The capability to set
     */
    public void setCapability(SSResource vCapability) {
        this.capability = vCapability;
    }

    /**
     * get decision type
     * 
     * @return
     */
    public SSDecisionLocalityType getType() {
        return type;
    }

    /**
     * Decision type
     * 
     * @param vType The type to set
     */
    public void setType(SSDecisionLocalityType vType) {
        this.type = vType;
    }

    /**
     * check whether is master
     * 
     * @return
     */
    public boolean isMaster() {
        // Fixed at construction; there is no setter.
        return isMaster;
    }

}
