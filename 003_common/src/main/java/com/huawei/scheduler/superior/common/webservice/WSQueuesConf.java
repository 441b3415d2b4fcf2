/*
 * Carries one queue's configuration as an XML document for the web service layer. JAXB maps it
 * straight from the fields, not from the accessors. The root element queues holds a single queue
 * element. Each WSQueueConfInfo can hold further WSQueueConfInfo objects under repeated children
 * elements, so a whole queue hierarchy travels as one tree. List fields map to repeated sibling
 * elements with no wrapper, the numeric limits are plain ints, and the largest allocation unit
 * reuses WSResource. Objects come either from unmarshalling, which relies on the no-argument
 * constructors and on WSQueueConfInfo being a static nested class, or from calling the setters
 * before marshalling.
 */
package com.huawei.scheduler.superior.common.webservice;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 队列配置的web service
 */
@XmlRootElement(name = "queues")
@XmlAccessorType(XmlAccessType.FIELD)
public class WSQueuesConf
{

    /**
     * 队列配置
     */
    @XmlElement(name = "queue")
    private WSQueueConfInfo queue;

    /**
     * <默认构造函数>
     */
    public WSQueuesConf()
    {

    }

    /**
     * 获取队列配置
     *
     * @return 返回 value
     */
    public WSQueueConfInfo getQueue()
    {
        // Nothing initialises the field, so this returns null until it is set or unmarshalled; a
        // queues document without a queue element also leaves it null.
        return queue;
    }

    /**
     * 设置队列配置
     *
     * @param vQueue 要设置的 value
     */
    public void setQueue(WSQueueConfInfo vQueue)
    {
        // Stores the reference as given, so later changes made through the caller's object also
        // show up here and in any marshalled output.
        this.queue = vQueue;
    }


    /**
     * 队列配置信息
     */

    @XmlRootElement(name = "queue")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSQueueConfInfo
    {

        /**
         * 队列名
         */
        private String name;
        /**
         * 队列的全名
         */
        @XmlElement(name = "full_name")
        private String fullname;
        /**
         * 队列的开关状态
         */
        @XmlElement(name = "open_state")
        private String openState;
        /**
         * 队列的使用状态
         */
        @XmlElement(name = "active_state")
        private String activeState;
        /**
         * 队列的描述信息
         */
        @XmlElement(name = "description")
        private String description;
        /**
         * 队列中等待资源的申请数上限
         */
        @XmlElement(name = "max_pending_application")
        private int maxPendingApplication;
        /**
         * 队列中同时执行的申请数上限
         */
        @XmlElement(name = "max_running_application")
        private int maxRunningApplication;
        /**
         * 队列使用资源的分配策略
         */
        @XmlElement(name = "allocation_order_policy")
        private String allocationOrderPolicy;
        /**
         * 队列的默认资源选择策略
         */
        @XmlElement(name = "default_resource_select")
        private String defaultResourceSelect;
        /**
         * 队列的Master资源上限
         */
        @XmlElement(name = "max_master_share")
        private String maxMasterShare;
        /**
         * 队列中每个用户同时执行的申请数上限
         */
        @XmlElement(name = "max_running_application_per_user")
        private int maxRunningApplicationPerUser;
        /**
         * 队列的最大分配单元,包括cpu与内存
         */
        @XmlElement(name = "max_allocation_unit")
        private WSResource maxAllocationUnit;
        /**
         * 资源池列表
         */
        @XmlElement(name = "respools")
        private List<String> resPools;
        /**
         * 用户列表
         */
        @XmlElement(name = "user")
        private List<String> user;
        /**
         * 用户组列表
         */
        @XmlElement(name = "usergroup")
        private List<String> userGroup;
        /**
         * 管理者列表
         */
        @XmlElement(name = "admin")
        private List<String> admin;
        /**
         * 管理者组列表
         */
        @XmlElement(name = "admingroup")
        private List<String> adminGroup;
        /**
         * 子队列列表
         */
        @XmlElement(name = "children")
        private List<WSQueueConfInfo> childs;

        /**
         * 获取openState<br> 
         * 
         */
        public String getOpenState()
        {
            // open_state and active_state are kept as plain strings and are never checked here, so
            // whatever text the XML carried comes back unchanged.
            return openState;
        }

        /**
         * 设置openState<br> 
         * @param vOpenState state 
         */
        public void setOpenState(String vOpenState)
        {
            this.openState = vOpenState;
        }

        /**
         * 获取activeState<br> 
         * 
         */
        public String getActiveState()
        {
            return activeState;
        }

        /**
         * 设置activeState<br> 
         * @param vActiveState 
         */
        public void setActiveState(String vActiveState)
        {
            this.activeState = vActiveState;
        }

        /**
         * 获取maxPendingApplication<br> 
         * 
         */
        public int getMaxPendingApplication()
        {
            // Bound to max_pending_application. As a primitive int it reads 0 when the element is
            // absent, so callers cannot tell a missing limit from an explicit 0.
            return maxPendingApplication;
        }

        /**
         * 设置maxPendingApplication<br> 
         * 
         * @param vMaxPendingApplication 
         */
        public void setMaxPendingApplication(int vMaxPendingApplication)
        {
            this.maxPendingApplication = vMaxPendingApplication;
        }

        /**
         * 获取maxRunningApplication<br> 
         * 
         * 
         */
        public int getMaxRunningApplication()
        {
            // max_running_application follows the same int rule: 0 when the element is missing.
            return maxRunningApplication;
        }

        /**
         * 设置maxRunningApplication<br> 
         * 
         * @param vMaxRunningApplication 
         */
        public void setMaxRunningApplication(int vMaxRunningApplication)
        {
            this.maxRunningApplication = vMaxRunningApplication;
        }

        /**
         * 获取allocationOrderPolicy<br> 
         * 
         * 
         */
        public String getAllocationOrderPolicy()
        {
            // allocation_order_policy and default_resource_select are free strings; this class
            // neither validates them nor restricts them to a set of values.
            return allocationOrderPolicy;
        }

        /**
         * 设置allocationOrderPolicy<br> 
         * 
         * @param vAllocationOrderPolicy policy 
         */
        public void setAllocationOrderPolicy(String vAllocationOrderPolicy)
        {
            this.allocationOrderPolicy = vAllocationOrderPolicy;
        }

        /**
         * 获取defaultResourceSelect<br> 
         * 
         * 
         */
        public String getDefaultResourceSelect()
        {
            return defaultResourceSelect;
        }

        /**
         * 设置defaultResourceSelect<br> 
         * 
         * @param vDefaultResourceSelect select 
         */
        public void setDefaultResourceSelect(String vDefaultResourceSelect)
        {
            this.defaultResourceSelect = vDefaultResourceSelect;
        }

        /**
         * 获取maxMasterShare<br> 
         * 
         * 
         */
        public String getMaxMasterShare()
        {
            // max_master_share is typed as a string, not a number, so its text passes through
            // without parsing or range checks.
            return maxMasterShare;
        }

        /**
         * 设置maxMasterShare<br> 
         * 
         * @param vMaxMasterShare share 
         */
        public void setMaxMasterShare(String vMaxMasterShare)
        {
            this.maxMasterShare = vMaxMasterShare;
        }

        /**
         * 获取description<br> 
         * 
         * 
         */
        public String getDescription()
        {
            return description;
        }

        /**
         * 设置description<br> 
         * 
         * @param vDescription description 
         */
        public void setDescription(String vDescription)
        {
            this.description = vDescription;
        }

        /**
         * 获取maxRunningApplicationPerUser<br> 
         * 
         * 
         */
        public int getMaxRunningApplicationPerUser()
        {
            // Per-user limit from max_running_application_per_user, reading 0 when absent. Nothing
            // here relates it to the queue-wide running limit, so it may exceed that limit.
            return maxRunningApplicationPerUser;
        }

        /**
         * 设置maxRunningApplicationPerUser<br> 
         * 
         * @param vMaxRunningApplicationPerUser 
         */
        public void setMaxRunningApplicationPerUser(int vMaxRunningApplicationPerUser)
        {
            this.maxRunningApplicationPerUser = vMaxRunningApplicationPerUser;
        }

        /**
         * 获取maxAllocationUnit<br> 
         * 
         * 
         */
        public WSResource getMaxAllocationUnit()
        {
            // Returns a WSResource holding vcores and memory in MB, or null when
            // max_allocation_unit was absent. The object is returned as stored, not copied.
            return maxAllocationUnit;
        }

        /**
         * 设置maxAllocationUnit<br> 
         * 
         * @param vMaxAllocationUnit maxAllocationUnit 
         */
        public void setMaxAllocationUnit(WSResource vMaxAllocationUnit)
        {
            this.maxAllocationUnit = vMaxAllocationUnit;
        }

        /**
         * 获取name<br> 
         * 
         * 
         */
        public String getName()
        {
            // name has no annotation and so binds to an element called name, while fullname binds
            // to full_name. Nothing here keeps the two consistent with each other.
            return name;
        }

        /**
         * 设置name<br> 
         * 
         * @param vName name 
         */
        public void setName(String vName)
        {
            this.name = vName;
        }

        /**
         * 获取fullname<br> 
         * 
         * 
         */
        public String getFullname()
        {
            return fullname;
        }

        /**
         * 设置fullname<br> 
         * 
         * @param vFullname fullname 
         */
        public void setFullname(String vFullname)
        {
            this.fullname = vFullname;
        }

        /**
         * 获取user<br> 
         * 
         * 
         */
        public List<String> getUser()
        {
            // List getters return the field itself, so a caller who adds to the list changes this
            // object. The list may be null when no user element appeared, so check for null before
            // iterating.
            return user;
        }

        /**
         * 设置user<br> 
         * 
         * @param vUser user 
         */
        public void setUser(List<String> vUser)
        {
            // Each entry marshals as its own user element with no wrapper; a list of three names
            // yields three sibling user elements.
            this.user = vUser;
        }

        /**
         * 获取userGroup<br> 
         * 
         * 
         */
        public List<String> getUserGroup()
        {
            // usergroup, admin and admingroup follow the same pattern of repeated string elements
            // and shared list references.
            return userGroup;
        }

        /**
         * 设置userGroup<br> 
         * 
         * @param vUserGroup Group 
         */
        public void setUserGroup(List<String> vUserGroup)
        {
            this.userGroup = vUserGroup;
        }

        /**
         * 获取admin<br> 
         * 
         * 
         */
        public List<String> getAdmin()
        {
            return admin;
        }

        /**
         * 设置admin<br> 
         * 
         * @param vAdmin admin 
         */
        public void setAdmin(List<String> vAdmin)
        {
            this.admin = vAdmin;
        }

        /**
         * 获取adminGroup<br> 
         * 
         * 
         */
        public List<String> getAdminGroup()
        {
            return adminGroup;
        }

        /**
         * 设置AdminGroup<br> 
         * 
         * @param vAdminGroup adminGroup 
         */
        public void setAdminGroup(List<String> vAdminGroup)
        {
            this.adminGroup = vAdminGroup;
        }

        /**
         * 获取childs<br> 
         * 
         * 
         */
        public List<WSQueueConfInfo> getChilds()
        {
            // Each child is again a WSQueueConfInfo that may have its own children. Walking the
            // hierarchy therefore means recursing through getChilds until a null or empty list is
            // reached.
            return childs;
        }

        /**
         * 设置childs<br> 
         * 
         * @param vChilds childs 
         */
        public void setChilds(List<WSQueueConfInfo> vChilds)
        {
            // Replaces the whole child subtree at once. Children hold no link back to their
            // parent, so only the parent records the relation.
            this.childs = vChilds;
        }
        
        /**
         * <默认构造函数>
         */
        public WSQueueConfInfo()
        {

        }
        
        /**
         * 获取resPools<br> 
         * 
         * 
         */
        public List<String> getResPools()
        {
            // respools repeats once per pool name; the list may be null when no such element was
            // present.
            return resPools;
        }

        /**
         * 设置ResPools<br> 
         * 
         * @param vResPools resPools 
         */
        public void setResPools(List<String> vResPools)
        {
            this.resPools = vResPools;
        }
    }
}
