/*
 * Wraps a ViewPager and a page indicator inflated from a layout and keeps the indicator's dot
 * count and selected dot in step with the pager. init calls the overridable inflateLayout and
 * styleIndicator from the constructor, so subclasses change the layout and colours there.
 * setAdapter registers an observer that recounts the pages whenever the data changes. Page events
 * are forwarded to an optional outside listener.
 */
package com.rensatro.took.view.pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.rensatro.took.R;
import com.garbenor.view.PageIndicator;

public class IndicatorViewPager extends FrameLayout implements OnPageChangeListener {

	ViewPager viewPager;
	PageIndicator indicator;
	PagerAdapter adapter;
	DataSetObserver adapterObserver;
	OnPageChangeListener pageChangeListener;
	
	/**
	 * Number of real data pages, set by refreshIndicator. It differs from the adapter's count when
	 * a PageCounter adapter repeats pages.
	 */
	int pageCount;
	int currentPage;
	
	public IndicatorViewPager(Context context) {
		super(context);
		init(context);
	}
	
	public IndicatorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		inflateLayout(context);
		viewPager = (ViewPager)findViewById(R.id.vp);
		indicator = (PageIndicator)findViewById(R.id.indicator);
		styleIndicator(indicator);
		// Makes this view the pager's only listener; outside code receives the forwarded events
		// through setOnPageChangeListener.
		viewPager.setOnPageChangeListener(this);
	}
	
	protected void inflateLayout(Context context){
		LayoutInflater.from(context).inflate(R.layout.layout_indicator_viewpager, this);
	}
	
	protected void styleIndicator(PageIndicator indicator){
		indicator.setSelectColor(0xFF6F8536);
		indicator.setNormalColor(0xFFAFAFAF);
	}
	
	public final void setHeight(int height){
		// Changes the existing layout params in place, so the view must already have params, for
		// example after it has been added to a parent.
		getLayoutParams().height = height;
		requestLayout();
	}
	
	public void setAdapter(PagerAdapter adapter){
		// Drops the observer from the previous adapter so that adapter's changes no longer refresh
		// this indicator.
		if (this.adapter != null && adapterObserver != null) {
			this.adapter.unregisterDataSetObserver(adapterObserver);
		}
		viewPager.setAdapter(null);
		viewPager.setAdapter(adapter);
		this.adapter = adapter;
		refreshIndicator();
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				synchronized (IndicatorViewPager.this.adapter) {
					refreshIndicator();
					// After a change, the indicator follows the pager's position mapped into the
					// real count: with 3 real pages, position 7 shows dot 1, and with no pages it
					// shows dot 0.
					indicator.setPageCurrent(pageCount > 0 ? viewPager.getCurrentItem() % pageCount : 0);
				}
			}

			@Override
			public void onInvalidated() {
				super.onInvalidated();
				IndicatorViewPager.this.invalidate();
			}
		};
		adapterObserver = observer;
		this.adapter.registerDataSetObserver(observer);
	}
	
	protected void refreshIndicator(){
		// Adapters that implement PageCounter report their real number of pages; for any other
		// adapter, getCount is used directly.
		if(adapter instanceof PageCounter){
			pageCount = ((PageCounter)adapter).getRealCount();
		}else{
			pageCount = adapter.getCount();
		}
		indicator.setPageCount(pageCount);
		// Resets the indicator to the first dot; the pager's own position is not changed here.
		indicator.setPageCurrent(0);
	}
	
	/**
	 * 实际数据的个数
	 */
	public int getPageCount(){
		return pageCount;
	}
	
	public void setCurrentItem(int position){
		viewPager.setCurrentItem(position);
	}
	
	public void setCurrentItemAnimated(int position,boolean smoothScroll){
		viewPager.setCurrentItem(position, smoothScroll);
	}
	
	public int getCurrentItem(){
		return viewPager.getCurrentItem();
	}
	
	public void setOnPageChangeListener(OnPageChangeListener listener){
		this.pageChangeListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if(pageChangeListener != null){
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if(pageChangeListener != null){
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if(pageChangeListener != null){
			pageChangeListener.onPageSelected(position);
		}
		// Shows the raw position as it is, which fits adapters whose positions match the real
		// pages.
		indicator.setPageCurrent(position);
		currentPage = position;
	}
	
	/**
	 * Lets an adapter that repeats pages report how many distinct pages it holds; the indicator
	 * uses that number as its dot count.
	 */
	public interface PageCounter{
		/**
		 * 实际数据的个数
		 */
		public int getRealCount();
	}
}
