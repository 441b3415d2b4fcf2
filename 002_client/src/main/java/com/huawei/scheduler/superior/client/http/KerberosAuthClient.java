/*
 * Sends REST requests to the scheduler web service over connections authenticated with Kerberos
 * (SPNEGO) through Hadoop's AuthenticatedURL, opened as the current UserGroupInformation. Each
 * public request method wraps a fresh KerberosClient in a dynamic proxy driven by
 * DefaultFailoverRetryHandler. That handler prefixes the relative resource with each base address
 * in turn and moves to the next address when opening the connection fails with an I/O error. The
 * returned HttpURLConnection is then configured and read by acquireData or postData, and non-200
 * responses go through processAbnormalResponse. JSON bodies are converted to and from objects with
 * ClientUtil, and conf decides whether HTTPS is used.
 */
package com.huawei.scheduler.superior.client.http;

import com.huawei.scheduler.superior.client.util.ClientUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.PrivilegedExceptionAction;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.hadoop.security.authentication.client.AuthenticatedURL;
import org.apache.hadoop.security.authentication.client.KerberosAuthenticator;
import org.apache.hadoop.security.ssl.SSLFactory;
import org.apache.hadoop.yarn.conf.YarnConfiguration;

/**
 * Http client used to communication between webserver of scheduler.
 */
public class KerberosAuthClient extends SSHttpAbstractClient {

    /**
     * Yarn Configuration
     */
    protected Configuration conf;

    /**
     * Client query server by resource.
     */
    public class KerberosClient implements HttpClient {
        /**
         * {@inheritDoc}
         */
        @Override
        public <T> T queryServer(final String url, SSHttpClient.RequestType type, Object data,
                Map<String, String> params) throws ClientException {
            // Only url is used here; the method and body are applied later by the outer class on
            // the returned connection. A new token and authenticator per call means no
            // authentication state is reused between requests or between failover attempts.
            final AuthenticatedURL.Token token = new AuthenticatedURL.Token();
            final KerberosAuthenticator authenticator = new KerberosAuthenticator();

            try {
                UserGroupInformation currentUgi = UserGroupInformation.getCurrentUser();

                // doAs runs connection setup with the current Hadoop user's credentials, and
                // openConnection performs the SPNEGO exchange with the server. An unreachable
                // server therefore fails here, inside the proxy, where the failover handler can
                // react.
                HttpURLConnection connection =
                        currentUgi.doAs(new PrivilegedExceptionAction<HttpURLConnection>() {
                            @Override
                            public HttpURLConnection run() throws Exception {
                                // HTTPS is chosen from conf, not from the url scheme, and the SSL
                                // factory is built from the same conf.
                                if (YarnConfiguration.useHttps(conf)) {
                                    SSLFactory clientSslFactory = new SSLFactory(SSLFactory.Mode.CLIENT, conf);
                                    clientSslFactory.init();
                                    try {
                                        SSLSocketFactory sslSocketFact = clientSslFactory.createSSLSocketFactory();
                                        AuthenticatedURL authUrl = new AuthenticatedURL(authenticator, clientSslFactory);
                                        HttpURLConnection connection = authUrl.openConnection(new URL(url), token);

                                        // The cast requires an https url whenever conf enables
                                        // HTTPS; a plain http base address would fail with
                                        // ClassCastException.
                                        HttpsURLConnection httpsConn = (HttpsURLConnection) connection;
                                        httpsConn.setSSLSocketFactory(sslSocketFact);
                                        return httpsConn;
                                    } finally {
                                        clientSslFactory.destroy();
                                    }
                                } else {
                                    AuthenticatedURL authUrl = new AuthenticatedURL(authenticator);
                                    return authUrl.openConnection(new URL(url), token);
                                }
                            }
                        });

                // A null from doAs is raised as RuntimeException, which the generic catch below
                // turns into ClientException.
                if (connection == null)
                    throw new RuntimeException("Can not create connection to connect to server.");

                return (T) connection;

            } catch (UndeclaredThrowableException e) {
                // A checked exception thrown inside run() can arrive wrapped in
                // UndeclaredThrowableException; unwrapping hands the underlying exception, not the
                // wrapper, to ClientException.
                throw new ClientException(e.getCause());
            } catch (Exception e) {
                throw new ClientException(e);
            }
        }
    }


    /**
     * The default constructor.
     */
    public KerberosAuthClient() {
        // Loads the YARN/Hadoop configuration resources found on the classpath.
        this(new YarnConfiguration());
    }


    public KerberosAuthClient(Configuration conf) {
        super();
        // conf is consulted on every request to choose between HTTP and HTTPS.
        this.conf = conf;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T getRequest(String url, Class<T> clazz) throws ClientException {
        HttpClient httpclient = (HttpClient) Proxy.newProxyInstance(KerberosClient.class.getClassLoader(),
                new Class[] { HttpClient.class }, new DefaultFailoverRetryHandler(address, new KerberosClient()));
        // Only connection creation runs through the proxy; errors while sending or reading in
        // acquireData are not retried against other addresses.
        HttpURLConnection conn = (HttpURLConnection) httpclient.queryServer(url, SSHttpClient.RequestType.GET,
                null, null);
        String output = acquireData(conn);

        // Null means a 404 whose body processAbnormalResponse recognised as not found, so a
        // missing resource yields null instead of an exception.
        if (output == null) {
            return null;
        }
        return ClientUtil.toObject(output, clazz);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T getRequest(String url, Class<T> clazz, Map<String, String> param) throws ClientException {
        try {
            // An empty map sends the resource unchanged, with no trailing '?'.
            if (param.size() == 0) {
                return getRequest(url, clazz);
            }

            // Builds "?k1=v1&k2=v2" in the map's iteration order; values are URL-encoded but keys
            // are not, and a null value gives "k=". For example, {name=root a} becomes
            // "?name=root+a".
            StringBuilder sb = new StringBuilder("?");
            for (Map.Entry<String, String> e : param.entrySet()) {
                sb.append(e.getKey());
                sb.append("=");
                if (e.getValue() != null) {
                    sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
                sb.append("&");
            }
            // Drops the trailing '&' left by the loop; the map is non-empty here, so there is
            // always one to drop.
            sb.setLength(sb.length() - 1);
            // The query string becomes part of the relative resource, which the failover handler
            // then prefixes with each base address.
            return getRequest(url + sb.toString(), clazz);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this branch is not expected to
            // run.
            throw new RuntimeException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String postRequest(String url, Object body) throws ClientException {
        HttpClient httpclient = (HttpClient) Proxy.newProxyInstance(KerberosClient.class.getClassLoader(),
                new Class[] { HttpClient.class }, new DefaultFailoverRetryHandler(address, new KerberosClient()));
        // The request type is null because KerberosClient ignores it; the HTTP method is set on
        // the returned connection in postData.
        HttpURLConnection conn = (HttpURLConnection) httpclient.queryServer(url, null, null, null);

        return postData(body, conn, "POST");
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T putRequest(String url, Object body, Class<T> clazz) throws ClientException {
        HttpClient httpclient = (HttpClient) Proxy.newProxyInstance(KerberosClient.class.getClassLoader(),
                new Class[] { HttpClient.class }, new DefaultFailoverRetryHandler(address, new KerberosClient()));
        HttpURLConnection conn = (HttpURLConnection) httpclient.queryServer(url, null, null, null);

        // The raw body of a 200 response is parsed into clazz; a recognised not found yields null.
        String output = postData(body, conn, "PUT");

        if (output == null) {
            return null;
        }
        return ClientUtil.toObject(output, clazz);
    }


    /**
     * Put/Post data to http server.
     * 
     * @param data
     *            Data to put.
     * @param conn
     *            Http connection
     * @param method
     *            'PUT' or 'POST'
     * @return Result.
     * @throws ClientException
     */
    private String postData(Object data, HttpURLConnection conn, String method) throws ClientException {

        DataOutputStream out = null;

        try {
            // Method and headers must be set before getOutputStream, because HttpURLConnection
            // rejects changes once the request has been sent.
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");

            out = new DataOutputStream(conn.getOutputStream());
            String jsonValue = ClientUtil.toJson(data);
            if (jsonValue == null) {
                jsonValue = "Null-Value";
            }

            out.write(jsonValue.getBytes("UTF-8")); // if data has no json form, a placeholder value is written.
            out.flush();

            // Only 200 counts as success, so other 2xx codes such as 201 or 204 go to
            // processAbnormalResponse and end in an exception.
            int resCode = conn.getResponseCode();

            if (resCode == 200) {
                return getStringFromInputStream(conn.getInputStream());
            } else {
                return processAbnormalResponse(conn, resCode);
            }

        } catch (ProtocolException e) {
            // Protocol and I/O failures are rethrown unchecked, so they reach callers outside the
            // ClientException signature.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // Only the request stream is closed here; the response stream is closed by
            // getStringFromInputStream.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                syserr.println("Closing stream error, ignore. " + e.getLocalizedMessage());
            }
        }

    }


    /**
     * Get data from http server. 'GET' method.
     * 
     * @param conn
     *            Http connection
     * @return Result.
     * @throws ClientException
     */
    private String acquireData(HttpURLConnection conn) throws ClientException {

        try {
            // Caching is turned off so each call fetches the server's current state.
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");
            conn.setUseCaches(false);

            int resCode = conn.getResponseCode();

            if (resCode == 200) {
                return getStringFromInputStream(conn.getInputStream());
            } else {
                return processAbnormalResponse(conn, resCode);
            }

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Process abnormal response.
     * 
     * @param conn
     *            Http connection.
     * @param resCode
     *            Http response code.
     * @return null, if the resource was not found.
     * @throws ClientException
     */
    private String processAbnormalResponse(HttpURLConnection conn, int resCode) throws ClientException {
        // A 404 means "no such resource" only when isNotFound accepts the error body; any other
        // 404 falls through to the generic failure.
        if (resCode == 404) {
            String output = getStringFromInputStream(conn.getErrorStream());
            if (isNotFound(output)) {
                return null;
            }
        }

        // A 403 with a reason from getForbiddenMsg becomes a checked ClientException prefixed with
        // "Forbidden:"; without a reason it falls through.
        if (resCode == 403) {
            String output = getStringFromInputStream(conn.getErrorStream());
            String forbiddenReason = getForbiddenMsg(output);
            if (forbiddenReason != null) {
                throw new ClientException("Forbidden:" + forbiddenReason);
            }
        }

        // Every other status, including other 2xx and 5xx codes, ends as an unchecked
        // RuntimeException carrying the code.
        throw new RuntimeException("Failed : HTTP error code : " + resCode);
    }


    private String getStringFromInputStream(InputStream is) {
        // getErrorStream can return null when the server sent no body, so a 404 or 403 without a
        // body ends here as RuntimeException.
        if (is == null) {
            throw new RuntimeException("Can not get input stream from http connection.");
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Reads 1 KB chunks until end of stream and decodes the whole body as UTF-8 at once, so
        // multi-byte characters split across chunk boundaries stay intact.
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }

            return os.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // The caller's stream is closed here, so a response stream can be consumed only once.
            try {
                if (is != null) {
                    is.close();
                }
                os.close();
            } catch (IOException e) {
                syserr.println("Closing stream error, ignore. " + e.getLocalizedMessage());
            }
        }
    }
}
