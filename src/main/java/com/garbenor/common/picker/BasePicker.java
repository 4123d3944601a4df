/*
 * Base for screens that start another activity and receive its result. start() stores the callback
 * and calls launch(). The result comes back through onActivityResult, which passes only RESULT_OK
 * results to handleResult. isRequestCode lets a router tell which picker owns a request code.
 */
package com.garbenor.common.picker;

import android.app.Activity;
import android.content.Intent;

import com.framework.core.BaseActivity;
import com.framework.core.BaseScreen;

public abstract class BasePicker<Callback extends PickerCallback> extends BaseScreen<BaseActivity> implements PickerHandler<Callback>{
	
	protected int requestCode;
	protected Callback callback;
	
	public BasePicker(int requestCode) {
		this.requestCode = requestCode;
	}

	public void start(Activity activity,Callback callback) {
		this.callback = callback;
		launch(activity);
	}
	
	@Override
	public boolean isRequestCode(int requestCode) {
		return requestCode == this.requestCode;
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// Cancelled or failed results are dropped without telling the callback.
		if(resultCode == Activity.RESULT_OK){
			handleResult(activity, requestCode, data);
		}
	}
	
	protected abstract void launch(Activity activity);
	
	protected abstract void handleResult(Activity activity,int requestCode,Intent data);
}
