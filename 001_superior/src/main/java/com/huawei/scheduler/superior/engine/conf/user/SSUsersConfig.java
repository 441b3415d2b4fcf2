/*
 * Groups the user settings: one default SSUserConfig, a list of named user configs and a list of
 * user group configs. buildDefault assembles this from SSUserConfig.buildDefault and two empty
 * lists, and toString joins the parts using each element's own toString.
 */
package com.huawei.scheduler.superior.engine.conf.user;

import java.util.ArrayList;
import java.util.List;

public class SSUsersConfig
{
    private SSUserConfig defaults;

    private List<SSNamedUserConfig> users;

    private List<SSUserGroupConfig> userGroups;

    public List<SSUserGroupConfig> getUserGroups()
    {
        return userGroups;
    }

    public void setUserGroups(List<SSUserGroupConfig> vUserGroups)
    {
        this.userGroups = vUserGroups;
    }

    public SSUserConfig getDefaults()
    {
        return defaults;
    }

    public void setDefaults(SSUserConfig vDefaults)
    {
        this.defaults = vDefaults;
    }

    public List<SSNamedUserConfig> getUsers()
    {
        return users;
    }

    public void setUsers(List<SSNamedUserConfig> vUsers)
    {
        this.users = vUsers;
    }

    /**
     * The three references are stored as given; no null check or copy is made, so a null list
     * passed here comes back from its getter.
     */
    public SSUsersConfig(SSUserConfig defaultUser, List<SSNamedUserConfig> users,
                         List<SSUserGroupConfig> userGroups)
    {
        this.defaults = defaultUser;
        this.users = users;
        this.userGroups = userGroups;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "SSUsersConfig [defaultUser=" + defaults + ", users=" + users + ", userGroups="
               + userGroups + "]";
    }

    /**
     * 创建默认配置
     * 
     * @return
     */
    public static SSUsersConfig buildDefault()
    {
        // Fresh empty ArrayLists are used so the returned object can have users and groups added
        // without replacing the lists.
        return new SSUsersConfig(SSUserConfig.buildDefault(), new ArrayList<SSNamedUserConfig>(),
                                 new ArrayList<SSUserGroupConfig>());
    }

}
