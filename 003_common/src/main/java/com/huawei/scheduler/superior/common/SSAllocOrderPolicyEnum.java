/*
 * FIFO and FAIR allocation order policies; the lookup matches text without case or trimming and
 * returns null for unknown or null input.
 */
package com.huawei.scheduler.superior.common;

public enum SSAllocOrderPolicyEnum {
	FIFO("FIFO"), FAIR("FAIR");

	private SSAllocOrderPolicyEnum(String s) {
		policy = s;
	}

	public static SSAllocOrderPolicyEnum getSSAllocOrderPolicyEnum(String policyS) {
		if (FIFO.getPolicy().equalsIgnoreCase(policyS)) {
			return FIFO;
		} else if (FAIR.getPolicy().equalsIgnoreCase(policyS)) {
			return FAIR;
		} else {
			return null;
		}
	}

	/**
	 * Returns the constant names in declaration order, in a new array on each call.
	 */
	public static String[] names() {
		SSAllocOrderPolicyEnum[] a = values();
		String[] result = new String[a.length];
		for (int i = 0; i < a.length; ++i) {
			result[i] = a[i].name();
		}
		return result;
	}

	private String getPolicy() {
		return this.policy;
	}

	private String policy;

}
