/*
 * Extends YARN's queue metrics with a factory that keeps one instance per queue name. forQueue
 * looks the name up in the inherited static queueMetrics cache. On a miss, it builds a new
 * instance, tags it with the queue name, registers it with the default metrics system when one
 * exists and caches the registered result. Later calls for the same name return the cached object,
 * whatever parent, flag or configuration they pass.
 */
package com.huawei.scheduler.superior.yarn.queue;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.metrics2.MetricsInfo;
import org.apache.hadoop.metrics2.MetricsSystem;
import org.apache.hadoop.metrics2.lib.DefaultMetricsSystem;
import org.apache.hadoop.metrics2.lib.Interns;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.Queue;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.QueueMetrics;

public class SuperiorYarnQueueMetrics extends QueueMetrics {
    private static final Log LOG = LogFactory
            .getLog(SuperiorYarnQueueMetrics.class);
    static final MetricsInfo USER_INFO = Interns.info("User", "Metrics by user");
    private final Map<String, SuperiorYarnQueueMetrics> userMap;

    private String queueName;
    private MetricsSystem metricsSystem;
    private Configuration conf;

    protected SuperiorYarnQueueMetrics(MetricsSystem ms, String queueName, Queue parent,
            boolean enableUserMetrics, Configuration conf) {
        super(ms, queueName, parent, enableUserMetrics, conf);
        // The per-user map exists only when user metrics are enabled and is null otherwise.
        userMap = enableUserMetrics ? new HashMap<String, SuperiorYarnQueueMetrics>()
                : null;
        this.queueName = queueName;
        this.metricsSystem = ms;
    }

    /**
     * Does nothing, so the cached entry for this queue stays in queueMetrics.
     */
    public void unregisterQueueMetrics() {
    }

    /**
     * Synchronized on the class, so two calls through this method for the same new name cannot
     * both miss and create separate instances.
     */
    public static synchronized SuperiorYarnQueueMetrics forQueue(String queueName,
            Queue parent, boolean enableUserMetrics, Configuration conf) {
        MetricsSystem ms = DefaultMetricsSystem.instance();
        QueueMetrics metrics = queueMetrics.get(queueName);
        if (metrics == null) {
            metrics = new SuperiorYarnQueueMetrics(ms, queueName, parent,
                    enableUserMetrics, conf).tag(QUEUE_INFO, queueName);

            if (ms != null) {
                metrics = ms.register(
                        sourceName(queueName).toString(),
                        "Metrics for queue: " + queueName, metrics);
            }
            queueMetrics.put(queueName, metrics);
        }

        // The cast requires that any entry already cached under this name was created here; a
        // plain QueueMetrics entry would fail with ClassCastException.
        return (SuperiorYarnQueueMetrics) metrics;
    }
}
