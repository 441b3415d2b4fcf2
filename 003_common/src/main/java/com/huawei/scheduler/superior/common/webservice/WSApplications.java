/*
 * Defines the XML-bound shapes that the REST API uses for application data, using JAXB
 * annotations: a list wrapper of summary records, a single-record wrapper, and a detailed record
 * that nests demands, containers, blacklisted hosts, localities and reservations. The annotated
 * classes use field access, so JAXB reads and writes the private fields directly. The snake_case
 * names in @XmlElement decide the element names, while unannotated fields keep their Java names.
 * The four helper classes without annotations fall back to JAXB's default public-member access, so
 * their getter/setter pairs define their elements. Every class is a plain mutable holder with no
 * validation or derived values.
 */
package com.huawei.scheduler.superior.common.webservice;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * REST API models for applications.
 */

public class WSApplications {

    // WSApplicationLists
    @XmlRootElement(name = "applications")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSApplicationLists {

        /**
         * Under field access each list entry is written as a repeated "applicationlist" element
         * with no wrapping element, and a null list produces no elements at all.
         */
        @XmlElement(name = "applicationlist")
        private List<WSApplicationSimple> applicationList;

        public List<WSApplicationSimple> getApplicationList() {
            return applicationList;
        }

        public void setApplicationList(List<WSApplicationSimple> applicationList) {
            this.applicationList = applicationList;
        }
    }

    // WSApplicationSimple
    @XmlRootElement(name = "application")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSApplicationSimple implements Comparable<WSApplicationSimple> {

        private String id;

        private String queue;

        private String user;

        /**
         * The three resource fields reuse WSResource, so the summary nests the same structure for
         * requested, in-use and reserved amounts as the detailed WSApplication does.
         */
        @XmlElement(name = "resource_request")
        private WSResource resourceRequest;

        @XmlElement(name = "resource_inuse")
        private WSResource resourceInuse;

        @XmlElement(name = "resource_reserved")
        private WSResource resourceReserved;

        /**
         * Primitive counters cannot be null, so they are always written and read back as 0 when
         * the element is missing; a zero count and an absent one look the same.
         */
        @XmlElement(name = "number_running_container")
        private int numberRunningContainer;

        @XmlElement(name = "number_pending_request")
        private int numberPendingRequest;

        @XmlElement(name = "number_reserved_container")
        private int numberReservedContainer;

        /**
         * Sorts by plain String.compareTo on the id, which is lexicographic rather than numeric:
         * for "app_10" and "app_9" the first difference is '1' against '9', so "app_10" sorts
         * first. A null id on either side throws NullPointerException, so every element needs its
         * id set before a list is sorted.
         */
        @Override
        public int compareTo(WSApplicationSimple o) {
            return this.id.compareTo(o.id);
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getQueue() {
            return queue;
        }

        public void setQueue(String queue) {
            this.queue = queue;
        }

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public WSResource getResourceRequest() {
            return resourceRequest;
        }

        public void setResourceRequest(WSResource resourceRequest) {
            this.resourceRequest = resourceRequest;
        }

        public WSResource getResourceInuse() {
            return resourceInuse;
        }

        public void setResourceInuse(WSResource resourceInuse) {
            this.resourceInuse = resourceInuse;
        }

        public WSResource getResourceReserved() {
            return resourceReserved;
        }

        public void setResourceReserved(WSResource resourceReserved) {
            this.resourceReserved = resourceReserved;
        }

        public int getNumberRunningContainer() {
            return numberRunningContainer;
        }

        public void setNumberRunningContainer(int numberRunningContainer) {
            this.numberRunningContainer = numberRunningContainer;
        }

        public int getNumberPendingRequest() {
            return numberPendingRequest;
        }

        public void setNumberPendingRequest(int numberPendingRequest) {
            this.numberPendingRequest = numberPendingRequest;
        }

        public int getNumberReservedContainer() {
            return numberReservedContainer;
        }

        public void setNumberReservedContainer(int numberReservedContainer) {
            this.numberReservedContainer = numberReservedContainer;
        }
    }

    // WSApplicationSingle
    @XmlRootElement(name = "application")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSApplicationSingle {

        /**
         * Field access writes this as a child element named "application" inside the wrapper's own
         * "application" root, so the detailed record appears one level down.
         */
        private WSApplication application;

        public WSApplication getApplication() {
            return application;
        }

        public void setApplication(WSApplication application) {
            this.application = application;
        }
    }

    /**
     * Detailed form of an application, repeating every field of WSApplicationSimple and adding
     * blacklist, master container, demand and container lists. The two classes share no
     * superclass, so a field added to one has to be added to the other by hand to keep the summary
     * and detail shapes aligned.
     */
    @XmlRootElement(name = "application")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSApplication {

        private String id;

        private String queue;

        private String user;

        @XmlElement(name = "resource_request")
        private WSResource resourceRequest;

        @XmlElement(name = "resource_inuse")
        private WSResource resourceInuse;

        @XmlElement(name = "resource_reserved")
        private WSResource resourceReserved;

        @XmlElement(name = "number_running_container")
        private int numberRunningContainer;

        @XmlElement(name = "number_pending_request")
        private int numberPendingRequest;

        @XmlElement(name = "number_reserved_container")
        private int numberReservedContainer;

        /**
         * Each blacklisted host becomes a repeated "blacklist" element whose content comes from
         * WSBlackHost's getter/setter pair.
         */
        @XmlElement(name = "blacklist")
        private List<WSBlackHost> blackList;

        @XmlElement(name = "master_container_id")
        private String masterContainerId;

        /**
         * Unlike the other resource fields this is a plain string, not a nested WSResource, so its
         * text is written as-is.
         */
        @XmlElement(name = "master_container_resource")
        private String masterContainerRes;

        private List<WSDemand> demand;

        private List<WSContainer> containers;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getQueue() {
            return queue;
        }

        public void setQueue(String queue) {
            this.queue = queue;
        }

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public WSResource getResourceRequest() {
            return resourceRequest;
        }

        public void setResourceRequest(WSResource resourceRequest) {
            this.resourceRequest = resourceRequest;
        }

        public WSResource getResourceInuse() {
            return resourceInuse;
        }

        public void setResourceInuse(WSResource resourceInuse) {
            this.resourceInuse = resourceInuse;
        }

        public WSResource getResourceReserved() {
            return resourceReserved;
        }

        public void setResourceReserved(WSResource resourceReserved) {
            this.resourceReserved = resourceReserved;
        }

        public int getNumberRunningContainer() {
            return numberRunningContainer;
        }

        public void setNumberRunningContainer(int numberRunningContainer) {
            this.numberRunningContainer = numberRunningContainer;
        }

        public int getNumberPendingRequest() {
            return numberPendingRequest;
        }

        public void setNumberPendingRequest(int numberPendingRequest) {
            this.numberPendingRequest = numberPendingRequest;
        }

        public int getNumberReservedContainer() {
            return numberReservedContainer;
        }

        public void setNumberReservedContainer(int numberReservedContainer) {
            this.numberReservedContainer = numberReservedContainer;
        }

        public List<WSBlackHost> getBlackList() {
            return blackList;
        }

        public void setBlackList(List<WSBlackHost> blackList) {
            this.blackList = blackList;
        }

        public List<WSDemand> getDemand() {
            return demand;
        }

        public void setDemand(List<WSDemand> demand) {
            this.demand = demand;
        }

        public List<WSContainer> getContainers() {
            return containers;
        }

        public void setContainers(List<WSContainer> containers) {
            this.containers = containers;
        }

        public String getMasterContainerId() {
            return masterContainerId;
        }

        public void setMasterContainerId(String masterContainerId) {
            this.masterContainerId = masterContainerId;
        }

        public String getMasterContainerRes() {
            return masterContainerRes;
        }

        public void setMasterContainerRes(String masterContainerRes) {
            this.masterContainerRes = masterContainerRes;
        }
    }

    /**
     * Carries no JAXB annotations, so it binds through its public getResource/setResource pair,
     * giving a single "resource" child element.
     */
    public static class WSBlackHost {

        private String resource;

        public String getResource() {
            return resource;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }
    }

    /**
     * One entry of an application's demand list; the root name "demand" matches the element name
     * WSApplication uses for this field.
     */
    @XmlRootElement(name = "demand")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSDemand {

        private int priority;

        /**
         * The annotation sits on the field, so under field access the element is "ismaster"; the
         * isMaster/setMaster accessors play no part in the binding.
         */
        @XmlElement(name = "ismaster")
        private boolean isMaster;

        private WSResource capability;

        private int count;

        @XmlElement(name = "relaxlocality")
        private boolean relaxLocality;

        /**
         * Each locality entry becomes a repeated "locality" element, bound through WSLocality's
         * getters and setters.
         */
        private List<WSLocality> locality;

        @XmlElement(name = "resourceselect")
        private String resourceSelect;

        @XmlElement(name = "pending_reason")
        private String pendingReason;

        @XmlElement(name = "resource_reserved")
        private WSResource resourceReserved;

        /**
         * Each reservation becomes a repeated "reservations" element built from
         * WSReservationContainer's getter/setter pairs.
         */
        private List<WSReservationContainer> reservations;

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public boolean isMaster() {
            return isMaster;
        }

        public void setMaster(boolean master) {
            isMaster = master;
        }

        public WSResource getCapability() {
            return capability;
        }

        public void setCapability(WSResource capability) {
            this.capability = capability;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public boolean isRelaxLocality() {
            return relaxLocality;
        }

        public void setRelaxLocality(boolean relaxLocality) {
            this.relaxLocality = relaxLocality;
        }

        public List<WSLocality> getLocality() {
            return locality;
        }

        public void setLocality(List<WSLocality> locality) {
            this.locality = locality;
        }

        public String getResourceSelect() {
            return resourceSelect;
        }

        public void setResourceSelect(String resourceSelect) {
            this.resourceSelect = resourceSelect;
        }

        public String getPendingReason() {
            return pendingReason;
        }

        public void setPendingReason(String pendingReason) {
            this.pendingReason = pendingReason;
        }

        public WSResource getResourceReserved() {
            return resourceReserved;
        }

        public void setResourceReserved(WSResource resourceReserved) {
            this.resourceReserved = resourceReserved;
        }

        public List<WSReservationContainer> getReservations() {
            return reservations;
        }

        public void setReservations(List<WSReservationContainer> reservations) {
            this.reservations = reservations;
        }
    }

    /**
     * Binds through its public getter/setter pairs as id, resource and capability elements;
     * capability nests a full WSResource while resource stays a plain string.
     */
    public static class WSContainer {

        private String id;

        private String resource;

        private WSResource capability;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getResource() {
            return resource;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }

        public WSResource getCapability() {
            return capability;
        }

        public void setCapability(WSResource capability) {
            this.capability = capability;
        }
    }

    /**
     * Identified by id and resource string in the same way as WSContainer, but nests the reserved
     * amount as reserveAmount in place of capability.
     */
    public static class WSReservationContainer {

        private String id;

        private String resource;

        private WSResource reserveAmount;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getResource() {
            return resource;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }

        public WSResource getReserveAmount() {
            return reserveAmount;
        }

        public void setReserveAmount(WSResource reserveAmount) {
            this.reserveAmount = reserveAmount;
        }
    }

    /**
     * Binds by property as target, count and strict; the boolean property takes its name from
     * isStrict/setStrict, and count and strict read back as 0 and false when their elements are
     * absent.
     */
    public static class WSLocality {

        private String target;

        private int count;

        private boolean strict;

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public boolean isStrict() {
            return strict;
        }

        public void setStrict(boolean strict) {
            this.strict = strict;
        }
    }
}
