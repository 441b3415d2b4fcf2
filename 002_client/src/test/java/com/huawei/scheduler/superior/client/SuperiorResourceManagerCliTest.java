/*
 * Starts one SuperiorResourceManager for the class on the sample conf folder, with a launcher that
 * does nothing. It registers a mock node and brings one application of alice in root.production to
 * RUNNING by hand, then runs the CLI and the client library against the RM's web address and
 * matches what they return. The master container of 1024 MB and 1 vcore is the only allocation, so
 * every usage figure below is that container. The tests only read, so they share the one RM and
 * application.
 */
package com.huawei.scheduler.superior.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.scheduler.superior.common.webservice.WSPoliciesConf;
import com.huawei.scheduler.superior.yarn.SuperiorResourceManager;

import java.io.File;
import java.security.PrivilegedExceptionAction;
import java.util.stream.Collectors;

import org.apache.hadoop.security.UserGroupInformation;
import org.apache.hadoop.yarn.api.protocolrecords.GetNewApplicationRequest;
import org.apache.hadoop.yarn.api.protocolrecords.SubmitApplicationRequest;
import org.apache.hadoop.yarn.api.records.ApplicationSubmissionContext;
import org.apache.hadoop.yarn.api.records.ContainerLaunchContext;
import org.apache.hadoop.yarn.api.records.Resource;
import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.apache.hadoop.yarn.server.resourcemanager.MockAM;
import org.apache.hadoop.yarn.server.resourcemanager.MockNM;
import org.apache.hadoop.yarn.server.resourcemanager.amlauncher.AMLauncherEvent;
import org.apache.hadoop.yarn.server.resourcemanager.amlauncher.ApplicationMasterLauncher;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMApp;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMAppState;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.attempt.RMAppAttemptEvent;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.attempt.RMAppAttemptEventType;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.attempt.RMAppAttemptImpl;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.attempt.RMAppAttemptState;
import org.apache.hadoop.yarn.util.Records;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SSchedulderCli against SuperiorResourceManager started in-process on the sample conf/, with one
 * node of 8192 MB and 8 vcores and one running application in root.production.
 */
public class SuperiorResourceManagerCliTest {
    /**
     * Set in startRM and shared by every test; client carries only the RM's web address.
     */
    private static SuperiorResourceManager rm;
    private static YarnConfiguration client;
    private static RMApp app;

    @BeforeClass
    public static void startRM() throws Exception {
        LogManager.getRootLogger().setLevel(Level.WARN);
        YarnConfiguration conf =
                CliOutput.rmConf(new File("../conf").getAbsolutePath(), YarnConfiguration.RM_WEBAPP_ADDRESS);
        // The application master is not launched on the mock node; the test plays its part.
        rm = new SuperiorResourceManager() {
            @Override
            protected ApplicationMasterLauncher createAMLauncher() {
                // Both overrides are empty, so the launcher starts nothing and drops every event
                // sent to it.
                return new ApplicationMasterLauncher(getRMContext()) {
                    @Override
                    protected void serviceStart() {
                    }

                    @Override
                    public void handle(AMLauncherEvent event) {
                    }
                };
            }
        };
        rm.init(conf);
        rm.start();
        client = new YarnConfiguration();
        // The CLI gets nothing else of the RM's configuration, so it must reach the RM at this web
        // address.
        client.set(YarnConfiguration.RM_WEBAPP_ADDRESS, conf.get(YarnConfiguration.RM_WEBAPP_ADDRESS));

        MockNM nm = new MockNM("localhost:1234", 8192, 8, rm.getResourceTrackerService());
        nm.registerNode();
        // Queue, a single attempt and a master of 1024 MB and 1 vcore; these sizes are the "vcores
        // 1,memory 1024" that the tests find in the queue, application and policy output.
        ApplicationSubmissionContext context = Records.newRecord(ApplicationSubmissionContext.class);
        context.setApplicationId(rm.getClientRMService().getNewApplication(
                Records.newRecord(GetNewApplicationRequest.class)).getApplicationId());
        context.setQueue("root.production");
        context.setMaxAppAttempts(1);
        context.setResource(Resource.newInstance(1024, 1));
        context.setAMContainerSpec(Records.newRecord(ContainerLaunchContext.class));
        UserGroupInformation.createRemoteUser("alice").doAs((PrivilegedExceptionAction<Object>) () ->
                rm.getClientRMService().submitApplication(SubmitApplicationRequest.newInstance(context)));
        app = rm.getRMContext().getRMApps().get(context.getApplicationId());
        // Each heartbeat gives the scheduler a chance to place the master container on the node.
        // The loop makes up to 100 tries at 100 ms, about ten seconds, and does not fail if
        // ALLOCATED never comes.
        for (int i = 0; i < 100 && (app.getCurrentAppAttempt() == null
                || app.getCurrentAppAttempt().getAppAttemptState() != RMAppAttemptState.ALLOCATED); i++) {
            nm.nodeHeartbeat(true);
            Thread.sleep(100);
        }
        // As MockRM.sendAMLaunched: the AM's token, its launch, then its registration.
        RMAppAttemptImpl attempt = (RMAppAttemptImpl) app.getCurrentAppAttempt();
        // The master's registration below is made with this token, so the token is set first.
        attempt.setAMRMToken(rm.getRMContext().getAMRMTokenSecretManager()
                .createAndGetAMRMToken(attempt.getAppAttemptId()));
        rm.getRMContext().getDispatcher().getEventHandler().handle(
                new RMAppAttemptEvent(attempt.getAppAttemptId(), RMAppAttemptEventType.LAUNCHED));
        new MockAM(rm.getRMContext(), rm.getApplicationMasterService(), attempt.getAppAttemptId())
                .registerAppAttempt();
        // Registration moves the application to RUNNING through dispatched events, so its state is
        // polled rather than read once.
        for (int i = 0; i < 100 && app.getState() != RMAppState.RUNNING; i++) {
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void stopRM() {
        rm.stop();
    }

    /** Runs the CLI against the RM and returns its output with runs of blanks made one. */
    private static String run(YarnConfiguration conf, String... args) throws Exception {
        return CliOutput.run(conf, args).replaceAll(" +", " ");
    }

    /**
     * Checks each part separately; on failure, the message names the missing part and shows the
     * whole output.
     */
    private static void assertHas(String out, String... parts) {
        for (String part : parts) {
            assertTrue(part + " not in:\n" + out, out.contains(part));
        }
    }

    @Test
    public void queueCommands() throws Exception {
        // Production shows its one running application and the master's vcores 1,memory 1024;
        // development, with nothing running, shows zeros; lost_and_found is listed as closed and
        // inactive.
        assertHas(run(client, "queue", "-list"), "NAME STATE NRUN_APP",
                "root.production OPEN|ACTIVE 1 0 1 0 0 vcores 1,memory 1024 vcores 0,memory 0",
                "root.development OPEN|ACTIVE 0 0 0 0 0 vcores 0,memory 0", "root.lost_and_found CLOSED|INACTIVE");
        // -r from root lists root itself, with the same counts as production, followed by its
        // children.
        assertHas(run(client, "queue", "-list", "-name", "root", "-r"), "root OPEN|ACTIVE 1 0 1",
                "root.production OPEN", "root.development OPEN");
        // -c lists production and its children only, so its sibling development must not appear.
        String children = run(client, "queue", "-list", "-name", "root.production", "-c");
        assertHas(children, "root.production OPEN|ACTIVE 1 0 1");
        assertFalse(children, children.contains("root.development"));
        assertHas(run(client, "queue", "-list", "-e"), "NAME ESTATE", "root.development OPEN|ACTIVE 0");
        assertHas(run(client, "queue", "-status", "root.production"), "NAME : root.production",
                "NUMBER_RUNNING_APPLICATION : 1", "RESOURCE_INUSE : vcores 1,memory 1024",
                "DESCRIPTION : Production jobs", "ALLOCATION_ORDER_POLICY : FIFO", "MAX_MASTER_SHARE : 50.0%");
        assertHas(run(client, "queue", "-status", "nosuch"), "Queue with name nosuch not found.");
    }

    @Test
    public void applicationCommands() throws Exception {
        String id = app.getApplicationId().toString();
        assertHas(run(client, "application", "-list"), id + " root.production alice 1 0 0 vcores 1,memory 1024");
        // The master container's id is taken from the RM's own attempt, so the check holds
        // whatever id the scheduler gave it.
        assertHas(run(client, "application", "-status", id), "ID : " + id, "QUEUE : root.production",
                "NUMBER_RUNNING_CONTAINER : 1",
                "MASTER_CONTAINER_ID : " + app.getCurrentAppAttempt().getMasterContainer().getId(),
                "CAPABILITY : vcores 1,memory 1024");
        // A well-formed id that no application has gets a not-found message, unlike the malformed
        // ids the client rejects by itself.
        assertHas(run(client, "application", "-status", "application_1_0001"),
                "Application with name application_1_0001 not found.");
    }

    @Test
    public void resourcePoolCommands() throws Exception {
        // Available is the node's total less the master: 8 − 1 = 7 vcores and 8192 − 1024 = 7168
        // MB. The 1 is the pool's single member, localhost.
        assertHas(run(client, "resourcepool", "-list"), "default 1 vcores 8,memory 8192 vcores 7,memory 7168");
        assertHas(run(client, "resourcepool", "-status", "default"), "TOTAL_RESOURCE : vcores 8,memory 8192",
                "AVAILABLE_RESOURCE : vcores 7,memory 7168", "MEMBERS : localhost");
        assertHas(run(client, "resourcepool", "-status", "nosuch"), "Resource Pool with name nosuch not found.");
    }

    @Test
    public void policyCommands() throws Exception {
        assertHas(run(client, "policy", "-list", "default"), "TOTAL_RESOURCE : vcores 8,memory 8192",
                "root.development vcores 0,memory 0 vcores 0,memory 0",
                "root.production vcores 1,memory 1024 vcores 0,memory 0");
        assertHas(run(client, "policy", "-list", "default", "-u"),
                "root.production.[_others_] vcores 1,memory 1024");
        // maxima and minima are the sample's percentages of the node's 8 vcores and 8192 MB
        assertHas(run(client, "policy", "-list", "default", "-detail"), "MINIMUM MAXIMUM",
                "root.development vcores 0,memory 0 vcores 0,memory 0 vcores 0,memory 0 vcores 0,memory 0 "
                        + "vcores 4,memory 4096",
                "root.production vcores 1,memory 1024 vcores 0,memory 0 vcores 0,memory 0 vcores 0,memory 819 "
                        + "vcores 8,memory 8192");
        // The -detail figures above match these percentages with fractions dropped. Production's
        // 10% minimum is 819.2 of 8192 MB, shown as 819, and 0.8 of 8 vcores, shown as 0.
        // Development's 50% maximum is 4096 MB and 4 vcores.
        assertHas(run(client, "policy", "-status", "default"), "NAME : root.development", "SHARE : 1.0",
                "MAXIMUM : 50.0%", "NAME : root.production", "SHARE : 2.0", "MINIMUM : 10.0%",
                "RESOURCE_USE : vcores 1,memory 1024");
        assertHas(run(client, "policy", "-status", "nosuch"), "Resource Pool Policy with name nosuch not found.");
    }

    @Test
    public void resourceZoneHasNoRoute() throws Exception {
        // The RM serves no route for resourcezone, so the failure reaches the test as a
        // RuntimeException carrying the 404 status, not as printed output.
        try {
            run(client, "resourcezone", "-list");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Failed : HTTP error code : 404", e.getMessage());
        }
    }

    @Test
    public void clientLibrary() throws Exception {
        SSchedulderClient lib = new SSchedulderClient(new String[] {client.get(YarnConfiguration.RM_WEBAPP_ADDRESS)},
                false);
        assertEquals("1.0.0", lib.getVersion().getVersion());
        // Child queues are sorted by name before joining, so the assertion does not depend on the
        // order the RM returns them in.
        assertEquals("root.development/FAIR,root.lost_and_found/FIFO,root.production/FIFO",
                lib.getQueueHierarchy(null).getQueue().getChilds().stream()
                        .map(q -> q.getFullname() + "/" + q.getAllocationOrderPolicy()).sorted()
                        .collect(Collectors.joining(",")));
        assertEquals("root.development", lib.getUserConfList().getDefaults().getDefaultQueue());
        // The plain and the XML policy listings of the default pool must carry the same queues and
        // shares.
        for (WSPoliciesConf policies : new WSPoliciesConf[] {lib.getPolicyConfList("default"),
                lib.getPolicyXmlConfList("default")}) {
            assertEquals("root.development=1.0,root.production=2.0", policies.getPolicyList().get(0).getQueues()
                    .stream().map(q -> q.getFullname() + "=" + q.getShare()).sorted().collect(Collectors.joining(",")));
        }
        // An unknown pool yields null from the library, where the CLI prints a not-found message.
        assertNull(lib.getPolicyConfList("nosuch"));
    }

    @Test
    public void secondRMOfAnHAPairAnswersWhenTheFirstIsDown() throws Exception {
        // rm1 points at a port that was free when probed and so has no server, while rm2 points at
        // the running RM. A pool listing that comes back shows the client moved on to the second
        // address after the first failed.
        YarnConfiguration ha = new YarnConfiguration();
        ha.setBoolean(YarnConfiguration.RM_HA_ENABLED, true);
        ha.set(YarnConfiguration.RM_HA_IDS, "rm1,rm2");
        ha.set(YarnConfiguration.RM_WEBAPP_ADDRESS + ".rm1", "localhost:" + CliOutput.freePort());
        ha.set(YarnConfiguration.RM_WEBAPP_ADDRESS + ".rm2", client.get(YarnConfiguration.RM_WEBAPP_ADDRESS));
        assertHas(run(ha, "resourcepool", "-list"), "default 1 vcores 8,memory 8192");
    }
}
