/*
 * A banner that advances itself, with switches for swiping, auto-scrolling and the indicator's
 * look. While autoScrollable is set, run moves forward one page every 5000 ms. Selected positions
 * are reduced modulo the real page count, the timer pauses during scrolling, and it stops when the
 * view is detached.
 */
package com.rensatro.took.view.pager;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.rensatro.took.R;
import com.garbenor.view.PageIndicator;

public class XBanner extends IndicatorViewPager implements Runnable {
	
	private boolean scrollable = true;//是否能滚动
	private boolean autoScrollable = true;//自动滚动
	
	public XBanner(Context context) {
		super(context);
	}
	public XBanner(Context context, AttributeSet attrs) {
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
	
	/**
	 * 设置指示器选中颜色 方便外部设置颜色用
	 */
	public void setIndicatorSelectColor(int resid){
		// Takes a colour resource id, not a colour value, and resolves it through the context;
		// setIndicatorNormalColor works the same way.
		indicator.setSelectColor(ContextCompat.getColor(getContext(),resid));
	}
	
	/**
	 * 设置指示器默认颜色
	 */
	public void setIndicatorNormalColor(int resid){
		indicator.setNormalColor(ContextCompat.getColor(getContext(),resid));
	}
	
	/**
	 * 设置指示器margin
	 */
	public void setIndicatorMargin(int left,int top,int right,int bottom){
		// The cast requires the indicator's layout params to be MarginLayoutParams, and
		// requestLayout applies the new margins.
		MarginLayoutParams params = (MarginLayoutParams) indicator.getLayoutParams();
		params.setMargins(left,top,right,bottom);
		indicator.requestLayout();
	}
	
	/**
	 * 设置点点点变透明 默认是显示的
	 */
	public void setIndicatorVisible(boolean flag){
		if(flag){
			indicator.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE hides the dots but keeps their space in the layout.
			indicator.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 设置能否滚动
	 */
	public void setScrollble(boolean flag){
		scrollable = flag;
	}
	
	/**
	 * 设置自动轮播，默认5秒执行
	 */
	public void setAutoScrollble(boolean flag){
		autoScrollable = flag;
	}
	
	@Override
	protected void refreshIndicator() {
		removeCallbacks(this);//移除轮播停顿
		super.refreshIndicator();
		postDelayed(this, 5000);//设置轮播停顿时间
		setCurrentItem(0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When swiping is off, this method and onInterceptTouchEvent both return true, so this
		// view takes and consumes every touch and the inner pager never sees a drag.
		return !scrollable || super.onTouchEvent(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return !scrollable || super.onInterceptTouchEvent(event);
	}
	
	@Override
	public void run() {
		// When auto-scrolling is off, run neither moves the pager nor posts itself again, so the
		// chain stops. Setting autoScrollable back to true resumes it only after the next refresh
		// or idle scroll state posts run again.
		if(autoScrollable){//自动滚动
			setCurrentItemAnimated(getCurrentItem() + 1, true);
			postDelayed(this, 5000);//轮播停顿时间设置
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		// Requires pageCount above zero; with 4 real pages, position 10 becomes 2 for the listener
		// and the indicator.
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
		// Any scroll activity cancels the pending advance, and the idle state starts a full 5000
		// ms wait again.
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
		removeCallbacks(this);
	}
	
}
