/*
 * Builds a queue policy config tree that mirrors an existing queue tree. Each node takes the last
 * segment of its queue name, a fixed description, the share passed in, null limits and user
 * policies, and one shared others-user policy. It then recurses into every child queue with share
 * "1.0", so one call on a top-level queue produces the configs for its whole subtree.
 */
package com.huawei.scheduler.superior.engine.policy;

import com.huawei.scheduler.superior.engine.conf.queue.SSQueueOthersUserPolicy;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueuePolicyConfig;
import com.huawei.scheduler.superior.engine.queue.SSQueue;

import java.util.ArrayList;
import java.util.List;

/** 
 * 按队列层级生成默认队列策略配置
 * 
 */
public class SSDefaultQueuePolicyConfig extends SSQueuePolicyConfig
{
    private static final String DEFAULTQUEUE_DESC = "System generated default policy for queue";
    /**
     * A single static instance is shared by every generated config rather than each getting its
     * own.
     */
    private static final SSQueueOthersUserPolicy DEFAULTQUEUE_OTHERSUSER = 
        new SSDefaultQueueOthersUserPolicy();

    public SSDefaultQueuePolicyConfig(SSQueue queue, String vShare)
    {
        String queueName = queue.getQueueName();
        // Keeps only the text after the last dot: "root.a.b" gives "b"; a name with no dot gives
        // lastIndexOf -1, so substring(0) keeps the whole name.
        super.setName(queueName.substring(queueName.lastIndexOf(".") + 1));
        super.setDescription(DEFAULTQUEUE_DESC);
        super.setShare(vShare);
        super.setReserve(null);
        super.setMinimum(null);
        super.setMaximum(null);
        super.setDefaultUserPolicy(null);
        super.setNameduserPolicies(null);
        super.setOthersUserPolicy(DEFAULTQUEUE_OTHERSUSER);
        List<SSQueuePolicyConfig> childrenPolicy = new ArrayList<>();
        if (!queue.isLeafQueue())
        {
            // Only the queue this constructor was called for uses the caller's share; every
            // descendant gets "1.0".
            final String childShare = "1.0";
            for (SSQueue child : queue.getChildQueues())
            {
                childrenPolicy.add(new SSDefaultQueuePolicyConfig(child, childShare));
            }
        }
        else {
            super.setOthersUserPolicy(DEFAULTQUEUE_OTHERSUSER);
            
        }
        // Leaf queues end up with an empty list rather than null.
        super.setChildrenPolicyQueues(childrenPolicy);
    }
}
