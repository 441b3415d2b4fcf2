/*
 * Holds the per-queue state of a hierarchical resource policy tree (demand, used, assigned,
 * runtime reservations, reserve/minimum/maximum limits) and divides resources among children from
 * the top down. Configured limits flow down through updateReserve, updateMinimum and
 * updateMaximum. updateNeed then computes each queue's capped need from the bottom up. After that,
 * distribute splits a parent's assigned amount by reserve first, then by minimum, then by share,
 * and recurses into the children. Usage and runtime-reservation changes climb toward the root: at
 * each level the queue leaves its parent's sorted children set, refreshes its flags, rBal and
 * dominant share, and is re-added so the set's order stays right. Steady and headroom modes reuse
 * the same guarantee and share routines, writing to steadyAssigned or headroomAssigned instead of
 * assigned.
 */
package com.huawei.scheduler.superior.engine.policy;

import static com.huawei.scheduler.superior.common.CommonUtility.getStackTrace;
import static com.huawei.scheduler.superior.engine.SSResource.ZERO;
import static com.huawei.scheduler.superior.engine.SSResource.fitsIn;
import static com.huawei.scheduler.superior.engine.policy.SSResourcePoolPolicyUtility.calcDomShare;

import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.engine.SSDefaultResourceNameMapper;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.SSResourceNameMapper;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionControlOperation;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionId;
import com.huawei.scheduler.superior.engine.allocation.SSReservation;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueuePolicyConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueUserPolicy;
import com.huawei.scheduler.superior.engine.query.SSPoolPolicyInfo.SSPolicyInfo;
import com.huawei.scheduler.superior.engine.query.SSPoolPolicyInfo.SSQPolicyConfInfo;
import com.huawei.scheduler.superior.engine.queue.SSQueue;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Queue policy.
 */
public abstract class SSQueuePolicy {
  /**
   * Selects which configured limit distributeGuarantee treats as a child's guarantee. getGuarantee
   * maps BY_RESERVE to the child's reserve and BY_MINIMUM to its minimum; the string is only
   * returned by toString.
   */
  private static enum DistributeGuaranteeEnum {
    BY_RESERVE("RESERVE"), BY_MINIMUM("MINIMUM");

    private final String name;

    DistributeGuaranteeEnum(String name) {
      this.name = name;
    }

    public String toString() {
      return name;
    }
  }


  /**
   * SSQueueOrderComparator.
   */
  protected static class SSQueueOrderComparator implements Comparator<SSQueuePolicy> {
    /**
     * Orders queues so those that can still take resources come first. A queue at maximum sorts
     * last. Otherwise a queue still below its reserve comes before one that has met it, then one
     * below minimum before one that has met it, and finally lower domShare comes first.
     */
    @Override
    public int compare(SSQueuePolicy q1, SSQueuePolicy q2) {
      if (q1 == q2) {
        return 0;
      }
      // When both queues are at maximum, only hashCode separates them; findHighestPriorityPolicy
      // blocks such queues anyway, so their mutual order is not used for picking.
      if (q1.isMaximumUsed() && q2.isMaximumUsed()) {
        return q1.hashCode() - q2.hashCode();
      }
      if (q1.isMaximumUsed()) {
        return 1;
      }
      if (q2.isMaximumUsed()) {
        return -1;
      }
      // isReserveUsed is false only while reserve exceeds used plus runtimeReserved, so a queue
      // with an unmet reserve sorts ahead of one whose reserve is met.
      if (q1.isReserveUsed() == false && q2.isReserveUsed() == true) {
        return -1;
      }
      if (q1.isReserveUsed() == true && q2.isReserveUsed() == false) {
        return 1;
      }
      if (q1.isMinimumUsed() == false && q2.isMinimumUsed() == true) {
        return -1;
      }
      if (q1.isMinimumUsed() == true && q2.isMinimumUsed() == false) {
        return 1;
      }

      // For example, domShare 0.2 against 0.5 gives a negative result, so the less-served first
      // queue sorts earlier.
      int cmp = CommonUtility.compareDouble(q1.domShare, q2.domShare);
      // Equal shares fall back to hashCode because a SortedSet treats compare == 0 as the same
      // element, and returning 0 for two distinct queues would keep only one of them.
      if (cmp == 0) {
        return q1.hashCode() - q2.hashCode();
      } else {
        return cmp;
      }
    }
  }

  private static final Log LOG = LogFactory.getLog(SSQueuePolicy.class);

  /**
   * This ordering reads mutable fields (the three flags and domShare), so a queue must leave any
   * set sorted by it before those fields change and be re-added afterwards, as updateSelfUsage and
   * updateSelfRuntimeReserved do.
   */
  public static final Comparator<SSQueuePolicy> QUEUEPOLICY_COMPARATOR =
      new SSQueueOrderComparator();

  /**
   * 分布模式。 稳定模式。
   */
  public static final int DISTRIBUTE_TYPE_STEADY = 0;

  /**
   * 分布模式。 动态模式。
   */
  public static final int DISTRIBUTE_TYPE_DYNAMIC = 1;

  /**
   * 分布模式。 余量模式。
   */
  public static final int DISTRIBUTE_TYPE_HEADROOM = 2;

  // 分配share时的最大重试次数
  public static final int DISTRIBUTE_SHARE_TRY_LIMIT = 3;

  /**
   * 策略名称。
   */
  protected String name;

  /**
   * 对应的资源池策略。
   */
  protected SSResourcePoolPolicy resPoolPolicy;

  /**
   * The queue whose isActive state makes updateNeed return zero and whose hasAllocation picks
   * children in headroom mode; toString prints its name.
   */
  protected SSQueue queue;

  /**
   * 父亲。
   */
  protected SSQueuePolicy parent;

  /**
   * 孩子。
   */
  protected SortedSet<SSQueuePolicy> children;

  /**
   * 队列需求资源。
   */
  protected SSResource demand;

  /**
   * 队列已经使用资源。
   */
  protected SSResource used;

  /**
   * 队列分配资源。
   */
  protected SSResource assigned;

  /**
   * 运行时预留资源.
   */
  protected SSResource runtimeReserved;

  /**
   * 队列预留资源。
   */
  protected SSResource reserve;

  /**
   * 队列最小资源。
   */
  protected SSResource minimum;

  /**
   * 队列最大资源。
   */
  protected SSResource maximum;

  /**
   * 队列是否达到配置的最大资源。
   */
  protected boolean isMaximumUsed;

  /**
   * 队列是否达到配置的预留资源。
   */
  protected boolean isReservedUsed;

  /**
   * 队列是否达到配置的最小资源。
   */
  protected boolean isMinimumUsed;

  /**
   * Used as the zero value for many freshly created resources, not only for reserve.
   */
  private static final double DEFAULT_RESERVE_VALUE = 0.0;

  private static final double DEFAULT_MINIMUM_VALUE = 0.0;

  /**
   * Default for attributes a maximum config does not name, so unnamed attributes are unlimited
   * until updateMaximum clips them to the parent's maximum.
   */
  private static final double DEFAULT_MAXIMUM_VALUE = Double.MAX_VALUE;

  /**
   * 队列在满足自身的reserve、maximum条件下，最多还可以达到的资源。 在updateNeed方法里面构造
   */
  protected SSResource need;

  // 分配guarantee或share时计算的待分配资源
  protected SSResource gNeed;

  /**
   * 队列在集群中的主导资源份额（share）。 在updateDomShare方法里面构造
   */
  protected double domShare;

  /**
   * 队列用于计算主导份额的主导使用资源。 在updateDomShare方法里面构造。
   */
  protected SSResource domShareUsed;

  /**
   * 队列是否阻塞(block)。
   */
  protected boolean blocked;

  /**
   * 在updateRBal中计算的自身预留余量（只考虑self）。
   */
  protected SSResource selfRBal;

  /**
   * 在updateRBal中计算的rBal，为selfRBal与孩子rBal之和。
   */
  protected SSResource rBal;

  /**
   * 稳态模式分配的资源.
   */
  protected SSResource steadyAssigned;

  /**
   * 余量模式分配的资源.
   */
  protected SSResource headroomAssigned;

  /**
   * 是否阻止抢占。
   */
  protected boolean blockPreempt;

  // 每个队列内部维护一个kill的资源量
  private SSResource preemptKillRsrcCount;

  // 每个队列内部维护一个warn的资源量
  private SSResource preemptWarnRsrcCount;

  /**
   * Supplies the reserve, minimum, maximum and share settings that the parent reads when pushing
   * limits down and when dividing by share.
   */
  public abstract SSQueuePolicyConfig getPolicyConfig();

  abstract void getAllQueuePolicies(Map<String, SSQueuePolicy> allQueuePolicies);

  abstract SSPolicyInfo createSSPolicyInfo();

  /**
   * 构造函数。
   * 
   * @param name 策略名称
   */
  public SSQueuePolicy(String name) {
    // Limits start null, and later code reads null as not configured: updateNeed skips the reserve
    // floor and the maximum cap, and the three *Used updates treat reserve and minimum as met and
    // maximum as not reached.
    this.parent = null;
    this.children = null;
    this.name = name;
    this.reserve = null;
    this.minimum = null;
    this.maximum = null;
    this.need = null;
    this.gNeed = null;
    demand = SSResource.createResource(DEFAULT_RESERVE_VALUE);
    used = SSResource.createResource(DEFAULT_RESERVE_VALUE);
    assigned = SSResource.createResource(DEFAULT_RESERVE_VALUE);
    this.blocked = false;
    domShare = DEFAULT_RESERVE_VALUE;
    domShareUsed = SSResource.createResource(DEFAULT_RESERVE_VALUE);
    selfRBal = SSResource.createResource(DEFAULT_RESERVE_VALUE);
    rBal = SSResource.createResource(DEFAULT_RESERVE_VALUE);
    steadyAssigned = SSResource.createResource(DEFAULT_RESERVE_VALUE);
    headroomAssigned = SSResource.createResource(DEFAULT_RESERVE_VALUE);
    this.isMaximumUsed = false;
    // Reserve and minimum flags start as met, so a fresh queue compares like one with no
    // outstanding guarantee until a setter or updateStateForUsed recomputes them.
    this.isReservedUsed = true;
    this.isMinimumUsed = true;
    this.blockPreempt = false;
    this.runtimeReserved = SSResource.createResource(DEFAULT_RESERVE_VALUE);
    preemptWarnRsrcCount = SSResource.createResource();
    preemptKillRsrcCount = SSResource.createResource();
  }

  /**
   * 父队列获取。
   * 
   * @return 父队列
   */
  public SSQueuePolicy getParent() {
    return parent;
  }

  /**
   * 父队列设置。
   * 
   * @param vParent 队列
   */
  public void setParent(SSQueuePolicy vParent) {
    this.parent = vParent;
  }

  /**
   * 资源池策略获取。
   * 
   * @return 资源池策略
   */
  public SSResourcePoolPolicy getResourcePoolPolicy() {
    return resPoolPolicy;
  }

  /**
   * 资源池策略设置。
   * 
   * @param vResPoolPolicy 资源池策略
   */
  public void setResourcePoolPolicy(SSResourcePoolPolicy vResPoolPolicy) {
    this.resPoolPolicy = vResPoolPolicy;
  }

  /**
   * 孩子队列获取。
   * 
   * @return 孩子队列列表
   */
  public SortedSet<SSQueuePolicy> getChildren() {
    return children;
  }

  /**
   * 队列名称。
   * 
   * @return queuePolicyName
   */
  public String getQueuePolicyName() {
    return name;
  }

  public void setQueuePolicyName(String queuePolicyName) {
    this.name = queuePolicyName;
  }

  /**
   * 获取队列。
   * 
   * @return 队列
   */
  public SSQueue getQueue() {
    return queue;
  }

  /**
   * 设置队列。
   * 
   * @param vQueue 队列
   */
  public void setQueue(SSQueue vQueue) {
    this.queue = vQueue;
  }

  /**
   * 队列需求。
   * 
   * @return 需求
   */
  public SSResource getDemand() {
    return demand;
  }

  /**
   * 设置需求。
   * 
   * @param vDemand 需求
   */
  public void setDemand(SSResource vDemand) {
    this.demand = vDemand;
  }

  /**
   * 队列已使用。
   * 
   * @return 已使用
   */
  public SSResource getUsed() {
    return used;
  }

  /**
   * 设置已使用。
   * 
   * @param vUsed 已使用
   */
  public void setUsed(SSResource vUsed) {
    // The reference is stored as is, and all three flags are recomputed at once so later
    // comparisons read values that match the new usage.
    this.used = vUsed;
    updateStateForUsed();
  }

  /**
   * 队列已分配。
   * 
   * @return 已分配
   */
  public SSResource getAssigned() {
    return assigned;
  }

  /**
   * 设置已分配。
   * 
   * @param vAssigned 已分配
   */
  public void setAssigned(SSResource vAssigned) {
    this.assigned = vAssigned;
  }

  /**
   * 获取预留。
   * 
   * @return 预留
   */
  public SSResource getReserve() {
    return reserve;
  }

  /**
   * 设置预留。
   * 
   * @param vReserve 预留
   */
  public void setReserve(SSResource vReserve) {
    this.reserve = vReserve;
    // Recomputes only isReservedUsed; the minimum and maximum flags keep their values.
    updateReservedUsed();
  }

  public SSResource getRuntimeReserved() {
    return runtimeReserved;
  }

  /**
   * 获取最小。
   * 
   * @return 最小
   */
  public SSResource getMinimum() {
    return minimum;
  }

  /**
   * 设置最小。
   * 
   * @param vMinimum 最小
   */
  public void setMinimum(SSResource vMinimum) {
    this.minimum = vMinimum;
    // Recomputes only isMinimumUsed against the new minimum and the current used plus
    // runtimeReserved.
    updateMinimumUsed();
  }

  /**
   * 获取最大。
   * 
   * @return 最大
   */
  public SSResource getMaximum() {
    return maximum;
  }

  /**
   * 设置最大。
   * 
   * @param vMaximum 最大
   */
  public void setMaximum(SSResource vMaximum) {
    this.maximum = vMaximum;
    // Recomputes only isMaximumUsed; updateStateForUsed is not called, so the reserve and minimum
    // flags are not forced to true here.
    updateMaximumUsed();
  }

  /**
   * 获取稳态分配。
   * 
   * @return 稳态分配
   */
  public SSResource getSteadyAssigned() {
    return steadyAssigned;
  }

  /**
   * 设置稳态分配。
   * 
   * @param vSteadyAssigned 稳态分配
   */
  public void setSteadyAssigned(SSResource vSteadyAssigned) {
    this.steadyAssigned = vSteadyAssigned;
  }

  /**
   * 检查blocked。
   * 
   * @return is or no blocked
   */
  public boolean isBlocked() {
    return blocked;
  }

  /**
   * 设置block。
   */
  public void block() {
    this.blocked = true;
  }

  /**
   * 设置unblock。
   */
  public void unblock() {
    this.blocked = false;
  }

  /**
   * 获取need.
   * 
   * @return need
   */
  protected SSResource getNeed() {
    return need;
  }

  /**
   * 获取domShare.
   * 
   * @return domShare
   */
  public double getDomShare() {
    return domShare;
  }

  /**
   * 获取GNeed.
   * 
   * @return GNeed
   */
  protected SSResource getGNeed() {
    return gNeed;
  }

  /**
   * 设置GNeed.
   * 
   * @param vGNeed GNeed
   */
  protected void setGNeed(SSResource vGNeed) {
    this.gNeed = vGNeed;
  }

  /**
   * 获取domShareEntry.
   * 
   * @return Entry of domShare and domShareUsed
   */
  public Entry<Double, SSResource> getDomShareEntry() {
    // A new entry is built on each call, but its value is the live domShareUsed object, which
    // updateDomShare zeroes and rebuilds in place; a caller holding the entry sees later updates.
    return new SimpleEntry<Double, SSResource>(Double.valueOf(domShare), domShareUsed);
  }

  /**
   * 获取domShareUsed.
   * 
   * @return domShareUsed
   */
  public SSResource getDomShareUsed() {
    return domShareUsed;
  }

  /**
   * Prefixes the pool policy name and queue name, so resPoolPolicy must be set before any logging
   * call.
   */
  protected void logDebug(Log logger, Object obj) {
    logger.debug("Queue <" + resPoolPolicy.getPolicyName() + ":" + name + "> " + obj);
  }

  protected void logTrace(Log logger, Object obj) {
    logger.trace("Queue <" + resPoolPolicy.getPolicyName() + ":" + name + "> " + obj);
  }

  /**
   * Pushes reserve config down one level, then recurses. Each non-user child's percentage or
   * absolute config resolves against this queue's resolved reserve, while user leaf policies and
   * children without reserve config get null. A null or zero reserve here returns at once, so the
   * descendants keep whatever reserve they already had.
   */
  protected void updateReserve() {
    if (this.reserve == null || this.reserve.isZero()) {
      return;
    }
    if (this.getChildren() == null) {
      // ************************************************************
      // NOTE: here, should border the non-leaf with no child
      // ************************************************************
      return;
    }

    // Collects the resolved child reserves for the over-commit check. Example: parent reserve 100,
    // children configured at 60% and 70% give 60 and 70, sum 130 > 100, so each is scaled by
    // 100/130 to about 46.2 and 53.8.
    SSResource sum = SSResource.createResource(DEFAULT_RESERVE_VALUE);
    SSResource value = null;
    for (SSQueuePolicy child : this.getChildren()) {
      if (child instanceof SSLeafQueueUserPolicy) {
        child.setReserve(null);
        continue;
      }
      SSQueuePolicyConfig policyConfig = child.getPolicyConfig();
      Map<String, Double> conf = policyConfig.getReserve();
      if (null == conf) {
        child.setReserve(null);
        continue;
      }
      value = convertConfToSSResource(conf, this.reserve, DEFAULT_RESERVE_VALUE);
      child.setReserve(value);
      sum.addResource(value);
    }
    // 修正分配下去的reserve，以父队列的为准
    if (sum.compareTo(this.reserve) > 0) {
      // Scaling is done per attribute; only attributes where the children's sum exceeds the parent
      // are reduced.
      LOG.warn("updateReserve(): children has reserve sum=" + sum
          + " more than their parent's reserve=" + this.reserve + "; scaling down portionally");
      scaleDownChildQueueReserve(this.reserve, sum, this.getChildren());
    }
    for (SSQueuePolicy child : this.getChildren()) {
      child.updateReserve();
    }
  }

  /**
   * 为了修正分配下去的reserve，以父队列的为准，按比例产生新reserve.
   * 
   * @param parentReserve 父reserve
   * @param sum 总reserve
   * @param childrenSet 子reserve
   */
  private static void scaleDownChildQueueReserve(SSResource parentReserve, SSResource sum,
      Set<SSQueuePolicy> childrenSet) {
    // Multiplies each child's reserve attribute by parent/sum wherever the sum exceeds the parent;
    // attributes within the parent limit are unchanged, and children with null reserve are
    // skipped.
    for (SSQueuePolicy policy : childrenSet) {
      if (policy.getReserve() == null) {
        continue;
      }
      double rAttr[] = parentReserve.getAttributes();
      double sAttr[] = sum.getAttributes();
      double cAttr[] = policy.getReserve().getAttributes();
      for (int i = 0; i < rAttr.length; i++) {
        // sAttr > 0 keeps the ratio finite; because rAttr < sAttr, the factor is always below 1,
        // so reserves only shrink. Example: parent 100, sum 130, child 60 becomes 60 × 100/130 ≈
        // 46.15.
        if (rAttr[i] < sAttr[i] && sAttr[i] > 0) {
          cAttr[i] *= rAttr[i] / sAttr[i];
        }
      }
    }
  }

  /**
   * Applies the same per-attribute proportional reduction as the reserve case, this time to each
   * child's minimum.
   */
  private static void scaleDownChildQueueMinimum(SSResource parentMinimum, SSResource sum,
      Set<SSQueuePolicy> childrenSet) {
    for (SSQueuePolicy policy : childrenSet) {
      if (policy.getMinimum() == null) {
        continue;
      }
      double rAttr[] = parentMinimum.getAttributes();
      double sAttr[] = sum.getAttributes();
      double cAttr[] = policy.getMinimum().getAttributes();
      for (int i = 0; i < rAttr.length; i++) {
        if (rAttr[i] < sAttr[i] && sAttr[i] > 0) {
          cAttr[i] *= rAttr[i] / sAttr[i];
        }
      }
    }
  }

  /**
   * Resolves children's minimum config against this queue's minimum with the same skipping,
   * scaling and recursion rules as updateReserve; a null or zero minimum stops the descent.
   */
  protected void updateMinimum() {
    if (this.minimum == null || this.minimum.isZero()) {
      return;
    }
    if (this.getChildren() == null) {
      // ************************************************************
      // NOTE: here, should border the non-leaf with no child
      // ************************************************************
      return;
    }

    SSResource sum = SSResource.createResource(DEFAULT_RESERVE_VALUE);
    SSResource value = null;
    for (SSQueuePolicy child : this.getChildren()) {
      if (child instanceof SSLeafQueueUserPolicy) {
        child.setMinimum(null);
        continue;
      }
      SSQueuePolicyConfig policyConfig = child.getPolicyConfig();
      Map<String, Double> conf = policyConfig.getMinimum();
      if (null == conf) {
        child.setMinimum(null);
        continue;
      }
      value = convertConfToSSResource(conf, this.minimum, DEFAULT_MINIMUM_VALUE);
      child.setMinimum(value);
      sum.addResource(value);
    }
    // 修正分配下去的min，以父队列的为准
    if (sum.compareTo(this.minimum) > 0) {
      LOG.warn("updateMinimum(): children has minimum sum=" + sum
          + " more than their parent's minimum=" + this.minimum + "; scaling down portionally");
      scaleDownChildQueueMinimum(this.minimum, sum, this.getChildren());
    }
    for (SSQueuePolicy child : this.getChildren()) {
      child.updateMinimum();
    }
  }

  /**
   * A queue without a maximum receives a copy of the total passed in (the caller's total at the
   * top, then each parent's maximum). User leaf children read maximum from their user policy
   * config and other children from queue config. Unlike reserve and minimum, this descent is never
   * stopped by a zero value.
   */
  protected void updateMaximum(SSResource total) {
    if (this.maximum == null) {
      // 不能赋值reference，因为this.maximum可能被改，影响到total。
      this.maximum = SSResource.createResource();
      this.maximum.copy(total);
    }

    if (this.getChildren() == null) {
      // ************************************************************
      // NOTE: here, should border the non-leaf with no child
      // ************************************************************
      return;
    }

    SSQueuePolicyConfig policyConfig = null;
    SSQueueUserPolicy userPolicyConfig = null;

    Map<String, Double> conf = null;
    SSResource value = null;

    for (SSQueuePolicy child : this.getChildren()) {
      conf = null;
      if (child instanceof SSLeafQueueUserPolicy) {
        userPolicyConfig = ((SSLeafQueueUserPolicy) child).getUserPolicyConfig();
        conf = userPolicyConfig.getMaximum();
      } else {
        policyConfig = child.getPolicyConfig();
        conf = policyConfig.getMaximum();
      }

      value = null;
      if (null == conf) {
        // A child without maximum config gets a separate resource built from the parent's maximum,
        // so it never shares the parent's object.
        value = new SSResource(this.maximum);
        child.setMaximum(value);
        continue;
      }
      // NOTE, if both of children and parent set maximum with UNLIMITED, need to
      // setup max as the parent's max.
      value = convertConfToSSResource(conf, this.maximum, DEFAULT_MAXIMUM_VALUE);
      // 假如孩子设置的最大比父亲大，以父亲的为准。
      value.minResource(this.maximum);
      // Example: parent maximum 80, child config 50% gives 40; an absolute child value of 120 is
      // clipped to 80 by the minResource call just above.
      child.setMaximum(value);
    }

    for (SSQueuePolicy child : this.getChildren()) {
      child.updateMaximum(this.maximum);
    }
  }

  /**
   * Splits this queue's steadyAssigned (steady mode) or headroomAssigned (headroom mode) among its
   * children by reserve, then minimum, then share, and then recurses. Headroom stops on null or
   * zero. Steady stops only on null. Any other type finds nothing to distribute and returns.
   */
  protected void updateSteadyOrHeadroomAssigned(int distributeType) throws SSEnginePolicyException {
    if (distributeType == DISTRIBUTE_TYPE_STEADY) {
      // A zero steady share still goes down the tree, so every descendant's steady is reset.
      if (this.steadyAssigned == null) {
        return;
      }
    } else if (distributeType == DISTRIBUTE_TYPE_HEADROOM) {
      if (this.headroomAssigned == null || this.headroomAssigned.isZero()) {
        return;
      }
    }

    if (this.getChildren() == null) {
      // ************************************************************
      // NOTE: here, should border the non-leaf with no child
      // ************************************************************
      return;
    }

    // 选出参与分配的孩子队列
    List<SSQueuePolicy> vChildren = new ArrayList<SSQueuePolicy>();

    // Steady mode zeroes every child's steady amount and lets all children take part. Headroom
    // mode keeps user leaf children and children whose queue hasAllocation, and does not reset
    // their headroomAssigned; clearHeadroomAssigned must run first for a fresh split.
    for (SSQueuePolicy child : this.getChildren()) {
      if (distributeType == DISTRIBUTE_TYPE_STEADY) {
        child.getSteadyAssigned().setToZero();
        vChildren.add(child);
      } else if (distributeType == DISTRIBUTE_TYPE_HEADROOM) {
        if (child instanceof SSLeafQueueUserPolicy) {
          vChildren.add(child);
        } else if (child.getQueue().hasAllocation()) {
          // 只分给有allocate的孩子
          vChildren.add(child);
        }
      }
    }
    SSResource toBeDistributed = null;
    if (distributeType == DISTRIBUTE_TYPE_STEADY) {
      toBeDistributed = new SSResource(this.steadyAssigned);
    } else if (distributeType == DISTRIBUTE_TYPE_HEADROOM) {
      toBeDistributed = new SSResource(this.headroomAssigned);
    }
    if (toBeDistributed == null) {
      return;
    }

    distributeGuarantee(toBeDistributed, vChildren, DistributeGuaranteeEnum.BY_RESERVE,
        distributeType);
    // Clamps any attribute the reserve pass drove below zero, so the minimum pass never
    // distributes a negative amount.
    toBeDistributed.maxResource(SSResource.ZERO);

    distributeGuarantee(toBeDistributed, vChildren, DistributeGuaranteeEnum.BY_MINIMUM,
        distributeType);

    // Clamps again before the share pass, for the same reason.
    toBeDistributed.maxResource(SSResource.ZERO);
    distributeShare(toBeDistributed, vChildren, distributeType);

    // Recurses into every child, including headroom children left out above; those return early
    // because their headroom stays zero.
    for (SSQueuePolicy child : this.getChildren()) {
      child.updateSteadyOrHeadroomAssigned(distributeType);
    }
  }

  /**
   * 更新need.
   * 
   * @return update need结果
   */
  protected SSResource updateNeed() {
    // 假如队列已经inactive直接返回空 need
    SSResource vDemand = null;
    SSResource vNeed = null;

    // need = max(sum of children's needs, reserve − used floored at 0) − assigned, floored at 0,
    // then capped by maximum − used floored at 0. An inactive queue or a zero maximum returns zero
    // without visiting children, so their need fields keep their old values.
    if (this.queue.isActive() == false) {
      if (LOG.isTraceEnabled()) {
        logTrace(LOG, "updateNeed() queue status is inactive, hence need=ZERO");
      }
      vNeed = SSResource.createResource(DEFAULT_RESERVE_VALUE);
      this.need = vNeed;
      return vNeed;
    }

    if (this.getMaximum() != null && this.getMaximum().isZero()) {
      if (LOG.isTraceEnabled()) {
        logTrace(LOG, "updateNeed() queue maximum is ZERO, hence need=ZERO");
      }
      vNeed = SSResource.createResource(DEFAULT_RESERVE_VALUE);
      this.need = vNeed;
      return vNeed;
    }

    // Example: children's needs 30, reserve 50, used 10 gives a floor of 40, so demand is 40;
    // assigned 5 leaves 35; maximum 40 minus used 10 caps the need at 30.
    vDemand = SSResource.createResource(DEFAULT_RESERVE_VALUE);

    // *************************************************************
    // NOTE: Don't forget the non-leaf with no children, or fatal error may happen
    // in distribute()-->hasNeed()
    // *************************************************************
    if (this.getChildren() != null && !this.getChildren().isEmpty()) {
      for (SSQueuePolicy child : this.getChildren()) {
        // The recursion here is what refreshes need across the whole subtree, which distribute and
        // updateDomShare later read through hasNeed.
        vDemand.addResource(child.updateNeed());
      }
    } else {
      if (LOG.isTraceEnabled()) {
        logTrace(LOG, "updateNeed() queue with no children, hence need=" + vDemand);
      }
    }

    // If reserve is present, the demand is at least the reservation
    // less the amount already used by this queue.
    if (reserve != null) {
      SSResource vReserve = reserve.minus(used);
      vReserve.maxResource(ZERO);
      vDemand.maxResource(vReserve);
    }

    // 需求量减去已经分配出去的
    vNeed = vDemand.minus(this.assigned);

    // need不为负
    vNeed.maxResource(ZERO);

    // 假如开启了maximum限制
    if (this.maximum != null) {
      SSResource remaining = this.maximum.minus(this.used);
      // remaining 不为负
      remaining.maxResource(ZERO);
      vNeed.minResource(remaining);
    }

    if (LOG.isTraceEnabled()) {
      logTrace(
          LOG,
          "updateNeed() demand=" + demand + ", used=" + this.used + ", assigned=" + this.assigned
              + ", reserve=" + (reserve != null ? reserve : "null") + " maximum="
              + (maximum != null ? maximum : "null") + ", hence need=" + vNeed);
    }
    this.need = vNeed;
    return vNeed;
  }

  public void clearAssigned() {
    clearAssigned(false);
  }

  /**
   * Zeroes assigned in place, or creates it when null; with recursive true the whole subtree is
   * reset. distribute calls the non-recursive form on each child before splitting.
   */
  public void clearAssigned(boolean recursive) {
    if (this.assigned != null) {
      this.assigned.setToZero();
    } else {
      this.assigned = SSResource.createResource();
    }
    if (recursive == true && this.getChildren() != null) {
      for (SSQueuePolicy child : this.getChildren()) {
        child.clearAssigned(true);
      }
    }
  }

  /**
   * Changes assigned in place, so any holder of the same object sees the increase.
   */
  public void addAssigned(SSResource increase) {
    this.assigned.addResource(increase);
  }

  private void addSteadyAssigned(SSResource increase) {
    this.steadyAssigned.addResource(increase);
  }

  public void decAssigned(SSResource decrease) {
    this.assigned.decResource(decrease);
  }

  public boolean hasDemand() {
    return this.getDemand().isNonZero();
  }

  /**
   * 是否需求大于0.
   * 
   * @return need > 0
   */
  protected boolean hasNeed() {
    // A null need means updateNeed has not run, and it counts as no need.
    return this.need != null && this.need.isGTZero();
  }

  /**
   * 分配结果。
   * 
   * @throws SSEnginePolicyException 策略异常
   */
  protected void distribute() throws SSEnginePolicyException {
    // Requires updateNeed to have run on the subtree, since child selection and the dynamic gNeed
    // math read need. Children are cleared, and only those with need take part in the reserve,
    // minimum and share passes. The recursion then covers every child, so children without need
    // pass down a zero assigned.
    if (children == null) {
      // ************************************************************
      // NOTE: here, should border the non-leaf with no child
      // ************************************************************
      return;
    }

    // 分别判断队列有无need 大于0
    List<SSQueuePolicy> needyChildren = new ArrayList<SSQueuePolicy>();

    for (SSQueuePolicy child : children) {
      child.clearAssigned();
      if (child.hasNeed()) {
        needyChildren.add(child);
      }
    }

    // Works on a copy so this queue's own assigned stays intact while each pass subtracts what it
    // hands out.
    SSResource toBeDistributed = new SSResource(assigned);

    // 保证 queue guarantee of reserve
    distributeGuarantee(toBeDistributed, needyChildren, DistributeGuaranteeEnum.BY_RESERVE,
        DISTRIBUTE_TYPE_DYNAMIC);

    // 保证 queue guarantee of minimum
    distributeGuarantee(toBeDistributed, needyChildren, DistributeGuaranteeEnum.BY_MINIMUM,
        DISTRIBUTE_TYPE_DYNAMIC);

    // 分享 queue share for fair share
    distributeShare(toBeDistributed, needyChildren, DISTRIBUTE_TYPE_DYNAMIC);

    // 递归分配孩子
    for (SSQueuePolicy child : children) {
      child.distribute();
    }

  }

  /**
   * 保证 队列 guarantee of reserve and minimum，按各孩子的guarantee比例划分待分配资源。
   *
   * @param toBeDistributed 需要分配的
   * @param needyChildren 分配的对象
   * @param distributeBy 分配模式
   * @param distributeType 分配类型
   */
  private void distributeGuarantee(final SSResource toBeDistributed,
      final List<SSQueuePolicy> needyChildren, final DistributeGuaranteeEnum distributeBy,
      int distributeType) {
    // Only children with a non-zero guarantee of the chosen kind take part. Each round computes
    // ideal amounts from the guarantees over the whole (remaining plus what these children already
    // hold). A child's gNeed is its ideal minus its holdings, and children with nothing more to
    // receive are dropped. The loop ends when no child remains or nothing is left to give.
    if (toBeDistributed.isZero()) {
      return;
    }

    SSResource cGuarantee;
    // In the first round these sums cover all guaranteed children; later rounds rebuild them from
    // only the children kept in the previous round.
    SSResource cGNeedSum = SSResource.createResource();
    // NOTE: auxiliary variables for DRF + guarantee
    SSResource cUsedSum = SSResource.createResource();
    SSResource cAssignedSum = SSResource.createResource();

    // 必须要求有reserve或minimum
    List<SSQueuePolicy> vChildren = new ArrayList<SSQueuePolicy>();
    for (SSQueuePolicy needyChild : needyChildren) {
      cGuarantee = getGuarantee(distributeBy, needyChild);
      if (cGuarantee == null || cGuarantee.isZero()) {
        continue;
      }
      vChildren.add(needyChild);
      // Holdings differ by mode: steady counts steadyAssigned, headroom counts headroomAssigned,
      // and dynamic counts both used and assigned.
      if (distributeType == DISTRIBUTE_TYPE_STEADY) {
        // 分配稳态
        cAssignedSum.addResource(needyChild.getSteadyAssigned());
      } else if (distributeType == DISTRIBUTE_TYPE_HEADROOM) {
        // 分配余量
        cAssignedSum.addResource(needyChild.getHeadroomAssigned());
      } else if (distributeType == DISTRIBUTE_TYPE_DYNAMIC) {
        // 动态分配,需要增加used和assigned(running)
        cUsedSum.addResource(needyChild.getUsed());
        cAssignedSum.addResource(needyChild.getAssigned());
      }
    }

    // Once a child receives its full gNeed, the next round computes zero for it and removes it,
    // which is how this loop shrinks.
    while (vChildren.size() > 0 && toBeDistributed.isNonZero()) {
      SSGuaranteePolicyContext gPolicy = new SSGuaranteePolicyContext();

      for (SSQueuePolicy child : vChildren) {
        gPolicy.addGuaranteeConfig(child.getQueuePolicyName(), getGuarantee(distributeBy, child));
      }

      gPolicy.finalizeGuaranteeConfig();

      // Example: 40 left to give, children holding 30 used and 30 assigned in total, so the
      // guarantee context divides 100; a child whose ideal is 50 and who holds 20 used and 10
      // assigned can receive at most 20 this round.
      SSResource total = new SSResource(toBeDistributed);
      total.addResource(cUsedSum);
      total.addResource(cAssignedSum);
      gPolicy.setTotalResource(total);
      // 重新build
      cUsedSum.setToZero();
      // Rebuilt inside the loop below from the children that survive, so the next round's total
      // matches the remaining set.
      cAssignedSum.setToZero();
      cGNeedSum.setToZero();

      // Dynamic needy children always carry a non-null need, because distribute selected them
      // through hasNeed.
      SSQueuePolicy child = null;
      ListIterator<SSQueuePolicy> cIter = vChildren.listIterator();

      SSResource cUsed = null;
      SSResource cAssigned = null;
      SSResource cNeed = null;
      SSResource cIdeal = null;

      SSResource cGNeed = null;

      while (cIter.hasNext()) {
        child = cIter.next();
        cUsed = child.getUsed();
        cAssigned = child.getAssigned();
        cNeed = child.getNeed();

        cIdeal = gPolicy.getIdealResource(child.getQueuePolicyName());
        // Copies the ideal so the per-mode adjustments below never change the context's own
        // values.
        cGNeed = new SSResource(cIdeal);
        if (distributeType == DISTRIBUTE_TYPE_STEADY) {
          // 分配稳态
          if (child.getMaximum() != null) {
            // 不超过maximum
            cGNeed.minResource(child.getMaximum());
          }
          // 减去已经steady分配资源
          cGNeed.decResource(child.getSteadyAssigned());
          // 确保gNeed大于等于0
          cGNeed.maxResource(SSResource.ZERO);

        } else if (distributeType == DISTRIBUTE_TYPE_HEADROOM) {
          // 分配余量
          if (child.getMaximum() != null) {
            // 不超过maximum
            cGNeed.minResource(child.getMaximum());
          }
          // 减去已经headroom分配资源
          cGNeed.decResource(child.getHeadroomAssigned());
        } else if (distributeType == DISTRIBUTE_TYPE_DYNAMIC) {
          // 动态分配，
          cGNeed.decResource(cUsed);
          // 不超过need
          cGNeed.minResource(cNeed);
          // 减去需要分配资源
          cGNeed.decResource(cAssigned);
        }

        // cGNeed为0或负，去除该队列
        if (!cGNeed.isGTZero()) {
          // Steady gNeed was floored at zero, so here the child is removed only when every
          // attribute is zero; a mix of zero and positive attributes keeps it in the round.
          // Dynamic and headroom children leave as soon as gNeed is not positive.
          if (distributeType == DISTRIBUTE_TYPE_STEADY) {
            // 稳态下gneed为0时，可移除。
            if (cGNeed.isZero()) {
              // 队列满足
              child.setGNeed(null);
              cIter.remove();
              continue;
            }

          } else {
            // DISTRIBUTE_TYPE_DYNAMIC || DISTRIBUTE_TYPE_HEADROOM
            // 非正，去除该队列
            child.setGNeed(null);
            cIter.remove();
            continue;
          }
        }

        // Kept on the child so the assignment loop below can read it; it is reset to null
        // afterwards.
        child.setGNeed(cGNeed);
        cGNeedSum.addResource(cGNeed);

        if (distributeType == DISTRIBUTE_TYPE_STEADY) {
          // 分配稳态
          cAssignedSum.addResource(child.getSteadyAssigned());
        } else if (distributeType == DISTRIBUTE_TYPE_HEADROOM) {
          // 分配余量
          cAssignedSum.addResource(child.getHeadroomAssigned());
        } else if (distributeType == DISTRIBUTE_TYPE_DYNAMIC) {
          // 累计used和running
          cUsedSum.addResource(cUsed);
          cAssignedSum.addResource(cAssigned);
        }
      }

      // 当资源不够的时候，稳态下按比例缩减所有gNeed
      SSResource ratio = null;
      // For steady assigned computation, it should set the right proportion to assign guarantee when
      // total available is not enough
      if (!fitsIn(cGNeedSum, toBeDistributed) && distributeType == DISTRIBUTE_TYPE_STEADY) {
        // Steady mode scales every gNeed down when the total does not fit. calProportionRatio also
        // lowers cGNeedSum to the remaining amount, which makes the next fitsIn check pass, so
        // steady always hands out something in this round.
        ratio = calProportionRatio(cGNeedSum, toBeDistributed);
      }

      // In dynamic and headroom modes an oversized total assigns nothing this round, and the loop
      // recomputes.
      if (fitsIn(cGNeedSum, toBeDistributed)) {
        // 按配置划分
        for (SSQueuePolicy child2 : vChildren) {
          SSResource assign = child2.getGNeed();
          if (distributeType == DISTRIBUTE_TYPE_STEADY) {
            // 分配稳态
            if (ratio != null) {
              double proportionAttr[] = ratio.getAttributes();
              double assignAttr[] = assign.getAttributes();
              for (int j = 0; j < assignAttr.length; j++) {
                // Example: gNeeds 60 and 40 in one attribute with 50 remaining give a ratio of
                // 0.5, so the children get 30 and 20.
                assignAttr[j] = assignAttr[j] * proportionAttr[j];
              }
            }

            child2.addSteadyAssigned(assign);
            toBeDistributed.decResource(assign);
          } else if (distributeType == DISTRIBUTE_TYPE_HEADROOM) {
            // 分配余量
            child2.addHeadroomAssigned(assign);
            toBeDistributed.decResource(assign);
          } else if (distributeType == DISTRIBUTE_TYPE_DYNAMIC) {
            // 动态分配
            child2.addAssigned(assign);
            toBeDistributed.decResource(assign);
          }
          // Cleared so a stale gNeed from this round is never read in a later one.
          child2.setGNeed(null);
        }
      }
    }
  }

  /**
   * 分配 share.
   * 当队列要求的最小值（reserve或minimum）满足之后，按照share配置划分剩下的资源。
   *
   * @param toBeDistributed 需要分配的
   * @param needyChildren 分配的对象
   * @param distributeType 分配模式
   * @throws SSEnginePolicyException 分配policy异常
   */
  private void distributeShare(final SSResource toBeDistributed,
      final List<SSQueuePolicy> needyChildren, int distributeType) throws SSEnginePolicyException {
    // Divides what is left after the guarantee passes by each child's share config, in rounds like
    // distributeGuarantee. Holdings are summed at the start of each round for every remaining
    // child. A stall guard stops endless rounds that make no progress.
    if (toBeDistributed.isZero()) {
      return;
    }

    SSResource cGNeedSum = SSResource.createResource();
    SSResource cUsedSum = SSResource.createResource();
    SSResource cAssignedSum = SSResource.createResource();

    List<SSQueuePolicy> vChildren = new ArrayList<SSQueuePolicy>();
    for (SSQueuePolicy needyChild : needyChildren) {
      vChildren.add(needyChild);
    }

    int preChildrenSize = vChildren.size();
    // Snapshot for stall detection: a round that starts with the same child count and the same
    // remaining amount as the snapshot counts as stalled.
    SSResource preToBeDistributed = toBeDistributed.cloneOne();
    int tryCount = 0;
    while (vChildren.size() > 0 && toBeDistributed.isNonZero()) {
      // The first round always counts as stalled, because the snapshot was just taken; with a
      // limit of 3, after four stalled rounds in a row tryCount reaches 4 and the method returns
      // with the rest undistributed.
      if (tryCount > DISTRIBUTE_SHARE_TRY_LIMIT) {
        // no thing to do
        return;
      } else if (preChildrenSize == vChildren.size() && preToBeDistributed.equals(toBeDistributed)) {
        // 认为算法分配不动了
        tryCount++;
      } else {
        tryCount = 0;
        preChildrenSize = vChildren.size();
        preToBeDistributed.copy(toBeDistributed);
      }
      int childrenSize = vChildren.size();

      SSSharePolicyContext sPolicy = new SSSharePolicyContext();
      for (SSQueuePolicy child : vChildren) {
        if (distributeType == DISTRIBUTE_TYPE_STEADY) {
          // 分配稳态
          cAssignedSum.addResource(child.getSteadyAssigned());

        } else if (distributeType == DISTRIBUTE_TYPE_HEADROOM) {
          // 分配余量
          cAssignedSum.addResource(child.getHeadroomAssigned());

        } else if (distributeType == DISTRIBUTE_TYPE_DYNAMIC) {
          // 累计used和assigned(running)
          cUsedSum.addResource(child.getUsed());
          cAssignedSum.addResource(child.getAssigned());
        }
        // Share config is read from getPolicyConfig for every child, user leaf policies included.
        sPolicy.addShareConfig(child.getQueuePolicyName(), child.getPolicyConfig());
      }

      sPolicy.finalizeShareConfig();

      SSResource total = new SSResource(toBeDistributed);
      total.addResource(cUsedSum);
      total.addResource(cAssignedSum);
      sPolicy.setTotalResource(total);

      // 重新build
      cUsedSum.setToZero();
      cAssignedSum.setToZero();
      cGNeedSum.setToZero();

      SSQueuePolicy child = null;
      ListIterator<SSQueuePolicy> cIter = vChildren.listIterator();

      SSResource cUsed = null;
      SSResource cAssigned = null;
      SSResource cNeed = null;
      SSResource cIdeal = null;

      SSResource cGNeed = null;

      while (cIter.hasNext()) {
        child = cIter.next();
        cUsed = child.getUsed();
        cAssigned = child.getAssigned();
        cNeed = child.getNeed();

        cIdeal = sPolicy.getIdealResource(child.getQueuePolicyName());
        cGNeed = new SSResource(cIdeal);

        if (distributeType == DISTRIBUTE_TYPE_STEADY) {
          // 分配稳态
          if (child.getMaximum() != null) {
            // 不超过maximum
            cGNeed.minResource(child.getMaximum());
          }
          // 减去已经steady分配资源
          cGNeed.decResource(child.getSteadyAssigned());
          // 确保gNeed大于等于0
          cGNeed.maxResource(SSResource.ZERO);

        } else if (distributeType == DISTRIBUTE_TYPE_HEADROOM) {
          // 分配余量
          if (child.getMaximum() != null) {
            // 不超过maximum
            cGNeed.minResource(child.getMaximum());
          }
          // 减去已经headroom分配资源
          cGNeed.decResource(child.getHeadroomAssigned());

        } else if (distributeType == DISTRIBUTE_TYPE_DYNAMIC) {
          // 动态分配
          // 减去已经使用
          cGNeed.decResource(cUsed);
          // 不超过need
          cGNeed.minResource(cNeed);
          // 减去已经分配资源
          cGNeed.decResource(cAssigned);
          // 确保gNeed大于等于0
          cGNeed.maxResource(SSResource.ZERO);
        }

        // cGNeed为0或负，去除该队列
        if (!cGNeed.isGTZero()) {
          // In steady and headroom modes a child leaves only when its share percentage is positive
          // and its gNeed is all zero; other children stay for the next round.
          if (distributeType == DISTRIBUTE_TYPE_STEADY || distributeType == DISTRIBUTE_TYPE_HEADROOM) {
            double sPercentage = sPolicy.getPercentage(child.getQueuePolicyName());
            if (sPercentage > 0.0 && cGNeed.isZero()) {
              // 队列满足
              child.setGNeed(null);
              cIter.remove();
              continue;
            }
          } else if (distributeType == DISTRIBUTE_TYPE_DYNAMIC) {
            // 需求 满足
            if (!cNeed.isAllAttributeLarger(cAssigned)) {
              // remove child from vChildren.
              child.setGNeed(null);
              cIter.remove();
              continue;
            }
          }
        }

        child.setGNeed(cGNeed);
        cGNeedSum.addResource(cGNeed);
      } // build end

      SSResource ratio = null;
      // For steady assigned computation, it should set the right proportion to assign guarantee when
      // total available is not enough
      if (!fitsIn(cGNeedSum, toBeDistributed) && distributeType == DISTRIBUTE_TYPE_STEADY) {
        ratio = calProportionRatio(cGNeedSum, toBeDistributed);
      }
      // 按照配置划分
      if (fitsIn(cGNeedSum, toBeDistributed)) {
        for (SSQueuePolicy child2 : vChildren) {
          SSResource assign = child2.getGNeed();
          if (distributeType == DISTRIBUTE_TYPE_STEADY) {
            // 分配稳态
            if (ratio != null) {
              double proportionAttr[] = ratio.getAttributes();
              double assignAttr[] = assign.getAttributes();
              for (int j = 0; j < assignAttr.length; j++) {
                assignAttr[j] = assignAttr[j] * proportionAttr[j];
              }
            }

            child2.addSteadyAssigned(assign);
            toBeDistributed.decResource(assign);

          } else if (distributeType == DISTRIBUTE_TYPE_HEADROOM) {
            // 分配余量
            child2.addHeadroomAssigned(assign);
            toBeDistributed.decResource(assign);

          } else if (distributeType == DISTRIBUTE_TYPE_DYNAMIC) {
            // 动态分配
            child2.addAssigned(assign);
            toBeDistributed.decResource(assign);

          }
          child2.setGNeed(null);
        }
        // After a successful assignment the next round recomputes ideals, so the pruning below is
        // skipped.
        continue;
      }

      // Runs only when nothing fit and no child was dropped this round. Children with non-positive
      // gNeed are removed so the next round divides among fewer children, and every remaining
      // gNeed is cleared.
      if (childrenSize == vChildren.size()) {
        ListIterator<SSQueuePolicy> childIter = vChildren.listIterator();
        while (childIter.hasNext()) {
          child = childIter.next();
          if (!child.getGNeed().isGTZero()) {
            child.setGNeed(null);
            childIter.remove();
            continue;
          }
          child.setGNeed(null);
        }
      }
    }
  }

  /**
   * Per attribute, the ratio is remaining/sum when the sum exceeds the remaining amount, 1
   * otherwise, and stays 0 where nothing remains, so that attribute hands out nothing. Example:
   * sum 80, remaining 20 gives 0.25.
   */
  private SSResource calProportionRatio(SSResource cGNeedSum, SSResource toBeDistributed) {
    SSResource proportion = SSResource.createResource(DEFAULT_RESERVE_VALUE);

    double cGNeedSumAttr[] = cGNeedSum.getAttributes();
    double toBeDistributedAttr[] = toBeDistributed.getAttributes();
    double proportionAttr[] = proportion.getAttributes();
    for (int i = 0; i < cGNeedSumAttr.length; i++) {
      if (Double.compare(toBeDistributedAttr[i], 0) != 0) {
        if (Double.compare(cGNeedSumAttr[i], toBeDistributedAttr[i]) > 0) {
          proportionAttr[i] = toBeDistributedAttr[i] / cGNeedSumAttr[i];
        } else {
          proportionAttr[i] = 1.0;
        }
      }
    }
    // The array was written through getAttributes, so it is stored back explicitly before
    // cGNeedSum is capped.
    proportion.setAttributes(proportionAttr);

    // Here, we also need to reset cGNeedSum for following code
    cGNeedSum.minResource(toBeDistributed);

    return proportion;
  }

  /**
   * The default branch is reached by neither enum value; it would give null, which callers treat
   * as no guarantee.
   */
  private SSResource getGuarantee(DistributeGuaranteeEnum distributeBy, SSQueuePolicy needyChild) {
    SSResource guarantee = null;
    switch (distributeBy) {
      case BY_MINIMUM:
        guarantee = needyChild.getMinimum();
        break;
      case BY_RESERVE:
        guarantee = needyChild.getReserve();
        break;
      default:
        guarantee = null;
        break;
    }
    return guarantee;
  }

  /**
   * 转化 configuration到 resourceNameMapper.
   */
  private SSResource convertConfToSSResource(Map<String, Double> conf, SSResource parentValue,
      Double defValue) {
    // A "%" key gives the parent value times percent/100, and if it is the only key that is the
    // result. Otherwise an array starts at defValue, named attributes the mapper knows overwrite
    // it, and keys containing "%" or unknown names are skipped. When both forms exist, the result
    // is their per-attribute maximum.
    SSResource value = null;
    if (conf == null) {
      return value;
    }

    Double percent = conf.get("%");
    if (percent != null) {
      value = new SSResource(parentValue);
      value.multipyBy(percent / 100.0);
      if (conf.size() == 1) {
        return value;
      }
    }

    SSResourceNameMapper mapper = SSDefaultResourceNameMapper.getInstance();
    double[] array = new double[mapper.getNumOfResource()];
    for (int i = 0; i < array.length; i++) {
      array[i] = defValue;
    }

    double v = 0;
    String k;
    int idx;

    for (Entry<String, Double> e : conf.entrySet()) {
      if (e.getKey().contains("%")) {
        continue;
      }
      v = e.getValue();
      k = e.getKey();
      idx = mapper.getIndexOf(k);
      if (idx >= 0) {
        array[idx] = v;
      }
    }

    if (value == null) {
      value = new SSResource(array);
    } else {
      // Example: parent 200 and 400 in two attributes, "%" = 50, one named attribute = 120,
      // default 0: percent gives 100 and 200, the array gives 120 and 0, and the maximum is 120
      // and 200.
      value.maxResource(new SSResource(array));
    }
    return value;
  }

  /**
   * 通过 queue names寻找到队列。
   * 
   * @param queueName queueName
   * @return 找到的队列
   */
  protected SSQueuePolicy findQueuePolicy(String queueName) {
    // Depth-first search by name: this queue first, then each child's subtree in sorted order; the
    // first match wins.
    SSQueuePolicy vQueue = null;
    if (this.getQueuePolicyName().equals(queueName)) {
      return this;
    }

    // ********************************************************
    // NOTE: find the non-leaf queuepolicy
    // having no children
    // ********************************************************
    if (children == null) {
      return null;
    }

    for (SSQueuePolicy child : children) {
      vQueue = child.findQueuePolicy(queueName);
      if (vQueue != null) {
        return vQueue;
      }
    }
    return null;
  }

  /**
   * 通过leaf names寻找到叶子队列.
   * 
   * @param leafName leafQueueName
   * @return leaf queue策略
   */
  protected SSLeafQueuePolicy findLeafQueuePolicy(String leafName) {
    SSQueuePolicy leaf = null;
    leaf = findQueuePolicy(leafName);
    // A name that matches a non-leaf queue gives null rather than that queue.
    if (leaf != null && leaf instanceof SSLeafQueuePolicy) {
      return (SSLeafQueuePolicy) leaf;
    }
    return null;
  }

  /**
   * 通过leaf name和userName查找leaf queue用户策略.
   * 
   * @param leafQueue 叶子队列名
   * @param user 用户
   * @return leaf queue用户策略
   */
  public SSLeafQueueUserPolicy findLeafQueueUserPolicy(String leafQueue, String user) {

    // Returns null when no leaf queue with that name exists under this queue.
    SSLeafQueuePolicy leaf = findLeafQueuePolicy(leafQueue);
    if (leaf == null) {
      return null;
    }
    return leaf.getUserPolicy(user, true);
  }

  /**
   * 更新domShare.
   * 
   * @param recursiveDown 是否递归向下更新
   * @return domShare和domShareUsed占比
   * @throws SSEnginePolicyException policy异常
   */
  public Entry<Double, SSResource> updateDomShare(boolean recursiveDown)
      throws SSEnginePolicyException {
    // Uses the pool's total resource as the denominator for every share in the subtree.
    SSResource total = getResourcePoolPolicy().getResourcePool().getTotalResource();
    return updateDomShare(total, recursiveDown);
  }

  /**
   * 递归更新domShare.
   * 
   * @param total 集群总资源
   * @param recursiveDown 是否递归向下更新
   * @return domShare和domShareUsed占比
   * @throws SSEnginePolicyException policy异常
   */
  protected Entry<Double, SSResource> updateDomShare(SSResource total, boolean recursiveDown)
      throws SSEnginePolicyException {
    // Children without need are blocked and left out. Each remaining child gives a (share,
    // normalized used) entry, recomputed when recursiveDown is true, otherwise cached. Each
    // child's used is scaled by minDomShare/childShare before summing, and the dominant share of
    // the sum is divided by this queue's share weight.
    if (LOG.isTraceEnabled()) {
      logTrace(LOG, "updateDomShare() entering with recursiveDown=" + recursiveDown);
    }

    Entry<Double, SSResource> entry;
    double vDomShare;
    SSResource consumption;
    double rescaleFactor;
    double minDomShare = Double.MAX_VALUE;

    List<Entry<Double, SSResource>> entryList = new ArrayList<Entry<Double, SSResource>>();
    for (SSQueuePolicy policy : this.getChildren()) {
      if (!policy.hasNeed()) {
        if (LOG.isTraceEnabled()) {
          policy.logTrace(LOG, "updateDomShare() queue HAS NO need, BLOCKING");
        }
        // 队列没need，阻塞该队列
        policy.block();
        continue;
      }

      // 队列虽然有need，可能是被block，需要再unblock
      if (recursiveDown) {
        if (LOG.isTraceEnabled()) {
          policy.logTrace(LOG, "updateDomShare() queue HAS need, UNBLOCKING");
        }

        policy.unblock();
      }

      entry = null;
      if (recursiveDown) {
        entry = policy.updateDomShare(total, true);
      } else {
        entry = policy.getDomShareEntry();
      }
      entryList.add(entry);

      // find the current minimum dominant queue
      minDomShare = Math.min(minDomShare, entry.getKey().doubleValue());

      if (LOG.isTraceEnabled()) {
        logTrace(LOG, "updateDomShare() ADDING entry for q=" + policy.getQueuePolicyName()
            + " to entryList, domShare(entry.key)="
            + (entry.getKey() == null ? "NULL" : entry.getKey()) + ", normalizedUsed(entry.value)="
            + (entry.getValue() == null ? "NULL" : entry.getValue()) + ", minDomShare="
            + minDomShare);
      }
    }

    // 队列使用的 dominant resources.
    domShareUsed.setToZero();
    // With no needy children domShareUsed stays zero, so domShare comes from calcDomShare of a
    // zero resource.
    if (!entryList.isEmpty()) {
      for (Entry<Double, SSResource> pair : entryList) {
        // reconstruct normalized resource value corresponding to current
        // dominant value
        consumption = pair.getValue();
        vDomShare = pair.getKey().doubleValue();
        if (minDomShare != vDomShare) {
          // Example: entries with shares 0.2 and 0.4 give minDomShare 0.2, so the second child's
          // used is multiplied by 0.5 before it is added.
          rescaleFactor = minDomShare / vDomShare;
          SSResource rescaleConsumption = new SSResource(consumption);
          rescaleConsumption.multipyBy(rescaleFactor);
          domShareUsed.addResource(rescaleConsumption);
        } else {
          domShareUsed.addResource(consumption);
        }
      }
    }

    // dominant resource percentage
    domShare = calcDomShare(domShareUsed, total);
    // 除以权重
    String shareConfig = getPolicyConfig().getShare();
    // The weight is the share string with "%" replaced by a space and trimmed, so "25%" and "25"
    // both give 25.0; a larger weight lowers domShare and sorts the queue earlier.
    double weight = Double.parseDouble(shareConfig.replace('%', ' ').trim());
    domShare = domShare / weight;

    return getDomShareEntry();
  }

  /**
   * 找到优先级最高的。
   * 
   * @return leaf queue用户策略.
   */
  public SSLeafQueueUserPolicy findHighestPriorityPolicy() {
    // Walks children in sorted order, least-served first. Children without positive demand or at
    // maximum are blocked, blocked children are skipped, and the first non-null result from a
    // recursive search is returned. If none is found, this queue blocks itself, so later searches
    // from its parent skip it until updateDomShare(true) unblocks it.
    if (LOG.isTraceEnabled()) {
      logTrace(LOG, "findHighestPriorityPolicy(): entering...");
    }

    SSQueuePolicy child;

    // 没有子队列
    SortedSet<SSQueuePolicy> set = this.getChildren();
    if (set == null || set.isEmpty()) {
      this.block();
      return null;
    }

    SSLeafQueueUserPolicy minLeafUser;
    Iterator<SSQueuePolicy> iter = set.iterator();
    while (iter.hasNext()) {
      child = iter.next();
      // 没demand, 阻塞
      if (!child.getDemand().isGTZero()) {
        child.block();
      }
      // 队列满资源，阻塞
      if (child.isMaximumUsed()) {
        child.block();
      }
      if (child.isBlocked()) {
        // 阻塞，找下一个孩子队列
        continue;
      }
      // 从非阻塞孩子队列中递归查找，找到即返回
      minLeafUser = child.findHighestPriorityPolicy();
      if (minLeafUser != null) {
        return minLeafUser;
      }
    }

    this.block();
    if (LOG.isTraceEnabled()) {
      logTrace(LOG, "findHighestPriorityPolicy(): exiting...");
    }
    return null;
  }

  /**
   * 更新 状态 for all used, used as reservation, minimum and maximum.
   */
  public void updateStateForUsed() {
    // At maximum, the reserve and minimum flags are forced to true, marking no outstanding
    // guarantee for a queue that cannot take more anyway.
    if (updateMaximumUsed()) {
      isReservedUsed = true;
      isMinimumUsed = true;
      return;
    }

    updateReservedUsed();
    updateMinimumUsed();

  }

  public boolean isReserveUsed() {
    return isReservedUsed;
  }

  /**
   * Runtime reservations count toward the reserve just like usage; a null reserve is always
   * treated as reached.
   */
  public boolean updateReservedUsed() {
    if (this.reserve == null) {
      this.isReservedUsed = true;
    } else if (reserve.isAllAttributeLargerThanSum(used, runtimeReserved)) {
      this.isReservedUsed = false;
    } else {
      this.isReservedUsed = true;
    }
    return this.isReservedUsed;
  }

  public boolean isMinimumUsed() {
    return isMinimumUsed;
  }

  /**
   * Same rule as the reserve flag, applied to minimum; a null minimum counts as reached.
   */
  public boolean updateMinimumUsed() {
    if (minimum == null) {
      this.isMinimumUsed = true;
    } else if (minimum.isAllAttributeLargerThanSum(used, runtimeReserved)) {
      this.isMinimumUsed = false;
    } else {
      this.isMinimumUsed = true;
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug("updateMinimumUsed(),  policy name = " + name + " pool name = "
          + getResourcePoolPolicy().getPolicyName() + " used resource = " + used
          + " runtimeReserved = " + runtimeReserved + " minimum =" + minimum + " isMinimumUsed = "
          + isMinimumUsed);
    }
    return this.isMinimumUsed;
  }

  public boolean isMaximumUsed() {
    return this.isMaximumUsed;
  }

  /**
   * Unlike the other two flags, a null maximum means never reached.
   */
  protected boolean updateMaximumUsed() {
    if (maximum == null) {
      this.isMaximumUsed = false;
    } else if (maximum.isAllAttributeLargerThanSum(this.used, runtimeReserved)) {
      this.isMaximumUsed = false;
    } else {
      this.isMaximumUsed = true;
    }
    return this.isMaximumUsed;
  }

  /**
   * 更新demand.
   * 
   * @param delta 偏差
   */
  protected void updateDemandRecursive(SSResource delta) {
    // Adds delta at this queue and every ancestor up to the root. The queue is not removed from
    // its parent's set first, because the sort order does not read demand.
    if (LOG.isTraceEnabled()) {
      logTrace(LOG, "update demand, delta=" + delta + ", demand=" + this.getDemand());
    }
    this.demand.addResource(delta);

    if (this.parent != null) {
      this.parent.updateDemandRecursive(delta);
    }
  }

  /**
   * 更新自身used.
   * 
   * @param capability 资源
   * @param op 正反操作
   * @return 是否成功
   */
  private boolean updateSelfUsage(SSResource capability, SSDecisionControlOperation op) {
    // remove from parent's sorted set before update, re-add afterwards to keep ordering
    SortedSet<SSQueuePolicy> set = null;
    // Returns false before changing anything when the parent has no children set or this queue is
    // not found in it.
    if (this.parent != null) {
      set = this.parent.getChildren();
      if (null == set) {
        return false;
      }
      if (!set.remove(this)) {
        return false;
      }
    }

    // Operations other than add and release change no usage, but rBal and domShare are still
    // refreshed below.
    switch (op) {
      case RELEASE_DECISION:
        this.used.decResource(capability);
        updateStateForUsed();
        break;
      case ADD_DECISION:
        this.used.addResource(capability);
        updateStateForUsed();
        break;
      default:
        break;
    }

    // Both refreshes are non-recursive: they reuse the children's cached rBal and domShare
    // entries.
    try {
      // update rBal, and dominant rule related share for THIS queue
      updateRBal(false);
      updateDomShare(false);
    } catch (SSEnginePolicyException e) {
      LOG.error(getStackTrace(e));
      return false;
    }

    if (this.parent != null) {
      // Re-adding after the fields changed places the queue by its new flags and domShare.
      set.add(this);
    }
    return true;
  }

  /**
   * 更新usage.
   * 
   * @param capability 资源
   * @param op 操作
   * @return 是否成功
   */
  protected boolean updateUsageRecursive(SSResource capability, SSDecisionControlOperation op) {
    if (LOG.isDebugEnabled()) {
      logDebug(LOG, "update usage, op=" + op + ", capability=" + capability + ", used="
          + this.getUsed());
    }
    // Updates this queue before its parent, so the parent's non-recursive domShare reads this
    // queue's fresh entry. The first failure stops the climb, leaving the ancestors above
    // unchanged.
    if (this.updateSelfUsage(capability, op) == false) {
      return false;
    }

    if (this.parent != null) {
      if (this.parent.updateUsageRecursive(capability, op) == false) {
        return false;
      }
    }
    return true;
  }

  /**
   * 更新recursive balance.
   * 
   * @param recursiveDown 递归向下更新？
   */
  protected void updateRBal(boolean recursiveDown) {
    // selfRBal = max(0, max(0, reserve − used − runtimeReserved) − children's rBal), and rBal =
    // selfRBal + children's rBal, which equals the larger of the queue's own unmet reserve and its
    // children's total.
    SSResource childrenSumRBal = SSResource.createResource(DEFAULT_RESERVE_VALUE);

    SortedSet<SSQueuePolicy> childrenSet = this.getChildren();
    if (childrenSet != null) {
      for (SSQueuePolicy child : childrenSet) {
        if (recursiveDown) {
          child.updateRBal(true);
        }
        childrenSumRBal.addResource(child.rBal);
      }
    }
    // Without a reserve, rBal simply passes the children's total up.
    if (this.reserve == null) {
      this.selfRBal.setToZero();
      this.rBal.setToZero();
      this.rBal.addResource(childrenSumRBal);
      if (LOG.isTraceEnabled()) {
        logTrace(LOG, "updateRBal(" + recursiveDown + "): reserve=NULL"
            + ", childrenSumRBal=" + childrenSumRBal + ", hence selfRBal=" + this.selfRBal
            + ", rBal=" + this.rBal);
      }
      return;
    }
    this.selfRBal.setToZero();
    this.selfRBal.addResource(this.reserve);
    this.selfRBal.decResource(this.used);
    // reservation should be taken into account as well
    this.selfRBal.decResource(this.runtimeReserved);
    this.selfRBal.maxResource(SSResource.ZERO);
    // subtract the sum of children
    this.selfRBal.decResource(childrenSumRBal);
    // reset to the least, zero
    this.selfRBal.maxResource(SSResource.ZERO);
    // but rBal is the sum of this.selfRBal and childrenSumRBal
    this.rBal.setToZero();
    // Example: reserve 100, used 30, runtimeReserved 10 gives 60; children's rBal 25 gives
    // selfRBal 35 and rBal 60.
    this.rBal.addResource(this.selfRBal);
    this.rBal.addResource(childrenSumRBal);
    if (LOG.isTraceEnabled()) {
      logTrace(LOG, "updateRBal(" + recursiveDown + "): reserve=" + this.reserve + ", used="
          + this.used + ", runtimeReserved=" + this.runtimeReserved + ", childrenSumRBal="
          + childrenSumRBal + ", hence selfRBal=" + this.selfRBal + ", rBal=" + this.rBal);
    }
  }

  /**
   * add balance in resource.
   * 
   * @param res 资源
   */
  protected void addSelfRBalRecursive(SSResource res) {
    // Adds the selfRBal of this queue and every ancestor into res, mutating the caller's object.
    res.addResource(this.selfRBal);
    if (this.parent != null) {
      this.parent.addSelfRBalRecursive(res);
    }
    if (LOG.isTraceEnabled()) {
      logTrace(LOG, "addSelfRBalRecursive(): selfRBal=" + this.selfRBal + ", hence res=" + res);
    }
  }

  /**
   * 按本队列及祖先队列的maximum约束资源：每一级的剩余空间为maximum减去其他子队列的rBal、
   * used和runtimeReserved，res取沿路径的最小值。
   *
   * @param res 资源
   * @param childQueue 子队列
   */
  protected void constraintByMaximumRecursive(SSResource res, SSQueuePolicy childQueue) {
    // A level without maximum adds no limit but still passes up to its parent. A null childQueue
    // at the first call means siblings are not subtracted at that level.
    SSResource remain = null;
    if (this.maximum != null) {
      remain = SSResource.createResource();
      remain.copy(this.maximum);
      if (childQueue != null && this.getChildren() != null) {
        SSResource rBbalWithMax = SSResource.createResource();
        rBbalWithMax.copy(this.maximum);
        // 减去其他子队列
        for (SSQueuePolicy otherChildQueue : this.getChildren()) {
          if (childQueue == otherChildQueue) {
            continue;
          }
          rBbalWithMax.decResource(otherChildQueue.rBal);
        }

        rBbalWithMax.maxResource(SSResource.ZERO);
        remain.minResource(rBbalWithMax);
      }
      remain.decResource(this.used);
      remain.decResource(runtimeReserved);
      // Example: maximum 100, one sibling rBal 20 gives 80; minus used 50 and runtimeReserved 5
      // leaves 25, so res is capped at 25 at this level.
      remain.maxResource(SSResource.ZERO);
      res.minResource(remain);
    }

    if (this.parent != null) {
      this.parent.constraintByMaximumRecursive(res, this);
    }
    if (LOG.isTraceEnabled()) {
      logTrace(
          LOG,
          "constraintByMaximumRecursive(): maximum=" + (this.maximum != null ? this.maximum : "NULL")
              + ", used=" + this.used + ", remain=" + (remain != null ? remain : "NULL")
              + ", hence res=" + res);
    }
  }

  /**
   * 排序recursive.
   */
  protected void sortRecursive() {
    // Empties and refills each children set after sorting the grandchildren, so every queue is
    // placed by its current flags and domShare after fields changed while it was in the set.
    if (this.children == null) {
      return;
    }
    SSQueuePolicy[] tmpList = new SSQueuePolicy[this.getChildren().size()];
    tmpList = this.getChildren().toArray(tmpList);
    this.children.clear();
    for (SSQueuePolicy q : tmpList) {
      q.sortRecursive();
      children.add(q);
    }
  }


  /**
   * With trace enabled, configured limits and internal fields such as rBal, domShare, blocked and
   * steady amount are added.
   */
  protected void dumpinfo(StringBuilder builder, String indent, boolean isTraceEnabled) {
    if (isTraceEnabled) { // more detailed
      builder.append(indent + "-demand=  " + demand + "\n");
      if (this.reserve != null) {
        builder.append(indent + "-reserve= " + this.reserve + "\n");
      } else {
        builder.append(indent + "-reserve=null \n");
      }
      if (this.minimum != null) {
        builder.append(indent + "-minimum= " + this.minimum + "\n");
      } else {
        builder.append(indent + "-minimum=null \n");
      }
      if (this.maximum != null) {
        builder.append(indent + "-maximum= " + this.maximum + "\n");
      } else {
        builder.append(indent + "-maximum=null \n");
      }
    }
    if (need != null) {
      builder.append(indent + "-need=    " + need + "\n");
    } else {
      builder.append(indent + "-need=null \n");
    }
    builder.append(indent + "-used=    " + used + "\n");
    builder.append(indent + "-runtimeReserved=" + runtimeReserved + "\n");
    builder.append(indent + "-assigned=" + assigned + "\n");
    if (isTraceEnabled) {
      builder.append(indent + "-selfRBal=" + selfRBal + "\n");
      builder.append(indent + "-rBal    =" + rBal + "\n");
      builder.append(indent + "-domShare=" + domShare + "\n");
      builder.append(indent + "-blocked =" + blocked + "\n");
      builder.append(indent + "-steadyA =" + this.steadyAssigned + "\n");
    }
  }

  /**
   * dump info.
   * 
   * @param indent 缩进
   * @param isTraceEnabled IsTraceEnabled
   * @return Info
   */
  public String dump(String indent, boolean isTraceEnabled) {
    // Each tree level indents its children two more spaces.
    StringBuilder builder =
        new StringBuilder(indent + "SSQueuePolicy" + " [queuePolicyName=" + name + "]\n");
    dumpinfo(builder, indent, isTraceEnabled);

    if (children != null) {
      for (SSQueuePolicy child : children) {
        builder.append(child.dump(indent + "  ", isTraceEnabled));
      }
    }
    return builder.toString();
  }

  @Override
  public String toString() {
    return "queuePolicyName=" + name + ", queue=" + (queue != null ? queue.getQueueName() : "NULL")
        + ", demand=" + demand + ", used=" + used + ", assigned=" + assigned + ", runtimeReserved="
        + runtimeReserved;
  }

  /**
   * Copies are stored so the info object does not follow later changes; steady is reported as a
   * fresh empty resource, not steadyAssigned.
   */
  protected void fillSSPolicyInfo(SSPolicyInfo policyInfo) {
    if (null == policyInfo) {
      return;
    }
    policyInfo.setName(this.name);
    policyInfo.setUsed(new SSResource(this.used));
    policyInfo.setDemand(new SSResource(this.demand));
    policyInfo.setAssigned(new SSResource(this.assigned));
    policyInfo.setSteady(SSResource.createResource());
    policyInfo.setRuntimeReserved(new SSResource(this.runtimeReserved));
  }

  /**
   * Returns null when no config is given.
   */
  protected SSQPolicyConfInfo createSSQPolicyConfInfo(SSQueuePolicyConfig policyConfig) {
    if (null == policyConfig) {
      return null;
    }

    SSQPolicyConfInfo qPolicyConfInfo = new SSQPolicyConfInfo();
    qPolicyConfInfo.setReserveConf(policyConfig.getReserveString());
    qPolicyConfInfo.setMinConf(policyConfig.getMinimumString());
    qPolicyConfInfo.setMaxConf(policyConfig.getMaximumString());
    qPolicyConfInfo.setShareConf(policyConfig.getShare());

    return qPolicyConfInfo;
  }

  /**
   * 更新runtime reserved.
   * 
   * @param reserved 预分配
   * @param op 操作
   * @return 是否成功
   */
  protected boolean updateRuntimeReservedRecursive(SSResource reserved,
      SSDecisionControlOperation op) {

    if (LOG.isDebugEnabled()) {
      LOG.debug("updateRuntimeReservedRecursive(): policy=" + this.name + ", op=" + op
          + ", reserved=" + reserved + ", runtimeReserved=" + this.getRuntimeReserved());
    }

    // Same bottom-up climb as updateUsageRecursive: this queue first, then its ancestors, stopping
    // at the first failure.
    if (this.updateSelfRuntimeReserved(reserved, op) == false) {
      return false;
    }

    if (this.parent != null) {
      if (this.parent.updateRuntimeReservedRecursive(reserved, op) == false) {
        return false;
      }
    }
    return true;
  }

  /**
   * 更新self runtime reserved.
   * 
   * @param reserved 预分配
   * @param op 操作
   * @return 是否成功
   */
  private boolean updateSelfRuntimeReserved(SSResource reserved, SSDecisionControlOperation op) {
    // remove from parent's sorted set before update, re-add afterwards to keep ordering
    SortedSet<SSQueuePolicy> set = null;
    // Mirrors updateSelfUsage for runtimeReserved, which feeds all three flags and rBal, so the
    // same remove-update-re-add order keeps the parent's set in order.
    if (this.parent != null) {
      set = this.parent.getChildren();
      if (null == set) {
        return false;
      }
      if (!set.remove(this)) {
        return false;
      }
    }

    switch (op) {
      case UNRESERVE_DECISION:
        this.runtimeReserved.decResource(reserved);
        updateStateForUsed();
        break;
      case RESERVE_DECISION:
        this.runtimeReserved.addResource(reserved);
        updateStateForUsed();
        break;
      default:
        break;
    }

    try {
      // update rBal, and dominant rule related share for THIS queue
      updateRBal(false);
      updateDomShare(false);
    } catch (SSEnginePolicyException e) {
      LOG.error(getStackTrace(e));
      return false;
    }

    if (this.parent != null) {
      set.add(this);
    }
    return true;
  }

  /**
   * 递归reservation.
   * 
   * @param dropList list
   * @param poolName 资源池名
   */
  public void runtimeReservationRBl(List<SSReservation> dropList, String poolName) {
    // Descends only through queues with positive runtimeReserved; here dropList and poolName are
    // only passed down.
    if (this.runtimeReserved.isGTZero()) {
      for (SSQueuePolicy child : this.children) {
        child.runtimeReservationRBl(dropList, poolName);
      }
    }
  }

  /**
   * Clears blockPreempt on the whole subtree, so a new preemption search can visit queues blocked
   * by an earlier one.
   */
  public void unblockPreemptRecursive() {
    this.blockPreempt = false;
    SortedSet<SSQueuePolicy> vChildren = this.getChildren();
    if (null != vChildren) {
      for (SSQueuePolicy child : vChildren) {
        child.unblockPreemptRecursive();
      }
    }
  }

  public void blockPreempt() {
    this.blockPreempt = true;
  }

  public boolean isBlockPreempt() {
    return this.blockPreempt;
  }

  /** totalUnderused represents the total underused resource */
  protected SSResource accTotalUnderused(SSResource tmp) {

    // Underused = max(min(minimum − used, need), max(reserve − used, sum of children's underused,
    // 0)), and only a positive result is returned. Example: minimum 50, used 20, need 10 gives 10;
    // reserve 40 minus used 20 gives 20 against a children's sum of 15; the result is 20.
    SortedSet<SSQueuePolicy> vChildren = this.getChildren();
    SSResource sum = SSResource.createResource();

    // query children's underused resource recursively
    if (vChildren != null) {
      for (SSQueuePolicy child : vChildren) {
        // Each child may return the shared tmp itself, so its value is added to sum before the
        // next child's call overwrites tmp.
        sum.addResource(child.accTotalUnderused(tmp));
      }
    }

    // A null minimum, used or need counts as zero here.
    tmp.copy(this.minimum == null ? SSResource.ZERO : this.minimum);
    tmp.decResource(this.used == null ? SSResource.ZERO : this.used);
    tmp.minResource(this.need == null ? SSResource.ZERO : this.need);

    // 考虑reserve， underused还要再与reserve-used取最大
    SSResource res = new SSResource(this.reserve == null ? SSResource.ZERO : this.reserve);
    res.decResource(this.used == null ? SSResource.ZERO : this.used);
    res.maxResource(sum);
    res.maxResource(SSResource.ZERO);
    tmp.maxResource(res);

    if (LOG.isDebugEnabled()) {
      LOG.debug("accTotalUnderused(), reserve="
          + (this.reserve == null ? SSResource.ZERO : this.reserve) + " minimum="
          + (this.minimum == null ? SSResource.ZERO : this.minimum) + " used=" + this.used
          + " sum=" + sum + " tmp=" + tmp + " name=" + this.name);
    }

    if (tmp.isGTZero()) { // 有underused, 返回
      if (LOG.isDebugEnabled()) {
        LOG.debug("accTotalUnderused(), Add < " + tmp + " > into underused.");
      }
      return tmp;
    }

    return SSResource.createResource(DEFAULT_RESERVE_VALUE);
  }

  public void checkPreemptWarn(long warnTimeLimit, Map<SSDecisionId, SSLeafQueuePolicy> deathRowMap) {
    // Because warn counts are summed into every ancestor, a zero count means no warned resource
    // lies in this subtree, so it is not searched.
    if (this.preemptWarnRsrcCount.isZero()) {
      return;
    }
    for (SSQueuePolicy child : this.getChildren()) {
      if (child.getPreemptWarn().isZero()) { // 如果child已经去掉了warn，则不遍历该child
        continue;
      }
      child.checkPreemptWarn(warnTimeLimit, deathRowMap);
    }
  }

  protected SSLeafQueuePolicy findMostOverusedLeafQByMinimum(
      SSResource overusedBy, SSResource tmp) {
    // A queue blocked for preemption skips its whole subtree. Every child is searched, and the
    // last non-null leaf in sorted order is kept. If none is found and overusedBy is zero, this
    // queue blocks itself until unblockPreemptRecursive.
    if (this.isBlockPreempt()) {
      return null;
    }

    SSLeafQueuePolicy mostOverusedLeafQ = null;

    SortedSet<SSQueuePolicy> vChildren = this.getChildren();
    // should not be null
    if (null == vChildren) {
      return null;
    }

    SSLeafQueuePolicy tmpLeafQ;
    for (SSQueuePolicy child : vChildren) {
      tmpLeafQ = child.findMostOverusedLeafQByMinimum(overusedBy, tmp);
      if (null != tmpLeafQ) {
        mostOverusedLeafQ = tmpLeafQ;
      }
    }

    if (null == mostOverusedLeafQ && overusedBy.isZero()) {
      // 子孙中没有超用队列，阻止对该队列的抢占
      this.blockPreempt();
    }
    return mostOverusedLeafQ;
  }


  /**
   * Adds capability at this queue and every ancestor, so each count equals the sum over its
   * subtree; decreasePreemptWarn must be given the same amount to undo it.
   */
  protected void increasePreemptWarn(SSResource capability) {
    this.preemptWarnRsrcCount.addResource(capability);
    if (this.parent != null) {
      this.parent.increasePreemptWarn(capability);
    }
  }

  protected void decreasePreemptWarn(SSResource capability) {
    this.preemptWarnRsrcCount.decResource(capability);
    if (null != this.parent) {
      this.parent.decreasePreemptWarn(capability);
    }
  }

  protected SSResource getPreemptWarn() {
    return this.preemptWarnRsrcCount;
  }

  /**
   * Kill counts follow the same subtree-sum rule as warn counts; decreasePreemptKill undoes an
   * increase along the same path.
   */
  protected void increasePreemptKill(SSResource capability) {
    this.preemptKillRsrcCount.addResource(capability);
    if (this.parent != null) {
      this.parent.increasePreemptKill(capability);
    }
  }

  protected void decreasePreemptKill(SSResource capability) {
    this.preemptKillRsrcCount.decResource(capability);
    if (null != this.parent) {
      this.parent.decreasePreemptKill(capability);
    }
  }

  protected SSResource getPreemptKill() {
    return this.preemptKillRsrcCount;
  }

  public SSResource getHeadroomAssigned() {
    return this.headroomAssigned;
  }

  public void setHeadroomAssigned(SSResource vHeadroomAssigned) {
    this.headroomAssigned = vHeadroomAssigned;
  }

  /**
   * The headroom passes only add through this method, which is why clearHeadroomAssigned must
   * reset the tree before a new headroom split.
   */
  private void addHeadroomAssigned(SSResource increase) {
    this.headroomAssigned.addResource(increase);
  }

  /**
   * Zeroes headroomAssigned in place across the subtree, giving a clean start for the next
   * headroom distribution.
   */
  protected void clearHeadroomAssigned() {
    this.headroomAssigned.setToZero();
    if (this.getChildren() == null) {
      // ************************************************************
      // NOTE: here, should border the non-leaf with no child
      // ************************************************************
      return;
    }

    for (SSQueuePolicy child : this.getChildren()) {
      child.clearHeadroomAssigned();
    }
  }

}
