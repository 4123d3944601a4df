/*
 * Appends a disconnected note to an activity's title while IM is down. The constructor keeps the
 * activity's original title, registers for connection-change events and shows the state from
 * IMManager.isLoginAllowed(). Each later event rebuilds the title from that kept original. The
 * first event after the activity is gone or finishing unregisters the listener.
 */
package com.garbenor.im.ui;

import android.app.Activity;

import com.framework.core.EventBase;
import com.framework.core.EventManager;
import com.framework.core.Request;
import com.garbenor.im.IMManager;
import com.garbenor.im.IMSystem;
import com.garbenor.library.R;

import java.lang.ref.WeakReference;

/**
 * Shows in an IM screen's title whether IM is connected, for as long as the screen lives.
 */
public class ImTitleHelper implements EventBase.EventRunEndListener {

	/**
	 * A weak reference lets the activity be collected while this listener stays registered;
	 * onEventRunEnd then finds null and unregisters.
	 */
	private final WeakReference<Activity> activityRef;
	private final CharSequence title;

	public ImTitleHelper(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
		title = activity.getTitle();
		EventManager.getInstance().addEventListener(IMSystem.CONNECTION_CHANGED, this);
		show(activity, IMManager.isLoginAllowed());
	}

	@Override
	public void onEventRunEnd(Request request) {
		Activity activity = activityRef.get();
		if (activity == null || activity.isFinishing()) {
			EventManager.getInstance().removeEventListener(IMSystem.CONNECTION_CHANGED, this);
		} else {
			show(activity, (Boolean) request.getParam(0));
		}
	}

	private void show(Activity activity, boolean connected) {
		// Building from the stored title each time keeps the disconnected note from being appended
		// twice.
		activity.setTitle(connected ? title : title + activity.getString(R.string.im_disconnected));
	}
}
