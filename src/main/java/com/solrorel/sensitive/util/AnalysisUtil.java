/*
 * Builds and walks the nested character maps used for word lookup. makeTreeByWord adds one map
 * level per character and merges EndTagUtil.buind's entries into the last level. getSensitiveWord
 * follows the text down those levels and treats an "end" entry as a complete word. It uses
 * checkPattern to test the word's pre and sufix regexes against the neighbouring characters.
 */
package com.solrorel.sensitive.util;

import com.solrorel.sensitive.KeyWord;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AnalysisUtil {
	public static KeyWord getKeyWord(String word, @SuppressWarnings("rawtypes") Map<String, Object> endTag) {
		KeyWord tmp = new KeyWord(word);
		return tmp;
	}

	@SuppressWarnings("rawtypes")
	public static Map<String, Map> makeTreeByWord(Map<String, Map> tree, String word, KeyWord  KeyWord) {
		if (StringUtils.isEmpty(word)) {
			tree.putAll(EndTagUtil.buind(KeyWord));
		} else {
			String next = word.substring(0, 1);
			Map<String, Map> nextTree = tree.get(next);
			if (nextTree == null) {
				nextTree = new HashMap<String, Map>();
			}
			tree.put(next, makeTreeByWord(nextTree, word.substring(1), KeyWord));
		}
		return tree;
	}
    /**
     * 验证关键词和前后单词是否符合
     */
	private static KeyWord checkPattern(KeyWord kw, String pre, String sufix) {
        // With both patterns set, both neighbours must exist and match; with one set, only that
        // neighbour is required; with neither, the word is accepted as is.
        if(StringUtils.isNotBlank(kw.getPre())&& StringUtils.isNotBlank(kw.getSufix())){
     		if(pre!=null && sufix!=null){
     			if(!pre.matches(kw.getPre()) || !sufix.matches(kw.getSufix())){
     				kw = null;
     			}
     		}else{
     			kw = null;
     		}
     	}else if(StringUtils.isNotBlank(kw.getPre()) && StringUtils.isBlank(kw.getSufix())){
     		if(pre==null){
     			kw = null;
     		}else if(!pre.matches(kw.getPre())){
     			kw = null;
     		}
     		
     	}else if(StringUtils.isBlank(kw.getPre()) && StringUtils.isNotBlank(kw.getSufix())){
     		if(sufix ==null){
     			kw = null;
     		}else if(!sufix.matches(kw.getSufix())){
     			kw = null;
     		}
     	}
        return kw;
    }
	@SuppressWarnings("rawtypes")
	public static KeyWord getSensitiveWord(String append, String pre, Map<String, Map> nextWordsTree, String str) {
		KeyWord word = null;
		if (nextWordsTree == null || nextWordsTree.isEmpty()) {
			return null;
		}
		Map<String, Object> endTag = nextWordsTree.get("end");
		//字符串为空记录结束标识并退出
		if (StringUtils.isEmpty(str)) {
			if (endTag != null) {
			 KeyWord kw = getKeyWord(append, endTag);
			 word = checkPattern(kw,pre,null);
			}
			return word;
		}

		String next = str.substring(0, 1);
		String suffix=str.substring(0, 1);
		Map<String, Map> nextTree = nextWordsTree.get(next);
		if (endTag == null) { //endTag 为空表示文本标识尚未结束
			if (nextTree != null && nextTree.size() > 0) {
				word =  getSensitiveWord(append + next, pre, nextTree, str.substring(1));
			}
		} else {
			// Deeper matches are tried first and the current prefix is used only if they fail, so
			// the longest accepted word wins; e.g. with words "ab" and "abc" in "abcd", "abc" is
			// checked with suffix "d", and only if that is rejected is "ab" checked with suffix
			// "c".
			if (nextTree != null && nextTree.size() > 0) {
				KeyWord tmp = getSensitiveWord(append + next, pre, nextTree, str.substring(1));
				if (tmp == null) {
				    tmp = checkPattern(getKeyWord(append, endTag),pre,suffix);
				}
				word = tmp;
			} else {
		     KeyWord kw =	getKeyWord(append, endTag);
		     word = checkPattern(kw,pre,suffix);
			}
		}
        
		return word;
	}
}
