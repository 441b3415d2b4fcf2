/*
 * Starts a mock ResourceManager on the default test configuration and checks the queue tree it
 * builds: root with three children, each found by its short name or, as root.development shows, by
 * its full path.
 */
package com.huawei.scheduler.superior.yarn;

import static org.junit.Assert.assertEquals;

import org.apache.hadoop.yarn.api.records.QueueInfo;
import org.junit.Test;

public class SuperiorYarnSchedulerStartTest {

    @Test
    public void startBuildsTheQueueTree() throws Exception {
        SSMockRM rm = new SSMockRM(SSMockRM.conf());
        try {
            QueueInfo root = rm.scheduler().getQueueInfo("root", true, false);
            assertEquals(3, root.getChildQueues().size());
            assertEquals("root.production", rm.scheduler().getQueueInfo("production", false, false).getQueueName());
            assertEquals("root.development", rm.scheduler().getQueueInfo("root.development", false, false).getQueueName());
            assertEquals("root.lost_and_found", rm.scheduler().getQueueInfo("lost_and_found", false, false).getQueueName());
        } finally {
            rm.stop();
        }
    }
}
