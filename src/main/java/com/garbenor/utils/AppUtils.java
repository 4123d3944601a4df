package com.garbenor.utils;

/**
 * App-wide set-up that is slow, so run off the main thread.
 */
public class AppUtils {

	/**
	 * Loads the pinyin tables that contact sections use, starting with the app's name.
	 */
	public static void init(String appName) {
		PinyinUtils.getInitials(appName);
	}
}
