/*
 * Watches touch events for a downward drag that starts with the list at its top, and turns a drag
 * longer than pullDistance into startRun. startRun shows the header's progress bar and calls the
 * listener once; running blocks further runs until endRun. downY holds the drag's start point, or
 * -1 when no drag is being tracked. Every event still goes on to ListView, so normal scrolling is
 * kept.
 */
package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.garbenor.utils.CommonUtils;

/**
 * A list that loads older rows when pulled down at its top: a run starts (the listener loads),
 * a progress header shows until endRun.
 */
public class PulldownableListView extends ListView {

	public interface OnPullDownListener {
		void onStartRun(PulldownableListView listView);
	}

	private OnPullDownListener listener;
	private boolean canRun;
	private boolean running;
	private float downY = -1;
	private final int pullDistance;
	private final View progress;
	private final FrameLayout header;

	public PulldownableListView(Context context) {
		this(context, null);
	}

	public PulldownableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = CommonUtils.dipToPixel(context, 40);
		header = new FrameLayout(context);
		progress = new ProgressBar(context);
		int size = CommonUtils.dipToPixel(context, 32);
		header.addView(progress, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
		progress.setVisibility(View.GONE);
		// Added as a header that cannot be selected, so it always sits above the first row; its
		// progress bar starts hidden.
		addHeaderView(header, null, false);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	/**
	 * Whether there is more to load; a pull starts no run when false.
	 */
	public void setCanRun(boolean canRun) {
		this.canRun = canRun;
	}

	public void startRun() {
		// Both checks are needed: canRun false means nothing more can be loaded, and running stops
		// a second pull from calling the listener again before endRun.
		if (canRun && !running) {
			running = true;
			progress.setVisibility(View.VISIBLE);
			if (listener != null) {
				listener.onStartRun(this);
			}
		}
	}

	public void endRun() {
		running = false;
		progress.setVisibility(View.GONE);
	}

	public int getPullDownViewHeight() {
		return header.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag can also start partway through a move: when the list reaches its top
				// while scrolling, the start point is taken at that moment.
				if (downY < 0 && atTop()) {
					downY = ev.getY();
				} else if (downY >= 0 && ev.getY() - downY > pullDistance) {
					// Resetting here means one long drag starts at most one run.
					downY = -1;
					startRun();
				}
				break;
			default:
				// Up, cancel and any other action end the tracked drag.
				downY = -1;
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		// The list is at its top when row 0, the header, is the first visible row and its top edge
		// has not scrolled above the padding; an empty list also counts as at the top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}
}
