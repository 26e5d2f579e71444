/*
 * Declares the callback type whose format method turns a matched KeyWord into a String.
 */
package com.solrorel.sensitive.processor;

import com.solrorel.sensitive.KeyWord;

/**
 * 遍历分割后对文本处理的接口
 */
public abstract class AbstractFragment {
	public abstract String format(KeyWord kw);
}
