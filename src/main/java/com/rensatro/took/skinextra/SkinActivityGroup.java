/*
 * ActivityGroup base that keeps its window and inflated views in step with the current skin, using
 * ISkinCompatDelegate as the layout inflater factory. After super.onCreate it sets the status bar
 * colour and window background from ids given by j. It registers with a_2.a() on each onResume and
 * unregisters in onDestroy. On updateSkin it reapplies both window settings and then has the
 * delegate call a() on every skinnable view it inflated that is still alive.
 */
package com.rensatro.took.skinextra;

import android.app.ActivityGroup;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.LayoutInflaterCompat;

import skin.support.a_2;
import skin.support.widget.j;

/**
 *
 * 皮肤
 */
public class SkinActivityGroup extends ActivityGroup implements skin.support.b.b {
    /**
     * Created lazily, and it must be the instance given to the inflater, because applySkinToViews
     * refreshes only views that this instance created.
     */
    private ISkinCompatDelegate mSkinDelegate;

    public SkinActivityGroup() {
        super();
    }

    public SkinActivityGroup(boolean singleActivityMode) {
        super(singleActivityMode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the factory is in place before any inflation; an inflater
        // accepts a factory only once.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), getSkinDelegate());
        super.onCreate(savedInstanceState);
        updateStatusBarColor();
        updateWindowBackground();
    }


    @NonNull
    public ISkinCompatDelegate getSkinDelegate() {
        if (mSkinDelegate == null) {
            mSkinDelegate = ISkinCompatDelegate.create(this);
        }
        return mSkinDelegate;
    }

    @Override
    protected void onResume() {
        super.onResume();
        a_2.a().a((skin.support.b.b) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        a_2.a().b(this);
    }

    /**
     * A subclass that returns false here skips the status bar update.
     */
    protected boolean skinStatusBarColorEnable() {
        return true;
    }

    protected void updateStatusBarColor() {
        // 判断是否更改状态栏颜色
        if (skinStatusBarColorEnable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarColorId = j.d(this);
            int colorPrimaryDarkId = j.b(this);

            // For example, if c.b gives 0 for statusBarColorId, colorPrimaryDarkId is tried next.
            // A nonzero result sets the bar colour, and a second 0 leaves the bar untouched.
            int color = skin.support.widget.c.b(statusBarColorId);
            if (color != 0) {
                getWindow().setStatusBarColor(skin.support.a.a.a.a().a(statusBarColorId));
            } else {
                color = skin.support.widget.c.b(colorPrimaryDarkId);
                if (color != 0) {
                    getWindow().setStatusBarColor(skin.support.a.a.a.a().a(colorPrimaryDarkId));
                }
            }
        }
    }

    protected void updateWindowBackground() {
        int newDrawableId = j.e(this);
        Drawable newDrawable = null;
        int color = skin.support.widget.c.b(newDrawableId);
        if (color != 0) {
            // Only the color, drawable and mipmap resource types change the background, and each
            // type is loaded by its own method.
            String entryName = getResources().getResourceTypeName(newDrawableId);
            if ("color".equals(entryName)) {
                newDrawable = new ColorDrawable(skin.support.a.a.a.a().a(newDrawableId));
                getWindow().setBackgroundDrawable(newDrawable);
            } else if ("drawable".equals(entryName)) {
                newDrawable = skin.support.a.a.a.a().b(newDrawableId);
                getWindow().setBackgroundDrawable(newDrawable);
            } else if ("mipmap".equals(entryName)) {
                newDrawable = skin.support.a.a.a.a().c(newDrawableId);
                getWindow().setBackgroundDrawable(newDrawable);
            }
        }
    }

    @Override
    public void updateSkin(skin.support.b.a theme, Object o) {
        updateStatusBarColor();
        updateWindowBackground();
        getSkinDelegate().applySkinToViews();
    }

}
