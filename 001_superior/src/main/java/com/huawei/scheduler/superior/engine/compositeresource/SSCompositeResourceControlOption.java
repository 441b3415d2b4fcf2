package com.huawei.scheduler.superior.engine.compositeresource;

/**
 * {@link SSCompositeResource Composite Resource} have one kind of operation option: none
 * none:the operation is done without any option
 */
public enum SSCompositeResourceControlOption {
    /**
     * The only value: a control operation takes no option.
     */
    NONE
}
