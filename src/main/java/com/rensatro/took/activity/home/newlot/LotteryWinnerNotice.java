/*
 * Shows a floating list of lottery winners along the left edge of the lottery screen. It listens
 * for LOT_MESSAGE events, and each winner in a type-11 message is posted to a handler 2 seconds
 * after the previous one. The handler adds a row to a vertical container, stamping the avatar view
 * with the time it appeared. A Timer ticks every 2 seconds and slides out the first row that has
 * been visible for at least 3 seconds. Rows that leave the window are pooled in recycledViews for
 * reuse, and onDestroy stops the timer, the pending posts and the listener.
 */
package com.rensatro.took.activity.home.newlot;

import android.animation.LayoutTransition;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.model.Winner;
import com.framework.core.BaseScreen;
import com.framework.core.EventBase;
import com.framework.core.EventManager;
import com.framework.core.Request;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.CommonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 中奖名单提示视图
 */
public class LotteryWinnerNotice extends BaseScreen<LotteryNewActivity> implements EventBase.EventRunEndListener {

    private LinearLayout container;
    private TranslateAnimation noticeInAnim, noticeOutAnim;
    /**
     * Pool of row views that have been detached from the window; buildWinnerView takes from it
     * before inflating a new row.
     */
    private List<View> recycledViews = new ArrayList<>();
    /**
     * Stays null until the first LOT_MESSAGE arrives, and onEventRunEnd uses null to decide
     * whether to start the timer.
     */
    private Timer timer = null;

    @Override
    protected void onAttach(LotteryNewActivity activity) {
        super.onAttach(activity);
        // Registers for winner messages before the container exists, so it relies on events not
        // being delivered during onAttach.
        EventManager.getInstance().addEventListener(EventIds.LOT_MESSAGE, this);
        initContainer();
        addContainerToActivity();
        noticeInAnim = (TranslateAnimation) AnimationUtils.loadAnimation(this.activity, R.anim.notice_in);
        noticeOutAnim = (TranslateAnimation) AnimationUtils.loadAnimation(this.activity, R.anim.notice_out);
    }

    /**
     * Creates the vertical container; its LayoutTransition animates the rows that remain when a
     * row is added or removed.
     */
    private void initContainer() {
        // 中奖提示的容器，有过渡动画
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        LayoutTransition lt = new LayoutTransition();
        container.setLayoutTransition(lt);
        container.setPadding(CommonUtils.dipToPixel(activity, 10), 0, 0, CommonUtils.dipToPixel(activity, 20)); // 左边留个offset
    }

    private void addContainerToActivity() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Pins the container to the start edge, centred vertically and pushed down by 150dp, over
        // the activity's existing content.
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        params.topMargin = CommonUtils.dipToPixel(activity, 150);
        activity.addContentView(container, params);
    }

    /**
     * Stamps the avatar with the current millisecond time before adding the row; the timer reads
     * this tag to decide when the row expires.
     */
    private void showWinner(Winner winner) {
        View view = buildWinnerView(winner);
        CircleImageView headimage = (CircleImageView) view.findViewById(R.id.headimage);
        headimage.setTag(System.currentTimeMillis());
        container.addView(view);
        container.invalidate();
        view.startAnimation(noticeInAnim);
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * this screen; each message carries one Winner in obj.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Winner winner = (Winner) msg.obj;
            showWinner(winner);
            return true;
        }
    });

    /**
     * Reuses the oldest pooled row if there is one; otherwise it inflates a row with a 20dp top
     * margin. Only inflated rows get the detach listener that returns them to the pool, so each
     * row is registered once.
     */
    private View buildWinnerView(Winner winner) {
        View v;
        if (recycledViews.size() > 0) {
            v = recycledViews.get(0);
            recycledViews.remove(v);
        } else {
            v = LayoutInflater.from(activity).inflate(R.layout.view_lottery, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = CommonUtils.dipToPixel(activity, 20);
            v.setLayoutParams(params);

            v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    recycledViews.add(v);
                }
            });
        }

        ImageView headImageView = (ImageView) v.findViewById(R.id.headimage);
        TKApplication.loadImage(headImageView, winner.thumb_pic, R.mipmap.default_avatar);
        TextView winnerLabel = (TextView) v.findViewById(R.id.tv_lot_num);
        // Shows the winner's code after the fixed label, and the yb value is set as given.
        winnerLabel.setText(String.valueOf("奖号：" + winner.code));
        TextView yb_label = (TextView) v.findViewById(R.id.tv_yb);
        yb_label.setText(winner.yb);
        return v;
    }

    /**
     * The timer task calls this on the UI thread. The child is looked up now and removed by index
     * when the out animation ends.
     */
    private void removeWinnerAt(final int index) {
        final View childAt = container.getChildAt(index);
        // noticeOutAnim is shared, so this replaces any earlier listener, and the most recently
        // started out-animation decides which index is removed.
        noticeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.removeViewAt(index);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                childAt.startAnimation(noticeOutAnim);
            }
        });
    }

    // 每 2 秒检查一次，移除第一个已显示满 3 秒的提示
    private void startTimer() {
        // Each tick, on the UI thread, removes at most one row: the first in order whose stamp is
        // at least 3000 ms old. For a row shown at 0 ms, the ticks at 0 and 2000 leave it in
        // place, and the tick at 4000 removes it.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final int childCount = container.getChildCount();
                        for (int i = 0; i < childCount; ++i) {
                            View v = container.getChildAt(i);
                            CircleImageView headimage = (CircleImageView) v.findViewById(R.id.headimage);
                            long showTime = (long) headimage.getTag();
                            if (System.currentTimeMillis() - showTime >= 3000) {
                                final int index = i;
                                removeWinnerAt(index);
                                break;
                            }
                        }
                    }
                });
            }
        };
        timer = new Timer();
        // Delay 0 with a period of 2000 ms runs the first check at once, then every 2 seconds
        // until onDestroy cancels it.
        timer.schedule(timerTask, 0, 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().removeEventListener(EventIds.LOT_MESSAGE, this);
        // Removing the rows detaches them, which also passes them through the pool listener.
        container.removeAllViews();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // A null token drops every pending winner message, so no queued row appears after the
        // screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onEventRunEnd(Request request) {
        if (request.getNumericCode() == EventIds.LOT_MESSAGE) {
            // Param 0 is read through its string form, so a numeric or a string type both parse;
            // param 1 must be a JSONObject.
            int type = Integer.parseInt(String.valueOf(request.getParam(0)));
            JSONObject data = (JSONObject) request.getParam(1);

            // The timer starts on the first LOT_MESSAGE of any type, even one that carries no
            // winners.
            if (timer == null) {
                startTimer();
            }

            if (type == 11 && data.has("list")) {
                int i = 0;
                List<Winner> list = JsonParseUtils.parseList(data, "list", Winner.class);
                for (Winner winner : list) {
                    Message msg = handler.obtainMessage(i);
                    msg.obj = winner;
                    // Winner i is delayed by i * 2000 ms, so a list of three appears at 0, 2000
                    // and 4000 ms.
                    handler.sendMessageDelayed(msg, i * 2000);
                    i++;
                }
            }
        }
    }
}
