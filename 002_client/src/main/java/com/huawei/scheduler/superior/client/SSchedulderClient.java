package com.huawei.scheduler.superior.client;

import com.huawei.scheduler.superior.client.http.ClientException;
import com.huawei.scheduler.superior.client.http.NormalHttpClient;
import com.huawei.scheduler.superior.client.http.SSHttpClient;
import com.huawei.scheduler.superior.common.SSInfo;
import com.huawei.scheduler.superior.common.webservice.WSApplications;
import com.huawei.scheduler.superior.common.webservice.WSPolicies;
import com.huawei.scheduler.superior.common.webservice.WSPoliciesConf;
import com.huawei.scheduler.superior.common.webservice.WSQueueInfo;
import com.huawei.scheduler.superior.common.webservice.WSQueueState;
import com.huawei.scheduler.superior.common.webservice.WSQueues;
import com.huawei.scheduler.superior.common.webservice.WSQueuesConf;
import com.huawei.scheduler.superior.common.webservice.WSResourcePools;
import com.huawei.scheduler.superior.common.webservice.WSResourceZones;
import com.huawei.scheduler.superior.common.webservice.WSUsersConf;

import java.util.HashMap;
import java.util.Map;

/**
 * Scheduler(webService) client.
 */
public class SSchedulderClient {

    /**
     * The array constructor initialises this default client; the other constructor replaces it.
     */
    private SSHttpClient httpClient = new NormalHttpClient();

    /**
     * Constructor.
     * 
     * @param client
     *            use customer http client.
     */
    public SSchedulderClient(SSHttpClient client) {
        // init is not called here, so the given client is used with whatever base urls it already
        // holds.
        this.httpClient = client;
    }

    /**
     * Constructor.
     * 
     * @param baseurl
     *            The base url of webservice.
     */
    public SSchedulderClient(String[] baseurl, boolean isUseHttps) {
        // baseurl lists one or more server roots; each request tries them in order until one
        // answers or a non-transport error occurs.
        httpClient.init(baseurl, isUseHttps);
    }

    /**
     * Obtain server version information.
     * Invoke http://<server:port>/, the service's root.
     * 
     * @return obj {@link SSInfo}
     * @throws ClientException
     */
    public SSInfo getVersion() throws ClientException {
        return httpClient.getRequest("", SSInfo.class);
    }

    /**
     * Obtain queue list.
     * Invoke http://<server:port>/queues/list?name=xxx.
     * 
     * @param name
     *            param
     * @return obj {@link WSQueues}
     * @throws ClientException
     */
    public WSQueues getQueues(String name, boolean recursion, boolean direct) throws ClientException {
        // All three keys are always sent, the flags as "true" or "false"; with KerberosAuthClient
        // a null name goes out as "name=".
        Map<String, String> param = new HashMap<String, String>();
        param.put("name", name);
        param.put("recursion", String.valueOf(recursion));
        param.put("direct", String.valueOf(direct));
        return httpClient.getRequest("queues/list", WSQueues.class, param);
    }

    /**
     * Obtain a single queue.
     * Invoke http://<server:port>/queues/{queueName}.
     * 
     * @param queueName
     *            name
     * @return obj {@link WSQueueInfo}
     * @throws ClientException
     */
    public WSQueueInfo getQueueByName(String queueName) throws ClientException {
        // The name is joined into the path without encoding, so a '/' or '?' in it addresses a
        // different resource.
        return httpClient.getRequest("queues/" + queueName, WSQueueInfo.class);
    }

    /**
     * Obtain queue hierarchy configuration.
     * Invoke http://<server:port>/queuesconf/list?name=xxx.
     * 
     * @param name
     *            param
     * @return obj {@link WSQueuesConf}
     * @throws ClientException
     */
    public WSQueuesConf getQueueHierarchy(String name) throws ClientException {
        Map<String, String> param = new HashMap<String, String>();
        param.put("name", name);
        return httpClient.getRequest("queuesconf/list", WSQueuesConf.class, param);
    }

    /**
     * Obtain policy configuration list.
     * Invoke http://<server:port>/policiesconf/list?name=xxx.
     * 
     * @param poolName
     *            name
     * @return obj {@link WSPoliciesConf}
     * @throws ClientException
     */
    public WSPoliciesConf getPolicyConfList(String poolName) throws ClientException {
        Map<String, String> param = new HashMap<String, String>();
        param.put("name", poolName);
        return httpClient.getRequest("policiesconf/list", WSPoliciesConf.class, param);
    }

    /**
     * Obtain policy xml configuration list.
     * Invoke http://<server:port>/policiesxmlconf/list?name=xxx.
     * 
     * @param poolName
     *            name.
     * @return obj {@link WSPoliciesConf}
     * @throws ClientException
     */
    public WSPoliciesConf getPolicyXmlConfList(String poolName) throws ClientException {
        Map<String, String> param = new HashMap<String, String>();
        param.put("name", poolName);
        return httpClient.getRequest("policiesxmlconf/list", WSPoliciesConf.class, param);
    }

    /**
     * Update the state of a queue.
     * Invoke http://<server:port>/queues/{queueName}/state.
     * 
     * @param queueName
     *            name
     * @param openMode
     *            WSQueueOpenMode
     * @param activeMode
     *            WSQueueActiveMode
     * @return obj {@link WSQueueState}
     * @throws ClientException
     */
    public WSQueueState updateQueueStateByName(String queueName, String openMode, String activeMode)
            throws ClientException {
        // Both modes are sent together in one body; a null mode is passed on unchanged.
        WSQueueState postState = new WSQueueState();
        WSQueueState.WSQueueStateContent state = new WSQueueState.WSQueueStateContent();
        state.setOpenState(openMode);
        state.setActiveState(activeMode);
        postState.setState(state);
        // Sent as PUT; a 404 that the client reports as not found yields null rather than an
        // exception.
        return httpClient.putRequest("queues/" + queueName + "/state",
                postState, WSQueueState.class);
    }

    /**
     * Obtain user configuration list.
     * Invoke http://<server:port>/usersconf/list.
     * 
     * @return obj {@link WSUsersConf}
     * @throws ClientException
     */
    public WSUsersConf getUserConfList() throws ClientException {
        return httpClient.getRequest("usersconf/list", WSUsersConf.class);
    }

    /**
     * Obtain application list.
     * Invoke http://<server:port>/applications/list.
     * 
     * @return obj {@link WSApplications.WSApplicationLists}
     * @throws ClientException
     */
    public WSApplications.WSApplicationLists getApplications() throws ClientException {
        return httpClient.getRequest("applications/list", WSApplications.WSApplicationLists.class);
    }

    /**
     * Obtain a single application.
     * Invoke http://<server:port>/applications/{applicationName}.
     * 
     * @return obj {@link WSApplications.WSApplicationSingle}
     * @param applicationName
     *            name
     * @throws ClientException
     */
    public WSApplications.WSApplicationSingle getApplicationByName(String applicationName) throws ClientException {
        return httpClient.getRequest("applications/" + applicationName, WSApplications.WSApplicationSingle.class);
    }

    /**
     * Obtain resource pool list.
     * Invoke http://<server:port>/resourcepools/list?fetchAll=true.
     * 
     * @return obj {@link WSResourcePools.WSResourcePoolList}
     * @throws ClientException
     */
    public WSResourcePools.WSResourcePoolList getResourcePools() throws ClientException {
        return httpClient.getRequest("resourcepools/list" + "?fetchAll=true",
                WSResourcePools.WSResourcePoolList.class);
    }

    /**
     * Obtain resource pool list.
     * Invoke http://<server:port>/resourcepools/list?fetchAll={isFetchAll}.
     * 
     * @return obj {@link WSResourcePools.WSResourcePoolList}
     * @throws ClientException
     */
    public WSResourcePools.WSResourcePoolList getResourcePools(boolean isFetchAll) throws ClientException {
        // String concatenation renders the flag as "true" or "false".
        return httpClient.getRequest("resourcepools/list" + "?fetchAll=" + isFetchAll,
                WSResourcePools.WSResourcePoolList.class);
    }

    /**
     * Obtain a single resource pool.
     * Invoke http://<server:port>/resourcepools/{resourcePoolName}?fetchAll=true.
     * 
     * @param resourcePoolName
     *            name
     * @return obj {@link WSResourcePools.WSResourcePoolSingle}
     * @throws ClientException
     */
    public WSResourcePools.WSResourcePoolSingle getResourcePoolByName(String resourcePoolName) throws ClientException {
        // Single-pool lookups always ask for fetchAll=true; there is no overload to turn it off.
        return httpClient.getRequest("resourcepools/" + resourcePoolName
                + "?fetchAll=true", WSResourcePools.WSResourcePoolSingle.class);
    }

    /**
     * Obtain the policy of a resource pool.
     * Invoke http://<server:port>/policies/{resourcePoolName}.
     * 
     * @param resourcePoolName
     *            name
     * @return obj {@link WSPolicies.WSPolicySingle}
     * @throws ClientException
     */
    public WSPolicies.WSPolicySingle getResourcePoolPolicy(String resourcePoolName) throws ClientException {
        // The pool name goes into the path unencoded, as in the other by-name lookups.
        return httpClient.getRequest("policies/" + resourcePoolName, WSPolicies.WSPolicySingle.class);
    }

    /**
     * Obtain resource zone list.
     * Invoke http://<server:port>/resourcezones/list.
     * 
     * @return obj {@link WSResourceZones.WSResourceZoneList}
     * @throws ClientException
     */
    public WSResourceZones.WSResourceZoneList getResourceZones() throws ClientException {
        // Unlike the pool list, the zone list sends no fetchAll parameter.
        return httpClient.getRequest("resourcezones/list", WSResourceZones.WSResourceZoneList.class);
    }

    /**
     * Obtain a single resource zone.
     * Invoke http://<server:port>/resourcezones/{resourceZoneName}?fetchAll=true.
     * 
     * @param resourceZoneName
     *            name
     * @return obj {@link WSResourceZones.WSResourceZoneSingle}
     * @throws ClientException
     */
    public WSResourceZones.WSResourceZoneSingle getResourceZoneByName(String resourceZoneName) throws ClientException {
        // Same rule as the pool lookup: fetchAll=true is always appended.
        return httpClient.getRequest("resourcezones/" + resourceZoneName
                + "?fetchAll=true", WSResourceZones.WSResourceZoneSingle.class);
    }

}
