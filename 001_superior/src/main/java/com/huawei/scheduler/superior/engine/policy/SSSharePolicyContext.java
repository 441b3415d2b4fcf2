package com.huawei.scheduler.superior.engine.policy;

import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueuePolicyConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueUserPolicy;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This helper class is used to calculate the share value based on string value.
 */
public class SSSharePolicyContext {

    private static final Log LOG = LogFactory.getLog(SSSharePolicyContext.class);

    /**
     * Indicate if percentage values are used
     */
    private boolean usePercent = false;

    /**
     * Indicate if non-percentage values are used
     */
    private boolean useRatio = false;

    /**
     * Total share
     */
    private double totalShare = 0;

    /**
     * Shares
     */
    private Map<String, Double> shares = new HashMap<>();

    /**
     * Percentage. Calculated after all configs are added.
     */
    private Map<String, Double> percentages = new HashMap<>();

    /**
     * Total resource for the share policy, used to calculate the ideal sharing.
     */
    private SSResource totalResource = null;

    /**
     * Ideal resource for the policy
     */
    private SSResource ideal = SSResource.createResource();

    /**
     * If the share string value is a percentage
     *
     * @param shareConfig String value of the share confign
     */
    private boolean isPercent(String shareConfig) {
        return shareConfig.contains("%");
    }

    /**
     * The context add share Config
     *
     * @param name name the share is registered under
     * @param shareConfig shareConfig from queue policy
     */
    public void addShareConfig(String name, String shareConfig) throws SSEnginePolicyException {

        // All shares added to one context must be either all percentages or all plain values, and
        // the first call sets the mode. For example, "30%" followed by "2" throws.
        if (useRatio && isPercent(shareConfig) || usePercent && !isPercent(shareConfig)) {
            String msg = "Cannot configure mix of percentage and value for share value";
            LOG.error(msg);
            throw new SSEnginePolicyException(msg);
        }
        usePercent = isPercent(shareConfig);
        useRatio = !isPercent(shareConfig);
        // "%" is blanked out and trimmed, so "30 %" parses as 30.0. Text that is not numeric
        // throws NumberFormatException, which is not wrapped.
        double value = Double.parseDouble(shareConfig.replace('%', ' ').trim());

        // Negative values are rejected. Zero is accepted.
        if (value < 0) {
            String msg = "Share value cannot be negative";
            LOG.error(msg);
            throw new SSEnginePolicyException(msg);
        }

        // A name added twice keeps its last value in the map, but both values count toward the
        // total.
        totalShare += value;
        shares.put(name, value);
        if (LOG.isTraceEnabled()) {
            LOG.trace("Name=" + name + " added share=" + value + (usePercent ? "%" : "") + ", total shares ="
                    + totalShare);
        }
    }

    public void addShareConfig(String name, SSQueuePolicyConfig policyConfig) throws SSEnginePolicyException {
        addShareConfig(name, policyConfig.getShare());
    }

    public void addShareConfig(String name, SSQueueUserPolicy policyConfig) throws SSEnginePolicyException {
        // A weight rendered through String.valueOf never contains "%", so user weights always use
        // ratio mode.
        addShareConfig(name, String.valueOf(policyConfig.getWeight()));
    }

    /**
     * Call after all shares are added. Over 100% is rejected only in percentage mode.
     */
    public void finalizeShareConfig() throws SSEnginePolicyException {

        if (usePercent && totalShare > 100.0) {
            String msg = "Sum of percentage defined cannot exceed 100%";
            LOG.error(msg);
            throw new SSEnginePolicyException(msg);
        }

        for (Map.Entry<String, Double> e : shares.entrySet()) {

            double percentage = 0.0;
            if (totalShare > 0) {
                // Fractions are taken of the sum, not of 100. For example, "30%" and "20%" give
                // 0.6 and 0.4, so percentages below 100% are scaled up.
                percentage = e.getValue() / totalShare;
            } else {
                // When every share is zero, each name gets an equal 1/n.
                percentage = 1.0 / shares.entrySet().size();
            }

            this.percentages.put(e.getKey(), percentage);
            if (LOG.isTraceEnabled()) {
                LOG.trace("key=" + e.getKey() + ", value=" + e.getValue() + ", total=" + totalShare);
            }
        }
    }

    /**
     * Get the share configured for this name. If name is not configured, return default of 0
     */
    public double getShareConfig(String name) {
        Double share = this.shares.get(name);
        if (share == null) {
            return 0.0;
        } else {
            return share.doubleValue();
        }
    }

    /**
     * Get the percentage for this name. If name is not configured, return default of 0
     */
    public double getPercentage(String name) {
        Double p = this.percentages.get(name);
        if (p == null) {
            return 0.0;
        } else {
            return p.doubleValue();
        }
    }

    public void setTotalResource(SSResource vTotalResource) {
        this.totalResource = vTotalResource;
    }

    /**
     * Get the ideal resource for a give name. If no total resource is set, return null.
     */
    public SSResource getIdealResource(String name) {
        // Returns null until setTotalResource() is called.
        if (totalResource == null) {
            return null;
        }
        double p = getPercentage(name);

        // The same ideal object is overwritten and returned on every call, so a caller must copy
        // it before asking for another name. A name that is not configured gets the total
        // multiplied by 0.
        ideal.copy(totalResource);
        ideal.multipyBy(p);
        if (LOG.isTraceEnabled()) {
            LOG.trace("key=" + name + ", percentage=" + p + " totalResource=" + totalResource + ", ideal=" + ideal);
        }
        return ideal;
    }
}
