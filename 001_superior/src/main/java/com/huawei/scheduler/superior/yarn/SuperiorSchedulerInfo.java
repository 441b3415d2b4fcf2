/*
 * JAXB-serialized snapshot of scheduler state that extends YARN's SchedulerInfo. The
 * scheduler-based constructor builds the whole queue-info tree from the root queue in one pass, so
 * the object shows the state at the moment it was created. The no-argument constructor, which JAXB
 * needs in order to create instances, leaves both fields null.
 */
package com.huawei.scheduler.superior.yarn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.apache.hadoop.yarn.api.records.ApplicationAttemptId;
import org.apache.hadoop.yarn.server.resourcemanager.webapp.dao.SchedulerInfo;

@XmlRootElement(name = "SuperiorScheduler")
@XmlType(name = "SuperiorScheduler")
@XmlAccessorType(XmlAccessType.FIELD)
public class SuperiorSchedulerInfo extends SchedulerInfo {
	public static final int INVALID_FAIR_SHARE = -1;
	private SuperiorSchedulerQueueInfo rootQueue;
	
	 /**
	  * Transient so that the field-access XML mapping does not write out the scheduler reference.
	  */
	 @XmlTransient
	 private SuperiorYarnScheduler scheduler;
	
	public SuperiorSchedulerInfo() {
	}
	
	public SuperiorSchedulerInfo(SuperiorYarnScheduler yarnScheduler) {
		scheduler = yarnScheduler;
		rootQueue = new SuperiorSchedulerQueueInfo(scheduler.getRootQueue(), scheduler);
	}
	
	  public int getAppFairShare(ApplicationAttemptId appAttemptId) {
		// Returns 0 for every attempt; the attempt id is not read.
		return 0;
	  }

    public SuperiorSchedulerQueueInfo getRootQueueInfo() {
        return rootQueue;
    }

}
