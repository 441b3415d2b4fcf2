/*
 * Checks that the three ways a container ends all give its memory back, both in the root queue
 * metrics and in the scheduler's pool figure: the master releasing it, the node reporting it
 * complete, and an expiry event. The master's 1024 MB and three 1024 MB tasks make the allocated
 * figure and the pool figure sum to the node's 8192 MB at every step, with each step moving 1024
 * between them.
 */
package com.huawei.scheduler.superior.yarn;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.hadoop.yarn.api.records.Container;
import org.apache.hadoop.yarn.api.records.ContainerState;
import org.apache.hadoop.yarn.api.records.ResourceRequest;
import org.apache.hadoop.yarn.server.resourcemanager.MockAM;
import org.apache.hadoop.yarn.server.resourcemanager.MockNM;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.QueueMetrics;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.event.ContainerExpiredSchedulerEvent;
import org.junit.Test;

public class SuperiorYarnSchedulerReleaseTest {

    @Test
    public void releasedFinishedAndExpiredContainersFreeTheirResource() throws Exception {
        SSMockRM rm = new SSMockRM(SSMockRM.conf());
        try {
            MockNM nm = rm.registerNode("h1:1234", 8192, 8);
            MockAM am = rm.launchAM(rm.submit("alice", "production"), nm);
            List<Container> c = SSMockRM.allocate(am, nm, 3, 1024);
            QueueMetrics metrics = rm.scheduler().getRootQueueMetrics();
            assertEquals(4096, metrics.getAllocatedMB());
            assertEquals(4096, rm.poolMB(true));

            // A release sent in the master's allocate call has taken effect when the call returns,
            // so no wait is needed here.
            am.allocate(new ArrayList<ResourceRequest>(), Collections.singletonList(c.get(0).getId()));
            assertEquals(3072, metrics.getAllocatedMB());
            assertEquals(5120, rm.poolMB(true));

            nm.nodeHeartbeat(am.getApplicationAttemptId(), c.get(1).getId().getContainerId(), ContainerState.COMPLETE);
            // the node's report frees the container on the metrics first, then in the engine
            SSMockRM.waitFor(() -> metrics.getAllocatedMB() == 2048 && rm.poolMB(true) == 6144);

            // Handing the expiry event straight to the scheduler runs it on this thread, so the
            // asserts below can follow at once.
            rm.getResourceScheduler().handle(new ContainerExpiredSchedulerEvent(c.get(2).getId()));
            assertEquals(1024, metrics.getAllocatedMB());
            assertEquals(7168, rm.poolMB(true));
        } finally {
            rm.stop();
        }
    }
}
