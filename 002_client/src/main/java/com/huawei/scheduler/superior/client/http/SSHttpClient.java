package com.huawei.scheduler.superior.client.http;

import java.util.Map;

/**
 * Client for the Super Scheduler web service on the resource managers. The abstract base builds
 * its base URLs in init, so init comes before any request.
 */
public interface SSHttpClient {
  /**
   * Super Scheduler web service uri prefix
   */
  public static final String SS_WS_PREFIX = "/ws/v1/sscheduler/";

  /**
   * scheme (protocol) - HTTP
   */
  public static final String SCHEME_HTTP = "http";

  /**
   * scheme (protocol) - HTTPS
   */
  public static final String SCHEME_HTTPS = "https";

  /**
   * Only these three HTTP methods are modelled.
   */
  enum RequestType {
    PUT, GET, POST
  }

  /**
   * Initialize the connection
   * 
   * @param rmWebAddress
   *          Resource Manager web address
   * @param secure
   *          specify the connection if use HTTPS
   */
  void init(final String[] rmWebAddress, final boolean secure);

  /**
   * GET request of restful web service.
   * 
   * @param subWebAddress
   *          sub url of Super Scheduler web service
   * @param clazz
   *          type of the response
   * @return response of rest
   * @throws ClientException
   */
  <T> T getRequest(String subWebAddress, Class<T> clazz)
      throws ClientException;

  /**
   * GET request of restful web service.
   * 
   * @param subWebAddress
   *          sub url of Super Scheduler web service
   * @param clazz
   *          type of the response
   * @param param
   *          used to add query parameter in web service address
   * @return response of rest
   * @throws ClientException
   */
  <T> T getRequest(String subWebAddress, Class<T> clazz, Map<String, String> param)
      throws ClientException;

  /**
   * POST request of restful web service.
   * 
   * @param subWebAddress
   *          Super Scheduler web service sub url.</br>
   *          http://host name:ip/ws/v1/sscheduler/subWebAddress
   * @param body
   *          <code>String</code> type or <code>Object</code>
   * @return response of rest
   * @throws ClientException
   */
  String postRequest(String subWebAddress, Object body)
      throws ClientException;

  /**
   * PUT request of restful web service.
   * 
   * @param body
   *          <code>String</code> type or <code>Object</code>
   * @return response of rest
   * @throws ClientException
   */
  <T> T putRequest(String subWebAddress, Object body, Class<T> returnClazz)
      throws ClientException;
}
