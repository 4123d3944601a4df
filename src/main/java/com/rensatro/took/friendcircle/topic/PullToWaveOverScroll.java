/*
 * Turns overscroll reported by an inner scrolling view into header scroll and state changes on its
 * pull-to-wave container. The two shorter entry points pass a scroll range of 0, a fuzzy threshold
 * of 0 and a scale of 1.0 to applyOverScroll.
 */
package com.rensatro.took.friendcircle.topic;

public class PullToWaveOverScroll {

	public static void handleOverScroll(PullToWaveBase<?> pullToWaveView,
			int deltaX, int scrollX, int deltaY, int scrollY,
			boolean isTouchEvent) {
		handleOverScrollWithBounds(pullToWaveView, deltaX, scrollX, deltaY,
				scrollY, 0, isTouchEvent);
	}

	public static void handleOverScrollWithBounds(
			PullToWaveBase<?> pullToWaveView, int deltaX, int scrollX,
			int deltaY, int scrollY, int scrollRange, boolean isTouchEvent) {
		applyOverScroll(pullToWaveView, deltaX, scrollX, deltaY, scrollY,
				scrollRange, 0, 1.0f, isTouchEvent);
	}

	public static void applyOverScroll(PullToWaveBase<?> pv, int deltaX,
			int scrollX, int deltaY, int scrollY, int scrollRange,
			int fuzzyThreshold, float scaleFactor, boolean isTouchEvent) {
		final int oldScrollValue;
		final int deltaValue;
		final int newScrollValue;
		// The delta and the new offset come from the inner view's arguments, but the old offset is
		// the container's own scroll.
		switch (pv.getPullToWaneScrollDirection()) {
		case HORIZONTAL:
			oldScrollValue = pv.getScrollX();
			deltaValue = deltaX;
			newScrollValue = deltaX + scrollX;
			break;
		default:
			oldScrollValue = pv.getScrollY();
			deltaValue = deltaY;
			newScrollValue = deltaY + scrollY;
			break;
		}
		if (pv.isPullToWaveEnabled()) {
			PullToWaveBase.Mode mode = pv.getMode();
			// Only non-touch overscroll with a nonzero delta moves the header. Example, vertical
			// with range 0: scrollY 0 and deltaY -30 give -30. If the container was at 0, it
			// becomes OVERSCROLLING and its header scroll is set to -30.
			if (mode.permitsPullToWave() && !isTouchEvent && 0 != deltaValue) {
				if (newScrollValue < -fuzzyThreshold) {// 滑出顶部边界
					if (mode.waveFromStart()) {
						if (0 == oldScrollValue) {
							pv.setState(PullToWaveBase.State.OVERSCROLLING);
						}
						pv.setHeaderScroll((int) ((newScrollValue + oldScrollValue) * scaleFactor));
					}
				} else if (newScrollValue > fuzzyThreshold + scrollRange) {// 滑出底部边界
					if (mode.waveFromEnd()) {
						if (0 == oldScrollValue) {
							pv.setState(PullToWaveBase.State.OVERSCROLLING);
						}
						pv.setHeaderScroll((int) (((newScrollValue + oldScrollValue) - scrollRange) * scaleFactor));
					}
				} else if (Math.abs(newScrollValue) <= fuzzyThreshold
						|| Math.abs(newScrollValue - scrollRange) <= fuzzyThreshold) {
					pv.setState(PullToWaveBase.State.RESET);
				}

			} else if (isTouchEvent
					&& PullToWaveBase.State.OVERSCROLLING == pv.getState()) {
				pv.setState(PullToWaveBase.State.RESET);//手指触摸屏幕，不应该处于overscroll状态
			}
		}
	}
}
