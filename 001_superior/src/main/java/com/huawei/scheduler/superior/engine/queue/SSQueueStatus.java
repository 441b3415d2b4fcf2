package com.huawei.scheduler.superior.engine.queue;

import com.huawei.scheduler.superior.common.SSActiveStateEnum;
import com.huawei.scheduler.superior.common.SSOpenStateEnum;

import java.util.EnumSet;

/**
 * <p>
 * Description: Queue status defines<br>
 * 
 */
public enum SSQueueStatus
{
    /** 
     * Queue efficient open status.
     */
    OPEN,
    
    /** 
     * Queue efficient closed status. 
     */
    CLOSED,
    
    /** 
     * Queue efficient active status. 
     */
    ACTIVE,
    
    /** 
     * Queue efficient inactive status. 
     */
    INACTIVE;

    /**
     * Method: Add the new status to the status set and remove its opposite status<br>
     * 
     * @param oldStatus
     *            Existed status
     * @param newStatus
     *            The newed status
     */
    public final static void setStatus(EnumSet<SSQueueStatus> oldStatus, SSQueueStatus newStatus)
    {
        // Already present is a no-op, so the opposite status is left alone.
        if (oldStatus.contains(newStatus))
        {
            return;
        }
        // Adding a status removes its opposite, so a set kept through this method never holds both
        // OPEN and CLOSED, or both ACTIVE and INACTIVE.
        oldStatus.add(newStatus);
        switch (newStatus)
        {
            case OPEN:
                oldStatus.remove(CLOSED);
                break;
            case CLOSED:
                oldStatus.remove(OPEN);
                break;
            case ACTIVE:
                oldStatus.remove(INACTIVE);
                break;
            case INACTIVE:
                oldStatus.remove(ACTIVE);
                break;
            default:
                break;
        }
    }

    /**
     * Method: Merge the parameters status information<br>
     * The specific parameters of this method are:
     * 
     * @param status1
     *            The specified status1
     * @param status2
     *            The specified status2
     * @return SSQueueStatus
     */
    public static SSQueueStatus mergeSSQueueStatus(SSQueueStatus status1, SSQueueStatus status2)
    {
        // Equal inputs return themselves. Two different statuses on the same axis merge to the
        // restrictive one: OPEN with CLOSED gives CLOSED, ACTIVE with INACTIVE gives INACTIVE.
        // Statuses from different axes, or a null, give null.
        if (status1 == status2)
        {
            return status1;
        }
        else if ((status1 == SSQueueStatus.OPEN) || (status1 == SSQueueStatus.CLOSED))
        {
            if ((status2 == SSQueueStatus.OPEN) || (status2 == SSQueueStatus.CLOSED))
            {
                return SSQueueStatus.CLOSED;
            }
        }
        else if ((status1 == SSQueueStatus.ACTIVE) || (status1 == SSQueueStatus.INACTIVE))
        {
            if ((status2 == SSQueueStatus.ACTIVE) || (status2 == SSQueueStatus.INACTIVE))
            {
                return SSQueueStatus.INACTIVE;
            }
        }
        return null;
    }

    /**
     * Method: Select appropriate status information according to the parameter information<br>
     * The specific parameters of this method are:
     * 
     * @param state
     *            Parameter information
     * @return SSQueueStatus
     */
    public static SSQueueStatus convertStatus(SSActiveStateEnum state)
    {
        // Anything other than ACTIVE, including null, maps to INACTIVE.
        if (state == SSActiveStateEnum.ACTIVE)
        {
            return ACTIVE;
        }
        else
        {
            return INACTIVE;
        }
    }

    /**
     * Method: Select appropriate status information according to the parameter information<br>
     * The specific parameters of this method are:
     * 
     * @param state
     *            Parameter information
     * @return SSQueueStatus
     */
    public static SSQueueStatus convertStatus(SSOpenStateEnum state)
    {
        // Anything other than OPEN, including null, maps to CLOSED.
        if (state == SSOpenStateEnum.OPEN)
        {
            return OPEN;
        }
        else
        {
            return CLOSED;
        }
    }

    /**
     * Method: Select appropriate status information according to the parameter information<br>
     * The specific parameters of this method are:
     * 
     * @param openState
     *            Parameter information
     * @param activeState
     *            Parameter information
     * @return EnumSet<SSQueueStatus>
     */
    public static EnumSet<SSQueueStatus> convertStatus(SSOpenStateEnum openState, SSActiveStateEnum activeState)
    {
        // Always one status from each axis, for example OPEN and INACTIVE.
        return EnumSet.of(convertStatus(openState), convertStatus(activeState));
    }
    
}
