/*
 * Keeps a static map from queue name to that queue's submit and administer ACLs. Either
 * initQueueAcls overload rebuilds the map: one from the live queue tree, the other from a list of
 * queue info records. checkAccess walks a dotted queue name from the full name up through each
 * parent prefix and grants access if any level's ACL admits the user. getQueueAcl falls back to an
 * allow-all list for "root" and an allow-none list for any other unknown name. getUserAclInfo and
 * getQueueUserAclInfo build per-operation reports on top of these checks, and an init call must
 * come first because the map is null until then.
 */
package com.huawei.scheduler.superior.yarn.queue.acl;

import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.engine.query.SSQueueInfo;
import com.huawei.scheduler.superior.engine.queue.SSQueue;
import com.huawei.scheduler.superior.engine.queue.SSRootQueue;
import com.huawei.scheduler.superior.yarn.queue.SSYarnQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.security.UserGroupInformation;
import org.apache.hadoop.security.authorize.AccessControlList;
import org.apache.hadoop.yarn.api.records.QueueACL;
import org.apache.hadoop.yarn.api.records.QueueUserACLInfo;
import org.apache.hadoop.yarn.factories.RecordFactory;
import org.apache.hadoop.yarn.factory.providers.RecordFactoryProvider;

/** 
 * 权限队列
 */
public final class SSAclQueue
{
    /**
     * Shared by all static methods; it stays null until the first init call, and after that each
     * init clears and refills the same map instance.
     */
    private static Map<String, Map<QueueACL, AccessControlList>> queueAcls;
    
    // 私有化构造方法
    private SSAclQueue() {}
    
    /**
     * The "*" list admits every user; getQueueAcl returns it only for the queue named "root" when
     * that queue has no stored ACL.
     */
    private static final AccessControlList EVERYBODY_ACL = 
            new AccessControlList("*");

    /**
     * A blank list with no users or groups, which admits nobody; it is the fallback for every
     * unknown queue other than "root".
     */
    private static final AccessControlList NOBODY_ACL = new AccessControlList(
            " ");
    
    /**
     * Factory used by getUserAclInfo to create QueueUserACLInfo records.
     */
    protected static final RecordFactory RECORDFACTORY =
        RecordFactoryProvider.getRecordFactory(null);
    
    /**
     * <p>获取权限队列</p> 
     * <br>
     * 
     * @return <p>权限队列</p>
     */
    public static Map<String, Map<QueueACL, AccessControlList>> getQueueAcls()
    {
        return queueAcls;
    }
    
    /**
     * <p>初始化检测队列权限</p>
     * <br>
     * 
     * @param root <p>根队列</p> 
     */
    public static synchronized void initQueueAcls(SSRootQueue root)
    {
        // 只有当是根队列的时候才可以调用这个初始化接口
        if (root.isRootQueue())
        {
            // The existing map is cleared rather than replaced, so a reference obtained earlier
            // through getQueueAcls sees the rebuilt contents.
            if (queueAcls != null)
            {
                queueAcls.clear();
            }
            else
            {
                queueAcls = new HashMap<String, Map<QueueACL, AccessControlList>>();
            }
            List<SSQueue> resultList = new ArrayList<SSQueue>();
            // Fills resultList from the tree; each collected queue then gets one entry keyed by
            // its name.
            root.getAllChildQueue(resultList);
            for (SSQueue queue : resultList)
            {
                Map<QueueACL, AccessControlList> acls =
                        new HashMap<QueueACL, AccessControlList>();
                // The comma-joined users form the user half and the comma-joined groups form the
                // group half of the Hadoop ACL; the same pattern builds the admin ACL below.
                acls.put(QueueACL.SUBMIT_APPLICATIONS,
                        new AccessControlList(CommonUtility.stringJoin(
                                queue.getUsers(), ","), CommonUtility.stringJoin(
                                queue.getUserGroups(), ",")));
                acls.put(QueueACL.ADMINISTER_QUEUE,
                        new AccessControlList(CommonUtility.stringJoin(
                                queue.getAdmins(), ","), CommonUtility.stringJoin(
                                queue.getAdminGroups(), ",")));
                // If two queues share a name, the later one in the list overwrites the earlier
                // entry.
                queueAcls.put(queue.getQueueName(), acls);
            }
        }
    }
    
    /**
     * Rebuilds the map from configuration info in the same way as the tree overload, but without a
     * root check, so every entry in the list is loaded.
     */
    public static synchronized void initQueueAcls(List<SSQueueInfo> queueInfoList)
    {
        if (queueAcls != null)
        {
            queueAcls.clear();
        }
        else
        {
            queueAcls = new HashMap<String, Map<QueueACL, AccessControlList>>();
        }
        for (SSQueueInfo queue : queueInfoList)
        {
            Map<QueueACL, AccessControlList> acls =
                    new HashMap<QueueACL, AccessControlList>();
            acls.put(QueueACL.SUBMIT_APPLICATIONS,
                    new AccessControlList(CommonUtility.stringJoin(
                            queue.getSSQueueConfInfo().getUsers(), ","), CommonUtility.stringJoin(
                            queue.getSSQueueConfInfo().getUserGroups(), ",")));
            acls.put(QueueACL.ADMINISTER_QUEUE,
                    new AccessControlList(CommonUtility.stringJoin(
                            queue.getSSQueueConfInfo().getAdmins(), ","), CommonUtility.stringJoin(
                            queue.getSSQueueConfInfo().getAdminGroups(), ",")));
            queueAcls.put(queue.getQueueName(), acls);
        }
    }
    
    /**
     * <p>核算权限队列</p>
     * <br>
     * 
     * @param user <p>用户组信息</p> 
     * @param acl <p>权限</p> 
     * @param queueName <p>队列名称</p>
     * 
     * @return <p>true:有权限；false：无权限</p>
     */
    public static boolean checkAccess(UserGroupInformation user, QueueACL acl,
            String queueName)
    {
        // Tests the full name first, then each shorter prefix ending before a dot. For "root.a.b"
        // the loop checks "root.a.b", then "root.a" (the dot at index 6), then "root" (the dot at
        // index 4), and stops when lastIndexOf returns -1.
        for (int i = queueName.length(); i != -1; i = queueName.lastIndexOf('.',
                i - 1))
        {
            String queue = queueName.substring(0, i);
            // A grant at any ancestor is enough, so a parent's ACL covers every queue below it,
            // and a "root" with no stored ACL admits everyone.
            if (getQueueAcl(queue, acl).isUserAllowed(user))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * <p>权限队列</p>
     * <br>
     * 
     * @param user <p>用户组信息</p>
     * @param acl <p>权限</p>
     * @param queueName <p>队列名称</p>
     * 
     * @return <p>true:有权限；false:无权限</p>
     */
    public static boolean hasAccess(UserGroupInformation user, QueueACL acl,
            String queueName)
    {

        return checkAccess(user, acl, queueName);
    }
    
    /**
     * <p>获取权限队列</p>
     * <br>
     * 
     * @param queueName <p>队列名称</p>
     * @param operation <p>队列操作</p>
     * 
     * @return <p>权限队列</p>
     */
    public static synchronized AccessControlList getQueueAcl(String queueName,
            QueueACL operation)
    {
        // Requires a prior initQueueAcls call, because queueAcls is null until then.
        Map<QueueACL, AccessControlList> acls = queueAcls.get(queueName);
        if (acls != null)
        {
            AccessControlList operationAcl = acls.get(operation);
            if (operationAcl != null)
            {
                return operationAcl;
            }
        }
        // Only a name with no map entry, or whose entry lacks this operation, reaches this point.
        return queueName.equals("root") ? EVERYBODY_ACL : NOBODY_ACL;
    }
    
    /**
     * 获取用户Acl信息
     * 
     * @param queueName
     *            队列名称
     * @param user
     *            用户
     * @return 用户Acl信息
     */
    public static QueueUserACLInfo getUserAclInfo(String queueName,
            UserGroupInformation user)
    {
        QueueUserACLInfo userAclInfo =
                RECORDFACTORY.newRecordInstance(QueueUserACLInfo.class);
        List<QueueACL> operations = new ArrayList<QueueACL>();
        // Each QueueACL value goes through the full ancestor walk, so the report lists every
        // operation granted at this queue or above it.
        for (QueueACL operation : QueueACL.values())
        {
            if (hasAccess(user, operation, queueName))
            {
                operations.add(operation);
            }
        }
        userAclInfo.setQueueName(queueName);
        userAclInfo.setUserAcls(operations);
        return userAclInfo;
    }
    
    /**
     * 获取队列用户Acl信息
     * 
     * @param queue
     *            队列
     * @param user
     *            用户
     * @return 用户Acl信息
     */
    public static List<QueueUserACLInfo> getQueueUserAclInfo(SSYarnQueue queue,
            UserGroupInformation user)
    {
        List<QueueUserACLInfo> userAcls = new ArrayList<QueueUserACLInfo>();
        // The parent's entry comes first, followed by its children depth-first, so the list
        // follows a pre-order walk of the tree.
        userAcls.add(SSAclQueue.getUserAclInfo(queue.getQueueName(), user));
        // Leaves end the recursion; children are not visited for them.
        if (!queue.isLeafQueue())
        {
            for (SSYarnQueue child : queue.getChildQueues())
            {
                userAcls.addAll(getQueueUserAclInfo(child, user));
            }
        }
        return userAcls;
    }
}
