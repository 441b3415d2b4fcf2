package com.huawei.scheduler.superior.engine.policy;

import com.huawei.scheduler.superior.engine.SSResource;

/**
 * 队列计数器
 */
public class SSQueueCounters {
    /**
     * 队列名
     */
    private String queueName;
    /**
     * minimum
     */
    private SSResource minimum;
    /**
     * maximum
     */
    private SSResource maximum;
    /**
     * 预留值
     */
    private SSResource reserve;
    /**
     * steadyShare 值
     */
    private SSResource steadyShare;
    /**
     * assignShare
     */
    private SSResource assignShare;

    /**
     * 构造函数
     * @param queueName 队列名
     * @param minimum minimum
     * @param maximum maximum
     * @param reserve 预留资源
     * @param steadyShare steadyShare
     * @param assignShare assignShare
     */
    public SSQueueCounters(String queueName, SSResource minimum, SSResource maximum, SSResource reserve, SSResource steadyShare, SSResource assignShare) {
        // References are stored as given, with no copy or null check. A caller that later mutates
        // one of these resources changes what the getters return.
        this.queueName = queueName;
        this.minimum = minimum;
        this.maximum = maximum;
        this.reserve = reserve;
        this.steadyShare = steadyShare;
        this.assignShare = assignShare;
    }

    /**
     * 获取queueName值
     * @return String
     */
    public String getQueueName() {
        return queueName;
    }

    /**
     *  当前队列的minimum
     * @return SSResource
     */
    public SSResource getMinimum() {
        return minimum;
    }

    /**
     * 当前队列的maximum
     * @return  SSResource
     */
    public SSResource getMaximum() {
        return maximum;
    }

    /**
     *  当前队列的预留资源
     * @return SSResource
     */
    public SSResource getReserve() {
        return reserve;
    }

    /**
     * 当前队列的 steadyShare
     * @return SSResource
     */
    public SSResource getSteadyShare() {
        return steadyShare;
    }

    /**
     * 当前队列的 instantaneousShare
     * @return SSResource
     */
    public SSResource getAssignShare() {
        return assignShare;
    }

    /**
     * toString
     * @return String
     */
    @Override
    public String toString() {
        // assignShare is printed under the label instantaneousShare, matching the getter's doc.
        return "SSQueueCounters [queueName=" + queueName + ", minimum=" + minimum + ", maximum=" + maximum
            + ", reserve=" + reserve + ", steadyShare=" + steadyShare + ", instantaneousShare=" + assignShare + "]";
    }
}
