/*
 * Checks the nested-map tree built by AnalysisUtil.makeTreeByWord, where each character keys a
 * child map and the map of a word's last character holds an "end" entry naming the word. Also
 * checks WordFinder's scan of a text over such a tree.
 */
package com.solrorel.sensitive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.solrorel.sensitive.processor.WordFinder;
import com.solrorel.sensitive.util.AnalysisUtil;
import com.solrorel.sensitive.util.EndTagUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The word tree the seeker builds, its end tags, and the scan over it. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class WordTreeTest {

    private static Map<String, Map> tree(String... words) {
        Map<String, Map> tree = new HashMap<String, Map>();
        for (String word : words) {
            // All words go into the one map, so words with the same first character share that
            // node.
            AnalysisUtil.makeTreeByWord(tree, word, new KeyWord(word));
        }
        return tree;
    }

    @Test
    public void wordsShareTheirPrefixAndEachEndIsTagged() {
        Map<String, Map> tree = tree("笨蛋", "笨", "傻瓜");

        // 笨 is both a word and the prefix of 笨蛋, so its node has an end tag and also the child 蛋.
        Map<String, Map> ben = tree.get("笨");
        assertEquals("笨", ((Map) ben.get("end")).get("word"));
        assertEquals("笨蛋", ((Map) ((Map) ben.get("蛋")).get("end")).get("word"));
        assertNull(((Map) tree.get("傻")).get("end"));
        assertNotNull(((Map) ((Map) tree.get("傻")).get("瓜")).get("end"));
        assertEquals(Collections.singleton("end"), EndTagUtil.buind(new KeyWord("x")).keySet());
    }

    @Test
    public void finderTakesTheLongestWordAndMergesRepeats() {
        // In 笨蛋和笨笨蛋 (indices 0 to 5) the scan takes 笨蛋 at 0. At 3 it takes only 笨, because another
        // 笨 follows. At 4 it takes 笨蛋 rather than the shorter 笨. Repeats of a word merge into one
        // result that lists its positions.
        List<SensitiveWordResult> found = new WordFinder().process(tree("笨蛋", "笨"), "笨蛋和笨笨蛋", null, 1);

        assertEquals(2, found.size());
        assertEquals("笨蛋", found.get(0).getWord());
        assertEquals(Arrays.asList(0, 4), found.get(0).getPositions());
        assertEquals("笨", found.get(1).getWord());
        assertEquals(Arrays.asList(3), found.get(1).getPositions());
    }
}
