package com.huawei.scheduler.superior.engine;

import com.huawei.scheduler.superior.engine.allocation.SSDecisionLocalityType;

/**
 * Delay-scheduling state: the time of the last scheduled container and the locality level
 * currently allowed. The fields are package-private, start as 0 and null, and may be set without
 * the setters.
 */
public class SSDelaySchedulingInfo {
    /** We remember the time of last scheduled container. */
    long lastScheduledContainer;
    
    /** Denotes which locality level is allowed to schedule container at the moment */
    SSDecisionLocalityType allowedType;
    
    public long getLastScheduledContainer() {
        return lastScheduledContainer;
    }
    
    public void setLastScheduledContainer(long vLastScheduledContainer) {
        lastScheduledContainer = vLastScheduledContainer;
    }
    
    public SSDecisionLocalityType getAllowedType() {
        return allowedType;
    }
    
    public void setAllowedType(SSDecisionLocalityType vAllowedType) {
        allowedType = vAllowedType;
    }
    
}
