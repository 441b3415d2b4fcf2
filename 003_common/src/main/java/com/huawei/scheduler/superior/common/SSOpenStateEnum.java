/*
 * OPEN and CLOSED states, parsed from text that is trimmed and compared without case; unknown text
 * gives null, and the argument must be non-null.
 */
package com.huawei.scheduler.superior.common;

public enum SSOpenStateEnum {
	OPEN("OPEN"), CLOSED("CLOSED");

	private SSOpenStateEnum(String s) {
		state = s;
	}

	public static SSOpenStateEnum getSSOpenStateEnum(String stateS) {
		if (OPEN.getState().equalsIgnoreCase(stateS.trim())) {
			return OPEN;
		} else if (CLOSED.getState().equalsIgnoreCase(stateS.trim())) {
			return CLOSED;
		} else
			return null;
	}

	private String getState() {
		return this.state;
	}

	private String state;

}
