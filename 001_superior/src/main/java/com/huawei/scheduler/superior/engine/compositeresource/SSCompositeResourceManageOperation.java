package com.huawei.scheduler.superior.engine.compositeresource;

/**
 * Composite resource management has four actions: add, remove, update, update_select
 */
public enum SSCompositeResourceManageOperation {
    /**
     * UPDATE_COMPOSITERESOURCE_SELECT is a separate update action from UPDATE_COMPOSITERESOURCE.
     */
    ADD_COMPOSITERESOURCE, REMOVE_COMPOSITERESOURCE, UPDATE_COMPOSITERESOURCE, UPDATE_COMPOSITERESOURCE_SELECT
}
