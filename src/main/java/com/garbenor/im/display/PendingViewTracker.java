/*
 * Tracks the locator each view was last asked to load and pushes results dispatched by
 * DisplayManager straight to matching views. The constructor installs it in its displayer as
 * result cache (a TypedResultLoader for the displayer's type), as load listener recording the
 * view's locator on start and dropping it on cancel, and as result listener. Views are weak keys,
 * and those without a window are removed when the next result arrives.
 */
package com.garbenor.im.display;

import android.view.View;

import com.garbenor.common.loader.LoadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class PendingViewTracker<Holder extends View,Result> implements LoadListener<Holder, String>
																   , DisplayManager.ResultListener<Result>{

	private WeakHashMap<Holder,String> viewKeys = new WeakHashMap<Holder, String>();
	private DisplayManager.BaseDisplayer<Holder, Result> displayer;
	private List<Holder> pendingViews;
	private boolean dispatching;
	
	public PendingViewTracker(DisplayManager.BaseDisplayer<Holder, Result> displayer) {
		this.displayer = displayer;
		displayer.setResultCache(new TypedResultLoader<Result>(displayer.getType()));
		displayer.addListener(this);
		displayer.addResultListener(this);
	}

	@Override
	public void onLoadStart(Holder holder, String locator) {
		viewKeys.put(holder, locator);
	}

	@Override
	public void onLoadCancel(Holder view) {
		viewKeys.remove(view);
	}

	@Override
	public void onResult(String locator, Result result) {
		if(viewKeys.size()>0){
			if(pendingViews == null){
				pendingViews = new ArrayList<Holder>();
			}
			dispatching = true;
			for(Map.Entry<Holder, String> entry : viewKeys.entrySet()){
				Holder view = entry.getKey();
				// views no longer attached to a window are dropped after the loop
				if(view.getWindowToken() == null){
					pendingViews.add(view);
				}else{
					// A view rebound from "a" to "b" ignores a later result for "a".
					if(entry.getValue().equals(locator)){
						displayer.onLoaded(view, locator, result);
					}
				}
			}
			dispatching = false;
			for(Holder view : pendingViews){
				viewKeys.remove(view);
			}
			pendingViews.clear();
		}
	}
}
