package com.huawei.scheduler.superior.yarn;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.apache.hadoop.yarn.server.resourcemanager.MockAM;
import org.apache.hadoop.yarn.server.resourcemanager.MockNM;
import org.apache.hadoop.yarn.server.resourcemanager.MockRM;
import org.apache.hadoop.yarn.server.resourcemanager.recovery.RMStateStore;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMApp;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMAppState;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.attempt.RMAppAttempt;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.attempt.RMAppAttemptState;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;

/**
 * A started MockRM running SuperiorYarnScheduler, by default on the sample configuration in conf/.
 */
public class SSMockRM extends MockRM {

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
        return submitApp(1024, "app", user, null, queue);
    }

    /** MockRM.launchAM needs an AbstractYarnScheduler; this waits on the RM's own states instead. */
    public MockAM launchAM(RMApp app, MockNM nm) throws Exception {
        RMAppAttempt attempt = app.getCurrentAppAttempt();
        for (int i = 0; i < 100 && attempt.getAppAttemptState() == RMAppAttemptState.SCHEDULED; i++) {
            nm.nodeHeartbeat(true);
            Thread.sleep(100);
        }
        MockAM am = sendAMLaunched(attempt.getAppAttemptId());
        am.registerAppAttempt();
        waitForState(app.getApplicationId(), RMAppState.RUNNING);
        return am;
    }
}
