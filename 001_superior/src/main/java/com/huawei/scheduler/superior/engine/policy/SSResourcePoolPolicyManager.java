package com.huawei.scheduler.superior.engine.policy;

import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.allocation.SSAllocation;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationManager;
import com.huawei.scheduler.superior.engine.allocation.SSAllocationRequest;
import com.huawei.scheduler.superior.engine.allocation.SSDecision;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionControlOperation;
import com.huawei.scheduler.superior.engine.allocation.SSReservation;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResource;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManager;
import com.huawei.scheduler.superior.engine.conf.SSConfig;
import com.huawei.scheduler.superior.engine.query.SSPoolPolicyInfo;
import com.huawei.scheduler.superior.engine.queue.SSQueueManager;

import org.apache.commons.logging.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SKELETON: to be filled.
 */
public class SSResourcePoolPolicyManager {
    public void init(SSConfig config, SSQueueManager queueManager, SSCompositeResourceManager resManager,
            SSAllocationManager allocManager) {
    }

    public void reinit(SSConfig config, SSQueueManager queueManager, SSCompositeResourceManager resManager,
            SSAllocationManager allocManager) {
    }

    public boolean isEmpty() {
        return true;
    }

    public List<SSResourcePoolPolicy> getPoolPolicies() {
        return new ArrayList<SSResourcePoolPolicy>();
    }

    public SSResourcePoolPolicy getPoolPolicy(String poolName) {
        return null;
    }

    public SSPoolPolicyInfo getSSPoolPolicyInfo(String poolName) {
        return null;
    }

    public void distributeAll() throws SSEnginePolicyException {
    }

    public void dump(Log log, String title) {
    }

    public void runtimeReservationRBl(List<SSReservation> dropList) {
    }

    public void submitAllocation(SSAllocation alloc) {
    }

    public void removeAllocation(SSAllocation alloc) {
    }

    public void updateDemand(Map<SSResource, Integer> deltaDemand, SSAllocation alloc) {
    }

    public void updateUsage(SSDecision decision, SSDecisionControlOperation op) {
    }

    public void notifyDecision(SSDecision decision, SSDecisionControlOperation op) {
    }

    public void updateUsage4CompositeResSelect(SSCompositeResource res, SSDecisionControlOperation op) {
    }

    public void updateRuntimeReserved(SSReservation reservation, SSDecisionControlOperation op) {
    }

    public void updateRuntimeReserved(String poolName, String queueName, String user, SSResource amount,
            SSDecisionControlOperation op) {
    }

    public SSLeafQueueUserPolicy getUserPolicy(SSDecision decision) {
        return null;
    }

    public List<SSLeafQueueUserPolicy> getAllUserPolicy(SSAllocationRequest request) {
        return null;
    }

    public SSAllocation getAlloction(String allocReqId) {
        return null;
    }

    public boolean isSizeBasedWeight() {
        return false;
    }
}
