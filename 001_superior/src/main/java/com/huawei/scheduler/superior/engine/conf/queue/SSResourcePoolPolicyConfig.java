/*
 * Groups the queue policy configs that belong to one named resource pool. addPolicyQueue builds up
 * the list and creates it on first use. Each entry can carry its own tree of child policies.
 */
package com.huawei.scheduler.superior.engine.conf.queue;

import java.util.LinkedList;
import java.util.List;

/**
 * 资源池策略配置.
 * 
 */
public class SSResourcePoolPolicyConfig
{
    /**
     * 资源池名字.
     */
    private String resourcePool;

    /**
     * 队列策略配置列表.
     */
    private List<SSQueuePolicyConfig> policyConfigQueues;

    /**
     * @return resourcePool resourcePool
     */
    public String getResourcePool()
    {
        return resourcePool;
    }

    /**
     * @param vResourcePool resourcePool
     */
    public void setResourcePool(String vResourcePool)
    {
        this.resourcePool = vResourcePool;
    }

    /**
     * @return policyConfigQueues policyConfigQueues
     */
    public List<SSQueuePolicyConfig> getPolicyConfigQueues()
    {
        return policyConfigQueues;
    }

    /**
     * @param vPolicyConfigQueues policyConfigQueues
     */
    public void setPolicyConfigQueues(List<SSQueuePolicyConfig> vPolicyConfigQueues)
    {
        this.policyConfigQueues = vPolicyConfigQueues;
    }

    /**
     * 将policy队列封装在列表里面
     * 
     * @param vChildQueue child queue
     * 
     * @return 是否添加成功
     */
    public boolean addPolicyQueue(SSQueuePolicyConfig vChildQueue)
    {
        // Null is refused with false; any other policy is appended, repeats included.
        if (null == vChildQueue)
        {
            return false;
        }

        if (null == this.policyConfigQueues)
        {
            this.policyConfigQueues = new LinkedList<SSQueuePolicyConfig>();
        }

        // List.add returns true when the element is added, so a non-null policy yields true.
        return this.policyConfigQueues.add(vChildQueue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return "SSQueuePolicyConfig [policyConfigQueues=" + policyConfigQueues + ", resourcePool=" + resourcePool + "]";
    }

}
