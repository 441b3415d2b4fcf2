/*
 * Models a host as a composite resource identified by its name and port, built through a fluent
 * Builder that collects name, port, rack, total and available resources, labels and status. The
 * constructor hands most builder values to the superclass, then sets port and rack and derives a
 * fixed unique id, which getUniqueId returns.
 */
package com.huawei.scheduler.superior.engine.compositeresource;

import com.huawei.scheduler.superior.engine.SSResource;

import java.util.List;

/**
 *  Composite Resource mapping to a host service, identified by resource name and port.
 */
public class SSHostResource extends SSCompositeResource {
    private int portNum;

    public int getPortNum() {
        return portNum;
    }

    public void setPortNum(int vPortNum) {
        portNum = vPortNum;
    }

    /**
     *  Builder for SSHostResource
     */
    public static class Builder {
        private String hostResourceName;
        /**
         * Stays 0 when portNum() is never called, so the id then ends in ":0".
         */
        private int hostPortNum;
        private String hostRackName;
        private SSResource hostTotalResource;
        private SSResource hostAvailableResource;
        private List<SSNodeLabels> hostLabels;
        private SSCompositeResourceStatus hostStatus;

        public Builder resourceName(String resName) {
            this.hostResourceName = resName;
            return this;
        }

        public Builder portNum(int portNum) {
            this.hostPortNum = portNum;
            return this;
        }

        public Builder rackName(String rack) {
            this.hostRackName = rack;
            return this;
        }

        public Builder totalResource(SSResource total) {
            this.hostTotalResource = total;
            return this;
        }

        public Builder availableResource(SSResource available) {
            this.hostAvailableResource = available;
            return this;
        }

        public Builder labels(List<SSNodeLabels> labels) {
            this.hostLabels = labels;
            return this;
        }

        public Builder status(SSCompositeResourceStatus status) {
            this.hostStatus = status;
            return this;
        }

        /**
         * Builder fields are read as they stand, so any setter left uncalled passes null, or 0 for
         * the port, to the constructor.
         */
        public SSHostResource build() {
            return new SSHostResource(this);
        }
    }

    private String id;

    /**
     * Joins name and port with a colon, for example "node1" and 8080 give "node1:8080"; a null
     * name becomes "null:8080" through string concatenation.
     */
    public static String generateId(String resourceName, int portNum) {
        return resourceName + ":" + portNum;
    }

    public SSHostResource(Builder builder) {
        super(builder.hostResourceName,
                builder.hostTotalResource,
                builder.hostAvailableResource,
                builder.hostLabels,
                builder.hostStatus);
        this.portNum = builder.hostPortNum;
        this.rack = builder.hostRackName;
        // Runs after super() and after portNum is assigned, so it uses the inherited resourceName
        // and the builder's port; the id is computed only here and setPortNum does not recompute
        // it.
        this.id = generateId(resourceName, portNum);
    }

    @Override
    public String getUniqueId() {
        return this.id;
    }

    @Override
    public String toString() {
        return "SSHostResource [portNum=" + portNum + ", rack=" + rack + ", id=" + id + ", resourceName="
                + resourceName + ", totalResource=" + totalResource + ", availableResource=" + availableResource
                + ", labels=" + labels + ", pool=" + pool + ", status=" + status + "]";
    }
}
