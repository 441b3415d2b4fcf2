/*
 * Holds one scheduler queue's settings and links child queues into a tree. The settings are access
 * lists, allocation limits, a share cap, an ordering policy and two states. Each of the four
 * access lists (users, user groups, admins, admin groups) is paired with a HashSet of the same
 * names. The add methods check that set, so a name is appended to its list at most once, and the
 * list setters rebuild the set from the new list. A list changed directly through its getter
 * bypasses its set, so later add calls test against a set that does not hold those names.
 */
package com.huawei.scheduler.superior.engine.conf.queue;

import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.common.SSActiveStateEnum;
import com.huawei.scheduler.superior.common.SSAllocOrderPolicyEnum;
import com.huawei.scheduler.superior.common.SSOpenStateEnum;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 队列配置.
 * 
 */
public class SSQueueConfig
{
    /**
     * The constant MAX MASTER SHARE UNBOUND .
     */
    public static final double UNBOUND_MAX_MASTER_SHARE = -1.0f;

    /**
     * 队列名字或者ID.
     */
    private String name;
    
    /**
     * 队列描述.
     */
    private String description;
    
    /**
     * 可提交任务到队列的用户.
     */
    private List<String> users;
    /**
     * Group names allowed to submit; kept in step with userGroupSet by addUserGroup and
     * setUserGroups.
     */
    private List<String> userGroups;
    /**
     * Lookup copy of users that addUser checks to skip names already listed; setUsers rebuilds it
     * wholesale.
     */
    private Set<String> userSet;
    private Set<String> userGroupSet;    

    /**
     * 可操作队列任务的管理员.
     */
    private List<String> admins;
    /**
     * Lookup copy of admins; addAdmin checks it before appending, and setAdmins clears and refills
     * it.
     */
    private Set<String> adminSet;
    /**
     * Admin group names and their lookup set are kept together by addAdminGroup and
     * setAdminGroups.
     */
    private List<String> adminGroups;
    private Set<String> adminGroupSet;
    
    /**
     * 允许此队列最多运行的Allocation数量.
     */
    private int maxRunningAlloc;
    
    /**
     * 允许每个用户在此队列中最多运行的Alloc个数.
     */
    private int maxRunningAllocPerUser;
    
    /**
     * 允许向队列提交alloc最大数.
     */
    private int maxPendingAlloc;
    
    /**
     * The maxAllocUnit.
     */    
    private Map<String, Integer> maxAllocUnit;
    
    /**
     * 允许队列资源上限到达集群比例.
     */    
    private double maxMasterShare = UNBOUND_MAX_MASTER_SHARE;
    
    /**
     * 队列内排序算法FIFO或者swap.
     */
    private SSAllocOrderPolicyEnum allocOrderPolicy;
    
    /**
     * 此队列选择资源时所采用默认的节点选择字符串.
     */
    private String defaultResourceSelect;
    
    /**
     * 孩子队列的配置列表.
     */
    private List<SSQueueConfig> childrenQueues;
    
    /**
     * Active and open states are plain values here; this class applies no rule to them and only
     * prints them in toString.
     */
    private SSActiveStateEnum activeState;
    
    private SSOpenStateEnum openState;
    
    /**
     * All four lists and sets start empty rather than null, so the add methods can append without
     * a null check. maxAllocUnit and childrenQueues stay null until they are first added to or
     * set.
     */
    public SSQueueConfig()
    {
        this.users = new LinkedList<String>();
        this.userSet = new HashSet<String>();
        this.userGroups = new LinkedList<String>();
        this.userGroupSet = new HashSet<String>();
        this.admins = new LinkedList<String>();
        this.adminSet = new HashSet<String>();
        this.adminGroups = new LinkedList<String>();
        this.adminGroupSet = new HashSet<String>();        
    }

    /**
     * @return name 队列名字或者ID.
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param vName 队列名字或者ID
     */
    public void setName(String vName)
    {
        this.name = vName;
    }

    /**
     * @return description 队列描述
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param vDescription 队列描述
     */
    public void setDescription(String vDescription)
    {
        this.description = vDescription;
    }

    /**
     * @return users 可提交任务到队列的用户
     */
    public List<String> getUsers()
    {
        // Returns the field itself; adding to it directly leaves userSet unchanged, so use addUser
        // to keep both in step.
        return users;
    }

    /**
     * @param vUsers 可提交任务到队列的用户
     */
    public void setUsers(List<String> vUsers)
    {
        this.users = vUsers;        
        // The list returned by CommonUtility.checkAndGetValue replaces the one just stored, and
        // the set is rebuilt from that result, not from vUsers.
        this.users = CommonUtility.checkAndGetValue(users);
        // Rebuilding after the replacement keeps userSet equal to the contents of users.
        // Duplicates in the given list stay in the list but appear once in the set.
        updateItemSet(this.users, this.userSet);
    }

    /**
     * @return admins 可操作队列任务的管理员
     */
    public List<String> getAdmins()
    {
        return admins;
    }

    /**
     * @param vAdmins 可操作队列任务的管理员
     */
    public void setAdmins(List<String> vAdmins)
    {
        this.admins = vAdmins;
        // Same two steps as setUsers: the checked list replaces vAdmins, and adminSet is rebuilt
        // from it.
        this.admins = CommonUtility.checkAndGetValue(admins);
        updateItemSet(this.admins, this.adminSet);
    }

    /**
     * @return maxRunningAlloc 允许此队列最多运行的alloc数量
     */
    public int getMaxRunningAlloc()
    {
        return maxRunningAlloc;
    }

    /**
     * @param vMaxRunningAlloc 允许此队列最多运行的alloc数量
     */
    public void setMaxRunningAlloc(int vMaxRunningAlloc)
    {
        this.maxRunningAlloc = vMaxRunningAlloc;
    }

    /**
     * @return maxRunningAllocPerUser 允许每个用户在此队列中最多运行的alloc个数
     */
    public int getMaxRunningAllocPerUser()
    {
        return maxRunningAllocPerUser;
    }

    /**
     * @param vMaxRunningAllocPerUser 允许每个用户在此队列中最多运行的alloc个数
     */
    public void setMaxRunningAllocPerUser(int vMaxRunningAllocPerUser)
    {
        this.maxRunningAllocPerUser = vMaxRunningAllocPerUser;
    }

    /**
     * @return maxPendingAlloc 允许向队列提交alloc最大数
     */
    public int getMaxPendingAlloc()
    {
        return maxPendingAlloc;
    }

    /**
     * @param vMaxPendingAlloc 允许向队列提交alloc最大数
     */
    public void setMaxPendingAlloc(int vMaxPendingAlloc)
    {
        this.maxPendingAlloc = vMaxPendingAlloc;
    }

    /**
     * @return allocOrderPolicy 队列内排序算法FIFO或者swap
     */
    public SSAllocOrderPolicyEnum getAllocOrderPolicy()
    {
        return allocOrderPolicy;
    }

    /**
     * @param vAllocOrderPolicy 队列内排序算法FIFO或者swap
     */
    public void setAllocOrderPolicy(SSAllocOrderPolicyEnum vAllocOrderPolicy)
    {
        this.allocOrderPolicy = vAllocOrderPolicy;
    }

    /**
     * @return defaultResourceSelect 此队列选择资源时所采用默认的节点选择字符串
     */
    public String getDefaultResourceSelect()
    {
        return defaultResourceSelect;
    }

    /**
     * @param vDefaultResourceSelect 此队列选择资源时所采用默认的节点选择字符串
     */
    public void setDefaultResourceSelect(String vDefaultResourceSelect)
    {
        this.defaultResourceSelect = vDefaultResourceSelect;
    }

    /**
     * @return childrenQueues 孩子队列的配置列表
     */
    public List<SSQueueConfig> getChildrenQueues()
    {
        return childrenQueues;
    }

    /**
     * @param vChildrenQueues 孩子队列的配置列表
     */
    public void setChildrenQueues(List<SSQueueConfig> vChildrenQueues)
    {
        // The given list is stored as is, and addChildrenQueues appends to whatever list is stored
        // here.
        this.childrenQueues = vChildrenQueues;
    }

    /**
     * @return maxMasterShare 允许队列资源上限到达集群比例
     */
    public double getMaxMasterShare()
    {
        return maxMasterShare;
    }

    /**
     * @param vMaxMasterShare 允许队列资源上限到达集群比例
     */
    public void setMaxMasterShare(double vMaxMasterShare)
    {
        this.maxMasterShare = vMaxMasterShare;
    }
    
    /**
     * Appends the item to both list and set only when the set lacks it, and returns true in both
     * branches. A duplicate is therefore ignored without a signal: adding "u1" twice leaves one
     * "u1" in the list.
     */
    private boolean addItem(String item, List<String> itemList, Set<String> itemSet)
    {
        if (itemSet.contains(item))
        {
            return true;
        }
        
        itemList.add(item);
        itemSet.add(item);
        
        return true;
    }
    
    private void updateItemSet(List<String> itemList, Set<String> itemSet)
    {
        // Clearing first drops names that are absent from the new list. addAll then collapses
        // duplicates, so the list ["a","a","b"] yields the set {a, b}.
        itemSet.clear();
        itemSet.addAll(itemList);
    }
    
    public boolean addUser(String user)
    {
        // Null is refused with false, and that is the only way these add methods return false,
        // since addItem returns true even for a repeat.
        if (null == user)
        {
            return false;
        }
        
        return addItem(user, this.users, this.userSet);
    }
    
    public boolean addUserGroup(String userGroup)
    {
        if (null == userGroup)
        {
            return false;
        }
        
        return addItem(userGroup, this.userGroups, this.userGroupSet);
    }    

    public boolean addAdmin(String admin)
    {
        if (null == admin)
        {
            return false;
        }
        
        return addItem(admin, this.admins, this.adminSet);
    }
    
    public boolean addAdminGroup(String adminGroup)
    {
        if (null == adminGroup)
        {
            return false;
        }
        
        return addItem(adminGroup, this.adminGroups, this.adminGroupSet);
    }     
    
    /**
     * Creates the child list on first use and appends children in call order. There is no
     * duplicate check here, unlike the user and admin lists.
     */
    public boolean addChildrenQueues(SSQueueConfig childrenQueue)
    {
        if (null == childrenQueue)
        {
            return false;
        }
        
        if (null == this.childrenQueues)
        {
            this.childrenQueues = new LinkedList<SSQueueConfig>();
        }
        
        this.childrenQueues.add(childrenQueue);
        
        return true;
    }
    
    public boolean isLeafConfiguration()
    {
        // A queue is a leaf when it has no child list or an empty one, so setChildrenQueues with
        // an empty list still yields a leaf.
        return (null == this.childrenQueues || this.childrenQueues.isEmpty());
    }

    /**
     * @return the maxAllocUnit
     */
    public Map<String, Integer> getMaxAllocUnit()
    {
        return maxAllocUnit;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // Children are printed through their own toString, so the output nests to the full depth
        // of the tree.
        return "SSQueueConfig [name=" + name + ", description=" + description
                + ", users=" + users + ", userGroups=" + userGroups
                + ", userSet=" + userSet + ", userGroupSet=" + userGroupSet
                + ", admins=" + admins + ", adminSet=" + adminSet
                + ", adminGroups=" + adminGroups + ", adminGroupSet="
                + adminGroupSet + ", maxRunningAlloc=" + maxRunningAlloc
                + ", maxRunningAllocPerUser=" + maxRunningAllocPerUser
                + ", maxAllocUnit=" + maxAllocUnit + ", maxMasterShare="
                + maxMasterShare + ", allocOrderPolicy=" + allocOrderPolicy
                + ", defaultResourceSelect=" + defaultResourceSelect
                + ", childrenQueues=" + childrenQueues + ", activeState="
                + activeState + ", openState=" + openState + "]";
    }

    /**
     * @param vMaxAllocUnit the maxAllocUnit to set
     */
    public void setMaxAllocUnit(Map<String, Integer> vMaxAllocUnit)
    {
        this.maxAllocUnit = vMaxAllocUnit;
    }
    
    /**
     * Creates the map on the first call. A repeated key overwrites, so addMaxAllocUnit("cpu", 2)
     * then ("cpu", 4) leaves cpu mapped to 4.
     */
    public void addMaxAllocUnit(String key, int value)
    {
        if (null == this.maxAllocUnit)
        {
            this.maxAllocUnit = new HashMap<String, Integer>();
        }
        
        this.maxAllocUnit.put(key, value);
    }

    /**
     * @return the userGroups
     */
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
        // Same two steps as setUsers, applied to user groups and userGroupSet.
        this.userGroups = CommonUtility.checkAndGetValue(userGroups);
        updateItemSet(this.userGroups, this.userGroupSet);
    }

    /**
     * @return the adminGroups
     */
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
        // Same two steps as setUsers, applied to admin groups and adminGroupSet.
        this.adminGroups = CommonUtility.checkAndGetValue(adminGroups);
        updateItemSet(this.adminGroups, this.adminGroupSet);
    }

    /**
     * @return the activeState
     */
    public SSActiveStateEnum getActiveState()
    {
        return activeState;
    }

    /**
     * @param vActiveState the activeState to set
     */
    public void setActiveState(SSActiveStateEnum vActiveState)
    {
        this.activeState = vActiveState;
    }

    /**
     * @return the openState
     */
    public SSOpenStateEnum getOpenState()
    {
        return openState;
    }

    /**
     * @param vOpenState the openState to set
     */
    public void setOpenState(SSOpenStateEnum vOpenState)
    {
        this.openState = vOpenState;
    }

}
