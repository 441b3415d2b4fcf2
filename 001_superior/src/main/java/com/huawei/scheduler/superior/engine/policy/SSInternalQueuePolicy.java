/*
 * Represents a non-leaf node in the queue policy tree. Its children sit in a concurrent set
 * ordered by QUEUEPOLICY_COMPARATOR, and getAllQueuePolicies walks the tree depth-first, putting
 * each node into a map keyed by policy name, this node first and then each child in comparator
 * order. createSSPolicyInfo builds a report object with the common fields, the converted policy
 * config and copies of the reserve, minimum and maximum, using zero where a limit is unset. The
 * child info list it creates is left empty here.
 */
package com.huawei.scheduler.superior.engine.policy;

import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueuePolicyConfig;
import com.huawei.scheduler.superior.engine.query.SSPoolPolicyInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 非叶子队列针对整个集群资源对资源列表进行切分对应的一个策略边
 * 
 * 
 */
public class SSInternalQueuePolicy extends SSQueuePolicy {
    /**
     * 队列对应的策略配置
     */
    protected SSQueuePolicyConfig policyConfig;

    public SSInternalQueuePolicy(String name) {
        super(name);
        // A ConcurrentSkipListSet can be iterated while other threads add children; it treats two
        // policies the comparator ranks as equal as the same element.
        this.children = new ConcurrentSkipListSet<>(QUEUEPOLICY_COMPARATOR);
    }

    /**
     * @return the PolicyConfig
     */
    @Override
    public SSQueuePolicyConfig getPolicyConfig() {
        return policyConfig;
    }

    public void setPolicyConfig(SSQueuePolicyConfig vPolicyConfig) {
        this.policyConfig = vPolicyConfig;
    }

    /**
     * 添加子队列策略
     * 
     * @param childPolicy
     *            子队列策略
     */
    public void addChildPolicy(SSQueuePolicy childPolicy) {
        // A child that compares equal to one already present is not added.
        this.children.add(childPolicy);
    }

    /**
     * 获得所有队列的所有策略边
     * 
     * @param queuePolicies
     *            返回的队列策略列表
     */
    @Override
    public void getAllQueuePolicies(Map<String, SSQueuePolicy> queuePolicies) {
        // This node is stored before its children are visited, so a descendant with the same name
        // replaces it in the map.
        queuePolicies.put(this.name, this);
        if (!this.children.isEmpty()) {
            for (SSQueuePolicy queuePolicy : this.children) {
                queuePolicy.getAllQueuePolicies(queuePolicies);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // parent and policyConfig may be unset; each is then shown as null.
        return "SSInternalQueuePolicy [" + super.toString() + ", parent="
            + (parent != null ? parent.getQueuePolicyName() : null) + ", policyConfig="
            + (policyConfig != null ? policyConfig.getName() : null) + ", children=" + children + "]";
    }

    /* (non-Javadoc)
     * @see com.huawei.scheduler.superior.engine.policy.SSQueuePolicy#createSSPolicyInfo()
     */
    @Override
    public SSPoolPolicyInfo.SSPolicyInfo createSSPolicyInfo() {

        SSPoolPolicyInfo.SSQPolicyInfo policyInfo = new SSPoolPolicyInfo.SSQPolicyInfo();
        fillSSPolicyInfo(policyInfo);
        // Starts with an empty list; this method does not fill in child entries.
        policyInfo.setChildPolicyInfoList(new ArrayList<>());

        policyInfo.setSSQPolicyConfInfo(createSSQPolicyConfInfo(policyConfig));

        // Unset limits are reported as SSResource.ZERO, so the info cannot tell an unset limit
        // from an explicit zero.
        policyInfo.setReserved(new SSResource(this.reserve != null ? this.reserve : SSResource.ZERO));
        policyInfo.setMin(new SSResource(this.minimum != null ? this.minimum : SSResource.ZERO));
        policyInfo.setMax(new SSResource(this.maximum != null ? this.maximum : SSResource.ZERO));
        return policyInfo;
    }

}
