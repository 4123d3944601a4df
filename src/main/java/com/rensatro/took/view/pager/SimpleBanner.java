/*
 * Turns the indicator pager into a banner that advances itself. It posts itself to move one page
 * forward every 5000 ms and reduces selected positions modulo the real page count before passing
 * them to the indicator and the listener.
 */
package com.rensatro.took.view.pager;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.rensatro.took.R;
import com.garbenor.view.PageIndicator;

public class SimpleBanner extends IndicatorViewPager implements Runnable {
	
	public SimpleBanner(Context context) {
		super(context);
	}
	public SimpleBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void inflateLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_banner, this);
	}
	
	@Override
	protected void styleIndicator(PageIndicator indicator) {
		indicator.setSelectColor(ContextCompat.getColor(getContext(),R.color.color_main));
		indicator.setNormalColor(ContextCompat.getColor(getContext(),R.color.color_white));
	}
	
	@Override
	protected void refreshIndicator() {
		// Removing any pending run first keeps a single timer when the adapter is set, or its data
		// changes, more than once.
		removeCallbacks(this);//移除轮播停顿
		super.refreshIndicator();
		postDelayed(this, 5000);//设置轮播停顿时间
		setCurrentItem(0);
	}
	
	@Override
	public void run() {
		setCurrentItemAnimated(getCurrentItem() + 1, true);
		postDelayed(this, 5000);//轮播停顿时间设置
	}

	@Override
	public void onPageSelected(int position) {
		// Requires pageCount above zero; with 3 real pages, position 7 becomes 1.
		position = position % pageCount;

		if(pageChangeListener != null){
			pageChangeListener.onPageSelected(position);
		}
		indicator.setPageCurrent(position);
		currentPage = position;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		super.onPageScrollStateChanged(state);
		// Auto-advance pauses while the user drags or the pager settles, and a full 5000 ms wait
		// starts again once the pager is idle.
		if(state == ViewPager.SCROLL_STATE_IDLE){
			removeCallbacks(this);
			postDelayed(this, 5000);
		}else{
			removeCallbacks(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the repeating post once the view leaves the window.
		removeCallbacks(this);
	}
	
}
