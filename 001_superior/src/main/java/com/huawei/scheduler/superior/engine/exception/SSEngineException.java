package com.huawei.scheduler.superior.engine.exception;

/**
 * SSEngine引擎异常
 *
 */
public class SSEngineException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * 调度异常
     * @param message 异常信息
     * @param cause 异常
     */
    public SSEngineException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * 调度异常
     * @param message 异常信息
     */
    public SSEngineException(String message)
    {
        this(message, null);
    }

    /**
     * 调度异常
     * @param cause 异常
     */
    public SSEngineException(Throwable cause)
    {
        // Unlike Exception(Throwable), this leaves the message null instead of filling it from
        // cause.toString().
        this(null, cause);
    }
    
    /**
     * 调度异常
     */
    public SSEngineException()
    {
        this(null, null);
    }
}
