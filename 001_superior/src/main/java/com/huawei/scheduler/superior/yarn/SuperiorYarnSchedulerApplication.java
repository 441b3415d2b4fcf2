package com.huawei.scheduler.superior.yarn;

import com.huawei.scheduler.superior.yarn.queue.SSYarnQueue;

import org.apache.hadoop.yarn.api.records.ApplicationId;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMAppState;

/**
 * <p>
 * an  application  in  Superior Scheduler
 *
 */
public class SuperiorYarnSchedulerApplication {
    
    /** the Appid  id. */
    private ApplicationId applicationId;
    
    /**
     * Name of the queue the application was submitted to, copied in the constructor.
     * setAttachedQueue does not change it, so it can differ from attachedQueue after a move.
     */
    private String submitQueueName;
    
    /** the queue which attached. */
    private SSYarnQueue attachedQueue;
    
    /** the summator job user. */
    private String user;
    
    /** the current app attempt. */
    private SuperiorYarnSchedulerAppAttempt currentAppAttempt; 
    
    
    /**
     * Wall-clock milliseconds when this object was built, unless overwritten with setCreationTime.
     */
    private long creationTime;
    
    /**
     * Gets the attached queue.
     *
     * @return the attached queue
     */
    public synchronized SSYarnQueue getAttachedQueue() {
        return attachedQueue;
    }

    /**
     * Sets the attached queue.
     *
     * @param queue the queue
     */
    public synchronized void setAttachedQueue(SSYarnQueue queue) {
        this.attachedQueue = queue;
    }

    /**
     * Gets the user.
     *
     * @return the user
     */
    public synchronized String getUser() {
        return user;
    }

    /**
     * Sets the user.
     *
     * @param vUser the user
     */
    public synchronized void setUser(String vUser) {
        this.user = vUser;
    }

    /**
     * Gets the current app attempt.
     *
     * @return the current app attempt
     */
    public synchronized SuperiorYarnSchedulerAppAttempt getCurrentAppAttempt() {
        return currentAppAttempt;
    }

    /**
     * Sets the current app attempt.
     *
     * @param vCurrentAppAttempt the current app attempt
     */
    public synchronized void setCurrentAppAttempt(
            SuperiorYarnSchedulerAppAttempt vCurrentAppAttempt) {
        this.currentAppAttempt = vCurrentAppAttempt;
    }
    
    /**
     * Gets the application id.
     *
     * @return the application id
     */
    public synchronized ApplicationId getApplicationId() {
        return applicationId;
    }

    /**
     * Sets the application id.
     *
     * @param vApplicationId the application id
     */
    public synchronized void setApplicationId(ApplicationId vApplicationId) {
        this.applicationId = vApplicationId;
    }
    
    

    public synchronized long getCreationTime() {
		return creationTime;
	}

	public synchronized void setCreationTime(long vCreationTime) {
		this.creationTime = vCreationTime;
	}


	/**
     * Instantiates a new superior yarn scheduler application.
     *
     * @param queue the queue
     * @param user the user
     * @param appId the app id
     */
    public SuperiorYarnSchedulerApplication(SSYarnQueue queue, String user, ApplicationId appId){
        this.attachedQueue = queue;
        // Reads the queue name at once, so the queue passed in must not be null.
        this.submitQueueName = attachedQueue.getQueueName();
        this.user = user;
        this.applicationId = appId;
        // Creation time comes from the system clock at construction, not from the resource
        // manager's own submit time.
        this.creationTime = System.currentTimeMillis();
    }
    
    public synchronized void stop(RMAppState rmAppFinalState) {
        // Reports the finish to the metrics of the queue attached at stop time, under this
        // application's user.
        attachedQueue.getMetrics().finishApp(user, rmAppFinalState);
    }

    public synchronized String getSubmitQueueName() {
        return submitQueueName;
    }

    public synchronized void setSubmitQueueName(String vSubmitQueueName) {
        this.submitQueueName = vSubmitQueueName;
    }

}
