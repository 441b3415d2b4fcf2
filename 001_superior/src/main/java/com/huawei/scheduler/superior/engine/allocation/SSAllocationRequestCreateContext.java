/*
 * Holds the parameters used to build an SSAllocationRequest: creation time, priority, user, queue,
 * previous allocation id and epoch, all settable after construction. The request constructor
 * copies time, priority and user, and uses the one queue value for both its attached and submit
 * queue; previous allocation id and epoch are not read there.
 */
package com.huawei.scheduler.superior.engine.allocation;

/**
 * 
 * Create context contains the parameters required to create an allocation request.
 * <p>
 * e.g. create time, priority, user etc.
 * 
 *
 */

public class SSAllocationRequestCreateContext {
    private long createdTime;
    private int priority;
    private String user;
    private String queue;
    private String previousAllocationId;
    private long epoch;
    
    
    /**
     * The previousId argument is stored as previousAllocationId.
     */
    public SSAllocationRequestCreateContext(long createdTime, int priority, String user,
            String queue, String previousId, long epoch) {
        this.createdTime = createdTime;
        this.priority = priority;
        this.user = user;
        this.queue = queue;
        this.previousAllocationId = previousId;
        this.epoch = epoch;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long vCreatedTime) {
        this.createdTime = vCreatedTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int vPriority) {
        this.priority = vPriority;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String vUser) {
        this.user = vUser;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String vQueue) {
        this.queue = vQueue;
    }

    public long getEpoch() {
        return epoch;
    }

    public void setEpoch(long vEpoch) {
        this.epoch = vEpoch;
    }

    public String getPreviousAllocationId() {
        return previousAllocationId;
    }

    public void setPreviousAllocationId(String vPreviousAllocationId) {
        this.previousAllocationId = vPreviousAllocationId;
    }

    @Override
    public String toString() {
        // Fields are printed in a different order from the constructor's arguments.
        return "SSAllocationRequestCreateContext [priority=" + priority + ", user=" + user
                + ", queue=" + queue + ", previousAllocationId=" + previousAllocationId
                + ", createdTime=" + createdTime + ", epoch=" + epoch + "]";
    }
    
    
}
