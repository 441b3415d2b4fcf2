package com.huawei.scheduler.superior.yarn;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import com.google.common.base.Supplier;
import com.huawei.scheduler.superior.engine.query.SSResourcePoolInfo;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.net.NetUtils;
import org.apache.hadoop.test.GenericTestUtils;
import org.apache.hadoop.yarn.api.records.Container;
import org.apache.hadoop.yarn.api.records.ResourceRequest;
import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.apache.hadoop.yarn.server.resourcemanager.MockAM;
import org.apache.hadoop.yarn.server.resourcemanager.MockNM;
import org.apache.hadoop.yarn.server.resourcemanager.MockRM;
import org.apache.hadoop.yarn.server.resourcemanager.recovery.RMStateStore;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMApp;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMAppState;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.attempt.RMAppAttemptState;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;

/**
 * A started MockRM running SuperiorYarnScheduler, by default on the sample configuration in conf/.
 */
public class SSMockRM extends MockRM {
    static {
        // container tokens resolve the node hosts
        NetUtils.addStaticResolution("h1", "localhost");
        NetUtils.addStaticResolution("h2", "localhost");
    }

    public SSMockRM(Configuration conf) {
        this(conf, null);
    }

    public SSMockRM(Configuration conf, RMStateStore store) {
        super(conf, store);
        LogManager.getRootLogger().setLevel(Level.WARN);
        start();
    }

    public static YarnConfiguration conf(String confDir) {
        YarnConfiguration conf = new YarnConfiguration();
        conf.set(YarnConfiguration.RM_SCHEDULER, SuperiorYarnScheduler.class.getName());
        conf.set("yarn.scheduler.superior.conf.dir", confDir);
        return conf;
    }

    public static YarnConfiguration conf() {
        return conf(new File("../conf").getAbsolutePath());
    }

    /** Copies conf/ to dir and writes the given files over it: name, text, name, text ... */
    public static String confDir(File dir, String... files) throws IOException {
        for (File sample : new File("../conf").listFiles()) {
            Files.copy(sample.toPath(), new File(dir, sample.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        for (int i = 0; i < files.length; i += 2) {
            Files.write(new File(dir, files[i]).toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return dir.getPath();
    }

    public SuperiorYarnScheduler scheduler() {
        return (SuperiorYarnScheduler) getResourceScheduler();
    }

    public RMApp submit(String user, String queue) throws Exception {
        RMApp app = submitApp(1024, "app", user, null, false, queue,
                YarnConfiguration.DEFAULT_RM_AM_MAX_ATTEMPTS, null, null, false);
        waitForState(app.getApplicationId(), RMAppState.ACCEPTED);
        // the attempt reaches the scheduler after the app is accepted; the scheduler tells it
        // ATTEMPT_ADDED once the attempt is in its queue and the engine
        waitFor(() -> !EnumSet.of(RMAppAttemptState.NEW, RMAppAttemptState.SUBMITTED)
                .contains(app.getCurrentAppAttempt().getAppAttemptState()));
        return app;
    }

    /** Waits up to 10 s for a condition the scheduler's event thread brings about. */
    public static void waitFor(Supplier<Boolean> check) throws Exception {
        GenericTestUtils.waitFor(check, 50, 10000);
    }

    /** Free or total memory of the engine's pool "default". */
    public int poolMB(boolean free) {
        SSResourcePoolInfo pool = scheduler().getEngine().resourcePoolQuery("default");
        return (int) (free ? pool.getAvailableResource() : pool.getTotalResource()).getAttributes()[1];
    }

    /** Asks for n more containers of mb (n = 0 only collects) and collects what comes within about 5 s. */
    public static List<Container> allocate(MockAM am, MockNM nm, int n, int mb) throws Exception {
        List<Container> got = new ArrayList<Container>();
        if (n > 0) {
            got.addAll(am.allocate("*", mb, n, null).getAllocatedContainers());
        }
        for (int i = 0; i < 50 && (got.size() < n || n == 0); i++) {
            nm.nodeHeartbeat(true);
            Thread.sleep(100);
            got.addAll(am.allocate(new ArrayList<ResourceRequest>(), null).getAllocatedContainers());
        }
        return got;
    }

    /** MockRM.launchAM needs an AbstractYarnScheduler; this waits on the RM's own states instead. */
    public MockAM launchAM(final RMApp app, MockNM nm) throws Exception {
        for (int i = 0; i < 100 && app.getCurrentAppAttempt().getAppAttemptState() != RMAppAttemptState.ALLOCATED; i++) {
            nm.nodeHeartbeat(true);
            Thread.sleep(100);
        }
        MockAM am = sendAMLaunched(app.getCurrentAppAttempt().getAppAttemptId());
        am.registerAppAttempt();
        waitForState(app.getApplicationId(), RMAppState.RUNNING);
        return am;
    }
}
