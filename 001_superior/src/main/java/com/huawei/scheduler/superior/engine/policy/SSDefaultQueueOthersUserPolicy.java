/*
 * Fixed "others user" policy used for system-generated queue policies: weight 1 and a null maximum
 * map, both passed to the parent constructor.
 */
package com.huawei.scheduler.superior.engine.policy;

import com.huawei.scheduler.superior.engine.conf.queue.SSQueueOthersUserPolicy;

import java.util.Map;

/** 
 * 系统内部生成的默认OthersUserPolicy
 * 
 */
public class SSDefaultQueueOthersUserPolicy extends SSQueueOthersUserPolicy
{
    private static final int DEFAULTQUEUEOTHERSUSERPOLICY_WEIGHT = 1;
    private static final Map<String, Double> DEFAULTQUEUEOTHERSUSERPOLICY_MAXIMUM = null;
    public SSDefaultQueueOthersUserPolicy()
    {
        super(DEFAULTQUEUEOTHERSUSERPOLICY_WEIGHT, DEFAULTQUEUEOTHERSUSERPOLICY_MAXIMUM);
    }
}
