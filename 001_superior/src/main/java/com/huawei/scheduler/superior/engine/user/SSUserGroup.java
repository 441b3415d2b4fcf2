package com.huawei.scheduler.superior.engine.user;

/**
 * 用户组关联类
 */
public class SSUserGroup
{
    private String groupName;
    
    private String description;
    
    /**
     * Stored only as a string. Nothing here checks that such a queue exists.
     */
    private String defaultQueue;
    
    /**
     * @return the groupName
     */
    public String getGroupName()
    {
        return groupName;
    }
    
    /**
     * @param vGroupName
     *            the groupName to set
     */
    public void setGroupName(String vGroupName)
    {
        this.groupName = vGroupName;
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
     * All three fields are taken from the arguments without checks. A null or empty groupName is
     * kept as it is.
     */
    public SSUserGroup(String groupName, String description, String defaultQueue)
    {
        this.groupName = groupName;
        this.description = description;
        this.defaultQueue = defaultQueue;
    }
}
