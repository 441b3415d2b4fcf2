package com.huawei.scheduler.superior.engine.conf.queue;

import java.util.Map;

/**
 * 队列默认用户策略的配置
 * 
 */
public class SSQueueDefaultUserPolicy extends SSQueueUserPolicy
{
    /**
     * 构造方法
     * @param weight weight
     * @param maximum maximum
     */
    public SSQueueDefaultUserPolicy(double weight, Map<String, Double> maximum)
    {
        super(weight, maximum);
    }
    
    /**
     * 拷贝构造
     * 
     * @param policy default user policy
     */
    public SSQueueDefaultUserPolicy(SSQueueUserPolicy policy)
    {
        // Copies the weight and reuses the same maximum map, so later changes to that map show in
        // both policies.
        this(policy.getWeight(), policy.getMaximum());
    }
}
