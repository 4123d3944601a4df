// Stand-in for the boxing media picker's image loader interface (obfuscated name com.bilibili.boxing.a.c).
package com.bilibili.boxing.a;

import android.widget.ImageView;

/** Shows an image file in a view, as a thumbnail or full size. */
public interface c {
    void a(ImageView imageView, String absPath, int width, int height);

    void a(ImageView imageView, String absPath, int width, int height, a callback);
}
