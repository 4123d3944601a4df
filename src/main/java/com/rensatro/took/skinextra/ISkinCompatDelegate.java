/*
 * Layout inflater factory that builds views through skin.support.app.a and keeps weak references
 * to those that implement g, so applySkinToViews can later call a() on each view that is still
 * alive. The owning activity is held so its decor view can be found when deciding whether a parent
 * is attached before API 21.
 */
package com.rensatro.took.skinextra;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.VectorEnabledTintResources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import skin.support.widget.g;

public class ISkinCompatDelegate implements LayoutInflaterFactory{

    private skin.support.app.a mSkinFactory;
    /**
     * Entries are only added, never removed. The weak references let views be collected, and
     * cleared entries are skipped when skins are applied.
     */
    private List<WeakReference<g>> mSkinViews = new ArrayList<>();
    private final Activity mActivity;

    private ISkinCompatDelegate(Activity activity) {
        mActivity = activity;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {

        View view = createSkinView(parent, name, context, attrs);
        // Returning null lets the inflater fall back to creating the view itself.
        if (view == null) {
            return null;
        }

        if (view instanceof g) {
            mSkinViews.add(new WeakReference<>((g) view));
        }
        return view;
    }

    public View createSkinView(View parent, String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        final boolean isPreL = Build.VERSION.SDK_INT < 21;

        if (mSkinFactory == null) {
            mSkinFactory = new skin.support.app.a();
        }

        // True only below API 21 and only when the parent chain is not attached; a null parent
        // gives false.
        boolean isPreLInflate = isPreL && isNotAttachedToWindow((ViewParent) parent);
        return mSkinFactory.a(parent, name, context, attrs,
                isPreLInflate,
                isPreL,
                true,
                VectorEnabledTintResources.shouldBeUsed()
        );
    }
    /**
     * Walks up from the parent and stops at the decor view, at a parent that is not a View, or at
     * an attached view, returning false in each case. Reaching a null parent first means the chain
     * met none of these, and the method returns true.
     */
    private boolean isNotAttachedToWindow(ViewParent viewParent) {
        // 从Window去Decor
        if (viewParent != null) {
            View decorView = mActivity.getWindow().getDecorView();
            while (viewParent != null) {
                // 找到最上层ViewGroup, 直接跳出, 并返回未被WindowManager和ViewRoot处理标记
                if (viewParent == decorView || !(viewParent instanceof View)
                        || ViewCompat.isAttachedToWindow((View) viewParent)) {
                    break;
                }
                viewParent = viewParent.getParent();
            }
            return viewParent == null;
        } else {
            return false;
        }
    }


    public static ISkinCompatDelegate create(Activity activity) {
        return new ISkinCompatDelegate(activity);
    }

    /**
     * Logs the list size through skin.support.c.b.a, then calls a() on every referenced view that
     * has not been collected.
     */
    public void applySkinToViews(){
        if(mSkinViews != null || !mSkinViews.isEmpty()) {
            skin.support.c.b.a("size - " + mSkinViews.size());
            for (WeakReference<g> skinView : mSkinViews) {
                if(skinView != null) {
                    if (skinView.get() != null) {
                        skinView.get().a();
                    }
                }
            }
        }
    }
}
