/*
 * Rewrites the queue file in a scheduler's configuration folder so that queue production becomes
 * research, then refreshes the queues through the admin service. It checks that the new queue
 * exists, that root keeps three children, and that the application submitted to the removed queue
 * has moved to root.lost_and_found.
 */
package com.huawei.scheduler.superior.yarn;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.hadoop.yarn.server.api.protocolrecords.RefreshQueuesRequest;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMApp;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SuperiorYarnSchedulerRefreshTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void refreshQueuesChangesTheTreeAndKeepsAppsOfRemovedQueues() throws Exception {
        SSMockRM rm = new SSMockRM(SSMockRM.conf(SSMockRM.confDir(folder.getRoot())));
        try {
            RMApp app = rm.submit("alice", "production");
            File queues = new File(folder.getRoot(), "superior-queues.xml");
            String xml = new String(Files.readAllBytes(queues.toPath()), StandardCharsets.UTF_8);
            // Only the quoted name is replaced, so other text merely containing production is left
            // as it is.
            Files.write(queues.toPath(), xml.replace("\"production\"", "\"research\"").getBytes(StandardCharsets.UTF_8));

            rm.getAdminService().refreshQueues(RefreshQueuesRequest.newInstance());
            assertEquals("root.research", rm.scheduler().getQueueInfo("research", false, false).getQueueName());
            assertEquals(3, rm.scheduler().getQueueInfo("root", true, false).getChildQueues().size());
            // A queue that is no longer in the tree yields null here, not an empty list.
            assertEquals(null, rm.scheduler().getAppsInQueue("production"));
            assertEquals(1, rm.scheduler().getAppsInQueue("lost_and_found").size());
            assertEquals("root.lost_and_found", app.getQueue());
        } finally {
            rm.stop();
        }
    }
}
