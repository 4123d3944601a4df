/*
 * Draws one dot per page, centred in the view, with the current page's dot in selectColor. Each
 * setter stores its value and redraws, and the setters that change the width (page count and
 * spacing) also request a new layout. Measuring and drawing use the same width formula, so the row
 * of dots matches the measured content width.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garbenor.utils.CommonUtils;

/**
 * A row of page dots, the current page's in the select colour.
 */
public class PageIndicator extends View {

	private int pageCount;
	/**
	 * -1 means no page is selected, so every dot draws in normalColor until setPageCurrent is
	 * called.
	 */
	private int pageCurrent = -1;
	private int selectColor = 0xFF6F8536;
	private int normalColor = 0xFFAFAFAF;
	private int dotSize;
	private int spacing;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicator(Context context) {
		this(context, null);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotSize = CommonUtils.dipToPixel(context, 6);
		spacing = CommonUtils.dipToPixel(context, 8);
	}

	public void setSelectColor(int selectColor) {
		this.selectColor = selectColor;
		invalidate();
	}

	public void setNormalColor(int normalColor) {
		this.normalColor = normalColor;
		invalidate();
	}

	public void setPageCount(int count) {
		pageCount = count;
		requestLayout();
		invalidate();
	}

	public void setPageCurrent(int current) {
		pageCurrent = current;
		invalidate();
	}

	public void setIndicatorSpacing(int spacing) {
		this.spacing = spacing;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Three pages of 6-dip dots with 8-dip gaps need 3*6 + 2*8 = 34 dip; zero or fewer pages
		// measure as padding only.
		int w = pageCount <= 0 ? 0 : dotSize * pageCount + spacing * (pageCount - 1);
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(dotSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int total = pageCount <= 0 ? 0 : dotSize * pageCount + spacing * (pageCount - 1);
		// The row is centred in the full view width, without regard to the left and right padding.
		float left = (getWidth() - total) / 2f;
		float cy = getHeight() / 2f;
		float r = dotSize / 2f;
		for (int i = 0; i < pageCount; i++) {
			paint.setColor(i == pageCurrent ? selectColor : normalColor);
			canvas.drawCircle(left + i * (dotSize + spacing) + r, cy, r, paint);
		}
	}
}
