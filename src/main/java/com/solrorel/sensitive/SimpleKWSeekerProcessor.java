/*
 * Reads the word-list properties file from app storage and builds one KWSeeker for each key. A
 * missing or unreadable file gives a manager with no seekers, so callers always get an instance
 * back.
 */
package com.solrorel.sensitive;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads the word lists from filesDir/sensitive-word.properties, the file the update check
 * downloads (HttpManager.requestSensitiveWord). The file is UTF-8; each key is a word type
 * (e.g. "comment-sensitive-word") and its value the words of that type separated by commas.
 * Without the file no type has a seeker.
 */
public class SimpleKWSeekerProcessor extends KWSeekerManage {
	private static final String WORD_FILE = "sensitive-word.properties";
	private static final String WORD_SEPARATOR = ",";

	public static KWSeekerManage newInstance(Context context) {
		SimpleKWSeekerProcessor processor = new SimpleKWSeekerProcessor();
		File file = new File(context.getFilesDir(), WORD_FILE);
		if (!file.exists()) {
			return processor;
		}
		Properties properties = new Properties();
		Reader reader = null;
		try {
			// The explicit UTF-8 reader matters because Properties.load(InputStream) reads bytes
			// as ISO-8859-1, which would garble non-Latin words.
			reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			properties.load(reader);
		} catch (IOException e) {
			return processor;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		// Each value is split on commas, blank pieces are dropped and the rest trimmed; for
		// example, "a, ,b ," gives [a, b]. A key whose pieces are all blank gets no seeker.
		for (String wordType : properties.stringPropertyNames()) {
			List<String> words = new ArrayList<String>();
			for (String word : properties.getProperty(wordType).split(WORD_SEPARATOR)) {
				if (StringUtils.isNotBlank(word)) {
					words.add(word.trim());
				}
			}
			if (!words.isEmpty()) {
				processor.seekers.put(wordType, new KWSeeker(words));
			}
		}
		return processor;
	}
}
