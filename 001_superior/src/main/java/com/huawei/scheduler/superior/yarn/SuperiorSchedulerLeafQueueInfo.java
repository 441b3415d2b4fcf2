package com.huawei.scheduler.superior.yarn;

import com.huawei.scheduler.superior.yarn.queue.SSYarnLeafQueue;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Leaf queue view. The parent class already fills the leaf-only fields.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SuperiorSchedulerLeafQueueInfo extends SuperiorSchedulerQueueInfo {

	/**
	 * JAXB needs this no-arg constructor.
	 */
	public SuperiorSchedulerLeafQueueInfo() {
	}

	/**
	 * @param queue
	 * @param scheduler
	 */
	public SuperiorSchedulerLeafQueueInfo(SSYarnLeafQueue queue, SuperiorYarnScheduler scheduler) {
		super(queue, scheduler);
	}

}
