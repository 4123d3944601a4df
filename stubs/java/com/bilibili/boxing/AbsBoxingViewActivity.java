// Stand-in for the boxing media picker's com.bilibili.boxing.AbsBoxingViewActivity: base of the preview screen.
package com.bilibili.boxing;

import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/** Activity that shows picked media full size through the media loader. */
public abstract class AbsBoxingViewActivity extends AppCompatActivity {

    public void a(ImageView imageView, String path, int width, int height, com.bilibili.boxing.a.a callback) {
        c.a().a(imageView, path, width, height, callback);
    }
}
