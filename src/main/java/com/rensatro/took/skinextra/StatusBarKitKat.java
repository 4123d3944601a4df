package com.rensatro.took.skinextra;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * KitKat has no status bar colour: the bar is made translucent and a coloured view of its height
 * is laid behind it.
 */
class StatusBarKitKat {

    private static final String TAG_STATUS_VIEW = "status_bar_view";

    static void setStatusBarColor(Activity activity, int color) {
        setStatusBarMode(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View statusView = decor.findViewWithTag(TAG_STATUS_VIEW);
        if (statusView == null) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            statusView = new View(activity);
            statusView.setTag(TAG_STATUS_VIEW);
            decor.addView(statusView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        statusView.setBackgroundColor(color);
    }

    static void setStatusBarMode(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
