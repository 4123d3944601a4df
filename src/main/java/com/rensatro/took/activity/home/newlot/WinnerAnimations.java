/*
 * Builds the winner entrance animation as one AnimationSet. A 3.5-second scale from nothing to 1.1
 * about the view's centre runs with a loaded base animation and four horizontal slides. The slides
 * start at 300, 1000, 2000 and 3000 ms and run back to back until 4000 ms. Each slide ends at its
 * own random offset of up to half the view's width either way.
 */
package com.rensatro.took.activity.home.newlot;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.rensatro.took.R;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 获奖者动画
 */
public class WinnerAnimations {

    /**
     * 创建获奖者动画
     *
     * @return AnimationSet
     */
    public static AnimationSet createWinnerAnimation(Context context) {
        // false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet set = new AnimationSet(false);
        Animation translateAnimation = AnimationUtils.loadAnimation(context, R.anim.lottery_msg_base);
        set.addAnimation(translateAnimation);
        Animation scaleAnimation = createScaleAnimation(context);
        set.addAnimation(scaleAnimation);
        Animation quickSlideAnimation = createQuickSlideAnimation(context);
        set.addAnimation(quickSlideAnimation);
        Animation delayedSlideAnimation = createDelayedSlideAnimation(context);
        set.addAnimation(delayedSlideAnimation);
        Animation lateSlideAnimation = createLateSlideAnimation(context);
        set.addAnimation(lateSlideAnimation);
        Animation finalSlideAnimation = createFinalSlideAnimation(context);
        set.addAnimation(finalSlideAnimation);
        return set;
    }

    /**
     * 创建缩放动画
     *
     * @return ScaleAnimation
     */
    public static Animation createScaleAnimation(Context context) {
        // Scales both axes from 0 to 1.1, with the pivot at the centre of the view.
        ScaleAnimation animation = new ScaleAnimation(
                0f, 1.1f, 0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(3500);
        return animation;
    }

    /**
     * 创建快速滑动动画
     *
     * @return TranslateAnimation
     */
    public static Animation createQuickSlideAnimation(Context context) {
        // Moves horizontally only, from 0 to a random fraction of the view's own width; the
        // vertical values are both 0.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, randomOffset(),
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(700);
        animation.setStartOffset(300);
        return animation;
    }

    /**
     * 创建较慢滑动动画
     *
     * @return TranslateAnimation
     */
    public static Animation createDelayedSlideAnimation(Context context) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, randomOffset(),
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(1000);
        animation.setStartOffset(1000);
        return animation;
    }

    /**
     * 创建晚一点的滑动动画
     *
     * @return TranslateAnimation
     */
    public static Animation createLateSlideAnimation(Context context) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, randomOffset(),
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(1000);
        animation.setStartOffset(2000);
        return animation;
    }

    /**
     * 创建最后的滑动动画
     *
     * @return TranslateAnimation
     */
    public static Animation createFinalSlideAnimation(Context context) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, randomOffset(),
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(1000);
        animation.setStartOffset(3000);
        return animation;
    }

    /**
     * 随机偏移量
     *
     * @return 随机偏移量
     */
    public static float randomOffset() {
        // 固定使用点作小数点，保证能被 Float.parseFloat 解析
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        // Rounds the random value to at most one decimal place, giving 0.0 to 1.0 in tenths.
        nf.setMaximumFractionDigits(1);
        float random = Float.parseFloat(nf.format(Math.random()));
        // Centres the range, so the result is -0.5 to 0.5; for example, 0.73 formats as "0.7" and
        // returns 0.2.
        return random - 0.5f;
    }
}
