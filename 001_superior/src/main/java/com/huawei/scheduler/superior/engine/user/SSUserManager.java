/*
 * Holds the scheduler's per-user allocation limits and default queues, built from the engine
 * configuration. init fills the group table, the named-user table and the static defaults. reinit
 * later applies a new configuration while keeping the existing user and group objects, so any
 * state they hold survives. Lookups go through getUser, which creates an unknown user on demand
 * with the current defaults. Unless the user's queue came from its own configuration, getUser also
 * resolves that queue from the first configured group the caller names. The allocation methods
 * forward to the resolved user, and the two limit checks read its maxima.
 */
package com.huawei.scheduler.superior.engine.user;

import com.huawei.scheduler.superior.engine.conf.SSConfig;
import com.huawei.scheduler.superior.engine.conf.user.SSNamedUserConfig;
import com.huawei.scheduler.superior.engine.conf.user.SSUserConfig;
import com.huawei.scheduler.superior.engine.conf.user.SSUserGroupConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * <p>Table of users.
 */
public class SSUserManager
{
    /**
     * 
     * <p>Logger.
     */
    private static final Log LOG = LogFactory.getLog(SSUserManager.class);
    
    /**
     * 
     * <p>User group table.
     */
    private Map<String, SSUserGroup> userGroupTab = new HashMap<String, SSUserGroup>();

    /**
     * 
     * <p>Named user table.
     */
    private Map<String, SSNamedUser> namedUserTab = new ConcurrentHashMap<String, SSNamedUser>();

    /**
     * 
     * <p>Just for reinit algorithm.
     */
    private Map<String, SSNamedUser> uninitNamedUserTab = new ConcurrentHashMap<String, SSNamedUser>();
    
    /**
     * Description given to users created on demand, to users reset because the configuration no
     * longer lists them, and to users whose queue is resolved without a matching group.
     */
    private static final String DEFAULT_DESCRIPTION = "Created by engine's user manager";

    /**
     * 
     * <p>Default queue for new user.
     */
    private static String defaultQueue = "";

    /**
     * Sentinel meaning "no queue given"; a user whose own queue equals it has its queue resolved
     * from groups or the manager default instead.
     */
    private static String undefinedQueue = "-";

    /**
     * Sentinel for an unset numeric limit; an entry holding it falls back to the current default,
     * e.g. an unset user maxRunningAlloc with a default of 10 becomes 10.
     */
    private static int undefinedNum = Integer.MIN_VALUE;
    
    /**
     * 
     * <p>Default max running allocation number of user.
     */
    private static int defaultMaxRunningAlloc = -1;

    /**
     * 
     * <p>Default max pending allocation number of user.
     */
    private static int defaultMaxPendingAlloc = -1;
    
    /**
     * 
     * @param vDefaultQueue default queue.
     */
    private static void setDefaultQueue(String vDefaultQueue)
    {
        // The defaults are static, so a value set through any manager instance is seen by every
        // instance and by every user created afterwards.
        defaultQueue = vDefaultQueue;
    }

    /**
     * 
     * @param maxRunningAlloc max running allocation.
     */
    private static void setDefaultMaxRunningAlloc(int maxRunningAlloc)
    {
        defaultMaxRunningAlloc = maxRunningAlloc;
    }

    /**
     * 
     * @param maxPendingAlloc max pending allocation.
     */
    private static void setDefaultMaxPendingAlloc(int maxPendingAlloc)
    {
        defaultMaxPendingAlloc = maxPendingAlloc;
    }
    
    /**
     * 
     * @param config engine config.
     */
    public void init(SSConfig config)
    {
        // Without a users section nothing is loaded and the defaults keep their current values;
        // init never clears the tables, so a second call merges into what is already there.
        if (config.getUsersConfig() != null)
        {
            SSUserConfig defaults = config.getUsersConfig().getDefaults();
            if (defaults != null)
            {
                // Each default is overwritten only when the configuration gives a real value, so
                // an unset entry leaves the prior value (-1 or the empty string at start).
                if (defaults.getMaxPendingAlloc() != undefinedNum)
                {
                    setDefaultMaxPendingAlloc(defaults.getMaxPendingAlloc());
                }
                if (defaults.getMaxRunningAlloc() != undefinedNum)
                {
                    setDefaultMaxRunningAlloc(defaults.getMaxRunningAlloc());
                }
                if (!defaults.getDefaultQueue().equals(undefinedQueue))
                {
                    setDefaultQueue(defaults.getDefaultQueue());
                }
            }
            if (LOG.isDebugEnabled())
            {
                LOG.debug("defaults configuration after init: MAXPENDING_ALLOC<" + defaultMaxPendingAlloc
                        + ">, MAXRUNNING_ALLOC<" + defaultMaxRunningAlloc + ">, DEFAULT_QUEUE<" + defaultQueue + ">.");
            }
            // Users are read after the defaults so that the fallbacks below pick up the defaults
            // just loaded.
            List<SSNamedUserConfig> users = config.getUsersConfig().getUsers();
            if (users != null && !users.isEmpty())
            {
                for (SSNamedUserConfig user : users)
                {
                    // The user's own queue is passed as given, which may be the "-" sentinel; that
                    // case is left for getUser to resolve from groups.
                    SSNamedUser namedUser = new SSNamedUser(user.getName(), 
                            user.getMaxRunningAlloc() == undefinedNum ? defaultMaxRunningAlloc : user.getMaxRunningAlloc(), 
                                    user.getMaxPendingAlloc() == undefinedNum ? defaultMaxPendingAlloc : user.getMaxPendingAlloc(), 
                                            user.getDescription(), user.getDefaultQueue());
                    // Marking the user as configured stops getUser from ever replacing this queue
                    // from group membership.
                    if (!user.getDefaultQueue().equals(undefinedQueue))
                    {
                        namedUser.setInitByUserConfig(true);
                    }
                    // A repeated user name replaces the earlier entry, so the last one in the list
                    // wins; the same holds for groups below.
                    namedUserTab.put(namedUser.getUserName(), namedUser);
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug("After init, user <" + namedUser.getUserName() + "> has MAXPENDING_ALLOC<"
                                + namedUser.getMaxPendingAlloc() + ">, MAXRUNNING_ALLOC<" + namedUser.getRunningAllocationNum()
                                + ">, DEFAULT_QUEUE<" + namedUser.getDefaultQueue() + ">.");
                    }
                }
            }
            List<SSUserGroupConfig> groups = config.getUsersConfig().getUserGroups();
            if (groups != null && !groups.isEmpty())
            {
                for (SSUserGroupConfig group : groups)
                {
                    SSUserGroup userGroup = new SSUserGroup(group.getName(), group.getDescription(), group.getDefaultQueue());
                    userGroupTab.put(userGroup.getGroupName(), userGroup);
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug("User group <" + userGroup.getGroupName() + "> has default queue <"
                                + userGroup.getDefaultQueue() + ">.");
                    }
                }
            }
        }
    }
    
    /**
     * Unlike init, missing parts of the new configuration reset state: absent defaults go back to
     * -1 and the empty string, and users no longer listed keep their objects but lose their
     * configured limits, queue and group.
     */
    public void reinit(SSConfig newConfig)
    {
        if (LOG.isTraceEnabled())
        {
            LOG.trace("Begin reinit user manager.");
        }
        if (newConfig.getUsersConfig() != null)
        {
            // defaults config
            SSUserConfig defaults = newConfig.getUsersConfig().getDefaults();
            if (defaults != null)
            {
                if (defaults.getMaxPendingAlloc() != undefinedNum)
                {
                    setDefaultMaxPendingAlloc(defaults.getMaxPendingAlloc());
                }
                if (defaults.getMaxRunningAlloc() != undefinedNum)
                {
                    setDefaultMaxRunningAlloc(defaults.getMaxRunningAlloc());
                }
                // An unset default queue resets to the empty string here rather than keeping the
                // previous value as init does.
                if (!defaults.getDefaultQueue().equals(undefinedQueue))
                {
                    setDefaultQueue(defaults.getDefaultQueue());
                }
                else
                {
                    setDefaultQueue("");
                }
            }
            else
            {
                // A missing defaults block restores the same values the fields start with.
                setDefaultMaxPendingAlloc(-1);
                setDefaultMaxRunningAlloc(-1);
                setDefaultQueue("");
            }
            if (LOG.isDebugEnabled())
            {
                LOG.debug("defaults configuration after reinit: MAXPENDING_ALLOC<" + defaultMaxPendingAlloc
                        + ">, MAXRUNNING_ALLOC<" + defaultMaxRunningAlloc + ">, DEFAULT_QUEUE<" + defaultQueue + ">.");
            }
            // user group config
            List<SSUserGroupConfig> groups = newConfig.getUsersConfig().getUserGroups();
            if (groups != null && !groups.isEmpty())
            {
                // Existing group objects are copied aside and reused by name so they are updated
                // in place; any group not named in the new list is not put back and is dropped.
                Map<String, SSUserGroup> tmpTab = new HashMap<String, SSUserGroup>(userGroupTab);
                userGroupTab.clear();
                for (SSUserGroupConfig group : groups)
                {
                    SSUserGroup userGroup = tmpTab.get(group.getName());
                    if (userGroup == null)
                    {
                        userGroup = new SSUserGroup(group.getName(), group.getDescription(), group.getDefaultQueue());
                    }
                    else
                    {
                        userGroup.setDescription(group.getDescription());
                        userGroup.setDefaultQueue(group.getDefaultQueue());
                    }
                    userGroupTab.put(userGroup.getGroupName(), userGroup);
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug("User group <" + userGroup.getGroupName() + "> has default queue <"
                                + userGroup.getDefaultQueue() + ">.");
                    }
                }
                // remove all delete user group instance
                tmpTab.clear();
            }
            else 
            {
                // An empty or absent group list removes every group, so later queue resolution
                // falls back to the manager default.
                userGroupTab.clear();
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("No user group configuration after reinit");
                }
            }
            // named user config
            List<SSNamedUserConfig> users = newConfig.getUsersConfig().getUsers();
            if (users != null && !users.isEmpty())
            {
                // Every current user is moved into the scratch table first; each configured name
                // is then taken out and reused, so what is left over is exactly the set of users
                // the new list no longer names.
                uninitNamedUserTab.putAll(namedUserTab);
                namedUserTab.clear();
                for (SSNamedUserConfig user : users)
                {
                    // remove rather than get, so each reused user leaves the scratch table and is
                    // not reset again below.
                    SSNamedUser namedUser = uninitNamedUserTab.remove(user.getName());
                    if (namedUser == null)
                    {
                        // add new
                        namedUser = new SSNamedUser(user.getName(), 
                                user.getMaxRunningAlloc() == undefinedNum ? defaultMaxRunningAlloc : user.getMaxRunningAlloc(), 
                                        user.getMaxPendingAlloc() == undefinedNum ? defaultMaxPendingAlloc : user.getMaxPendingAlloc(), 
                                                user.getDescription(), user.getDefaultQueue());
                    }
                    else
                    {
                        // Unset limits fall back to the defaults loaded at the start of reinit.
                        namedUser.setMaxPendingAlloc(user.getMaxPendingAlloc() == undefinedNum ? defaultMaxPendingAlloc : user.getMaxPendingAlloc());
                        namedUser.setMaxRunningAlloc(user.getMaxRunningAlloc() == undefinedNum ? defaultMaxRunningAlloc : user.getMaxRunningAlloc());
                        namedUser.setDescription(user.getDescription());
                        namedUser.setDefaultQueue(user.getDefaultQueue());
                        // Clearing the resolved group makes the next getUser with a group list
                        // resolve the queue again instead of returning early on the old group.
                        namedUser.setUserGroup(null);
                    }
                    // The configured flag is recomputed both ways, so a user whose queue is
                    // dropped from the configuration becomes eligible for group resolution again.
                    if (!user.getDefaultQueue().equals(undefinedQueue))
                    {
                        namedUser.setInitByUserConfig(true);
                    }
                    else 
                    {
                        namedUser.setInitByUserConfig(false);
                    }
                    namedUserTab.put(namedUser.getUserName(), namedUser);
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug("After reinit, user <" + namedUser.getUserName() + "> has MAXPENDING_ALLOC<"
                                + namedUser.getMaxPendingAlloc() + ">, MAXRUNNING_ALLOC<" + namedUser.getRunningAllocationNum()
                                + ">, DEFAULT_QUEUE<" + namedUser.getDefaultQueue() + ">.");
                    }
                }
                // Leftover users, whether from the previous configuration or created on demand,
                // are reset to defaults with the "-" queue and put back rather than discarded.
                if (!uninitNamedUserTab.isEmpty())
                {
                    // in oldTab not exist in configuration file, reset defaults
                    for (SSNamedUser namedUser : uninitNamedUserTab.values())
                    {
                        namedUser.setMaxRunningAlloc(defaultMaxRunningAlloc);
                        namedUser.setMaxPendingAlloc(defaultMaxPendingAlloc);
                        namedUser.setDefaultQueue(undefinedQueue);
                        namedUser.setDescription(DEFAULT_DESCRIPTION);
                        namedUser.setUserGroup(null);
                        namedUser.setInitByUserConfig(false);
                        namedUserTab.put(namedUser.getUserName(), namedUser);
                        if (LOG.isDebugEnabled()) 
                        {
                            LOG.debug("After reinit, user <" + namedUser.getUserName() + "> has MAXPENDING_ALLOC<"
                                    + namedUser.getMaxPendingAlloc() + ">, MAXRUNNING_ALLOC<" + namedUser.getRunningAllocationNum()
                                    + ">, DEFAULT_QUEUE<" + namedUser.getDefaultQueue() + ">.");
                        }
                    }
                    // Emptying the scratch table keeps the next reinit from seeing stale users.
                    uninitNamedUserTab.clear();
                }
            }
            else 
            {
                // Without a user list every known user stays in the table but is reset in place to
                // the defaults and the "-" queue.
                for (SSNamedUser namedUser : namedUserTab.values())
                {
                    // user configuration not exist in configuration file, reset defaults
                    namedUser.setMaxRunningAlloc(defaultMaxRunningAlloc);
                    namedUser.setMaxPendingAlloc(defaultMaxPendingAlloc);
                    namedUser.setDefaultQueue(undefinedQueue);
                    namedUser.setUserGroup(null);
                    namedUser.setInitByUserConfig(false);
                    namedUser.setDescription(DEFAULT_DESCRIPTION);
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug("After reinit, user <" + namedUser.getUserName() + "> has MAXPENDING_ALLOC<"
                                + namedUser.getMaxPendingAlloc() + ">, MAXRUNNING_ALLOC<" + namedUser.getRunningAllocationNum()
                                + ">, DEFAULT_QUEUE<" + namedUser.getDefaultQueue() + ">.");
                    }
                }
            }
        }
        else 
        {
            // A missing users section resets everything: no groups, limits of -1, an empty default
            // queue, and every user reset as below.
            userGroupTab.clear();
            if (LOG.isDebugEnabled())
            {
                LOG.debug("No user group configuration after reinit");
            }
            setDefaultMaxRunningAlloc(-1);
            setDefaultMaxPendingAlloc(-1);
            setDefaultQueue("");
            if (LOG.isDebugEnabled())
            {
                LOG.debug("defaults configuration after reinit: MAXPENDING_ALLOC<" + defaultMaxPendingAlloc
                        + ">, MAXRUNNING_ALLOC<" + defaultMaxRunningAlloc + ">, DEFAULT_QUEUE<" + defaultQueue + ">.");
            }
            // User configuration not exist in the configuration file, reset defaults
            for (SSNamedUser namedUser : namedUserTab.values())
            {
                namedUser.setMaxRunningAlloc(defaultMaxRunningAlloc);
                namedUser.setMaxPendingAlloc(defaultMaxPendingAlloc);
                namedUser.setDefaultQueue(undefinedQueue);
                namedUser.setUserGroup(null);
                namedUser.setInitByUserConfig(false);
                namedUser.setDescription(DEFAULT_DESCRIPTION);
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("After reinit, user <" + namedUser.getUserName() + "> has MAXPENDING_ALLOC<"
                            + namedUser.getMaxPendingAlloc() + ">, MAXRUNNING_ALLOC<" + namedUser.getRunningAllocationNum()
                            + ">, DEFAULT_QUEUE<" + namedUser.getDefaultQueue() + ">.");
                }
            }
        }
        if (LOG.isTraceEnabled())
        {
            LOG.trace("Finish reinit user manager.");
        }
    }

    /**
     * 
     * @param userName user name.
     * @param userGroups user groups.
     * @return user.
     */
    private SSNamedUser createUser(String userName, List<String> userGroups)
    {
        // The group list is not consulted here; getUser resolves the queue right after creation.
        // The user is registered at once so later lookups return the same object.
        SSNamedUser user =
                new SSNamedUser(userName, defaultMaxRunningAlloc, defaultMaxPendingAlloc,
                        DEFAULT_DESCRIPTION, undefinedQueue);
        user.setInitByUserConfig(false);
        namedUserTab.put(userName, user);
        return user;
    }

    /**
     * 
     * @param userName user name.
     * @return user.
     */
    public SSNamedUser getUser(String userName)
    {
        // A null group list makes initDefaultQueue return at once, so this overload never changes
        // a user's queue or group.
        return getUser(userName, null);
    }

    /**
     * 
     * @param userName user name.
     * @param userGroups user group list.
     * @return user.
     */
    public SSNamedUser getUser(String userName, List<String> userGroups)
    {
        // Unknown names are never rejected: any lookup, including those from the allocation
        // methods below, creates and stores a default user.
        SSNamedUser user = namedUserTab.get(userName);
        if (user == null)
        {
            user = createUser(userName, userGroups);
        }
        // Only users without their own configured queue are resolved, and this runs on every call,
        // so the queue follows whatever group list the caller supplies.
        if (!user.isInitByUserConfig())
        {
            initDefaultQueue(user, userGroups);
        }
        return user;
    }

    /**
     * 
     * @param userName user name.
     * @param allocId allocation id.
     */
    public void submitAllocation(String userName, String allocId)
    {
        // Each allocation call goes through getUser, so an unknown user is created first; the
        // counting itself is done by SSNamedUser.
        SSNamedUser user = getUser(userName);
        user.submitAllocation(allocId);
    }

    /**
     * 
     * @param userName user name.
     * @param allocId allocation id.
     */
    public void activateAllocation(String userName, String allocId)
    {
        SSNamedUser user = getUser(userName);
        user.activateAllocation(allocId);
    }

    /**
     * 
     * @param userName user name.
     * @param allocId allocation id.
     */
    public void deactivateAllocation(String userName, String allocId)
    {
        SSNamedUser user = getUser(userName);
        user.deactivateAllocation(allocId);
    }

    /**
     * 
     * @param userName user name.
     * @param allocId allocation id.
     */
    public void removeAllocation(String userName, String allocId)
    {
        SSNamedUser user = getUser(userName);
        user.removeAllocation(allocId);
    }

    /**
     * 
     * @param userName user name.
     * @return pending allocation number.
     */
    public int getUserPendingAllocationNum(String userName)
    {
        // Reading a count for an unknown name creates that user, so the result is whatever a new
        // SSNamedUser reports.
        SSNamedUser user = getUser(userName);
        return user.getPendingAllocationNum();
    }

    /**
     * 
     * @param userName user name.
     * @return running allocation number of user.
     */
    public int getUserRunningAllocationNum(String userName)
    {
        SSNamedUser user = getUser(userName);
        return user.getRunningAllocationNum();
    }

    /**
     * 
     * @param userName user name.
     * @param userGroup user group list.
     * @return default queue of user.
     */
    public String getUserDefaultQueue(String userName, List<String> userGroup)
    {
        // Passing the group list here may change the user's queue and group as a side effect
        // before the queue is returned.
        SSNamedUser user = getUser(userName, userGroup);
        return user.getDefaultQueue();
    }

    /**
     * 
     * @param userName user name.
     * @return true when max pending allocation number is negative or pending allocation number < max pending allocation number, false otherwise.
     */
    public boolean canSubmitAllocation(String userName)
    {
        SSNamedUser user = getUser(userName);
        // A negative maximum means no pending limit. Otherwise one more pending allocation must
        // still fit: with a maximum of 5, 4 pending gives 5 <= 5 and returns true, 5 pending
        // returns false, and a maximum of 0 never allows a submission.
        if (user.getMaxPendingAlloc() < 0)
        {
            return true;
        }
        return user.getPendingAllocationNum() + 1 <= user.getMaxPendingAlloc();
    }

    /**
     * 
     * @param user user.
     * @param userGroups user groups.
     */
    private void initDefaultQueue(SSNamedUser user, List<String> userGroups)
    {
        String firstMatchGroup = null;
        // A null list leaves the user exactly as it is, queue and group included.
        if (userGroups == null)
        {
            return;
        }
        // Groups are checked in list order, and the first entry that is either the user's current
        // group or a configured group decides: with list [a, b], current group b and a configured,
        // a is picked. Reaching the current group first means nothing changes and the method
        // returns.
        for (String group : userGroups)
        {
            if (group.equals(user.getUserGroup()))
            {
                return;
            }
            if (userGroupTab.containsKey(group))
            {
                firstMatchGroup = group;
                break;
            }
        }
        // With no configured group in the list the user gets the manager default queue, the
        // default description and no group.
        String description = DEFAULT_DESCRIPTION;
        String vDefaultQueue = defaultQueue;
        String groupName = null;
        if (firstMatchGroup != null)
        {
            SSUserGroup g = userGroupTab.get(firstMatchGroup);
            vDefaultQueue = g.getDefaultQueue();
            description = g.getDescription();
            groupName = firstMatchGroup;
        }
        user.setDefaultQueue(vDefaultQueue);
        user.setDescription(description);
        // A group is recorded only when it has a real queue; a group whose queue is "-" leaves its
        // description on the user but falls back to the manager default queue and no group, so the
        // next call scans the list again. Example: group dev with queue q1 gives queue q1 and
        // group dev, and a later call with [dev] returns at the first element.
        if (groupName != null && !vDefaultQueue.equals(undefinedQueue))
        {
            user.setUserGroup(groupName);
        }
        else
        {
            user.setDefaultQueue(defaultQueue);
            user.setUserGroup(null);
        }
    }
    
    /**
     * 
     * @param user user name.
     * @return true when user reach max running allocation thresh hold, false otherwise.
     */
    public boolean isMaxRunningAllocReached(String user)
    {
        // Only exactly -1 disables the limit. Otherwise the limit is reached when the running
        // count is at or above the maximum, e.g. a maximum of 3 with 3 running returns true and
        // with 2 running returns false.
        int userMaxRunning = getUser(user).getMaxRunningAlloc();
        if (userMaxRunning != -1
                && getUserRunningAllocationNum(user) >= userMaxRunning)
        {
            return true;
        }
        return false;
    }

}
