/*
 * Plain holder for a user group's name, description and default queue, all set through the
 * constructor or the setters.
 */
package com.huawei.scheduler.superior.engine.conf.user;

public class SSUserGroupConfig
{
    /**
     * The fields have package access, so other classes in this package can read or write them
     * directly without going through the setters.
     */
    String name;

    String description;

    String defaultQueue;

    public SSUserGroupConfig(String vName, String vDescription, String vDefaultQueue)
    {
        this.name = vName;
        this.description = vDescription;
        this.defaultQueue = vDefaultQueue;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String vName)
    {
        this.name = vName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String vDescription)
    {
        this.description = vDescription;
    }

    public String getDefaultQueue()
    {
        return defaultQueue;
    }

    public void setDefaultQueue(String vDefaultQueue)
    {
        this.defaultQueue = vDefaultQueue;
    }
}
