/*
 * Describes resource pools for XML exchange. The outer class only groups the static nested types,
 * and those are what JAXB binds. There is a list wrapper, a single-pool wrapper, the pool itself
 * with its members, zones and configuration, and small member and zone value classes. A pool
 * reports its member count in number_member independently of the members list, and its available
 * and total capacity as WSResource values in vcores and MB. The zone class's toString delegates to
 * WSResource.toString, so per-zone availability prints as readable text.
 */
package com.huawei.scheduler.superior.common.webservice;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 资源池的web service
 */
public class WSResourcePools
{
    /**
     * 资源池列表
     */
    @XmlRootElement(name = "resourcepools")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSResourcePoolList
    {
        /**
         * 资源池列表
         */
        @XmlElement(name = "resourcepool_list")
        private List<WSResourcePool> resourcePoolList;

        /**
         * 获取resourcePoolList<br> 
         * 
         * 
         */
        public List<WSResourcePool> getResourcePoolList()
        {
            // resourcepool_list repeats once per pool, with no wrapper element; the list may be
            // null when the document held no pools.
            return resourcePoolList;
        }

        /**
         * 设置resourcePoolList<br> 
         * 
         * @param vResourcePoolList resourcePoolList 
         */
        public void setResourcePoolList(List<WSResourcePool> vResourcePoolList)
        {
            // Keeps the caller's list by reference, so later edits to that list change what is
            // marshalled.
            this.resourcePoolList = vResourcePoolList;
        }
    }

    /**
     * 单个资源池
     */
    @XmlRootElement(name = "resourcepool")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSResourcePoolSingle
    {
        /**
         * 资源池
         */
        @XmlElement(name = "resourcepool")
        private WSResourcePool resourcePool;

        /**
         * 获取resourcePool<br> 
         *
         *
         */
        public WSResourcePool getResourcePool()
        {
            // WSResourcePoolSingle and WSResourcePool both use the root name resourcepool. A
            // single-pool document therefore nests one resourcepool element inside another.
            return resourcePool;
        }

        /**
         * 设置resourcePool<br>
         *
         * @param vResourcePool resourcePool
         */
        public void setResourcePool(WSResourcePool vResourcePool)
        {
            this.resourcePool = vResourcePool;
        }
    }

    /**
     * 资源池
     */
    @XmlRootElement(name = "resourcepool")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSResourcePool
    {
        /**
         * 资源池名
         */
        private String name;

        /**
         * 资源池描述
         */
        private String description;

        /**
         * 资源池包括的资源个数
         */
        @XmlElement(name = "number_member")
        private int numberMember;

        /**
         * 资源池包括的资源列表
         */
        private List<WSResourcePoolMember> members;

        /**
         * 资源池包括的资源分区
         */
        private List<WSResourcePoolZone> resourceZones;


        /**
         * 资源池的可用资源
         */
        @XmlElement(name = "available_resource")
        private WSResource availableResource;


        /**
         * 资源池的总资源
         */
        @XmlElement(name = "total_resource")
        private WSResource totalResource;

        /**
         * 配置
         */
        private WSResourcePoolConf configuration;

        /**
         * 获取name<br> 
         * 
         * 
         */
        public String getName()
        {
            // name and description carry no annotation, so they bind to elements with the field
            // names.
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
         * Returns the zones the pool spans, each paired with its own available resource. The field
         * is unannotated, so its elements are named resourceZones.
         */
        public List<WSResourcePoolZone> getResourceZones()
        {
            return resourceZones;
        }

        /**
         * Stores the list by reference; no copy is taken.
         */
        public void setResourceZones(List<WSResourcePoolZone> vZones)
        {
            this.resourceZones = vZones;
        }

        /**
         * 获取members<br> 
         * 
         * 
         */
        public List<WSResourcePoolMember> getMembers()
        {
            // Returns the live members list; elements are named members because the field has no
            // annotation.
            return members;
        }

        /**
         * 设置members<br> 
         * 
         * @param vMembers members 
         */
        public void setMembers(List<WSResourcePoolMember> vMembers)
        {

            this.members = vMembers;
        }
        
        /**
         * <默认构造函数>
         */
        public WSResourcePool()
        {
            
        }
        
        /**
         * 获取availableResource<br> 
         * 
         * 
         */
        public WSResource getAvailableResource()
        {
            // available_resource and total_resource are separate WSResource objects. Nothing here
            // checks that the available figure stays within the total.
            return availableResource;
        }

        /**
         * 设置availableResource<br> 
         * 
         * @param vAvailableResource availableResource 
         */
        public void setAvailableResource(WSResource vAvailableResource)
        {
            this.availableResource = vAvailableResource;
        }

        /**
         * 获取numberMember<br> 
         * 
         */
        public int getNumberMember()
        {
            // number_member is a plain int that nothing here derives from members. Whoever sets
            // one of them must keep the other consistent, and an absent element reads 0.
            return numberMember;
        }

        /**
         * 设置numberMember<br> 
         * 
         * @param vNumberMember members 
         */
        public void setNumberMember(int vNumberMember)
        {
            this.numberMember = vNumberMember;
        }
        
        /**
         * 获取TotalResource<br> 
         * 
         */
        public WSResource getTotalResource()
        {
            return totalResource;
        }

        /**
         * 设置totalResource<br> 
         * 
         * @param vTotalResource totalResource 
         */
        public void setTotalResource(WSResource vTotalResource)
        {
            this.totalResource = vTotalResource;
        }
        
        /**
         * 获取配置<br> 
         * 
         */
        public WSResourcePoolConf getConfiguration()
        {
            // The configuration is a separate WSResourcePoolConf under the element configuration;
            // it is null unless set or unmarshalled.
            return configuration;
        }

        /**
         * 设置配置<br> 
         * 
         * @param vConfiguration configuration 
         */
        public void setConfiguration(WSResourcePoolConf vConfiguration)
        {
            this.configuration = vConfiguration;
        }
    }

    /**
     * Names one resource in a pool. It has no access annotation, so its XML binding follows the
     * package or JAXB default, not the field rule used by the annotated types.
     */
    public static class WSResourcePoolMember
    {
        private String resource;

        /**
         * 获取resource<br> 
         * 
         * 
         */
        public String getResource()
        {
            return resource;
        }

        /**
         * 设置resource<br> 
         * 
         * @param vResource resource 
         */
        public void setResource(String vResource)
        {
            this.resource = vResource;
        }

        /**
         * @return 资源名
         * @see Object#toString()
         */
        @Override
        public String toString()
        {
            // Returns the bare resource name, so printing a members list shows only the names. It
            // returns null when no name was set.
            return resource;
        }
    }

    /**
     * Pairs a zone name with the resources still available in it, as listed inside a pool.
     */
    public static class WSResourcePoolZone
    {
        private String resourceZone;

        private WSResource availableResource;

        /**
         * 获取resourceZone<br> 
         * 
         * 
         */
        public String getResourceZone()
        {
            return resourceZone;
        }

        /**
         * 设置resourceZone<br> 
         * 
         * @param vZone resourceZone 
         */
        public void setResourceZone(String vZone)
        {
            this.resourceZone = vZone;
        }

        /**
         * 获取availableResource<br> 
         * 
         * 
         */
        public WSResource getAvailableResource()
        {
            return availableResource;
        }

        /**
         * 设置availableResource<br> 
         * 
         * @param vAvailableResource resource 
         */
        public void setAvailableResource(WSResource vAvailableResource)
        {
            this.availableResource = vAvailableResource;
        }

        /**
         * @return 资源分区及其可用资源
         * @see Object#toString()
         */
        @Override
        public String toString()
        {
            // Builds on WSResource.toString. For example, zone z1 with 4 vcores and 8192 MB gives
            // {z1: 4 vcores, 8192 MB memory}, and a missing availableResource prints as null
            // inside the braces.
            return "{" + resourceZone + ": " + availableResource + "}";
        }
    }

    /**
     * 资源池配置<br>
     */
    @XmlRootElement(name = "configuration")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSResourcePoolConf
    {
        /**
         * 资源列表
         */
        private List<WSResourcePoolMember> resources;
        /**
         * 资源选择策略
         */
        @XmlElement(name = "resource_select")
        private String resourceSelect;

        /**
         * 资源池主资源分区
         */
        private String primaryResourceZone;

        /**
         * Returns the name of the zone marked as primary. It is a plain string, and nothing checks
         * that it appears among the pool's zones.
         */
        public String getPrimaryResourceZone()
        {
            return primaryResourceZone;
        }

        /**
         * The parameter shares the field's name, so the this qualifier is what makes the
         * assignment reach the field.
         */
        public void setPrimaryResourceZone(String primaryResourceZone)
        {
            this.primaryResourceZone = primaryResourceZone;
        }

        /**
         * 获取resources<br> 
         * 
         * 
         */
        public List<WSResourcePoolMember> getResources()
        {
            // Configured resources under the element resources, kept apart from the pool's
            // reported members.
            return resources;
        }

        /**
         * 设置resources<br> 
         * 
         * @param vResources resources 
         */
        public void setResources(List<WSResourcePoolMember> vResources)
        {
            this.resources = vResources;
        }

        /**
         * 获取resourceSelect<br> 
         * 
         * 
         */
        public String getResourceSelect()
        {
            // Bound to resource_select; the policy text is stored as it arrives, without checks.
            return resourceSelect;
        }

        /**
         * 设置resourceSelect<br> 
         * 
         * @param vResourceSelect Select 
         */
        public void setResourceSelect(String vResourceSelect)
        {
            this.resourceSelect = vResourceSelect;
        }
    }
}
