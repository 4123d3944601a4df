package com.framework.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The frame of a BaseActivity's screen: the title bar above the content, and the progress dialog
 * shown while the screen's requests run. ScreenFactory creates it, so an app may supply its own.
 */
public class ActivityScreen {

	protected final Activity activity;
	protected final BaseActivity.ScreenParams params;
	protected XTitleView titleBar;
	private ProgressDialog progressDialog;
	private int progressCount;

	public ActivityScreen(Activity activity, BaseActivity.ScreenParams params) {
		this.activity = activity;
		this.params = params;
	}

	/**
	 * Wraps the content under the title bar when the screen has one.
	 */
	public View createScreenView(View content) {
		if (!params.hasTitle) {
			return content;
		}
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		titleBar = createTitleView();
		root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		titleBar.setBackVisible(params.addBackButton);
		if (params.backButtonText != null && params.addBackButton) {
			titleBar.getBackView().setContentDescription(params.backButtonText);
		}
		if (params.titleText != null) {
			activity.setTitle(params.titleText);
		} else if (params.titleResId != 0) {
			activity.setTitle(params.titleResId);
		} else {
			titleBar.setTitle(activity.getTitle());
		}
		return root;
	}

	protected XTitleView createTitleView() {
		return new XTitleView(activity);
	}

	public XTitleView getViewTitle() {
		return titleBar;
	}

	public TextView getTextViewTitle() {
		return titleBar == null ? null : titleBar.getTitleView();
	}

	public void setTitle(CharSequence title) {
		if (titleBar != null) {
			titleBar.setTitle(title);
		}
	}

	/**
	 * Shows the progress dialog; each call needs its own dismissXProgressDialog before it goes.
	 */
	public void showXProgressDialog(CharSequence message) {
		if (activity.isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(message);
		progressCount++;
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissXProgressDialog() {
		if (progressCount > 0 && --progressCount == 0) {
			dismissAllXProgressDialog();
		}
	}

	public void dismissAllXProgressDialog() {
		progressCount = 0;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
