/*
 * Wraps a WaveScrollView in the pull-to-wave container and decides from its scroll offsets when a
 * pull may start or end. On API 9 and later the inner view is EdgeGlowScrollView, which finishes
 * the edge-glow effects before each draw. Unlike the grid wrapper, its overScrollBy returns the
 * platform result without notifying PullToWaveOverScroll. The header, footer and mode hooks do
 * nothing, and canWaveForMode returns false.
 */
package com.rensatro.took.friendcircle.topic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.EdgeEffect;
import android.widget.ScrollView;

import java.lang.reflect.Field;

public class PullToWaveScrollView extends PullToWaveBase<WaveScrollView> {

	public PullToWaveScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PullToWaveScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToWaveScrollView(Context context) {
		super(context);
	}

	@Override
	protected WaveScrollView createWaveView(Context context, AttributeSet attrs) {
		final WaveScrollView scrollView = createScrollView(context, attrs);
		return scrollView;
	}

	protected WaveScrollView createScrollView(Context context, AttributeSet attrs) {
		isScrollViewMode = true;
		final WaveScrollView sv;
		if (Build.VERSION.SDK_INT >= 9) {
			sv = new EdgeGlowScrollView(context, attrs);
		} else {
			sv = new WaveScrollView(context, attrs);
		}
		// The vertical scroll bar is turned off for both inner view types.
		sv.setVerticalScrollBarEnabled(false);
		return sv;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		boolean ret = false;
		// Only the first child is measured; with no child, the end is never reported as reached.
		View scrollViewChild = getWaveView().getChildAt(0);
		if (null != scrollViewChild) {
			switch (getPullToWaneScrollDirection()) {
			case HORIZONTAL:
				ret = getWaveView().getScrollX() >= (scrollViewChild
						.getWidth() - getWidth());
				break;
			default:
				// The comparison uses the container's height, not the inner view's, plus the inner
				// top padding. For example, a 1500 px child in a 1000 px container with padding 0
				// is at the end once scrollY reaches 500.
				ret = getWaveView().getScrollY() >= (scrollViewChild
						.getHeight() - getHeight())
						+ getWaveView().getPaddingTop();
				break;
			}
		}
		return ret;
	}

	@Override
	protected boolean isReadyForPullStart() {
		boolean ret = false;
		switch (getPullToWaneScrollDirection()) {
		case HORIZONTAL:
			ret = getWaveView().getScrollX() == 0;
			break;
		default:
			ret = getWaveView().getScrollY() == 0;
			break;
		}
		return ret;
	}

	@Override
	protected Interpolator getScrollAnimationInterpolator() {
		return null;
	}

	final class EdgeGlowScrollView extends WaveScrollView {

		@SuppressLint("NewApi")
		public EdgeGlowScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.initEdgeEffect();
		}

		@SuppressLint("NewApi")
		@Override
		public void setOverScrollMode(int mode) {
			super.setOverScrollMode(mode);
			// A mode change can create or drop the platform's glow objects, so the fields are read
			// again.
			initEdgeEffect();
		}

		@SuppressLint("NewApi")
		@Override
		public void draw(Canvas canvas) {

			// When the glow references were found, finishing them each frame leaves nothing to
			// draw, so no edge glow appears.
			if (null != this.topEdgeEffect) {
				if (Build.VERSION.SDK_INT >= 9) {
					this.topEdgeEffect.finish();
					this.bottomEdgeEffect.finish();
				}
			}

			super.draw(canvas);
		}

		private EdgeEffect topEdgeEffect;
		private EdgeEffect bottomEdgeEffect;

		// Grabs the scroll view's edge glow effects via reflection so they can be suppressed while drawing
		@SuppressLint("NewApi")
		@TargetApi(9)
		private void initEdgeEffect() {
			try {
				Field field_etop;
				Field field_ebottom;
				// If either field name is absent, the exception is printed and the references stay
				// null, which turns suppression off.
				field_etop = ScrollView.class.getDeclaredField("mEdgeGlowTop");
				field_ebottom = ScrollView.class
						.getDeclaredField("mEdgeGlowBottom");
				field_etop.setAccessible(true);
				field_ebottom.setAccessible(true);
				Object etop = field_etop.get(this);
				Object ebottom = field_ebottom.get(this);
				if (etop != null && etop.getClass().getName().contains("EdgeEffect")) {
					this.topEdgeEffect = (EdgeEffect) etop;
					this.bottomEdgeEffect = (EdgeEffect) ebottom;
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}

		@SuppressLint("NewApi")
		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
				int scrollY, int scrollRangeX, int scrollRangeY,
				int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			final boolean returnValue = super.overScrollBy(deltaX, deltaY,
					scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);
			return returnValue;
		}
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

}
