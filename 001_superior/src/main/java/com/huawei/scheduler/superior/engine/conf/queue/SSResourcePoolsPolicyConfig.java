/*
 * Wraps the list of per-pool policy configs. buildDefault supplies an empty list, so callers start
 * with no pools rather than null.
 */
package com.huawei.scheduler.superior.engine.conf.queue;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源池策略配置列表
 * 
 */
public class SSResourcePoolsPolicyConfig
{
    /**
     * Package-private, so code in this package can reach it directly as well as through
     * getPolicyQueues and setPolicyQueues.
     */
    List<SSResourcePoolPolicyConfig> queuePolicies;

    public List<SSResourcePoolPolicyConfig> getPolicyQueues()
    {
        return queuePolicies;
    }

    public void setPolicyQueues(List<SSResourcePoolPolicyConfig> vQueuePolicies)
    {
        this.queuePolicies = vQueuePolicies;
    }

    /**
     * Stores the given list as is, with no null check.
     */
    public SSResourcePoolsPolicyConfig(List<SSResourcePoolPolicyConfig> queuePolicies)
    {
        super();
        this.queuePolicies = queuePolicies;
    }

    @Override
    public String toString()
    {
        return "SSPolicyQueuesConfig [queuePolicies=" + queuePolicies + "]";
    }

    
    public static SSResourcePoolsPolicyConfig buildDefault()
    {
        return new SSResourcePoolsPolicyConfig(new ArrayList<SSResourcePoolPolicyConfig>());
    }
}
