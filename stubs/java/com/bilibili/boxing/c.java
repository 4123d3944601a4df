// Stand-in for the boxing media picker's media loader (obfuscated name com.bilibili.boxing.c).
package com.bilibili.boxing;

import android.widget.ImageView;

/** Shows media through the image loader the app registers with {@link #a(com.bilibili.boxing.a.c)}. */
public class c {
    private static final c INSTANCE = new c();
    private com.bilibili.boxing.a.c loader;

    public static c a() {
        return INSTANCE;
    }

    public void a(com.bilibili.boxing.a.c mediaLoader) {
        loader = mediaLoader;
    }

    private com.bilibili.boxing.a.c loader() {
        if (loader == null) {
            throw new IllegalStateException("no media loader registered with com.bilibili.boxing.c.a().a(loader)");
        }
        return loader;
    }

    public void a(ImageView imageView, String path, int width, int height) {
        loader().a(imageView, path, width, height);
    }

    public void a(ImageView imageView, String path, int width, int height, com.bilibili.boxing.a.a callback) {
        loader().a(imageView, path, width, height, callback);
    }
}
