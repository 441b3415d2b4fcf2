/*
 * Describes one scheduler queue's state and settings as JAXB-bound data. WSQueueInfo wraps a
 * single WSQueueDetail, which holds open and active states, application, request and container
 * counts, in-use, requested and reserved WSResource amounts, a leaf flag and a WSQueueConf.
 * WSQueueConf adds application limits, policy strings, a maximum allocation unit, and user and
 * admin access lists of WSQueueConfUser entries. Every class is a plain holder whose accessors
 * read or replace one field, so nested objects and lists are shared with callers by reference.
 * Field access binds the first three classes, while WSQueueConfUser binds through its public
 * getter/setter pairs.
 */
package com.huawei.scheduler.superior.common.webservice;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The queue field uses its own name as its element name, so marshalling this root yields a queue
 * element inside another queue element. The nested classes below declare the same root name,
 * queue.
 */
@XmlRootElement(name="queue")
@XmlAccessorType(XmlAccessType.FIELD)
public class WSQueueInfo
{
    public WSQueueDetail getQueue()
    {
        return queue;
    }

    public void setQueue(WSQueueDetail vQueue)
    {
        this.queue = vQueue;
    }

    /**
     * This field is null until set; nothing here creates the detail object.
     */
    private WSQueueDetail queue;
    
    /**
     * The counts are primitive ints, so an absent element reads back as 0 and cannot be told apart
     * from a real zero. The state fields are free strings with no value check here.
     */
    @XmlRootElement(name="queue")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSQueueDetail
    {
        public String getName()
        {
            return name;
        }
        public void setName(String vName)
        {
            this.name = vName;
        }
        public String getOpenState()
        {
            return openState;
        }
        public void setOpenState(String vOpenState)
        {
            this.openState = vOpenState;
        }
        public String getActiveState()
        {
            return activeState;
        }
        public void setActiveState(String vActiveState)
        {
            this.activeState = vActiveState;
        }
        /**
         * The accessor names capitalise the E, while the field and element are named eopenState
         * and eopen_state. Under field access, only the element name affects binding.
         */
        public String getEOpenState()
        {
            return eopenState;
        }
        public void setEOpenState(String vEopenState)
        {
            this.eopenState = vEopenState;
        }
        public String getEActiveState()
        {
            return eactiveState;
        }
        public void setEActiveState(String vEactiveState)
        {
            this.eactiveState = vEactiveState;
        }
        /**
         * Counts pass through unchecked, so negative values from input are kept as they are.
         */
        public int getNumberPendingApplication()
        {
            return numberPendingApplication;
        }
        public void setNumberPendingApplication(int vNumberPendingApplication)
        {
            this.numberPendingApplication = vNumberPendingApplication;
        }
        public int getNumberRunningApplication()
        {
            return numberRunningApplication;
        }
        public void setNumberRunningApplication(int vNumberRunningApplication)
        {
            this.numberRunningApplication = vNumberRunningApplication;
        }
        public int getNumberPendingRequest()
        {
            return numberPendingRequest;
        }
        public void setNumberPendingRequest(int vNumberPendingRequest)
        {
            this.numberPendingRequest = vNumberPendingRequest;
        }
        public int getNumberRunningContainer()
        {
            return numberRunningContainer;
        }
        public void setNumberRunningContainer(int vNumberRunningContainer)
        {
            this.numberRunningContainer = vNumberRunningContainer;
        }
        public int getNumberReservedContainer()
        {
            return numberReservedContainer;
        }
        public void setNumberReservedContainer(int vNumberReservedContainer)
        {
            this.numberReservedContainer = vNumberReservedContainer;
        }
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
        public void setResourceReserved(WSResource vResourceReserved)
        {
            this.resourceReserved = vResourceReserved;
        }
        public WSQueueConf getConfiguration()
        {
            return configuration;
        }
        public void setConfiguration(WSQueueConf vConfiguration)
        {
            this.configuration = vConfiguration;
        }
        /**
         * Unlike in WSPolicyQueue, this flag has no initializer, but as a primitive it still
         * defaults to false.
         */
        public boolean isLeafQueue()
        {
            return isLeafQueue;
        }
        public void setLeafQueue(boolean vIsLeafQueue)
        {
            this.isLeafQueue = vIsLeafQueue;
        }
        /**
         * This field binds as an element named name; configuration is the only other field here
         * without an explicit element name.
         */
        private String name;
        @XmlElement(name="open_state")
        private String openState;
        @XmlElement(name="active_state")
        private String activeState;
        @XmlElement(name="eopen_state")
        private String eopenState;
        @XmlElement(name="eactive_state")
        private String eactiveState;
        @XmlElement(name="number_pending_application")
        private int numberPendingApplication;
        @XmlElement(name="number_running_application")
        private int numberRunningApplication;
        @XmlElement(name="number_pending_request")
        private int numberPendingRequest;
        @XmlElement(name="number_running_container")
        private int numberRunningContainer;
        @XmlElement(name="number_reserved_container")
        private int numberReservedContainer;
        @XmlElement(name="resource_inuse")
        private WSResource resourceInuse;
        @XmlElement(name="resource_request")
        private WSResource resourceRequest;
        @XmlElement(name="resource_reserved")
        private WSResource resourceReserved;
        @XmlElement(name="leaf_queue")
        private boolean isLeafQueue;
        /**
         * This field binds as an element named configuration, holding the WSQueueConf children.
         */
        private WSQueueConf configuration;
    }
    
    /**
     * Marshalled alone, this class also appears as a queue element. Inside WSQueueDetail, the
     * enclosing field names it configuration instead.
     */
    @XmlRootElement(name="queue")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSQueueConf
    {
        public int getMaxPendingApplication()
        {
            return maxPendingApplication;
        }
        public void setMaxPendingApplication(int vMaxPendingApplication)
        {
            this.maxPendingApplication = vMaxPendingApplication;
        }
        public int getMaxRunningApplication()
        {
            return maxRunningApplication;
        }
        public void setMaxRunningApplication(int vMaxRunningApplication)
        {
            this.maxRunningApplication = vMaxRunningApplication;
        }
        public String getAllocationOrderPolicy()
        {
            return allocationOrderPolicy;
        }
        public void setAllocationOrderPolicy(String vAllocationOrderPolicy)
        {
            this.allocationOrderPolicy = vAllocationOrderPolicy;
        }
        public String getDefaultResourceSelect()
        {
            return defaultResourceSelect;
        }
        public void setDefaultResourceSelect(String vDefaultResourceSelect)
        {
            this.defaultResourceSelect = vDefaultResourceSelect;
        }
        /**
         * The value is kept as the string that was read; no numeric parsing happens here.
         */
        public String getMaxMasterShare()
        {
            return maxMasterShare;
        }
        public void setMaxMasterShare(String vMaxMasterShare)
        {
            this.maxMasterShare = vMaxMasterShare;
        }
        public void setDescription(String vDescription)
        {
            this.description = vDescription;
        }
        public String getDescription()
        {
            return description;
        }
        /**
         * Like the other limits this field is primitive, so 0 results both from an explicit zero
         * and from a missing max_running_application_per_user element.
         */
        public int getMaxRunningApplicationPerUser()
        {
            return maxRunningApplicationPerUser;
        }
        public void setMaxRunningApplicationPerUser(int vMaxRunningApplicationPerUser)
        {
            this.maxRunningApplicationPerUser = vMaxRunningApplicationPerUser;
        }
        public WSResource getMaxAllocationUnit()
        {
            return maxAllocationUnit;
        }
        public void setMaxAllocationUnit(WSResource vMaxAllocationUnit)
        {
            this.maxAllocationUnit = vMaxAllocationUnit;
        }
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
        /**
         * The explicit name equals the field name, so this annotation leaves the element tag
         * unchanged.
         */
        @XmlElement(name="description")
        private String description;
        @XmlElement(name="max_pending_application")
        private int maxPendingApplication;
        @XmlElement(name="max_running_application")
        private int maxRunningApplication;
        @XmlElement(name="allocation_order_policy")
        private String allocationOrderPolicy;
        @XmlElement(name="default_resource_select")
        private String defaultResourceSelect;
        @XmlElement(name="max_master_share")
        private String maxMasterShare;
        @XmlElement(name="max_running_application_per_user")
        private int maxRunningApplicationPerUser;
        @XmlElement(name="max_allocation_unit")
        private WSResource maxAllocationUnit;
        /**
         * Each entry marshals as its own user_acl element with user and group children. No wrapper
         * surrounds the list, and nothing here creates it.
         */
        @XmlElement(name="user_acl")
        private List<WSQueueConfUser> userAcl;
        @XmlElement(name="admin_acl")
        private List<WSQueueConfUser> adminAcl;
    }
    
    /**
     * With no access annotation, the default public-member access binds user and group through
     * their getter/setter pairs. Either value may be null when an entry names only one of them.
     */
    public static class WSQueueConfUser
    {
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
        private String user;
        private String group;
    }
}
