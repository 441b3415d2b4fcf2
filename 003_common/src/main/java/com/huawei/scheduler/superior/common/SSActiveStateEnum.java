/*
 * Two activity states, each holding a lowercase label; getSSActiveStateEnum trims its non-null
 * input, matches it to a label without case and returns null when neither fits.
 */
package com.huawei.scheduler.superior.common;

public enum SSActiveStateEnum {
	ACTIVE("active"), INACTIVE("inactive");

	private SSActiveStateEnum(String s) {
		state = s;
	}

	public static SSActiveStateEnum getSSActiveStateEnum(String stateS) {
		if (ACTIVE.getState().equalsIgnoreCase(stateS.trim())) {
			return ACTIVE;
		} else if (INACTIVE.getState().equalsIgnoreCase(stateS.trim())) {
			return INACTIVE;
		} else
			return null;
	}

	private String getState() {
		return this.state;
	}

	private String state;

}
