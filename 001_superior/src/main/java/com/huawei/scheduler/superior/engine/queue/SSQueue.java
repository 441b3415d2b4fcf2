/*
 * Base node of a queue tree in which subclasses supply allocation handling and child management.
 * Each queue keeps an inner status from its own configuration and an outer status that
 * updateOuterStatus derives from the parent's outer status, so parents must be updated before
 * children. A bit set of resource pool indices drives a lazily summed pool total and a cached list
 * of pool names. The class counts running allocation ids overall and per user against configured
 * limits, holds attached policies, and caches whether any descendant holds allocations.
 */
package com.huawei.scheduler.superior.engine.queue;

import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.allocation.SSAllocation;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeUtility;
import com.huawei.scheduler.superior.engine.conf.SSConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueConfig;
import com.huawei.scheduler.superior.engine.policy.SSLeafQueuePolicy;
import com.huawei.scheduler.superior.engine.policy.SSQueuePolicy;
import com.huawei.scheduler.superior.engine.query.SSQueueInfo;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class SSQueue {
  private static final Log LOG = LogFactory.getLog(SSQueue.class);

  // 队列名称.
  protected String queueName;

  // 队列状态(内部状态).
  protected EnumSet<SSQueueStatus> innerStatus;

  // 队列状态(外部运行时状态).
  protected EnumSet<SSQueueStatus> outerStatus;

  // 上级队列.
  protected SSQueue parentQueue;

  // 队列自身的配置.
  protected SSQueueConfig queueConfig;

  // 队列的资源.
  protected SSResource poolsResource;
  
  /**
   * Bit i set means pool i of SSCompositeUtility belongs to this queue; poolsResource and
   * resPoolNames are both rebuilt by scanning the set bits in ascending order.
   */
  private BitSet resourcePool;

  /**
   * Names of the set pools in bit order, rebuilt by setResourcePool once SSCompositeUtility is
   * initialised, or filled by getResPoolNames while empty.
   */
  ArrayList<String> resPoolNames = new ArrayList<String>();

  // 队列上最大申请资源量.
  protected SSResource maxAllocUnit;
  
  /**
   * Summed by addMemoryShare; nothing in this class resets it, including reinitQueue.
   */
  private double memoryShare = 0;

  // 当前队列所配的策略信息
  protected List<SSQueuePolicy> queuePolicies;

  // 正在运行的Allocation.
  private Set<String> runningAllocation;
  /**
   * Per-user sets of running ids; decRunningAllocation drops a user whose set empties, so only
   * users with running ids stay in the map.
   */
  private Map<String, Set<String>> userRuningAllocation;

  // Allocation判定缓存
  public final static int ALLOCATION_TYPE_UNDEFINE = 0;
  public final static int ALLOCATION_TYPE_HAS_APPLICATION = 1;
  public final static int ALLOCATION_TYPE_APPLICATION_EMPTY = 2;
  /**
   * Cache for hasAllocation: UNDEFINE forces updateAllocationFlag to recompute, and
   * cleanAllocationFlag resets it down the whole subtree.
   */
  protected int allocationFlag =
      SSQueue.ALLOCATION_TYPE_UNDEFINE;

  public String getDefaultResourceSelect() {
	if (queueConfig != null) {
	  return queueConfig.getDefaultResourceSelect();
	}
	return null;
  }
  
  public void addMemoryShare(double vMemoryShare) {
	  memoryShare += vMemoryShare;
  }
  
  public double getGlobalMemoryShare() {
	  return memoryShare;
  }

  public SSQueue(String name, SSQueue parentQueue, SSQueueConfig queueConfig) {
    this.parentQueue = parentQueue;
    this.queueConfig = queueConfig;

    // 尝试将队列状态设置为OPEN和ACTIVE.
    outerStatus = EnumSet.of(SSQueueStatus.OPEN, SSQueueStatus.ACTIVE);
    // Only a parentless queue named root gets OPEN and ACTIVE without reading queueConfig, so root
    // may be built with a null config; any other queue needs a non-null config here.
    if (parentQueue == null && "root".equals(name)) {
      queueName = name;
      innerStatus = EnumSet.of(SSQueueStatus.OPEN, SSQueueStatus.ACTIVE);
    } else if (parentQueue != null) {
      // Child names are fully qualified, e.g. "b" under "root.a" becomes "root.a.b", which
      // isDefaultQueue depends on.
      queueName = parentQueue.getQueueName() + "." + name;
      innerStatus = SSQueueStatus.convertStatus(queueConfig.getOpenState(), queueConfig.getActiveState());
    } else {
      queueName = name;
      innerStatus = SSQueueStatus.convertStatus(queueConfig.getOpenState(), queueConfig.getActiveState());
    }

    resourcePool = new BitSet();
    poolsResource = SSResource.createResource(0);
    queuePolicies = new ArrayList<SSQueuePolicy>();
    runningAllocation = new HashSet<String>();
    userRuningAllocation = new HashMap<String, Set<String>>();
  }

  public EnumSet<SSQueueStatus> getInnerStatus() {
    return innerStatus;
  }

  /**
   * Root copies its own inner flags; any other queue is ACTIVE only if its parent's outer status
   * and its own inner status are both active, and OPEN likewise, so a closed parent closes its
   * whole subtree.
   */
  public synchronized void updateOuterStatus() {
    if (isRootQueue()) {
      for (SSQueueStatus status : innerStatus) {
        SSQueueStatus.setStatus(outerStatus, status);
      }
    } else {
      if (parentQueue.isActive() && isInnerActive()) {
        SSQueueStatus.setStatus(outerStatus, SSQueueStatus.ACTIVE);
      } else {
        SSQueueStatus.setStatus(outerStatus, SSQueueStatus.INACTIVE);
      }
      if (parentQueue.isOpen() && isInnerOpen()) {
        SSQueueStatus.setStatus(outerStatus, SSQueueStatus.OPEN);
      } else {
        SSQueueStatus.setStatus(outerStatus, SSQueueStatus.CLOSED);
      }
    }
  }

  public synchronized void setQueueName(String vQueueName) {
    this.queueName = vQueueName;
  }

  public synchronized String getQueueName() {
    return queueName;
  }

  public synchronized EnumSet<SSQueueStatus> getOuterStatus() {
    return outerStatus;
  }

  public synchronized void setOuterStatus(SSQueueStatus vOuterStatus) {
    SSQueueStatus.setStatus(outerStatus, vOuterStatus);
  }

  public synchronized SSQueue getParentQueue() {
    return parentQueue;
  }

  public synchronized SSResource getPoolsResource() {
    // Sums pool totals only while the cached total is zero; a non-zero total stays until
    // updatePoolsResource or resetPoolsResource recomputes it, and a queue whose pools add up to
    // zero rescans on every call.
    if (poolsResource.isZero()) {
      for (int i = resourcePool.nextSetBit(0); i != -1; i =
          resourcePool.nextSetBit(i + 1)) {
        poolsResource.addResource(SSCompositeUtility.getResourcePool(i)
            .getTotalResource());
      }
    }
    return poolsResource;
  }

  public synchronized void updatePoolsResource(int poolIndex) {
    // Changes to a pool this queue does not use are ignored, so the cached total is left as it is.
    if (resourcePool.get(poolIndex)) {
      poolsResource.setToZero();
      for (int i = resourcePool.nextSetBit(0); i != -1; i =
          resourcePool.nextSetBit(i + 1)) {
        poolsResource.addResource(SSCompositeUtility.getResourcePool(i)
            .getTotalResource());
      }
    }
  }

  public synchronized void resetPoolsResource() {
    poolsResource.setToZero();
    for (int i = resourcePool.nextSetBit(0); i != -1; i =
        resourcePool.nextSetBit(i + 1)) {
      poolsResource.addResource(SSCompositeUtility.getResourcePool(i)
          .getTotalResource());
    }
  }

  public synchronized void setParentQueue(SSQueue vParentQueue) {
    this.parentQueue = vParentQueue;
  }

  public synchronized SSQueueConfig getQueueConfig() {
    return queueConfig;
  }

  public synchronized void setQueueConfig(SSQueueConfig vQueueConfig) {
    this.queueConfig = vQueueConfig;
  }

  public boolean isRootQueue() {
    return parentQueue == null;
  }

  public boolean isDefaultQueue() {
    // True only for a direct child of root whose full name is the parent name plus ".default",
    // e.g. "root.default".
    return (parentQueue != null) && parentQueue.isRootQueue()
        && (parentQueue.getQueueName() + ".default").equals(this.getQueueName());
  }

  public boolean isLeafQueue() {
    // Checks the runtime class, so subclasses of SSLeafQueue also count as leaves.
    return SSLeafQueue.class.isInstance(this);
  }

  public boolean isActive() {
    return outerStatus.contains(SSQueueStatus.ACTIVE);
  }

  public boolean isOpen() {
    return outerStatus.contains(SSQueueStatus.OPEN);
  }

  public boolean isInnerActive() {
    return innerStatus.contains(SSQueueStatus.ACTIVE);
  }

  public boolean isInnerOpen() {
    return innerStatus.contains(SSQueueStatus.OPEN);
  }

  // 无行为方法，由子类实现统一. Composite模式
  public abstract List<SSAllocation> getAllAllocationsFromQueue();

  public abstract String canAcceptAllocation(String user);

  public abstract boolean addAllocation(SSAllocation allocation);

  public abstract boolean removeAllocation(SSAllocation allocation);

  /**
   * Does nothing here; it adds no queues to resultList unless a subclass overrides it.
   */
  public void getAllChildQueue(List<SSQueue> resultList){}
  public abstract List<SSQueue> getChildQueues();

  // 子队列管理，由子类实现. Composite模式
  public abstract boolean addChildQueue(SSQueue childQueue);

  public abstract boolean removeChildQueue(SSQueue childQueue);

  /**
   * The queue's config wins; a root without config delegates to SSRootQueue, and any other queue
   * without config gets a new empty list.
   */
  public List<String> getUsers() {
	if (queueConfig != null) {
	  return queueConfig.getUsers();
	} else if (isRootQueue()) {
	  return ((SSRootQueue) this).getUsers();
	}
	return new LinkedList<String>();
  }

  public List<String> getUserGroups() {
	if (queueConfig != null) {
	  return queueConfig.getUserGroups();
	} else if (isRootQueue()) {
	  return ((SSRootQueue) this).getUserGroups();
	}
	return new LinkedList<String>();
  }

  public List<String> getAdmins() {
    if (queueConfig != null) {
      return queueConfig.getAdmins();
    } else if (isRootQueue()) {
      return ((SSRootQueue) this).getAdmins();
    }
    return new LinkedList<String>();
  }

  public List<String> getAdminGroups() {
    if (queueConfig != null) {
      return queueConfig.getAdminGroups();
    } else if (isRootQueue()) {
      return ((SSRootQueue) this).getAdminGroups();
    }
    return new LinkedList<String>();
  }

  public SSResource getMaxAllocUnit() {
    return maxAllocUnit;
  }

  @Override
  public String toString() {
    return "SSQueue [queueName=" + queueName + ", status=" + innerStatus
        + ", queueConfig=" + queueConfig + "]";
  }

  public BitSet getResourcePool() {
    return resourcePool;
  }

  /**
   * Setting the bit does not touch poolsResource, so a non-zero total misses the new pool until it
   * is recomputed; the names are rebuilt only when SSCompositeUtility is initialised and otherwise
   * left for getResPoolNames.
   */
  public void setResourcePool(int index) {
    resourcePool.set(index);
    if (SSCompositeUtility.isInit()) {
      resPoolNames.clear();
      for (int i = resourcePool.nextSetBit(0); i != -1; i =
          resourcePool.nextSetBit(i + 1)) {
        resPoolNames.add(SSCompositeUtility.getResourcePool(i).getPoolName());
      }
    }
  }

  public ArrayList<String> getResPoolNames() {
    // Fills names only when the list is empty, so a queue with no pools scans again on each call.
    if (resPoolNames.size() == 0) {
      for (int i = resourcePool.nextSetBit(0); i != -1; i =
          resourcePool.nextSetBit(i + 1)) {
        resPoolNames.add(SSCompositeUtility.getResourcePool(i).getPoolName());
      }
    }
    return resPoolNames;
  }

  /**
   * Outer status returns to OPEN and ACTIVE and inner status follows the new config, or stays as
   * it was if that is null; pools, names and the total are cleared, so setResourcePool must run
   * again afterwards.
   */
  public void reinitQueue(SSQueueConfig vQueueConfig,
      SSResource clusterMaxAllocUnit, SSResource clusterMinAllocUnit,
      SSConfig config) {
    queueConfig = vQueueConfig;
    outerStatus = EnumSet.of(SSQueueStatus.OPEN, SSQueueStatus.ACTIVE);
    if (vQueueConfig != null) {
      innerStatus = SSQueueStatus.convertStatus(vQueueConfig.getOpenState(),
          vQueueConfig.getActiveState());
    }
    resourcePool.clear();
    resPoolNames.clear();
    poolsResource.setToZero();
  }

  public List<SSQueuePolicy> getQueuePolicies() {
    return queuePolicies;
  }

  /**
   * Builds a new list on each call that keeps only leaf policies, in the order they were added.
   */
  public List<SSLeafQueuePolicy> getLeafQueuePolicies() {
    List<SSLeafQueuePolicy> leafQueueList =
        new ArrayList<SSLeafQueuePolicy>(queuePolicies.size());
    for (SSQueuePolicy queuePolicy : queuePolicies) {
      if (queuePolicy instanceof SSLeafQueuePolicy) {
        leafQueueList.add((SSLeafQueuePolicy) queuePolicy);
      }
    }
    return leafQueueList;
  }

  public void addQueuePolicy(SSQueuePolicy queuePolicy) {
    this.queuePolicies.add(queuePolicy);
  }

  public void clearQueuePolicies() {
    // 仅清理自身的策略
    clearQueuePolicies(false);
  }

  /**
   * When recursive, clears depth-first through every child that getChildQueues returns.
   */
  public void clearQueuePolicies(boolean recursive) {
    queuePolicies.clear();
    // 如果递归,清理自身及子节点的队列
    if (recursive && getChildQueues() != null) {
      for (SSQueue ssQueue : getChildQueues()) {
        ssQueue.clearQueuePolicies(true);
      }
    }
  }

  /**
   * Reserved resource is the sum of every attached policy's runtime reservation; the config part
   * is always attached but stays empty when queueConfig is null.
   */
  public SSQueueInfo createSSQueueInfo() {
    SSQueueInfo qInfo = new SSQueueInfo(queueName);
    qInfo.setResPoolNames(getResPoolNames());
    qInfo.setInnerStatus(innerStatus);
    qInfo.setOuterStatus(outerStatus);
    SSResource reservedRes = SSResource.createResource(0);
    for (SSQueuePolicy policy : queuePolicies) {
      reservedRes.addResource(policy.getRuntimeReserved());
    }
    qInfo.setReservedResource(reservedRes);
    SSQueueInfo.SSQueueConfInfo qConfInfo = new SSQueueInfo.SSQueueConfInfo();
    qInfo.setSSQueueConfInfo(qConfInfo);
    if (queueConfig != null) {
      qConfInfo.setDescription(queueConfig.getDescription());
      qConfInfo.setAdmins(queueConfig.getAdmins());
      qConfInfo.setUsers(queueConfig.getUsers());
      qConfInfo.setAdminGroups(queueConfig.getAdminGroups());
      qConfInfo.setUserGroups(queueConfig.getUserGroups());
    }
    return qInfo;
  }

  /**
   * Set semantics make repeat calls harmless, so an id is counted once for the queue and once for
   * the user.
   */
  public synchronized void incRunningAllocation(String user, String id) {
    if (!runningAllocation.contains(id)) {
      runningAllocation.add(id);
    }
    Set<String> userRunningAlloc = userRuningAllocation.get(user);
    if (userRunningAlloc == null) {
      userRunningAlloc = new HashSet<String>();
      userRuningAllocation.put(user, userRunningAlloc);
    }
    if (!userRunningAlloc.contains(id)) {
      userRunningAlloc.add(id);
    }
  }

  /**
   * Unknown users or ids are ignored, and a user whose last id is removed is dropped.
   */
  public synchronized void decRunningAllocation(String user, String id) {
    runningAllocation.remove(id);
    Set<String> userRunningAlloc = userRuningAllocation.get(user);
    if (userRunningAlloc != null) {
      userRunningAlloc.remove(id);
      if (userRunningAlloc.size() == 0) {
        userRuningAllocation.remove(user);
      }
    }
  }

  public synchronized int getRunningAllocationNum() {
    return runningAllocation.size();
  }

  public synchronized int getUserRunningAllocationNum(String user) {
    return userRuningAllocation.get(user) == null ? 0 : userRuningAllocation
        .get(user).size();
  }

  /**
   * A limit of -1 disables the check; with limit 3 and three running ids it returns true. Needs a
   * non-null queueConfig.
   */
  public synchronized boolean isMaxRunningAllocReached() {
    int maxRunningAlloc = queueConfig.getMaxRunningAlloc();
    if (maxRunningAlloc != -1
        && getRunningAllocationNum() >= maxRunningAlloc) {
      return true;
    }
    return false;
  }

  public synchronized boolean isUserMaxRunningAllocReached(String user) {
    int userMaxRunningAllocOfQueue =
        queueConfig.getMaxRunningAllocPerUser();
    if (userMaxRunningAllocOfQueue != -1
        && getUserRunningAllocationNum(user) >= userMaxRunningAllocOfQueue) {
      return true;
    }
    return false;
  }

  /**
   * Returns a flag indicating whether the queue contains allocations
   * 
   * @return true if contains allocation else false
   */
  public boolean hasAllocation() {
    // Computes the flag only while it is UNDEFINE, and otherwise answers from the cache.
    if (allocationFlag == SSQueue.ALLOCATION_TYPE_UNDEFINE) {
      return updateAllocationFlag() == SSQueue.ALLOCATION_TYPE_HAS_APPLICATION;
    }
    return allocationFlag == SSQueue.ALLOCATION_TYPE_HAS_APPLICATION;
  }

  /**
   * Recursive reset allocation flag
   */
  public void cleanAllocationFlag() {
    allocationFlag = SSQueue.ALLOCATION_TYPE_UNDEFINE;
    if (getChildQueues() != null) {
      for (SSQueue child : getChildQueues()) {
        child.cleanAllocationFlag();
      }
    }
  }

  /**
   * Resolve if the queue contains allocation, checking child queues
   * recursively.
   * 
   * @return allocation state, <br>
   *         {@link #ALLOCATION_TYPE_HAS_APPLICATION} queue has
   *         allocation. <br>
   *         {@link #ALLOCATION_TYPE_APPLICATION_EMPTY} no child queue has
   *         allocation.
   */
  public int updateAllocationFlag() {
    // A queue whose getChildQueues returns null counts as having allocations, and that result is
    // not stored; an empty child list stores APPLICATION_EMPTY.
    if (allocationFlag != SSQueue.ALLOCATION_TYPE_UNDEFINE) {
      return allocationFlag;
    }
    if (getChildQueues() == null) {
      return SSQueue.ALLOCATION_TYPE_HAS_APPLICATION;
    }
    // Stops at the first child that has allocations, so later siblings keep their own flags as
    // they were.
    for (SSQueue child : getChildQueues()) {
      if (child.updateAllocationFlag() == SSQueue.ALLOCATION_TYPE_HAS_APPLICATION) {
        allocationFlag = SSQueue.ALLOCATION_TYPE_HAS_APPLICATION;
        return allocationFlag;
      }
    }
    allocationFlag = SSQueue.ALLOCATION_TYPE_APPLICATION_EMPTY;
    return allocationFlag;
  }
}
