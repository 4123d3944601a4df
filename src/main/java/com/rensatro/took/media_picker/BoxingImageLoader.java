package com.rensatro.took.media_picker;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.bilibili.boxing.a.c;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class BoxingImageLoader implements c {
    /**
     * Shared by both display calls, so every image gets the same placeholder, caching and decoding
     * settings.
     */
    private DisplayImageOptions displayOptions;

    public BoxingImageLoader() {
        // One placeholder drawable covers loading, an empty URI and failure. IN_SAMPLE_INT decodes
        // with an integer sample size, and ARGB_8888 keeps full colour at 4 bytes per pixel.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_pic)
                .showImageForEmptyUri(R.mipmap.default_pic)
                .showImageOnFail(R.mipmap.default_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    @Override
    public void a(@NonNull ImageView imageView, @NonNull String absPath, int width, int height) {
        String uri = "file://" + absPath;
        ImageViewAware imageViewAware = new ImageViewAware(imageView);
        // Unlike the callback overload, width and height go into ImageSize as given, even when
        // they are zero or negative.
        TKApplication.getImageLoader().displayImage(uri, imageViewAware, displayOptions
                , new ImageSize(width, height),
                null, null);
    }

    @Override
    public void a(@NonNull ImageView imageView, @NonNull String absPath, int width, int height, final com.bilibili.boxing.a.a callback) {
        String uri = "file://" + absPath;
        ImageViewAware imageViewAware = new ImageViewAware(imageView);
        // A null size leaves the choice of target size to the loader; for example, width 0 and
        // height 800 keeps size null.
        ImageSize size = null;
        if (width > 0 && height > 0) {
            size = new ImageSize(width, height);
        }
        ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                //not used currently
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // callback may be null; when it is set, the failure's cause is passed on as is to
                // its a(Throwable).
                if (callback != null) {
                    callback.a(failReason.getCause());
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (callback != null) {
                    callback.a();
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                //not used currently
            }
        };
        // The start and cancel events do nothing, so only completion and failure reach the
        // callback.
        TKApplication.getImageLoader().displayImage(uri, imageViewAware, displayOptions, size, listener, null);
    }
}
