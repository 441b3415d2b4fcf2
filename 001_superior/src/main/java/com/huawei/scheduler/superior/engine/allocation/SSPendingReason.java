/*
 * Holds a demand's set of pending reasons and the time they were last updated, with every method
 * synchronized on the instance. setPendingReason replaces the whole set with one type, while the
 * add methods merge into it. retrievePendingReason joins each reason's text with a trailing
 * semicolon, in enum declaration order because the set is an EnumSet.
 */
package com.huawei.scheduler.superior.engine.allocation;

import java.util.EnumSet;

/**
 * class SSPendingReason.
 *
 */
public class SSPendingReason {
  private EnumSet<SSPendingReasonType> reasons;
  private long updateTime;
  
  public SSPendingReason() {
    this.updateTime = 0l;
    this.reasons = EnumSet.noneOf(SSPendingReasonType.class);
  }
  
  /**
   * Like the no-argument constructor, this leaves updateTime at the field default of 0.
   */
  public SSPendingReason(SSPendingReasonType type) {
    this.reasons = EnumSet.of(type);
  }
  
  public SSPendingReason(EnumSet<SSPendingReasonType> reasons) {
    // EnumSet.copyOf accepts an empty EnumSet, and the copy keeps later changes to the argument
    // out of this object.
    this.reasons = EnumSet.copyOf(reasons);
  }
  
  public synchronized void clearPendingReason() {   
    this.reasons.clear();
  }
  
  /**
   * remove a pending reason.
   */
  public synchronized void clearPendingReason(SSPendingReasonType type) {
    this.reasons.remove(type);
  }
  
  
  /**
   * set a pending reason.
   */
  public synchronized void setPendingReason(SSPendingReasonType type) {
    // Clearing first makes the given type the only reason.
    this.reasons.clear();
    this.reasons.add(type);
  }
  
  /**
   * add a pending reason.
   */
  public synchronized void addPendingReason(SSPendingReasonType type) {
    this.reasons.add(type);
  }
  
  public synchronized void addPendingReasons(EnumSet<SSPendingReasonType> vReasons) {
    this.reasons.addAll(vReasons);
  }
  
  /**
   * whether the pending reason contains {@code type}.
   */
  public synchronized boolean containPendingReason(SSPendingReasonType type) {
    return this.reasons.contains(type);
  }
  
  /**
   *  convert pending reason to string.
   */
  public synchronized String retrievePendingReason() {
    StringBuilder str = new StringBuilder();
    for (SSPendingReasonType type : reasons) {
      str.append(type.getReasonString() + ";");
    }
    return str.toString();
  }

  public synchronized boolean isEmpty() {
    // Containing NONE counts as empty even beside other reasons, so {NONE, QUEUE_INACTIVE} is
    // reported empty.
    return this.reasons.isEmpty() || this.reasons.contains(SSPendingReasonType.NONE);
  }
  
  public synchronized void setUpdateTime(long vUpdateTime) {
    this.updateTime = vUpdateTime;
  }
  
  public synchronized long getUpdateTime() {
    return this.updateTime;
  }
}
