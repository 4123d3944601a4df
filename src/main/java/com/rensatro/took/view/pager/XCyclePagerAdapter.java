/*
 * Makes a pager adapter appear endless. It reports Integer.MAX_VALUE pages whenever it has real
 * items and 0 when it has none, and it maps each pager position back to a real item index before
 * asking getCycleView for the view.
 */
package com.rensatro.took.view.pager;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.CommonPagerAdapter;

public abstract class XCyclePagerAdapter extends CommonPagerAdapter{
	
	@Override
	public int getCount() {
		return super.getCount() > 0 ? Integer.MAX_VALUE : 0;
	}
	
	public int getRealCount(){
		return super.getCount();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
	
	@Override
	protected View createView(View recycle, int position, ViewGroup parent) {
		// With 3 real items, position 7 maps to 7 % 3 = 1; positions below the real count pass
		// through unchanged.
		if(position >= getRealCount()){
			position = position % getRealCount();
		}
		return getCycleView(recycle,position);
	}
	
	protected abstract View getCycleView(View recycle,int position);

}
