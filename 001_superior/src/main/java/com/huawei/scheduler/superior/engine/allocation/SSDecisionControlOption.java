package com.huawei.scheduler.superior.engine.allocation;

/**
 * defines the type of options for the allocation decision
 * 
 *
 */
public enum SSDecisionControlOption {
    
    /**
     * Sole option; decision control operations carry no variant beyond the default.
     */
    NONE,
}
