/*
 * Builds one character tree from a word list and masks every occurrence found in a text.
 * WordFinder searches the tree, given the shortest word's length, and returns each word with its
 * start positions. replaceWords then overwrites each position with as many '*' as the word has
 * characters.
 */
package com.solrorel.sensitive;

import com.solrorel.sensitive.processor.AbstractFragment;
import com.solrorel.sensitive.processor.WordFinder;
import com.solrorel.sensitive.util.AnalysisUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The words of one word type as a character tree; replaceWords masks every word found with '*',
 * one per character, so the text keeps its length.
 */
public class KWSeeker {
	@SuppressWarnings("rawtypes")
	private Map<String, Map> wordsTree = new HashMap<String, Map>();
	/**
	 * Stays Integer.MAX_VALUE for an empty word list, since no word lowers it.
	 */
	private int minWordLength = Integer.MAX_VALUE;

	private final AbstractFragment replaceFragment = new AbstractFragment() {
		@Override
		public String format(KeyWord kw) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < kw.getWordLength(); i++) {
				sb.append('*');
			}
			return sb.toString();
		}
	};

	public KWSeeker(List<String> words) {
		for (String word : words) {
			AnalysisUtil.makeTreeByWord(wordsTree, word, new KeyWord(word));
			minWordLength = Math.min(minWordLength, word.length());
		}
	}

	public String replaceWords(String text) {
		List<SensitiveWordResult> results = new WordFinder().process(wordsTree, text, replaceFragment, minWordLength);
		StringBuilder sb = new StringBuilder(text);
		for (SensitiveWordResult result : results) {
			String masked = replaceFragment.format(new KeyWord(result.getWord()));
			for (int pos : result.getPositions()) {
				// The mask is as long as the word, so each in-place replace keeps every later
				// position valid; for example, "abc" found at 4 overwrites indexes 4 to 6 with
				// "***".
				sb.replace(pos, pos + masked.length(), masked);
			}
		}
		return sb.toString();
	}
}
