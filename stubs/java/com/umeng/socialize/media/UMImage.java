// Stand-in for Umeng share's com.umeng.socialize.media.UMImage.
package com.umeng.socialize.media;

import android.content.Context;

/** A share thumbnail, by URL or by resource id. */
public class UMImage {
    public final String url;
    public final int resId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }
}
