/*
 * Checked exception for the resource pool policy module; it extends the engine exception so
 * callers can catch either type, and its constructors accept any mix of message and cause.
 */
package com.huawei.scheduler.superior.engine.policy;

import com.huawei.scheduler.superior.engine.exception.SSEngineException;

/** 
 * 资源池策略模块异常类 
 * 
 */
public class SSEnginePolicyException extends SSEngineException
{

    private static final long serialVersionUID = 1L;

    /** 
     * 自定义异常类 
     * @param message
     * @param cause
     */
    public SSEnginePolicyException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public SSEnginePolicyException(String message)
    {
        // Passes a null cause to the two-argument constructor, so getCause returns null.
        this(message, null);
    }

    public SSEnginePolicyException(Throwable cause)
    {
        this(null, cause);
    }

    public SSEnginePolicyException()
    {
        this(null, null);
    }
}
