package com.huawei.scheduler.superior.client.http;

/**
 * Information for failover retry.
 */
public abstract class FailoverRetryHandler {

    /* Retry count for each url when failover happen. */
    int retryCount = 0;

    /**
     * Number of passes over the server list that a retrying handler makes for one call.
     */
    public FailoverRetryHandler(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Retrieve retry count for a single url.
     * 
     * @return retry count
     */
    public int getRetryCount() {
        return retryCount;
    }


    /**
     * Determine whether error need failover retry.
     * 
     * @param exception
     *            Error exception.
     * @return true if need retry, else false.
     */
    public abstract boolean shouldretry(Throwable exception);
}
