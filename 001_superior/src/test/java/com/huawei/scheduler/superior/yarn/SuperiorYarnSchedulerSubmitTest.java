/*
 * Checks where submitted applications land. A full queue name and a short one both reach
 * root.production, and no queue at all sends the application to root.development, so production
 * ends up holding two. An application naming an unknown queue is not refused at submission but
 * fails afterwards, which is why the test waits for FAILED before reading its diagnostics.
 */
package com.huawei.scheduler.superior.yarn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMApp;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMAppState;
import org.junit.Test;

public class SuperiorYarnSchedulerSubmitTest {

    @Test
    public void appsGoToTheirQueueAndAnUnknownQueueIsRejected() throws Exception {
        SSMockRM rm = new SSMockRM(SSMockRM.conf());
        try {
            assertEquals("root.production", rm.submit("alice", "root.production").getQueue());
            assertEquals("root.production", rm.submit("alice", "production").getQueue());
            assertEquals("root.development", rm.submit("alice", null).getQueue());
            assertEquals(2, rm.scheduler().getAppsInQueue("production").size());

            RMApp app = rm.submitApp(1024, "app", "alice", null, false, "nosuch",
                    YarnConfiguration.DEFAULT_RM_AM_MAX_ATTEMPTS, null, null, false);
            rm.waitForState(app.getApplicationId(), RMAppState.FAILED);
            assertTrue(app.getDiagnostics().toString(),
                    app.getDiagnostics().toString().contains("Leaf queue <nosuch> does not exist"));
        } finally {
            rm.stop();
        }
    }
}
