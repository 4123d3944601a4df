/*
 * Declares a contract for a loading view: title and message text, show, hide and dismiss, state
 * queries, reset, and adding child views.
 */
package com.framework.core;

import android.view.View;
import android.widget.FrameLayout;

public interface LoadingLayout2 {
	
	/**
	 * Maps a view to an int index; an implementation receives one through setIndicator.
	 */
	public interface ViewIndexer{
		public int measureIndex(View v);
	}
	
	public void setTitle(CharSequence title);
	
	public void setIndicator(ViewIndexer indexer);
	
	public void show();
	
	public boolean isShowing();
	
	public void dismiss();
	
	public void hide();
	
	public boolean isEnabled();
	
	public void setMessage(CharSequence message);
	
	public boolean isVisible();
	
	public void reset();
	
	public void addView(View view, FrameLayout.LayoutParams params);
}
