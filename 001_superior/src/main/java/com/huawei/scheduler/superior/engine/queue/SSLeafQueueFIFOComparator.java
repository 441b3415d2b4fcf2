/*
 * Orders allocations by request priority, highest first, then by older creation time, then by
 * request id, so equal entries still get a fixed order.
 */
package com.huawei.scheduler.superior.engine.queue;

import com.huawei.scheduler.superior.engine.allocation.SSAllocation;

import java.util.Comparator;

public class SSLeafQueueFIFOComparator implements Comparator<SSAllocation> {

  @Override
  public int compare(SSAllocation a1, SSAllocation a2) {
    int res = 0;
    // Subtracting a1 from a2 puts priority 5 ahead of priority 3.
    res =
        (int) Math
            .signum(a2.getAllocationRequest().getPriority()
                - a1.getAllocationRequest().getPriority());
    if (res == 0) {
      res =
          (int) Math.signum(a1.getAllocationRequest().getCreatedTime()
              - a2.getAllocationRequest().getCreatedTime());
      if (res == 0) {
        res =
            a1.getAllocationRequest().getId()
                .compareTo(a2.getAllocationRequest().getId());
      }
    }
    return res;
  }
}
