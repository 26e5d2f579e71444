/*
 * Lookup table from word type to KWSeeker; subclasses such as SimpleKWSeekerProcessor fill the
 * protected map.
 */
package com.solrorel.sensitive;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one KWSeeker per word type. getKWSeeker returns null for a type with no word list loaded.
 */
public class KWSeekerManage {
	protected Map<String, KWSeeker> seekers = new HashMap<String, KWSeeker>();

	public KWSeeker getKWSeeker(String wordType) {
		return seekers.get(wordType);
	}
}
