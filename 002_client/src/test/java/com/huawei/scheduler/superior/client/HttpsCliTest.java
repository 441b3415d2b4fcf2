package com.huawei.scheduler.superior.client;

import static org.junit.Assert.assertTrue;

import com.huawei.scheduler.superior.yarn.SuperiorResourceManager;

import java.lang.reflect.Field;

import org.apache.hadoop.http.HttpConfig;
import org.apache.hadoop.security.ssl.KeyStoreTestUtil;
import org.apache.hadoop.security.ssl.ReloadingX509TrustManager;
import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CLI against a SuperiorResourceManager serving HTTPS only, with a self-signed keystore.
 */
public class HttpsCliTest {
    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void queueListIsAnsweredOverHttps() throws Exception {
        // Hadoop 2.8's Jetty 6 takes TLS 1.3's post-handshake messages for a renegotiation and drops the
        // connection; the RM on Java 17 is run with this property (see the README).
        String protocols = System.setProperty("jdk.tls.server.protocols", "TLSv1.2");
        // ssl-server.xml and ssl-client.xml are read from the classpath, by the RM and by the client.
        String sslConf = KeyStoreTestUtil.getClasspathDir(HttpsCliTest.class);
        String keystores = dir.getRoot().getAbsolutePath();
        YarnConfiguration conf = CliOutput.rmConf("../conf/", YarnConfiguration.RM_WEBAPP_HTTPS_ADDRESS);
        KeyStoreTestUtil.setupSSLConfig(keystores, sslConf, conf, false);
        conf.set(YarnConfiguration.YARN_HTTP_POLICY_KEY, HttpConfig.Policy.HTTPS_ONLY.name());
        SuperiorResourceManager rm = new SuperiorResourceManager();
        try {
            rm.init(conf);
            rm.start();
            String out = CliOutput.run(conf, "queue", "-list");
            assertTrue(out, out.contains("root.production"));
        } finally {
            rm.stop();
            stopTruststoreReloaders();
            KeyStoreTestUtil.cleanupSSLConfig(keystores, sslConf);
            if (protocols == null) {
                System.clearProperty("jdk.tls.server.protocols");
            } else {
                System.setProperty("jdk.tls.server.protocols", protocols);
            }
        }
    }

    /**
     * The client's SSLFactory is not destroyed, and its truststore reloader would go on reading the
     * keystore folder after the test has removed it: the reloaders of this JVM are destroyed.
     */
    private static void stopTruststoreReloaders() throws Exception {
        Field target = Thread.class.getDeclaredField("target");
        target.setAccessible(true);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (target.get(thread) instanceof ReloadingX509TrustManager) {
                ((ReloadingX509TrustManager) target.get(thread)).destroy();
            }
        }
    }
}
