/*
 * Binds a list of queues to XML for summary views. A queues root holds repeated queuelist
 * elements, each a WSQueueSimpleInfo. Each entry is flat, with no child queues, leaf flag or
 * configuration. It carries a name, four state strings, five counters, and resource amounts for
 * use, request, reservation, the queue maximum, and am_resource_maximum and am_resource_used.
 * Values are stored exactly as set; the effective states described on the fields are not derived
 * from the raw ones here.
 */
package com.huawei.scheduler.superior.common.webservice;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "queues")
@XmlAccessorType(XmlAccessType.FIELD)
public class WSQueues
{
    /**
     * Entries are repeated queuelist elements with no wrapper, marshalled in the list's iteration
     * order. A list of three queues yields three queuelist siblings under queues.
     */
    @XmlElement(name = "queuelist")
    private List<WSQueueSimpleInfo> queueList;

    /**
     * Returns the stored list without copying, so callers that sort or filter it change this
     * object's content. It is null unless set or filled.
     */
    public List<WSQueueSimpleInfo> getQueueList()
    {
        return queueList;
    }

    public void setQueueList(List<WSQueueSimpleInfo> vQueueList)
    {
        this.queueList = vQueueList;
    }

    /**
     * 
     * @功能描述: 简单数据信息
     *
     */
    @XmlRootElement(name = "queue")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSQueueSimpleInfo
    {
        /**
         * Shares its state, counter and use fields with WSQueueInfo.WSQueueDetail, but adds the
         * queue maximum and the two am_ resource fields. It drops the leaf flag and configuration.
         */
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

        /**
         * Primitive counters default to 0. A summary built from XML missing
         * number_running_application reports 0 running applications.
         */
        @XmlElement(name = "number_pending_application")
        private int numberPendingApplication;

        @XmlElement(name = "number_running_application")
        private int numberRunningApplication;

        @XmlElement(name = "number_pending_request")
        private int numberPendingRequest;

        @XmlElement(name = "number_running_container")
        private int numberRunningContainer;

        @XmlElement(name = "number_reserved_container")
        private int numberReservedContainer;

        @XmlElement(name = "resource_inuse")
        private WSResource resourceInuse;

        @XmlElement(name = "resource_request")
        private WSResource resourceRequest;

        @XmlElement(name = "resource_reserved")
        private WSResource resourceReserved;

        /**
         * No comparison with the use is made. For example, a resource_inuse above resource_maximum
         * is stored and marshalled unchanged.
         */
        @XmlElement(name = "resource_maximum")
        private WSResource resourceMaximum;
        
        /**
         * am_resource_maximum and am_resource_used form their own pair, held independently of
         * resource_inuse and resource_maximum.
         */
        @XmlElement(name = "am_resource_maximum")
        private WSResource amResourceMaximum;
        
        @XmlElement(name = "am_resource_used")
        private WSResource amResourceUsed;

        

        public WSResource getResourceMaximum() {
			return resourceMaximum;
		}

		/**
		 * The parameter shadows the field, so the this. prefix is what makes the assignment reach
		 * the field. The same pattern applies to the two setters that follow.
		 */
		public void setResourceMaximum(WSResource resourceMaximum) {
			this.resourceMaximum = resourceMaximum;
		}

		public WSResource getAmResourceMaximum() {
			return amResourceMaximum;
		}

		public void setAmResourceMaximum(WSResource amResourceMaximum) {
			this.amResourceMaximum = amResourceMaximum;
		}

		public WSResource getAmResourceUsed() {
			return amResourceUsed;
		}

		public void setAmResourceUsed(WSResource amResourceUsed) {
			this.amResourceUsed = amResourceUsed;
		}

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
         * Despite the EOpenState spelling, field access binds eopenState under eopen_state;
         * renaming the accessor does not change the XML.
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
         * Returns the primitive count, so a value that was never set comes back as 0 rather than
         * null.
         */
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

        public int getNumberRunningContainer()
        {
            return numberRunningContainer;
        }

        public void setNumberRunningContainer(
                int vNumberRunningContainer)
        {
            this.numberRunningContainer = vNumberRunningContainer;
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

        public WSResource getResourceInuse()
        {
            return resourceInuse;
        }

        /**
         * Stores the given reference without copying, so later changes to that WSResource show
         * through this entry.
         */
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
    }
}
