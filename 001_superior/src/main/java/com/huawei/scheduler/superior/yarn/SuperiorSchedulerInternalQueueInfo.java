/*
 * JAXB view of an SSYarnInternalQueue that adds no fields of its own; it only narrows the
 * constructor's parameter type.
 */
package com.huawei.scheduler.superior.yarn;

import com.huawei.scheduler.superior.yarn.queue.SSYarnInternalQueue;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 内部队列信息显示类
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SuperiorSchedulerInternalQueueInfo extends SuperiorSchedulerQueueInfo {

    public SuperiorSchedulerInternalQueueInfo() {
    }

	/**
	 * @param queue
	 * @param scheduler
	 */
	public SuperiorSchedulerInternalQueueInfo(SSYarnInternalQueue queue, SuperiorYarnScheduler scheduler) {
		// The superclass constructor fills every field and recurses into this queue's children.
		super(queue, scheduler);
	}

}
