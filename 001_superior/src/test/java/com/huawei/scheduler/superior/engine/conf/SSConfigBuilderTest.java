/*
 * Checks how SSConfigBuilder reads a directory of XML configuration files: the sample set under
 * ../conf must parse with its queue policy, and altered files must be refused or trimmed. Each
 * test copies the samples into a JUnit temporary folder, overwrites one or two files with inline
 * XML, and passes the folder path to buildSSConfig. Refusals are expected as runtime exceptions;
 * when child percent shares exceed a hundred, the expected exception is ConfErrorRunTimeException.
 */
package com.huawei.scheduler.superior.engine.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.scheduler.superior.engine.conf.queue.SSQueuePolicyConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The sample configuration passes the schemas, and the files that SSConfigBuilder refuses are
 * refused.
 */
public class SSConfigBuilderTest {
    /**
     * Opens a queues document with parent p over leaves a and b, and leaves p's policy open after
     * its share, so each test appends the children's policy and then closes the p, queuePolicy and
     * queues elements itself.
     */
    private static final String QUEUES_HEAD = "<queues><queueHierarchy><queue name=\"p\"><queue name=\"a\"/>"
            + "<queue name=\"b\"/></queue></queueHierarchy><queuePolicy resourcePool=\"default\"><queue name=\"p\"><share>1</share>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Copies every file in ../conf into the temporary folder, replacing any earlier copy, then
     * writes text under the given name when file is non-null. The returned path ends with a slash
     * and goes to buildSSConfig unchanged.
     */
    private String configDir(String file, String text) throws IOException {
        for (File sample : new File("../conf").listFiles()) {
            Files.copy(sample.toPath(), new File(folder.getRoot(), sample.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        if (file != null) {
            Files.write(new File(folder.getRoot(), file).toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        return folder.getRoot().getPath() + "/";
    }

    @Test
    public void sampleConfigurationIsReadWithItsPolicy() throws IOException {
        // A null file leaves the copied samples unchanged, so this reads the sample configuration
        // exactly as shipped.
        SSConfig config = SSConfigBuilder.buildSSConfig(configDir(null, null));
        assertEquals(2, config.getQueuesConfig().getQueues().size());
        List<SSQueuePolicyConfig> policy =
                config.getResourcePoolsPolicyConfig().getPolicyQueues().get(0).getPolicyConfigQueues();
        assertEquals("production", policy.get(0).getName());
        assertEquals("2.0", policy.get(0).getShare());
        // getMaximum is keyed by unit, so the second policy queue's maximum is stored under "%" as
        // 50.0.
        assertEquals(50.0, policy.get(1).getMaximum().get("%"), 0);
        assertEquals("100", config.getValue("ss.engine.scheduler.sleep-ms"));
    }

    @Test
    public void fileWithWrongRootIsRefused() throws IOException {
        // Writes a users file whose root element is that of a queues file, so the read must fail
        // with a message that names the wrong root.
        String dir = configDir("superior-users.xml", "<queues/>");
        try {
            SSConfigBuilder.buildSSConfig(dir);
            fail("a users file with root <queues> must not validate");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("queues"));
        }
    }

    @Test
    public void mixedWeightAndPercentShareDropsTheOddChild() throws IOException {
        String dir = configDir("superior-queues.xml", QUEUES_HEAD
                + "<queue name=\"a\"><share>40%</share></queue><queue name=\"b\"><share>2</share></queue>"
                + "</queue></queuePolicy></queues>");
        SSQueuePolicyConfig parent = SSConfigBuilder.buildSSConfig(dir).getResourcePoolsPolicyConfig()
                .getPolicyQueues().get(0).getPolicyConfigQueues().get(0);
        // Child a has a percent share and b has a weight; only one child is kept, and the
        // assertions require it to be a.
        assertEquals(1, parent.getChildrenPolicyQueues().size());
        assertEquals("a", parent.getChildrenPolicyQueues().get(0).getName());
    }

    @Test(expected = ConfErrorRunTimeException.class)
    public void childPercentSharesOverHundredAreRefused() throws IOException {
        // 60% plus 50% gives 110%, which is more than a parent can split among its children.
        SSConfigBuilder.buildSSConfig(configDir("superior-queues.xml", QUEUES_HEAD
                + "<queue name=\"a\"><share>60%</share></queue><queue name=\"b\"><share>50%</share></queue>"
                + "</queue></queuePolicy></queues>"));
    }

    @Test
    public void masterSharesWithoutPercentSignKeepTheDefault() throws IOException {
        String queues = new String(Files.readAllBytes(new File("../conf/superior-queues.xml").toPath()),
                StandardCharsets.UTF_8);
        // Replacing "50%" with "50" turns the sample's percent values into bare numbers.
        String dir = configDir("superior-queues.xml", queues.replace("50%", "50"));
        // This write comes after configDir, so it replaces the copied scheduler file with one
        // holding only defaultMaxMasterShare = 20, also without a percent sign.
        Files.write(new File(dir, "superior-scheduler.xml").toPath(), ("<configuration><property>"
                + "<name>ss.engine.queue.defaultMaxMasterShare</name><value>20</value></property></configuration>")
                .getBytes(StandardCharsets.UTF_8));
        SSConfig config = SSConfigBuilder.buildSSConfig(dir);
        // The bare 20 is not taken: the default stays 0.1, and the queue's own master share reads
        // -1.
        assertEquals(0.1, config.getDefaultMaxMasterShare(), 0);
        assertEquals(-1, config.getQueuesConfig().getQueues().get(0).getMaxMasterShare(), 0);
    }
}
