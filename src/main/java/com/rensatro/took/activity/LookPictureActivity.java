/*
 * Shows one picture full screen on top of LookPhotosActivity, with a delete button in the title
 * bar. launchForResult passes the picture path and two flags. With "JustLook" the title bar and
 * button are hidden; with "IsShowDialog" the button asks for confirmation first. Confirming, or
 * pressing the button when no dialog is set, returns RESULT_OK (-1) with initialPath under
 * "PicPathString" and closes the screen.
 */
package com.rensatro.took.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensatro.took.R;
import com.garbenor.common.LookPhotosActivity;
import com.framework.core.BaseActivity;

public class LookPictureActivity extends LookPhotosActivity {

	private boolean showDeleteDialog;// 是否显示删除对话框

	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams param) {
		super.onInitAttribute(param);
		param.layoutId = R.layout.activity_look_picture;
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		((TextView) rightButton).setText(R.string.delete);

		showDeleteDialog = getIntent().getBooleanExtra("IsShowDialog", false);
		justLook = getIntent().getBooleanExtra("JustLook", false);
		// Both branches set visibility, so the flag alone decides whether the title bar and button
		// show.
		if (justLook) {
			titleLayout.setVisibility(View.INVISIBLE);
			rightButton.setVisibility(View.INVISIBLE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
		}

	}

	private boolean justLook;

	public static void launchForResult(Activity activity, String picPathString,
									   boolean isDeletePic, int requestCode, boolean justLook) {
		Intent localIntent = new Intent(activity, LookPictureActivity.class);
		localIntent.putExtra("pic", picPathString);
		localIntent.putExtra("IsShowDialog", isDeletePic);
		localIntent.putExtra("JustLook", justLook);
		activity.startActivityForResult(localIntent, requestCode);
	}

	/**
	 * Uses request code 0 and no delete dialog. Because justLook hides the button, no result is
	 * sent back.
	 */
	public static void launchJustLook(Activity activity, String picPathString) {
		LookPictureActivity.launchForResult(activity, picPathString, false, 0, true);
	}

	@Override
	protected void onTitleRightButtonClicked(View paramView) {
		if (showDeleteDialog) {
			confirmDelete();
		} else {
			Intent localIntent = new Intent();
			localIntent.putExtra("PicPathString", initialPath);
			setResult(-1, localIntent);
			finish();
		}
	}

	private void confirmDelete() {
		createYesNoDialog(R.string.is_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// -1 is DialogInterface.BUTTON_POSITIVE. Any other button leaves the screen open
				// with no result set.
				if (i == -1) {
					Intent localIntent = new Intent();
					localIntent.putExtra("PicPathString", initialPath);
					setResult(-1, localIntent);
					finish();
				}
			}
		}).show();
	}
}
