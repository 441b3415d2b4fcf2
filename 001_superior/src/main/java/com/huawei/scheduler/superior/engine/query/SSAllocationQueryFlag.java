package com.huawei.scheduler.superior.engine.query;

import java.util.EnumSet;

/**
 * This class is used to enumerate which infomation should be returned by the query client.
 */
public enum SSAllocationQueryFlag {
	/**
	 * ALL_INFO below is built with allOf, so any constant added here is also requested by
	 * ALL_INFO.
	 */
	DEMAND_INFO,
	DECISION_INFO,
	BLACKLIST_INFO;
	
	/**
	 * return all informations of one job
	 */
	public final static EnumSet<SSAllocationQueryFlag> ALL_INFO = EnumSet.allOf(SSAllocationQueryFlag.class);
}
