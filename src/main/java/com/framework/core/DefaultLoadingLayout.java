package com.framework.core;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * An overlay over the activity's content: a spinner while a list first loads, or a title such as
 * an empty or failure text. It joins the content view the first time it is shown, offset from
 * the top by what the indexer measures.
 */
public class DefaultLoadingLayout extends FrameLayout implements LoadingLayout2 {

	private final Activity activity;
	private final ProgressBar progress;
	private final TextView titleView;
	private ViewIndexer indexer;
	private boolean showing;
	private CharSequence emptyText;

	public DefaultLoadingLayout(Activity activity) {
		super(activity);
		this.activity = activity;
		setClickable(true);
		setBackgroundColor(Color.WHITE);
		progress = new ProgressBar(activity);
		super.addView(progress, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		titleView = new TextView(activity);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.GRAY);
		super.addView(titleView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setVisibility(View.GONE);
	}

	private void attach() {
		if (getParent() == null) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			if (content == null) {
				return;
			}
			content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
		if (indexer != null) {
			post(new Runnable() {
				@Override
				public void run() {
					if (getParent() != null) {
						ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
						int top = Math.max(0, indexer.measureIndex(DefaultLoadingLayout.this));
						if (lp.topMargin != top) {
							lp.topMargin = top;
							setLayoutParams(lp);
						}
					}
				}
			});
		}
		setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		if (!TextUtils.isEmpty(title)) {
			showing = false;
			progress.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			attach();
		}
	}

	@Override
	public void setIndicator(ViewIndexer indexer) {
		this.indexer = indexer;
	}

	@Override
	public void show() {
		showing = true;
		progress.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.GONE);
		attach();
	}

	@Override
	public boolean isShowing() {
		return showing;
	}

	@Override
	public void dismiss() {
		showing = false;
		if (TextUtils.isEmpty(emptyText)) {
			setVisibility(View.GONE);
		} else {
			setTitle(emptyText);
		}
	}

	/**
	 * Stops the spinner; a title that is set stays on screen.
	 */
	@Override
	public void hide() {
		showing = false;
		progress.setVisibility(View.GONE);
		if (titleView.getVisibility() != View.VISIBLE || TextUtils.isEmpty(titleView.getText())) {
			setVisibility(View.GONE);
		}
	}

	/**
	 * True while a title (an empty or failure text) is on screen.
	 */
	@Override
	public boolean isEnabled() {
		return isVisible() && titleView.getVisibility() == View.VISIBLE;
	}

	/**
	 * The text that dismiss shows while the list is empty.
	 */
	@Override
	public void setMessage(CharSequence message) {
		emptyText = message;
	}

	@Override
	public boolean isVisible() {
		return getParent() != null && getVisibility() == View.VISIBLE;
	}

	@Override
	public void reset() {
		titleView.setText(null);
		showing = false;
		setVisibility(View.GONE);
	}

	@Override
	public void addView(View view, FrameLayout.LayoutParams params) {
		super.addView(view, params);
	}
}
