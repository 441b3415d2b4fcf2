/*
 * Describes resource zones for XML exchange in three layers: a list wrapper rooted at
 * resourcezones, a single-zone wrapper, and the zone itself with its health flag, members and
 * capacity. Binding goes through the fields. Element names come from the annotations or, where
 * none is given, from the field names, so the health flag appears as isHealthy. The member count
 * and both resource figures are set independently of the members list.
 */
package com.huawei.scheduler.superior.common.webservice;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 资源分区的web service
 */
public class WSResourceZones
{

    /**
     * 资源分区列表
     */
    @XmlRootElement(name = "resourcezones")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSResourceZoneList
    {
        /**
         * 资源分区列表
         */
        @XmlElement(name = "resourcezone_list")
        private List<WSResourceZone> resourceZoneList;

        /**
         * 获取resourceZoneList<br> 
         * 
         * 
         */
        public List<WSResourceZone> getResourceZoneList()
        {
            // resourcezone_list repeats once per zone, with no wrapper; the list may be null when
            // the document held no zones.
            return resourceZoneList;
        }

        /**
         * 设置resourceZoneList<br> 
         * 
         * @param vResourceZoneList resourceZoneList 
         */
        public void setResourceZoneList(List<WSResourceZone> vResourceZoneList)
        {
            this.resourceZoneList = vResourceZoneList;
        }
    }

    /**
     * 单个资源分区
     */
    @XmlRootElement(name = "resourcezone")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSResourceZoneSingle
    {
        /**
         * 资源分区
         */
        @XmlElement(name = "resourcezone")
        private WSResourceZone resourceZone;

        /**
         * 获取resourceZone<br> 
         *
         *
         */
        public WSResourceZone getResourceZone()
        {
            // The wrapper and WSResourceZone share the root name resourcezone, so a single-zone
            // document nests one resourcezone element inside another.
            return resourceZone;
        }

        /**
         * 设置resourceZone<br>
         *
         * @param vResourceZone resourceZone
         */
        public void setResourceZone(WSResourceZone vResourceZone)
        {
            this.resourceZone = vResourceZone;
        }
    }

    /**
     * 资源分区
     */
    @XmlRootElement(name = "resourcezone")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSResourceZone
    {
        /**
         * 资源分区名
         */
        private String name;

        /**
         * 资源是否健康
         */
        private boolean isHealthy;

        /**
         * 资源分区包括的资源个数
         */
        @XmlElement(name = "number_member")
        private int numberMember;

        /**
         * 资源分区包括的资源列表
         */
        private List<WSResourceZoneMember> members;

        /**
         * 资源分区的可用资源
         */
        @XmlElement(name = "available_resource")
        private WSResource availableResource;

        /**
         * 资源分区的总资源
         */
        @XmlElement(name = "total_resource")
        private WSResource totalResource;

        /**
         * 获取name<br> 
         * 
         * 
         */
        public String getName()
        {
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
         * 获取isHealthy<br>
         *
         *
         */
        public boolean isHealthy()
        {
            // The flag is a primitive boolean, so an absent isHealthy element reads as false, the
            // same as an unhealthy zone.
            return isHealthy;
        }

        /**
         * 设置isHealthy<br>
         *
         * @param vIsHealthy isHealthy
         */
        public void setIsHealthy(boolean vIsHealthy)
        {
            // Binding goes through the field, so pairing isHealthy() with setIsHealthy() does not
            // affect the element name isHealthy.
            this.isHealthy = vIsHealthy;
        }

        /**
         * 获取members<br> 
         * 
         * 
         */
        public List<WSResourceZoneMember> getMembers()
        {
            // Returns the stored list itself; its elements are named members, and it may be null
            // when none were present.
            return members;
        }

        /**
         * 设置members<br> 
         * 
         * @param vMembers members 
         */
        public void setMembers(List<WSResourceZoneMember> vMembers)
        {

            this.members = vMembers;
        }

        /**
         * <默认构造函数>
         */
        public WSResourceZone()
        {

        }

        /**
         * 获取availableResource<br> 
         * 
         * 
         */
        public WSResource getAvailableResource()
        {
            // available_resource and total_resource are independent WSResource objects in vcores
            // and MB; nothing ties one to the other.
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
            // number_member is not computed from members and reads 0 when the element is absent.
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
    }

    /**
     * 资源分区成员
     */
    public static class WSResourceZoneMember
    {
        /**
         * Holds the resource name. This class has no access annotation, so its binding follows the
         * package or JAXB default.
         */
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
            // Returns just the resource name, or null when none was set, so lists of members print
            // as their names.
            return resource;
        }
    }
}
