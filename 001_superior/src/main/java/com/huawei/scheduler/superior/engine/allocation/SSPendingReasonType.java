package com.huawei.scheduler.superior.engine.allocation;

/**
 * Enumerate type of pending reasons sloop can provide. 
 *
 */
public enum SSPendingReasonType {
  /** 0. No Reason. */
  NONE(""),
  
  /** 1. Queue state is inactive. */
  QUEUE_INACTIVE("Queue effective status is INACTIVE"), 
  
  /** 2.RMS doesn't have available nodes that are available from the user's accessible pools. */
  NO_AVAILABLE_HOST_FROM_POOL("No available host in accessible resource pools"),
    
  /** 3. All of nodes are filter out by black-list filter. */
  BLACKLIST_BLOCK("No available resource since all available hosts are filter out by blacklist"),
    
  /** 4. Queue already reaches maximum master share limit. */
  AM_SHARE_LIMIT("Queue already reaches maximum master share limit"),
    
  /** 5. RMS doesn't have available nodes that satisfy user's expression filter. */
  NO_AVAILABLE_LABELED_HOST("No available host in accessible resource pools can satisfy label requirement of demand"),
  
  /** 6. Not enough resource from accessible pool can fit demand's request. */
  NOT_ENOUGH_ASSIGN_FIT_DEMAND("Not enough resource from accessible pool can fit demand's request"),
    
  /** 7. in the pool the hosts can not fit the locality requirement of the demand. */
  HOST_LEVEL_DATA_LOCALITY_MISMATCH("Available hosts cannot satisfy host-level locality requirement of demand"),
  
  /** 8. in the pool the hosts can not fit the locality requirement of the demand. */
  RACK_LEVEL_DATA_LOCALITY_MISMATCH("Available hosts cannot satisfy rack-level locality requirement of demand"),
     
  /** 9. demand's request can not fit in any available host.*/
  NO_HOST_FIT_DEMAND("Demand's request cannot fit in any available host"),
  
  /** 10. Reach MaxRunningAppLimit. */
  QUEUE_MAX_RUNNING_ALLOCATION_LIMIT("Queue already reaches maximum running application limit"),
  
  /** 11. Reach UserMaxRunningAppLimit. */
  QUEUE_MAX_RUNNING_ALLOCATION_PER_USER_LIMIT("Queue already reaches maximum running application for one user limit"),
  
  /** 12. Reach UserMaxRunningAppLimit. */
  USER_MAX_RUNNING_ALLOCATION_LIMIT("User already reaches maximum running application limit");
  
  /**
   * Descriptions are joined with ";" by SSPendingReason, so a description must not contain ";" or
   * the reasons can no longer be told apart.
   */
  private final String description;
  
  /**
   * The declaration order of the constants fixes the order in which reasons are printed. The
   * numbers in their comments match their ordinals.
   */
  SSPendingReasonType(String des) {
    this.description = des;
  }
  
  /**
   * convert pending reason type to string.
   *
   * @return String pending reason type description
   */
  public String getReasonString() {
    // NONE returns the empty string, so it adds nothing but its separator to the reason text.
    return this.description;
  }
}
