/*
 * Holds a weight and a per-resource maximum map for a queue's users; the default, others and named
 * user policy classes extend it and copy from it. getMaximumString formats the maximum differently
 * from the queue policy formatter. Here a "%" entry replaces all other keys, and values keep their
 * decimals.
 */
package com.huawei.scheduler.superior.engine.conf.queue;

import java.util.Map;

/**
 * 队列用户策略
 * 
 */
public class SSQueueUserPolicy
{
    /**
     * 队列权重
     */
    private double weight;
    
    /**
     * 队列最大限制
     */
    private Map<String, Double> maximum;

    
    
    /**
     * @return 队列权重
     */
    public double getWeight()
    {
        return weight;
    }

    
    /**
     * @param vWeight 队列权重
     */
    public void setWeight(double vWeight)
    {
        this.weight = vWeight;
    }

    
    /**
     * @return 队列最大限制
     */
    public Map<String, Double> getMaximum()
    {
        return maximum;
    }

    
    /**
     * @param vMaximum 队列最大限制
     */
    public void setMaximum(Map<String, Double> vMaximum)
    {
        this.maximum = vMaximum;
    }

    public SSQueueUserPolicy(double vWeigth, Map<String, Double> vMaximum)
    {
        this.weight = vWeigth;
        this.maximum = vMaximum;
    }

    /**
     * Leaves weight at 0.0 and maximum null, so getMaximumString then returns "100%".
     */
    public SSQueueUserPolicy()
    {
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return "SSQueueUserPolicy [weight=" + weight + ", maximum=" + maximum + "]";
    }
    
    public String getMaximumString()
    {
        StringBuilder strBuilder = new StringBuilder();
        boolean isFirst = true;
        if (maximum == null)
        {
            strBuilder.append("100%");
            return strBuilder.toString();
        }
        
        Double percent = maximum.get("%");
        // Any "%" entry wins and the other keys are dropped: {"%": 30.0, "cpu": 4.0} gives
        // "30.0%".
        if (percent != null)
        {
            strBuilder.append(percent + "%");
            return strBuilder.toString();
        }

        for (Map.Entry<String, Double> item : maximum.entrySet())
        {
            if (isFirst)
            {
                // Entries print as key:value with the full double, so {"cpu": 4.0} gives
                // "cpu:4.0". An empty map gives "".
                strBuilder.append(item.getKey() + ":" + item.getValue());
                isFirst = false;
                continue;
            }

            strBuilder.append("," + item.getKey() + ":" + item.getValue());
        }
        
        return strBuilder.toString();
    }
}
