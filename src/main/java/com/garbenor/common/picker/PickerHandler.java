/*
 * Contract for handlers that claim activity results by request code and then process them.
 */
package com.garbenor.common.picker;

import android.app.Activity;
import android.content.Intent;

import com.framework.core.ActivityHandler;

public interface PickerHandler<Callback> extends ActivityHandler{
	
	public boolean isRequestCode(int requestCode);
	
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data);
}
