/*
 * Creates the leaf entry of the keyword tree: a map with the single key "end", whose value maps
 * "word" to the keyword.
 */
package com.solrorel.sensitive.util;

import com.solrorel.sensitive.KeyWord;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the "end" entry that marks, in a character tree, that the characters read so far form a
 * whole keyword (read back in AnalysisUtil.getSensitiveWord).
 */
public class EndTagUtil {
	public static final String TREE_END_TAG = "end";

	@SuppressWarnings("rawtypes")
	public static Map<String, Map> buind(KeyWord kw) {
		// A new map is made on each call, so every word's tree node holds its own end entry.
		Map<String, Object> endTag = new HashMap<String, Object>();
		endTag.put("word", kw.getWord());
		Map<String, Map> end = new HashMap<String, Map>();
		end.put(TREE_END_TAG, endTag);
		return end;
	}
}
