/*
 * Submits one app to production on an RM with no nodes and moves it with moveApplication. The test
 * checks the returned queue name and the per-queue app lists, and requires a move to an unknown
 * queue to throw a YarnException whose message says the queue does not exist.
 */
package com.huawei.scheduler.superior.yarn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.hadoop.yarn.exceptions.YarnException;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMApp;
import org.junit.Test;

public class SuperiorYarnSchedulerMoveTest {

    @Test
    public void appMovesToAnotherLeafButNotToAnUnknownQueue() throws Exception {
        SSMockRM rm = new SSMockRM(SSMockRM.conf());
        try {
            RMApp app = rm.submit("alice", "production");
            // The short name development comes back qualified as root.development.
            assertEquals("root.development", rm.scheduler().moveApplication(app.getApplicationId(), "development"));
            assertEquals(1, rm.scheduler().getAppsInQueue("development").size());
            // After the move, the app must be listed only in its new queue.
            assertEquals(0, rm.scheduler().getAppsInQueue("production").size());
            try {
                rm.scheduler().moveApplication(app.getApplicationId(), "nosuch");
                fail();
            } catch (YarnException e) {
                assertTrue(e.getMessage().contains("does not exist"));
            }
        } finally {
            rm.stop();
        }
    }
}
