/*
 * Stores per-user limits on running and pending allocations, a description and the default queue.
 * buildDefault supplies the fallback values that SSUsersConfig.buildDefault places in its defaults
 * slot, and toString renders every field as quoted key:value pairs.
 */
package com.huawei.scheduler.superior.engine.conf.user;

public class SSUserConfig
{
    private int maxRunningAlloc;

    private int maxPendingAlloc;

    private String description;

    private String defaultQueue;

    public int getMaxRunningAlloc()
    {
        return maxRunningAlloc;
    }

    public void setMaxRunningAlloc(int vMaxRunningAlloc)
    {
        this.maxRunningAlloc = vMaxRunningAlloc;
    }

    public int getMaxPendingAlloc()
    {
        return maxPendingAlloc;
    }

    public void setMaxPendingAlloc(int vMaxPendingAlloc)
    {
        this.maxPendingAlloc = vMaxPendingAlloc;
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

    public SSUserConfig(int vMaxRunningAlloc, int vMaxPendingAlloc, String vDescription
                        , String vDefaultQueue)
    {
        this.maxRunningAlloc = vMaxRunningAlloc;
        this.maxPendingAlloc = vMaxPendingAlloc;
        this.description = vDescription;
        this.defaultQueue = vDefaultQueue;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // With the buildDefault values this yields maxRunningAlloc:"-1" maxPendingAlloc:"-1"
        // description:"null" defaultQueue:"root.default" and a trailing space, since %s prints a
        // null reference as "null".
        return String.format("maxRunningAlloc:\"%d\" maxPendingAlloc:\"%d\" description:\"%s\" "
                             + "defaultQueue:\"%s\" ", maxRunningAlloc, maxPendingAlloc, description,
                             defaultQueue);
    }

    /**
     * 创建默认配置
     * 
     * @return
     */
    public static SSUserConfig buildDefault()
    {
        // Both limits are set to -1, there is no description, and the default queue is
        // "root.default".
        return new SSUserConfig(-1, -1, null, "root.default");
    }
}
