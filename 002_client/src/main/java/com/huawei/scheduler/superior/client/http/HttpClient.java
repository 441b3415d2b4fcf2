package com.huawei.scheduler.superior.client.http;

import java.util.Map;

/**
 * Client query server by resource.
 */
public interface HttpClient {

    /**
     * Query server for specifiled resource.
     * 
     * @param <T>
     *            Type
     * @param resource
     *            Resource for query.
     * @param type
     *            {@link com.huawei.scheduler.superior.client.http.SSHttpClient.RequestType}.
     * @param data
     *            Object that will be put.
     * @param params
     *            Arguments that will be used in query resource.
     * @return Result written in <t>.
     * @throws ClientException
     */
    public <T> T queryServer(String resource, SSHttpClient.RequestType type, Object data, Map<String, String> params)
            throws ClientException;
}
