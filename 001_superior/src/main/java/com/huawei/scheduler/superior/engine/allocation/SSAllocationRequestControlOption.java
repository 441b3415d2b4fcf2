package com.huawei.scheduler.superior.engine.allocation;

/**
 * definition for allocation request control operation option
 *
 */
public enum SSAllocationRequestControlOption {
    /**
     * Sole option; control operations carry no variant beyond the default.
     */
    NONE,
}
