// Stand-in for Umeng share's com.umeng.socialize.UMShareAPI.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/** Share SDK entry; with no platform apps there are no activity results or state to handle. */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
