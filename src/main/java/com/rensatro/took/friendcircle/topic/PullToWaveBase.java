/*
 * Wraps one scrolling view made by a subclass and lets a drag past its start (or end) scroll this
 * whole layout, which animates back to 0 on release. onInterceptTouchEvent takes over a gesture
 * once a move beyond the touch slop goes in a permitted direction while the subclass reports its
 * view ready; onTouchEvent then turns the finger's distance from the down point into a scroll.
 * Every scroll, dragged or animated, passes through applyScroll, so the WaveValueListener hears
 * each value.
 */
package com.rensatro.took.friendcircle.topic;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * Holds one scrolling view; pulling past its start (or end) drags the whole layout, which springs
 * back on release. A WaveValueListener hears every scroll offset, negative while pulled down.
 */
public abstract class PullToWaveBase<T extends View> extends LinearLayout {

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public enum State {
		RESET, PULLING, OVERSCROLLING
	}

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		public boolean permitsPullToWave() {
			return this != DISABLED;
		}

		public boolean waveFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		public boolean waveFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface WaveValueListener {
		void onWaveScrolled(int scrollY);
	}

	/**
	 * Divides finger travel: a 100 px drag moves the layout 50 px.
	 */
	private static final float FRICTION = 2.0f;

	/** Set by subclasses whose wave view is a ScrollView. */
	protected boolean isScrollViewMode;

	private final T waveView;
	private Mode mode = Mode.PULL_FROM_START;
	private State state = State.RESET;
	private WaveValueListener waveValueListener;
	private ValueAnimator springBack;
	private final int touchSlop;
	/**
	 * lastMotion is the point on the scroll axis checked against the slop; initialMotion is the
	 * down point the drag distance is measured from.
	 */
	private float lastMotion;
	private float initialMotion;
	private boolean beingDragged;

	public PullToWaveBase(Context context) {
		this(context, null);
	}

	public PullToWaveBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		waveView = createWaveView(context, attrs);
		init();
	}

	public PullToWaveBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		waveView = createWaveView(context, attrs);
		init();
	}

	/**
	 * Runs from the constructors, so the subclass's create and update hooks and any
	 * getPullToWaneScrollDirection override run before the subclass's own field initializers.
	 */
	private void init() {
		setOrientation(getPullToWaneScrollDirection() == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
		// super.addView is needed here because the override below would try to put the wave view
		// inside itself.
		super.addView(waveView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		updateWaveForMode(mode, VISIBLE);
		updateHeaderVisibility(VISIBLE);
		updateFooterVisibility(VISIBLE);
	}

	protected abstract T createWaveView(Context context, AttributeSet attrs);

	protected abstract void updateWaveForMode(Mode mode, int visibility);

	protected abstract void updateHeaderVisibility(int visibility);

	protected abstract void updateFooterVisibility(int visibility);

	protected abstract boolean canWaveForMode(Mode mode, int visibility);

	protected abstract boolean isReadyForPullEnd();

	protected abstract boolean isReadyForPullStart();

	protected abstract Interpolator getScrollAnimationInterpolator();

	/** Children added to this layout go into the wave view when it is a ViewGroup. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// LinearLayout's other addView forms end here, so children inflated from XML land inside
		// the wave view rather than beside it.
		if (waveView instanceof ViewGroup) {
			((ViewGroup) waveView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public T getWaveView() {
		return waveView;
	}

	public Orientation getPullToWaneScrollDirection() {
		return Orientation.VERTICAL;
	}

	public Mode getMode() {
		return mode;
	}

	public boolean isPullToWaveEnabled() {
		return mode.permitsPullToWave();
	}

	public State getState() {
		return state;
	}

	/** RESET springs the layout back to its rest position. */
	public void setState(State state) {
		this.state = state;
		if (state == State.RESET) {
			smoothScrollTo(0);
		}
	}

	public void setWaveValueListener(WaveValueListener listener) {
		waveValueListener = listener;
	}

	public void setHeaderScroll(int value) {
		// Stops a running spring-back first so the animation does not overwrite the value set
		// here.
		if (springBack != null) {
			springBack.cancel();
		}
		applyScroll(value);
	}

	/** Pulls the layout by delta (negative opens from the top), then lets it spring back. */
	public void scrollBy(int delta) {
		// Example: at rest with delta -80, the layout jumps to -80 and then animates back to 0.
		setHeaderScroll(currentScroll() + delta);
		setState(State.RESET);
	}

	private int currentScroll() {
		return getPullToWaneScrollDirection() == Orientation.HORIZONTAL ? getScrollX() : getScrollY();
	}

	private void applyScroll(int value) {
		if (getPullToWaneScrollDirection() == Orientation.HORIZONTAL) {
			scrollTo(value, 0);
		} else {
			scrollTo(0, value);
		}
		if (waveValueListener != null) {
			waveValueListener.onWaveScrolled(value);
		}
	}

	private void smoothScrollTo(int target) {
		if (springBack != null) {
			springBack.cancel();
		}
		Interpolator interpolator = getScrollAnimationInterpolator();
		// Animates from the current scroll to target over 300 ms, each frame through applyScroll;
		// a null interpolator from the subclass falls back to decelerating.
		springBack = ValueAnimator.ofInt(currentScroll(), target);
		springBack.setInterpolator(interpolator != null ? interpolator : new DecelerateInterpolator());
		springBack.setDuration(300);
		springBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyScroll((Integer) animation.getAnimatedValue());
			}
		});
		springBack.start();
	}

	private float motionOf(MotionEvent ev) {
		return getPullToWaneScrollDirection() == Orientation.HORIZONTAL ? ev.getX() : ev.getY();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isPullToWaveEnabled()) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new gesture: clear the drag and remember where it began.
				initialMotion = lastMotion = motionOf(ev);
				beingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Measured from lastMotion, which only moves once the drag starts, so the slop is
				// counted from the down point.
				float diff = motionOf(ev) - lastMotion;
				if (Math.abs(diff) > touchSlop) {
					// A positive diff is a pull toward the end (down or right), allowed only when
					// the mode pulls from start and the view is at its start; the reverse holds
					// for a negative diff.
					if ((diff > 0 && mode.waveFromStart() && isReadyForPullStart())
							|| (diff < 0 && mode.waveFromEnd() && isReadyForPullEnd())) {
						lastMotion = motionOf(ev);
						beingDragged = true;
					}
				}
				break;
			default:
				// Up, cancel and any other action end a pending drag.
				beingDragged = false;
				break;
		}
		// Returning true takes the rest of the gesture from the child, which then receives a
		// cancel.
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isPullToWaveEnabled()) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				initialMotion = lastMotion = motionOf(ev);
				// Claims the gesture only when the view sits at an edge, so later moves keep
				// arriving here.
				return isReadyForPullStart() || isReadyForPullEnd();
			case MotionEvent.ACTION_MOVE:
				if (beingDragged) {
					lastMotion = motionOf(ev);
					state = State.PULLING;
					// Scroll is the distance from the down point over FRICTION: down at 200 and
					// now at 300 gives -50, opening space above the content.
					setHeaderScroll(Math.round((initialMotion - lastMotion) / FRICTION));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (beingDragged) {
					beingDragged = false;
					// Release springs the layout back to 0 through setState.
					setState(State.RESET);
					return true;
				}
				break;
		}
		return false;
	}
}
