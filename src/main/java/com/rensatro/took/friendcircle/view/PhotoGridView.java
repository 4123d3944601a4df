/*
 * A GridView that measures itself to the full height of its rows instead of scrolling them, so it
 * can sit inside a scrolling parent.
 */
package com.rensatro.took.friendcircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不可上下滑动
 */
public class PhotoGridView extends GridView {


	public PhotoGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in a MeasureSpec's size bits without touching the mode bits,
		// and AT_MOST with that size lets the grid report the height of every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
