package com.huawei.scheduler.superior.engine.user;

/**
 * 作业调度 User类
 */
public class SSUser
{
    /**
     * Limits are stored as given. This class does not compare them with any count and does not
     * reject zero or negative values.
     */
    protected int maxRunningAlloc;
    
    protected int maxPendingAlloc;
    
    protected String description;
    
    protected String defaultQueue;
    
    protected String userGroup;
    
    protected boolean initByUserConfig;
    
    /**
     * @return the maxRunningAlloc
     */
    public int getMaxRunningAlloc()
    {
        return maxRunningAlloc;
    }
    
    /**
     * @param vMaxRunningAlloc
     *            the maxRunningAlloc to set
     */
    public void setMaxRunningAlloc(int vMaxRunningAlloc)
    {
        this.maxRunningAlloc = vMaxRunningAlloc;
    }
    
    /**
     * @return the maxPendingAlloc
     */
    public int getMaxPendingAlloc()
    {
        return maxPendingAlloc;
    }
    
    /**
     * @param vMaxPendingAlloc
     *            the maxPendingAlloc to set
     */
    public void setMaxPendingAlloc(int vMaxPendingAlloc)
    {
        this.maxPendingAlloc = vMaxPendingAlloc;
    }
    
    /**
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }
    
    /**
     * @param vDescription
     *            the description to set
     */
    public void setDescription(String vDescription)
    {
        this.description = vDescription;
    }
    
    /**
     * @return the defaultQueue
     */
    public String getDefaultQueue()
    {
        return defaultQueue;
    }
    
    /**
     * @param vDefaultQueue
     *            the defaultQueue to set
     */
    public void setDefaultQueue(String vDefaultQueue)
    {
        this.defaultQueue = vDefaultQueue;
    }
    
    /**
     * @return the userGroup
     */
    public String getUserGroup()
    {
        return userGroup;
    }
    
    /**
     * @param vUserGroup
     *            the userGroup to set
     */
    public void setUserGroup(String vUserGroup)
    {
        this.userGroup = vUserGroup;
    }
    
    /**
     * @return the initByUserConfig
     */
    public boolean isInitByUserConfig()
    {
        return initByUserConfig;
    }
    
    /**
     * @param vInitByUserConfig
     *            the initByUserConfig to set
     */
    public void setInitByUserConfig(boolean vInitByUserConfig)
    {
        this.initByUserConfig = vInitByUserConfig;
    }
    
    /**
     * The arguments are stored without checks, so a null description or defaultQueue stays null.
     */
    public SSUser(int maxRunningAlloc, int maxPendingAlloc, String description, String defaultQueue)
    {
        this.maxRunningAlloc = maxRunningAlloc;
        this.maxPendingAlloc = maxPendingAlloc;
        this.description = description;
        this.defaultQueue = defaultQueue;
        // A new user belongs to no group and is not marked as coming from user config. Only the
        // setters change either value.
        this.userGroup = null;
        this.initByUserConfig = false;
    }
}
