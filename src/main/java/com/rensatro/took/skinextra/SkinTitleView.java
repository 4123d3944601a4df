/*
 * Title view that passes its attributes and each background resource id to a skin.support.widget.a
 * helper, and forwards the g callback a() to that helper's a().
 */
package com.rensatro.took.skinextra;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import com.framework.core.XTitleView;

import skin.support.widget.g;

public class SkinTitleView extends XTitleView implements g {

    private skin.support.widget.a skinHelper;

    public SkinTitleView(Context context) {
        this(context, null);
    }

    public SkinTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        skinHelper = new skin.support.widget.a(this);
        skinHelper.a(attrs, defStyleAttr);
    }


    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
        super.setBackgroundResource(resid);
        // skinHelper is still null while the super constructor runs, so this check covers
        // backgrounds set from inside that constructor.
        if (skinHelper != null) {
            skinHelper.a(resid);
        }
    }

    @Override
    public void a() {
        if (skinHelper != null) {
            skinHelper.a();
        }
    }
}
