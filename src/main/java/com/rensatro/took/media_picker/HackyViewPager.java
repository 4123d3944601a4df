/*
 * A ViewPager whose swiping can be switched off with setLocked. Its intercept step swallows any
 * IllegalArgumentException thrown by the superclass and reports the event as not intercepted.
 */
package com.rensatro.took.media_picker;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {
    private boolean locked = false;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, touches are neither intercepted nor consumed, so they reach the child
        // views.
        if (locked) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuits so the superclass never sees events while locked.
        return !locked && super.onTouchEvent(ev);

    }

    public void setLocked(boolean isLocked) {
        this.locked = isLocked;
    }

}
