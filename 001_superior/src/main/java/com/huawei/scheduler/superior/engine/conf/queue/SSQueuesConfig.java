/*
 * Top-level queue configuration: the list of root queues plus scheduler-wide users, groups, admins
 * and states. buildDefault returns an instance with every list empty and the states taken from
 * SuperiorConfiguration defaults. toString and createQueueNameMap both iterate queues without a
 * null check, so they need that list to be set. createQueueNameMap walks each queue tree
 * depth-first and records every queue's dotted path.
 */
package com.huawei.scheduler.superior.engine.conf.queue;

import com.huawei.scheduler.superior.common.SSActiveStateEnum;
import com.huawei.scheduler.superior.common.SSOpenStateEnum;
import com.huawei.scheduler.superior.common.SuperiorConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调度器队列配置
 * 
 */
public class SSQueuesConfig
{
    /**
     * Top-level queues, each holding its children through SSQueueConfig. It must be non-null
     * before toString or createQueueNameMap is called.
     */
    private List<SSQueueConfig> queues;
    
    private List<String> users;
    
    private List<String> userGroups;
    
    private List<String> admins;
    
    private List<String> adminGroups;
    
    private SSActiveStateEnum activeState;
    
    private SSOpenStateEnum openState;

    /**
     * @return queue list 
     */
    public List<SSQueueConfig> getQueues()
    {
        return queues;
    }
    
    /**
     * setQueues
     * 
     * @param vQueues queues
     */
    public void setQueues(List<SSQueueConfig> vQueues)
    {
        this.queues = vQueues;
    }

    /**
     * toString
     * 
     * @return string
     */
    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{ ");
        String separator = "";
        // The separator is set only after the first queue, so items are joined by ", " with none
        // in front. An empty list gives "{  }".
        for(SSQueueConfig queue : queues)
        {
            stringBuilder.append(separator).append(queue.toString());
            separator = ", ";
        }
        stringBuilder.append(" }");
        return stringBuilder.toString();
    }
    
    /**
     * Leaves every field null; buildDefault is the way to get empty lists and default states.
     */
    public SSQueuesConfig()
    {
        
    }

    /**
     * Constructor with parms
     * 
     * @param queues queues
     */
    public SSQueuesConfig(List<SSQueueConfig> queues)
    {
        this.queues = queues;
    }
    
    /**
     * Maps each queue's full path to 1 for a leaf and 0 for a parent. For example, root queue "a"
     * with child "b" gives {"root.a"=0, "root.a.b"=1}.
     */
    public Map<String,Integer> createQueueNameMap()
    {
        Map<String,Integer> nameMap = new HashMap<String,Integer>();
        for (SSQueueConfig queueConfig : queues)
        {
            addQueueNameSet(queueConfig, "root", nameMap);
        }
        return nameMap;
    }
    
    private void addQueueNameSet(SSQueueConfig queue, String parName, Map<String,Integer> nameMap)
    {
        // Paths start at "root" and gain one dotted segment per level. Two queues with the same
        // path share one key, and the one visited last wins.
        String name = parName + "." + queue.getName();
        // A null or an empty child list both count as a leaf, the same test as
        // SSQueueConfig.isLeafConfiguration.
        if (queue.getChildrenQueues() == null || queue.getChildrenQueues().isEmpty())
        {
            nameMap.put(name, 1);
            return;
        }
        else
        {
            nameMap.put(name, 0);
        }
        
        // A parent is recorded before its children, and recursion goes as deep as the tree.
        for(SSQueueConfig child : queue.getChildrenQueues())
        {
            addQueueNameSet(child, name, nameMap);
        }
    }

    /**
     * @return users 用户们
     */
    public List<String> getUsers()
    {
        return users;
    }

    /**
     * @param vUsers 用户们
     */
    public void setUsers(List<String> vUsers)
    {
        this.users = vUsers;
    }

    /**
     * @return userGroups 用户组
     */
    public List<String> getUserGroups()
    {
        return userGroups;
    }

    /**
     * @param vUserGroups 用户组
     */
    public void setUserGroups(List<String> vUserGroups)
    {
        this.userGroups = vUserGroups;
    }

    /**
     * @return admins
     */
    public List<String> getAdmins()
    {
        return admins;
    }

    /**
     * @param vAdmins 管理员
     */
    public void setAdmins(List<String> vAdmins)
    {
        this.admins = vAdmins;
    }

    
    public List<String> getAdminGroups()
    {
        return adminGroups;
    }

    
    public void setAdminGroups(List<String> vAdminGroups)
    {
        this.adminGroups = vAdminGroups;
    }

    /**
     * @return activeState
     */
    public SSActiveStateEnum getActiveState()
    {
        return activeState;
    }

    /**
     * @param vActiveState activeState
     */
    public void setActiveState(SSActiveStateEnum vActiveState)
    {
        this.activeState = vActiveState;
    }

    /**
     * @return openState
     */
    public SSOpenStateEnum getOpenState()
    {
        return openState;
    }

    /**
     * @param vOpenState openState
     */
    public void setOpenState(SSOpenStateEnum vOpenState)
    {
        this.openState = vOpenState;
    }
    
    /**
     * 调度器队列配置
     * 
     * @return 调度器队列配置
     */
    public static SSQueuesConfig buildDefault()
    {
        SSQueuesConfig queuesConfig = new SSQueuesConfig();
        queuesConfig.setQueues(new ArrayList<SSQueueConfig>());
        queuesConfig.setUsers(new ArrayList<String>());
        queuesConfig.setAdmins(new ArrayList<String>());
        queuesConfig.setUserGroups(new ArrayList<String>());
        queuesConfig.setAdminGroups(new ArrayList<String>());
        // States come from SuperiorConfiguration constants, so the defaults are changed there, not
        // here.
        queuesConfig.setActiveState(SuperiorConfiguration.SS_CONFIG_DEFAULT_ACTIVESTATE);
        queuesConfig.setOpenState(SuperiorConfiguration.SS_CONFIG_DEFAULT_OPENSTATE);

        return queuesConfig;
    }
}
