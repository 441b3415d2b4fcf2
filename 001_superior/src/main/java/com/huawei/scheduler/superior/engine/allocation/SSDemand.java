package com.huawei.scheduler.superior.engine.allocation;

import com.huawei.scheduler.superior.common.BitSetUtility;
import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.common.exception.BitSetUtilityException;
import com.huawei.scheduler.superior.engine.SSDelaySchedulingInfo;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResource;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceManager;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeUtility;
import com.huawei.scheduler.superior.engine.compositeresource.SSRack;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Demand class. Used to store one demand item's information got from application master,
 * including its capability and locality information.
 * 
 */
public final class SSDemand implements Comparable<SSDemand> {
  /**
   * Logger.
   */
  private static final Log LOG = LogFactory.getLog(SSDemand.class);
  
	/**
	 * Demand priority. Lower value has higher priority.
	 */
	private int priority;
	/**
	 * Whether it is master or not.
	 */
	private boolean isMaster;
	/**
	 * Demand capability.  One dimension of the resource is associated with one value.
	 * If the value is less than zero, it means that this dimension is not set in the demand.
	 * Example: one demand request has execution time limit 3600 and no other dimension has meaningful value.
	 *          The demand capability is the same as SSResource with all dimension left blank but time dimension 
	 *          set to value 3600.  
	 */
	private SSResource capability;
	/**
	 * The demand number. In gang scheduling, this field stands for the gang size.
	 */
	private int count;
	/**
	 * Whether it can try to meet computing demand at rack level or cluster level 
	 * when it cannot meet computing demand at host level.
	 */
	private boolean relaxLocality;
	
	/**
	 * Meta data about locality.
	 */
	private Map<String, SSLocality> localityTab;
	/**
	 * BitMap index for all host location requests.
	 */
	private BitSet hostSet = new BitSet();
	/**
	 * BitMap index for all rack location requests.
	 */
	private BitSet rackSet = new BitSet();
	/**
	 * BitMap index for rack-level locality information.
	 * Actually, this BitSet's length is much large than rackSet BitSet because it takes all host index into account.
	 */
	private BitSet rackLevelHostSet = new BitSet();
	/**
	 * Select Expression used to select eligible hosts.
	 */
	private String selectExpression;
	
  /** demand pending reason and its update time on peeking rms.*/
	private SSPendingReason demandReason; 
	
	/**
	 * Reservation information about one demand item.
	 * The reservation is associated with a pool, multiple pool reservation are organized in map.
	 */
	private Map<String, SSPoolReservationInfo> poolReserveTab;
	
	/**
	 * All reservation resource across all reservations.
	 */
	private SSResource totalReserved; 
	
	/**
	 * number of reservation made for this demand.
	 */
	private int numReserve;
	
  /**
   * Scheduling time of current demand when it is being scheduled. Only valid when demand is being scheduled.
   * Indicates when the demand is assigned to a scheduler thread and will be removed
   * from the thread to which the demand is assigned.
   */
  private long curSchedulingTime;

  /**
   * At which phase of scheduling the demand is assigned to a scheduler thread, and will be removed
   * from the thread to which the demand is assigned. Only valid when demand is being scheduled.
   * Only used for metric collection.
   */
  private int curSchedulingPhase;
	
  /**
   * Keeping delay scheduling related information for the demand.
   * Delay scheduling information will only be set/updated when the demand 
   * is considered during one allocation cycle.
   * Delay Scheduling Information for the demand.
   */
  private SSDelaySchedulingInfo delaySchedulerInfo;
  
  /**
   * @return the priority
   */
  public int getPriority() {
    return priority;
  }
  
  /**
   * @param vPriority the priority to set
   */
  public void setPriority(int vPriority) {
    this.priority = vPriority;
  }
  
  /**
   * @return the isMaster
   */
  public boolean getIsMaster() {
    return isMaster;
  }
  
  /**
   * @param vIsMaster the isMaster to set
   */
  public void setIsMaster(boolean vIsMaster) {
    this.isMaster = vIsMaster;
  }
  
  /**
   * @return the capability
   */
  public SSResource getCapability() {
    return capability;
  }
  
  /**
   * @param vCapability the capability to set
   */
  public void setCapability(SSResource vCapability) {
    this.capability = vCapability;
  }
  
  /**
   * @return the count
   */
  public int getCount() {
    return count;
  }
  
  /**
   * @param vCount the count to set
   */
  public void setCount(int vCount) {
    this.count = vCount;
  }
  /**
   * decrease the demand's count by 1.
   */
  public int decCount() {
    // Returns the count after the decrement. No lower bound is applied here.
    this.count--;
    return this.count;
  }
  
  /**
   * increase the demand's count by 1.
   */
  public int incCount() {
    this.count++;  
    return this.count;
  }
  /**
   * Get a cloned rackSet from the demand object.
   */
  public BitSet getClonedRackSet() {
    // The clone is taken under the demand's monitor, so the caller gets a snapshot that later
    // changes do not affect.
    synchronized(this) {
      return (BitSet)(rackSet.clone());
    }
  }

  /**
   * Get demand resource request information.
   * @param res : request resource. The demand resource request is 
   *              associated with this resource
   * @return the resource request information
   */
  public String getNodeResourceDemand(SSCompositeResource res) {
    // A null resource gives null instead of a text.
    if (res == null) {
      return null;
    }
    StringBuilder s = new StringBuilder();
    
    // Host entries and rack entries share localityTab and are keyed only by name.
    SSLocality locality = localityTab.get(res.getResourceName());
    
    if (locality == null) {
      s.append("Resource <" + res.getResourceName() + "> with counter <null> ");
    } else {
      s.append("Resource <");
      s.append(res.getResourceName());
      s.append("> with counter <");
      s.append(locality.getCount());
      s.append("> ");
    }
    
    locality = localityTab.get(res.getRack());
    if (locality == null) {
      s.append(" Rack <" + res.getRack() + "> with counter <null> ");
    } else {
      s.append("Rack <");
      s.append(res.getRack());
      s.append("> with counter <");
      s.append(locality.getCount());
      s.append("> ");      
    }

    return s.toString();
  }
  
	/**
	 * When this allocation request is satisfied on computing node {@literal res}, change 
	 * the node-level requests count from {@literal N} to {@literal N-1}.
	 * When the request count becomes 0, update the hostSet to remove the corresponding the bit 
	 * at the node index.
	 * @param res The resource on which the SSResourceRequest would be allocated.
	 * @param resourceManager The resource manager.
	 */
	public synchronized void decResourceRequestNodeLocal(SSCompositeResource res, 
	        SSCompositeResourceManager resourceManager) {
	    // The node must have an entry in localityTab. When its count reaches 0, the entry is
	    // removed and the host bit is cleared.
	    SSLocality locality = localityTab.get(res.getResourceName());
	    int newCounter = locality.getCount() - 1;
	    if (newCounter == 0) {
	      localityTab.remove(res.getResourceName());
	      hostSet.clear(res.getIndex());
	    } else {
	      locality.setCount(newCounter);
	    }

	    // A node-level hit is always counted against the node's rack as well.
	    decResourceRequestRackLocal(res.getRack(), resourceManager);
	}

	/**
	 * When this allocation request is satisfied on computing rack {@literal rackName}, changes 
	 * the rack-level requests count from {@literal M} to {@literal M-1}. When this count reaches {@literal 0},
	 * update the rackSet to remove the corresponding the bit at the rack index, and remove 
	 * all the host within that rack from the host set.
	 * @param rackName The rack on which the SSResourceRequest would be allocated.
	 * @param resourceManager The resource manager.
	 */
	public synchronized void decResourceRequestRackLocal(String rackName, SSCompositeResourceManager resourceManager) {
	    SSRack rack = resourceManager.getRackByname(rackName);
	    // The rack must have an entry. Unlike a host entry, it stays in localityTab at count 0,
	    // and only the bitsets are cleared.
	    SSLocality locality = localityTab.get(rackName);
	    
	    int newCounter = locality.getCount() - 1;
	    locality.setCount(newCounter);
	    if (newCounter == 0) {
	      clearRequestForRack(rack.getRackName(), resourceManager);
	    }
	}

  /**
   * Clear all rack request information for a demand object.
   * @param rackName
   * @param resourceManager
   */
	public synchronized void clearRequestForRack(String rackName, SSCompositeResourceManager resourceManager) {
	  // For a rack name that is unknown to the resource manager, nothing changes.
	  SSRack rack = resourceManager.getRackByname(rackName);
      if (rack != null) {
        // removing the rack's hosts from the host set
        try {
          // ANDNOT drops every host of the rack from hostSet, including host-level requests inside
          // that rack. On failure the error is only logged, and the rack bit below is still
          // cleared.
          resourceManager.operateCompositeResourceByRackname(hostSet,
                  rackName, BitSetUtility.BitSetOperator.ANDNOT); 
        } catch (BitSetUtilityException bsue) {
          LOG.error(CommonUtility.getStackTrace(bsue));
        }
        rackSet.clear(rack.getIndex());
      }
	}
	      
	/**
	 *	@return the relaxLocality
	 */
	public boolean getRelaxLocality() {
	  return relaxLocality;
	}
	
	/**
	 * Operate with dest using hostSet.
	 * @param dest : destination set.
	 * @param opt : operator on whether &, or or not xor.
	 */
	public void operateHostSet(BitSet dest, BitSetUtility.BitSetOperator opt) throws BitSetUtilityException {
	  // The dest set is changed in place, with hostSet as the second operand. No lock is taken
	  // here.
	  BitSetUtility.bitSetOperation(dest, hostSet, opt);
	}
	
	  /**
	   * @return concatenated String containing hostnames from hostSet.
	   */
	public String getHostSetString() {
	  synchronized(this) {
      return SSCompositeUtility.getHostNamesFromHostSet(hostSet);
	  }
	}

  /**
   * @return concatenated String containing rackNames from rackSet.
   */
  public String getRackSetString() {
    synchronized (this) {
      return SSCompositeUtility.getRackNamesFromRackSet(rackSet);
    }
  }
	
	/**
	 * Set the relaxLocality of the allocation demand.
	 * @param vRelaxLocality the relaxLocality to set
	 */
	public void setRelaxLocality(boolean vRelaxLocality) {
	  this.relaxLocality = vRelaxLocality;
	}
	
	/**
	 * @return the selectExpression
	 */
	public String getSelectExpression() {
	  return selectExpression;
	}
	
	/**
	 * @param vSelectExpression the selectExpression to set
	 */
	public void setSelectExpression(String vSelectExpression) {
	  this.selectExpression = vSelectExpression;
	}
	
	/** get the locality table. */
	public Map<String, SSLocality> getLocalityTab() {
		return this.localityTab;
	}
	
	/**
	 *  demand setLocality.
	 */
  public synchronized void updateLocality(SSLocality locality, boolean keepEmptyLocality) {
		// The target is resolved as a host first and then as a rack. A name that is neither is
		// logged and never enters localityTab.
		if (locality == null) {
			return;
		}
		String target = locality.getTarget();
		SSLocality local = localityTab.get(target);
		int index;
		if (local == null) {
			index = SSCompositeUtility.getHostIndex(target);
			if (index != -1) {
				// process for the hosts
				if (locality.getCount() == 0) {
					hostSet.clear(index);
				} else {
					hostSet.set(index);
				}
			} else {
				index = SSCompositeUtility.getRackIndex(target);
				if (index == -1) {
					LOG.info("Scheduler got request with unknown resource name <" + target
							+ "> and the counter is " + locality.getCount());
					return;
				}
				// process for the rack
				if (locality.getStrict() && locality.getCount() > 0) {
					rackSet.set(index);
				    try {
                      SSCompositeUtility.operateRackHostSet(rackLevelHostSet, index,
					          BitSetUtility.BitSetOperator.OR);
                    } catch (BitSetUtilityException bsue) {
                      LOG.error(CommonUtility.getStackTrace(bsue));
                    }
				} else {
					rackSet.clear(index);
					try {
                      SSCompositeUtility.operateRackHostSet(rackLevelHostSet, index,
                              BitSetUtility.BitSetOperator.ANDNOT);
                    } catch (BitSetUtilityException bsue) {
                      LOG.error(CommonUtility.getStackTrace(bsue));
                    }
				}
			}
			// Zero-count entries are stored only when keepEmptyLocality is true.
			if (locality.getCount() > 0 || keepEmptyLocality) {
				localityTab.put(locality.getTarget(), locality);
			}
		} else {
			// For a target already in the table, bits are cleared and the entry is removed only
			// when the count is 0 and keepEmptyLocality is false.
			if (locality.getCount() == 0 && !keepEmptyLocality) {
		      index = SSCompositeUtility.getHostIndex(target);
		      if (index != -1) {
		        hostSet.clear(index);
		      } else {
		        index = SSCompositeUtility.getRackIndex(target);
	            if (index != -1) {
	              rackSet.clear(index);
	              try {
	                SSCompositeUtility.operateRackHostSet(rackLevelHostSet, index,
	                        BitSetUtility.BitSetOperator.ANDNOT);
	              } catch (BitSetUtilityException bsue) {
	                LOG.error(CommonUtility.getStackTrace(bsue));
	              }
	            } else {
	              LOG.info("Scheduler got request with unknown resource name <" + target
	                      + "> and the counter is 0.");
	            }
		      }
			  localityTab.remove(target);
			} else {
				// A target kept at 0 is added afresh, with its strict flag, when its count turns
				// positive, so its host or rack bit is set again.
				if (local.getCount() == 0 && locality.getCount() > 0) {
					localityTab.remove(target);
					updateLocality(new SSLocality(target, locality.getCount(), local.getStrict()), keepEmptyLocality);
					return;
				}
				// Only the count is copied. The strict flag and the bitsets stay as before, so a
				// strict rack at 3 updated to 0 with keepEmptyLocality true keeps its rack bit
				// set.
				local.setCount(locality.getCount());
			}
		}
	}
	
	@Override
	public int hashCode() {
	  // Uses the same fields as equals. Count, locality and reservations are left out, so demands
	  // of the same shape match whatever their counts.
	  final int prime = 31;
	  int result = 1;
	  result = prime * result + ((capability == null) ? 0 : capability.hashCode());
	  // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
	  result = prime * result + (isMaster ? 1231 : 1237);
	  result = prime * result + priority;
	  result = prime * result + (relaxLocality ? 1231 : 1237);
	  result = prime * result + ((selectExpression == null) ? 0 : selectExpression.hashCode());
	  return result;
	}

	@Override
	public boolean equals(Object obj) {
	  if (this == obj) {
	    return true;
	  }
	  if (obj == null) {
	    return false;
	  }
	  // The class is final, so instanceof here accepts only SSDemand itself.
	  if (!(obj instanceof SSDemand)) {
	    return false;
	  }
	  SSDemand other = (SSDemand) obj;
	  if (capability == null) {
	    if (other.capability != null) {
	      return false;
	    }
	  } else if (!capability.equals(other.capability)) {
	    return false;
	  }
	  if (isMaster != other.isMaster) {
	    return false;
	  }
	  if (priority != other.priority) {
	    return false;
	  }
	  if (relaxLocality != other.relaxLocality) {
	    return false;
	  }
	  if (selectExpression == null) {
	    if (other.selectExpression != null) {
	      return false;
	    }
	  } else if (!selectExpression.equals(other.selectExpression)) {
	    return false;
	  }
	  return true;
	}

  /**
   * Orders by ascending priority value, then by capability, then by descending hash code.
   * Capability must not be null.
   */
  @Override
  public int compareTo(SSDemand d2) {
    // Consider null d2 value
    if (d2 == null) {
      return 1;
    }
    
    if (priority != d2.getPriority()) {
      // For example, priority 1 against 3 gives -2, so the priority-1 demand sorts first.
      return priority - d2.getPriority();
    }

    int capabilityResult = capability.compareTo(d2.getCapability());
    if (capabilityResult != 0) {
      return capabilityResult;
    }

    // Equal demands have equal hash codes and so return 0 here.
    return Integer.compare(d2.hashCode(), hashCode());
  }

  /**
   * Unset fields keep the Java defaults. localityTab is stored by reference and must be set before
   * any locality method runs.
   */
  public static class Builder {
    private int demandPriority;
    private boolean isMaster;
    private SSResource demandCapability;
    private int demandCount;
    private boolean relaxLocality;
    private Map<String, SSLocality> localityTab;
    private String demandSelectExpression;
    
    public Builder priority(int priority) {
      this.demandPriority = priority;
      return this;
    }

    public Builder isMaster(boolean vIsMaster) {
			this.isMaster = vIsMaster;
			return this;
		}

    public Builder capability(SSResource capability) {
      this.demandCapability = capability;
      return this;
    }

    public Builder count(int count) {
      this.demandCount = count;
      return this;
    }

    public Builder relaxLocality(boolean vRelaxLocality) {
      this.relaxLocality = vRelaxLocality;
      return this;
    }

    public Builder localityTable(Map<String, SSLocality> localityTable) {
      this.localityTab = localityTable;
      return this;
    }

    public Builder selectExpression(String selectExpression) {
      this.demandSelectExpression = selectExpression;
      return this;
    }

    public SSDemand build() {
      return new SSDemand(this);
    }
  }
  
  /**
   * hostSet, rackSet and rackLevelHostSet start empty whatever localityTab holds. Only
   * updateLocality fills them.
   */
  SSDemand(Builder builder) {
    this.priority = builder.demandPriority;
	this.isMaster = builder.isMaster;
    this.capability = builder.demandCapability;
    this.count = builder.demandCount;
    this.relaxLocality = builder.relaxLocality;
    this.localityTab = builder.localityTab;
    this.selectExpression = builder.demandSelectExpression;
    this.demandReason = new SSPendingReason();
    this.totalReserved = SSResource.createResource();
    this.poolReserveTab = new HashMap<String, SSPoolReservationInfo>();
    this.curSchedulingPhase = 0;
    this.curSchedulingTime = 0l;
    this.numReserve = 0;
  }
  
  public String getLocalityString() {
    StringBuilder builder = new StringBuilder();
    Collection<SSLocality> localityList = this.localityTab.values();
    
    // The ANY entry shows the overall demand count ahead of the per-target entries.
    builder.append("ANY:" + count + "; ");
    
    for (SSLocality locality : localityList) {
      builder.append(locality.toString() + "; ");
    }
    
    return builder.toString();
  }

  @Override
  public String toString() {
    // Reads hostSet and rackSet without taking any lock.
    return "SSDemand [priority=" + priority + ", isMaster=" + isMaster + ", capability=" + capability + 
        ", count=" + count + ", relaxLocality=" + relaxLocality 
        + ", localityTab=" + localityTab + ", hostSet=" + 
        SSCompositeUtility.getHostNamesFromHostSet(hostSet) +
        ", rackSet=" + SSCompositeUtility.getRackNamesFromRackSet(this.rackSet)
        + ", selectExpression=<"
        + selectExpression + ">" + "]";
  }    
  public synchronized String getRackLevelHostSetString() {
    return rackLevelHostSet.toString();
  }
  
  /**
   * @return true if it has a node-level request or not.
   */
  public boolean hasNodeRequest() {
      // This locks the demand, as the writers of the set do.
      synchronized(this) {
	if (hostSet.isEmpty()) {
	  return false;
	} else {
	  return true;
	}
      }
  }
  
  /**
   * @return true if it has a rack-level request or not
   */
  public boolean hasRackRequest() {
      synchronized(this) {
	if (rackSet.isEmpty()) {
	  return false;
	} else {
	  return true;
	}
      }
  }
  
  // Whether it has a node-level or rack-level request.
  public boolean hasNodeOrRackRequest() {
    if (hasNodeRequest()) {
      return true;
    }
    return hasRackRequest();
  }
  
  /**
   * @param type the pendingReason to set
   */
  public synchronized void setPendingReason(SSPendingReasonType type) {
    // Replaces every existing reason with this single one.
    demandReason.setPendingReason(type);
  }
  
  /**
   *  remove the pending reason of the demand.
   */
  public synchronized void clearPendingReason() {
    demandReason.clearPendingReason();
  }  
  
  /**
   * @param updateTime : the pending reason update time.
   */
  public synchronized void setPendingReasonUpdateTime(long updateTime) {
    demandReason.setUpdateTime(updateTime);
  }
  
  /**
   * remove a pending reason of the demand.
   */
  public synchronized void clearPendingReason(SSPendingReasonType type) {
    demandReason.clearPendingReason(type);
  }
  
  /**
   * convert a demand's reason to string.
   */
  public synchronized String retrievePendingReason() {
     return this.demandReason.retrievePendingReason();
  }

  public synchronized SSPendingReason getPendingReason() {
    return this.demandReason;
  }
  
  public synchronized long getPendingReasonUpdateTime() {
    return this.demandReason.getUpdateTime();
  }
  
  /**
   * A reason set that holds NONE counts as having no reason.
   */
  public synchronized boolean hasPendingReason() {
    return !this.demandReason.isEmpty();
  }
  
  public synchronized boolean containPendingReason(SSPendingReasonType type) {
    return this.demandReason.containPendingReason(type);
  }
  
  /*****************************************
   * Reservation implementation
   *****************************************/
  
  public synchronized void addReservation(SSReservation reservation) {
	  String poolName = reservation.getPoolName();
	  
	  // Reservations with a null pool name are filed under "default".
	  if (poolName == null) {
	    poolName = "default";
	  }
	    
	  SSPoolReservationInfo reserveInfo = poolReserveTab.get(poolName);
	  if (reserveInfo == null) {
	    reserveInfo = new SSPoolReservationInfo();
	    this.poolReserveTab.put(poolName, reserveInfo);
	  }
	    
	  // The totals change only when the pool info reports that the reservation was added.
	  if (reserveInfo.addReservation(reservation)) {
	    this.totalReserved.addResource(reservation.getCurReservedAmount());
	    this.numReserve++;
	  }
	}

	// In some case, the size of reservation is changed.
	// So call this method to update the reservation information.
  public synchronized void updReservation(SSReservation reservation, SSResource delta) {
	  String poolName = reservation.getPoolName();
	  
	  if (poolName == null) {
	    poolName = "default";
	  }
	  
	  SSPoolReservationInfo reserveInfo = poolReserveTab.get(poolName);
	  if (reserveInfo == null) {
	    return;
	  }
	  
	  reserveInfo.updReservation(reservation, delta);
	  
	  // The total moves by delta whenever the pool exists, whatever updReservation did inside it.
	  this.totalReserved.addResource(delta);
	}

	// A reservation for this demand is removed.
  public synchronized void removeReservation(SSReservation reservation) {
	  String poolName = reservation.getPoolName();
	  
	  if (poolName == null) {
	    poolName = "default";
	  }
	 
	  SSPoolReservationInfo reserveInfo = poolReserveTab.get(poolName);
	  if (reserveInfo == null) {
	    return;
	  }
	  
	  if (reserveInfo.removeReservation(reservation)) {
	    // Subtracts the amount reserved at removal time, so earlier size changes must have gone
	    // through updReservation.
	    totalReserved.decResource(reservation.getCurReservedAmount());
	    numReserve--;
	  }
	}

	// Get the reservation list of the demand
  public synchronized List<SSReservation> getReservationList() {
	  // Returns null rather than an empty list when no reservation is held.
	  if (numReserve <= 0) {
	    return null;
	  }
	  
	  ArrayList<SSReservation> list = new ArrayList<SSReservation>();
	  for (SSPoolReservationInfo reserveInfo :this.poolReserveTab.values()) {
		reserveInfo.getReservationList(list);
	  }
	  return list;
	}

  public synchronized List<SSReservation> getReservationListByPool(String poolName) {
	  // A null pool name is not mapped to "default" here. It returns null.
	  if (poolName == null) {
	    return null;
	  }
	  
	  SSPoolReservationInfo reserveInfo = poolReserveTab.get(poolName);
	  if (reserveInfo == null) {
	    return null;
	  }
	  
	  ArrayList<SSReservation> list = new ArrayList<SSReservation>();
	  reserveInfo.getReservationList(list);
	  return list;
	}

  public synchronized boolean hasReservation() {
	  return this.numReserve > 0;
	}

  public synchronized SSResource getTotalReserved() {
	  // Returns the live total, not a copy.
	  return this.totalReserved;
	}

  public synchronized SSResource getReserveResourceByPool(String poolName) {
	  if (poolName == null) {
	    return null;
	  }
	  
	  SSPoolReservationInfo reserveInfo = poolReserveTab.get(poolName);
	  if (reserveInfo == null) {
	    return null;
	  }
	 
	  return reserveInfo.getTotalReserved();
	}

  public long getCurSchedulingTime() {
	  return curSchedulingTime;
	}

  public int getCurSchedulingPhase() {
	  return curSchedulingPhase;
	}

	/**
	 * Not synchronized. The phase is written before the time.
	 */
	public void setCurSchedulingTimePhase(long vCurSchedulingTime, int vCurSchedulingPhase) {
	  this.curSchedulingPhase = vCurSchedulingPhase;
	  this.curSchedulingTime = vCurSchedulingTime;
	}

	/**
	 * Get a list of reservation pool names
	 * @return a list of pool names for reservations
	 */
	public synchronized List<String> getReservePoolNameList() {
	  // Returns a new list, so changes to it do not touch poolReserveTab.
	  return new ArrayList<String>(this.poolReserveTab.keySet());
	}
		
  /**
   * @return the delaySchedulerInfo
   */
  public SSDelaySchedulingInfo getDelaySchedulerInfo() {
    return delaySchedulerInfo;
  }

  /**
   * @param vDelaySchedulerInfo the delaySchedulerInfo to set
   */
  public void setDelaySchedulerInfo(SSDelaySchedulingInfo vDelaySchedulerInfo) {
    this.delaySchedulerInfo = vDelaySchedulerInfo;
  }

}
