package com.huawei.scheduler.superior.client.http;

/**
 * Failure of a request to the scheduler's web services. Not an IOException, so the
 * failover handler does not take it for a connection failure.
 */
public class ClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public ClientException(String message) {
        super(message);
    }

    public ClientException(Throwable cause) {
        super(cause);
    }
}
