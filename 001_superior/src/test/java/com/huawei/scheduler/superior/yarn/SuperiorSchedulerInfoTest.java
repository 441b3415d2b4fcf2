package com.huawei.scheduler.superior.yarn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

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
            StringBuilder leaves = new StringBuilder();
            for (SuperiorSchedulerQueueInfo q : root.getChildQueues()) {
                assertTrue(q instanceof SuperiorSchedulerLeafQueueInfo);
                leaves.append(q.getQueueName()).append('=').append(q.getUsedResources().getMemorySize()).append(' ');
            }
            assertEquals("root.lost_and_found=0 root.production=1024 root.development=0 ", leaves.toString());

            StringWriter xml = new StringWriter();
            JAXBContext.newInstance(SuperiorSchedulerInfo.class).createMarshaller().marshal(info, xml);
            assertTrue(xml.toString(), xml.toString().contains("<queueName>root.development</queueName>"));
        } finally {
            rm.stop();
        }
    }
}
