/*
 * JAXB-mapped holder for a queue's state: a "queue" root element wraps a nested "state" element
 * whose open_state and active_state children bind to two strings. With FIELD access, JAXB binds
 * the private fields directly, not the accessors.
 */
package com.huawei.scheduler.superior.common.webservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * @功能描述: 队列状态（开放状态与激活状态）
 *
 */
@XmlRootElement(name = "queue")
@XmlAccessorType(XmlAccessType.FIELD)
public class WSQueueState
{
    /**
     * Stays null when the XML has no "state" child, so callers of getState must allow for null.
     */
    private WSQueueStateContent state;

    public WSQueueStateContent getState()
    {
        return state;
    }

    public void setState(WSQueueStateContent vState)
    {
        this.state = vState;
    }

    /**
     * Inside WSQueueState, this element's name comes from the field name "state".
     */
    @XmlRootElement(name = "state")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class WSQueueStateContent
    {
        /**
         * hidden/open
         */
        @XmlElement(name = "open_state")
        private String openState;

        /**
         * active/inactive
         */
        @XmlElement(name = "active_state")
        private String activeState;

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
    }
}
