/*
 * Routes status bar colour and mode changes to a Lollipop or KitKat helper according to the API
 * level. Below KitKat, every call does nothing.
 */
package com.rensatro.took.skinextra;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

public class SkinStatusBarHelper {

    /**
     * API 21 and up use StatusBarLollipop, while API 19 and 20 use StatusBarKitKat.
     */
    public static void setStatusBarColor(@NonNull Activity activity, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarLollipop.setStatusBarColor(activity, color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            StatusBarKitKat.setStatusBarColor(activity, color);
        }
    }

    public static void setStatusBarLightMode(@NonNull Activity activity) {
        setStatusBarMode(activity, false);
    }

    public static void setStatusBarMode(@NonNull Activity activity, boolean isDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarLollipop.setStatusBarMode(activity, isDark);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // The KitKat path takes no isDark flag, so the argument has an effect only from API
            // 21.
            StatusBarKitKat.setStatusBarMode(activity);
        }
    }

}
