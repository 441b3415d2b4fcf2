/*
 * Parses comma-separated tokens of the form name:id@allocated/base into immutable ResourceToken
 * values and groups them by resource name. newInstance splits the text and hands each piece to
 * ResourceToken.newInstance. It skips any piece that fails to parse, with a debug log, and passes
 * the rest to addResourceToken, which appends to a per-name list in a HashMap. toString writes the
 * tokens back in the same format, joined by commas.
 */
package com.huawei.scheduler.superior.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContainerAllocationResourceToken
{
    private static Log LOG = LogFactory.getLog(ContainerAllocationResourceToken.class);
    /**
     * Each list keeps insertion order and is created on the first token for its name, so no stored
     * list is empty.
     */
    private Map<String, List<ResourceToken>> tokens = new HashMap<String, List<ResourceToken>>();

    public static class ResourceToken
    {
        public final String id;
        public final int allocated;
        public final String name;
        public final int baseUnit;

        /**
         * Collects every violation into one message before throwing, so a single exception names
         * all bad arguments; allocated may be 0 but base must be at least 1.
         */
        public ResourceToken(String n, String id, int alloc, int base)
                throws Exception
        {
            String errMsg = "";

            if (n == null || n.isEmpty()) {
                errMsg = errMsg + "ResourceToken name is null or empty.";
            }
            if (id == null || id.isEmpty()) {
                errMsg = errMsg + " ResourceToken ID is null or empty.";
            }
            if (alloc < 0) {
                errMsg = errMsg + " Amount of allocated resources is negative.";
            }
            if (base <= 0) {
                errMsg = errMsg + " BaseUnit amount is less than or equal to zero";
            }

            if (!errMsg.isEmpty()) {
                throw new Exception(errMsg);
            }
            name = n;
            this.id = id;
            allocated = alloc;
            baseUnit = base;
        }

        /**
         * Example: ' gpu : d0 @ 2 / 4 ' yields name gpu, id d0, allocated 2 and base 4, since each
         * piece is trimmed. The name ends at the first ':', the id at the next '@' and allocated
         * at the next '/'. Any format error returns null instead of throwing.
         */
        public static ResourceToken newInstance(String token)
        {
            if (token == null) {
                if (LOG.isDebugEnabled())
                    LOG.debug("Input token is null");
                return null;
            }

            String tmpToken = token.trim();
            
            int idx = tmpToken.indexOf(":");
            if (idx < 0) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Invalid token format for: " + token);
                }
                return null;
            }
            String n = tmpToken.substring(0, idx).trim();
            tmpToken = tmpToken.substring(idx + 1).trim();
            if (n.isEmpty() || tmpToken.isEmpty()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Invalid token format for: " + token);
                }
                return null;
            }
            idx = tmpToken.indexOf("@");
            if (idx < 0) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Invalid token format for: " + token);
                }
                return null;
            }
            String id = tmpToken.substring(0, idx).trim();
            tmpToken = tmpToken.substring(idx + 1).trim();
            if (id.isEmpty() || tmpToken.isEmpty()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Invalid token format for: " + token);
                }
                return null;
            }
            idx = tmpToken.indexOf("/");
            if (idx < 0) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Invalid token format for: " + token);
                }
                return null;
            }
            int alloc;
            int base;
            // Non-numeric or out-of-int-range numbers land in the catch and give null.
            try {
                alloc = Integer.parseInt(tmpToken.substring(0, idx).trim());
                base = Integer.parseInt(tmpToken.substring(idx + 1).trim());
            } catch (Exception exp) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Invalid token format for: " + token, exp);
                }
                return null;
            }

            // Values that parse but break the constructor's rules, such as gpu:d0@-1/4 or a base
            // of 0, are caught here and also give null.
            try {
                return new ResourceToken(n, id, alloc, base);
            } catch (Exception exp) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(
                            "Something is not right. Should never reach this point. Token: "
                                    + token, exp);
                }
                return null;
            }
        }

        @Override
        public String toString()
        {
            // Uses the layout newInstance reads, so the output parses back to a token with the
            // same values.
            return name + ":" + id + "@" + allocated + "/" + baseUnit;
        }
    }

    public ContainerAllocationResourceToken()
    {
    }

    /**
     * Returns null only for null input; an empty string, or one where every entry is bad, gives an
     * empty container.
     */
    public static ContainerAllocationResourceToken newInstance(String tokens)
    {
        if (tokens == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Input tokens is null");
            }
            return null;
        }

        ContainerAllocationResourceToken containerAllocationResourceToken = new ContainerAllocationResourceToken();

        String[] tArray = tokens.split(",");

        for (String tArrayEntry : tArray) {
            ResourceToken token = ResourceToken.newInstance(tArrayEntry);
            if (token == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Unable to parse " + tArrayEntry);
                }
            } else {
                containerAllocationResourceToken.addResourceToken(token);
            }
        }
        return containerAllocationResourceToken;
    }

    public List<ResourceToken> getTokensForResource(String resourceName)
    {
        // Null for a name with no tokens; otherwise the stored list itself, so changes to it alter
        // this container.
        return tokens.get(resourceName);
    }

    public Set<String> getResourceNames()
    {
        return tokens.keySet();
    }

    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        // Names come in HashMap order, so the output order can differ from the input string;
        // tokens under one name stay in insertion order.
        for (List<ResourceToken> list : tokens.values()) {
            for (ResourceToken r : list) {
                b.append(r.toString()).append(",");
            }
        }
        if (b.length() > 0) {
            b.setLength(b.length() - 1);
        }
        return b.toString();
    }

    public void addResourceToken(ResourceToken token)
    {
        // Duplicate tokens are kept; token must be non-null, since its name is read first.
        List<ResourceToken> tList = tokens.get(token.name);
        if (tList == null) {
            tList = new ArrayList<ResourceToken>();
            tokens.put(token.name, tList);
        }
        tList.add(token);
    }
}
