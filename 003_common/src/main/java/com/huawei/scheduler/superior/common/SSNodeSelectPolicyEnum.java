/*
 * Four node selection policies with text labels. getSSNodeSelectPolicyEnum compares its argument
 * to each label in turn without case, so leastvsrandom selects LEASTVSRANDOM, and it returns null
 * for untrimmed, unknown or null text.
 */
package com.huawei.scheduler.superior.common;

public enum SSNodeSelectPolicyEnum {
	SEQUENCE("SEQUENCE"), RANDOM("RANDOM"), LEAST("LEAST"), LEASTVSRANDOM("LEASTvsRANDOM");

	private SSNodeSelectPolicyEnum(String s) {
		policy = s;
	}

	public static SSNodeSelectPolicyEnum getSSNodeSelectPolicyEnum(String policyS) {
		if (SEQUENCE.getPolicy().equalsIgnoreCase(policyS)) {
			return SEQUENCE;
		} else if (RANDOM.getPolicy().equalsIgnoreCase(policyS)) {
			return RANDOM;
		} else if (LEAST.getPolicy().equalsIgnoreCase(policyS)) {
			return LEAST;
		} else if (LEASTVSRANDOM.getPolicy().equalsIgnoreCase(policyS)) {
			return LEASTVSRANDOM;
		} else {
			return null;
		}
	}

	private String getPolicy() {
		return this.policy;
	}

	private String policy;

}
