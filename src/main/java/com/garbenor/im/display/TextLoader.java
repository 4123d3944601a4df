/*
 * Text displayer whose loads read through DisplayManager.getOrLoad for its own type without
 * requesting; setting the type attaches a PendingViewTracker for pushed results.
 */
package com.garbenor.im.display;

import android.widget.TextView;

public abstract class TextLoader<Result> extends DisplayManager.TextDisplayer<Result> {

	protected PendingViewTracker<TextView, Result> displayer;
	
	@SuppressWarnings("unchecked")
	@Override
	protected Result doLoad(String locator) {
		return load(locator);
	}
	
	@Override
	public void setType(int type) {
		// Runs first because the tracker's constructor reads getType.
		super.setType(type);
		displayer = new PendingViewTracker<TextView, Result>(this);
	}
	
	protected Result load(String url){
		return (Result) DisplayManager.getInstance().getOrLoad(url, getType(), false);
	}
}
