/*
 * Starts a MiniKdc and a Kerberos-secured SuperiorResourceManager once for the class, submits an
 * application as a third user, and runs the CLI under different identities against them. The
 * sample scheduler files are copied with the queue admin narrowed from everyone to admin, and the
 * RM admin ACL also names only admin. As a result, admin is answered, plain is refused both the
 * queue listing and another user's application, and a user with no Kerberos credentials gets the
 * authentication failure printed. Every test shares the one RM, KDC, keytab and application set up
 * in startKdcAndRm.
 */
package com.huawei.scheduler.superior.client;

import static org.junit.Assert.assertTrue;

import com.huawei.scheduler.superior.yarn.SuperiorResourceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;

import org.apache.hadoop.minikdc.MiniKdc;
import org.apache.hadoop.security.AuthenticationFilterInitializer;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.hadoop.yarn.api.protocolrecords.GetNewApplicationRequest;
import org.apache.hadoop.yarn.api.protocolrecords.SubmitApplicationRequest;
import org.apache.hadoop.yarn.api.records.ApplicationId;
import org.apache.hadoop.yarn.api.records.ApplicationSubmissionContext;
import org.apache.hadoop.yarn.api.records.ContainerLaunchContext;
import org.apache.hadoop.yarn.api.records.Priority;
import org.apache.hadoop.yarn.api.records.Resource;
import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMApp;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.attempt.RMAppAttemptState;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CLI against a Kerberos-secured SuperiorResourceManager: a MiniKdc on localhost, SPNEGO on
 * the RM's web app, the RM admin ACL naming "admin", and queue admin rights for "admin" only.
 */
public class SecureCliTest {
    @ClassRule
    public static final TemporaryFolder DIR = new TemporaryFolder();

    /**
     * These are set once in startKdcAndRm and shared by all tests; stop checks them for null
     * because setup can fail before they are assigned.
     */
    private static MiniKdc kdc;
    private static SuperiorResourceManager rm;
    private static String keytab;
    private static ApplicationId app;

    @BeforeClass
    public static void startKdcAndRm() throws Exception {
        kdc = new MiniKdc(MiniKdc.createConf(), DIR.newFolder("kdc"));
        kdc.start();
        keytab = new File(DIR.getRoot(), "test.keytab").getAbsolutePath();
        // One keytab holds the RM's service principal, the HTTP principal for SPNEGO and both user
        // principals, so the RM and runAs log in from the same file.
        kdc.createPrincipal(new File(keytab), "rm/localhost", "HTTP/localhost", "admin", "plain");
        File superiorConf = DIR.newFolder("superior");
        // Replacing <admin>*</admin> in each of the four files makes admin the only holder of that
        // right wherever the sample granted it to everyone.
        for (String name : new String[] {"scheduler", "resource-pools", "users", "queues"}) {
            String xml = new String(Files.readAllBytes(new File("../conf/superior-" + name + ".xml").toPath()),
                    StandardCharsets.UTF_8);
            Files.write(new File(superiorConf, "superior-" + name + ".xml").toPath(),
                    xml.replace("<admin>*</admin>", "<admin>admin</admin>").getBytes(StandardCharsets.UTF_8));
        }

        String realm = kdc.getRealm();
        String http = "HTTP/localhost@" + realm;
        // Explicit rules, so short names do not hang on the default realm Hadoop read at first use.
        String rules = "RULE:[1:$1@$0](.*@" + realm + ")s/@.*// RULE:[2:$1@$0](.*@" + realm + ")s/@.*//";
        // The web app is given a free port on the HTTP address; the authentication filter
        // configured below puts Kerberos in front of it.
        YarnConfiguration conf = CliOutput.rmConf(superiorConf.getAbsolutePath(), YarnConfiguration.RM_WEBAPP_ADDRESS);
        conf.set("hadoop.security.authentication", "kerberos");
        conf.set("hadoop.security.auth_to_local", rules);
        conf.set(YarnConfiguration.RM_PRINCIPAL, "rm/localhost@" + realm);
        conf.set(YarnConfiguration.RM_KEYTAB, keytab);
        conf.set(YarnConfiguration.RM_WEBAPP_SPNEGO_USER_NAME_KEY, http);
        conf.set(YarnConfiguration.RM_WEBAPP_SPNEGO_KEYTAB_FILE_KEY, keytab);
        conf.set("hadoop.http.filter.initializers", AuthenticationFilterInitializer.class.getName());
        conf.set("hadoop.http.authentication.type", "kerberos");
        conf.set("hadoop.http.authentication.kerberos.principal", http);
        conf.set("hadoop.http.authentication.kerberos.keytab", keytab);
        conf.setBoolean(YarnConfiguration.YARN_ACL_ENABLE, true);
        conf.set(YarnConfiguration.YARN_ADMIN_ACL, "admin");
        // Set before the RM starts and before runAs logs in, so that both work under Kerberos.
        UserGroupInformation.setConfiguration(conf);
        rm = new SuperiorResourceManager();
        rm.init(conf);
        rm.start();

        // An application of a third user, "owner", waiting in root.production.
        app = UserGroupInformation.createRemoteUser("owner").doAs(new PrivilegedExceptionAction<ApplicationId>() {
            @Override
            public ApplicationId run() throws Exception {
                ApplicationId id = rm.getClientRMService()
                        .getNewApplication(GetNewApplicationRequest.newInstance()).getApplicationId();
                ApplicationSubmissionContext context = ApplicationSubmissionContext.newInstance(id, "app",
                        "root.production", Priority.newInstance(0),
                        ContainerLaunchContext.newInstance(null, null, null, null, null, null), false, false, 1,
                        Resource.newInstance(1024, 1), "YARN");
                rm.getClientRMService().submitApplication(SubmitApplicationRequest.newInstance(context));
                return id;
            }
        });
        // application -status reads its attempt, which reaches the scheduler after the app is accepted;
        // the scheduler tells the attempt ATTEMPT_ADDED once it is in its queue and the engine
        RMApp rmApp = rm.getRMContext().getRMApps().get(app);
        // Polls up to 100 times at 50 ms, about five seconds, and goes on without failing if
        // SCHEDULED is never reached.
        for (int i = 0; i < 100 && (rmApp.getCurrentAppAttempt() == null
                || rmApp.getCurrentAppAttempt().getAppAttemptState() != RMAppAttemptState.SCHEDULED); i++) {
            Thread.sleep(50);
        }
    }

    @AfterClass
    public static void stop() {
        if (rm != null) {
            rm.stop();
        }
        if (kdc != null) {
            kdc.stop();
        }
        // Resets the settings UserGroupInformation holds statically, so later test classes in the
        // same JVM do not inherit Kerberos.
        UserGroupInformation.reset();
    }

    private static String runAs(String principal, final String... args) throws Exception {
        // A null principal gives a remote user with no Kerberos credentials; any other name is
        // logged in from the shared keytab in the KDC's realm.
        UserGroupInformation ugi = principal == null ? UserGroupInformation.createRemoteUser("nobody")
                : UserGroupInformation.loginUserFromKeytabAndReturnUGI(principal + "@" + kdc.getRealm(), keytab);
        return ugi.doAs(new PrivilegedExceptionAction<String>() {
            @Override
            public String run() throws Exception {
                // The RM's own configuration gives the CLI the web address and the Kerberos
                // settings it needs to negotiate.
                return CliOutput.run(rm.getConfig(), args);
            }
        });
    }

    @Test
    public void adminIsAnswered() throws Exception {
        assertTrue(runAs("admin", "queue", "-list").contains("root.production"));
        String status = runAs("admin", "application", "-status", app.toString());
        // Admin may read the application even though owner submitted it.
        assertTrue(status, status.contains(app.toString()) && status.contains("owner"));
    }

    @Test
    public void plainUserIsRefusedAdminCommandsAndOthersApplications() throws Exception {
        String out = runAs("plain", "queue", "-list");
        // queue -list is refused to plain, who lacks the admin right.
        assertTrue(out, out.contains("The user plain doesn't have privilage to access."));
        out = runAs("plain", "application", "-status", app.toString());
        assertTrue(out, out.contains("Access Forbidden for application " + app));
    }

    @Test
    public void withoutTicketTheAuthenticationFailureIsPrinted() throws Exception {
        // With no ticket, SPNEGO fails on the client side, and the CLI prints the GSSException
        // rather than letting it escape.
        String out = runAs(null, "queue", "-list");
        assertTrue(out, out.contains("AuthenticationException: GSSException"));
    }
}
