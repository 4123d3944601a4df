/*
 * Shows one ImageMedia full size in a zoomable PhotoView. newInstance stores the media in the
 * fragment arguments, and onCreate reads it back. onViewCreated binds the progress bar, the
 * PhotoView and its PhotoViewAttacher. Each time the fragment becomes visible,
 * dispatchUserVisibility passes the view, the path, a screen-based size and a LoadCallback to the
 * host AbsBoxingViewActivity. The callback holds the fragment weakly and hides the loading views
 * when the image succeeds or fails. onDestroyView clears the attacher and the view, so late
 * callbacks skip their view work.
 */
package com.rensatro.took.media_picker;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.rensatro.took.R;
import com.bilibili.boxing.AbsBoxingViewActivity;
import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class RawImageFragment extends BaseFragment {
    private ProgressBar loadingBar;
    private PhotoView photoView;
    private PhotoViewAttacher attacher;

    private ImageMedia media;

    /**
     * The key "RawImageFragment" must match the one read in onCreate. The media is stored as a
     * Parcelable, so it survives the fragment being re-created.
     */
    public static RawImageFragment newInstance(@NonNull ImageMedia media) {
        RawImageFragment rawImageFragment = new RawImageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("RawImageFragment", media);
        rawImageFragment.setArguments(bundle);
        return rawImageFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires creation through newInstance; otherwise getArguments() returns null.
        media = bundle.getParcelable("RawImageFragment");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_raw_image, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading);
        photoView = (PhotoView) view.findViewById(R.id.photo_view);
        // Keep the attacher: LoadCallback rescales it and onDestroyView cleans it up.
        attacher = new PhotoViewAttacher(photoView);
    }

    @Override
    void dispatchUserVisibility(boolean isVisibleToUser) {
        // This runs on every switch to visible, so going back to a page issues the request again.
        if (isVisibleToUser) {
            // The value of media.b() is fed to sampledSize as its size argument.
            Point point = sampledSize(media.b());
            // The host activity must be an AbsBoxingViewActivity for this cast to hold.
            AbsBoxingViewActivity baseActivity = (AbsBoxingViewActivity) getActivity();
            baseActivity.a(photoView, media.getPath(), point.x, point.y, new LoadCallback(this));
        }
    }

    /**
     * Starts from the screen size in pixels. At 4 MiB (4,194,304) or more, each side is divided by
     * 4, and from 1 MiB it is divided by 2, so a 1080x1920 screen gives 270x480 or 540x960. Above
     * 0 but under 1 MiB the result is 0x0, and zero or negative input keeps the full screen size.
     */
    private Point sampledSize(long size) {
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Point point = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
        if (size >= 4096 * 1024) {//4M
            // The shift is an integer division by 4 that rounds down.
            point.x >>= 2;
            point.y >>= 2;
        } else if (size >= 1024 * 1024) {//1M
            point.x >>= 1;
            point.y >>= 1;
        } else if (size > 0) {
            point.x = 0;
            point.y = 0;
        }
        return point;
    }

    /**
     * Hides the fragment's spinner and, only under PicturePreviewActivity, the activity's
     * loadingView. Both null checks let this run after the views are gone.
     */
    private void hideLoading() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        PicturePreviewActivity activity = getPreviewActivity();
        if (activity != null && activity.loadingView != null)
            activity.loadingView.setVisibility(View.GONE);
    }

    /**
     * Returns null for any other host, so every caller checks for null.
     */
    private PicturePreviewActivity getPreviewActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof PicturePreviewActivity) {
            return (PicturePreviewActivity) activity;
        }

        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cleanup releases the attacher's hold on the view. Setting photoView to null is what
        // LoadCallback.a() checks to skip work after the view is destroyed.
        if (attacher != null) {
            attacher.cleanup();
            attacher = null;
            photoView = null;
        }
    }

    //use static and weak reference to avoid memory leak.
    private static class LoadCallback implements com.bilibili.boxing.a.a {
        /**
         * Weak, so a pending load does not keep a closed fragment alive. Every use calls get()
         * again, which returns null once the fragment is collected.
         */
        private WeakReference<RawImageFragment> fragmentRef;

        LoadCallback(RawImageFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void a() {
            // The success path runs only while the fragment and its photoView both still exist.
            if (fragmentRef.get() != null && fragmentRef.get().photoView != null) {
                fragmentRef.get().hideLoading();
                Drawable drawable = fragmentRef.get().photoView.getDrawable();
                final PhotoViewAttacher attacher = fragmentRef.get().attacher;
                if (attacher != null) {
                    //long picture
                    if (drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth() << 2) {
                        // Reached only when height is more than 4 times width. The start zoom is
                        // the height-to-width ratio, capped at 15, and it is also set as the
                        // maximum zoom: 600x6000 gives 10, and 100x2000 gives 20, capped to 15.
                        int initialScale = Math.min(15, drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
                        attacher.setMaximumScale(initialScale);
                        attacher.setScale(initialScale, true);
                    }
                    // update() makes the attacher recompute its matrix for the newly shown
                    // drawable.
                    attacher.update();
                }
                PicturePreviewActivity activity = fragmentRef.get().getPreviewActivity();
                // loadedView is shown only on success; the failure path leaves it as it was.
                if (activity != null && activity.loadedView != null) {
                    activity.loadedView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void a(@Nullable Throwable e) {
            // Failure needs only the fragment. photoView and attacher are checked one by one
            // because the view may already be destroyed.
            if (fragmentRef.get() != null) {
                // A null throwable is replaced by a fixed message before being passed to
                // com.bilibili.boxing.utils.d.a.
                com.bilibili.boxing.utils.d.a(e != null ? e.getMessage() : "load raw image error.");
                fragmentRef.get().hideLoading();
                if (fragmentRef.get().photoView != null) {
                    // Replaces the partly loaded or placeholder content with the broken-image
                    // drawable.
                    fragmentRef.get().photoView.setImageResource(R.mipmap.ic_broken_image);
                }
                if (fragmentRef.get().attacher != null) {
                    fragmentRef.get().attacher.update();
                }
            }
        }
    }
}
