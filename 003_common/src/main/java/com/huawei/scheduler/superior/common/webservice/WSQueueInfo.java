/*
 * Binds a detailed view of one queue to XML. A queue root wraps a WSQueueDetail, itself written as
 * a queue element, holding state strings, application, request and container counts, used,
 * requested and reserved WSResource amounts, a leaf flag and a WSQueueConf. WSQueueConf adds run
 * and pending limits, allocation settings, a maximum allocation unit, and user and admin access
 * lists made of WSQueueConfUser entries. The effective-state rules described on the fields are not
 * computed anywhere here, so whatever fills the object must supply consistent values.
 */
package com.huawei.scheduler.superior.common.webservice;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * @功能描述: 队列基本数据信息
 *
 */
@XmlRootElement(name = "queue")
@XmlAccessorType(XmlAccessType.FIELD)
public class WSQueueInfo
{
    /**
     * Written as a child element named queue after the field, so the document reads queue inside
     * queue. The two levels share a name and differ only by depth.
     */
    private WSQueueDetail queue;

    public WSQueueDetail getQueue()
    {
        return queue;
    }

    public void setQueue(WSQueueDetail vQueue)
    {
        this.queue = vQueue;
    }

    @XmlRootElement(name = "queue")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSQueueDetail
    {
        private String name;

        /**
         * 是否启用，区别于eopenState，当作业的父队列被隐藏此队列对作业不可见，但不影响队列本身的状态（以eopenState为准）
         * hidden/open
         */
        @XmlElement(name = "open_state")
        private String openState;

        /**
         * 队列状态，区别于eactiveState，当队列内资源满时，不影响队列状态（以eactiveState为准）
         * active/inactive
         */
        @XmlElement(name = "active_state")
        private String activeState;

        /**
         * The counters are primitive ints that default to 0. A missing number_pending_application
         * element and an explicit 0 read the same way, and the same holds for the other counters.
         */
        @XmlElement(name = "number_pending_application")
        private int numberPendingApplication;

        @XmlElement(name = "number_running_application")
        private int numberRunningApplication;

        /**
         * 该队列是否启用：
         * true 是，父队列与自己均有效 
         * false 否，(堆积)父队列或(隐藏)自己有一个无效
         * 
         * 若某个队列配置中open false 以及下面所有的队列 eopenState为false
         * 若某个队列配置中open true 而上层父队列有false eopenState 为false
         * 若某个队列配置中open true 而上层父队列也为true eopenState为true
         */
        @XmlElement(name = "eopen_state")
        private String eopenState;

        /**
         * 该队列是否活动：
         * true 活跃，父队列与自己均活跃 
         * false 堆积，(堆积)父队列或(堆积)自己有一个堆积
         */
        @XmlElement(name = "eactive_state")
        private String eactiveState;

        @XmlElement(name = "number_pending_request")
        private int numberPendingRequest;

        @XmlElement(name = "number_running_container")
        private int numberRunningContainer;

        @XmlElement(name = "number_reserved_container")
        private int numberReservedContainer;

        /**
         * resource_inuse, resource_request and resource_reserved are independent objects. Nothing
         * here checks that use plus reservation stays under any limit.
         */
        @XmlElement(name = "resource_inuse")
        private WSResource resourceInuse;

        @XmlElement(name = "resource_request")
        private WSResource resourceRequest;

        @XmlElement(name = "resource_reserved")
        private WSResource resourceReserved;

        /**
         * Has no initializer, but as a primitive it still defaults to false, matching the explicit
         * false in WSPolicies.WSPolicyQueue.
         */
        @XmlElement(name = "leaf_queue")
        private boolean isLeafQueue;

        /**
         * 队列配置信息
         */
        private WSQueueConf configuration;

        /**
         * 队列的名称
         * @return
         */
        public String getName()
        {
            return name;
        }

        public void setName(String vName)
        {
            this.name = vName;
        }

        /**
         * 队列是否处于活跃状态
         * @return
         */

        public String getActiveState()
        {
            return activeState;
        }

        public void setActiveState(String vActiveState)
        {
            this.activeState = vActiveState;
        }

        /**
         * 队列是否处于活跃状态，是否堆积
         * @return
         */
        public String getEActiveState()
        {
            return eactiveState;
        }

        /**
         * The accessor names use EActiveState, but field access binds the eactiveState field under
         * eactive_state. Renaming these methods or their EOpenState counterparts leaves the XML
         * unchanged.
         */
        public void setEActiveState(String vEactiveState)
        {
            this.eactiveState = vEactiveState;
        }

        /**
         * 队列是否处于开启状态，是否隐藏
         * @return
         */
        public String getEOpenState()
        {
            return eopenState;
        }

        public void setEOpenState(String vEopenState)
        {
            this.eopenState = vEopenState;
        }

        /**
         * 队列是否处于开启状态
         * @return
         */
        public String getOpenState()
        {
            return openState;
        }

        /**
         * Stores the raw open state only; setting it does not update eopenState for this queue or
         * its children.
         */
        public void setOpenState(String vOpenState)
        {
            this.openState = vOpenState;
        }

        public int getNumberPendingApplication()
        {
            return numberPendingApplication;
        }

        public void setNumberPendingApplication(
                int vNumberPendingApplication)
        {
            this.numberPendingApplication = vNumberPendingApplication;
        }

        public int getNumberRunningApplication()
        {
            return numberRunningApplication;
        }

        public void setNumberRunningApplication(
                int vNumberRunningApplication)
        {
            this.numberRunningApplication = vNumberRunningApplication;
        }

        public int getNumberPendingRequest()
        {
            return numberPendingRequest;
        }

        public void setNumberPendingRequest(
                int vNumberPendingRequest)
        {
            this.numberPendingRequest = vNumberPendingRequest;
        }

        public int getNumberReservedContainer()
        {
            return numberReservedContainer;
        }

        public void setNumberReservedContainer(
                int vNumberReservedContainer)
        {
            this.numberReservedContainer = vNumberReservedContainer;
        }

        public int getNumberRunningContainer()
        {
            return numberRunningContainer;
        }

        public void setNumberRunningContainer(
                int vNumberRunningContainer)
        {
            this.numberRunningContainer = vNumberRunningContainer;
        }

        /**
         * Returns the shared WSResource reference, so changing the returned object changes this
         * queue's reported use.
         */
        public WSResource getResourceInuse()
        {
            return resourceInuse;
        }

        public void setResourceInuse(WSResource vResourceInuse)
        {
            this.resourceInuse = vResourceInuse;
        }

        public WSResource getResourceRequest()
        {
            return resourceRequest;
        }

        public void setResourceRequest(WSResource vResourceRequest)
        {
            this.resourceRequest = vResourceRequest;
        }

        public WSResource getResourceReserved()
        {
            return resourceReserved;
        }

        public void setResourceReserved(
                WSResource vResourceReserved)
        {
            this.resourceReserved = vResourceReserved;
        }

        /**
         * 这个队列的配置信息
         * @return
         */
        public WSQueueConf getConfiguration()
        {
            return configuration;
        }

        public void setConfiguration(WSQueueConf vConfiguration)
        {
            this.configuration = vConfiguration;
        }

        /**
         * 此队列是否为底层队列
         * @return
         */
        public boolean isLeafQueue()
        {
            return isLeafQueue;
        }

        public void setLeafQueue(boolean vIsLeafQueue)
        {
            this.isLeafQueue = vIsLeafQueue;
        }
    }

    /**
     * Declares the root name queue, like the two classes above. Inside WSQueueDetail, however, it
     * is written under the configuration element named after that field.
     */
    @XmlRootElement(name = "queue")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSQueueConf
    {
        @XmlElement(name = "description")
        private String description;

        /**
         * max_running_application, max_pending_application and max_running_application_per_user
         * are primitive ints. An absent limit reads as 0, so code using them cannot tell an unset
         * limit from a zero limit.
         */
        @XmlElement(name = "max_running_application")
        private int maxRunningApplication;

        @XmlElement(name = "max_pending_application")
        private int maxPendingApplication;

        @XmlElement(name = "default_resource_select")
        private String defaultResourceSelect;

        /**
         * max_master_share, default_resource_select and allocation_order_policy are kept as text.
         * No allowed values are checked here.
         */
        @XmlElement(name = "max_master_share")
        private String maxMasterShare;

        @XmlElement(name = "allocation_order_policy")
        private String allocationOrderPolicy;

        @XmlElement(name = "max_running_application_per_user")
        private int maxRunningApplicationPerUser;

        /**
         * Stored as a resource amount rather than text, unlike the share-style settings above.
         */
        @XmlElement(name = "max_allocation_unit")
        private WSResource maxAllocationUnit;

        /**
         * user_acl and admin_acl are separate repeated elements, each entry a WSQueueConfUser. The
         * two lists are independent and may name the same user or group.
         */
        @XmlElement(name = "user_acl")
        private List<WSQueueConfUser> userAcl;

        @XmlElement(name = "admin_acl")
        private List<WSQueueConfUser> adminAcl;

        public int getMaxRunningApplication()
        {
            return maxRunningApplication;
        }

        public void setMaxRunningApplication(
                int vMaxRunningApplication)
        {
            this.maxRunningApplication = vMaxRunningApplication;
        }

        public int getMaxPendingApplication()
        {
            return maxPendingApplication;
        }

        public void setMaxPendingApplication(
                int vMaxPendingApplication)
        {
            this.maxPendingApplication = vMaxPendingApplication;
        }

        public String getAllocationOrderPolicy()
        {
            return allocationOrderPolicy;
        }

        public void setAllocationOrderPolicy(
                String vAllocationOrderPolicy)
        {
            this.allocationOrderPolicy = vAllocationOrderPolicy;
        }

        public String getDefaultResourceSelect()
        {
            return defaultResourceSelect;
        }

        public void setDefaultResourceSelect(
                String vDefaultResourceSelect)
        {
            this.defaultResourceSelect = vDefaultResourceSelect;
        }

        public String getMaxMasterShare()
        {
            return maxMasterShare;
        }

        public void setMaxMasterShare(String vMaxMasterShare)
        {
            this.maxMasterShare = vMaxMasterShare;
        }

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String vDescription)
        {
            this.description = vDescription;
        }

        public int getMaxRunningApplicationPerUser()
        {
            return maxRunningApplicationPerUser;
        }

        public void setMaxRunningApplicationPerUser(
                int vMaxRunningApplicationPerUser)
        {
            this.maxRunningApplicationPerUser = vMaxRunningApplicationPerUser;
        }

        public WSResource getMaxAllocationUnit()
        {
            return maxAllocationUnit;
        }

        public void setMaxAllocationUnit(
                WSResource vMaxAllocationUnit)
        {
            this.maxAllocationUnit = vMaxAllocationUnit;
        }

        /**
         * Returns the stored list itself, so adding to it edits this configuration's user access
         * list directly. It is null unless set or filled.
         */
        public List<WSQueueConfUser> getUserAcl()
        {
            return userAcl;
        }

        public void setUserAcl(List<WSQueueConfUser> vUserAcl)
        {
            this.userAcl = vUserAcl;
        }

        public List<WSQueueConfUser> getAdminAcl()
        {
            return adminAcl;
        }

        public void setAdminAcl(List<WSQueueConfUser> vAdminAcl)
        {
            this.adminAcl = vAdminAcl;
        }
    }

    public static class WSQueueConfUser
    {
        /**
         * The class has no class-level JAXB annotations, so its binding follows the package
         * default. An entry may carry a user, a group or both, and nothing here requires either to
         * be non-null.
         */
        private String user;

        private String group;

        public String getUser()
        {
            return user;
        }

        public void setUser(String vUser)
        {
            this.user = vUser;
        }

        public String getGroup()
        {
            return group;
        }

        public void setGroup(String vGroup)
        {
            this.group = vGroup;
        }
    }
}
