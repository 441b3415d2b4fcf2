package com.huawei.scheduler.superior.engine.allocation;

/**
 * definition for allocation request control operation
 *
 */
public enum SSAllocationRequestControlOperation {
    /** used when move a allocation form one queue to another queue **/
    ALLOCATION_MOVE
    
}
