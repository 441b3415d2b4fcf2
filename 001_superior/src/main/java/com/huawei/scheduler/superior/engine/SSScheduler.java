/*
 * Defines the contract for a runnable scheduling engine: it is wired once through init with the
 * resource, queue, allocation and pool-policy managers plus configuration, hands those managers
 * back through getters, and reports node and rack locality delays.
 */
package com.huawei.scheduler.superior.engine;

import com.huawei.scheduler.superior.engine.allocation.SSAllocationManager;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManager;
import com.huawei.scheduler.superior.engine.conf.SSConfig;
import com.huawei.scheduler.superior.engine.policy.SSResourcePoolPolicyManager;
import com.huawei.scheduler.superior.engine.queue.SSQueueManager;

public interface SSScheduler extends Runnable {
    /**
     * Supplies the collaborators that the getters below return.
     */
    void init(SSCompositeResourceManager resMgr,
            SSQueueManager queueMgr,
            SSAllocationManager allocMgr,
            SSResourcePoolPolicyManager poolPolicyMgr,
            SSConfig config);
    void setCallOut(SSEngineCallout callout);
    void setStartDelayTime(long startDelayTimeMs);
    void stop();
    SSCompositeResourceManager getResourceManager();
    SSQueueManager getQueueManager();
    SSAllocationManager getAllocationManager();
    SSResourcePoolPolicyManager getPoolPolicyManager();
    long getNodeLocalityDelayMs();
    long getRackLocalityDelayMs();
}
