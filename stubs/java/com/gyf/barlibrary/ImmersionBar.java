// Stand-in for the immersion bar library's com.gyf.barlibrary.ImmersionBar: sets the status bar of a window.
package com.gyf.barlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/** Status bar colour, layout under the bar and keyboard resizing of one window. */
public class ImmersionBar {
    private Window window;
    private boolean transparent;
    private int colorRes;
    private boolean fitsSystemWindows;
    private boolean keyboardEnable;

    private ImmersionBar(Window window) {
        this.window = window;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity.getWindow());
    }

    public static ImmersionBar with(DialogFragment fragment, Dialog dialog) {
        return new ImmersionBar(dialog.getWindow());
    }

    public ImmersionBar transparentStatusBar() {
        transparent = true;
        return this;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        transparent = false;
        this.colorRes = colorRes;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    /** The navigation bar is left as the system draws it. */
    public ImmersionBar navigationBarEnable(boolean enable) {
        return this;
    }

    /**
     * Ignored, like navigationBarEnable; in the library this decides whether the navigation bar is
     * changed on KitKat.
     */
    public ImmersionBar navigationBarWithKitkatEnable(boolean enable) {
        return this;
    }

    public void init() {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        if (transparent) {
            window.setStatusBarColor(Color.TRANSPARENT);
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            if (colorRes != 0) {
                window.setStatusBarColor(ContextCompat.getColor(window.getContext(), colorRes));
            }
            decor.setSystemUiVisibility(0);
        }
        ViewGroup content = (ViewGroup) decor.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
        }
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public void destroy() {
        window = null;
    }
}
