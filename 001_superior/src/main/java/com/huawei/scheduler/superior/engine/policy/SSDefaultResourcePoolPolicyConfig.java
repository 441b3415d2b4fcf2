/*
 * Creates a default resource pool policy for a named pool by generating a default queue policy
 * config for every child of the given internal queue except the lost-and-found queue. When the
 * empty-queue flag is set, only the pool name is recorded and no queue policies are added.
 */
package com.huawei.scheduler.superior.engine.policy;

import com.huawei.scheduler.superior.engine.conf.queue.SSQueuePolicyConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSResourcePoolPolicyConfig;
import com.huawei.scheduler.superior.engine.queue.SSInternalQueue;
import com.huawei.scheduler.superior.engine.queue.SSQueue;

/** 
 * 按队列层级生成默认资源池策略配置
 * 
 */
public class SSDefaultResourcePoolPolicyConfig extends SSResourcePoolPolicyConfig
{
    public SSDefaultResourcePoolPolicyConfig(String poolName, SSInternalQueue vQueue, boolean isEmptyQueuePolicy)
    {
        super.setResourcePool(poolName);
        // With isEmptyQueuePolicy true the loop is skipped, leaving the pool with no queue
        // policies at all.
        if (!isEmptyQueuePolicy)
        {
            final String childShare = "1.0";
            for (SSQueue queue : vQueue.getChildQueues())
            {
                // lost_and_found队列不生成策略
                if(queue.getQueueName().equals("root.lost_and_found")){
                    continue;
                }
                // Each remaining child gets share "1.0", and the constructor recursion builds
                // configs for all of its descendants.
                SSQueuePolicyConfig policy = new SSDefaultQueuePolicyConfig(queue, childShare);
                addPolicyQueue(policy);
            }
        }
    }
}
