package com.framework.core;

import android.app.Activity;
import android.content.Intent;

/**
 * A plugin that handles the activity results of the request codes it owns.
 */
public interface ActivityHandler extends ActivityPlugin {

	public boolean isRequestCode(int requestCode);

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
