/*
 * Image displayer whose loads read through DisplayManager.getOrLoad for its own type without
 * requesting; setting the type attaches a PendingViewTracker for pushed results.
 */
package com.garbenor.im.display;

import android.widget.ImageView;

public abstract class ImageLoader2<Result> extends DisplayManager.ImageDisplayer<Result>{

	protected PendingViewTracker<ImageView, Result> displayer;
	
	@SuppressWarnings("unchecked")
	@Override
	protected Result doLoad(String locator) {
		return load(locator);
	}
	
	@Override
	public void setType(int type) {
		// Runs first because the tracker's constructor reads getType.
		super.setType(type);
		displayer = new PendingViewTracker<ImageView, Result>(this);
	}
	
	protected Result load(String url){
		return (Result) DisplayManager.getInstance().getOrLoad(url, getType(), false);
	}
}
