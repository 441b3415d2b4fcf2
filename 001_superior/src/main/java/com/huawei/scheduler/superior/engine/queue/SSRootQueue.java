/*
 * Top of the queue tree: an internal queue that also carries the user, user group, admin and admin
 * group lists and an open and active status. All of these come from the whole-queues configuration
 * rather than from a single queue's config. The constructor and reinitQueue load them the same
 * way, the getters override the base versions, and createSSQueueInfo adds the four lists to the
 * info built by the parent class.
 */
package com.huawei.scheduler.superior.engine.queue;

import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.conf.SSConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueuesConfig;
import com.huawei.scheduler.superior.engine.query.SSQueueInfo;

import java.util.List;

/**
 * 根队列，继承自SSInternalQueue，包含名字，状态等信息
 */
public class SSRootQueue extends SSInternalQueue
{
    // 队列中包含的用户
    List<String> users;
    
    // 队列包含的用户组
    List<String> userGroups;
    
    // 队列主页所属人，拥有最大权限
    List<String> admins;
    
    // 队列主页所属用户组
    List<String> adminGroups;
    
    /**
     * 队列构造函数
     * @param name 队列名称
     * @param parentQueue 父次队列
     * @param queueConfig 队列配置
     * @param queuesConfig 全部队列配置
     */
    public SSRootQueue(String name, SSQueue parentQueue, SSQueueConfig queueConfig, SSQueuesConfig queuesConfig)
    {
        super(name, parentQueue, queueConfig);
        
        this.users = queuesConfig.getUsers();
        this.admins = queuesConfig.getAdmins();
        this.userGroups = queuesConfig.getUserGroups();
        this.adminGroups = queuesConfig.getAdminGroups();
        // innerStatus comes from the superclass and is derived from the open and active states
        // together.
        this.innerStatus = SSQueueStatus.convertStatus(queuesConfig.getOpenState(), queuesConfig.getActiveState());
    }

    /**
     * @return the users
     */
    @Override
    public List<String> getUsers()
    {
        return users;
    }

    /**
     * @param vUsers the users to set
     */
    public void setUsers(List<String> vUsers)
    {
        this.users = vUsers;
    }

    /**
     * @return the admins
     */
    @Override
    public List<String> getAdmins()
    {
        return admins;
    }

    /**
     * @param vAdmins the admins to set
     */
    public void setAdmins(List<String> vAdmins)
    {
        this.admins = vAdmins;
    }

    /**
     * @return the userGroups
     */
    @Override
    public List<String> getUserGroups()
    {
        return userGroups;
    }

    /**
     * @param vUserGroups the userGroups to set
     */
    public void setUserGroups(List<String> vUserGroups)
    {
        this.userGroups = vUserGroups;
    }

    /**
     * @return the adminGroups
     */
    @Override
    public List<String> getAdminGroups()
    {
        return adminGroups;
    }

    /**
     * @param vAdminGroups the adminGroups to set
     */
    public void setAdminGroups(List<String> vAdminGroups)
    {
        this.adminGroups = vAdminGroups;
    }

    @Override
    public SSQueueInfo createSSQueueInfo()
    {
        // Starts from the info that the internal-queue version builds and fills in only the four
        // access lists on its config part.
        SSQueueInfo qInfo = super.createSSQueueInfo();
        SSQueueInfo.SSQueueConfInfo qConfInfo = qInfo.getSSQueueConfInfo();

        qConfInfo.setAdmins(this.admins);
        qConfInfo.setUsers(this.users);
        qConfInfo.setAdminGroups(this.adminGroups);
        qConfInfo.setUserGroups(this.userGroups);
        
        return qInfo;                
    }

    @Override
    public void reinitQueue(SSQueueConfig queueConfig, SSResource clusterMaxAllocUnit,
        SSResource clusterMinAllocUnit, SSConfig config)
    {
        // The queueConfig argument is not used: null goes to the parent, and every root-level
        // value is reread from config.getQueuesConfig(), so config must carry the queues
        // configuration.
        super.reinitQueue(null, clusterMaxAllocUnit, clusterMinAllocUnit, config);
        
        SSQueuesConfig queuesConfig = config.getQueuesConfig();        
        this.users = queuesConfig.getUsers();
        this.admins = queuesConfig.getAdmins();
        this.userGroups = queuesConfig.getUserGroups();
        this.adminGroups = queuesConfig.getAdminGroups();
        // Status is recomputed on every reinit, so a changed open or active state in the new
        // configuration takes effect here.
        this.innerStatus = SSQueueStatus.convertStatus(queuesConfig.getOpenState(), queuesConfig.getActiveState());
    }
    
    
}
