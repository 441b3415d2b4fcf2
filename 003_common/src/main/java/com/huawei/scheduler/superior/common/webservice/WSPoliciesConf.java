/*
 * Binds the queue configuration of several resource pools to XML. A policies root holds one
 * WSPolicyConf per pool; each names its pool and lists top-level WSPolicyQueueConfInfo entries,
 * which nest child queues of the same type. Each queue entry carries share, reserve, minimum and
 * maximum as text, plus explicit per-user policies and separate weight/maximum settings for other
 * users and the default user. No resource amounts appear here, unlike the WSResource fields in
 * WSPolicies. Every value is stored exactly as set.
 */
package com.huawei.scheduler.superior.common.webservice;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "policies")
@XmlAccessorType(XmlAccessType.FIELD)
public class WSPoliciesConf
{
    /**
     * Each pool is written as a repeated policlist element directly under policies. Anything
     * producing or reading this XML must match the tag exactly as spelled here.
     */
    @XmlElement(name = "policlist")
    private List<WSPolicyConf> policyList;

    /**
     * Returns the stored list without copying. It is null unless it was set or filled by
     * unmarshalling.
     */
    public List<WSPolicyConf> getPolicyList()
    {
        return policyList;
    }

    public void setPolicyList(List<WSPolicyConf> vPolicyList)
    {
        this.policyList = vPolicyList;
    }

    @XmlRootElement(name = "policy")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSPolicyConf
    {
        /**
         * Bound despite package-private access and no annotation. Each top-level queue appears as
         * a repeated queues element inside the policy.
         */
        List<WSPolicyQueueConfInfo> queues;

        @XmlElement(name = "resourcepool")
        private String resourcePool;

        public String getResourcePool()
        {
            return resourcePool;
        }

        public void setResourcePool(String vResourcePool)
        {
            this.resourcePool = vResourcePool;
        }

        public List<WSPolicyQueueConfInfo> getQueues()
        {
            return queues;
        }

        public void setQueues(List<WSPolicyQueueConfInfo> vQueues)
        {
            this.queues = vQueues;
        }
    }

    /**
     * 
     * @功能描述: 队列页面的XML配置信息
     *
     */
    @XmlRootElement(name = "queue")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSPolicyQueueConfInfo
    {
        private String name;

        /**
         * Stored beside name with no link enforced between the two; each is a plain string set
         * independently.
         */
        private String fullname;

        private String share;

        private String reserve;

        private String minimum;

        private String maximum;

        /**
         * otherusers and defaultuser hold only a weight and a maximum, with no user field, unlike
         * the named entries in userPolicy.
         */
        private WSPolicyConfOthersUP otherusers;

        private WSPolicyConfDefaultUP defaultuser;

        @XmlElement(name = "userpolicy")
        private List<WSPolicyConfUP> userPolicy;

        /**
         * Child queues nest as queues elements inside this queue, so trees can be arbitrarily
         * deep. Because every level is the same type, the same getters walk each depth.
         */
        private List<WSPolicyQueueConfInfo> queues;

        public String getShare()
        {
            return share;
        }

        public void setShare(String vShare)
        {
            this.share = vShare;
        }

        public String getReserve()
        {
            return reserve;
        }

        public void setReserve(String vReserve)
        {
            this.reserve = vReserve;
        }

        public String getMinimum()
        {
            return minimum;
        }

        public void setMinimum(String vMinimum)
        {
            this.minimum = vMinimum;
        }

        public String getMaximum()
        {
            return maximum;
        }

        public void setMaximum(String vMaximum)
        {
            this.maximum = vMaximum;
        }

        public WSPolicyConfOthersUP getOtherusers()
        {
            return otherusers;
        }

        public void setOtherusers(WSPolicyConfOthersUP vOtherusers)
        {
            this.otherusers = vOtherusers;
        }

        public WSPolicyConfDefaultUP getDefaultuser()
        {
            return defaultuser;
        }

        public void setDefaultuser(WSPolicyConfDefaultUP vDefaultuser)
        {
            this.defaultuser = vDefaultuser;
        }

        public List<WSPolicyConfUP> getUserPolicy()
        {
            return userPolicy;
        }

        public void setUserPolicy(List<WSPolicyConfUP> vUserPolicy)
        {
            this.userPolicy = vUserPolicy;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String vName)
        {
            this.name = vName;
        }

        public String getFullname()
        {
            return fullname;
        }

        public void setFullname(String vFullname)
        {
            this.fullname = vFullname;
        }

        public List<WSPolicyQueueConfInfo> getQueues()
        {
            return queues;
        }

        public void setQueues(List<WSPolicyQueueConfInfo> vQueues)
        {
            this.queues = vQueues;
        }
    }

    public static class WSPolicyConfUP
    {
        /**
         * The class has no class-level annotations, so its XML follows the package default access;
         * its fields mirror the user, weight and maximum getter/setter pairs. An absent weight
         * reads as 0.0, the same as an explicit zero.
         */
        private String user;

        private double weight;

        private String maximum;

        public String getUser()
        {
            return user;
        }

        public void setUser(String vUser)
        {
            this.user = vUser;
        }

        public double getWeight()
        {
            return weight;
        }

        public void setWeight(double vWeight)
        {
            this.weight = vWeight;
        }

        public String getMaximum()
        {
            return maximum;
        }

        public void setMaximum(String vMaximum)
        {
            this.maximum = vMaximum;
        }
    }

    /**
     * Has the same two members as WSPolicyConfDefaultUP but is a distinct type. Changing one class
     * does not alter the other's XML.
     */
    public static class WSPolicyConfOthersUP
    {
        private double weight;

        private String maximum;

        public double getWeight()
        {
            return weight;
        }

        public void setWeight(double vWeight)
        {
            this.weight = vWeight;
        }

        public String getMaximum()
        {
            return maximum;
        }

        public void setMaximum(String vMaximum)
        {
            this.maximum = vMaximum;
        }
    }

    public static class WSPolicyConfDefaultUP
    {
        private double weight;

        private String maximum;

        public double getWeight()
        {
            return weight;
        }

        public void setWeight(double vWeight)
        {
            this.weight = vWeight;
        }

        public String getMaximum()
        {
            return maximum;
        }

        public void setMaximum(String vMaximum)
        {
            this.maximum = vMaximum;
        }
    }
}
