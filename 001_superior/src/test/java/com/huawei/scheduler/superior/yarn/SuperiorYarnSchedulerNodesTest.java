/*
 * Registers an 8 GB node and a 4 GB node, then waits until the node count, the cluster resource
 * and the engine's pool all agree on 12288 MB. It then runs an AM on h1 and reports h1 lost.
 * Afterwards only h2's 4096 MB and 4 vcores may remain in all three views, and the AM's container
 * must be gone from the scheduler.
 */
package com.huawei.scheduler.superior.yarn;

import static org.junit.Assert.assertEquals;

import org.apache.hadoop.yarn.api.records.ContainerId;
import org.apache.hadoop.yarn.api.records.Resource;
import org.apache.hadoop.yarn.server.resourcemanager.MockAM;
import org.apache.hadoop.yarn.server.resourcemanager.MockNM;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMApp;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.attempt.RMAppAttemptState;
import org.junit.Test;

public class SuperiorYarnSchedulerNodesTest {

    @Test
    public void clusterFollowsNodesAndARemovedNodeLosesItsContainers() throws Exception {
        SSMockRM rm = new SSMockRM(SSMockRM.conf());
        try {
            MockNM nm1 = rm.registerNode("h1:1234", 8192, 8);
            rm.registerNode("h2:1234", 4096, 4);
            // a node enters the node table, then the cluster resource, then the engine
            SSMockRM.waitFor(() -> rm.scheduler().getNumClusterNodes() == 2
                    && rm.scheduler().getClusterResource().equals(Resource.newInstance(12288, 12))
                    && rm.poolMB(false) == 12288);

            RMApp app = rm.submit("alice", "production");
            // launchAM heartbeats only nm1, so the AM container is placed on h1, the node about to
            // be lost.
            MockAM am = rm.launchAM(app, nm1);
            // The master container id is kept so the test can check, after the loss, that the
            // scheduler no longer holds it.
            ContainerId amContainer = app.getCurrentAppAttempt().getMasterContainer().getId();
            rm.sendNodeLost(nm1);
            // Node removal is processed asynchronously, so the test polls before asserting the
            // remaining resources.
            SSMockRM.waitFor(() -> rm.scheduler().getNumClusterNodes() == 1);
            assertEquals(Resource.newInstance(4096, 4), rm.scheduler().getClusterResource());
            assertEquals(1, rm.scheduler().getNumClusterNodes());
            assertEquals(4096, rm.poolMB(false));
            // the AM container was on the lost node: its attempt fails
            am.waitForState(RMAppAttemptState.FAILED);
            // A null container means the scheduler dropped the AM container together with its
            // node.
            assertEquals(null, rm.scheduler().getRMContainer(amContainer));
        } finally {
            rm.stop();
        }
    }
}
