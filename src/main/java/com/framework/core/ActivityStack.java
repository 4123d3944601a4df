/*
 * Process-wide singleton that records activities as they are added or removed and forwards intents
 * to its intent listeners. All of this state lives in the one instance, which is created eagerly.
 */
package com.framework.core;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

	public interface IntentListener {
        public void onIntent(Intent intent, Activity activity);
    }
	
	private static ActivityStack instance = new ActivityStack();
	
	public static ActivityStack getInstance() {
		return instance;
	}
	
	private List<IntentListener> intentListeners = new ArrayList<ActivityStack.IntentListener>();
	private List<Activity> activities = new ArrayList<Activity>();
	
	private ActivityStack(){
		
	}
	
	public void addActivity(Activity activity){
		activities.add(activity);
	}
	
	/**
	 * Removal uses equals, so removing an activity that was never added changes nothing.
	 */
	public void removeActivity(Activity activity){
		activities.remove(activity);
	}
	
	public void dispatchIntent(Intent intent, Activity activity) {
        // Intents with no component set, such as implicit action-only intents, reach no listener.
        if (intent.getComponent() != null) {
            for (IntentListener l : intentListeners) {
                l.onIntent(intent, activity);
            }
        }
    }
}
