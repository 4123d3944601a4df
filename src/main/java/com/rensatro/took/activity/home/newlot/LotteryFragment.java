/*
 * Shows one lottery draw screen and swaps among three view holders according to the state number
 * in each LotIndex result: a pre-draw view for states 0 to 2, a slot-machine running view for
 * state 3 and a finished view for state 4. onResume, countdown expiries, push types 1 and 10 and
 * network recovery all send LOTTERY_HOME with the lot id. Its result arrives in onEventRunEnd,
 * which stores it in lotIndex and calls showState to rebuild the container. Holders are created on
 * first use and then kept, so their timers and the single shared SoundEffectPlayer keep running
 * across state changes until onDestroy cancels them. Push type 8 reveals machine digits one at a
 * time, and push type 9 shows a result dialog to the winner.
 */
package com.rensatro.took.activity.home.newlot;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatro.took.CountdownTimer;
import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.activity.home.lottery.AwardsDetailsActivity;
import com.rensatro.took.activity.home.lottery.GetLuckDrawNumActivity;
import com.rensatro.took.activity.home.lottery.LotteryDetailRequest;
import com.rensatro.took.activity.home.lottery.LotteryIdRequest;
import com.rensatro.took.activity.home.lottery.LuckFigurePopup;
import com.rensatro.took.activity.web.BaseWebActivity;
import com.rensatro.took.dialog.GetLuckyDialog;
import com.rensatro.took.dialog.LuckDrawAlertDialog;
import com.rensatro.took.model.LotIndex;
import com.framework.core.EventCodes;
import com.framework.core.EventBase;
import com.framework.core.EventManager;
import com.framework.core.Request;
import com.framework.core.ToastUtil;
import com.garbenor.im.ui.ImNavigator;
import com.garbenor.utils.CommonUtils;

import java.util.List;

import net.tsz.afinal.FinalActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the results of every event it registers for in onCreate through onEventRunEnd, and
 * routes them by numeric code.
 */
public class LotteryFragment extends Fragment implements
        EventBase.EventRunEndListener {

    /**
     * Singleton taken in onCreate; the holders and their timer callbacks also send events through
     * it, so it must be set before any holder exists.
     */
    private EventManager eventManager;
    /**
     * Read from the "LotId" argument in onCreate, so the fragment must be created with arguments
     * carrying that key; it is the only parameter of every LOTTERY_HOME and LOTTERY_GET_LUCKY_NUM
     * request.
     */
    private String lotId;
    /**
     * Application context, so inflation, strings and colours never depend on the hosting activity
     * still being alive.
     */
    private Context context;

    /**
     * Root frame that holds the root view of only one holder at a time, because showState clears
     * it before a holder adds its view.
     */
    private FrameLayout container;

    /**
     * Holders are built lazily by the matching show method and reused on later refreshes of the
     * same state.
     */
    private LotteryFragment.BeforeHolder beforeHolder;
    private EndHolder endHolder;
    private RunningHolder runningHolder;

    /**
     * Popup created on the first successful lucky-number result and reused for later ones.
     */
    private com.rensatro.took.activity.home.lottery.LuckFigurePopup luckyNumDialog;
    /**
     * One player shared by every holder, so pausing or stopping it from any holder or push
     * silences the music for all of them.
     */
    private SoundEffectPlayer soundPlayer;

    /**
     * Single dialog shared by showTipDialog and showTipDialogText; each call overwrites title,
     * content and button text before showing it.
     */
    private LuckDrawAlertDialog tipDialog;

    /**
     * These values are compared against LotIndex.state; states 0, 1 and 2 all render the pre-draw
     * view and differ only in button text and timers.
     */
    protected final int STATE_PENDING = 0;//未揭晓领号码
    protected final int STATE_READY = 1;//开始揭晓领号码
    protected final int STATE_CLOSING = 2;//揭晓结束领号码
    protected final int STATE_RUNNING = 3;//揭晓中
    protected final int STATE_FINISHED = 4;//揭晓完毕

    /**
     * Latest successful LOTTERY_HOME result; it stays null until the first one arrives, and the
     * click handlers and share listener read from it.
     */
    private LotIndex lotIndex;

    public LotteryFragment() {
        // Application instance rather than an activity, so context is usable before the fragment
        // is attached.
        context = TKApplication.getInstance();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lotId = getArguments().getString("LotId");
        eventManager = EventManager.getInstance();
        // The listener and the runner for LOTTERY_HOME are registered together; the runner maps
        // the response into a LotIndex that onEventRunEnd later reads with findResult.
        eventManager.addEventListener(EventIds.LOTTERY_HOME, this);
        eventManager.registerEventRunner(EventIds.LOTTERY_HOME, new LotteryDetailRequest("lottery_home", LotIndex.class));

        eventManager.registerEventRunner(EventIds.LOTTERY_GET_LUCKY_NUM, new LotteryIdRequest("lottery_getLuckyNum"));
        eventManager.addEventListener(EventIds.LOTTERY_GET_LUCKY_NUM, this);

        // No runner is registered here for the push code; this fragment only listens for it.
        eventManager.addEventListener(EventIds.LOTTERY_PUSH, this);

        eventManager.addEventListener(EventCodes.NETWORK_CHANGED, this);
        eventManager.addEventListener(EventCodes.STOP_SOUND, this);

        // getActivity is non-null here because onCreate runs after attachment.
        soundPlayer = new SoundEffectPlayer(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and stored in the field, which the parameter of the same name
        // shadows inside this method.
        this.container = (FrameLayout) inflater.inflate(R.layout.fragment_luck_draw_new, null);
        return this.container;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume asks for fresh state, so returning to the screen redraws whatever phase the
        // draw has reached.
        eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId});
        // Each holder's resumeBgm resumes the shared player only if the user has not switched the
        // sound off.
        if (beforeHolder != null) {
            beforeHolder.resumeBgm();
        }
        if (runningHolder != null) {
            runningHolder.resumeBgm();
        }
        if (endHolder != null) {
            endHolder.resumeBgm();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (beforeHolder != null) {
            beforeHolder.pauseBgm();
        }
        if (runningHolder != null) {
            runningHolder.pauseBgm();
        }
        if (endHolder != null) {
            endHolder.pauseBgm();
        }
    }

    @Override
    public void onDestroy() {
        // Timers are stopped before the holder is dropped; otherwise their onFinish would still
        // send LOTTERY_HOME after the fragment is gone.
        if (beforeHolder != null) {
            beforeHolder.cancelTimers();
            beforeHolder = null;
        }
        // The finished-state holder starts no timers, so clearing the reference is enough.
        if (endHolder != null) {
            endHolder = null;
        }
        if (runningHolder != null) {
            runningHolder.cancelCountDown();
            runningHolder = null;
        }
        // Only the listeners are removed; the event runners registered in onCreate stay with the
        // shared EventManager.
        eventManager.removeEventListener(EventIds.LOTTERY_HOME, this);
        eventManager.removeEventListener(EventIds.LOTTERY_PUSH, this);
        eventManager.removeEventListener(EventIds.LOTTERY_GET_LUCKY_NUM, this);
        eventManager.removeEventListener(EventCodes.NETWORK_CHANGED, this);
        eventManager.removeEventListener(EventCodes.STOP_SOUND, this);

        super.onDestroy();
    }

    /**
     * Rebuilds the container for the given result: it clears the old view, records the state, lets
     * the matching show method add its holder's view, and tells the hosting LotteryNewActivity
     * whether to show its marquee.
     */
    private void showState(LotIndex data) {
        // Without this clear, each refresh would stack another holder view on top of the previous
        // one.
        if (container.getChildCount() != 0) {
            container.removeAllViews();
        }
        // Static field, so the value written here is visible to every instance of this fragment.
        currentState = data.state;
        // Only the finished state turns the marquee on; a state outside 0 to 4 leaves the
        // container empty and the marquee unchanged.
        switch (data.state) {
            case STATE_PENDING:
                showBeforeState(data);
                ((LotteryNewActivity) getActivity()).setMarqueeVisible(false);
                break;
            case STATE_READY:
                showBeforeState(data);
                ((LotteryNewActivity) getActivity()).setMarqueeVisible(false);
                break;
            case STATE_CLOSING:
                showBeforeState(data);
                ((LotteryNewActivity) getActivity()).setMarqueeVisible(false);
                break;
            case STATE_RUNNING:
                showRunningState(data);
                ((LotteryNewActivity) getActivity()).setMarqueeVisible(false);
                break;
            case STATE_FINISHED:
                showEndState(data);
                ((LotteryNewActivity) getActivity()).setMarqueeVisible(true);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by all instances because it is static; the only write shown is in showState.
     */
    protected static int currentState = 0;

    /**
     * Pre-draw view for states 0 to 2, with the luck-number button, up to three countdown timers,
     * the ambassador row and the luck-count label.
     */
    private class BeforeHolder extends BaseHolder {

        /**
         * Field initialisers run before the constructor body, so rootView already exists when the
         * constructor works on it.
         */
        View rootView = CommonUtils.inflate(context, R.layout.view_lottery_before);

        @net.tsz.afinal.a.a.c(a = R.id.lottery_machine_view)
        LotteryMachineView machineView;

        @net.tsz.afinal.a.a.c(a = R.id.before_btn, c = "onClick")
        private TextView actionButton;
        @net.tsz.afinal.a.a.c(a = R.id.before_tv_join_num)
        private TextView joinNumView;
        @net.tsz.afinal.a.a.c(a = R.id.before_tv_luck_count, c = "onClick")
        private TextView luckCountView;
        @net.tsz.afinal.a.a.c(a = R.id.before_luck_count_field)
        private View luckCountField;
        @net.tsz.afinal.a.a.c(a = R.id.before_tv_count_desc)
        private TextView countDescView;
        @net.tsz.afinal.a.a.c(a = R.id.before_tv_luck_down)
        private TextView luckDownView;
        @net.tsz.afinal.a.a.c(a = R.id.before_user_container)
        private LinearLayout userContainer;
        @net.tsz.afinal.a.a.c(a = R.id.before_tv_ambassador, c = "onClick")
        private TextView ambassadorView;
        @net.tsz.afinal.a.a.c(a = R.id.before_tv_total_amount, c = "onClick")
        private TextView totalAmountView;

        /**
         * A single LayoutParams object is shared by every ambassador view that showAmbassadors
         * adds.
         */
        private LinearLayout.LayoutParams userLayoutParams;

        /**
         * initUserLayoutParams calls getActivity, so the holder can only be built while the
         * fragment is attached.
         */
        BeforeHolder() {
            FinalActivity.a(this, rootView);
            bindMachineListeners();
            initUserLayoutParams();
        }

        @Override
        LotteryMachineView getMachineView() {
            return machineView;
        }

        View getRootView() {
            return rootView;
        }

        /**
         * Picks the action by comparing the clicked view with the holder's fields; a view matching
         * none of them does nothing.
         */
        public void onClick(View v) {
            if (v == ambassadorView) {
                showTipDialog(R.string.what_is_lucky_ambassador, R.string.lucky_ambassador_desc, R.string.i_know);
            } else if (v == luckCountView) {
                // lotIndex is null before the first successful load, and then the luck-count click
                // does nothing.
                if (lotIndex != null) {
                    if (lotIndex.is_try) {
                        showTipDialog(R.string.what_is_free_luck_count, R.string.what_is_free_luck_count_desc, R.string.i_know);
                    } else {
                        showTipDialogText(
                                context.getString(R.string.how_to_get_luck_count),
                                context.getString(R.string.how_to_get_luck_count_desc, lotIndex.order_min_yb),
                                R.string.i_know);
                    }
                }
            } else if (v == actionButton) {
                // While numbers cannot be taken yet, this either shows the time left or, if the
                // start time has passed on the local clock, requests a refresh instead of opening
                // anything.
                if (lotIndex.state == STATE_PENDING) {
                    // Seconds until numbers can be taken; for example 125 seconds left shows as 2
                    // minutes and 5 seconds in the dialog below.
                    long restTime = lotIndex.get_code_begin - TKApplication.currentTimeMillis() / 1000;
                    if (restTime <= 0) {
                        eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId});
                    } else {
                        long minute = restTime / 60;
                        long secs = restTime % 60;
                        showTipDialogText(context.getString(R.string.get_lucky_num_left_time, minute, secs), "", R.string.sure);
                    }
                } else if (lotIndex.state == STATE_READY) {
                    if (lotIndex.has_get_code) {
                        openGetLuckNumActivity(false);
                    } else {
                        // In try mode with no free draws left the number page is not opened; every
                        // other case without a number opens it in its taking mode.
                        if (lotIndex.is_try && lotIndex.times == 0) {
                            showTipDialogText(context.getString(R.string.free_luck_count_finish), "", R.string.sure);
                        } else {
                            openGetLuckNumActivity(true);
                        }
                    }
                } else if (lotIndex.state == STATE_CLOSING) {
                    // Once closing, the number page is only opened in viewing mode.
                    openGetLuckNumActivity(false);
                }
            } else if (v == totalAmountView) {
                // Same bundle keys as the other two holders use for the awards details page.
                Bundle bundle = new Bundle();
                bundle.putString("lot_id", lotId);
                bundle.putString("total_amount", lotIndex.open_yb);
                bundle.putInt("join_num", lotIndex.join_num);
                bundle.putInt("state", lotIndex.state);
                bundle.putBoolean("has_got_num", lotIndex.has_get_code);
                CommonUtils.launchActivity(getActivity(), AwardsDetailsActivity.class, bundle);
            }
        }

        private View createAmbassadorView(final LotIndex.LuckUser user) {
            View view = CommonUtils.inflate(context, R.layout.view_luck_ambassador);
            ImageView avatar = (ImageView) view.findViewById(R.id.user_info_iv_avatar);
            TextView luckNum = (TextView) view.findViewById(R.id.user_info_tv_luck_num);
            TKApplication.loadImage(avatar, user.thumb_pic, R.mipmap.default_avatar);
            luckNum.setText(user.name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user whose id is "0" gets no chat navigation on click.
                    if (!TextUtils.equals(user.id, "0")) {
                        ImNavigator.launch(getActivity(), 6, user.id, user.name);
                    }
                }
            });
            return view;
        }

        /**
         * Rebuilds the whole row on each refresh, so the list passed in replaces the previous
         * ambassadors; it must not be null.
         */
        void showAmbassadors(List<LotIndex.LuckUser> data) {
            userContainer.removeAllViews();

            for (LotIndex.LuckUser user : data) {
                userContainer.addView(createAmbassadorView(user), userLayoutParams);
            }
        }

        private void initUserLayoutParams() {
            // Zero width with weight 1 gives every ambassador an equal share of the row, plus 5 dp
            // margins on each side.
            userLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            userLayoutParams.weight = 1.0f;
            userLayoutParams.leftMargin = CommonUtils.dipToPixel(getActivity(), 5);
            userLayoutParams.rightMargin = userLayoutParams.leftMargin;
            userLayoutParams.gravity = Gravity.CENTER;
        }

        /**
         * Chooses the free or normal description, then colours the formatted count from its first
         * character up to but excluding the last one.
         */
        void showLuckCount(int count, boolean isTry) {
            if (isTry) {
                countDescView.setText(R.string.draw_luck_free_count);
            } else {
                countDescView.setText(R.string.draw_luck_count);
            }
            String countStr = context.getString(R.string.count_format, count);

            SpannableStringBuilder builder = new SpannableStringBuilder(countStr);
            ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.color_luck_yellow));
            builder.setSpan(span, 0, countStr.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            luckCountView.setText(builder);
        }

        /**
         * Fires a refresh when number taking opens, which moves the screen from state 0 onward.
         */
        private CountdownTimer getCodeTimer;

        /**
         * Each call stops any running timer first, so repeated refreshes never leave two timers
         * racing; the range runs from now in seconds to endTime, so endTime is in seconds too.
         */
        void startGetCodeTimer(long endTime) {
            if (getCodeTimer != null) {
                getCodeTimer.stop();
            }
            getCodeTimer = new CountdownTimer(TKApplication.currentTimeMillis() / 1000, endTime) {
                @Override
                public void onTick(long secondsLeft) {
                    Log.e("kai", "开始领号剩余时间：" + secondsLeft + "s");
                }

                @Override
                public void onFinish() {
                    // The refresh redraws the screen through showState, which starts the timer for
                    // the next phase.
                    eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId});
                    // Clearing the field lets cancelTimers and the next start skip a timer that
                    // has already finished.
                    getCodeTimer.stop();
                    getCodeTimer = null;
                }
            }.start();
        }

        /**
         * Fires a refresh when number taking closes, in state 1.
         */
        private CountdownTimer endTimer;

        void startEndTimer(long endTime) {
            if (endTimer != null) {
                endTimer.stop();
            }
            endTimer = new CountdownTimer(TKApplication.currentTimeMillis() / 1000, endTime) {
                @Override
                public void onTick(long secondsLeft) {
                    Log.d("kai", "结束领号剩余时间：" + secondsLeft + "s");
                }

                @Override
                public void onFinish() {
                    eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId});
                    endTimer.stop();
                    endTimer = null;
                }
            }.start();
        }

        /**
         * Carries the countdown text from the number timer to luckDownView; a Handler built
         * without a Looper uses the Looper of the thread that creates it, here the one building
         * the holder.
         */
        private Handler countDownHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    String countdownTxt = (String) msg.obj;
                    SpannableStringBuilder builder = buildYunJiFenSpan(countdownTxt);
                    luckDownView.setText(builder);
                }
                return true;
            }
        });

        /**
         * Counts down to the draw's open time in all three pre-draw states, sending formatted text
         * to countDownHandler every tick and a refresh at the end.
         */
        void startNumberTimer(long endTime) {
            if (numberTimer != null) {
                numberTimer.stop();
            }
            numberTimer = new CountdownTimer(TKApplication.currentTimeMillis() / 1000, endTime) {
                @Override
                public void onTick(long secondsLeft) {
                    String countdownTxt = formatCountDown((int) secondsLeft);
                    Message message = countDownHandler.obtainMessage();
                    message.what = 1;
                    message.obj = countdownTxt;
                    countDownHandler.sendMessage(message);
                }

                @Override
                public void onFinish() {
                    eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId});
                    numberTimer.stop();
                    numberTimer = null;
                }
            }.start();
        }

        private CountdownTimer numberTimer;

        /**
         * Stops and clears all three timers; it is called only from onDestroy.
         */
        void cancelTimers() {
            if (getCodeTimer != null) {
                getCodeTimer.stop();
                getCodeTimer = null;
            }
            if (endTimer != null) {
                endTimer.stop();
                endTimer = null;
            }
            if (numberTimer != null) {
                numberTimer.stop();
                numberTimer = null;
            }
        }
    }

    /**
     * Sets the button and starts the phase timer for states 0 to 2, then adds the view and fills
     * the fields shared by all three.
     */
    private void showBeforeState(LotIndex data) {
        if (beforeHolder == null) {
            beforeHolder = new BeforeHolder();
        }

        if (data.state == STATE_PENDING) {
            // State 0 waits for get_code_begin, state 1 waits for get_code_end, and state 2 starts
            // no phase timer, only the number timer below.
            beforeHolder.actionButton.setText(R.string.get_luck_num);
            beforeHolder.startGetCodeTimer(data.get_code_begin);
        } else if (data.state == STATE_READY) {
            if (data.has_get_code) {
                beforeHolder.actionButton.setText(R.string.my_luck_num);
            } else {
                beforeHolder.actionButton.setText(R.string.get_luck_num);
            }
            beforeHolder.startEndTimer(data.get_code_end);
        } else if (data.state == STATE_CLOSING) {
            if (data.has_get_code) {
                beforeHolder.actionButton.setText(R.string.my_luck_num);
            } else {
                beforeHolder.actionButton.setText(R.string.get_lucky_num_end);
                // Someone without a number can no longer get one once closing, so the button is
                // disabled.
                beforeHolder.actionButton.setEnabled(false);
            }
            beforeHolder.luckCountField.setVisibility(View.GONE);
        }

        // The container was emptied in showState just before, so this view becomes its only child.
        container.addView(beforeHolder.getRootView());
        beforeHolder.showAmbassadors(data.luck_user);
        // Started in every pre-draw state, so the countdown to the open time shows throughout.
        beforeHolder.startNumberTimer(data.open_time);
        beforeHolder.totalAmountView.setText(context.getString(R.string.yun_ji_fen_suffix, data.open_yb));
        beforeHolder.showLuckCount(data.times, data.is_try);
        setJoinNumText(beforeHolder.joinNumView, data.join_num);
    }

    /**
     * Finished-state view, with the participant count, the total amount and a detail button.
     */
    private class EndHolder extends BaseHolder {

        View rootView = CommonUtils.inflate(context, R.layout.view_lottery_end);

        @net.tsz.afinal.a.a.c(a = R.id.lottery_machine_view)
        LotteryMachineView machineView;

        @net.tsz.afinal.a.a.c(a = R.id.end_tv_join_num)
        private TextView joinNumView;
        @net.tsz.afinal.a.a.c(a = R.id.end_btn, c = "onClick")
        private TextView detailButton;
        @net.tsz.afinal.a.a.c(a = R.id.end_tv_total_amount, c = "onClick")
        private TextView totalAmountView;

        public EndHolder() {
            FinalActivity.a(this, rootView);
            bindMachineListeners();
        }

        View getRootView() {
            return rootView;
        }

        @Override
        LotteryMachineView getMachineView() {
            return machineView;
        }

        public void onClick(View v) {
            if (v == detailButton) {
                // Opens the detail address from the last loaded result in a web page.
                BaseWebActivity.start(getActivity(), lotIndex.detail);
            } else if (v == totalAmountView) {
                Bundle bundle = new Bundle();
                bundle.putString("lot_id", lotId);
                bundle.putString("total_amount", lotIndex.open_yb);
                bundle.putInt("join_num", lotIndex.join_num);
                bundle.putInt("state", lotIndex.state);
                bundle.putBoolean("has_got_num", lotIndex.has_get_code);
                CommonUtils.launchActivity(getActivity(), AwardsDetailsActivity.class, bundle);
            }
        }

    }

    /**
     * Reuses the holder, adds its view and refreshes only the participant count and total amount.
     */
    private void showEndState(LotIndex data) {
        if (endHolder == null) {
            endHolder = new EndHolder();
        }
        container.addView(endHolder.getRootView());
        setJoinNumText(endHolder.joinNumView, data.join_num);
        endHolder.totalAmountView.setText(context.getString(R.string.yun_ji_fen_suffix, data.open_yb));
    }

    /**
     * Draws the running state: the last prize when cur_prize_lev is 1, otherwise the prize picked
     * by counting back from the end of the prizes list.
     */
    private void showRunningState(LotIndex data) {
        if (runningHolder == null) {
            runningHolder = new RunningHolder();
            // The sound switch is turned on only when the holder is first created, not on later
            // refreshes.
            runningHolder.getMachineView().setOpenSoundSwitch(true);
        }
        container.addView(runningHolder.getRootView());
        setJoinNumText(runningHolder.joinNumView, data.join_num);
        if (data.cur_prize_lev == 1) {
            //最后一个奖项
            runningHolder.getMachineView().resetFigures();
            runningHolder.updatePrizeState(true, data.is_lucky);
            // The last prize's codes are shown a character at a time, so this string needs at
            // least four characters.
            String codes = data.prizes.get(data.prizes.size() - 1).codes;
            // When the last draw is complete all four figures are set at once; otherwise the
            // machine spins and only the positions whose lucky_open flag is 1 are fixed, leaving
            // the rest for type 8 pushes.
            if (data.luck_open_done) {
                runningHolder.getMachineView().setFirstFigure(codes.substring(0, 1));
                runningHolder.getMachineView().setSecondFigure(codes.substring(1, 2));
                runningHolder.getMachineView().setThirdFigure(codes.substring(2, 3));
                runningHolder.getMachineView().setFourthFigure(codes.substring(3, 4));
                runningHolder.showFullLuckNum(codes);
            } else {
                runningHolder.getMachineView().startSpin();
                // lucky_open must hold at least four entries, one for each machine position.
                if (data.lucky_open.get(0).intValue() == 1) {
                    runningHolder.getMachineView().setFirstFigure(codes.substring(0, 1));
                }
                if (data.lucky_open.get(1).intValue() == 1) {
                    runningHolder.getMachineView().setSecondFigure(codes.substring(1, 2));
                }
                if (data.lucky_open.get(2).intValue() == 1) {
                    runningHolder.getMachineView().setThirdFigure(codes.substring(2, 3));
                }
                if (data.lucky_open.get(3).intValue() == 1) {
                    runningHolder.getMachineView().setFourthFigure(codes.substring(3, 4));
                }
            }
            String name = data.prizes.get(data.prizes.size() - 1).name;
            String yb = data.prizes.get(data.prizes.size() - 1).yb;
            runningHolder.showPrizeInfo(name, yb);
        } else {
            runningHolder.getMachineView().resetFigures();
            runningHolder.updatePrizeState(false, false);
            // Counts back from the end of the list; for example with three prizes and
            // cur_prize_lev 3 the current prize is index 0 and the next is index 1.
            int prizeIndex = data.prizes.size() - data.cur_prize_lev;
            String codes = data.prizes.get(prizeIndex).codes;
            // If the next prize has no codes yet, the end marker shows instead of the countdown;
            // otherwise the countdown runs to the next prize's open time.
            if (TextUtils.isEmpty(data.prizes.get(prizeIndex + 1).codes)) {
                runningHolder.setEndVisible(true);
            } else {
                runningHolder.startCountDown(data.prizes.get(prizeIndex + 1).open_time);
                runningHolder.setEndVisible(false);
            }
            long openTime = data.prizes.get(prizeIndex).open_time;
            // Seconds since this prize opened; showCodeDigits uses it to choose between animating
            // and showing the digits at once.
            long elapsed = TKApplication.currentTimeMillis() / 1000L - openTime;
            runningHolder.showCodeDigits(codes, elapsed);
            String name = data.prizes.get(prizeIndex).name;
            String yb = data.prizes.get(prizeIndex).yb;
            runningHolder.showPrizeInfo(name, yb);
        }
    }

    /**
     * Running-state view: a four-figure slot machine, the current prize title and amount, the
     * drawn code and the countdown to the next prize.
     */
    private class RunningHolder extends BaseHolder {

        View rootView = CommonUtils.inflate(context, R.layout.view_lottery_running);

        @net.tsz.afinal.a.a.c(a = R.id.lottery_machine_view)
        private LotteryMachineView machineView;
        @net.tsz.afinal.a.a.c(a = R.id.running_tv_title)
        private TextView titleView;
        @net.tsz.afinal.a.a.c(a = R.id.running_tv_total_amount, c = "onClick")
        private TextView totalAmountView;
        @net.tsz.afinal.a.a.c(a = R.id.running_tv_luck_num)
        private TextView luckNumView;
        @net.tsz.afinal.a.a.c(a = R.id.running_tv_more_nums, c = "onClick")
        private TextView moreNumsButton;
        @net.tsz.afinal.a.a.c(a = R.id.running_tv_end)
        private TextView endView;//截止
        @net.tsz.afinal.a.a.c(a = R.id.running_count_down)
        private View countDownView;
        @net.tsz.afinal.a.a.c(a = R.id.running_tv_next_luck_time_left)
        private TextView nextTimeLeftView;
        @net.tsz.afinal.a.a.c(a = R.id.running_tv_join_num)
        private TextView joinNumView;
        @net.tsz.afinal.a.a.c(a = R.id.running_iv_last_lot_stop, c = "onClick")
        private ImageView lastLotStopButton;
        /**
         * Full code of the current prize; the machine shows only its last four characters, and
         * this full string is shown once the figures stop.
         */
        private String currentCode;

        /**
         * Carries countdown text from countDownTimer to nextTimeLeftView.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    String countdownTxt = (String) msg.obj;
                    SpannableStringBuilder builder = buildYunJiFenSpan(countdownTxt);
                    nextTimeLeftView.setText(builder);
                }
                return true;
            }
        });

        /**
         * True while the last prize is on screen; it decides which text onAllFiguresStopped shows.
         */
        private boolean showingPrize;

        public RunningHolder() {
            FinalActivity.a(this, rootView);
            bindMachineListeners();
        }

        View getRootView() {
            return rootView;
        }

        @Override
        LotteryMachineView getMachineView() {
            return machineView;
        }

        /**
         * Empties the code label until the figures stop; for the last prize it hides the more
         * button, countdown and end marker and shows the stop button only for a lucky user.
         */
        void updatePrizeState(boolean showingPrize, boolean isLucky) {
            this.showingPrize = showingPrize;
            luckNumView.setText("");
            if (showingPrize) {
                moreNumsButton.setVisibility(View.GONE);
                countDownView.setVisibility(View.GONE);
                endView.setVisibility(View.GONE);
                if (isLucky) {
                    lastLotStopButton.setVisibility(View.VISIBLE);
                } else {
                    lastLotStopButton.setVisibility(View.GONE);
                }
            } else {
                lastLotStopButton.setVisibility(View.GONE);
            }
        }

        public void onClick(View v) {
            if (v == moreNumsButton) {
                BaseWebActivity.start(getActivity(), lotIndex.detail);
            } else if (v == lastLotStopButton) {
                // The result comes back through onEventRunEnd, which shows the lucky-number popup.
                eventManager.sendEvent(EventIds.LOTTERY_GET_LUCKY_NUM, new Object[]{lotId});
            } else if (v == totalAmountView) {
                Bundle bundle = new Bundle();
                bundle.putString("lot_id", lotId);
                bundle.putString("total_amount", lotIndex.open_yb);
                bundle.putInt("join_num", lotIndex.join_num);
                bundle.putInt("state", lotIndex.state);
                bundle.putBoolean("has_got_num", lotIndex.has_get_code);
                CommonUtils.launchActivity(getActivity(), AwardsDetailsActivity.class, bundle);
            }
        }

        void showPrizeInfo(String name, String totalAmount) {
            titleView.setText(name);
            totalAmountView.setText(context.getString(R.string.yun_ji_fen_suffix, totalAmount));
        }

        /**
         * Codes longer than 29 characters are cut to the first 30 plus "..." and the more button
         * appears; a 35-character code shows 30 characters and the button.
         */
        void showLuckNum(String luckNum) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            moreNumsButton.setVisibility(View.INVISIBLE);
            if (luckNum.length() > 29) {
                luckNum = luckNum.substring(0, 30) + "...";
                moreNumsButton.setVisibility(View.VISIBLE);
            }
            luckNumView.setText(luckNum);
            luckNumView.setVisibility(View.VISIBLE);
        }

        void showFullLuckNum(String luckNum) {
            luckNumView.setText(luckNum);
            luckNumView.setVisibility(View.VISIBLE);
        }

        private CountdownTimer countDownTimer;

        /**
         * Replaces any running countdown; ticks go through the handler to the next-prize label and
         * the end sends a refresh.
         */
        void startCountDown(long endTime) {
            if (countDownTimer != null) {
                countDownTimer.stop();
            }
            countDownTimer = new CountdownTimer(TKApplication.currentTimeMillis() / 1000, endTime) {
                @Override
                public void onTick(long secondsLeft) {
                    String countdownTxt = formatCountDown((int) secondsLeft);
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = countdownTxt;
                    handler.sendMessage(message);
                }

                @Override
                public void onFinish() {
                    eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId});
                    countDownTimer.stop();
                    countDownTimer = null;
                }
            }.start();
        }

        /**
         * Shows the last four characters of the code; within 8 seconds after opening the machine
         * spins and fixes one figure every 2 seconds, otherwise all four are set at once.
         */
        void showCodeDigits(String code, long lastOpenLuckyTimeLeft) {
            currentCode = code;
            // For code "20231234" the four figures become 1, 2, 3 and 4; a code shorter than four
            // characters throws here.
            code = code.substring(code.length() - 4, code.length());
            //开奖后8秒内逐位动画显示
            if (lastOpenLuckyTimeLeft <= 8) {
                getMachineView().startSpin();
                getMachineView().setFirstFigureDelayed(code.substring(0, 1), 2000);
                getMachineView().setSecondFigureDelayed(code.substring(1, 2), 4000);
                getMachineView().setThirdFigureDelayed(code.substring(2, 3), 6000);
                getMachineView().setFourthFigureDelayed(code.substring(3, 4), 8000);
            } else {
                getMachineView().setFirstFigure(code.substring(0, 1));
                getMachineView().setSecondFigure(code.substring(1, 2));
                getMachineView().setThirdFigure(code.substring(2, 3));
                getMachineView().setFourthFigure(code.substring(3, 4));
            }
        }

        @Override
        public void onAllFiguresStopped() {
            if (showingPrize) {
                showFullLuckNum(getMachineView().getShowCode());
            } else {
                showLuckNum(currentCode);
            }
        }

        /**
         * Exactly one of the end marker and the countdown is visible; INVISIBLE keeps the other
         * one's space.
         */
        void setEndVisible(boolean visible) {
            if (visible) {
                endView.setVisibility(View.VISIBLE);
                countDownView.setVisibility(View.INVISIBLE);
            } else {
                endView.setVisibility(View.INVISIBLE);
                countDownView.setVisibility(View.VISIBLE);
            }
        }

        void cancelCountDown() {
            if (countDownTimer != null) {
                countDownTimer.stop();
                countDownTimer = null;
            }
        }

    }

    /**
     * The flag is passed as "IsGetNum"; true is used when the user has no number and may still get
     * one.
     */
    private void openGetLuckNumActivity(boolean show) {
        Bundle bundle = new Bundle();
        bundle.putString("LotId", lotId);
        bundle.putBoolean("IsGetNum", show);
        CommonUtils.launchActivity(getActivity(), GetLuckDrawNumActivity.class, bundle);
    }

    /**
     * Null until the first successful LOTTERY_HOME result.
     */
    public LotIndex getLotIndex() {
        return lotIndex;
    }

    /**
     * Common behaviour of all three holders: wiring the machine's listeners and controlling the
     * shared background music; subclasses only supply their machine view.
     */
    private abstract class BaseHolder implements LotteryMachineView.AllFiguresStopListener, LotteryMachineView.SoundSwitchListener {

        /**
         * Records that this holder's sound switch was turned off, so resumeBgm leaves the music
         * paused; each holder keeps its own flag.
         */
        private boolean bgmPaused;

        /**
         * Must run after machineView is available, because it calls getMachineView on it.
         */
        protected void bindMachineListeners() {
            getMachineView().setOnSoundSwitchStateChangedListener(this);
            getMachineView().setAllFiguresAnimStopListener(this);
        }

        void resumeBgm() {
            if (!bgmPaused) {
                soundPlayer.resume();
            }
        }

        /**
         * Pauses regardless of bgmPaused; resumeBgm then decides whether to start again.
         */
        void pauseBgm() {
            soundPlayer.pause();
        }

        @Override
        public void onSoundOn() {
            if (soundPlayer.isPaused()) {
                soundPlayer.resume();
            } else {
                soundPlayer.play(R.raw.highest_lottery_bgm, true, false);
            }
            bgmPaused = false;
        }

        @Override
        public void onSoundOff() {
            soundPlayer.pause();
            bgmPaused = true;
        }

        @Override
        public void onAllFiguresStopped() {

        }

        abstract LotteryMachineView getMachineView();
    }


    /**
     * Single entry point for every registered event; each branch matches one numeric code.
     */
    @Override
    public void onEventRunEnd(Request request) {
        if (request.getNumericCode() == EventIds.LOTTERY_HOME) {//请求揭晓首页
            if (request.isSuccess()) {
                // Stored before showState so the click handlers of the new view read the same
                // result.
                this.lotIndex = request.findResult(LotIndex.class);
                showState(lotIndex);
            } else {
                String message = request.getErrorMessage();
                // A failed load keeps the current view and shows only a non-empty error message.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.getInstance(getActivity()).show(message);
                }
            }
        } else if (request.getNumericCode() == EventIds.LOTTERY_GET_LUCKY_NUM) {//请求最后一场领号码
            if (request.isSuccess()) {
                // The first result is expected to be a JSON object with an integer "num"; if that
                // is missing the exception is printed and no popup is shown.
                JSONObject object = (JSONObject) request.getResult(0);
                try {
                    int num = object.getInt("num");
                    if (luckyNumDialog == null) {
                        luckyNumDialog = new LuckFigurePopup();
                    }
                    luckyNumDialog.show(getActivity(), num);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (request.getNumericCode() == EventIds.LOTTERY_PUSH) {//推送通知
            // The type goes through String.valueOf first, so an Integer or a numeric String
            // parameter both parse.
            int type = Integer.parseInt(String.valueOf(request.getParam(0)));
            JSONObject object = (JSONObject) request.getParam(1);
            Log.e("kai", type + "---" + object.toString());

            try {
                if (type == 1) {//刷新界面
                    eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId});
                } else if (type == 8) {//揭晓中推送每位数的开奖结果
                    // Digit pushes are ignored until the running view has been built.
                    if (runningHolder != null) {
                        String number = object.getString("num");
                        int seq = object.getInt("seq");
                        boolean hasDone = object.getBoolean("has_done");
                        // seq 0 to 3 picks the machine position; any other value sets no figure
                        // but the done check below still runs.
                        if (seq == 0) {
                            runningHolder.getMachineView().setFirstFigure(number);
                        }
                        if (seq == 1) {
                            runningHolder.getMachineView().setSecondFigure(number);
                        }
                        if (seq == 2) {
                            runningHolder.getMachineView().setThirdFigure(number);
                        }
                        if (seq == 3) {
                            runningHolder.getMachineView().setFourthFigure(number);
                        }
                        // On the final digit the background music stops, the sound switch is
                        // hidden and the one-shot opening sound plays.
                        if (hasDone) {
                            runningHolder.showFullLuckNum(number);

                            soundPlayer.stop();
                            runningHolder.getMachineView().setShowSoundSwitch(false);
                            soundPlayer.play(R.raw.sound_open_lettery, false, true);
                        }
                    }
                } else if (type == 9) {//揭晓中抽中幸运儿
                    boolean isLuckyDog = object.getBoolean("is_winner");
                    // Only the winner sees the result dialog, whose share button uses the share
                    // fields of the last loaded result.
                    if (isLuckyDog) {
                        String name = object.getString("name");
                        String totalYunjiFen = object.getString("yb");
                        String result = name + ":" + context.getString(R.string.yun_ji_fen_suffix, totalYunjiFen);
                        GetLuckyDialog dialog = new GetLuckyDialog(getActivity());
                        dialog.showResult(true, result)
                                .setShareListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((LotteryNewActivity) getActivity()).share(lotIndex.share_txt, lotIndex.share_url, lotIndex.share_img);
                                    }
                                })
                                .show();
                    }
                    // Played for every type 9 push, winner or not.
                    soundPlayer.play(R.raw.sound_open_lettery, false, true);
                } else if (type == 10) {//刷新界面
                    eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId});
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (request.getNumericCode() == EventCodes.NETWORK_CHANGED) {

            // Refreshes only when the change left a network available.
            if (CommonUtils.isNetworkAvailable(TKApplication.getInstance())) {
                eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId});
            }

        } else if (request.getNumericCode() == EventCodes.STOP_SOUND) {
            soundPlayer.stop();
        }
    }

    /**
     * Colours the formatted participant text from its second character up to the third-from-last,
     * so the layout of the join_member_num_format resource decides which part is highlighted.
     */
    @SuppressWarnings("deprecation")
    void setJoinNumText(TextView textView, int num) {
        String title = context.getString(R.string.join_member_num_format, num);
        int i = title.length() - 3;
        SpannableStringBuilder styledTitle = new SpannableStringBuilder(title);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.
                getResources().getColor(R.color.color_luck_yellow));
        styledTitle.setSpan(colorSpan, 1, i, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(styledTitle);
    }

    /**
     * Splits seconds into hours, minutes and seconds with two digits each; 3725 gives 01, 02 and
     * 05 with the hour format, while 125 gives 02 and 05 with the minutes-only format.
     */
    private String formatCountDown(int countdown) {
        int hour = countdown / 3600;
        int minute = countdown % 3600 / 60;
        int second = countdown % 60;
        String strHour = String.format("%02d", hour);
        String strMinute = String.format("%02d", minute);
        String strSec = String.format("%02d", second);

        String result;
        if (hour == 0) {
            result = context.getString(R.string.count_down_format1, strMinute, strSec);
        } else {
            result = context.getString(R.string.count_down_format, strHour, strMinute, strSec);
        }
        return result;
    }

    @NonNull
    private SpannableStringBuilder buildYunJiFenSpan(String txt) {
        SpannableStringBuilder builder = new SpannableStringBuilder(txt);
        if (txt.contains("小时")) {
            int indexHour = txt.indexOf("小");
            int indexMinute = txt.indexOf("分");
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_luck_yellow)),
                    0, indexHour, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_luck_yellow)),
                    indexHour + 2, indexMinute, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_luck_yellow)),
                    indexMinute + 1, txt.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            int indexMinute = txt.indexOf("分");
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_luck_yellow)),
                    0, indexMinute, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_luck_yellow)),
                    indexMinute + 1, txt.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    /**
     * Shows the shared dialog with texts given as resource ids.
     */
    private void showTipDialog(int titleId, int contentId, int buttonTextId) {
        if (tipDialog == null) {
            tipDialog = new LuckDrawAlertDialog(getActivity());
        }
        tipDialog.setButtonTextRes(buttonTextId);
        tipDialog.setAlertTitleRes(titleId);
        tipDialog.setAlertContentRes(contentId);
        tipDialog.show();
    }

    /**
     * Same as showTipDialog but with title and content given as text, used when they need
     * formatted values.
     */
    private void showTipDialogText(CharSequence titleId, CharSequence contentId, int buttonTextId) {
        if (tipDialog == null) {
            tipDialog = new LuckDrawAlertDialog(getActivity());
        }
        tipDialog.setButtonTextRes(buttonTextId);
        tipDialog.setAlertTitle(titleId);
        tipDialog.setAlertContent(contentId);
        tipDialog.show();
    }
}
