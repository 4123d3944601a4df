/*
 * Holds one Activity reference, supplied when the holder is constructed.
 */
package com.rensatro.took.friendcircle.view;

import android.app.Activity;

/**
 * Activity的持有者
 */
public class ActivityHolder {

    private Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
