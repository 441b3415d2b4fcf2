/*
 * Names three locality levels a decision can be classed under: node, rack and off-switch.
 */
package com.huawei.scheduler.superior.engine.allocation;

public enum SSDecisionLocalityType {
  NODE_LOCAL, RACK_LOCAL, OFF_SWITCH,
}
