/*
 * Contract for running a word tree over a string with a fragment callback and minimum length.
 */
package com.solrorel.sensitive.processor;

import java.util.Map;

public interface Processor {
	public Object process(Map<String, Map> replaceWordsTree, String str, AbstractFragment fragment, int minLen);
}
