package com.huawei.scheduler.superior.common;

public final class SSBitSet extends BitSet {

	public SSBitSet() {
		super();
	}

	public SSBitSet(int nbits) {
		super(nbits);
	}

	/**
	 * Stores set1 AND set2 in this; words must hold at least the shorter operand's word count.
	 */
	public void and(BitSet set1, BitSet set2) {
		wordsInUse = Math.min(set1.wordsInUse, set2.wordsInUse);
		// Perform logical AND on words in common
		for (int i = 0; i < wordsInUse; i++)
			words[i] = set1.words[i] & set2.words[i];

		recalculateWordsInUse();
		checkInvariants();
	}

	/**
	 * Words beyond set2's length are copied from set1, because set2 clears nothing there.
	 */
	public void andNot(BitSet set1, BitSet set2) {
		// Perform logical (a & !b) on words in common
		wordsInUse = set1.wordsInUse;
		for (int i = 0; i < wordsInUse; i++)
			words[i] = (i < set2.wordsInUse) ? (set1.words[i] & ~set2.words[i]) : set1.words[i];

		recalculateWordsInUse();
		checkInvariants();
	}

}
