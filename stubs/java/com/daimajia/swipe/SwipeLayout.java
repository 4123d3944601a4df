// Stand-in for the swipe library's com.daimajia.swipe.SwipeLayout: a row that slides open to show what lies beneath.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/** Frame whose last child (the surface) slides left by the width of the first child (e.g. a delete button). */
public class SwipeLayout extends FrameLayout {
    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean open;
    private float downX;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        if (!enabled) {
            close();
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        if (getChildCount() > 1) {
            open = true;
            // Jumps the surface left by the first child's width, with no animation; the library's
            // layout can open toward any drag edge and slides there.
            getChildAt(getChildCount() - 1).setTranslationX(-getChildAt(0).getWidth());
        }
    }

    public void close() {
        open = false;
        if (getChildCount() > 1) {
            getChildAt(getChildCount() - 1).setTranslationX(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        float dx = ev.getX() - downX;
        // Opens or closes only when the finger lifts; the library's surface follows the finger
        // while dragging.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > touchSlop) {
            if (dx < 0) {
                open();
            } else {
                close();
            }
        }
        return true;
    }
}
