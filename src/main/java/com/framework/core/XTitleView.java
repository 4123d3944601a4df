/*
 * Builds its three children in code, all sized from one 48dp unit. The back image is a square of
 * that size at the left, the title is centred on the whole bar, and the right row is that tall at
 * the right edge. Buttons added later take their size or padding from getMinimumHeight, which
 * holds the same unit.
 */
package com.framework.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title bar of a screen: a back button on the left, the title in the middle and a row for
 * buttons on the right.
 */
public class XTitleView extends RelativeLayout {

	protected ImageView backView;
	protected TextView titleView;
	protected LinearLayout rightLayout;

	public XTitleView(Context context) {
		this(context, null);
	}

	public XTitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// 48dp in pixels, also set as the minimum height: at density 3 this is 144 px.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		setMinimumHeight(size);

		backView = new ImageView(context);
		backView.setImageResource(android.R.drawable.ic_media_previous);
		backView.setScaleType(ImageView.ScaleType.CENTER);
		backView.setContentDescription("back");
		LayoutParams lp = new LayoutParams(size, size);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		addView(backView, lp);

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(Color.BLACK);
		titleView.setSingleLine(true);
		titleView.setGravity(Gravity.CENTER);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centred on the whole bar rather than in the space between the back view and the right
		// row, on a single line.
		lp.addRule(CENTER_IN_PARENT);
		addView(titleView, lp);

		rightLayout = new LinearLayout(context);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		addView(rightLayout, lp);
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public TextView getTitleView() {
		return titleView;
	}

	public ImageView getBackView() {
		return backView;
	}

	public void setOnBackClickListener(View.OnClickListener listener) {
		backView.setOnClickListener(listener);
	}

	public void setBackVisible(boolean visible) {
		backView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Adds a text button at the right end of the bar and returns it.
	 */
	public TextView addRightText(CharSequence text, View.OnClickListener listener) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.CENTER);
		// A quarter of the bar's minimum height, so 12dp on each side; the button fills the row's
		// height.
		int pad = getMinimumHeight() / 4;
		tv.setPadding(pad, 0, pad, 0);
		tv.setOnClickListener(listener);
		// The row is a horizontal LinearLayout, so each added button goes to the right of the ones
		// before it.
		rightLayout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return tv;
	}

	/**
	 * Adds an image button at the right end of the bar and returns it.
	 */
	public ImageView addRightImage(int drawableResId, View.OnClickListener listener) {
		ImageView iv = new ImageView(getContext());
		iv.setImageResource(drawableResId);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		// Uses the resource's entry name as the description; getResourceEntryName throws
		// Resources.NotFoundException when drawableResId is not a resource.
		iv.setContentDescription(getResources().getResourceEntryName(drawableResId));
		iv.setOnClickListener(listener);
		int size = getMinimumHeight();
		// A square as tall as the bar's minimum height, 48dp.
		rightLayout.addView(iv, new LinearLayout.LayoutParams(size, size));
		return iv;
	}
}
