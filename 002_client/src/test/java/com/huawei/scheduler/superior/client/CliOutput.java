package com.huawei.scheduler.superior.client;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.apache.hadoop.conf.Configuration;

/**
 * Runs SSchedulderCli as its main does and returns what it printed on stdout and stderr.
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

    private static void setStream(String name, PrintStream stream) throws Exception {
        Field field = SSchedulderCli.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, stream);
    }
}
