/*
 * Unchecked exception that carries only a message string.
 */
package com.huawei.scheduler.superior.engine.conf;

/**
 * Conf read happen error
 *
 */
public class ConfErrorRunTimeException extends RuntimeException {
    public ConfErrorRunTimeException(String message) {
        super(message);
    }
}
