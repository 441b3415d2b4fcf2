package com.huawei.scheduler.superior.common;

/**
 * This class represents the resource index.
 */
public final class SSResourceIndex {

    /**
     * The private constructor avoids client to initiate the instance.
     */
    private SSResourceIndex() {
    }

    /**
     * ssTenant resource type: CPU.
     */
    public static final int CPU_INDEX = 0;

    /**
     * ssTenant resource type: MEM.
     */
    public static final int MEM_INDEX = 1;
}
