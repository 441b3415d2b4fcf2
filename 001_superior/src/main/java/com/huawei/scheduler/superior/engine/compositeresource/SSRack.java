/*
 * Models a logical rack as a name, an index and a bit set of member host indexes. Hosts join and
 * leave by index under a lock on that set, and operateHostSet combines the set into a caller's
 * BitSet through BitSetUtility with the given operator.
 */
package com.huawei.scheduler.superior.engine.compositeresource;

import com.huawei.scheduler.superior.common.BitSetUtility;
import com.huawei.scheduler.superior.common.exception.BitSetUtilityException;

import java.util.BitSet;

/**
 *  Logic Rack object
 */
public class SSRack {
    private final String rackName;
    private final int index;
    /**
     * Bit i is set when the host with index i belongs to this rack.
     */
    private final BitSet hostSet;

    public SSRack(String name, int index) {
        this.rackName = name;
        this.index = index;
        hostSet = new BitSet();
    }

    public String getRackName() {
        return rackName;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Applies opt with dest and this rack's hosts as operands; the exact semantics come from
     * BitSetUtility.
     */
    public void operateHostSet(BitSet dest, BitSetUtility.BitSetOperator opt)
            throws BitSetUtilityException {
        BitSetUtility.bitSetOperation(dest, hostSet, opt);
    }

    public String getHostSetString() {
        synchronized (hostSet) {
            return hostSet.toString();
        }
    }

    public void setHostInRack(int hostIndex) {
        synchronized (hostSet) {
            hostSet.set(hostIndex);
        }
    }

    public void unsetHostInRack(int hostIndex) {
        synchronized (hostSet) {
            hostSet.clear(hostIndex);
        }
    }

    @Override
    public String toString() {
        return "SSRack [rackName=" + rackName + ", index=" + index + "]";
    }

}
