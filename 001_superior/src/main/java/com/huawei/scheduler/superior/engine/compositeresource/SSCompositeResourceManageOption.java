package com.huawei.scheduler.superior.engine.compositeresource;

/**
 * Composite resource management has one option:
 * none:function should be done without any option
 */
public enum SSCompositeResourceManageOption {
    /**
     * The only value: management operations take no option.
     */
    NONE
}
