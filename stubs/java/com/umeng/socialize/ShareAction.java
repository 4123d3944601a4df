// Stand-in for Umeng share's com.umeng.socialize.ShareAction: no platform apps here, so a share is logged and reported done.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/** One share of a web page to a platform. */
public class ShareAction {
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        Log.i("umeng-share", platform + ": " + web);
        if (listener != null) {
            listener.onStart(platform);
            new Handler(Looper.getMainLooper()).post(() -> listener.onResult(platform));
        }
    }
}
