/*
 * Shows a full-screen popup with a "lucky figure" image chosen by index, and dims the calling
 * activity's window while it is open. The figure scales in on a bouncy spring animation. When the
 * spring comes to rest the popup dismisses itself, and the dismiss listener restores the window's
 * alpha. One instance can be shown again, because show sets the figure, the listener and a new
 * spring each time.
 */
package com.rensatro.took.activity.home.lottery;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.garbenor.utils.CommonUtils;

/**
 * 幸运形象弹窗
 */
public class LuckFigurePopup {

    private PopupWindow popupWindow;
    private ImageView figureView;

    /**
     * Inflated with the application context. The fourth PopupWindow argument makes the popup
     * focusable, so it takes key input such as back while it is showing.
     */
    public LuckFigurePopup() {
        View view = CommonUtils.inflate(TKApplication.getInstance(), R.layout.view_lucky_figure);
        figureView = (ImageView) view.findViewById(R.id.lucky_figure);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    /**
     * Order matters: the figure is set before showing, and the dismiss listener undoes the
     * dimming. The animation starts last, once the popup is on screen.
     */
    public void show(final Activity activity, int figure) {

        setFigure(figure);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        setDimmed(activity, true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setDimmed(activity, false);
            }
        });

        startAnimation();
    }

    /**
     * Sets the whole activity window's alpha to 0.4 or back to 1.0. FLAG_DIM_BEHIND is added in
     * both cases and is never cleared.
     */
    private void setDimmed(Activity activity, boolean bValue){
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (bValue) {
            lp.alpha = 0.4f;
        } else {
            lp.alpha = 1.0f;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 设置幸运形象
     *
     * @param index
     */
    private void setFigure(int index) {
        // Index 3, for example, looks up the mipmap named "figure_3". getIdentifier returns 0 when
        // no resource of that name exists.
        String name = "figure_" + index;
        int drawable = TKApplication.getInstance().getResources().getIdentifier(name, "mipmap",
                TKApplication.getInstance().getPackageName());
        figureView.setImageResource(drawable);
    }

    /**
     * 开启动画动画
     */
    private void startAnimation() {
        figureView.setVisibility(View.VISIBLE);
        Spring spring = SpringSystem.create().createSpring();
        // Tension 100 with friction 2 is a lightly damped spring, so the scale overshoots and
        // oscillates around 1.0 before it settles.
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(100, 2));
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float v = (float) spring.getCurrentValue();
                figureView.setScaleY(v);
                figureView.setScaleX(v);
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                // The check skips the dismiss when the popup has already been closed before the
                // spring came to rest, for example by the user.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        spring.setEndValue(1.0);
    }
}
