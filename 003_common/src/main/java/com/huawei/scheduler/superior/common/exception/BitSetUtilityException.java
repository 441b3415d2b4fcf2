package com.huawei.scheduler.superior.common.exception;

/**
 * Thrown by BitSetUtility when an operation gets a null bitset or an improper operation code.
 */
public class BitSetUtilityException extends Exception {

	private static final long serialVersionUID = 1L;

	public BitSetUtilityException(String message) {
		super(message);
	}
}
