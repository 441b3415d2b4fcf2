/*
 * Adds a user name to the per-user limits and default queue inherited from SSUserConfig, and
 * prints that name ahead of the inherited fields.
 */
package com.huawei.scheduler.superior.engine.conf.user;

public class SSNamedUserConfig extends SSUserConfig
{

    /**
     * 用户名
     */
    String name;

    public SSNamedUserConfig(int vMaxRunningAlloc, int vMaxPendingAlloc, String vDescription
                             , String vDefaultQueue, String vName)
    {
        super(vMaxRunningAlloc, vMaxPendingAlloc, vDescription, vDefaultQueue);
        this.name = vName;
    }

    /* (non-Javadoc)
     * @see com.huawei.scheduler.superior.engine.conf.user.SSUserConfig#toString()
     */
    @Override
    public String toString()
    {
        // For a user "u1" the text starts name:"u1" followed by the parent's fields.
        return String.format("name:\"%s\" ", name) + super.toString();
    }

    public String getName()
    {
        return name;
    }

}
