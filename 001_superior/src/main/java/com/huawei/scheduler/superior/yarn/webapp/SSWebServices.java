/*
 * Exposes read-only REST endpoints under /ws/v1/sscheduler that report application, queue,
 * resource-pool, user and policy data taken from the scheduler engine. The constructor accepts
 * only a SuperiorYarnScheduler and captures the ResourceManager admin ACL. Application endpoints
 * filter or reject by per-application view rights, which means the owner ACL or administer rights
 * on the app's queue. Every other endpoint except the plain info call first passes checkAdminAcl.
 * Both checks let every caller through when Hadoop security is off, and both require an
 * authenticated principal when it is on.
 */
package com.huawei.scheduler.superior.yarn.webapp;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.huawei.scheduler.superior.common.SSInfo;
import com.huawei.scheduler.superior.common.webservice.WSApplications;
import com.huawei.scheduler.superior.common.webservice.WSPolicies;
import com.huawei.scheduler.superior.common.webservice.WSPoliciesConf;
import com.huawei.scheduler.superior.common.webservice.WSQueueInfo;
import com.huawei.scheduler.superior.common.webservice.WSQueues;
import com.huawei.scheduler.superior.common.webservice.WSQueuesConf;
import com.huawei.scheduler.superior.common.webservice.WSResourcePools;
import com.huawei.scheduler.superior.common.webservice.WSUsersConf;
import com.huawei.scheduler.superior.yarn.EngineScheduler;
import com.huawei.scheduler.superior.yarn.SuperiorYarnScheduler;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.hadoop.security.authorize.AccessControlList;
import org.apache.hadoop.security.authorize.AuthorizationException;
import org.apache.hadoop.yarn.api.records.ApplicationAccessType;
import org.apache.hadoop.yarn.api.records.ApplicationId;
import org.apache.hadoop.yarn.api.records.QueueACL;
import org.apache.hadoop.yarn.server.resourcemanager.ResourceManager;
import org.apache.hadoop.yarn.server.resourcemanager.rmapp.RMApp;
import org.apache.hadoop.yarn.util.ConverterUtils;
import org.apache.hadoop.yarn.webapp.ForbiddenException;
import org.apache.hadoop.yarn.webapp.NotFoundException;

/**
 * One instance serves all requests; its fields are set only in the constructor.
 */
@Singleton
@Path("/ws/v1/sscheduler")
public class SSWebServices
{
    // 成员变量
    private EngineScheduler sscheduler;
    
    /**
     * ACL of the ResourceManager admin service; checkAdminAcl tests callers against it.
     */
    private AccessControlList accessList;
    
    private final ResourceManager rm;
    
    private final Configuration conf;
    
    // 构造函数
    @Inject
    public SSWebServices(final ResourceManager rm, final Configuration conf)
    {
        // Any other scheduler type makes construction fail, so the endpoints never run without the
        // engine.
        if (rm.getResourceScheduler() instanceof SuperiorYarnScheduler)
        {
            this.sscheduler =
                    (EngineScheduler) rm.getResourceScheduler();
            this.accessList =
                    rm.getRMContext().getRMAdminService().getAccessControlList();
            this.conf = conf;
            this.rm = rm;
        }
        else
        {
            throw new RuntimeException(
                    "Invalid schedulder when using SSWebServices");
        }
    }
    
    /**
     * With usePrincipal set, the name comes from the authenticated principal instead of
     * getRemoteUser, and null is returned when there is no principal. Every caller passes true.
     */
    private UserGroupInformation getCallerUserGroupInformation(
            HttpServletRequest hsr, boolean usePrincipal)
    {
        String remoteUser = hsr.getRemoteUser();
        if (usePrincipal)
        {
            Principal princ = hsr.getUserPrincipal();
            remoteUser = princ == null ? null : princ.getName();
        }
        
        UserGroupInformation callerUGI = null;
        if (remoteUser != null)
        {
            // The UGI carries only the user name; the ACL checks resolve its groups from that
            // name.
            callerUGI = UserGroupInformation.createRemoteUser(remoteUser);
        }
        
        return callerUGI;
    }
    
    private void checkAdminAcl(HttpServletRequest hsr)
            throws AuthorizationException
    {
        // With security off, every caller is treated as an admin.
        if (!UserGroupInformation.isSecurityEnabled())
        {
            return;
        }
        
        UserGroupInformation callerUGI =
                getCallerUserGroupInformation(hsr, true);
        if (callerUGI == null)
        {
            String msg =
                    "Unable to obtain user name, user not authenticated";
            throw new AuthorizationException(msg);
        }
        
        // The anonymous static web user is rejected before the ACL check, so even an allow-all
        // admin ACL does not let it in.
        if (isStaticUser(callerUGI))
        {
            String msg =
                    "The default static user cannot carry out this operation.";
            throw new ForbiddenException(msg);
        }
        
        // Authenticated, non-static callers still need to be on the ResourceManager admin ACL, or
        // they get a 403.
        if (!this.accessList.isUserAllowed(callerUGI))
        {
            String user = callerUGI.getShortUserName();
            String msg =
                    "The user " + user + " doesn't have privilage to access.";
            throw new ForbiddenException(msg);
        }
    }
    
    private boolean isStaticUser(UserGroupInformation callerUGI)
    {
        // Reads the configured static web user name, with "dr.who" as the default; the comparison
        // is against the full user name.
        String staticUser =
                conf.get("hadoop.http.staticuser.user",
                        "dr.who");
        return staticUser.equals(callerUGI.getUserName());
    }
    
    private boolean canViewApp(HttpServletRequest hsr, ApplicationId appId,
            String appOwner, String appQueue)
            throws AuthorizationException
    {
        // With security off, every application is visible.
        if (!UserGroupInformation.isSecurityEnabled())
        {
            return true;
        }
        UserGroupInformation callerUGI =
                getCallerUserGroupInformation(hsr, true);
        
        if (callerUGI == null)
        {
            String msg =
                    "Unable to obtain user name, user not authenticated";
            throw new AuthorizationException(msg);
        }
        
        // Viewing is allowed if either check passes: the application ACL grants VIEW_APP for this
        // owner, or the caller may administer the app's queue.
        if (!rm.getApplicationACLsManager().checkAccess(callerUGI,
                ApplicationAccessType.VIEW_APP, appOwner, appId)
                && !rm.getQueueACLsManager().checkAccess(callerUGI,
                        QueueACL.ADMINISTER_QUEUE, appQueue))
        {
            return false;
        }
        return true;
    }
    
    /**
     * <p>调度器信息</p>
     * <br>
     * GET    http://<rm http address:port>/ws/v1/sscheduler
     * 
     * @return <p>调度器信息</p>
     */
    @GET
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    public SSInfo get()
    {
        return new SSInfo();
    }
    
    /**
     * <p>精简的应用信息列表</p>
     * <br>
     * GET    http://<rm http address:port>/ws/v1/sscheduler/applications/list
     * 
     * @return <p>精简的应用信息列表</p>
     */
    @GET
    @Path("/applications/list")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    public WSApplications.WSApplicationLists getApplicationLists(@Context HttpServletRequest hsr) throws AuthorizationException
    {
        // The engine's full list is filtered below to the applications this caller may view.
        WSApplications.WSApplicationLists apps = sscheduler.getWSApplicationShortInfos();
        if (apps != null && apps.getApplicationList() != null)
        {
            List<WSApplications.WSApplicationSimple> appList = new  ArrayList<WSApplications.WSApplicationSimple>();
            for (WSApplications.WSApplicationSimple app : apps.getApplicationList())
            {
                // canViewApp throws for an unauthenticated caller when security is on, so the
                // whole request fails instead of returning an empty list. A malformed id makes
                // toApplicationId throw IllegalArgumentException.
                if (canViewApp(hsr, ConverterUtils.toApplicationId(app.getId()), 
                        app.getUser(), app.getQueue()))
                {
                    appList.add(app);
                }
            }
            // The filtered list replaces the engine's list inside the returned object.
            apps.setApplicationList(appList);
            // Sorting uses the natural ordering of WSApplicationSimple.
            Collections.sort(apps.getApplicationList());
        }
        // Can be null if the engine returned no list object.
        return apps;
    }
    
    /**
     * <p>精简的应用信息</p>
     * <br>
     * GET    http://<rm http address:port>/ws/v1/sscheduler/applications/{application_id}
     * @param applicationId <p>应用程序ID</p>
     * 
     * @return <p>精简的应用信息</p>
     */
    @GET
    @Path("/applications/{application_id}")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    public WSApplications.WSApplicationSingle getApplicationById(@Context HttpServletRequest hsr,
            @PathParam("application_id")
            String applicationId) throws AuthorizationException
    {
        if (applicationId == null || applicationId.isEmpty())
        {
            throw new NotFoundException("ApplicationId is empty or null");
        }
        
        ApplicationId appId = null;
        try
        {
            // A malformed id is reported as 404 rather than as a server error.
            appId = ConverterUtils.toApplicationId(applicationId);
        } catch (IllegalArgumentException e)
        {
            throw new NotFoundException(e);
        }
        // The ResourceManager record supplies the owner and queue needed for the view check.
        RMApp rmapp = rm.getRMContext().getRMApps().get(appId);
        if (rmapp == null)
        {
            throw new NotFoundException(
                    "Application with id " + applicationId + " not found");
        }
        
        // A caller who is authenticated but lacks view rights gets 403; an unauthenticated caller
        // gets an AuthorizationException from canViewApp.
        if (!canViewApp(hsr, appId, rmapp.getUser(), rmapp.getQueue()))
        {
            String msg = "Access Forbidden for application " + applicationId;
            throw new ForbiddenException(msg);
        }
        
        // The detailed info comes from the engine, not from the RMApp that was just looked up.
        return sscheduler.getWSApplicationInfo(appId);
    }

    /**
     * <p>队列配置信息</p>
     * <br>
     * GET    http://<rm http address:port>/ws/v1/sscheduler/queuesconf/list
     * 
     * @return <p>队列配置信息</p>
     */
    @GET
    @Path("/queuesconf/list")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    public WSQueuesConf getQueuesConf(@Context HttpServletRequest hsr,
            @QueryParam("name") String name)
            throws AuthorizationException
    {
        // The name query parameter is passed through unchanged and is null when it is absent.
        checkAdminAcl(hsr);
        return sscheduler.getWSQueueConfInfos(name);
    }

    /**
     * <p>精简的队列信息列表</p>
     * <br>
     * GET    http://<rm http address:port>/ws/v1/sscheduler/queues/list
     * 
     * @return <p>精简的队列信息列表</p>
     */
    @GET
    @Path("/queues/list")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    public WSQueues getQueueLists(@Context HttpServletRequest hsr,
            @QueryParam("name") String name,
            @QueryParam("recursion") boolean isRecursion,
            @QueryParam("direct") boolean isDirect)
            throws AuthorizationException
    {
        // When absent, recursion and direct default to false.
        checkAdminAcl(hsr);
        return sscheduler.getWSQueueShortInfos(name, isRecursion, isDirect);
    }

    /**
     * <p>队列信息</p>
     * <br>
     * GET    http://<rm http address:port>/ws/v1/sscheduler/queues/{queuename}
     * @param queueName <p>队列名称</p>
     * 
     * @return <p>队列信息</p>
     */
    @GET
    @Path("/queues/{queuename}")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    public WSQueueInfo getQueueByName(@Context HttpServletRequest hsr,
            @PathParam("queuename")
            String queueName) throws AuthorizationException
    {
        // The admin check runs before input validation, so a non-admin gets 403 even for an empty
        // name.
        checkAdminAcl(hsr);
        if (queueName == null || queueName.isEmpty())
        {
            throw new NotFoundException("QueueName is empty or null");
        }
        
        // Whatever the engine returns, including null, is passed straight back.
        return sscheduler.getWSQueueInfo(queueName);
    }

    /**
     * <p>资源池信息列表</p>
     * <br>
     * GET    http://<rm http address:port>/ws/v1/sscheduler/resourcepools/list
     * 
     * @return <p>资源池信息列表</p>
     */
    @GET
    @Path("/resourcepools/list")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    public WSResourcePools.WSResourcePoolList getResourcePoolLists(@Context HttpServletRequest hsr) 
            throws AuthorizationException
    {
        // Only admins may list resource pools.
        checkAdminAcl(hsr);
        return sscheduler.getWSResourcePoolInfoList();    
    }

    /**
     * <p>资源池信息</p>
     * <br>
     * GET    http://<rm http address:port>/ws/v1/sscheduler/resourcepools/{resourcename}
     * @param resourceName <p>资源名称</p>
     * 
     * @return <p>资源池信息</p>
     */
    @GET
    @Path("/resourcepools/{resourcename}")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    public WSResourcePools.WSResourcePoolSingle getResourcePoolByName(@Context HttpServletRequest hsr,
            @PathParam("resourcename")
            String resourceName) throws AuthorizationException
    {
        // As with queues, the admin check comes before the empty-name check.
        checkAdminAcl(hsr);
        if (resourceName == null || resourceName.isEmpty())
        {
            throw new NotFoundException("ResourcePoolName is empty or null");
        }
        
        return sscheduler.getWSResourcePoolInfo(resourceName);
    }
    
    /**
     * <p>用户配置信息</p>
     * <br>
     * GET    http://<rm http address:port>/ws/v1/sscheduler/usersconf/list
     * 
     * @return <p>用户配置信息</p>
     */
    @GET
    @Path("/usersconf/list")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    public WSUsersConf getWSUserConfInfos(@Context HttpServletRequest hsr)
            throws AuthorizationException
    {
        // Only admins may read user configuration.
        checkAdminAcl(hsr);
        return sscheduler.getWSUserConfInfos();
    }
    
    /**
     * <p>策略配置信息</p>
     * <br>
     * GET    http://<rm http address:port>/ws/v1/sscheduler/policiesconf/list
     * @param name <p>名称</p>
     * 
     * @return <p>策略配置信息</p>
     */
    @GET
    @Path("/policiesconf/list")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    public WSPoliciesConf getWSPolicyConfInfos(@Context HttpServletRequest hsr,
            @QueryParam("name") String name)
            throws AuthorizationException
    {
        // The optional name is passed to the engine as is.
        checkAdminAcl(hsr);

        return sscheduler.getWSPolicyConfInfos(name);
    }
    /**
     * <p>策略XML配置信息</p>
     * <br>
     * GET    http://<rm http address:port>/ws/v1/sscheduler/policiesxmlconf/list
     * @param name <p>名称</p>
     * 
     * @return <p>策略XML配置信息</p>
     */
    @GET
    @Path("/policiesxmlconf/list")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    public WSPoliciesConf getWSPolicyXmlConfInfos(@Context HttpServletRequest hsr,
            @QueryParam("name") String name)
            throws AuthorizationException
    {
        // Same admin gate as the plain policy configuration endpoint; only the engine method
        // differs.
        checkAdminAcl(hsr);

        return sscheduler.getWSPolicyXmlConfInfos(name);
    }
    
    /**
     * <p>资源池策略信息</p>
     * <br>
     * GET    http://<rm http address:port>/ws/v1/sscheduler/policies/{resourcepool}
     * @param resourcePool <p>资源池</p>
     * 
     * @return <p>资源池策略信息</p>
     */
    @GET
    @Path("/policies/{resourcepool}")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    public WSPolicies.WSPolicySingle getPolicyPerPool(@Context HttpServletRequest hsr,
            @PathParam("resourcepool")
            String resourcePool) throws AuthorizationException
    {
        // Rejects non-admins before the pool name is validated.
        checkAdminAcl(hsr);
        if (resourcePool == null || resourcePool.isEmpty())
        {
            throw new NotFoundException("ResourcePoolName is empty or null");
        }

        WSPolicies.WSPolicySingle wspolicy = sscheduler.getWSPolicyInfo(resourcePool);
        // A null from the engine means no policy for that pool and is turned into a 404.
        if (wspolicy == null)
        {
            throw new NotFoundException("resource pool policy with resource" +
                    " pool name " + resourcePool + " not found");
        }
        return wspolicy;
    }
    
}
