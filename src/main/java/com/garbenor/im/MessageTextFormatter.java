package com.garbenor.im;

import android.text.SpannableStringBuilder;

import com.garbenor.im.ui.ChatConfig;
import com.garbenor.im.ui.ScrollHandler;

/**
 * Turns message text into what is shown: expression codes become images through each expression
 * source in ChatConfig.scrollHandlers.
 */
public class MessageTextFormatter {

	public static SpannableStringBuilder format(String text) {
		SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
		for (ScrollHandler source : ChatConfig.scrollHandlers) {
			sb = source.parseExpressions(sb);
		}
		return sb;
	}
}
