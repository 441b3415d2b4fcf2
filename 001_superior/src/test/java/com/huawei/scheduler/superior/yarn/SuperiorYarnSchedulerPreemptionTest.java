/*
 * Turns on preemption every 200 ms with a 1000 ms warn period, using two equal-share queues where
 * a also has a 50% minimum. Queue b fills an 8 GB node first. Once an app is submitted to a, b's
 * AM must see one of its containers named in the strict contract of a preemption message, and then
 * the NM must be told to clean that container up. Only after the node reports the container
 * complete can a's AM launch.
 */
package com.huawei.scheduler.superior.yarn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import org.apache.hadoop.yarn.api.records.ContainerId;
import org.apache.hadoop.yarn.api.records.ContainerState;
import org.apache.hadoop.yarn.api.records.PreemptionContainer;
import org.apache.hadoop.yarn.api.records.ResourceRequest;
import org.apache.hadoop.yarn.server.resourcemanager.MockAM;
import org.apache.hadoop.yarn.server.resourcemanager.MockNM;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMApp;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SuperiorYarnSchedulerPreemptionTest {
    private static final String SCHEDULER = "<configuration>"
            + "<property><name>ss.engine.scheduler.preemption-enable</name><value>true</value></property>"
            + "<property><name>ss.engine.scheduler.preemption-interval-ms</name><value>200</value></property>"
            + "<property><name>ss.engine.scheduler.preemption-warn-period-ms</name><value>1000</value></property>"
            + "</configuration>";
    /**
     * a and b each have weight 1, but a's 50% minimum lets it claim half the pool even though b
     * already holds all of it.
     */
    private static final String QUEUES = "<queues><queueHierarchy><queue name=\"a\"/><queue name=\"b\"/></queueHierarchy>"
            + "<queuePolicy resourcePool=\"default\"><queue name=\"a\"><share>1</share><minimum>50%</minimum></queue>"
            + "<queue name=\"b\"><share>1</share></queue></queuePolicy></queues>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void overShareQueueIsWarnedThenItsContainersAreKilled() throws Exception {
        SSMockRM rm = new SSMockRM(SSMockRM.conf(SSMockRM.confDir(folder.getRoot(),
                "superior-scheduler.xml", SCHEDULER, "superior-queues.xml", QUEUES)));
        try {
            MockNM nm = rm.registerNode("h1:1234", 8192, 8);
            MockAM b = rm.launchAM(rm.submit("bob", "b"), nm);
            // b's 1024 MB AM plus seven 1024 MB containers use all 8192 MB, leaving no room for
            // a's AM.
            assertEquals(7, SSMockRM.allocate(b, nm, 7, 1024).size());

            // submit returns once a's attempt leaves NEW and SUBMITTED, but its AM container
            // cannot yet be placed.
            RMApp a = rm.submit("alice", "a");
            // every answer carries a strict contract: it names a container once the engine preempts one
            Set<PreemptionContainer> warned = Collections.emptySet();
            for (int i = 0; i < 50 && warned.isEmpty(); i++) {
                Thread.sleep(100);
                warned = b.allocate(new ArrayList<ResourceRequest>(), null).getPreemptionMessage()
                        .getStrictContract().getContainers();
            }
            assertFalse(warned.isEmpty());
            // Any warned container will do; the set has no order, so the first one the iterator
            // returns is taken.
            ContainerId victim = warned.iterator().next().getId();
            // after the warn period the NM is told to kill it; its report frees the resource for a
            boolean killed = false;
            for (int i = 0; i < 50 && !killed; i++) {
                Thread.sleep(100);
                // The container appears in the NM's cleanup list only after the warn period has
                // passed.
                killed = nm.nodeHeartbeat(true).getContainersToCleanup().contains(victim);
            }
            assertTrue(killed);
            // The scheduler has already dropped the container when it orders the kill, before the
            // NM confirms it.
            assertNull(rm.scheduler().getRMContainer(victim));
            // Reporting the victim COMPLETE frees its 1024 MB, and launchAM then heartbeats until
            // a's attempt is ALLOCATED.
            nm.nodeHeartbeat(b.getApplicationAttemptId(), victim.getContainerId(), ContainerState.COMPLETE);
            rm.launchAM(a, nm);
        } finally {
            rm.stop();
        }
    }
}
