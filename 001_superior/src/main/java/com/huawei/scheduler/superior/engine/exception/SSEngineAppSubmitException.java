/*
 * Checked engine exception thrown when submitting a job fails; it carries only a message.
 */
package com.huawei.scheduler.superior.engine.exception;

/**
 * 作业提交异常
 */
public class SSEngineAppSubmitException extends SSEngineException {

    private static final long serialVersionUID = 1L;

    /**
     * 调度异常
     * 
     * @param message
     *            异常信息
     */
    public SSEngineAppSubmitException(String message) {
        super(message);
    }
}
