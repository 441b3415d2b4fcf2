/*
 * Extends the YARN scheduler node so that reserving and releasing a container on this node is
 * logged and goes through the base class's reserved-container setter. reserveResource records the
 * given container as the reservation. unreserveResource first checks that the held reservation
 * belongs to the calling attempt, and only then clears it. Both methods are synchronized on the
 * node, so a reserve and an unreserve on the same node cannot interleave.
 */
package com.huawei.scheduler.superior.yarn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.yarn.api.records.ApplicationAttemptId;
import org.apache.hadoop.yarn.api.records.Priority;
import org.apache.hadoop.yarn.server.resourcemanager.rmcontainer.RMContainer;
import org.apache.hadoop.yarn.server.resourcemanager.rmnode.RMNode;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.SchedulerApplicationAttempt;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.SchedulerNode;

/**
 *
 * <p>
 * a scheduler node that keeps track of the container reserved on it
 *
 */
public class SuperiorYarnSchedulerNode  extends SchedulerNode{
    
    /** the logger. */
    private static final Log LOG = LogFactory.getLog(SuperiorYarnSchedulerNode.class);


    /**
     * Instantiates a new superior yarn scheduler node.
     *
     * @param node the node
     * @param usePortForNodeName the use port for node name
     */
    public SuperiorYarnSchedulerNode(RMNode node, boolean usePortForNodeName) {

        // The port flag goes unchanged to the base class, which uses it to form the node name that
        // getNodeName returns in the log messages below.
        super(node, usePortForNodeName);
    }




    /* (non-Javadoc)
     * @see
     * org.apache.hadoop.yarn.server.resourcemanager.scheduler.SchedulerNode
     * #reserveResource(org.apache.hadoop.yarn.server.resourcemanager.
     * scheduler.SchedulerApplicationAttempt,
     * org.apache.hadoop.yarn.api.records.Priority,
     * org.apache.hadoop.yarn.server.resourcemanager.rmcontainer.RMContainer)
     */
    @Override
    public synchronized void reserveResource(SchedulerApplicationAttempt attempt,
            Priority priority, RMContainer container) {
        // The log line names the container, the node and the application before the reservation is
        // stored.
        LOG.info("Reserved container <" + container.getContainer().getId() + 
            "> on node <" + getNodeName() + "> for application <" + 
                attempt.getApplicationId() + ">");
        // The container is stored as the node's reservation with no check of what was held before.
        super.setReservedContainer(container);
        
    }




    /* (non-Javadoc)
     * @see
     * org.apache.hadoop.yarn.server.resourcemanager.scheduler.SchedulerNode
     * #unreserveResource(org.apache.hadoop.yarn.server.resourcemanager
     * .scheduler.SchedulerApplicationAttempt)
     */
    @Override
    public synchronized void unreserveResource(SchedulerApplicationAttempt attempt) {
        // The owning attempt is read from the reserved container's own id. The check below
        // therefore works per attempt: a different attempt of the same application also fails it.
        ApplicationAttemptId reservedAttemptId = super.getReservedContainer()
            .getContainer().getId().getApplicationAttemptId();
        // ApplicationAttemptId equality compares both the application and the attempt number.
        if (!reservedAttemptId.equals(attempt.getApplicationAttemptId())) {
            // The message names both the caller's application and the application that holds the
            // reservation.
            String msg = "Trying to unreserve  for application <" + attempt.getApplicationId()
                + "> when currently reserved " + " for application <"
                + reservedAttemptId.getApplicationId() + "> on node <" + getNodeName() + ">";
            LOG.info(msg);
            // The mismatch is logged and then thrown, and the reservation stays in place.
            throw new IllegalStateException(msg);
        }
        // Clearing happens only after the ownership check, so a mismatched caller can never drop
        // another attempt's reservation.
        super.setReservedContainer(null);
        
    }

    
    
    
}
