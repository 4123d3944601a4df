package com.garbenor.im.ui;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;

/**
 * A set of expressions: their image ids and text codes, and how to show codes in text.
 */
public interface ExpressionSource {

	/** Dynamic expressions are big pictures, 8 to a page, with no delete cell. */
	public boolean isDynamicExpression();

	public boolean hasDeleteButton();

	public boolean hasPageIndicator();

	/** Replaces the codes in sb with their images and returns it. */
	public SpannableStringBuilder parseExpressions(SpannableStringBuilder sb);

	public int[] getExpressionResIds();

	public Drawable getExpressionDrawable(String code);

	public String getExpressionCode(int resId);
}
