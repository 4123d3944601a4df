package com.garbenor.im.ui;

import android.graphics.drawable.Drawable;

/**
 * An expression source as the chat list uses it: a message that is a single dynamic expression is
 * drawn as that picture, and the list tells it when scrolling starts and stops.
 */
public interface ScrollHandler extends ExpressionSource {

	public default boolean isEnabled() {
		return isDynamicExpression();
	}

	/** The picture for a message whose whole content is one expression code, else null. */
	public default Drawable getDrawable(String content) {
		return getExpressionDrawable(content);
	}

	/** Returns true when the list needs redrawing. */
	public default boolean onScrollIdle() {
		return false;
	}

	public default void onScrolling() {
	}
}
