/*
 * Collects the start positions of one word in a text, in the order they are added.
 */
package com.solrorel.sensitive;

import java.util.ArrayList;
import java.util.List;

/**
 * One sensitive word found in a text, with every start position it was found at. Two results are
 * equal when their words are equal, so WordFinder can merge repeats.
 */
public class SensitiveWordResult {
	private String word;
	private List<Integer> positions = new ArrayList<Integer>();

	public SensitiveWordResult(int startPos, String word) {
		this.word = word;
		positions.add(startPos);
	}

	public void addPosition(int startPos, String word) {
		positions.add(startPos);
	}

	public String getWord() {
		return word;
	}

	public List<Integer> getPositions() {
		return positions;
	}

	/**
	 * Only the word is compared, not the positions, so a result with one position equals one with
	 * many for the same word.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SensitiveWordResult)) {
			return false;
		}
		String other = ((SensitiveWordResult) o).word;
		return word == null ? other == null : word.equals(other);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null word hashes to 0 and equals only another null word, so hash-based
		// sets stay consistent with equality.
		return word == null ? 0 : word.hashCode();
	}
}
