package com.huawei.scheduler.superior.engine.allocation;

/**
 * Locality class. Used to store fine grain locality requirements.
 *
 */
public class SSLocality {
  /**
   * Resource target - either host name or rack name.
   */
  private String target;
  /**
   * target number.
   */
  private int count;
  /**
   * Strict-Locality constraint.
   * False means that the constraint is soft constraint.
   */
  private boolean strict;
  
  /**
   * The target names either a host or a rack. SSDemand treats a count of 0 as a request to drop
   * that target.
   */
  public SSLocality(String target, int count, boolean strict) {
    this.target = target;
    this.count = count;
    this.strict = strict;
  }
  
  /**
   * The copy gets its own count and strict flag, so changes to it leave src alone. The src must
   * not be null.
   */
  public static SSLocality createSSLocality(SSLocality src) {
	return new SSLocality(src.getTarget(), src.getCount(), src.getStrict());
  }
  /**
   * @return the resourceTarget
   */
  public String getTarget() {
    return target;
  }
  
  /**
   * @param vTarget the resourceTarget to set
   */
  public void setTarget(String vTarget) {
    this.target = vTarget;
  }
  
  /**
   * @return the resourceTargetNumber
   */
  public int getCount() {
    return count;
  }
  
  /**
   * @param vCount the resourceTargetNumber to set
   */
  public void setCount(int vCount) {
    this.count = vCount;
  }
  
  /**
   * @return the strictLocalityFlag
   */
  public boolean getStrict() {
    return strict;
  }
  /**
   * @param vStrict the strictLocalityFlag to set
   */
  public void setStrict(boolean vStrict) {
    this.strict = vStrict;
  }  
  
  @Override
  public String toString() {
    // The strict flag is not shown in this text.
    return target + ":" + count;
  }
}
