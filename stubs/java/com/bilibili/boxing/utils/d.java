// Stand-in for the boxing media picker's log helper (obfuscated name com.bilibili.boxing.utils.d).
package com.bilibili.boxing.utils;

import android.util.Log;

/** Debug log of the picker. */
public class d {
    public static void a(String msg) {
        Log.d("boxing", msg);
    }
}
