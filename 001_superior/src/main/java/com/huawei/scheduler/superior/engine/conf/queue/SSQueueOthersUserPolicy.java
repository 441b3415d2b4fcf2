package com.huawei.scheduler.superior.engine.conf.queue;

import java.util.Map;

/**
 * 队列其他用户策略的配置
 * 
 */
public class SSQueueOthersUserPolicy extends SSQueueUserPolicy
{
    
    /**
     * 拷贝构造方法
     * @param policy 其他用户策略
     */
    public SSQueueOthersUserPolicy(SSQueueUserPolicy policy)
    {
        // Copies the weight and reuses the same maximum map, so later changes to that map show in
        // both policies.
        this(policy.getWeight(), policy.getMaximum());
    }
    
    /**
     * SSQueueOthersUserPolicy 构造方法
     * @param weight weight
     * @param maximum maximum
     */    
    public SSQueueOthersUserPolicy(double weight, Map<String, Double> maximum)
    {
        super(weight, maximum);
    }
}
