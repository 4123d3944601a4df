/*
 * Replaces the default video capture when a custom capture screen is configured. If
 * ChatConfig.captureActivityClass is null, the inherited capture runs. Otherwise that class is
 * started for a result under captureRequestCode.
 */
package com.garbenor.im.video;

import android.app.Activity;
import android.content.Intent;

import com.garbenor.common.picker.VideoPicker;
import com.garbenor.im.ui.ChatConfig;

public class VideoLinkLauncher extends VideoPicker {

	public VideoLinkLauncher(int requestcaptureCode) {
		super(requestcaptureCode);
	}
	
	@Override
	public void capture(Activity activity) {
		if (ChatConfig.captureActivityClass == null) {
			super.capture(activity);
		} else {
			// A failed start, such as an activity missing from the manifest, is only printed.
			// Nothing is launched and no result returns.
			try {
				activity.startActivityForResult(new Intent(activity,ChatConfig.captureActivityClass), captureRequestCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
