/*
 * Base for screen objects bound to one activity. It offers empty lifecycle, state, result, touch
 * and back hooks that subclasses override as needed.
 */
package com.framework.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

public abstract class BaseScreen<T extends Activity> implements ActivityPlugin{
	protected T activity;
	
	/**
	 * Only the first attach stores the activity and calls onAttach. Later calls keep the activity
	 * bound first.
	 */
	public final void attach(T act){
		if(activity == null){
			activity = act;
			onAttach(act);
		}else if(activity instanceof BaseActivity){
		}
	}
	
	protected void onAttach(T activity){
		
	}
	
	protected void onCreate(Bundle icicle){
	
	}
	
	protected void onStart2(){
		
	}
	
	protected void onStop(){
		
	}
	
	protected void onDestroy(){
		
	}
	
	protected void onSaveState(Bundle outState) {}

    protected void onRestoreState(Bundle savedInstanceState) {}
	
	protected void onActivityResult2(int requestCode, int resultCode, Intent data) {};
    
	/**
	 * Returning false leaves the touch event unconsumed.
	 */
	public boolean onTouchEvent(final MotionEvent event){
		return false;
	}
	
	/**
	 * False means the back press is not handled here.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}
}
