/*
 * Tracks, per user, which allocation ids are pending and which are running, on top of the limits
 * and defaults kept by SSUser. Ids enter pending through submitAllocation, move between the two
 * sets through activate and deactivate, and leave through removeAllocation. Every mutator and
 * counter synchronises on the instance, and the guards keep an id from ever being in both sets.
 */
package com.huawei.scheduler.superior.engine.user;

import java.util.HashSet;
import java.util.Set;

/**
 * 记录了所有的命名用户, 不包括动态创建的DefaultUser 和 Admin
 */
public class SSNamedUser extends SSUser
{
    private String userName;
    
    private Set<String> pendingAllocation;
    
    private Set<String> runningAllocation;
    
    public SSNamedUser(String name, int maxRunningAlloc, int maxPendingAlloc, String description, String defaultQueue)
    {
        super(maxRunningAlloc, maxPendingAlloc, description, defaultQueue);
        this.userName = name;
        this.pendingAllocation = new HashSet<String>();
        this.runningAllocation = new HashSet<String>();
    }
    
    /**
     * @return the userName
     */
    public String getUserName()
    {
        return userName;
    }
    
    /**
     * @param vUserName
     *            the userName to set
     */
    public void setUserName(String vUserName)
    {
        this.userName = vUserName;
    }
    
    /**
     * 将新提交的Allocation添加进入PendingAllocation
     * 
     * @param id
     */
    public synchronized void submitAllocation(String id)
    {
        // A duplicate id, whether pending or running, is ignored rather than queued again.
        if (pendingAllocation.contains(id) == false && runningAllocation.contains(id) == false)
        {
            pendingAllocation.add(id);
        }
    }
    
    /**
     * 将pending中Allocation激活
     * 
     * @param id
     */
    public synchronized void activateAllocation(String id)
    {
        // Moves only an id that is pending; an unknown or already running id is left as it is.
        if (pendingAllocation.contains(id) == true && runningAllocation.contains(id) == false)
        {
            pendingAllocation.remove(id);
            runningAllocation.add(id);
        }
    }
    
    /**
     * 将running中的Allocation去激活
     * 
     * @param id
     */
    public synchronized void deactivateAllocation(String id)
    {
        // Only a running id goes back to pending; any other id is left unchanged.
        if (runningAllocation.contains(id) == true && pendingAllocation.contains(id) == false)
        {
            runningAllocation.remove(id);
            pendingAllocation.add(id);
        }
    }
    
    /**
     * 将Allocation从任何一个集合中移除
     * 
     * @param id
     */
    public synchronized void removeAllocation(String id)
    {
        // Removing from both sets is harmless for an id held in only one set or in none.
        pendingAllocation.remove(id);
        runningAllocation.remove(id);
    }
    
    /**
     * Returns counts only; nothing here compares them with maxPendingAlloc or maxRunningAlloc.
     */
    public synchronized int getPendingAllocationNum()
    {
        return pendingAllocation.size();
    }
    
    public synchronized int getRunningAllocationNum()
    {
        return runningAllocation.size();
    }
}
