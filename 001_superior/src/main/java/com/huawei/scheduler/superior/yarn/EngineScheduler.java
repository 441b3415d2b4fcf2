/*
 * Declares what the scheduler offers its web-service layer: one accessor returns the underlying
 * SSEngine, and the rest return WS view objects for resource pools, queues, users, applications
 * and policies. Most lookups take a queue, pool or policy name, while the parameterless methods
 * return lists or whole configurations. The interface holds no state and requires no order of
 * calls.
 */
package com.huawei.scheduler.superior.yarn;

import com.huawei.scheduler.superior.common.webservice.WSApplications;
import com.huawei.scheduler.superior.common.webservice.WSPolicies;
import com.huawei.scheduler.superior.common.webservice.WSPoliciesConf;
import com.huawei.scheduler.superior.common.webservice.WSQueueInfo;
import com.huawei.scheduler.superior.common.webservice.WSQueues;
import com.huawei.scheduler.superior.common.webservice.WSQueuesConf;
import com.huawei.scheduler.superior.common.webservice.WSResourcePools;
import com.huawei.scheduler.superior.common.webservice.WSUsersConf;
import com.huawei.scheduler.superior.engine.SSEngine;

import org.apache.hadoop.yarn.api.records.ApplicationId;

/**
 * Engine Interface Code 接口
 */
public interface EngineScheduler {
	SSEngine getEngine();
    
    // ResourcePool
    WSResourcePools.WSResourcePoolSingle getWSResourcePoolInfo(String resPoolName);
    WSResourcePools.WSResourcePoolList getWSResourcePoolInfoList();
    
    // Queue 
    WSQueues getWSQueueShortInfos(String queueName, boolean isRecursive, boolean isDirectChild);
    WSQueuesConf getWSQueueConfInfos(String queueName);
    WSUsersConf getWSUserConfInfos();
    WSQueueInfo getWSQueueInfo(String queueName);
    
    // Application
    WSApplications.WSApplicationLists getWSApplicationShortInfos();
    /**
     * Application lookups take a YARN ApplicationId rather than a string name, unlike the queue,
     * pool and policy lookups.
     */
    WSApplications.WSApplicationSingle getWSApplicationInfo(ApplicationId appId);
    
    // Policy
    WSPoliciesConf getWSPolicyConfInfos(String policyName);
    WSPoliciesConf getWSPolicyXmlConfInfos(String policyName);
    WSPolicies.WSPolicySingle getWSPolicyInfo(String policyName);
}
