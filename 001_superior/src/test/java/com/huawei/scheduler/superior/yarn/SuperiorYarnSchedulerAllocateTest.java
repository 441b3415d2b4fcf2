package com.huawei.scheduler.superior.yarn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.apache.hadoop.yarn.api.records.ResourceRequest;
import org.apache.hadoop.yarn.server.resourcemanager.MockAM;
import org.apache.hadoop.yarn.server.resourcemanager.MockNM;
import org.junit.Test;

public class SuperiorYarnSchedulerAllocateTest {

    @Test
    public void containersFollowQueueSharesAndHeadroomIsReturned() throws Exception {
        SSMockRM rm = new SSMockRM(SSMockRM.conf());
        try {
            MockNM nm = rm.registerNode("h1:1234", 12288, 12);
            MockAM prod = rm.launchAM(rm.submit("alice", "production"), nm);
            MockAM dev = rm.launchAM(rm.submit("bob", "development"), nm);
            assertEquals(2, SSMockRM.allocate(prod, nm, 2, 1024).size());
            // 4 GB of 12 GB are used
            long headroom = prod.allocate(new ArrayList<ResourceRequest>(), null).getAvailableResources().getMemorySize();
            assertTrue("headroom " + headroom, headroom > 0 && headroom <= 8192);

            // both ask for more than the cluster: 12 GB share 2:1 between the queues
            int p = 3 + prod.allocate("*", 1024, 20, null).getAllocatedContainers().size();
            int d = 1 + SSMockRM.allocate(dev, nm, 20, 1024).size();
            p += SSMockRM.allocate(prod, nm, 0, 0).size();
            assertEquals(12, p + d);
            assertTrue(p + ":" + d, p >= 7 && p <= 9);
        } finally {
            rm.stop();
        }
    }
}
