package com.huawei.scheduler.superior.common;

/**
 * The superior service configuration value in code.
 */

public final class SuperiorConfiguration {

    /**
     * Holds constants only and cannot be instantiated. Each *_STRING constant is derived from the
     * enum default declared above it, so changing an enum default changes its string too. The
     * percentage defaults use the "N%" form that CommonUtility.convertConf2Map reads as a single
     * "%" entry, so "10%" yields {"%"="10"}. SS_CONFIG_DEFAULT_RESOURCESELECT is null.
     * SS_CONFIG_LABEL_PATTERN requires a letter or digit first and has no '$' anchor, so with
     * find() only that first character is checked, while matches() checks the whole label.
     */
    private SuperiorConfiguration() {
    }

    /**
     * The allocation order policy for every queue config list.
     */
    public static final String[] SS_CONFIG_ORDER_POLICIES = SSAllocOrderPolicyEnum.names();

    // Parameters
    /**
     * The queue default openstate code value. {@link SSOpenStateEnum}
     */
    public static final SSOpenStateEnum SS_CONFIG_DEFAULT_OPENSTATE = SSOpenStateEnum.OPEN;

    /**
     * The queue default openstate string config value. {@link SSOpenStateEnum}
     */
    public static final String SS_CONFIG_DEFAULT_OPENSTATE_STRING = SS_CONFIG_DEFAULT_OPENSTATE.toString();

    /**
     * The queue default activestate code value. {@link SSActiveStateEnum}
     */
    public static final SSActiveStateEnum SS_CONFIG_DEFAULT_ACTIVESTATE = SSActiveStateEnum.ACTIVE;

    /**
     * The queue default activestate string config value. {@link SSActiveStateEnum}
     */
    public static final String SS_CONFIG_DEFAULT_ACTIVESTATE_STRING = SS_CONFIG_DEFAULT_ACTIVESTATE.toString();

    /**
     * The default allocation sort order policy.
     */
    public static final SSAllocOrderPolicyEnum SS_CONFIG_DEFAULT_ALLOCORDERPOLICY = SSAllocOrderPolicyEnum.FIFO;

    /**
     * The default allocation sort order policy string.
     */
    public static final String SS_CONFIG_DEFAULT_ALLOCORDERPOLICY_STRING = SS_CONFIG_DEFAULT_ALLOCORDERPOLICY
            .toString();

    /**
     * The default policy for selecting worker nodes.
     */
    public static final SSNodeSelectPolicyEnum SS_CONFIG_DEFAULT_NODESELECTPOLICY = SSNodeSelectPolicyEnum.SEQUENCE;

    /**
     * Default max number of its applications that can be in pending state.
     */
    public static final int SS_CONFIG_DEFAULT_MAXPENDINGALLOC = -1;

    /**
     * Default max number of its applications that can be in running state.
     */
    public static final int SS_CONFIG_DEFAULT_MAXRUNNINGALLOC = -1;

    /**
     * Default max number of applications of every user that can be in running
     * state.
     */
    public static final int SS_CONFIG_DEFAULT_MAXRUNNINGALLOC_PERUSER = -1;

    /**
     * Default max share of master containers under overall resource.
     */
    public static final String SS_CONFIG_DEFAULT_MAXMASTERSHARE = "10%";

    /**
     * Default share for every queue.
     */
    public static final String SS_CONFIG_DEFAULT_SHARE = "1.0";

    /**
     * Default percent of resource to reserve.
     */
    public static final String SS_CONFIG_DEFAULT_RESERVE = "0%";

    /**
     * Default minimum resource config amount.
     */
    public static final String SS_CONFIG_DEFAULT_MINIMUM = "0%";

    /**
     * Default maximum resource config amount.
     */
    public static final String SS_CONFIG_DEFAULT_MAXIMUM = "100%";

    /**
     * Default resource select expression.
     */
    public static final String SS_CONFIG_DEFAULT_RESOURCESELECT = null;

    /**
     * Default compensation weight value for every queue.
     */
    public static final double SS_CONFIG_DEFAULT_WEIGHT = 1.0d;

    // Determined parameters
    /**
     * Default queue policies return empty options.
     */
    public static final boolean SS_CONFIG_DEFAULT_QUEUEPOLICY_ISEMPTY = false;

    /**
     * The configuration label pattern.
     */
    public static final String SS_CONFIG_LABEL_PATTERN = "^[0-9a-zA-Z][0-9a-zA-Z-_]*";
}
