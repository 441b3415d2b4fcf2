/*
 * Turns one SSYarnQueue, and recursively its whole subtree, into a JAXB-serializable snapshot for
 * display. The constructor reads the queue's names, its leaf-only settings, queue metrics and
 * engine resource figures once. It converts the engine resources to YARN ResourceInfo objects,
 * derives memory fractions against the cluster total, and then builds one child info per child
 * queue according to the child's runtime type. The getters only return these stored values, and
 * the transient fraction fields reach callers only through getters, never through XML.
 */
package com.huawei.scheduler.superior.yarn;

import com.huawei.scheduler.superior.yarn.queue.SSYarnInternalQueue;
import com.huawei.scheduler.superior.yarn.queue.SSYarnLeafQueue;
import com.huawei.scheduler.superior.yarn.queue.SSYarnQueue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.yarn.api.records.Resource;
import org.apache.hadoop.yarn.server.resourcemanager.scheduler.QueueMetrics;
import org.apache.hadoop.yarn.server.resourcemanager.webapp.dao.ResourceInfo;

/**
 * XmlSeeAlso registers the leaf subclass with JAXB so that leaf entries held in childQueues can be
 * written with their own fields.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({ SuperiorSchedulerLeafQueueInfo.class })
public class SuperiorSchedulerQueueInfo {
	private static final Log LOG = LogFactory.getLog(SuperiorSchedulerQueueInfo.class);
    /** Used memory / Cluster Memory */
    @XmlTransient
    private float fractionMemUsed;
    
    /** Steady Share / Cluster Memory */
    @XmlTransient
    private double fractionMemSteadyFairShare;
    
    /** Instantaneous Share / Cluster Memory */
    @XmlTransient
    private float fractionMemFairShare;
    
    /** Min Share / Cluster Memory */
    @XmlTransient
    private float fractionMemMinShare;
    
    /** Max Share / Cluster Memory */
    @XmlTransient
    private float fractionMemMaxShare;
    
    /** queue name, the full name with path */
    private String queueName;
    
    /** resource pool name */
    private List<String> resPoolNames;
    
    /** max application, leaf Queue only */
    private int maxApps;
    
    /** active state, leaf Queue only */
    private String activeState;
    
    /** open state, leaf Queue only */
    private String openState;
    
    /** 应用排序策略, leaf Queue only */
    private String allocOrderPolicy;
    
    /**  cluster resources */
    private ResourceInfo clusterResources;
    
    /**  used resources */
    private ResourceInfo usedResources;
    
    /** min resources */
    private ResourceInfo minResources;
    
    /** max resources */
    private ResourceInfo maxResources;
    
    /** reserved resources */
    private ResourceInfo reserveResources;
    
    /** steady Fair Share */
    private ResourceInfo steadyFairResources;
    
    /** Instantaneous Share*/
    private ResourceInfo instantaneousShareResources;
    
    /** child queue, parent only */
    private Collection<SuperiorSchedulerQueueInfo> childQueues;

	/**
	 * Constructor init queue info.
	 */
	public SuperiorSchedulerQueueInfo() {
	}

	/**
	 * @param queue
	 * @param scheduler
	 */
	public SuperiorSchedulerQueueInfo(SSYarnQueue queue, SuperiorYarnScheduler scheduler) {

		queueName = queue.getQueueName();
		resPoolNames = queue.getResPoolNames();
		// For a queue that is not a leaf, maxApps stays 0 and the three state strings stay null.
		if (queue.isLeafQueue()) {
			maxApps = queue.getMaxRunningAlloc();
			activeState = queue.getActiveState().name();
			openState = queue.getOpenState().name();
			allocOrderPolicy = queue.getAllocOrderPolicy().name();
		}
		
		// The cluster total is taken from the scheduler each time, and the fractions below are
		// computed against it.
		clusterResources = new ResourceInfo(scheduler.getClusterResource());
		QueueMetrics queueMetrics = queue.getMetrics();
		if (LOG.isDebugEnabled()) {
			LOG.debug("queue.getQueueName() = " + queue.getQueueName() + " queueMetrics.getAllocatedMB() = " + queueMetrics.getAllocatedMB());
			LOG.debug("queue.getQueueName() = " + queue.getQueueName() + " queueMetrics.getReservedMB() = " + queueMetrics.getReservedMB());
			LOG.debug("queue.getQueueName() = " + queue.getQueueName() + " queueMetrics.getAvailableMB() = " + queueMetrics.getAvailableMB());
			LOG.debug("clusterResources.getMemory() = " + clusterResources.getMemorySize() + " clusterResources.getvCores() = " + clusterResources.getvCores());
		}
		// Used resources come from the queue metrics' allocated MB and vcores, not from the
		// engine's figures, unlike the min, max, reserve and share values below.
		usedResources = new ResourceInfo(Resource.newInstance(queueMetrics.getAllocatedMB(), queueMetrics.getAllocatedVirtualCores()));
		// Engine resource values go through YarnUtility.convertToYarnResource before ResourceInfo
		// can wrap them.
		minResources = new ResourceInfo(YarnUtility.convertToYarnResource(queue.getMinimum()));
		maxResources = new ResourceInfo(YarnUtility.convertToYarnResource(queue.getMaximum()));
		reserveResources = new ResourceInfo(YarnUtility.convertToYarnResource(queue.getReserve()));
		steadyFairResources = new ResourceInfo(YarnUtility.convertToYarnResource(queue.getSteadyShare()));
		instantaneousShareResources = new ResourceInfo(YarnUtility.convertToYarnResource(queue.getInstantaneousShare()));
		long clusterMemory = clusterResources.getMemorySize();
		// Guards the divisions below: float division by a zero long yields NaN or Infinity instead
		// of throwing, so every fraction is forced to 0 when the cluster reports no memory.
		if (clusterMemory == 0) {
			fractionMemUsed = 0.0f;
			fractionMemSteadyFairShare = 0.0d;
			fractionMemFairShare = 0.0f;
			fractionMemMinShare = 0.0f;
			fractionMemMaxShare = 0.0f;
		} else {
			// Example: with 2048 MB allocated in an 8192 MB cluster, the used fraction is 0.25.
			fractionMemUsed = (float) queueMetrics.getAllocatedMB() / clusterMemory;
			// The division runs in float precision and is only then widened to the double field.
			fractionMemSteadyFairShare = (float) steadyFairResources.getMemorySize() / clusterMemory;
			fractionMemFairShare = (float) instantaneousShareResources.getMemorySize() / clusterMemory;
			fractionMemMinShare = (float) minResources.getMemorySize() / clusterMemory;
			fractionMemMaxShare = (float) maxResources.getMemorySize() / clusterMemory;
		}
		
		// Load children
		childQueues = new ArrayList<SuperiorSchedulerQueueInfo>();
		Collection<SSYarnQueue> children = queue.getChildQueues();
		if (children == null) {
			return;
		}
		
		// Each child's constructor recurses, building the subtree depth first. The leaf check
		// comes first, and any other queue type falls back to the base info class.
		for(SSYarnQueue child : children) {
			if (child instanceof SSYarnLeafQueue) {
				childQueues.add(new SuperiorSchedulerLeafQueueInfo((SSYarnLeafQueue) child, scheduler));
			} else if (child instanceof SSYarnInternalQueue) {
				childQueues.add(new SuperiorSchedulerInternalQueueInfo((SSYarnInternalQueue) child, scheduler));
			} else {
				childQueues.add(new SuperiorSchedulerQueueInfo(child, scheduler));
			}
		}
	}

    public String getActiveState() {
        return activeState;
    }

    // Declared to return Object, although the stored value is the name of the open-state enum, or
    // null.
    public Object getOpenState() {
        return openState;
    }

	public Object getAllocOrderPolicy() {
		return allocOrderPolicy;
	}

	public List<String> getResPoolNames() {
		return resPoolNames;
	}

	/**
	 * @return the steadyFairShareMemoryFraction
	 */
	public double getSteadyFairShareMemoryFraction() {
		return fractionMemSteadyFairShare;
	}

	/**
	 * @return the fairShareMemoryFraction
	 */
	public float getFairShareMemoryFraction() {
		return fractionMemFairShare;
	}

	/**
	 * @return the steadyFairShareMemoryFraction
	 */
	public double getSteadyFairShare() {
		// Returns the steady-share memory fraction, not a resource amount.
		return getSteadyFairShareMemoryFraction();
	}

	/**
	 * @return the instantaneousShare
	 */
	public ResourceInfo getInstantaneousShare() {
		return instantaneousShareResources;
	}

	/**
	 * @return the reserveResources
	 */
	public ResourceInfo getReserveResources() {
		return reserveResources;
	}

	/**
	 * @return the minResources
	 */
	public ResourceInfo getMinResources() {
		return minResources;
	}

	/**
	 * @return the maxResources
	 */
	public ResourceInfo getMaxResources() {
		return maxResources;
	}

	/**
	 * @return the maxApps
	 */
	public int getMaxApplications() {
		return maxApps;
	}

	/**
	 * @return the queueName
	 */
	public String getQueueName() {
		return queueName;
	}

	/**
	 * @return the usedResources
	 */
	public ResourceInfo getUsedResources() {
		return usedResources;
	}

	/**
	 * @return the minShareMemoryFraction
	 */
	public float getMinShareMemoryFraction() {
		return fractionMemMinShare;
	}

	/**
	 * @return the usedMemoryFraction
	 */
	public float getUsedMemoryFraction() {
		return fractionMemUsed;
	}
	
	/**
	 * @return the max share memory fraction
	 */
	public float getMaxResourcesFraction() {
		// Max resources memory divided by cluster memory, or 0 when cluster memory is 0.
		return fractionMemMaxShare;
	}

	/**
	 * @return the childQueues
	 */
	public Collection<SuperiorSchedulerQueueInfo> getChildQueues() {
		// Returns the stored collection itself, so callers that change it change this snapshot.
		return childQueues;
	}
    
}
