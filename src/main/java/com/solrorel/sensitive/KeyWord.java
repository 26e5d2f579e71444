/*
 * Holds one keyword for the character tree. The constructor sets only the word, and the word's
 * length sets how many '*' KWSeeker writes.
 */
package com.solrorel.sensitive;

/**
 * 敏感词: the word itself and the optional patterns its neighbouring characters must match
 * (AnalysisUtil.checkPattern). A blank pattern means no condition on that side.
 */
public class KeyWord {
	private String word;
	private String pre;
	private String sufix;

	public KeyWord(String word) {
		this.word = word;
	}

	public String getWord() {
		return word;
	}

	public int getWordLength() {
		return word.length();
	}

	public String getPre() {
		return pre;
	}

	public String getSufix() {
		return sufix;
	}
}
