/*
 * Scans a string one character at a time against a nested character map of words and collects each
 * match as a SensitiveWordResult. For each character with a branch in the map, it asks
 * AnalysisUtil.getSensitiveWord for the longest acceptable word starting there. It passes the
 * previous character so context patterns can be checked.
 */
package com.solrorel.sensitive.processor;

import com.solrorel.sensitive.KeyWord;
import com.solrorel.sensitive.SensitiveWordResult;
import com.solrorel.sensitive.util.AnalysisUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WordFinder implements Processor {

	@SuppressWarnings("rawtypes")
	@Override
	public List<SensitiveWordResult> process(Map<String, Map> replaceWordsTree, String str, AbstractFragment fragment, int minLen) {
		String pre = null;
		int startPosition = 0;
		List<SensitiveWordResult> rs = new ArrayList<SensitiveWordResult>();
		while (true) {
			if (replaceWordsTree == null || replaceWordsTree.isEmpty() || StringUtils.isEmpty(str)) {
				break;
			}
			// A text tail shorter than minLen is not scanned.
			if (str.length() < minLen) {
				break;
			}
			String chr = str.substring(0, 1);
			str = str.substring(1);
			Map<String, Map> nextWord = replaceWordsTree.get(chr);
			if (nextWord == null) {
				pre = chr;
				startPosition += pre.length();
				continue;
			}
			KeyWord kw = AnalysisUtil.getSensitiveWord(chr, pre, nextWord, str);
			if (kw == null) {
				pre = chr;
				startPosition += pre.length();
				continue;
			}
			SensitiveWordResult result = new SensitiveWordResult(startPosition, kw.getWord());
			// A result equal to an earlier one gets this position added instead of being listed
			// twice.
			int index = rs.indexOf(result);
			if (index > -1) {
				rs.get(index).addPosition(startPosition, kw.getWord());
			} else {
				rs.add(result);
			}
			// The scan resumes right after the word; e.g. in "abcd" with word "bc", "b" is at
			// position 1, str becomes "d" and startPosition becomes 3.
			str = str.substring(kw.getWordLength() - 1);
			pre = kw.getWord().substring(kw.getWordLength()-1, kw.getWordLength());
			// the whole matched word has been consumed from the text
			startPosition += kw.getWordLength();
			continue;
		}
		return rs;
	}

}
