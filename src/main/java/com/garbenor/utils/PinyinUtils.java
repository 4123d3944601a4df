package com.garbenor.utils;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Pinyin of Chinese text through ICU's Han-Latin transliteration.
 */
public class PinyinUtils {

	private static Transliterator transliterator;

	private static synchronized Transliterator get() {
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return transliterator;
	}

	/**
	 * The upper-case first letter of the text's pinyin, or "#" when it does not start with one.
	 */
	public static String getInitials(String text) {
		if (TextUtils.isEmpty(text)) {
			return "#";
		}
		String latin = get().transliterate(text.substring(0, text.offsetByCodePoints(0, 1))).trim();
		char c = latin.isEmpty() ? '#' : Character.toUpperCase(latin.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}
}
