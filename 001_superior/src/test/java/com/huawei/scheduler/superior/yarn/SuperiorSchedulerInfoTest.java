/*
 * Starts an SSMockRM on the sample configuration, runs one AM in production on a single 8 GB node,
 * and builds a SuperiorSchedulerInfo from the live scheduler. It checks that root's children are
 * all leaf views with the expected used memory, and that JAXB marshals the view into XML that
 * holds the qualified queue names.
 */
package com.huawei.scheduler.superior.yarn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.JAXBContext;

import org.apache.hadoop.yarn.server.resourcemanager.MockNM;
import org.junit.Test;

public class SuperiorSchedulerInfoTest {

    @Test
    public void viewOfTheRunningSchedulerHoldsTheQueueTreeAndMarshals() throws Exception {
        SSMockRM rm = new SSMockRM(SSMockRM.conf());
        try {
            MockNM nm = rm.registerNode("h1:1234", 8192, 8);
            rm.launchAM(rm.submit("alice", "production"), nm);
            SuperiorSchedulerInfo info = new SuperiorSchedulerInfo(rm.scheduler());
            SuperiorSchedulerQueueInfo root = info.getRootQueueInfo();
            assertEquals("root", root.getQueueName());
            // the scheduler keeps child queues in no order
            Set<String> leaves = new TreeSet<String>();
            for (SuperiorSchedulerQueueInfo q : root.getChildQueues()) {
                assertTrue(q instanceof SuperiorSchedulerLeafQueueInfo);
                // Each leaf is recorded as name=used MB; production shows 1024, the memory of the
                // AM container that submit requested.
                leaves.add(q.getQueueName() + "=" + q.getUsedResources().getMemorySize());
            }
            assertEquals("[root.development=0, root.lost_and_found=0, root.production=1024]", leaves.toString());

            StringWriter xml = new StringWriter();
            // Marshalling the live view must succeed and emit each queue name as a queueName
            // element.
            JAXBContext.newInstance(SuperiorSchedulerInfo.class).createMarshaller().marshal(info, xml);
            assertTrue(xml.toString(), xml.toString().contains("<queueName>root.development</queueName>"));
        } finally {
            // Stopping in finally ends the RM's services even when an assertion fails.
            rm.stop();
        }
    }
}
