/*
 * Creates the ActivityScreen for an activity, building a configurable subclass by reflection.
 */
package com.framework.core;

import android.app.Activity;

public class ScreenFactory {

	private static Class<? extends ActivityScreen> screenClass = ActivityScreen.class;
	
	public static void setScreenClass(Class<? extends ActivityScreen> c){
		screenClass = c;
	}
	
	public static ActivityScreen createScreen(Activity activity,BaseActivity.ScreenParams params){
		ActivityScreen screen = null;
		// Setting the class to null makes the factory build plain ActivityScreen objects.
		if(screenClass == null){
			screen = new ActivityScreen(activity, params);
		}else{
			try {
				// The class needs a constructor taking Activity and BaseActivity.ScreenParams. If
				// it is missing or throws, a plain ActivityScreen is used instead.
				screen = screenClass.getDeclaredConstructor(new Class[]{Activity.class,BaseActivity.ScreenParams.class}).newInstance(activity,params);
			}catch(Exception e){
				e.printStackTrace();
				screen = new ActivityScreen(activity, params);
			}
		}
		return screen;
	}
}
