/*
 * Base activity that reskins its window. Before super.onCreate it installs a SkinCompatDelegate as
 * the layout inflater's factory, then applies a status bar colour and a window background chosen
 * from resource ids that j supplies. Each onResume registers it with a_2.a() as a skin.support.b.b
 * listener, and onDestroy unregisters it. updateSkin repeats both window updates and then calls
 * the delegate's a().
 */
package com.rensatro.took.skinextra;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.LayoutInflaterCompat;

import com.framework.core.BaseActivity;

import skin.support.a_2;
import skin.support.app.SkinCompatDelegate;
import skin.support.widget.j;

public class ISkinCompatActivity extends BaseActivity implements skin.support.b.b {

    /**
     * Created lazily by getSkinDelegate, so the factory and updateSkin both use this one instance.
     */
    private SkinCompatDelegate mSkinCompatDelegate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before super.onCreate, because an inflater accepts only one factory and the
        // superclass may inflate views or set its own factory first.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), getSkinDelegate());
        super.onCreate(savedInstanceState);
        updateStatusBarColor();
        updateWindowBackground();
    }


    @NonNull
    public SkinCompatDelegate getSkinDelegate() {
        if (mSkinCompatDelegate == null) {
            mSkinCompatDelegate = SkinCompatDelegate.a(this);
        }
        return mSkinCompatDelegate;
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
     * Subclasses return false to keep updateStatusBarColor from touching the status bar.
     */
    protected boolean isSkinStatusBarColorEnable() {
        return true;
    }

    protected void updateStatusBarColor() {
        // 判断是否更改状态栏颜色
        if (isSkinStatusBarColorEnable() && Build.VERSION.SDK_INT >= 21) {
            int statusBarColorId = j.d(this);
            int colorPrimaryDarkId = j.b(this);

            // The status bar id is tried first. Only when c.b gives 0 for it is colorPrimaryDarkId
            // tried, and if both give 0 the status bar keeps its colour.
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
            // The resource type picks the loader: color becomes a ColorDrawable, while drawable
            // and mipmap go through b and c. Any other type leaves the background unchanged.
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
        getSkinDelegate().a();
    }

}
