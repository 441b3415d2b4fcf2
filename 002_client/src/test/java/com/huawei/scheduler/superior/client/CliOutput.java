package com.huawei.scheduler.superior.client;

import com.huawei.scheduler.superior.yarn.SuperiorYarnScheduler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.yarn.conf.YarnConfiguration;

/**
 * Runs SSchedulderCli as its main does and returns what it printed on stdout and stderr; and
 * configures the in-process ResourceManager that the client's tests run it against.
 */
final class CliOutput {
    private CliOutput() {
    }

    static String run(Configuration conf, String... args) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(buffer, true, "UTF-8");
        PrintStream oldOut = System.out;
        System.setOut(capture);
        try {
            setStream("sysOut", capture);
            setStream("sysErr", capture);
            SSchedulderCli cli = new SSchedulderCli();
            cli.setConf(conf);
            cli.run(args);
        } finally {
            System.setOut(oldOut);
        }
        return buffer.toString("UTF-8");
    }

    /**
     * The superior scheduler on the given configuration folder, the RM's RPC addresses on free
     * ports of localhost, and the web address named by webAddressKey on a free port.
     */
    static YarnConfiguration rmConf(String superiorConfDir, String webAddressKey) throws IOException {
        YarnConfiguration conf = new YarnConfiguration();
        conf.set(YarnConfiguration.RM_SCHEDULER, SuperiorYarnScheduler.class.getName());
        conf.set("yarn.scheduler.superior.conf.dir", superiorConfDir);
        conf.set(YarnConfiguration.RM_HOSTNAME, "localhost");
        for (String key : new String[] {YarnConfiguration.RM_ADDRESS, YarnConfiguration.RM_SCHEDULER_ADDRESS,
                YarnConfiguration.RM_RESOURCE_TRACKER_ADDRESS, YarnConfiguration.RM_ADMIN_ADDRESS}) {
            conf.set(key, "localhost:0");
        }
        conf.set(webAddressKey, "localhost:" + freePort());
        return conf;
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void setStream(String name, PrintStream stream) throws Exception {
        Field field = SSchedulderCli.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, stream);
    }
}
