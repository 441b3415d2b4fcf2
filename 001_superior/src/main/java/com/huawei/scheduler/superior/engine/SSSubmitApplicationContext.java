/*
 * Carries the queue, user and user groups of an application submission, with a queue that can be
 * replaced and a return-message slot that a caller can fill in.
 */
package com.huawei.scheduler.superior.engine;

import java.util.List;

public class SSSubmitApplicationContext
{
    String queue;
    String user;
    List<String> userGroup;
    /**
     * Set only through setRetMsg; starts as null.
     */
    String retMsg;

    public List<String> getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(List<String> vUserGroup) {
        userGroup = vUserGroup;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String vRetMsg) {
        retMsg = vRetMsg;
    }

    public String getUser()
    {
        return user;
    }

    public void setQueue(String vQueue)
    {
        queue = vQueue;
    }

    public String getQueue() {return queue;}

    public SSSubmitApplicationContext(String queue,String user, List<String> userGroup) {
        this.queue = queue;
        this.user = user;
        this.userGroup = userGroup;
    }
}
