/*
 * Applies an in-place bitwise OR, AND or AND-NOT of one BitSet onto another, and clears a BitSet.
 * Null arguments, and operators the switch does not handle, raise BitSetUtilityException.
 */
package com.huawei.scheduler.superior.common;

import java.util.BitSet;

import com.huawei.scheduler.superior.common.exception.BitSetUtilityException;

/**
 * Static helpers over java.util.BitSet; the private constructor prevents instances.
 */
public final class BitSetUtility {
	
	/**
	 * Private constructor
	 */
	private BitSetUtility() {

	}

	public enum BitSetOperator {
		OR, ANDNOT, AND, CLEAR
	}

	/**
	 * 
	 * @param dest
	 * @param obj
	 * @param operation
	 * @throws BitSetUtilityException
	 */
	public static void bitSetOperation(BitSet dest, BitSet obj, BitSetOperator operation)
			throws BitSetUtilityException {

		if (obj == null) {
			throw new BitSetUtilityException("The requested bitset is null");
		}

		if (dest == null) {
			throw new BitSetUtilityException("The input bitset is null");
		}

		// Holds the monitor of obj while it is read, so code that also synchronizes on obj cannot
		// change it mid-operation.
		synchronized (obj) {
			switch (operation) {
				case OR:
					dest.or(obj);
					break;

				case ANDNOT:
					dest.andNot(obj);
					break;

				case AND:
					dest.and(obj);
					break;

				// CLEAR also lands here and throws; clearing goes through bitSetClear.
				default:
					throw new BitSetUtilityException(
							"Unknown or improper bitset operation code:" + '<' + operation + '>' + '.');

			}
		}

	}

	/**
	 * bitSetClear function:
	 * 
	 * @param obj
	 * @throws BitSetUtilityException
	 */
	public static void bitSetClear(BitSet obj) throws BitSetUtilityException {
		if (obj == null) {
			throw new BitSetUtilityException("The requested bitset is null");
		}

		obj.clear();
	}

}
