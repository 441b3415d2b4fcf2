/*
 * Enables node labels, marks h2 with "gpu", and checks that an AM's labelled asks are placed only
 * on h2. It then resizes h1 through the admin service and waits for both the scheduler's cluster
 * resource and the engine's default pool to reach the new total. Label and resource changes reach
 * the scheduler asynchronously, so the test polls instead of asserting at once.
 */
package com.huawei.scheduler.superior.yarn;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.apache.hadoop.yarn.api.records.Container;
import org.apache.hadoop.yarn.api.records.NodeId;
import org.apache.hadoop.yarn.api.records.Resource;
import org.apache.hadoop.yarn.api.records.ResourceOption;
import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.apache.hadoop.yarn.server.api.protocolrecords.UpdateNodeResourceRequest;
import org.apache.hadoop.yarn.server.resourcemanager.MockAM;
import org.apache.hadoop.yarn.server.resourcemanager.MockNM;
import org.apache.hadoop.yarn.server.resourcemanager.nodelabels.RMNodeLabelsManager;
import org.junit.Test;

public class SuperiorYarnSchedulerNodeLabelsTest {

    @Test
    public void labelledAsksGoToTheLabelledNodeAndNodeResourceUpdatesCount() throws Exception {
        YarnConfiguration conf = SSMockRM.conf();
        conf.setBoolean(YarnConfiguration.NODE_LABELS_ENABLED, true);
        SSMockRM rm = new SSMockRM(conf);
        try {
            MockNM nm1 = rm.registerNode("h1:1234", 4096, 4);
            MockNM nm2 = rm.registerNode("h2:1234", 4096, 4);
            RMNodeLabelsManager labels = rm.getRMContext().getNodeLabelManager();
            // The label must exist in the cluster before replaceLabelsOnNode can put it on a node.
            labels.addToCluserNodeLabelsWithDefaultExclusivity(Collections.singleton("gpu"));
            labels.replaceLabelsOnNode(Collections.singletonMap(nm2.getNodeId(), Collections.singleton("gpu")));
            // Waits until the scheduler's own node for h2 carries the label, so that the labelled
            // asks below cannot be matched before the scheduler knows it.
            SSMockRM.waitFor(() -> rm.scheduler().getSchedulerNode(nm2.getNodeId()) != null
                    && rm.scheduler().getSchedulerNode(nm2.getNodeId()).getLabels().contains("gpu"));

            MockAM am = rm.launchAM(rm.submit("alice", "production"), nm1);
            // Four asks of 1024 MB on label gpu: h2's 4096 MB and 4 vcores hold exactly four.
            am.allocate("*", 1024, 4, null, "gpu");
            // With n = 0, allocate only heartbeats nm2 and collects what the earlier ask produced.
            List<Container> c = SSMockRM.allocate(am, nm2, 0, 0);
            assertEquals(4, c.size());
            for (Container container : c) {
                assertEquals(nm2.getNodeId(), container.getNodeId());
            }

            NodeId id = nm1.getNodeId();
            // h1 grows from 4096 to 8192 MB, so the cluster goes from 8192 to 12288 MB; -1 is the
            // option's overcommit timeout.
            rm.getAdminService().updateNodeResource(UpdateNodeResourceRequest.newInstance(
                    Collections.singletonMap(id, ResourceOption.newInstance(Resource.newInstance(8192, 8), -1))));
            // the cluster resource changes before the engine's pool
            SSMockRM.waitFor(() -> rm.scheduler().getClusterResource().getMemorySize() == 12288
                    && rm.poolMB(false) == 12288);
        } finally {
            rm.stop();
        }
    }
}
