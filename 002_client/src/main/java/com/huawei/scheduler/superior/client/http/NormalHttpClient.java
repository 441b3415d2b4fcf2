/*
 * Sends REST requests to the scheduler web service with the Jersey client, optionally over TLS set
 * up from Hadoop's client SSL settings. Each public request method wraps a fresh NormalClient in a
 * dynamic proxy driven by DefaultFailoverRetryHandler. That handler turns the relative resource
 * into a full url for each base address in turn and moves on when the call fails with an
 * I/O-related error. NormalClient.queryServer builds a Jersey Client and dispatches to getData,
 * postData or putData by request type. The caller then checks the ClientResponse status, passes
 * failures to processError and converts a 200 body to an object with ClientUtil.
 */
package com.huawei.scheduler.superior.client.http;

import com.huawei.scheduler.superior.client.util.ClientUtil;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.client.urlconnection.HTTPSProperties;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.lang.reflect.Proxy;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.hadoop.security.ssl.KeyStoresFactory;
import org.apache.hadoop.security.ssl.SSLFactory;
import org.apache.hadoop.yarn.conf.YarnConfiguration;

/**
 * Client http communication in normal way.
 */
public class NormalHttpClient extends SSHttpAbstractClient {

    /**
     * Client query server by resource.
     */
    public class NormalClient implements HttpClient {

        /**
         * The ClientResponse is returned as T, and every caller in this class casts it back to
         * ClientResponse.
         */
        @SuppressWarnings("unchecked")
        @Override
        public <T> T queryServer(String url, SSHttpClient.RequestType type, Object data, Map<String, String> params)
                throws ClientException {
            // Dispatch the request by its type.
            Client client = createClient();

            // A new Jersey Client is created for every call, including each failover attempt, so
            // no client state is shared between attempts.
            switch (type) {
            case PUT:
                return (T) putData(url, client, data);
            case POST:
                return (T) postData(url, client, data);
            case GET:
                return (T) getData(url, client, params);
            default:
                return null;
            }
        }

        /**
         * Create client instance for post data.
         * 
         * @return Client
         * @throws ClientException
         */
        private Client createClient() throws ClientException {
            Client client = null;

            // useHttps comes from the parent class; when it is false a default Jersey client is
            // used.
            if (!useHttps) {
                client = Client.create();
            } else {
                SSLFactory clientSslFactory = null;
                try {
                    // SSL settings are read from a new YarnConfiguration on every HTTPS request,
                    // not from any configuration held by this object.
                    clientSslFactory = new SSLFactory(SSLFactory.Mode.CLIENT, new YarnConfiguration());
                    clientSslFactory.init();

                    KeyStoresFactory keystoresFactory = clientSslFactory.getKeystoresFactory();

                    // Only the trust managers come from the Hadoop keystores factory; passing null
                    // for key managers leaves that choice to the installed JSSE provider.
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(null, keystoresFactory.getTrustManagers(), new SecureRandom());
                    ClientConfig config = new DefaultClientConfig();
                    // The factory's hostname verifier and the TLS context reach Jersey's
                    // URLConnection handler through HTTPSProperties.
                    config.getProperties().put(HTTPSProperties.PROPERTY_HTTPS_PROPERTIES,
                            new HTTPSProperties(clientSslFactory.getHostnameVerifier(), sc));

                    client = Client.create(config);
                } catch (NoSuchAlgorithmException e) {
                    throw new RuntimeException(e);
                } catch (KeyManagementException e) {
                    throw new RuntimeException(e);
                } catch (Exception e) {
                    // Any other failure, for example from clientSslFactory.init, becomes
                    // ClientException, while algorithm and key setup errors above are rethrown
                    // unchecked.
                    throw new ClientException(e);
                } finally {
                    // The factory is destroyed on every path, including after a client has been
                    // built successfully.
                    if (clientSslFactory != null) {
                        clientSslFactory.destroy();
                    }
                }
            }
            return client;
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T putRequest(String url, Object body, Class<T> clazz) throws ClientException {
        HttpClient httpclient = (HttpClient) Proxy.newProxyInstance(NormalClient.class.getClassLoader(),
                new Class[] { HttpClient.class }, new DefaultFailoverRetryHandler(address, new NormalClient()));
        // Only the queryServer call runs through the proxy, so a non-200 status from one server is
        // returned here and never triggers failover to the next address.
        ClientResponse response = (ClientResponse) httpclient.queryServer(url,
                SSHttpClient.RequestType.PUT, body, null);

        // processError either throws or, for a recognised not found, returns so that this method
        // yields null.
        if (response.getStatus() != 200) {
            processError(response);
            return null;
        }

        String output = response.getEntity(String.class);

        return ClientUtil.toObject(output, clazz);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String postRequest(String url, Object body) throws ClientException {
        HttpClient httpclient = (HttpClient) Proxy.newProxyInstance(NormalClient.class.getClassLoader(),
                new Class[] { HttpClient.class }, new DefaultFailoverRetryHandler(address, new NormalClient()));
        ClientResponse response = (ClientResponse) httpclient.queryServer(url,
                SSHttpClient.RequestType.POST, body, null);

        if (response.getStatus() != 200) {
            processError(response);
            return null;
        }

        return response.getEntity(String.class);
    }

    /**
     * Process abnormal response.
     * 
     * @param response
     *            Http response.
     * @throws ClientException
     */
    private void processError(ClientResponse response) throws ClientException {
        if (response.getStatus() == 404) {
            // The entity is read to check for the not-found marker; if it does not match, the 404
            // falls through to the generic failure.
            String output = response.getEntity(String.class);
            if (isNotFound(output)) {
                return;
            }
        }

        if (response.getStatus() == 403) {
            String output = response.getEntity(String.class);
            String forbiddenReason = getForbiddenMsg(output);
            if (forbiddenReason != null) {
                // The reason is thrown as the message on its own, without a "Forbidden:" prefix.
                throw new ClientException(forbiddenReason);
            }
        }

        // The response is closed only on this path, before the unchecked exception carrying the
        // status code.
        response.close();
        throw new RuntimeException("Failed : HTTP error code : " + response.getStatus());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T getRequest(String url, Class<T> clazz) throws ClientException {
        // Null params make getData skip the query string entirely.
        return getRequest(url, clazz, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T getRequest(String url, Class<T> clazz, Map<String, String> param) throws ClientException {
        // Parameters are not appended to url here; they travel in params, and the failover handler
        // only prefixes args[0], the url, with each base address.
        HttpClient httpclient = (HttpClient) Proxy.newProxyInstance(NormalClient.class.getClassLoader(),
                new Class[] { HttpClient.class }, new DefaultFailoverRetryHandler(address, new NormalClient()));
        ClientResponse response = (ClientResponse) httpclient.queryServer(url,
                SSHttpClient.RequestType.GET, null, param);

        if (response.getStatus() != 200) {
            processError(response);
            return null;
        }

        String output = response.getEntity(String.class);

        return ClientUtil.toObject(output, clazz);
    }

    /**
     * Post data to server.
     * 
     * @param url
     *            Server url
     * @param client
     *            Client used for the request.
     * @param data
     *            data
     * @return Result from server.
     */
    public ClientResponse postData(String url, Client client, Object data) {
        WebResource webResource = client.resource(url);

        // A body with no JSON form is sent as the literal placeholder "Null-Value" rather than an
        // empty body.
        String jsonValue = ClientUtil.toJson(data);
        if (jsonValue == null) {
            jsonValue = "Null-Value";
        }
        return webResource.accept("application/json").type("application/json").post(
                ClientResponse.class, jsonValue);
    }

    /**
     * Put data to server.
     * 
     * @param url
     *            Server url
     * @param client
     *            Client used for the request.
     * @param data
     *            data
     * @return Result from server.
     */
    public ClientResponse putData(String url, Client client, Object data) {
        WebResource webResource = client.resource(url);

        // Uses the same "Null-Value" placeholder rule as postData.
        String jsonValue = ClientUtil.toJson(data);
        if (jsonValue == null) {
            jsonValue = "Null-Value";
        }

        return webResource.accept("application/json").type("application/json").put(
                ClientResponse.class, jsonValue);
    }

    /**
     * Get data from server.
     * 
     * @param url
     *            Server url
     * @param client
     *            Client used for the request.
     * @param params
     *            params
     * @return Result from server.
     */
    @SuppressWarnings("unchecked")
    public ClientResponse getData(String url, Client client, Map<String, String> params) {
        WebResource webResource = client.resource(url);

        if (params != null) {
            MultivaluedMap<String, String> formData = null;
            // A MultivaluedMap is passed through unchanged; a plain Map, such as the HashMap built
            // by SSchedulderClient, is copied with one value per key. For example, {name=root,
            // recursion=true, direct=false} yields those three query parameters in the map's
            // iteration order.
            if (params instanceof MultivaluedMap) {
                formData = (MultivaluedMap) params;
            } else {
                formData = new MultivaluedMapImpl();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    formData.add(entry.getKey(), entry.getValue());
                }
            }

            webResource = webResource.queryParams(formData);
        }

        // Only Accept is set for GET; a non-200 status is returned, not thrown, and handled by the
        // caller.
        return webResource.accept("application/json").get(ClientResponse.class);

    }

}
