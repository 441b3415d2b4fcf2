package com.huawei.scheduler.superior.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestManageContext;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestManageOperation;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequestManageOption;
import com.huawei.scheduler.superior.engine.allocation.SSDecision;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionControlOperation;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionControlOption;
import com.huawei.scheduler.superior.engine.allocation.SSDemand;
import com.huawei.scheduler.superior.engine.allocation.SSLocality;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceControlOperation;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceControlOption;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManageOperation;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManageOption;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceStatus;
import com.huawei.scheduler.superior.engine.compositeresource.SSHostResource;
import com.huawei.scheduler.superior.engine.compositeresource.SSNodeLabels;
import com.huawei.scheduler.superior.engine.conf.SSConfig;
import com.huawei.scheduler.superior.engine.conf.SSConfigBuilder;
import com.huawei.scheduler.superior.engine.policy.SSQueueCounters;
import com.huawei.scheduler.superior.engine.query.SSPoolPolicyInfo;
import com.huawei.scheduler.superior.engine.query.SSQueueInfo;
import com.huawei.scheduler.superior.engine.queue.SSLeafQueue;
import com.huawei.scheduler.superior.engine.queue.SSQueueManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine loaded from the sample configuration and driven as the YARN plug-in drives it:
 * hosts, applications and their asks go in, decisions come out through the callout.
 */
public class SSEngineImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final SSEngineImpl engine = new SSEngineImpl();

    private final List<SSDecision> decisions = Collections.synchronizedList(new ArrayList<SSDecision>());

    private final Map<String, SSResource> steadyShares = new ConcurrentHashMap<String, SSResource>();

    private final SSEngineCallout callout = new SSEngineCallout() {
        public int notifyDecision(SSDecision decision, SSDecisionControlOperation op) {
            if (op == SSDecisionControlOperation.ADD_DECISION) {
                decisions.add(decision);
            }
            return 0;
        }

        public int notifyQueueCounters(List<SSQueueCounters> list) {
            for (SSQueueCounters counters : list) {
                steadyShares.put(counters.getQueueName(), counters.getSteadyShare());
            }
            return 0;
        }

        public SSResource getMinimumAllocUnit() {
            return new SSResource(new double[] {1, 1024});
        }

        public SSResource getMaximumAllocUnit() {
            return new SSResource(new double[] {8, 8192});
        }
    };

    private SSConfig config;

    /** Sample config, production's queue policy section extended by {@code productionPolicy}. */
    private void init(String productionPolicy, int... hostVcores) throws Exception {
        for (File sample : new File("../conf").listFiles()) {
            String text = new String(Files.readAllBytes(sample.toPath()), StandardCharsets.UTF_8);
            text = text.replace("<allocOrderPolicy>FIFO</allocOrderPolicy>",
                    "<allocOrderPolicy>FIFO</allocOrderPolicy>" + productionPolicy);
            Files.write(new File(folder.getRoot(), sample.getName()).toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        config = SSConfigBuilder.buildSSConfig(folder.getRoot().getPath() + "/");
        engine.init(config, callout);
        for (int i = 0; i < hostVcores.length; i++) {
            SSResource total = new SSResource(new double[] {hostVcores[i], hostVcores[i] * 1024});
            SSHostResource host = new SSHostResource.Builder().resourceName("h" + i).rackName("/r").portNum(1)
                    .totalResource(total).availableResource(new SSResource(total))
                    .labels(new ArrayList<SSNodeLabels>()).status(SSCompositeResourceStatus.CLOSE).build();
            engine.compositeResourceManage(SSCompositeResourceManageOperation.ADD_COMPOSITERESOURCE,
                    EnumSet.of(SSCompositeResourceManageOption.NONE), host);
            engine.compositeResourceControl(SSCompositeResourceControlOperation.OPEN_COMPOSITERESOURCE,
                    EnumSet.noneOf(SSCompositeResourceControlOption.class), host.getUniqueId());
        }
    }

    private void submit(String id, String queue, int count, boolean master) {
        SSAllocationRequestManageContext context = new SSAllocationRequestManageContext();
        context.createAllocationRequestCreateContext(System.currentTimeMillis(), 0, "alice", queue, null, 0);
        assertTrue(engine.allocationRequestManage(SSAllocationRequestManageOperation.ADD_ALLOCATIONREQUEST,
                EnumSet.of(SSAllocationRequestManageOption.NONE), id, context));
        SSDemand demand = new SSDemand.Builder().capability(new SSResource(new double[] {1, 1024})).priority(1)
                .isMaster(master).count(count).relaxLocality(true).localityTable(new HashMap<String, SSLocality>())
                .selectExpression("").build();
        context.createAllocationRequestUpdateContext(Arrays.asList(demand), null, null);
        engine.allocationRequestManage(SSAllocationRequestManageOperation.UPDATE_ALLOCATIONREQUEST,
                EnumSet.of(SSAllocationRequestManageOption.NONE), id, context);
    }

    /** Waits for {@code atLeast} decisions of the applications named {@code id}..., then a few more rounds. */
    private List<SSDecision> placed(String id, int atLeast) throws InterruptedException {
        for (int i = 0; i < 100 && decisionsOf(id).size() < atLeast; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        return decisionsOf(id);
    }

    private List<SSDecision> decisionsOf(String id) {
        List<SSDecision> list = new ArrayList<SSDecision>();
        synchronized (decisions) {
            for (SSDecision d : decisions) {
                if (d.getAllocationReqId().startsWith(id)) {
                    list.add(d);
                }
            }
        }
        return list;
    }

    /**
     * The queue's policy info. A running scheduling round takes each queue out of its parent's set
     * for a moment to re-sort it, so a query may miss it: ask again, for up to a second.
     */
    private SSPoolPolicyInfo.SSPolicyInfo policy(String queue) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (SSPoolPolicyInfo.SSPolicyInfo info : engine.policyInfoQuery("default").getQueuePolicyInfoList()) {
                if (info.getName().equals(queue)) {
                    return info;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    /**
     * Stops the scheduling thread and waits for a round in progress to end, so that a release or a
     * host removal does not run while a round re-sorts the policies that it updates.
     */
    private void stopAndWait() throws Exception {
        engine.stop();
        Field executor = SSEngineImpl.class.getDeclaredField("schedExecutor");
        executor.setAccessible(true);
        assertTrue(((ExecutorService) executor.get(engine)).awaitTermination(10, TimeUnit.SECONDS));
    }

    /** Waits up to 5 s for the queue's reported steady vcores to be zero, or to be non-zero. */
    private double steadyVcores(String queue, boolean zero) throws InterruptedException {
        steadyShares.clear();
        for (int i = 0; i < 50 && (!steadyShares.containsKey(queue)
                || (steadyShares.get(queue).getVCores() == 0) != zero); i++) {
            Thread.sleep(100);
        }
        return steadyShares.get(queue).getVCores();
    }

    @After
    public void stop() {
        engine.stop();
    }

    @Test
    public void configBuildsQueuesPoolAndPolicyTree() throws Exception {
        init("", 4);
        List<String> queues = new ArrayList<String>();
        for (SSQueueInfo q : engine.queueInfoQuery(null, true, false)) {
            queues.add(q.getQueueName());
        }
        assertTrue(queues.toString(), queues.containsAll(
                Arrays.asList("root", "root.production", "root.development", "root.lost_and_found")));
        submit("app1", "root.development", 1, false);
        SSPoolPolicyInfo pool = engine.policyInfoQuery("default");
        assertEquals(4.0, pool.getTotalResource().getVCores(), 0);
        assertEquals(2, pool.getQueuePolicyInfoList().size());
        SSPoolPolicyInfo.SSQPolicyInfo dev = (SSPoolPolicyInfo.SSQPolicyInfo) policy("root.development");
        assertEquals("1.0", dev.getSSQPolicyConfInfo().getShareConf());
        assertTrue(dev.isLeafQueue());
        SSPoolPolicyInfo.SSUPolicyInfo user = (SSPoolPolicyInfo.SSUPolicyInfo) dev.getChildPolicyInfoList().get(0);
        assertEquals("alice", user.getName());
        assertEquals(1.0, user.getDemand().getVCores(), 0);
        assertNull(engine.policyInfoQuery("nosuchpool"));
    }

    @Test
    public void sharesSplitTheClusterTwoToOneAndMaximumCaps() throws Exception {
        init("", 6, 6);
        submit("prod", "root.production", 20, false);
        submit("dev", "root.development", 20, false);
        engine.start(0);
        assertEquals(8, placed("prod", 8).size());
        assertEquals(4, placed("dev", 4).size());
        assertEquals(12.0, policy("root.production").getDemand().getVCores(), 0);

        stopAndWait();
        engine.allocationRequestManage(SSAllocationRequestManageOperation.REMOVE_ALLOCATIONREQUEST,
                EnumSet.of(SSAllocationRequestManageOption.NONE), "prod", null);
        decisions.clear();
        // reinitialize registers development's remaining demand with the rebuilt policies again
        engine.reinitialize(config, callout);
        engine.start(0);
        // development alone is held at its maximum of 50%: 6 of 12 with the 4 it already has
        assertEquals(2, placed("dev", 2).size());
        assertEquals(6.0, policy("root.development").getUsed().getVCores(), 0);
    }

    @Test
    public void maxRunningAllocAndMasterShareLimitApplications() throws Exception {
        init("<maxRunningAlloc>1</maxRunningAlloc>", 16);
        submit("p1", "root.production", 1, true);
        submit("p2", "root.production", 1, true);
        for (int i = 1; i <= 3; i++) {
            submit("d" + i, "root.development", 1, true);
        }
        engine.start(0);
        // development's steady share is 16/3, so masters may hold half of it: two, not three
        List<SSDecision> development = placed("d", 2);
        assertEquals(2, development.size());
        List<SSDecision> production = placed("p", 1);
        assertEquals(1, production.size());

        String first = production.get(0).getAllocationReqId();
        stopAndWait();
        assertTrue(engine.decisionControl(SSDecisionControlOperation.RELEASE_DECISION,
                EnumSet.noneOf(SSDecisionControlOption.class), first, production.get(0).getDecisionId(), null));
        engine.start(0);
        assertEquals(2, placed("p", 2).size());
        assertEquals(1, decisionsOf(first.equals("p1") ? "p2" : "p1").size());
        // a released master gives its share back to the third development application
        stopAndWait();
        engine.decisionControl(SSDecisionControlOperation.RELEASE_DECISION, EnumSet.noneOf(SSDecisionControlOption.class),
                development.get(0).getAllocationReqId(), development.get(0).getDecisionId(), null);
        engine.start(0);
        assertEquals(3, placed("d", 3).size());
    }

    @Test
    public void releaseAfterHostRemovalGivesUsageBack() throws Exception {
        init("", 4);
        submit("app", "root.production", 2, false);
        engine.start(0);
        assertEquals(2, placed("app", 2).size());
        assertEquals(2.0, policy("root.production").getUsed().getVCores(), 0);

        engine.reinitialize(config, callout);
        assertEquals(2.0, policy("root.production").getUsed().getVCores(), 0);
        engine.start(0);
        assertTrue(steadyVcores("root.production", false) > 0);

        stopAndWait();
        SSHostResource host = new SSHostResource.Builder().resourceName("h0").portNum(1).build();
        assertTrue(engine.compositeResourceManage(SSCompositeResourceManageOperation.REMOVE_COMPOSITERESOURCE,
                EnumSet.of(SSCompositeResourceManageOption.NONE), host));
        assertEquals(0.0, policy("root.production").getUsed().getVCores(), 0);
        assertEquals(0.0, policy("root.production").getUsed().getMemory(), 0);
        engine.start(0);
        // with no host left, the queues' steady shares go back to zero
        assertEquals(0.0, steadyVcores("root.production", true), 0);
    }

    @Test
    public void refreshesCountTheMastersInLostAndFoundOnce() throws Exception {
        init("", 4);
        submit("app", "root.production", 1, true);
        engine.start(0);
        assertEquals(1, placed("app", 1).size());
        File queues = new File(folder.getRoot(), "superior-queues.xml");
        String xml = new String(Files.readAllBytes(queues.toPath()), StandardCharsets.UTF_8);
        Files.write(queues.toPath(), xml.replace("\"production\"", "\"research\"").getBytes(StandardCharsets.UTF_8));
        config = SSConfigBuilder.buildSSConfig(folder.getRoot().getPath() + "/");
        Field queueManager = SSEngineImpl.class.getDeclaredField("queueManager");
        queueManager.setAccessible(true);
        // the first refresh moves the allocation to lost_and_found, the second keeps it there
        for (int i = 0; i < 2; i++) {
            engine.reinitialize(config, callout);
            SSLeafQueue lostAndFound = (SSLeafQueue) ((SSQueueManager) queueManager.get(engine)).getQueue("root.lost_and_found");
            assertEquals(new SSResource(new double[] {1, 1024}), lostAndFound.getAmResourceUsage());
        }
    }
}
