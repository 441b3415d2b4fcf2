/*
 * Holds JAXB-bound data classes that describe a resource pool's scheduling policy as a tree.
 * WSPolicySingle wraps one WSPolicy, which carries the pool name, total and available WSResource
 * amounts and a list of top-level WSPolicyQueue entries. Each queue nests child queues of the same
 * type, together with usage, request and limit resources, a WSPolicyQueueConf with per-user
 * WSPolicyQueueConfUP entries, and per-account WSPolicyQueueAccount usage. The classes hold no
 * logic: accessors only read or replace a field, so lists and nested objects are shared with
 * callers by reference. Binding runs over fields for the annotated classes, and over public
 * getter/setter pairs for WSPolicyQueueConfUP, which has no access annotation.
 */
package com.huawei.scheduler.superior.common.webservice;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

public class WSPolicies
{
    /**
     * The wrapped field has no element name of its own, so it binds as an element called policy.
     * Marshalling this root therefore gives a policy element nested inside another policy element,
     * and WSPolicy declares the same root name.
     */
    @XmlRootElement(name="policy")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSPolicySingle
    {
        /**
         * JAXB creates bound classes through a no-argument constructor when unmarshalling.
         */
        public WSPolicySingle()
        {
        }
        
        public WSPolicy getPolicy()
        {
            return policy;
        }

        public void setPolicy(WSPolicy vPolicy)
        {
            this.policy = vPolicy;
        }

        private WSPolicy policy;
    }
    
    /**
     * Field access binds the package-private queues field as well. With no name override, each
     * top-level queue appears as a repeated element named queues directly under policy, with no
     * wrapper element.
     */
    @XmlRootElement(name="policy")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSPolicy
    {
        public String getResourcePool()
        {
            return resourcePool;
        }
        public void setResourcePool(String vResourcePool)
        {
            this.resourcePool = vResourcePool;
        }
        public WSResource getTotalResource()
        {
            return totalResource;
        }
        public void setTotalResource(WSResource vTotalResource)
        {
            this.totalResource = vTotalResource;
        }
        public WSResource getAvailableResource()
        {
            return availableResource;
        }
        public void setAvailableResource(WSResource vAvailableResource)
        {
            this.availableResource = vAvailableResource;
        }
        /**
         * Returns the live list. The field starts null and nothing in this class creates it.
         */
        public List<WSPolicyQueue> getQueues()
        {
            return queues;
        }
        public void setQueues(List<WSPolicyQueue> vQueues)
        {
            this.queues = vQueues;
        }
        @XmlElement(name="resourcepool")
        private String        resourcePool;
        @XmlElement(name="total_resource")
        private WSResource    totalResource;
        @XmlElement(name="available_resource")
        private WSResource    availableResource;
        /**
         * Though unannotated and package-private, this field is still bound under field access,
         * using its own name queues.
         */
        List<WSPolicyQueue> queues;
    }
    
    /**
     * One node of the queue tree. The queues list holds children of this same type, so a hierarchy
     * of any depth marshals as nested queues elements. The isLeafQueue flag is carried separately
     * and is not derived from that list.
     */
    @XmlRootElement(name="queue")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSPolicyQueue
    {
        
        public String getName()
        {
            return name;
        }
        public void setName(String vName)
        {
            this.name = vName;
        }
        public boolean isLeafQueue()
        {
            return isLeafQueue;
        }
        public void setLeafQueue(boolean leafQueue)
        {
            this.isLeafQueue = leafQueue;
        }
        public WSResource getResourceUse()
        {
            return resourceUse;
        }
        public void setResourceUse(WSResource vResourceUse)
        {
            this.resourceUse = vResourceUse;
        }
        public WSResource getResourceRequest()
        {
            return resourceRequest;
        }
        public void setResourceRequest(WSResource vResourceRequest)
        {
            this.resourceRequest = vResourceRequest;
        }
        
        public WSResource getReserve()
        {
            return reserve;
        }
        public void setReserve(WSResource vReserve)
        {
            this.reserve = vReserve;
        }
        public WSResource getMinimum()
        {
            return minimum;
        }
        public void setMinimum(WSResource vMinimum)
        {
            this.minimum = vMinimum;
        }
        public WSResource getMaximum()
        {
            return maximum;
        }
        public void setMaximum(WSResource vMaximum)
        {
            this.maximum = vMaximum;
        }
        public WSPolicyQueueConf getConfiguration()
        {
            return configuration;
        }
        public void setConfiguration(WSPolicyQueueConf vConfiguration)
        {
            this.configuration = vConfiguration;
        }
        public List<WSPolicyQueueAccount> getUserAccounts()
        {
            return userAccounts;
        }
        public void setUserAccounts(List<WSPolicyQueueAccount> vUserAccounts)
        {
            this.userAccounts = vUserAccounts;
        }
        public List<WSPolicyQueue> getQueues()
        {
            return queues;
        }


        public void setQueues(List<WSPolicyQueue> vQueues)
        {
            this.queues = vQueues;
        }
        /**
         * The name, reserve, minimum, maximum, configuration and queues fields carry no element
         * annotation, so each binds under its field name.
         */
        private String               name;
        @XmlElement(name="resource_use")
        private WSResource           resourceUse;
        @XmlElement(name="resource_request")
        private WSResource           resourceRequest;
        /**
         * The explicit false matches the primitive default, so input lacking leaf_queue leaves the
         * flag false.
         */
        @XmlElement(name="leaf_queue")
        private boolean              isLeafQueue = false;
        private WSResource           reserve;
        private WSResource           minimum;
        private WSResource           maximum;
        private WSPolicyQueueConf    configuration;
        /**
         * Each account becomes its own user_accounts element, with no wrapper around the list.
         */
        @XmlElement(name="user_accounts")
        private List<WSPolicyQueueAccount> userAccounts;
        private List<WSPolicyQueue>  queues;
    }
    
    /**
     * The share and limit values are held as raw strings, not parsed or checked against the
     * WSResource limits of the owning queue. Each userpolicy element becomes one
     * WSPolicyQueueConfUP.
     */
    @XmlRootElement(name="configuration")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSPolicyQueueConf
    {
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
        public List<WSPolicyQueueConfUP> getUserPolicy()
        {
            return userPolicy;
        }
        public void setUserPolicy(List<WSPolicyQueueConfUP> vUserPolicy)
        {
            this.userPolicy = vUserPolicy;
        }
        private String                           share;
        private String                           reserve;
        private String                           minimum;
        private String                           maximum;
        @XmlElement(name="userpolicy")
        private List<WSPolicyQueueConfUP>        userPolicy;
    }
    
    /**
     * Without an access annotation the default public-member access applies, so user, weight and
     * maximum bind through their getter/setter pairs rather than through the fields.
     */
    public static class WSPolicyQueueConfUP
    {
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
        private String                   user;
        /**
         * This field is primitive, so an entry lacking a weight reads back as 0.0 rather than
         * null.
         */
        private double                   weight;
        private String                   maximum;
    }
    
    /**
     * The root name user_accounts matches the element name the owning queue gives its list, so the
     * same tag appears whether an account is marshalled alone or inside a queue.
     */
    @XmlRootElement(name="user_accounts")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSPolicyQueueAccount 
    {
        public String getName()
        {
            return name;
        }
        public void setName(String vName)
        {
            this.name = vName;
        }
        public WSResource getResourceUse()
        {
            return resourceUse;
        }
        public void setResourceUse(WSResource vResourceUse)
        {
            this.resourceUse = vResourceUse;
        }
        public WSResource getResourceRequest()
        {
            return resourceRequest;
        }
        public void setResourceRequest(WSResource vResourceRequest)
        {
            this.resourceRequest = vResourceRequest;
        }
        private String              name;
        @XmlElement(name="resource_use")
        private WSResource          resourceUse;
        @XmlElement(name="resource_request")
        private WSResource          resourceRequest;
    }
}
