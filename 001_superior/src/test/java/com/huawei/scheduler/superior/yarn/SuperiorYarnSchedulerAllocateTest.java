package com.huawei.scheduler.superior.yarn;

import static org.junit.Assert.assertEquals;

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
            MockNM nm1 = rm.registerNode("h1:1234", 4096, 4);
            MockAM prod = rm.launchAM(rm.submit("alice", "production"), nm1);
            MockAM dev = rm.launchAM(rm.submit("bob", "development"), nm1);
            // 2048 MB are free, but production's headroom is its 2:1 share of 4096 MB less its AM
            long headroom = 0;
            for (int i = 0; i < 50 && headroom != 1707; i++) {
                Thread.sleep(100);
                headroom = prod.allocate(new ArrayList<ResourceRequest>(), null).getAvailableResources().getMemorySize();
            }
            assertEquals(1707, headroom);

            // the two AMs and production's 2 containers fill the first node, so both asks for more
            // than the cluster holds are in before the second node brings it to 12 GB, shared 2:1
            assertEquals(2, SSMockRM.allocate(prod, nm1, 2, 1024).size());
            prod.allocate("*", 1024, 20, null);
            dev.allocate("*", 1024, 20, null);
            MockNM nm2 = rm.registerNode("h2:1234", 8192, 8);
            assertEquals(8, 3 + SSMockRM.allocate(prod, nm2, 0, 0).size());
            assertEquals(4, 1 + SSMockRM.allocate(dev, nm2, 0, 0).size());
        } finally {
            rm.stop();
        }
    }
}
