/*
 * Holds the XML-bound object tree for a resource-pool policy report. WSPolicySingle wraps one
 * WSPolicy, which carries the pool name, the total and available WSResource amounts, and a list of
 * top-level WSPolicyQueue entries. Each queue holds its runtime use and request, its reserve,
 * minimum and maximum resources, its WSPolicyQueueConf settings, and per-account usage. Child
 * queues reuse the same type, so nesting represents the queue hierarchy. The classes only store
 * and return references: nothing is checked, copied or derived, and no call order is required.
 */
package com.huawei.scheduler.superior.common.webservice;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Has no JAXB annotations and no fields; it only groups the nested classes. Each nested class is
 * static, so it can be created and bound without an outer instance.
 */
public class WSPolicies
{
    /**
     * Marshalling writes a policy element whose single child, named policy after the field, holds
     * the WSPolicy content. The pool data therefore sits one level below the document root, even
     * though WSPolicy declares the same root name.
     */
    @XmlRootElement(name = "policy")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSPolicySingle
    {
        private WSPolicy policy;

        public WSPolicy getPolicy()
        {
            return policy;
        }

        public void setPolicy(WSPolicy vPolicy)
        {
            this.policy = vPolicy;
        }
    }

    @XmlRootElement(name = "policy")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSPolicy
    {
        /**
         * Package-private and unannotated, but field access binds it anyway. Each top-level queue
         * becomes its own repeated queues element, with no wrapper around the list.
         */
        List<WSPolicyQueue> queues;

        @XmlElement(name = "resourcepool")
        private String resourcePool;

        /**
         * total_resource and available_resource are stored exactly as given. Nothing here ties the
         * available amount to the total.
         */
        @XmlElement(name = "total_resource")
        private WSResource totalResource;

        @XmlElement(name = "available_resource")
        private WSResource availableResource;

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
         * Returns the stored list itself, not a copy, so edits through it change this policy. It
         * is null unless it was set or filled by unmarshalling.
         */
        public List<WSPolicyQueue> getQueues()
        {
            return queues;
        }

        public void setQueues(List<WSPolicyQueue> vQueues)
        {
            this.queues = vQueues;
        }
    }

    /**
     * Describes one queue at runtime, and its queues field nests children of the same type. A tree
     * root → A → B marshals as queue content with a queues element for A, whose own queues element
     * holds B.
     */
    @XmlRootElement(name = "queue")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSPolicyQueue
    {
        private String name;

        @XmlElement(name = "resource_use")
        private WSResource resourceUse;

        @XmlElement(name = "resource_request")
        private WSResource resourceRequest;

        /**
         * Initialized to false, so a queue whose XML has no leaf_queue element, or one built
         * without calling setLeafQueue, reads as a non-leaf.
         */
        @XmlElement(name = "leaf_queue")
        private boolean isLeafQueue = false;

        /**
         * reserve, minimum and maximum are unannotated, so each binds as an element named after
         * its field. They hold resource amounts, while the configuration object keeps settings of
         * the same names as plain text.
         */
        private WSResource reserve;

        private WSResource minimum;

        private WSResource maximum;

        private WSPolicyQueueConf configuration;

        /**
         * Each account is a repeated user_accounts element carrying that account's own use and
         * request within this queue.
         */
        @XmlElement(name = "user_accounts")
        private List<WSPolicyQueueAccount> userAccounts;

        private List<WSPolicyQueue> queues;

        public String getName()
        {
            return name;
        }

        public void setName(String vName)
        {
            this.name = vName;
        }

        /**
         * Under field access the XML is read from and written to the field directly. Renaming this
         * getter or setter therefore does not change the leaf_queue element.
         */
        public boolean isLeafQueue()
        {
            return isLeafQueue;
        }

        public void setLeafQueue(boolean leafQueue)
        {
            isLeafQueue = leafQueue;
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

        public void setResourceRequest(
                WSResource vResourceRequest)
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

        public void setConfiguration(
                WSPolicyQueueConf vConfiguration)
        {
            this.configuration = vConfiguration;
        }

        public List<WSPolicyQueueAccount> getUserAccounts()
        {
            return userAccounts;
        }

        public void setUserAccounts(
                List<WSPolicyQueueAccount> vUserAccounts)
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
    }

    /**
     * 
     * @功能描述: 每个队列的配置信息
     *
     */
    @XmlRootElement(name = "configuration")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSPolicyQueueConf
    {
        /**
         * share, reserve, minimum and maximum are kept as raw text exactly as configured. No
         * parsing or unit handling happens here, so callers must interpret the format themselves.
         */
        private String share;

        private String reserve;

        private String minimum;

        private String maximum;

        /**
         * Holds one entry per user, written as repeated userpolicy elements.
         */
        @XmlElement(name = "userpolicy")
        private List<WSPolicyQueueConfUP> userPolicy;

        public String getReserve()
        {
            return reserve;
        }

        public void setReserve(String vReserve)
        {
            this.reserve = vReserve;
        }

        public String getShare()
        {
            return share;
        }

        public void setShare(String vShare)
        {
            this.share = vShare;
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

        public void setUserPolicy(
                List<WSPolicyQueueConfUP> vUserPolicy)
        {
            this.userPolicy = vUserPolicy;
        }
    }

    /**
     * 
     * @功能描述:每个用户在此队列中的配置信息
     *
     */
    public static class WSPolicyQueueConfUP
    {
        /**
         * The class has no class-level access annotation, so its XML binding follows the package
         * default rather than the field access its siblings use. Its three fields line up with
         * getter/setter pairs of the same names.
         */
        private String user;

        private String maximum;

        /**
         * A primitive double, so an unset weight reads as 0.0 and cannot be told apart from an
         * explicit zero. maximum stays text, like the queue-level limits.
         */
        private double weight;

        public String getUser()
        {
            return user;
        }

        public void setUser(String vUser)
        {
            this.user = vUser;
        }

        public String getMaximum()
        {
            return maximum;
        }

        public void setMaximum(String vMaximum)
        {
            this.maximum = vMaximum;
        }

        public double getWeight()
        {
            return weight;
        }

        public void setWeight(double vWeight)
        {
            this.weight = vWeight;
        }
    }

    /**
     * Uses the same root name, user_accounts, as the list element that holds it in WSPolicyQueue.
     * A lone account therefore marshals with the same tag it has inside a queue.
     */
    @XmlRootElement(name = "user_accounts")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSPolicyQueueAccount
    {
        private String name;

        @XmlElement(name = "resource_use")
        private WSResource resourceUse;

        @XmlElement(name = "resource_request")
        private WSResource resourceRequest;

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

        public void setResourceRequest(
                WSResource vResourceRequest)
        {
            this.resourceRequest = vResourceRequest;
        }
    }
}
