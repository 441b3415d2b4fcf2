package com.huawei.scheduler.superior.engine.conf;

import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.common.SSAllocOrderPolicyEnum;
import com.huawei.scheduler.superior.common.SuperiorConfiguration;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueuesConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSResourcePoolsPolicyConfig;
import com.huawei.scheduler.superior.engine.conf.resourcepool.SSResourcePoolConfig;
import com.huawei.scheduler.superior.engine.conf.resourcepool.SSResourcePoolsConfig;
import com.huawei.scheduler.superior.engine.conf.user.SSUsersConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* @Package: com.huawei.scheduler.superior.engine.conf
* @ClassName: SSConfig
* @Description: superior scheduler configuration.
*/
public class SSConfig {

    private static final Log LOG = LogFactory.getLog(SSConfig.class);

    /**
     * Every public key starts with this prefix. For example, SCHEDULER_CONF_PREFIX expands to
     * "ss.engine.scheduler.".
     */
    private static final String CONF_PREFIX = "ss.";

    // RM rest-server config
    private static final String REST_CONF_PREFIX = CONF_PREFIX + "rest.";

    /**
     * Enable REST API
     */
    public static final String SS_REST_SERVER_ENABLE = REST_CONF_PREFIX + "server.enable";

    /**
     * Default SS_REST_SERVER_ENABLE setting
     */
    public static final boolean SS_REST_SERVER_ENABLE_DEFAULT = false;

    /**
     * Property of HTTP REST-API Server
     */
    public static final String SS_REST_SERVER_PORT = REST_CONF_PREFIX + "server.port";

    /**
     * Property of HTTP REST-API Server
     */
    public static final String SS_REST_SERVER_PORT_DEFAULT = "8077";
    // End RM rest-server config

    private static final String ENGINE_CONF_PREFIX = CONF_PREFIX + "engine.";

    /**
     * The default resources the allocate would account and allocate.
     */
    public static final String SS_ENGINE_RESOURCES = ENGINE_CONF_PREFIX + "resources";

    /**
     * The default resources the allocate would account and allocate.
     */
    public static final Set<String> SS_ENGINE_RESOURCES_DEFAULT = new LinkedHashSet<String>(
            Arrays.asList("vcores", "memory"));
    /**
     * These indices match the insertion order of SS_ENGINE_RESOURCES_DEFAULT. getEngineResources
     * keeps that order at the front, so vcores is always at 0 and memory at 1.
     */
    public static final int SS_CONFIG_VCORES_INDEX = 0;
    public static final int SS_CONFIG_MEMORY_INDEX = 1;

    /**
     * Keys under this prefix take the form "ss.engine.queue.defaultMaxMasterShare".
     */
    private static final String QUEUE_CONF_PREFIX = ENGINE_CONF_PREFIX + "queue.";

    /**
     * The default value of maximum master-container share for a queue.
     */
    public static final String SS_ENGINE_QUEUE_DEFAULTMAXMASTERSHARE = QUEUE_CONF_PREFIX + "defaultMaxMasterShare";

    /**
     * The default value of maximum master-container share for a queue.
     */
    public static final double DEFAULT_MAX_MASTER_SHARE_RATIO = 0.1;

    /**
     * The default value of allocation order policy for a queue.
     */
    public static final String SS_ENGINE_QUEUE_DEFAULTALLOCORDERPOLICY = QUEUE_CONF_PREFIX + "defaultAllocOrderPolicy";

    /**
     * The default value of maximum running allocations for a queue.
     */
    public static final String SS_ENGINE_QUEUE_DEFAULTMAXRUNNINGALLOC = QUEUE_CONF_PREFIX + "defaultMaxRunningAlloc";

    /**
     * The default value of maximum pending allocations for a queue.
     */
    public static final String SS_ENGINE_QUEUE_DEFAULTMAXPENDINGALLOC = QUEUE_CONF_PREFIX + "defaultMaxPendingAlloc";

    /**
     * The default value of maximum running allocations per user for a queue.
     */
    public static final String SS_ENGINE_QUEUE_DEFAULTMAXRUNNINGALLOCPERUSER = QUEUE_CONF_PREFIX
            + "defaultMaxRunningAllocPerUser";

    /**
     * Keys under this prefix take the form "ss.engine.user.submissionQueueOverride".
     */
    private static final String USER_CONF_PREFIX = ENGINE_CONF_PREFIX + "user.";

    /**
     * Property of the user submission queue override.
     */
    public static final String SS_ENGINE_USER_SUBMISSIONQUEUEOVERRIDE = USER_CONF_PREFIX + "submissionQueueOverride";

    /**
     * Default value of submissionQueueOverride.
     */
    public static final boolean SS_ENGINE_USER_SUBMISSIONQUEUEOVERRIDE_DEFAULT = false;

    /**
     * Keys under this prefix take the form "ss.engine.scheduler.sleep-ms".
     */
    private static final String SCHEDULER_CONF_PREFIX = ENGINE_CONF_PREFIX + "scheduler.";

    /**
     * <p>
     * Sleep interval of the scheduler in milliseconds.
     */
    public static final String SS_ENGINE_SCHEDULER_SLEEP_MS = SCHEDULER_CONF_PREFIX + "sleep-ms";

    /**
     * <p>
     * Default of SS_ENGINE_SCHEDULER_SLEEP_MS
     */
    public static final long SS_ENGINE_SCHEDULER_SLEEP_MS_DEFAULT = 100;

    /**
     * <p>
     * The size based weight that automatically assesses resource queue weights
     */
    public static final String SS_ENGINE_SIZE_BASED_WEIGHT = ENGINE_CONF_PREFIX + "size.based.weight";

    /**
     * Default value for SIZE_BASED_WEIGHT
     */
    public static final boolean SS_ENGINE_SIZE_BASED_WEIGHT_DEFAULT = false;

    /**
     * <p>
     * Alternative property name of the scheduler sleep interval in milliseconds.
     */
    public static final String SS_ENGINE_SCHEDULER_SLEEP_MS_ALT =
            "ss.engine.scheduler-sleep-ms";

    /**
     * Global Scheduler Configuration. <p> Enables preemption.
     */
    public static final String SS_ENGINE_SCHEDULER_PREEMPTION_ENABLE = SCHEDULER_CONF_PREFIX
            + "preemption-enable";

    /**
     * Preemption is disabled by default.
     */
    public static final boolean SS_ENGINE_SCHEDULER_PREEMPTION_ENABLE_DEFAULT = false;

    /**
     * Global Scheduler Configuration. <p> This interval controls the preemption policies
     * interval.
     */
    public static final String SS_ENGINE_SCHEDULER_PREEMPTION_INTERVAL_MS = SCHEDULER_CONF_PREFIX
            + "preemption-interval-ms";

    /**
     * Global Scheduler Configuration. <p> This interval controls the preemption policies
     * interval.default 3 seconds
     */
    public static final int SS_ENGINE_SCHEDULER_PREEMPTION_INTERVAL_MS_DEFAULT = 3 * 1000;

    /**
     * Global Scheduler Configuration. <p> Preemption warning period in milliseconds.
     */
    public static final String SS_ENGINE_SCHEDULER_PREEMPTION_WARN_PERIOD_MS = SCHEDULER_CONF_PREFIX
            + "preemption-warn-period-ms";

    /**
     * Default preemption warning period, 10 seconds.
     */
    public static final int SS_ENGINE_SCHEDULER_PREEMPTION_WARN_PERIOD_MS_DEFAULT = 10 * 1000;

    /**
     * Global Scheduler Configuration. <p> Maximum number of preemptions per interval.
     */
    public static final String SS_ENGINE_SCHEDULER_PREEMPTION_MAX_PER_INTERVAL = SCHEDULER_CONF_PREFIX
            + "preemption-max-per-interval";

    /**
     * If the number of preemption per interval smaller than 0,not limited
     */
    public static final int SS_ENGINE_SCHEDULER_PREEMPTION_MAX_PER_INTERVAL_DEFAULT = -1;

    /**
     * Enable reservation mechanism
     */
    public static final String SS_ENGINE_SCHEDULER_RESERVATION_ENABLE = SCHEDULER_CONF_PREFIX
            + "reservation-enable";

    /**
     * Reservation is enabled by default
     */
    public static final boolean SS_ENGINE_SCHEDULER_RESERVATION_ENABLE_DEFAULT = true;

    /**
     * Period of application placed on reservation is unable to be scheduled out of it.
     */
    public static final String SS_ENGINE_SCHEDULER_RESERVATION_INTERVAL_MS = SCHEDULER_CONF_PREFIX
            + "reservation-interval-second";

    /**
     * Enable stop allocate reserved resource when application
     */
    public static final String SS_ENGINE_SCHEDULER_STOP_ALLOCATING_RESERVED_RESOURCE = SCHEDULER_CONF_PREFIX
            + "stop-allocating-reserved-resource";

    /**
     * Default stop allocate reserved resource when application
     */
    public static final boolean SS_ENGINE_SCHEDULER_STOP_ALLOCATING_RESERVED_RESOURCE_DEFAULT = false;


    /**
     *Period of application placed on reservation is unable to be scheduled out of it
     */
    public static final int SS_ENGINE_SCHEDULER_RESERVATION_INTERVAL_MS_DEFAULT = -1;

    /**
     *Global Scheduler MaxAllocLimit default value means check not unlimit
     */
    public static final int SS_ENGINE_SCHEDULER_MAX_ALLOC_LIMIT_CHECK_UNLIMIT_DEFAULT = -1;

    /**
     * <p> Specifies the number of milliseconds the scheduler
     * will delay before considering the next LocalityLevel
     */
    public static final String SS_ENGINE_SCHEDULER_LOCALITY_DELAY_RACK_MS = SCHEDULER_CONF_PREFIX
            + "locality-delay-rack-ms";

    /**
     * <p> SS_ENGINE_SCHEDULER_LOCALITY_DELAY_RACK_MS_DEFAULT
     */
    public static final long SS_ENGINE_SCHEDULER_LOCALITY_DELAY_RACK_MS_DEFAULT = -1;

    /**
     * <p> Specifies the number of milliseconds the scheduler
     * will delay before considering the next LocalityLevel
     */
    public static final String SS_ENGINE_SCHEDULER_LOCALITY_DELAY_NODE_MS = SCHEDULER_CONF_PREFIX
            + "locality-delay-node-ms";

    /**
     * <p> SS_ENGINE_SCHEDULER_LOCALITY_DELAY_NODE_MS_DEFAULT
     */
    public static final long SS_ENGINE_SCHEDULER_LOCALITY_DELAY_NODE_MS_DEFAULT = -1;

    /**
     * <p> Enable strict FIFO policy when ordering allocations
     */
    public static final String SS_ENGINE_SCHEDULER_STRICT_FIFO = SCHEDULER_CONF_PREFIX
            + "strict-fifo-enable";

    /**
     * <p> Strict FIFO policy is not enable
     */
    public static final boolean SS_ENGINE_SCHEDULER_STRICT_FIFO_DEFAULT = false;

    /**
     * Node selection policy of the scheduler.
     */
    public static final String SS_ENGINE_SCHEDULER_NODE_SELECT_POLICY = SCHEDULER_CONF_PREFIX
            + "node-select-policy";

    /**
     * SS internal config
     */
    public final class Interal {
        /**
         * The ss.internal. keys live in this nested class, so SSConfig.class.getFields() in
         * getWrongGlobalConfiguration does not see them. Any ss.internal. property that is set is
         * therefore listed as a wrong key.
         */
        public static final String INTERNAL_CONF_PREFIX = "ss.internal.";

        /**
         * Expands to "ss.internal.engine.scheduler-disable-placement1".
         */
        public static final String SS_ENGINE_SCHEDULER_DISABLE_PLACEMENT1 =
                INTERNAL_CONF_PREFIX + "engine.scheduler-disable-placement1";

        public static final boolean SS_ENGINE_SCHEDULER_DISABLE_PLACEMENT1_DEFAULT =
                false;

        public static final String SS_ENGINE_SCHEDULER_DISABLE_PLACEMENT2 =
                INTERNAL_CONF_PREFIX + "engine.scheduler-disable-placement2";

        public static final boolean SS_ENGINE_SCHEDULER_DISABLE_PLACEMENT2_DEFAULT =
                false;

        /**
         * The private constructor keeps this constants holder from being instantiated.
         */
        private Interal() {

        }
    }

    /**
     * Starts at DEFAULT_MAX_MASTER_SHARE_RATIO, which is 0.1, until setDefaultMaxMasterShare
     * changes it.
     */
    private double defaultMaxMasterShare = DEFAULT_MAX_MASTER_SHARE_RATIO;

    private SSAllocOrderPolicyEnum defaultAllocOrderPolicy = SuperiorConfiguration.SS_CONFIG_DEFAULT_ALLOCORDERPOLICY;

    /**
     * These limits start at -1 until their setters are called.
     */
    private int defaultMaxRunningAlloc = -1;
    private int defaultMaxRunningAllocPerUser = -1;

    private int defaultMaxPendingAlloc = -1;

    private Map<String, Property> properties;

    private SSResourcePoolsConfig resourcePoolsConfig;

    private SSQueuesConfig queuesConfig;

    private SSResourcePoolsPolicyConfig resourcePoolsPolicyConfig;

    private SSUsersConfig usersConfig;

    /**
     * @return the properties
     */
    public Map<String, Property> getProperties() {
        // Returns the live map. Changes made through it affect every getValue lookup.
        return properties;
    }

    /**
     * @param vProperties the properties to set
     */
    public void setProperties(Map<String, Property> vProperties) {
        properties = vProperties;
    }

    /**
     * @return the resourcePoolsConfig
     */
    public SSResourcePoolsConfig getResourcePoolsConfig() {
        return resourcePoolsConfig;
    }

    /**
     * @param vResourcePoolsConfig the resourcePoolsConfig to set
     */
    public void setResourcePoolsConfig(SSResourcePoolsConfig vResourcePoolsConfig) {
        resourcePoolsConfig = vResourcePoolsConfig;
    }

    /**
     * @return the queuesConfig
     */
    public SSQueuesConfig getQueuesConfig() {
        return queuesConfig;
    }

    /**
     * @param vQueuesConfig the queuesConfig to set
     */
    public void setQueuesConfig(SSQueuesConfig vQueuesConfig) {
        queuesConfig = vQueuesConfig;
    }

    /**
     * @return the usersConfig
     */
    public SSUsersConfig getUsersConfig() {
        return usersConfig;
    }

    /**
     * @param vUsersConfig the usersConfig to set
     */
    public void setUsersConfig(SSUsersConfig vUsersConfig) {
        usersConfig = vUsersConfig;
    }

    /**
     * @return the resourcePoolsPolicyConfig
     */
    public SSResourcePoolsPolicyConfig getResourcePoolsPolicyConfig() {
        return resourcePoolsPolicyConfig;
    }

    /**
     * @param vResourcePoolsPolicyConfig the resourcePoolsPolicyConfig to set
     */
    public void setResourcePoolsPolicyConfig(
            SSResourcePoolsPolicyConfig vResourcePoolsPolicyConfig) {
        resourcePoolsPolicyConfig = vResourcePoolsPolicyConfig;
    }

    /**
     * construct the instance with the params.
     * @param properties global property.
     * @param resourcePools config.
     * @param queuesConfig queue config.
     * @param usersConfig user config.
     * @param resourcePoolsPolicyConfig resource pool config.
     */
    public SSConfig(Map<String, Property> properties,
            SSResourcePoolsConfig resourcePools, SSQueuesConfig queuesConfig,
            SSUsersConfig usersConfig,
            SSResourcePoolsPolicyConfig resourcePoolsPolicyConfig) {
        // Stores the given objects directly without copying, so later changes made through the
        // caller's references are visible here.
        this.properties = properties;
        this.resourcePoolsConfig = resourcePools;
        this.queuesConfig = queuesConfig;
        this.usersConfig = usersConfig;
        this.resourcePoolsPolicyConfig = resourcePoolsPolicyConfig;
    }

    /**
     * Get property value by property name.
     * @param name the property name
     * @return String the property value
     */
    public String getValue(String name) {
        // A key mapped to a null Property is treated the same as a missing key.
        if (properties != null && properties.get(name) != null) {
            return properties.get(name).getValue();
        } else {
            return null;
        }
    }

    public String getValue(String name, String defaultValue) {
        if (properties != null && properties.get(name) != null) {
            return properties.get(name).getValue();
        } else {
            return defaultValue;
        }
    }

    public String getStringValue(String name, String defaultValue) {
        // Same behavior as getValue(name, defaultValue): the default is used only when the
        // property is absent.
        return getValue(name, defaultValue);
    }

    public int getIntValue(String name, int defaultValue) {
        if (properties != null && properties.get(name) != null) {
            // The value is not trimmed. A non-numeric value such as " 5" or "abc" throws
            // NumberFormatException instead of falling back to the default.
            return Integer.valueOf(properties.get(name).getValue());
        } else {
            return defaultValue;
        }
    }

    public long getLongValue(String name, long defaultValue) {
        if (properties != null && properties.get(name) != null) {
            // Parses the same way as getIntValue: no trimming, and a NumberFormatException on bad
            // input.
            return Long.valueOf(properties.get(name).getValue());
        } else {
            return defaultValue;
        }
    }

    public boolean getBooleanValue(String name, boolean defaultValue) {
        if (properties != null && properties.get(name) != null) {
            String valueString = properties.get(name).getValue();
            // Only "true" or "false" in any letter case is accepted. Any other text returns the
            // default rather than throwing.
            if ("true".equalsIgnoreCase(valueString)) {
                return true;
            } else if ("false".equalsIgnoreCase(valueString)) {
                return false;
            } else {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Update or add property
     * @param name the property name
     * @param value the property value
     * @param description the property description
     * @return true if the property was set, false if name or value is null
     */
    public boolean setProperty(String name, String value, String description) {
        // Nothing is stored for a null name or value. The caller sees false and the map is left
        // unchanged.
        if (null == name || null == value) {
            return false;
        }

        // The map is created on first use, so a default-constructed instance can accept
        // properties.
        if (null == properties) {
            properties = createProperties();
        }

        // Replaces any existing property with the same name. A null description is stored as an
        // empty string.
        properties.put(name, new Property(name, value, null == description ? "" : description));
        return true;
    }

    /**
     * create a Property set.
     * @return Property set
     */
    public Map<String, Property> createProperties() {
        return new HashMap<String, Property>();
    }

    /**
     * instantiates a new ss config.
     */
    public SSConfig() {

    }

    @Override
    public String toString() {
        // Each part is checked for null separately, so a partly built config can still be printed.
        String sProperties = properties != null ? properties.toString() : "properties is null ";
        String sResourcePoolsConfig =
                resourcePoolsConfig != null ? resourcePoolsConfig.toString()
                        : "resourcePoolsConfig is null ";
        String sQueuesConfig = queuesConfig != null ? queuesConfig.toString() : "queuesConfig is null ";
        String sUsersConfig = usersConfig != null ? usersConfig.toString() : "usersConfig is null ";
        String sResourcePoolsPolicyConfig =
                resourcePoolsPolicyConfig != null ? resourcePoolsPolicyConfig.toString()
                        : "policyQueuesConfig is null ";

        return "SSConfig [toString()= " + sProperties + " " + sResourcePoolsConfig + " "
                + sQueuesConfig + " " + sUsersConfig + " " + sResourcePoolsPolicyConfig + " "
                + " ]";
    }

    /**
     * add resource pool config.
     * @param resourcePoolConfig the resource pool config to add
     * @return boolean - true if add into success.
     */
    public boolean addResourcePoolsConfig(SSResourcePoolConfig resourcePoolConfig) {
        // A null pool is rejected before the container is created, so a failed add never allocates
        // one.
        if (null == resourcePoolConfig) {
            return false;
        }

        // The container is created on first add, so a default-constructed instance accepts
        // resource pools.
        if (null == resourcePoolsConfig) {
            resourcePoolsConfig = new SSResourcePoolsConfig();
        }
        return resourcePoolsConfig.addResourcePoolConfig(resourcePoolConfig);
    }

    /**
     * Gets the list of resource configured to be counted allocated and to be enforcement.
     * @return the resource names
     */
    public Set<String> getEngineResources() {
        String policy = getValue(SS_ENGINE_RESOURCES);
        if (null == policy) {
            // Returns the shared static default set itself, while the parsing path below returns a
            // new set.
            return SS_ENGINE_RESOURCES_DEFAULT;
        }

        // split drops trailing empty strings, so the array is empty only for values made of
        // commas, such as ",,". A blank value gives one empty item and ends up with just the
        // defaults.
        String[] items = policy.trim().split(",");
        if (items.length == 0) {
            return SS_ENGINE_RESOURCES_DEFAULT;
        }

        // The defaults are always kept, and they stay first in insertion order. Duplicates are
        // absorbed by the set. For example, "gpu, memory" yields [vcores, memory, gpu].
        Set<String> result = new LinkedHashSet<String>(SS_ENGINE_RESOURCES_DEFAULT);
        for (String item : items) {
            // might contain blank or white space.
            String res = item.trim();
            if (!res.isEmpty()) {
                result.add(res);
            }
        }
        return result;
    }

    public double getDefaultMaxMasterShare() {
        return defaultMaxMasterShare;
    }

    public void setDefaultMaxMasterShare(double shareRatio) {
        defaultMaxMasterShare = shareRatio;
    }

    public SSAllocOrderPolicyEnum getDefaultAllocOrderPolicy() {
        return defaultAllocOrderPolicy;
    }

    public void setDefaultAllocOrderPolicy(SSAllocOrderPolicyEnum policy) {
        defaultAllocOrderPolicy = policy;
    }

    public int getDefaultMaxRunningAlloc() {
        return defaultMaxRunningAlloc;
    }

    public void setDefaultMaxRunningAlloc(int maxRunningAlloc) {
        defaultMaxRunningAlloc = maxRunningAlloc;
    }

    public int getDefaultMaxRunningAllocPerUser() {
        return defaultMaxRunningAllocPerUser;
    }

    public void setDefaultMaxRunningAllocPerUser(int maxRunningAllocPerUser) {
        defaultMaxRunningAllocPerUser = maxRunningAllocPerUser;
    }

    public int getDefaultMaxPendingAlloc() {
        return defaultMaxPendingAlloc;
    }

    public void setDefaultMaxPendingAlloc(int maxPendingAlloc) {
        defaultMaxPendingAlloc = maxPendingAlloc;
    }

    /**
     * @return the properties to string
     */
    public String getGlobalConfiguration () {
        StringBuilder sb = new StringBuilder();
        // The output begins with a newline, and every entry ends with one. A null or empty map
        // therefore gives just "\n".
        sb.append("\n");
        if (properties != null) {
            for (Property p : properties.values()) {
                // Entries follow the map's iteration order. With the HashMap from createProperties
                // that order is unspecified.
                sb.append("name=" + p.getName() + ", value=" + p.getValue() + "\n");
            }
        }
        return sb.toString();
    }

    /**
     * @return the properties whose names are not public key constants of this class, as string
     */
    public String getWrongGlobalConfiguration () {
        // getFields returns only public fields declared on SSConfig or inherited by it. Fields of
        // the nested Interal class are not included.
        Field[] fields = SSConfig.class.getFields();
        Set<String> rightKeys = new HashSet<>();
        try {
            for (Field f : fields) {
                // Keeps only fields whose declared type can hold a String. The boolean, int, long,
                // double and Set constants are skipped, so only the String key names, plus String
                // defaults such as the REST port value, become known keys.
                if (!f.getType().isAssignableFrom(String.class)) {
                    continue;
                }
                int modifiers = f.getModifiers();
                // The static check is needed because f.get(null) below reads the field without an
                // instance.
                if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)) {
                    // The cast holds because only fields whose type accepts a String reach this
                    // point.
                    rightKeys.add((String) f.get(null));
                }
            }
        } catch (IllegalArgumentException e) {
            LOG.error("getWrongGlobalConfiguration reflection error" + CommonUtility.getStackTrace(e));
        } catch (IllegalAccessException e) {
            LOG.error("getWrongGlobalConfiguration reflection error" + CommonUtility.getStackTrace(e));
        }

        StringBuilder sb = new StringBuilder();
        // Only this header line is returned when properties is null or every name is a known key.
        sb.append("The info may have some false alarm: \n");
        if (properties != null) {
            for (Property p : properties.values()) {
                // Names are matched exactly and case-sensitively against the constant values.
                if (!rightKeys.contains(p.getName())) {
                    sb.append("name=" + p.getName() + ", value=" + p.getValue() + "\n");
                }
            }
        }
        return sb.toString();
    }
}
