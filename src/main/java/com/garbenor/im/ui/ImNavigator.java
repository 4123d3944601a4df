package com.garbenor.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.garbenor.im.ChatMessage;
import com.garbenor.im.IMManager;

/**
 * Screens the IM library opens, registered by number: 1, 2, 3 and 5 are chats, 6 a user, 7 the
 * current user, 11 the forward chooser, 13 a location, 20 to 24 the conflict, password and login
 * error screens and where they lead.
 */
public class ImNavigator {

	public static final int FORWARD = 11;
	public static final int LOCATION = 13;
	public static final int CONFLICT = 20;
	public static final int PWD_ERROR = 22;
	public static final int LOGIN_ERROR = 24;

	private static final SparseArray<Class<?>> activities = new SparseArray<Class<?>>();

	public static void registerActivity(int type, Class<?> activityClass) {
		activities.put(type, activityClass);
	}

	public static Class<?> getActivityClass(int type) {
		return activities.get(type);
	}

	/** Opens the screen registered for type with "id" and "name"; false when none is registered. */
	public static boolean launch(Context context, int type, String id, String name) {
		Intent intent = createIntent(context, type);
		if (intent == null) {
			return false;
		}
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		context.startActivity(intent);
		return true;
	}

	public static boolean launchConflict(Context context) {
		return launch(context, CONFLICT, null, null);
	}

	/** The password-error screen, told ("pwderror") that the password was refused. */
	public static boolean launchPwdError(Context context) {
		Intent intent = createIntent(context, PWD_ERROR);
		if (intent == null) {
			return false;
		}
		context.startActivity(intent.putExtra("pwderror", true));
		return true;
	}

	public static boolean launchLoginError(Context context) {
		return launch(context, LOGIN_ERROR, null, null);
	}

	/** Lets the user choose where to forward the message, passed as "message". */
	public static boolean forward(Activity activity, ChatMessage message) {
		Intent intent = createIntent(activity, FORWARD);
		if (intent == null) {
			return false;
		}
		intent.putExtra("message", message);
		activity.startActivity(intent);
		return true;
	}

	/** Shows a location message on a map: "lat", "lng", "id", "name" and the address as "location". */
	public static boolean gotoLocationActivityForView(Activity activity, ChatMessage message) {
		Intent intent = createIntent(activity, LOCATION);
		String[] location = message.getLocation();
		if (intent == null || location == null || location.length < 2) {
			return false;
		}
		intent.putExtra("lat", Double.parseDouble(location[0]));
		intent.putExtra("lng", Double.parseDouble(location[1]));
		intent.putExtra("id", message.isFromSelf() ? IMManager.getCurrentUser() : message.getUserId());
		intent.putExtra("name", message.getUserName());
		intent.putExtra("location", message.getContent());
		activity.startActivity(intent);
		return true;
	}

	private static Intent createIntent(Context context, int type) {
		Class<?> cls = activities.get(type);
		if (cls == null) {
			return null;
		}
		Intent intent = new Intent(context, cls);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
}
