package com.rensatro.took.friendcircle;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.rensatro.took.friendcircle.activity.HomepageActivity;
import com.framework.core.BaseActivity;
import com.garbenor.utils.CommonUtils;

/**
 * Clickable user name that opens that user's homepage.
 */
public class UserProfileLinkSpan extends ClickableSpan {

    /**
     * 宿主
     */
    private BaseActivity activity;

    private String userId;

    public UserProfileLinkSpan(BaseActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Fixed link color with no underline. super is not called, so the TextView's default link
        // color and underline are never applied.
        ds.setColor(Color.rgb(88, 110, 168));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // 清除控件自身的点击监听
        widget.setOnClickListener(null);
        // With a null or empty id, a click only clears the widget's click listener.
        if (!TextUtils.isEmpty(userId)) {
            CommonUtils.launchActivity(activity, HomepageActivity.class,
                    HomepageActivity.buildArguments(userId));
        }
    }
}
