/*
 * Carries user and user-group settings and a block of defaults as one XML document rooted at
 * users, mapped by JAXB from the fields. userlist and usergrouplist repeat once per entry without
 * a wrapper element, and defaults holds a single WSDefaultUser. WSDefaultUser and WSUserConf share
 * the maxrunningalloc, maxpendingalloc, description and defaultqueue elements, and WSUserConf adds
 * a name. Groups carry only name, description and defaultqueue, with no limits. Limits are
 * primitive ints, so an omitted element reads back as 0.
 */
package com.huawei.scheduler.superior.common.webservice;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 用户相关web service
 */
@XmlRootElement(name = "users")
@XmlAccessorType(XmlAccessType.FIELD)
public class WSUsersConf 
{

    /**
     * 用户条目配置
     */
    @XmlElement(name = "userlist")
    private List<WSUserConf> userlist;

    /**
     * 用户组条目配置
     */
    @XmlElement(name = "usergrouplist")
    private List<WSUserGroupConf> usergrouplist;

    /**
     * 默认配置信息
     */
    @XmlElement(name = "defaults")
    private WSDefaultUser defaults;


    /**
     * 获取userlist<br> 
     * 
     * 
     */
    public List<WSUserConf> getUserlist()
    {
        // Returns the stored list itself; it may be null when no userlist element appeared.
        return userlist;
    }


    /**
     * 设置userlist<br> 
     * 
     * @param vUserlist 
     */
    public void setUserlist(List<WSUserConf> vUserlist)
    {
        // Each entry marshals as its own userlist element, so three users yield three sibling
        // userlist elements.
        this.userlist = vUserlist;
    }

    
    /**
     * 获取usergrouplist<br> 
     * 
     * 
     */
    public List<WSUserGroupConf> getUsergrouplist()
    {
        // Group entries follow the same pattern, one usergrouplist element each, with the list
        // shared by reference.
        return usergrouplist;
    }

    
    /**
     * 设置usergrouplist<br> 
     * 
     * @param vUsergrouplist 
     */
    public void setUsergrouplist(List<WSUserGroupConf> vUsergrouplist)
    {
        this.usergrouplist = vUsergrouplist;
    }

    
    /**
     * 获取defaults<br> 
     * 
     * 
     */
    public WSDefaultUser getDefaults()
    {
        // Returns null when the document had no defaults element, so check for null before reading
        // limits from it.
        return defaults;
    }

    
    /**
     * 设置defaults<br> 
     * 
     * @param vDefaults 
     */
    public void setDefaults(WSDefaultUser vDefaults)
    {
        this.defaults = vDefaults;
    }

    /**
     * 默认用户配置信息
     */
    @XmlRootElement(name = "defaults")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSDefaultUser 
    {
        /**
         * 可以同时运行的申请数量
         */
        @XmlElement(name = "maxrunningalloc")
        private int maxRunningAlloc;

        /**
         * 每个用户可以等待资源的申请数量
         */
        @XmlElement(name = "maxpendingalloc")
        private int maxPendingAlloc;

        /**
         * 描述信息
         */
        @XmlElement(name = "description")
        private String description;

        /**
         * defaultqueue
         */
        @XmlElement(name = "defaultqueue")
        private String defaultQueue;


        /**
         * 获取maxRunningAlloc<br> 
         * 
         * 
         */
        public int getMaxRunningAlloc()
        {
            // Bound to maxrunningalloc; reads 0 when the element is missing, the same as an
            // explicit 0.
            return maxRunningAlloc;
        }

        
        /**
         * 设置maxRunningAlloc<br> 
         * 
         * @param vMaxRunningAlloc 
         */
        public void setMaxRunningAlloc(int vMaxRunningAlloc)
        {
            this.maxRunningAlloc = vMaxRunningAlloc;
        }

        
        /**
         * 获取maxPendingAlloc<br> 
         * 
         * 
         */
        public int getMaxPendingAlloc()
        {
            // Bound to maxpendingalloc, with the same 0-when-absent rule.
            return maxPendingAlloc;
        }

        
        /**
         * 设置maxPendingAlloc<br> 
         * 
         * @param vMaxPendingAlloc 
         */
        public void setMaxPendingAlloc(int vMaxPendingAlloc)
        {
            this.maxPendingAlloc = vMaxPendingAlloc;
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
         * @param vDescription 
         */
        public void setDescription(String vDescription)
        {
            this.description = vDescription;
        }

        
        /**
         * 获取defaultQueue<br> 
         * 
         * 
         */
        public String getDefaultQueue()
        {
            // defaultqueue holds a queue name as plain text; nothing here checks it against any
            // queue configuration.
            return defaultQueue;
        }

        
        /**
         * 设置defaultQueue<br> 
         * 
         * @param vDefaultQueue 
         */
        public void setDefaultQueue(String vDefaultQueue)
        {
            this.defaultQueue = vDefaultQueue;
        }
    }

    /**
     * 用户信息
     */
    @XmlRootElement(name = "user")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSUserConf 
    {
        /**
         * 用户的名称
         */
        @XmlElement(name = "name")
        private String name;

        /**
         * 可以同时运行的申请数量
         */
        @XmlElement(name = "maxrunningalloc")
        private int maxRunningAlloc;

        /**
         * 每个用户可以等待资源的申请数量
         */
        @XmlElement(name = "maxpendingalloc")
        private int maxPendingAlloc;

        /**
         * 描述信息
         */
        @XmlElement(name = "description")
        private String description;

        /**
         * defaultqueue
         */
        @XmlElement(name = "defaultqueue")
        private String defaultQueue;


        /**
         * 获取name<br> 
         * 
         * 
         */
        public String getName()
        {
            // Nothing enforces unique names across userlist, so duplicate names stay as separate
            // entries.
            return name;
        }

        /**
         * 设置name<br> 
         * 
         * @param vName 
         */
        public void setName(String vName)
        {
            this.name = vName;
        }

        
        /**
         * 获取maxRunningAlloc<br> 
         * 
         * 
         */
        public int getMaxRunningAlloc()
        {
            // Uses the same element name as the defaults block, so user entries and defaults share
            // one XML shape for their limits.
            return maxRunningAlloc;
        }

        
        /**
         * 设置maxRunningAlloc<br> 
         * 
         * @param vMaxRunningAlloc 
         */
        public void setMaxRunningAlloc(int vMaxRunningAlloc)
        {
            this.maxRunningAlloc = vMaxRunningAlloc;
        }

        
        /**
         * 获取maxPendingAlloc<br> 
         * 
         * 
         */
        public int getMaxPendingAlloc()
        {
            // Per-user pending limit; 0 when maxpendingalloc is absent.
            return maxPendingAlloc;
        }

        
        /**
         * 设置maxPendingAlloc<br> 
         * 
         * @param vMaxPendingAlloc 
         */
        public void setMaxPendingAlloc(int vMaxPendingAlloc)
        {
            this.maxPendingAlloc = vMaxPendingAlloc;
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
         * @param vDescription 
         */
        public void setDescription(String vDescription)
        {
            this.description = vDescription;
        }

        
        /**
         * 获取defaultQueue<br> 
         * 
         * 
         */
        public String getDefaultQueue()
        {
            // The per-user default queue is a separate string from the one in defaults; this class
            // does not choose between the two.
            return defaultQueue;
        }

        
        /**
         * 设置defaultQueue<br> 
         * 
         * @param vDefaultQueue 
         */
        public void setDefaultQueue(String vDefaultQueue)
        {
            this.defaultQueue = vDefaultQueue;
        }
    }


    /**
     * 用户组信息
     */
    @XmlRootElement(name = "usergroup")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSUserGroupConf 
    {
        /**
         * 用户组的名称
         */
        @XmlElement(name = "name")
        private String name;

        /**
         * 描述信息
         */
        @XmlElement(name = "description")
        private String description;

        /**
         * defaultqueue
         */
        @XmlElement(name = "defaultqueue")
        private String defaultQueue;

        /**
         * 获取name<br> 
         * 
         * 
         */
        public String getName()
        {
            // Group name from the name element; groups have no running or pending limits.
            return name;
        }

        /**
         * 设置name<br> 
         * 
         * @param vName 
         */
        public void setName(String vName)
        {
            this.name = vName;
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
         * @param vDescription 
         */
        public void setDescription(String vDescription)
        {
            this.description = vDescription;
        }

        
        /**
         * 获取defaultQueue<br> 
         * 
         * 
         */
        public String getDefaultQueue()
        {
            // The group's default queue is stored as text, without checks.
            return defaultQueue;
        }

        
        /**
         * 设置defaultQueue<br> 
         * 
         * @param vDefaultQueue 
         */
        public void setDefaultQueue(String vDefaultQueue)
        {
            this.defaultQueue = vDefaultQueue;
        }
    }

}
