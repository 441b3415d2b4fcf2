package com.huawei.scheduler.superior.engine.compositeresource;

/**
 * {@link SSCompositeResource Composite Resource} have three kinds of state:open,close,removed
 * open:the resource is open to allocate
 * close:the resource is close to allocate
 * removed:the resource is removed
 */
public enum SSCompositeResourceStatus {
    /**
     * REMOVED makes addDecision, removeDecision, reserve and unreserve return false.
     */
    OPEN, CLOSE, REMOVED
}
