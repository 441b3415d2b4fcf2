package com.huawei.scheduler.superior.engine.allocation;

/**
 * define all sorts of ss allocation request manage operation option 
 *
 */


public enum SSAllocationRequestManageOption {
    /**
     * Default option, used when the manage operation needs no special handling.
     */
    NONE,
    TRANSFER_STATE_FROM_PREVIOUS_ALLOCATION,
    KEEP_DECISION_ACROSS_ALLOCATION,
    RECOVER_ALLOCATION,
}
