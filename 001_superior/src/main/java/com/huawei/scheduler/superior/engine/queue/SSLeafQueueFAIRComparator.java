/*
 * Orders allocations for a fair-share leaf queue by dominant share. For each allocation,
 * calculateShares divides consumption by pool total, weight and priority for each resource kind,
 * then sorts the ratios, and compareShares compares them from the largest down, so the allocation
 * whose biggest share is smaller sorts first. The ratios are cached per allocation id in a
 * concurrent map and reused on every later comparison until removeShareCache drops that id. Ties
 * fall back to the older creation time and then to the request id. A non-null poolName limits
 * consumption and totals to that one pool.
 */
package com.huawei.scheduler.superior.engine.queue;

import com.huawei.scheduler.superior.engine.SSDefaultResourceNameMapper;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.allocation.SSAllocation;
import com.huawei.scheduler.superior.engine.allocation.SSResourceWeights;

import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

public class SSLeafQueueFAIRComparator implements Comparator<SSAllocation> {
  /**
   * When null, shares use each allocation's whole consumption against all its pools; otherwise
   * only the consumption in, and the resource of, the named pool.
   */
  private String poolName;
  /**
   * Sorted share arrays keyed by allocation id, shared by all comparisons and threads; a stored
   * entry is reused, unchanged, until removeShareCache removes it, even if the allocation's
   * consumption has moved on.
   */
  private ConcurrentHashMap<String, float[]> shareCache =
      new ConcurrentHashMap<String, float[]>();
  private static SSDefaultResourceNameMapper mapper =
      SSDefaultResourceNameMapper.getInstance();

  public SSLeafQueueFAIRComparator(String poolName) {
    this.poolName = poolName;
  }

  public SSLeafQueueFAIRComparator() {
    this.poolName = null;
  }

  @Override
  public int compare(SSAllocation a1, SSAllocation a2) {
    int res = 0;
    // Equal ids return 0 before any share work, so an allocation always compares equal to itself
    // and nothing is cached for it on this path.
    if (a1.getId().equals(a2.getId())) {
      return 0;
    }
    float[] shareWeight1 = shareCache.get(a1.getId());
    float[] shareWeight2 = shareCache.get(a2.getId());
    if (poolName == null) {
      if (shareWeight1 == null) {
        shareWeight1 = new float[mapper.getNumOfResource()];
        calculateShares(a1.getConsumeResources(), a1.getPoolsResource(),
            shareWeight1, a1.getWeights(), a1.getPriority());
        // putIfAbsent keeps the first array stored if two threads race. The cached arrays are
        // compared below, or the ones computed here if an entry was removed meanwhile.
        shareCache.putIfAbsent(a1.getId(), shareWeight1);
      }
      if (shareWeight2 == null) {
        shareWeight2 = new float[mapper.getNumOfResource()];
        calculateShares(a2.getConsumeResources(), a2.getPoolsResource(),
            shareWeight2, a2.getWeights(), a2.getPriority());
        shareCache.putIfAbsent(a2.getId(), shareWeight2);
      }
    } else {      
      if (shareWeight1 == null) {
        shareWeight1 = new float[mapper.getNumOfResource()];
        calculateShares(a1.getConsumeResByPoolName(poolName),
            a1.getSelectPoolResource(poolName), shareWeight1, a1.getWeights(),
            a1.getPriority());
        shareCache.putIfAbsent(a1.getId(), shareWeight1);
      }
      if (shareWeight2 == null) {
        shareWeight2 = new float[mapper.getNumOfResource()];
        calculateShares(a2.getConsumeResByPoolName(poolName),
            a2.getSelectPoolResource(poolName), shareWeight2, a2.getWeights(),
            a2.getPriority());
        shareCache.putIfAbsent(a2.getId(), shareWeight2);
      }
    }
    res = compareShares(shareCache.getOrDefault(a1.getId(), shareWeight1),
        shareCache.getOrDefault(a2.getId(), shareWeight2));
    if (res == 0) {
      // Older requests sort first; signum reduces the difference to -1, 0 or 1 so a large gap
      // cannot overflow the int result.
      res =
          (int) Math.signum(a1.getAllocationRequest().getCreatedTime()
              - a2.getAllocationRequest().getCreatedTime());
    }
    if (res == 0) {
      res =
          a1.getAllocationRequest().getId()
              .compareTo(a2.getAllocationRequest().getId());
    }
    return res;
  }

  /**
   * Fills shares with consumed over total times weight times priority for each kind; e.g. consumed
   * {4, 8}, pool {16, 16}, weights {1, 1}, priority 2 gives {0.125, 0.25}; priority 0 is treated
   * as 1 so it cannot zero the divisor, and a higher priority shrinks every share so the
   * allocation sorts earlier.
   */
  private void calculateShares(SSResource resource, SSResource pool,
      float[] shares, SSResourceWeights weights, int priority) {
    double[] res = resource.getAttributes();
    double[] total = pool.getAttributes();
    int pri = priority == 0 ? 1 : priority;
    for (int i = 0; i < res.length; i++) {
      shares[i] = (float) (res[i] / (total[i] * weights.getWeight(i) * pri));
    }
    // Sorting drops which resource each ratio came from, so the largest share of one allocation is
    // compared with the largest of the other whatever kind it is.
    Arrays.sort(shares);
  }

  /**
   * Walks from the last index, the largest share, and the first difference decides; e.g. {0.1,
   * 0.5} against {0.3, 0.5} ties at the top and returns -1 from 0.1 below 0.3.
   */
  private int compareShares(float[] share1, float[] share2) {
    for (int i = share1.length - 1; i >= 0; i--) {
      int ret = (int) Math.signum(share1[i] - share2[i]);
      if (ret != 0) {
        return ret;
      }
    }
    return 0;
  }

  /**
   * Must be called when an allocation's consumption changes or it leaves the queue, or compare
   * keeps using its old shares.
   */
  public void removeShareCache(String allocId) {
    shareCache.remove(allocId);
  }

  public String getPoolName() {
    return poolName;
  }

  public void setPoolName(String vPoolName) {
    poolName = vPoolName;
  }

}
