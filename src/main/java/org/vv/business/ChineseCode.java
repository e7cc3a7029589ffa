package org.vv.business;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.util.Locale;

public class ChineseCode {

	/**
	 * True when the default locale is Taiwan's, where the text shows in traditional characters.
	 */
	public static boolean isTW() {
		return "TW".equals(Locale.getDefault().getCountry());
	}

	/**
	 * Simplified Chinese to traditional.
	 */
	public static String toTraditional(String text) {
		return ZhConverterUtil.toTraditional(text);
	}
}
