package com.huawei.scheduler.superior.client.http;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.util.Arrays;

/**
 * Retry handler for exception.
 */
public class DefaultFailoverRetryHandler extends FailoverRetryHandler implements InvocationHandler {

    /* Current retry count. */
    private int     currentCount = 0;

    /* Available server urls. */
    private String[] address;

    /* Origin instance for method invocation. */
    Object target;

    /**
     * A retry count of 1 means one pass over the url list per call, so each server is tried once.
     */
    public DefaultFailoverRetryHandler(String[] baseurl, Object target) {
        super(1);
        this.address = baseurl;
        this.target = target;
    }

    /**
     * Determine if error need failover.
     * 
     * @param extype
     *            Exception.
     * @return true if need retry, else false.
     */
    @Override
    public boolean shouldretry(Throwable extype) {
        // Error due to link error.
        if (extype instanceof IOException || extype.getCause() instanceof IOException) {
            // A transport failure, direct or wrapped once, moves on to the next server; other
            // errors are rethrown at once.
            return true;
        }

        // ConnectException(Connection refused etc...).
        if (extype instanceof ConnectException) {
            return true;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRetryCount() {
        return retryCount;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Throwable exception = null;
        // A copy is needed because args[0] must keep the relative resource for every url, while
        // invokeArgs[0] receives the full url.
        Object[] invokeArgs = Arrays.copyOf(args, args.length);

        // currentCount lives on the instance and is never reset, so one handler serves one call;
        // the clients build a new handler per request.
        while (currentCount < getRetryCount()) {
            for (String baseurl : address) {
                try {
                    String url = (baseurl + (baseurl.endsWith("/") ? args[0] : "/" + args[0]));
                    invokeArgs[0] = url;
                    return method.invoke(target, invokeArgs);
                } catch (Exception e) {
                    // Method.invoke wraps the target's exception in InvocationTargetException;
                    // getCause yields the exception queryServer threw.
                    exception = e.getCause();
                    if (!shouldretry(e.getCause())) {
                        throw exception;
                    }
                }
            }

            currentCount++;
        }

        // Reached only when every url failed with a retryable error; the last one is rethrown.
        throw exception;
    }

}
