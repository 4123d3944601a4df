/*
 * Adds a column of floating buttons to the right edge of the home chat screen and slides it in or
 * out. Show and hide requests pass through a Handler with a half-second delay, so rapid toggles
 * cancel each other and only the last one animates. The shop and red-packet buttons open web pages
 * whose addresses come from the shared home data. The controller registers as a home-data listener
 * on attach and unregisters on destroy.
 */
package com.rensatro.took.activity.home;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rensatro.took.HomeDataManager;
import com.rensatro.took.R;
import com.rensatro.took.activity.web.BaseWebActivity;
import com.rensatro.took.activity.web.MallActivity;
import com.rensatro.took.model.LotIndex;
import com.framework.core.BaseScreen;
import com.garbenor.utils.CommonUtils;

public class FloatingButtonsController extends BaseScreen<HomeGroupChatActivity> implements View.OnClickListener, HomeDataManager.HomeDataListener {

    private View floatingLayout;
    private ImageView grabRedButton;
    private ImageView lotteryButton;
    private ImageView getRedButton;
    private ObjectAnimator showAnimator,hideAnimator;
    /**
     * True while the layout is slid off screen; it starts false, so the buttons are visible after
     * attach.
     */
    private boolean hidden;
    /**
     * Message 0 shows and message 1 hides; each one animates and flips hidden only if the state
     * actually changes, so a repeated request does nothing.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0){
                if (hidden == true){
                    showAnimator.start();
                    hidden = !hidden;
                }
            }else if (message.what == 1){
                if (hidden == false){
                    hideAnimator.start();
                    hidden = !hidden;
                }
            }
            return true;
        }
    });

    @Override
    protected void onAttach(HomeGroupChatActivity activity) {
        super.onAttach(activity);
        floatingLayout = CommonUtils.inflate(this.activity, R.layout.view_floating_buttons);
        grabRedButton = (ImageView) floatingLayout.findViewById(R.id.floating_btn_grabred);
        lotteryButton = (ImageView) floatingLayout.findViewById(R.id.floating_btn_lottery);
        getRedButton = (ImageView) floatingLayout.findViewById(R.id.floating_btn_getred);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        lp.rightMargin = CommonUtils.dipToPixel(this.activity, 5);
        // Added over the activity's content rather than inside a layout, centred vertically
        // against the right edge with a 5dp margin.
        this.activity.addContentView(floatingLayout, lp);
        getRedButton.setOnClickListener(this);
        grabRedButton.setOnClickListener(this);
        lotteryButton.setOnClickListener(this);
        lotteryButton.setVisibility(View.GONE);
        // Both animators move the layout 65dp along X: hiding pushes it right, off the edge, and
        // showing brings it back to 0.
        showAnimator = ObjectAnimator.ofFloat(floatingLayout, "translationX", CommonUtils.dipToPixel(this.activity, 65), 0);
        hideAnimator = ObjectAnimator.ofFloat(floatingLayout, "translationX", 0, CommonUtils.dipToPixel(this.activity, 65));
        showAnimator.setDuration(300);
        hideAnimator.setDuration(300);
        HomeDataManager.getInstance().addListener(this);
    }

    public void setShown(boolean shown) {
        if (shown){
            // Cancelling the opposite pending message makes the latest call win; for example, hide
            // then show within 0.5s drops the hide, and the show then finds hidden false and does
            // nothing.
            if (messageHandler.hasMessages(1)){
                messageHandler.removeMessages(1);
            }
            // true 等待0.5s 显示
            messageHandler.sendEmptyMessageDelayed(0, 500);
        }else {
            if (messageHandler.hasMessages(0)){
                messageHandler.removeMessages(0);
            }
            messageHandler.sendEmptyMessageDelayed(1, 500);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == getRedButton){
            MallActivity.start(activity, HomeDataManager.getInstance().getHomeData().shopUrl, true);
        }else if (view == lotteryButton){
            // the lottery button has no action
        }else if (view == grabRedButton){
            BaseWebActivity.start(activity, HomeDataManager.getInstance().getHomeData().redPaperUrl);
        }
    }

    @Override
    public void onLotIndexLoaded(LotIndex lotIndex) {
    }

    @Override
    public void onLoadFailed(Exception e) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HomeDataManager.getInstance().removeListener(this);
    }
}
