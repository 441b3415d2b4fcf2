/*
 * Checks work-preserving recovery of the superior scheduler. A first ResourceManager runs an
 * application with its master and one task container. A second one is built on the same in-memory
 * state store, and the node re-registers with it, reporting both containers as running. The second
 * scheduler must then know the task container as RUNNING, hold the application in its queue with
 * two live containers, and charge both containers to its pool.
 */
package com.huawei.scheduler.superior.yarn;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.apache.hadoop.yarn.api.records.Container;
import org.apache.hadoop.yarn.api.records.ContainerState;
import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.apache.hadoop.yarn.server.resourcemanager.MockAM;
import org.apache.hadoop.yarn.server.resourcemanager.MockNM;
import org.apache.hadoop.yarn.server.resourcemanager.TestRMRestart;
import org.apache.hadoop.yarn.server.resourcemanager.recovery.MemoryRMStateStore;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMApp;
import org.apache.hadoop.yarn.server.resourcemanager.rmcontainer.RMContainerState;
import org.junit.Test;

public class SuperiorYarnSchedulerRecoveryTest {

    @Test
    public void restartedRMRecoversTheRunningAppAndItsContainers() throws Exception {
        YarnConfiguration conf = SSMockRM.conf();
        conf.setBoolean(YarnConfiguration.RECOVERY_ENABLED, true);
        conf.setBoolean(YarnConfiguration.RM_WORK_PRESERVING_RECOVERY_ENABLED, true);
        // A wait of zero lets the restarted scheduler allocate as soon as recovery starts, instead
        // of holding back for nodes to re-register.
        conf.setLong(YarnConfiguration.RM_WORK_PRESERVING_RECOVERY_SCHEDULING_WAIT_MS, 0);
        conf.set(YarnConfiguration.RM_STORE, MemoryRMStateStore.class.getName());
        MemoryRMStateStore store = new MemoryRMStateStore();
        store.init(conf);
        SSMockRM rm1 = new SSMockRM(conf, store);
        SSMockRM rm2 = null;
        try {
            MockNM nm = rm1.registerNode("h1:1234", 8192, 8);
            RMApp app = rm1.submit("alice", "production");
            MockAM am = rm1.launchAM(app, nm);
            Container task = SSMockRM.allocate(am, nm, 1, 1024).get(0);

            // Sharing the store with rm1 is what lets rm2 read back the application and its
            // attempt.
            rm2 = new SSMockRM(conf, store);
            nm.setResourceTrackerService(rm2.getResourceTrackerService());
            // Container 1 of the attempt is its master, while the task keeps its own id; these two
            // reports are what the restarted scheduler rebuilds its containers from.
            nm.registerNode(Arrays.asList(
                    TestRMRestart.createNMContainerStatus(am.getApplicationAttemptId(), 1, ContainerState.RUNNING),
                    TestRMRestart.createNMContainerStatus(am.getApplicationAttemptId(),
                            (int) task.getId().getContainerId(), ContainerState.RUNNING)), null);
            // rm2 is reassigned above, so the lambda needs this effectively final copy.
            SSMockRM restarted = rm2;
            SuperiorYarnScheduler s = rm2.scheduler();
            // a recovered container joins its attempt before the engine
            SSMockRM.waitFor(() -> s.getRMContainer(task.getId()) != null && restarted.poolMB(true) == 6144);
            assertEquals(RMContainerState.RUNNING, s.getRMContainer(task.getId()).getState());
            assertEquals(1, s.getAppsInQueue("production").size());
            assertEquals(2, s.getSchedulerAppInfo(am.getApplicationAttemptId()).getLiveContainers().size());
        } finally {
            // rm2 stays null if anything before its construction failed.
            if (rm2 != null) {
                rm2.stop();
            }
            rm1.stop();
        }
    }
}
