package com.huawei.scheduler.superior.engine.compositeresource;

/**
 * {@link SSCompositeResource Composite Resource} have two actions: open,close
 */
public enum SSCompositeResourceControlOperation {
    /**
     * Control actions switch a composite resource between open and closed.
     */
    OPEN_COMPOSITERESOURCE, CLOSE_COMPOSITERESOURCE
}
