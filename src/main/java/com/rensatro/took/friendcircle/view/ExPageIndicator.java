/*
 * Draws a horizontal row of round dots, one per page, with the current page's dot in the select
 * color and the rest in the normal color. Dot size and gap start at 4 dp and 10 dp and are stored
 * in pixels; setSize rescales both. Each setter keeps its value locally for onDraw and onMeasure
 * and also passes it to PageIndicator. onMeasure wraps to the dots' exact extent when a dimension
 * is wrap_content or unspecified, and otherwise reads back the superclass's measurement.
 */
package com.rensatro.took.friendcircle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.utils.CommonUtils;
import com.garbenor.view.PageIndicator;

public class ExPageIndicator extends PageIndicator {

    private int pageCount;

    private int currentPage;

    private int indicatorSpacing;

    private int indicatorSize;
    private float indicatorRadius;
    /**
     * Defaults used until setSelectColor and setNormalColor replace them.
     */
    private int selectColor = -3670118;
    private int normalColor = -15258876;
    /**
     * Shared across draws, so onDraw allocates nothing per frame.
     */
    private Rect bounds = new Rect();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ExPageIndicator(Context context) {
        super(context);
        init();
    }

    public ExPageIndicator(Context context,AttributeSet attr) {
        super(context,attr);
        init();
    }

    private void init() {
        // -1 matches no dot index, so nothing is highlighted until setPageCurrent is called.
        currentPage = -1;
        indicatorSpacing = CommonUtils.dipToPixel(getContext(), 10);
        indicatorSize = CommonUtils.dipToPixel(getContext(), 4);
        indicatorRadius = indicatorSize / 2.0f;
    }

    public void setSize(int size) {
        // The gap is one dp larger than the dot: setSize(4) gives a 4 dp dot and a 5 dp gap, each
        // converted to pixels.
        indicatorSpacing = CommonUtils.dipToPixel(getContext(), size + 1);
        indicatorSize = CommonUtils.dipToPixel(getContext(), size);
        indicatorRadius = indicatorSize / 2.0f;
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int i,top,bottom;
        top = 0;
        bottom = getHeight();
        for (i = 0; i < pageCount; i++) {
            // Dots step by size plus gap: with 4 px dots and 10 px gaps, dot 2 starts at x = 28
            // and its centre is at x = 30.
            bounds.left = i * (indicatorSize + indicatorSpacing);
            bounds.right = bounds.left + indicatorSize;
            bounds.top = top;
            bounds.bottom = bottom;

            if (i == currentPage) {
                paint.setColor(selectColor);
            } else {
                paint.setColor(normalColor);
            }
            // The centre y equals the radius, so the dots sit against the top edge whatever the
            // view's height.
            canvas.drawCircle(bounds.left + indicatorRadius, indicatorRadius, indicatorRadius, paint);
        }
    }


    @Override
    public void setSelectColor(int selectColor) {
        super.setSelectColor(selectColor);
        this.selectColor = selectColor;
    }

    @Override
    public void setNormalColor(int normalColor) {
        super.setNormalColor(normalColor);
        this.normalColor = normalColor;
    }

    @Override
    public void setPageCount(int count) {
        pageCount = count;
        super.setPageCount(count);
    }

    @Override
    public void setPageCurrent(int current) {
        currentPage = current;
        super.setPageCurrent(current);
    }

    @Override
    public void setIndicatorSpacing(int spacing) {
        super.setIndicatorSpacing(spacing);
        // Stored as given, without dp conversion, so the value is in the pixels onDraw uses.
        indicatorSpacing = spacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w,h;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if(lp.width == ViewGroup.LayoutParams.WRAP_CONTENT || View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED){
            // n dots and n - 1 gaps: 3 pages of 4 px dots with 10 px gaps give 12 + 20 = 32 px.
            w = indicatorSize * pageCount + (pageCount - 1) * indicatorSpacing;
        }else{
            // The superclass measures here only so its width can be read back; if the height
            // branch also runs, it measures again with the same specs.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            w = getMeasuredWidth();
        }

        if(lp.height == ViewGroup.LayoutParams.WRAP_CONTENT || View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED){
            // A wrapped height is exactly one dot tall.
            h = indicatorSize;
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            h= getMeasuredHeight();
        }

        setMeasuredDimension(w, h);
    }
}
