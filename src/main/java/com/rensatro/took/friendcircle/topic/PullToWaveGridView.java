/*
 * Wraps a GridView in the pull-to-wave container and tells the base class when the grid sits at
 * its start or end edge. On API 9 and later the inner grid forwards each overScrollBy call to
 * PullToWaveOverScroll, which turns fling overscroll into header scroll on this container. Both
 * inner grid classes finish the edge-glow effects before drawing and catch
 * IndexOutOfBoundsException from drawing and touch dispatch. The header, footer and mode hooks do
 * nothing, and canWaveForMode returns false.
 */
package com.rensatro.took.friendcircle.topic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EdgeEffect;
import android.widget.GridView;

import java.lang.reflect.Field;

public class PullToWaveGridView extends PullToWaveBase<GridView> {

	public PullToWaveGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PullToWaveGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToWaveGridView(Context context) {
		super(context);
	}

	@Override
	protected GridView createWaveView(Context context, AttributeSet attrs) {
		final GridView gridView = createGridView(context, attrs);
		return gridView;
	}

	@Override
	protected void updateWaveForMode(Mode mode, int visibility) {

	}

	@Override
	protected void updateHeaderVisibility(int visibility) {

	}

	@Override
	protected void updateFooterVisibility(int visibility) {

	}

	@Override
	protected boolean canWaveForMode(Mode mode, int visibility) {
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// In horizontal direction only the container's own scroll is tested, so start and end
		// readiness both reduce to getScrollX() == 0; any other direction checks the grid's last
		// rows.
		switch (getPullToWaneScrollDirection()) {
			case HORIZONTAL:
				return getScrollX() == 0;
			default:
				return isAtBottom();
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		switch (getPullToWaneScrollDirection()) {
			case HORIZONTAL:
				return getScrollX() == 0;
			default:
				return isAtTop();
		}
	}

	protected GridView createGridView(Context context, AttributeSet attrs) {
		final GridView gridView;
		// overScrollBy exists on views from API 9, so only there can the grid report overscroll to
		// the container.
		if (Build.VERSION.SDK_INT >= 9) {
			gridView = new InternalGridViewSDK9(context, attrs);
		} else {
			gridView = new InternalGridView(context, attrs);
		}
		return gridView;
	}

	protected class InternalGridView extends GridView {

		/**
		 * Both stay null when reflection fails or the top field holds no EdgeEffect, which turns
		 * off the glow suppression in draw.
		 */
		private EdgeEffect topEdgeEffect;
		private EdgeEffect bottomEdgeEffect;

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
			getEdgeEffect();
		}

		@SuppressLint("NewApi")
		@Override
		public void setOverScrollMode(int mode) {
			super.setOverScrollMode(mode);
			// A mode change can make the platform create or drop its glow objects, so the
			// references are read again.
			getEdgeEffect();
		}

		// Grabs the list's edge glow effects via reflection so they can be suppressed while drawing
		private void getEdgeEffect() {
			try {
				Field field_etop = AbsListView.class
						.getDeclaredField("mEdgeGlowTop");
				Field field_ebottom = AbsListView.class
						.getDeclaredField("mEdgeGlowBottom");
				field_etop.setAccessible(true);
				field_ebottom.setAccessible(true);
				Object etop = field_etop.get(this);
				Object ebottom = field_ebottom.get(this);
				if (etop != null
						&& etop.getClass().getName().contains("EdgeEffect")) {
					this.topEdgeEffect = (EdgeEffect) etop;
					this.bottomEdgeEffect = (EdgeEffect) ebottom;
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void draw(Canvas canvas) {

			// Finishing both effects before each frame leaves them nothing to draw, so once the
			// references are found the grid shows no edge glow.
			if (topEdgeEffect != null) {

			    if (Build.VERSION.SDK_INT >= 9) {
					topEdgeEffect.finish();
					bottomEdgeEffect.finish();
				}
			}
			super.draw(canvas);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// An IndexOutOfBoundsException while drawing children is printed and dropped instead
			// of propagating.
			try {

				super.dispatchDraw(canvas);
			} catch (IndexOutOfBoundsException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// If dispatch throws IndexOutOfBoundsException, the event is reported as not handled.
			boolean ret = false;
			try {
				ret = super.dispatchTouchEvent(ev);
			} catch (IndexOutOfBoundsException ex) {
				ex.printStackTrace();
			}
			return ret;
		}

	}

	@TargetApi(9)
	protected final class InternalGridViewSDK9 extends InternalGridView {

		public InternalGridViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@SuppressLint("NewApi")
        @Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
				int scrollY, int scrollRangeX, int scrollRangeY,
				int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			// The platform result is returned unchanged; the extra call passes the grid's deltas
			// and scroll to the container, along with whether the scroll came from touch.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY,
					scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);
			PullToWaveOverScroll.handleOverScroll(PullToWaveGridView.this, deltaX,
					scrollX, deltaY, scrollY, isTouchEvent);

			return returnValue;
		}

	}

	/**
	 * A missing or empty adapter counts as at the top. Otherwise the first visible position must
	 * be 0 or 1, and the first child's top minus the top padding must be at or below the grid's
	 * top. For example, with padding 6 and grid top 0, a child top of 6 passes and a child top of
	 * 2 fails. If no child is laid out, the result is false.
	 */
	private boolean isAtTop() {
		boolean ret = false;
		Adapter adapter=getWaveView().getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			ret=true;
		} else if (getWaveView().getFirstVisiblePosition() <= 1) {
			View firstVisibleChild = getWaveView().getChildAt(0);
			if (firstVisibleChild != null) {
				ret=firstVisibleChild.getTop() - getWaveView().getPaddingTop() >= getWaveView().getTop();
			}
		}
		return ret;
	}

	/**
	 * A missing or empty adapter counts as at the bottom. Example: with 10 items (last index 9),
	 * first visible 3 and last visible 8, the test 8 >= 8 passes, and child 8 - 3 = 5 must not
	 * extend past the grid's bottom.
	 */
	private boolean isAtBottom() {
		boolean ret = false;
		Adapter adapter=getWaveView().getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			ret=true;
		} else {
			final int lastItemPosition = getWaveView().getCount() - 1;
			final int lastVisiblePosition = getWaveView().getLastVisiblePosition();
			if (lastVisiblePosition >= lastItemPosition - 1) {
				final int childIndex = lastVisiblePosition - getWaveView().getFirstVisiblePosition();
				final View lastVisibleChild = getWaveView().getChildAt(childIndex);
				if (lastVisibleChild != null) {
					ret=lastVisibleChild.getBottom() <= getWaveView().getBottom();
				}
			}
		}
		return ret;
	}

	@Override
	protected Interpolator getScrollAnimationInterpolator() {
		return null;
	}
	
}
