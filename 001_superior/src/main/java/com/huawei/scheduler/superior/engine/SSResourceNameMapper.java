package com.huawei.scheduler.superior.engine;

/**
 * The interface for mapping resource name to resource index
 */
public interface SSResourceNameMapper {
    /**
     * Valid indices run from 0 to getNumOfResource()-1 and match the SSResource slots.
     */
    public int getNumOfResource();
    public int getIndexOf(String resourceName);
    public String getNameOf(int resourceIndex);
}
