/*
 * Reuses YARN's DominantResourceCalculator unchanged under a scheduler-specific type.
 */
package com.huawei.scheduler.superior.yarn;

import org.apache.hadoop.yarn.util.resource.DominantResourceCalculator;

public class SuperiorYarnResourceCalculator extends DominantResourceCalculator {

}
