/*
 * Runs the CLI on a fresh configuration and checks the messages it prints for a malformed
 * application id, conflicting queue options, an unknown command and help.
 */
package com.huawei.scheduler.superior.client;

import static org.junit.Assert.assertTrue;

import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.junit.Test;

/**
 * The client's own argument rules, which are checked before any request is sent.
 */
public class SSchedulderCliArgumentsTest {

    /**
     * Output comes back as one string holding stdout and stderr together, so each test only checks
     * that the expected message is contained in it.
     */
    private static String run(String... args) throws Exception {
        return CliOutput.run(new YarnConfiguration(), args);
    }

    @Test
    public void malformedApplicationIdIsRejected() throws Exception {
        assertTrue(run("application", "-status", "app_x").contains("Invalid application_id: app_x"));
    }

    @Test
    public void queueListAndStatusExcludeEachOther() throws Exception {
        assertTrue(run("queue", "-list", "-status", "root")
                .contains("-list and -status option cannot be used together"));
        // -r is one of the listing options, so it is refused alongside -status, just as -list is.
        assertTrue(run("queue", "-status", "root", "-r")
                .contains("-r, -c, -name, -e options cannot be used together with -status"));
    }

    @Test
    public void recursionAndChildrenNeedNameAndExcludeEachOther() throws Exception {
        // -r without -name is refused even though -list is given.
        assertTrue(run("queue", "-list", "-r")
                .contains("-r or -c option must work with -name <queue_name> option"));
        assertTrue(run("queue", "-list", "-name", "root", "-r", "-c")
                .contains("-r and -c option can not specify at the same time."));
    }

    @Test
    public void unknownCommandAndHelp() throws Exception {
        assertTrue(run("nosuch").contains("Unkown option nosuch"));
        assertTrue(run("-help").contains("Usage: superior"));
    }
}
