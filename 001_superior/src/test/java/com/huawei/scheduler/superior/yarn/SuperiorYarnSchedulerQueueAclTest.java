/*
 * Writes a queue file in which root names root as user and admin, production allows user alice,
 * and development names bob as admin. With YARN ACLs enabled, the test checks checkAccess,
 * getQueueInfo and getQueueUserAclInfo against that file. It then expects bob's submission to
 * production to fail the RM's ACL check, while his submission to development is accepted.
 */
package com.huawei.scheduler.superior.yarn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.PrivilegedExceptionAction;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.hadoop.security.UserGroupInformation;
import org.apache.hadoop.yarn.api.records.QueueACL;
import org.apache.hadoop.yarn.api.records.QueueUserACLInfo;
import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMApp;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMAppState;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SuperiorYarnSchedulerQueueAclTest {
    /**
     * Both queues get share 1 in the default pool; the ACLs come from the user and admin elements
     * in the hierarchy.
     */
    private static final String QUEUES = "<queues><queueHierarchy><user>root</user><admin>root</admin>"
            + "<queue name=\"production\"><user>alice</user></queue>"
            + "<queue name=\"development\"><admin>bob</admin></queue></queueHierarchy>"
            + "<queuePolicy resourcePool=\"default\"><queue name=\"production\"><share>1</share></queue>"
            + "<queue name=\"development\"><share>1</share></queue></queuePolicy></queues>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void queueInfoAndAclsFollowTheQueueXml() throws Exception {
        YarnConfiguration conf = SSMockRM.conf(SSMockRM.confDir(folder.getRoot(), "superior-queues.xml", QUEUES));
        conf.setBoolean(YarnConfiguration.YARN_ACL_ENABLE, true);
        SSMockRM rm = new SSMockRM(conf);
        try {
            SuperiorYarnScheduler s = rm.scheduler();
            UserGroupInformation alice = UserGroupInformation.createRemoteUser("alice");
            UserGroupInformation bob = UserGroupInformation.createRemoteUser("bob");
            assertTrue(s.checkAccess(alice, QueueACL.SUBMIT_APPLICATIONS, "production"));
            // bob is neither a user nor an admin of production, so the qualified name is refused
            // as well.
            assertFalse(s.checkAccess(bob, QueueACL.SUBMIT_APPLICATIONS, "root.production"));
            assertFalse(s.checkAccess(bob, QueueACL.SUBMIT_APPLICATIONS, "development"));
            // bob holds only the admin ACL on development, which checkAccess reports apart from
            // the submit right.
            assertTrue(s.checkAccess(bob, QueueACL.ADMINISTER_QUEUE, "development"));
            assertEquals("root.production", s.getQueueInfo("production", false, false).getQueueName());

            // The list is asked for inside bob.doAs, so the ACLs it reports are bob's.
            List<QueueUserACLInfo> acls = bob.doAs(new PrivilegedExceptionAction<List<QueueUserACLInfo>>() {
                public List<QueueUserACLInfo> run() {
                    return rm.scheduler().getQueueUserAclInfo();
                }
            });
            // lost_and_found is not in the written file yet is listed with both rights for bob,
            // while root and production grant him none.
            assertEquals("[root.development: [ADMINISTER_QUEUE], root.lost_and_found: [SUBMIT_APPLICATIONS, "
                    + "ADMINISTER_QUEUE], root.production: [], root: []]", toString(acls));

            RMApp app = rm.submitApp(1024, "app", "bob", null, false, "production",
                    YarnConfiguration.DEFAULT_RM_AM_MAX_ATTEMPTS, null, null, false);
            // The RM refuses the app before scheduling it, so the app ends FAILED with an ACL
            // diagnostic.
            rm.waitForState(app.getApplicationId(), RMAppState.FAILED);
            assertTrue(app.getDiagnostics().toString().contains("ACL check failed"));
            // an admin of the queue may submit to it
            rm.submit("bob", "development");
        } finally {
            rm.stop();
        }
    }

    /** The scheduler keeps child queues in no order: the entries are sorted. */
    private static String toString(List<QueueUserACLInfo> acls) {
        Set<String> sorted = new TreeSet<String>();
        for (QueueUserACLInfo info : acls) {
            sorted.add(info.getQueueName() + ": " + info.getUserAcls());
        }
        return sorted.toString();
    }
}
