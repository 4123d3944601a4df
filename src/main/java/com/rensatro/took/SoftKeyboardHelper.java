/*
 * Registers itself as a global layout listener on the window's decor view. On each layout pass it
 * compares the visible display frame with the root view's height to decide whether a keyboard is
 * showing. Only a change from the last decided state reaches the listener. After attach, the
 * caller needs setListener for any report and startListening for any layout callbacks.
 */
package com.rensatro.took;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's content view and reports when the soft keyboard shows or hides.
 */
public class SoftKeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible);
    }

    private final View rootView;
    private SoftKeyboardListener listener;
    /**
     * Starts false, so a keyboard that is already open at the first layout pass is reported as
     * shown.
     */
    private boolean keyboardVisible;

    private SoftKeyboardHelper(Activity activity) {
        rootView = activity.getWindow().getDecorView();
    }

    public static SoftKeyboardHelper attach(Activity activity) {
        return new SoftKeyboardHelper(activity);
    }

    public SoftKeyboardHelper setListener(SoftKeyboardListener listener) {
        this.listener = listener;
        return this;
    }

    public void startListening() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getRootView().getHeight();
        // A keyboard covers more than a quarter of the screen; bars alone do not.
        boolean visibleNow = height - visible.bottom > height / 4;
        if (visibleNow != keyboardVisible) {
            keyboardVisible = visibleNow;
            if (listener != null) {
                listener.onKeyboardVisibilityChanged(visibleNow);
            }
        }
    }
}
