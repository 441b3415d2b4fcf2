package com.huawei.scheduler.superior.engine.conf.queue;

import java.util.Map;

/**
 * 队列指定用户策略的配置
 * 
 */
public class SSQueueNamedUserPolicy extends SSQueueUserPolicy
{
    /**
     * 指定用户的name
     */
    private String name;

    
    /**
     * @return 指定用户的name
     */
    public String getName()
    {
        return name;
    }


    /**
     * @param vName 指定用户的name
     */
    public void setName(String vName)
    {
        this.name = vName;
    }

    /**
     * SSQueueNamedUserPolicy
     * 
     * @param weight weight
     * @param maximum maximum
     * @param name name
     */
    public SSQueueNamedUserPolicy(double weight, Map<String, Double> maximum, String name)
    {
        super(weight, maximum);
        this.name = name;
    }
    
    /**
     * SSQueueNamedUserPolicy
     * @param policy policy
     * @param name name
     */
    public SSQueueNamedUserPolicy(SSQueueUserPolicy policy, String name)
    {
        // Copies the weight and reuses the source's maximum map, so both policies see the same
        // map. Only the name is set separately.
        this(policy.getWeight(), policy.getMaximum(), name);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // Nests the parent's text, e.g. name=u1 gives "[name=u1, toString()=SSQueueUserPolicy
        // [...]]".
        return "SSQueueNamedUserPolicy [name=" + name + ", toString()=" + super.toString() + "]";
    }
}
