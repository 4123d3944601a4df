/*
 * Shows one lottery round: it fetches the round's state and redraws a bottom button plus one of
 * four sub-views (before opening, result, highest-prize reveal, finished) inside a shared
 * container. Data enters through onEventRunEnd. A LOTTERY_HOME result is stored in lotIndex and
 * passed to showState. Pushed LOTTERY_NOTIFY messages, network recovery and the sub-views'
 * countdown timers all send LOTTERY_HOME again, so each change ends in a fresh redraw. The
 * highest-prize view spins four digits from a worker thread until server data reveals them, with
 * optional music handled by the sound helpers at the end.
 */
package com.rensatro.took.activity.home.lottery;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatro.took.CountdownTimer;
import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.activity.web.BaseWebActivity;
import com.rensatro.took.dialog.GetLuckyDialog;
import com.rensatro.took.dialog.LuckDrawAlertDialog;
import com.rensatro.took.model.LotIndex;
import com.garbenor.common.sound.SoundEffects;
import com.framework.core.EventBase;
import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.framework.core.Request;
import com.framework.core.ToastUtil;
import com.garbenor.im.IMManager;
import com.garbenor.im.ui.ImNavigator;
import com.garbenor.utils.CommonUtils;

import java.util.List;

import net.tsz.afinal.FinalActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EventRunEndListener so that onEventRunEnd receives results for the five event codes
 * subscribed in onCreate and released in onDestroy.
 */
public class LuckDrawFragment extends Fragment implements EventBase.EventRunEndListener {

    /**
     * The one action button for every state. showState re-enables it and each show method then
     * sets its text, so onClick must branch on the same lotIndex fields to match what the user
     * sees.
     */
    @net.tsz.afinal.a.a.c(a = R.id.luck_draw_tv_bot_btn, c = "onClick")
    TextView botButton;

    /**
     * Holds only the current state's sub-view root. showState empties it before a show method adds
     * a root.
     */
    @net.tsz.afinal.a.a.c(a = R.id.luck_draw_state_view_container)
    LinearLayout stateContainer;

    @net.tsz.afinal.a.a.c(a = R.id.luck_draw_tv_lottery_rule, c = "onClick")
    TextView ruleButton;

    @net.tsz.afinal.a.a.c(a = R.id.luck_draw_tv_past_lucky_record, c = "onClick")
    TextView pastRecordButton;

    /**
     * Sub-views are created lazily on first use and then reused across refreshes. Each inflates
     * its own layout once in its field initializer. onDestroy stops their timers or threads and
     * clears them.
     */
    private BeforeView beforeView;
    private EndView endView;
    private ResultView resultView;
    private HighestView highestView;

    /**
     * Read from the "LotId" argument. It is the only parameter sent with every LOTTERY_HOME and
     * LOTTERY_GET_LUCKY_NUM event.
     */
    private String lotId;
    private EventManager eventManager;
    /**
     * The latest successful LOTTERY_HOME result. It stays null until the first success and is only
     * replaced on success, so a failed refresh keeps the previous data for the click handlers.
     */
    private LotIndex lotIndex;
    /**
     * One dialog is shared by both showTip overloads, so a later tip overwrites the title, content
     * and button of an earlier one.
     */
    private LuckDrawAlertDialog tipDialog;
    private LuckFigurePopup luckyFigureHelper;
    /**
     * These match the numeric lotIndex.state values. showState switches on the literals 0 to 4
     * with the same meanings, so changing one value means changing both places.
     */
    protected final int stateNotStarted = 0;
    protected final int stateDrawing = 1;
    protected final int stateFull = 2;
    protected final int stateOpening = 3;
    protected final int stateFinished = 4;
    private SoundEffects.SoundPoolPlayer soundPlayer;
    private MediaPlayer mediaPlayer;
    /**
     * The application context is used for strings, colors, inflation and MediaPlayer.create.
     * getActivity() is used only where an Activity is passed on: dialogs, toasts and activity
     * launches.
     */
    private Context context = TKApplication.getInstance();
    /**
     * True only between pauseSound and resumeSound or stopSound. The sound switch reads it to
     * decide between resuming the paused MediaPlayer and creating a new one.
     */
    private boolean soundPaused;
    /**
     * Together with soundOn, this gates the background music that showHighestState starts on each
     * refresh.
     */
    private boolean autoPlayBgm = true;
    /**
     * Toggled by the highest view's sound switch. Once it is false, later refreshes of the highest
     * state do not restart the music.
     */
    private boolean soundOn = true;
    /**
     * Static, so the state last shown by any instance is shared by every instance and is visible
     * to other classes in the package.
     */
    protected static int lastState = 0;


    /**
     * Requires the "LotId" argument. Listeners are added here and removed in onDestroy, not tied
     * to the view lifecycle, so results can still arrive while the views exist.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lotId = getArguments().getString("LotId");
        eventManager = EventManager.getInstance();
        //查询彩票状态
        eventManager.addEventListener(EventIds.LOTTERY_HOME, this);
        // The runner is given LotIndex.class, and onEventRunEnd later reads the result back with
        // findResult(LotIndex.class).
        eventManager.registerEventRunner(EventIds.LOTTERY_HOME, new LotteryDetailRequest("lottery_home", LotIndex.class));
        //获取幸运儿号码
        eventManager.registerEventRunner(EventIds.LOTTERY_GET_LUCKY_NUM, new LotteryIdRequest("lottery_getLuckyNum"));
        eventManager.addEventListener(EventIds.LOTTERY_GET_LUCKY_NUM, this);

        // No runner is registered here for LOTTERY_NOTIFY. Its two parameters (a service code and
        // a JSONObject) come from the sender and are read in onEventRunEnd.
        eventManager.addEventListener(EventIds.LOTTERY_NOTIFY, this);
        //监听网络状态
        eventManager.addEventListener(EventCodes.NETWORK_CHANGED, this);
        // An interrupted media event stops both SoundPool and MediaPlayer playback through
        // stopSound.
        eventManager.addEventListener(EventCodes.MEDIA_INTERRUPTED, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout root's own layout_* attributes are not
        // applied. The fragment container then lays it out with default parameters.
        View view = inflater.inflate(R.layout.fragment_luck_draw, null);
        FinalActivity.a(this, view);
        return view;
    }

    @Override
    public void onResume() {
        // The state is queried again on every resume, so changes made while the fragment was away
        // are shown. Music stopped in onPause restarts through showHighestState once the result
        // arrives.
        super.onResume();
        //刷新状态
        eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId});
    }

    /**
     * Redraws the button and container from one LotIndex. The button is re-enabled first because
     * several branches disable it and the view objects are reused. States 0 to 2 share the before
     * view. State 3 picks the highest view when cur_prize_lev is 1 and the result view otherwise.
     * State 4 uses the end view.
     */
    private void showState(LotIndex lotIndex) {
        //显示按钮状态设置
        botButton.setEnabled(true);

        // The sub-view roots are reused between calls. Adding a root that still has a parent
        // throws IllegalStateException, so the container is emptied first.
        if (stateContainer.getChildCount() != 0) {
            stateContainer.removeAllViews();
        }
        lastState = lotIndex.state;
        switch (lotIndex.state) {
            case 0:
                showBeforeState(lotIndex);
                break;
            case 1:
                showBeforeState(lotIndex);
                break;
            case 2:
                showBeforeState(lotIndex);
                break;
            // Level 1 is the last prize, whose number is revealed digit by digit. Every other
            // level shows its whole code list.
            case 3:
                //判断是否是最高档,显示不同的View
                if (lotIndex.cur_prize_lev == 1) {
                    showHighestState(lotIndex);
                } else {
                    showResultState(lotIndex);
                }
                break;
            case 4:
                showEndState(lotIndex);
                break;
        }
    }

    /**
     * Shared by states 0 to 2. Only the button text, enabled flag and which countdown runs differ.
     * The users, next-open countdown, total amount, luck count and join count are filled for all
     * three.
     */
    private void showBeforeState(LotIndex lotIndex) {
        if (beforeView == null) {
            beforeView = new BeforeView();
        }
        // Not started. luckTimer runs until get_code_begin and then triggers a refresh, which
        // moves the view on to the drawing state.
        if (lotIndex.state == stateNotStarted) {
            botButton.setText(R.string.get_luck_num);
            beforeView.startLuckTimer(lotIndex.get_code_begin);
        } else if (lotIndex.state == stateDrawing) {
            //领号中
            if (lotIndex.has_get_code) {
                botButton.setText(R.string.my_luck_num);
            } else {
                botButton.setText(R.string.get_luck_num);
            }
            // While numbers are being handed out, endTimer runs to get_code_end and refreshes when
            // it expires.
            beforeView.startEndTimer(lotIndex.get_code_end);
        } else if (lotIndex.state == stateFull) {
            //已满
            if (lotIndex.has_get_code) {
                botButton.setText(R.string.my_luck_num);
            } else {
                botButton.setText(R.string.get_lucky_num_end);
                botButton.setEnabled(false);
            }
            // The full state hides the luck count row. Users who already hold a number can still
            // open their number list.
            beforeView.luckCountField.setVisibility(View.GONE);
        }
        stateContainer.addView(beforeView.getView());
        beforeView.showUsers(lotIndex.luck_user);
        // This countdown to open_time is the one shown in luckDownView. Its expiry refreshes the
        // state into the opening phase.
        beforeView.startNextTimer(lotIndex.open_time);
        beforeView.totalAmountView.setText(context.getString(R.string.yun_ji_fen_suffix, lotIndex.open_yb));
        beforeView.setLuckCount(lotIndex.times, lotIndex.is_try);
        setJoinNum(beforeView.joinNumView, lotIndex.join_num);
    }

    private void showEndState(LotIndex lotIndex) {
        if (endView == null) {
            endView = new EndView();
        }
        botButton.setText(R.string.current_lucky_record);
        stateContainer.addView(endView.getView());
        setJoinNum(endView.joinNumView, lotIndex.join_num);
        endView.totalAmountView.setText(context.getString(R.string.yun_ji_fen_suffix, lotIndex.open_yb));
    }

    /**
     * Prize levels sit in reverse order in prizes, so a level is at index size minus the level.
     * For example, with 4 prizes and cur_prize_lev 3, the current level is index 1 and the next
     * level to open is index 2. This branch is only reached with cur_prize_lev other than 1, so
     * with a level of at least 2 the next index stays within the list. If the next level has no
     * codes, the end label is shown. Otherwise a countdown runs to that level's open_time.
     */
    private void showResultState(LotIndex lotIndex) {
        if (resultView == null) {
            resultView = new ResultView();
        }
        stateContainer.addView(resultView.getView());
        setJoinNum(resultView.joinNumView, lotIndex.join_num);
        //显示当前开奖的号码
       int size= lotIndex.prizes.size() - lotIndex.cur_prize_lev;
       int nextSize=size+1;
        if (TextUtils.isEmpty(lotIndex.prizes.get(nextSize).codes)) {
            //下一档没有号码时只显示当前档的号码
            resultView.setLuckNum(lotIndex.prizes.get(size).codes);
            resultView.setEndVisible(true);
        } else {
            resultView.setLuckNum(lotIndex.prizes.get(size).codes);
            resultView.startCountDown(lotIndex.prizes.get(nextSize).open_time);
            resultView.setEndVisible(false);
        }
        // The title is "name:" followed by the level's yb amount, formatted through
        // yun_ji_fen_suffix.
        String name = lotIndex.prizes.get(size).name;
        String yb=lotIndex.prizes.get(size).yb;
        resultView.titleView.setText(name+":"+context.getString(R.string.yun_ji_fen_suffix, yb));

        // Only users who hold numbers can act. Others see a disabled button.
        if (lotIndex.has_get_code) {
            botButton.setText(R.string.my_luck_num);
        } else {
            botButton.setText(R.string.get_lucky_num_end);
            botButton.setEnabled(false);
        }
    }

    /**
     * The last prize entry is level 1, and its codes are read as four characters for the
     * thousands, hundreds, tens and units views. For example, codes "4821" with lucky_open
     * [1,1,0,0] fixes 4 and 8 while the last two digits keep spinning. When luck_open_done is
     * true, all four are fixed, the full number is shown and music stops.
     */
    private void showHighestState(LotIndex lotIndex) {
        if (highestView == null) {
            highestView = new HighestView();
        }
        stateContainer.addView(highestView.getView());
        setJoinNum(highestView.joinNumView, lotIndex.join_num);
        // A lucky user who has not yet drawn gets the draw button. After luck_info_opened is 1,
        // the button shows their drawn figure and is disabled.
        if (lotIndex.is_lucky) {
            if (lotIndex.luck_info_opened == 1) {   //已经开奖了幸运儿号码
                botButton.setText(context.getString(R.string.you_has_got_lucky_figure, lotIndex.luck_info_num));
                botButton.setEnabled(false);
            } else {
                botButton.setText(R.string.draw_lucky_figure);
            }
        } else {

            if (lotIndex.has_get_code) {
                botButton.setText(R.string.my_luck_num);
            } else {
                botButton.setText(R.string.get_lucky_num_end);
                botButton.setEnabled(false);
            }
        }
        String lastCodes=lotIndex.prizes.get(lotIndex.prizes.size() - 1).codes;
        if (lotIndex.luck_open_done) {
            highestView.revealKilobit(lastCodes.substring(0,1));
            highestView.revealHundreds(lastCodes.substring(1,2));
            highestView.revealDecade(lastCodes.substring(2,3));
            highestView.revealUnit(lastCodes.substring(3,4));
            highestView.showLuckNum();
            stopSound();
        } else {
            // The worker loop keeps ticking until every reveal flag is false. The reveals below,
            // or later service-8 notifications, clear those flags.
            highestView.startSpin();
            //是否播放音乐
            if (autoPlayBgm && soundOn) {
                playSound(R.raw.highest_lottery_bgm, true, false);
                highestView.soundSwitch.setVisibility(View.VISIBLE);
            }
            //判断位数是否开完
            if (lotIndex.lucky_open.get(0) == 1) {
                highestView.revealKilobit(lastCodes.substring(0,1));
            }
            if (lotIndex.lucky_open.get(1) == 1) {
                highestView.revealHundreds(lastCodes.substring(1,2));
            }
            if (lotIndex.lucky_open.get(2) == 1) {
                highestView.revealDecade(lastCodes.substring(2,3));
            }
            if (lotIndex.lucky_open.get(3) == 1) {
                highestView.revealUnit(lastCodes.substring(3,4));
            }
        }
    }

    /**
     * The bottom button's action mirrors the text the show methods set for the same state. The
     * rule and record buttons open URLs taken from lotIndex.
     */
    public void onClick(View v) {
        // Every branch reads lotIndex, so nothing happens before the first successful LOTTERY_HOME
        // result.
        if (lotIndex == null) {
            return;
        }
        if (v == botButton) {
            if (lotIndex.state == stateNotStarted) {
                // get_code_begin is in seconds and the app time in milliseconds. For example, 1000
                // seconds left is shown as 16 minutes and 40 seconds. If the time has already
                // passed while the state still says not started, a refresh is sent instead of the
                // tip.
                long leftSecond = lotIndex.get_code_begin - TKApplication.getCurrentTime() / 1000;
                if (leftSecond <= 0) {
                    eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId});
                } else {
                    long left = leftSecond / 60;
                    long right = leftSecond % 60;
                    showTip(context.getString(R.string.get_lucky_num_left_time, left, right), "", R.string.sure);
                }
            } else if (lotIndex.state == stateDrawing) {
                if (lotIndex.has_get_code) {
                    openGetNumActivity(false);
                } else {
                    // A free-trial user with no draws left gets a tip instead of the get-number
                    // screen.
                    if (lotIndex.is_try && lotIndex.times == 0) {
                        showTip(context.getString(R.string.free_luck_count_finish), "", R.string.sure);
                    } else {
                        openGetNumActivity(true);
                    }
                }
            } else if (lotIndex.state == stateFull) {
                openGetNumActivity(false);
            } else if (lotIndex.state == stateOpening) {
                if (lotIndex.cur_prize_lev == 1) {
                    if (lotIndex.is_lucky) {
                        // Asks the server for this user's lucky figure. The JSON reply is handled
                        // in onEventRunEnd, which disables the button and shows the figure popup.
                        eventManager.sendEvent(EventIds.LOTTERY_GET_LUCKY_NUM, new Object[]{lotId});
                    } else {
                        openGetNumActivity(false);
                    }
                } else {
                    openGetNumActivity(false);
                }
            } else if (lotIndex.state == stateFinished) {
                BaseWebActivity.start(getActivity(), lotIndex.detail);
            }
        } else if (v == ruleButton) {
            BaseWebActivity.start(getActivity(), lotIndex.rule_url);
        } else if (v == pastRecordButton) {
            BaseWebActivity.start(getActivity(), lotIndex.records);
        }
    }

    /**
     * 打开领号界面界面
     *
     * @param isGetNum 是否生成接口 false是查看
     */
    private void openGetNumActivity(boolean isGetNum) {
        // IsGetNum true asks the next screen to take a new number; false only shows the numbers
        // already held.
        Bundle bundle = new Bundle();
        bundle.putString("LotId", lotId);
        bundle.putBoolean("IsGetNum", isGetNum);
        CommonUtils.launchActivity(getActivity(), GetLuckDrawNumActivity.class, bundle);
    }

    /**
     * Dispatches on the event code. Only LOTTERY_HOME replaces lotIndex. The other codes either
     * send LOTTERY_HOME again, update the highest view or button in place, or stop sound.
     */
    @Override
    public void onEventRunEnd(Request request) {
        if (request.getNumericCode() == EventIds.LOTTERY_HOME) {
            if (request.isSuccess()) {
                lotIndex = request.findResult(LotIndex.class);
                showState(lotIndex);
            } else {
                // A failed refresh leaves the current views as they are. A toast appears only when
                // the request has a non-empty message.
                String err = request.getErrorMessage();
                if (!TextUtils.isEmpty(err)) {
                    ToastUtil.getInstance(getActivity()).show(err);
                }
            }
        } else if (request.getNumericCode() == EventIds.LOTTERY_GET_LUCKY_NUM) {
            if (request.isSuccess()) {
                // Result 0 is a JSONObject with an int "num". If "num" is missing, the
                // JSONException is caught and the button keeps its previous state.
                JSONObject jsonObject = (JSONObject) request.getResult(0);
                try {
                    int num = jsonObject.getInt("num");
                    botButton.setText(context.getString(R.string.you_has_got_lucky_figure, num));
                    botButton.setEnabled(false);
                    // The figure popup is created once and reused for later draws.
                    if (luckyFigureHelper == null) {
                        luckyFigureHelper = new LuckFigurePopup();
                    }
                    luckyFigureHelper.show(getActivity(), num);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (request.getNumericCode() == EventIds.LOTTERY_NOTIFY) {
            // Parameter 0 goes through String.valueOf before parsing, so either a number or
            // numeric text is accepted. Parameter 1 is the JSON body. Services 1 and 10 trigger a
            // refresh, 8 reveals a digit, and 9 reports whether this user won. Other codes are
            // ignored.
            int service = Integer.parseInt(String.valueOf(request.getParam(0)));
            JSONObject jsonObject = (JSONObject) request.getParam(1);
            Log.e("tian", service + "---" + jsonObject.toString());
            try {
                if (service == 1) {
                    //彩票状态
                    eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId});
                } else if (service == 8) {
                    //开号过程
                    if (highestView != null) {
                        // Service 8 is ignored until the highest view has been created. seq 0 to 3
                        // maps to the thousands, hundreds, tens and units digits, matching the
                        // order used in showHighestState.
                        String num = jsonObject.getString("num");
                        int seq = jsonObject.getInt("seq");
                        boolean isDone = jsonObject.getBoolean("has_done");
                        if (seq == 0) {
                            highestView.revealKilobit(num);
                        }
                        if (seq == 1) {
                            highestView.revealHundreds(num);
                        }

                        if (seq == 2) {
                            highestView.revealDecade(num);
                        }
                        if (seq == 3) {
                            highestView.revealUnit(num);
                        }
                        // On the final digit, the number line is filled only if all four digits
                        // have been revealed. The loop music then gives way to a one-shot
                        // SoundPool effect.
                        if (isDone) {
                            highestView.showLuckNum();
                            stopSound();
                            highestView.soundSwitch.setVisibility(View.INVISIBLE);
                            playSound(R.raw.sound_open_lettery, false, true);
                        }
                    }
                } else if (service == 9) {
                    //自己是否中奖
                    boolean isLucky = jsonObject.getBoolean("is_winner");
                    if (isLucky) {
                        String name = jsonObject.getString("name");
                        String yb = jsonObject.getString("yb");
                        String result = name + ":" + context.getString(R.string.yun_ji_fen_suffix, yb);
                        // The share tap casts the host to LotteryActivity, so this fragment must
                        // live in that activity for sharing to work. It reads lotIndex at tap
                        // time, not at dialog time.
                        new GetLuckyDialog(getActivity()).showResult(true, result).setShareListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((LotteryActivity) getActivity()).share(lotIndex.share_txt, lotIndex.share_url, lotIndex.share_img);
                            }
                        }).show();
                    }
                    playSound(R.raw.sound_open_lettery, false, true);
                } else if (service == 10) {
                    eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId});
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (request.getNumericCode() == EventCodes.NETWORK_CHANGED) {
            // When connectivity returns, the state is queried again. Losing the network does
            // nothing here.
            if (CommonUtils.isNetworkAvailable(TKApplication.getInstance())) {
                eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId});
            }
        } else if (request.getNumericCode() == EventCodes.MEDIA_INTERRUPTED) {
            stopSound();
        }
    }

    @Override
    public void onPause() {
        // Stops and releases the players so no audio continues off screen. Resuming recreates the
        // music through the refresh in onResume.
        stopSound();
        super.onPause();
    }

    /**
     * Cleans up the sub-views before unregistering the listeners. Timers are stopped so their
     * onFinish no longer sends refreshes, and the spin loop and its thread are ended.
     */
    @Override
    public void onDestroy() {

        if (beforeView != null) {
            beforeView.cancelTimers();
            beforeView = null;
        }

        if (endView != null) {
            endView = null;
        }

        if (highestView != null) {
            // Clearing the volatile flag lets the worker loop exit after its current sleep.
            // Quitting the looper then ends the HandlerThread.
            highestView.spinning = false;
            highestView.workerHandler.getLooper().quit();
            highestView = null;
        }

        if (resultView != null) {
            resultView.cancelCountDown();
            resultView = null;
        }
        eventManager.removeEventListener(EventIds.LOTTERY_HOME, this);
        eventManager.removeEventListener(EventIds.LOTTERY_NOTIFY, this);
        eventManager.removeEventListener(EventIds.LOTTERY_GET_LUCKY_NUM, this);
        eventManager.removeEventListener(EventCodes.NETWORK_CHANGED, this);
        eventManager.removeEventListener(EventCodes.MEDIA_INTERRUPTED, this);
        super.onDestroy();
    }


    /**
     * 最终的总人数View
     */
    private class EndView {

        /**
         * Field initializers run before the constructor body, so rootView already exists when the
         * constructor passes it on.
         */
        View rootView = CommonUtils.inflate(context, R.layout.view_luck_draw_end);

        @net.tsz.afinal.a.a.c(a = R.id.luck_end_tv_total_amount)
        TextView totalAmountView;

        @net.tsz.afinal.a.a.c(a = R.id.luck_end_tv_join_num)
        TextView joinNumView;

        @net.tsz.afinal.a.a.c(a = R.id.luck_end_tv_more, c = "onClick")
        TextView moreButton;

        EndView() {
            FinalActivity.a(this, rootView);
        }

        View getView() {
            return rootView;
        }

        /**
         * Opens the awards details screen with the round id, total amount, join count, state and
         * number flag. ResultView and BeforeView build the same bundle keys.
         */
        public void onClick(View v) {
            if (v == moreButton) {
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
     * Shows the level-1 number as four digit views. A worker thread loops a counter from 0 to 9
     * every 100 ms and hands each value to spinHandler, which writes offset digits into the views
     * that are still spinning. For example, counter 8 shows units 1, tens 0, hundreds 9 and
     * thousands 8. Each reveal method clears one spin flag and writes the real digit. When all
     * four flags are clear, the loop stops and the music ends.
     */
    private class HighestView {
        private Handler workerHandler;
        View rootView = CommonUtils.inflate(context, R.layout.view_luck_draw_highest);

        @net.tsz.afinal.a.a.c(a = R.id.luck_draw_highest_tv_unit)
        TextView unitView;

        @net.tsz.afinal.a.a.c(a = R.id.luck_draw_highest_tv_decade)
        TextView decadeView;

        @net.tsz.afinal.a.a.c(a = R.id.luck_draw_highest_tv_hundreds_place)
        TextView hundredsView;

        @net.tsz.afinal.a.a.c(a = R.id.luck_draw_highest_tv_kilobit)
        TextView kilobitView;

        @net.tsz.afinal.a.a.c(a = R.id.luck_draw_highest_tv_join_num)
        TextView joinNumView;

        @net.tsz.afinal.a.a.c(a = R.id.luck_draw_highest_luck_num)
        TextView luckNumView;

        @net.tsz.afinal.a.a.c(a = R.id.luck_draw_highest_sound_switch, c = "onClick")
        ImageView soundSwitch;

        /**
         * Volatile because the worker loop reads it while it is cleared from another thread, in
         * spinHandler or onDestroy.
         */
        volatile boolean spinning;
        /**
         * These flags are only read and written by the reveal methods, showLuckNum and
         * spinHandler, all on the thread that owns spinHandler's looper. Once cleared, a flag is
         * never set back to true, so a reused view keeps revealed digits fixed.
         */
        boolean spinUnit = true;
        boolean spinDecade = true;
        boolean spinHundreds = true;
        boolean spinKilobit = true;

        HighestView() {
            FinalActivity.a(this, rootView);
            // Each HighestView owns a HandlerThread, and onDestroy quits its looper. The spin
            // runnable runs there so its sleep loop does not block the UI thread.
            HandlerThread childThread = new HandlerThread("childThread");
            childThread.start();
            workerHandler = new Handler(childThread.getLooper());
        }

        View getView() {
            return rootView;
        }

        /**
         * Toggles the music. When sound is on, it pauses the MediaPlayer. When sound is off, it
         * resumes the paused player or starts a new loop if nothing is paused. The icon changes
         * before soundOn is flipped, so the branch reflects the state before the tap.
         */
        public void onClick(View v) {
            if (v == soundSwitch) {
                if (soundOn) {
                    soundSwitch.setImageResource(R.mipmap.icon_voice_control_suspend);
                    pauseSound();
                } else {
                    soundSwitch.setImageResource(R.mipmap.icon_voice_control_play);
                    if (soundPaused) {
                        resumeSound();
                    } else {
                        playSound(R.raw.highest_lottery_bgm, true, false);
                    }
                }
                soundOn = !soundOn;
            }
        }

        void startSpin() {
            spinning = true;
            // The first tick comes after 700 ms. The runnable then occupies the worker thread
            // until spinning is false.
            workerHandler.postDelayed(spinRunnable, 700);
        }

        void revealUnit(String num) {
            spinUnit = false;
            unitView.setText(num);
        }

        void revealDecade(String num) {
            spinDecade = false;
            decadeView.setText(num);
        }

        void revealHundreds(String num) {
            spinHundreds = false;
            hundredsView.setText(num);
        }

        void revealKilobit(String num) {
            spinKilobit = false;
            kilobitView.setText(num);
        }

        /**
         * Composes the number only after all four digits are fixed, reading them back from the
         * views in thousands-to-units order. Otherwise it leaves the line unchanged.
         */
        void showLuckNum() {
            if (!spinUnit && !spinDecade && !spinHundreds && !spinKilobit) {
                String num = kilobitView.getText().toString() + hundredsView.getText().toString()+decadeView.getText().toString() + unitView.getText().toString();
                luckNumView.setText(context.getString(R.string.luck_num) + ":" + num);
            }
        }

        private Runnable spinRunnable = new Runnable() {

            @Override
            public void run() {
                // Each tick sends a message to the handler and then sleeps 100 ms, so the digits
                // change about ten times a second. The counter wraps from 9 to 0.
                int i = 0;
                while (spinning) {
                    Message message = spinHandler.obtainMessage(0);
                    message.arg1 = i;
                    spinHandler.sendMessage(message);
                    ++i;
                    if (i > 9) {
                        i = 0;
                    }

                    //睡眠
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        /**
         * Built with only a callback, so it binds to the looper of the thread that constructs the
         * HighestView. The digit views are written there, never on the worker thread.
         */
        private Handler spinHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                int num = msg.arg1;
                if (spinUnit) {
                    int nextNum = (num + 3) % 10;
                    unitView.setText(String.valueOf(nextNum));
                }
                if (spinDecade) {
                    int nextNum = (num + 2) % 10;
                    decadeView.setText(String.valueOf(nextNum));
                }
                if (spinHundreds) {
                    int nextNum = (num + 1) % 10;
                    hundredsView.setText(String.valueOf(nextNum));
                }
                if (spinKilobit) {
                    kilobitView.setText(String.valueOf(num));
                }
                // This check runs on every tick, so the loop and music stop even when the last
                // reveal came from showHighestState rather than a service-8 notice.
                if (!spinUnit && !spinDecade && !spinHundreds&&!spinKilobit) {
                    spinning = false;
                    stopSound();
                }
                return true;
            }
        });
    }


    /**
     * 开奖后显示开奖号码和倒计时
     */
    private class ResultView {
        View rootView = CommonUtils.inflate(context, R.layout.view_luck_draw_result);

        @net.tsz.afinal.a.a.c(a = R.id.luck_draw_result_tv_title)
        TextView titleView;

        @net.tsz.afinal.a.a.c(a = R.id.luck_draw_result_tv_luck_num)
        TextView luckNumView;


        @net.tsz.afinal.a.a.c(a = R.id.luck_draw_result_tv_more_nums, c = "onClick")
        TextView moreNumsButton;

        @net.tsz.afinal.a.a.c(a = R.id.luck_draw_result_tv_end)
        TextView endView;

        @net.tsz.afinal.a.a.c(a = R.id.luck_draw_result_count_down)
        View countDownView;

        @net.tsz.afinal.a.a.c(a = R.id.luck_draw_result_tv_next_luck_time_left)
        TextView nextLuckTimeView;

        @net.tsz.afinal.a.a.c(a = R.id.luck_draw_result_tv_join_num)
        TextView joinNumView;

        @net.tsz.afinal.a.a.c(a = R.id.luck_draw_result_tv_more, c = "onClick")
        TextView moreButton;

        private CountdownTimer timer;

        /**
         * onTick hands the formatted text to this handler instead of setting the view directly.
         * The handler colors the text with colorLuckText.
         */
        private Handler countDownHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 1) {
                    String text = (String) message.obj;
                    SpannableStringBuilder ssb = colorLuckText(text);
                    nextLuckTimeView.setText(ssb);
                }
                return true;
            }
        });

        ResultView() {
            FinalActivity.a(this, rootView);
        }

        View getView() {
            return rootView;
        }

        public void onClick(View v) {
            if (v == moreButton) {
                Bundle bundle = new Bundle();
                bundle.putString("lot_id", lotId);
                bundle.putString("total_amount", lotIndex.open_yb);
                bundle.putInt("join_num", lotIndex.join_num);
                bundle.putInt("state", lotIndex.state);
                bundle.putBoolean("has_got_num", lotIndex.has_get_code);
                CommonUtils.launchActivity(getActivity(), AwardsDetailsActivity.class, bundle);
            } else if (v == moreNumsButton) { //查看更多号码
                BaseWebActivity.start(getActivity(), lotIndex.detail);
            }
        }

        /**
         * Strings longer than 29 characters are cut to their first 30 characters plus "...", and
         * the more-numbers link appears. For example, a 45-character list shows 30 characters and
         * the link. Shorter lists hide the link again, so reuse stays consistent.
         */
        void setLuckNum(String luckNum) {
            moreNumsButton.setVisibility(View.INVISIBLE);
            if (luckNum.length() > 29) {
                //截取前30个字符展示
                luckNum = luckNum.substring(0, 30) + "...";
                moreNumsButton.setVisibility(View.VISIBLE);
            }
            luckNumView.setText(luckNum);
        }

        /**
         * Any earlier timer is stopped first so only one countdown writes to the view. Time runs
         * from the current second to nextOpenTime, both in seconds. On finish, the next level is
         * fetched and the timer is cleared.
         */
        void startCountDown(long nextOpenTime) {
            if (timer != null) {
                timer.stop();
            }
            timer = new CountdownTimer(TKApplication.getCurrentTime() / 1000, nextOpenTime) {
                @Override
                public void onTick(long sureTime) {
                    String text = formatCountDown((int) sureTime);
                    Message message = countDownHandler.obtainMessage();
                    message.what = 1;
                    message.obj = text;
                    countDownHandler.sendMessage(message);
                }

                @Override
                public void onFinish() {
                    //下一档开始刷新状态
                    eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId});
                    timer.stop();
                    timer = null;
                }
            }.start();
        }

        /**
         * INVISIBLE rather than GONE keeps both views' space, so switching between the end label
         * and the countdown does not shift the layout.
         */
        void setEndVisible(boolean isLastGear) {
            if (isLastGear) {
                endView.setVisibility(View.VISIBLE);
                countDownView.setVisibility(View.INVISIBLE);
            } else {
                endView.setVisibility(View.INVISIBLE);
                countDownView.setVisibility(View.VISIBLE);
            }
        }

        void cancelCountDown() {
            if (timer != null) {
                timer.stop();
                timer = null;
            }
        }
    }

    /**
     * Before-opening view with three countdowns. luckTimer runs to the start of number taking,
     * endTimer to its end, and nextTimer to the opening time. Only nextTimer updates the screen,
     * while all three refresh the state when they finish. cancelTimers stops whichever are
     * running.
     */
    private class BeforeView {
        private LinearLayout.LayoutParams userParams;

        @net.tsz.afinal.a.a.c(a = R.id.luck_before_tv_total_amount)
        TextView totalAmountView;

        @net.tsz.afinal.a.a.c(a = R.id.luck_before_tv_join_num)
        TextView joinNumView;

        @net.tsz.afinal.a.a.c(a = R.id.luck_before_tv_ambassador, c = "onClick")
        TextView ambassadorButton;

        @net.tsz.afinal.a.a.c(a = R.id.luck_before_user_container)
        LinearLayout userContainer;

        @net.tsz.afinal.a.a.c(a = R.id.luck_before_tv_luck_down)
        TextView luckDownView;

        @net.tsz.afinal.a.a.c(a = R.id.luck_before_tv_count_desc)
        TextView countDescView;

        @net.tsz.afinal.a.a.c(a = R.id.luck_before_luck_count_field)
        View luckCountField;

        @net.tsz.afinal.a.a.c(a = R.id.luck_before_tv_luck_count, c = "onClick")
        TextView luckCountView;

        @net.tsz.afinal.a.a.c(a = R.id.luck_before_tv_more, c = "onClick")
        TextView moreButton;

        View rootView = CommonUtils.inflate(context, R.layout.view_luck_draw_before);

        private Handler countDownHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 1) {
                    String text = (String) message.obj;
                    SpannableStringBuilder ssb = colorLuckText(text);
                    luckDownView.setText(ssb);
                }
                return true;
            }
        });

        private CountdownTimer luckTimer;
        private CountdownTimer endTimer;
        private CountdownTimer nextTimer;

        BeforeView() {
            FinalActivity.a(this, rootView);
            initUserParams();
        }

        View getView() {
            return rootView;
        }

        public void onClick(View v) {
            if (v == ambassadorButton) {
                showTip(R.string.what_is_lucky_ambassador, R.string.lucky_ambassador_desc, R.string.i_know);
            } else if (v == luckCountView) {
                if (lotIndex != null) {
                    if (lotIndex.is_try) {
                        showTip(R.string.what_is_free_luck_count, R.string.what_is_free_luck_count_desc, R.string.i_know);
                    } else {
                        showTip(context.getString(R.string.how_to_get_luck_count), context.getString(R.string.how_to_get_luck_count_desc, lotIndex.order_min_yb), R.string.i_know);
                    }
                }
            } else if (v == moreButton) {
                if (lotIndex != null) {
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
         * Each user entry loads its avatar with a default placeholder. A tap opens a chat through
         * ImNavigator, except for entries whose id is "0".
         */
        private View buildUserView(final LotIndex.LuckUser luckUser) {
            View inflate = CommonUtils.inflate(context, R.layout.view_luck_user_info);
            ImageView ivAvatar = (ImageView) inflate.findViewById(R.id.user_info_iv_avatar);
            TextView tvLuckNum = (TextView) inflate.findViewById(R.id.user_info_tv_luck_num);
            TKApplication.loadImage(ivAvatar, luckUser.thumb_pic, R.mipmap.default_avatar);
            tvLuckNum.setText(luckUser.name);
            inflate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!TextUtils.equals(luckUser.id, "0"))
                        ImNavigator.launch(getActivity(), 6, luckUser.id, luckUser.name);
                }
            });
            return inflate;
        }

        /**
         * The list is cleared first because the view is reused across refreshes. An empty list
         * leaves the row empty.
         */
        void showUsers(List<LotIndex.LuckUser> list) {
            userContainer.removeAllViews();
            for (LotIndex.LuckUser user : list) {
                userContainer.addView(buildUserView(user), userParams);
            }
        }

        /**
         * A zero width with weight 1 gives each user entry an equal share of the row's width.
         */
        private void initUserParams() {
            userParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            userParams.weight = 1.0f;
            userParams.gravity = Gravity.CENTER;
        }

        /**
         * The color span covers everything except the last character of the formatted count. For
         * example, in a three-character text the first two characters are colored.
         */
        void setLuckCount(int count, boolean isFree) {
            if (isFree) {
                countDescView.setText(R.string.draw_luck_free_count);
            } else {
                countDescView.setText(R.string.draw_luck_count);
            }
            String luckCountText = context.getString(R.string.count_format, count);
            SpannableStringBuilder ssb = new SpannableStringBuilder(luckCountText);
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_luck_yellow)), 0, luckCountText.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            luckCountView.setText(ssb);
        }

        /**
         * The tick only logs. On finish, the refresh moves the round out of the not-started state,
         * and the timer stops and clears itself.
         */
        void startLuckTimer(long leftTime) {
            if (luckTimer != null) {
                luckTimer.stop();
            }
            luckTimer = new CountdownTimer(TKApplication.getCurrentTime() / 1000, leftTime) {
                @Override
                public void onTick(long surplusTime) {
                    Log.e("tian", "开始领号剩余时间：" + surplusTime + "s");
                }

                @Override
                public void onFinish() {
                    //时间到后刷新当前状态
                    eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId});
                    luckTimer.stop();
                    luckTimer = null;
                }
            }.start();
        }

        /**
         * Runs to get_code_end in seconds and only logs each tick. On finish it refreshes the
         * state, as luckTimer does.
         */
        void startEndTimer(long leftTime) {
            if (endTimer != null) {
                endTimer.stop();
            }
            endTimer = new CountdownTimer(TKApplication.getCurrentTime() / 1000, leftTime) {
                @Override
                public void onTick(long surplusTime) {
                    Log.d("tian", "结束领号剩余时间：" + surplusTime + "s");
                }

                @Override
                public void onFinish() {
                    //时间到后刷新当前状态
                    eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId});
                    endTimer.stop();
                    endTimer = null;
                }
            }.start();
        }

        /**
         * The only BeforeView timer that updates the screen. Each tick is formatted and passed
         * through countDownHandler to luckDownView.
         */
        void startNextTimer(long leftTime) {
            if (nextTimer != null) {
                nextTimer.stop();
            }
            nextTimer = new CountdownTimer(TKApplication.getCurrentTime() / 1000, leftTime) {
                @Override
                public void onTick(long sureTime) {
                    String text = formatCountDown((int) sureTime);
                    Message message = countDownHandler.obtainMessage();
                    message.what = 1;
                    message.obj = text;
                    countDownHandler.sendMessage(message);
                }

                @Override
                public void onFinish() {
                    //时间到后刷新当前状态
                    eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId});
                    nextTimer.stop();
                    nextTimer = null;
                }
            }.start();
        }

        /**
         * Each timer is stopped and cleared independently, so timers that never started or already
         * finished are skipped.
         */
        void cancelTimers() {
            if (luckTimer != null) {
                luckTimer.stop();
                luckTimer = null;
            }
            if (endTimer != null) {
                endTimer.stop();
                endTimer = null;
            }
            if (nextTimer != null) {
                nextTimer.stop();
                nextTimer = null;
            }
        }
    }

    /**
     * The colored span runs from index 1 to three characters before the end. For example, a
     * 10-character text has indices 1 to 6 colored, leaving the first character and the last three
     * plain.
     */
    void setJoinNum(TextView tv, int num) {
        String text = context.getString(R.string.join_member_num_format, num);
        int rightIndex = text.length() - 3;
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_luck_yellow)), 1, rightIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(ssb);
    }

    /**
     * Splits seconds into two-digit fields and drops the hour field when it is zero. For example,
     * 3725 gives 01, 02 and 05 with count_down_format, while 125 gives 02 and 05 with
     * count_down_format1.
     */
    private String formatCountDown(int sureTime) {
        int hour = sureTime / 3600;
        int minute = sureTime % 3600 / 60;
        int second = sureTime % 60;
        if (hour == 0) {
            return context.getString(R.string.count_down_format1, String.format("%02d", minute), String.format("%02d", second));
        } else {
            return context.getString(R.string.count_down_format, String.format("%02d", hour), String.format("%02d", minute), String.format("%02d", second));
        }
    }

    /***
     * 颜色渲染文本
     * @param text
     */
    private SpannableStringBuilder colorLuckText(String text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        if (text.contains("小时")) {
            int leftIndex = text.indexOf("小");
            int middleIndex = text.indexOf("分");
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_luck_yellow)), 0, leftIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_luck_yellow)), leftIndex + 2, middleIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_luck_yellow)), middleIndex + 1, text.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            int middleIndex = text.indexOf("分");
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_luck_yellow)), 0, middleIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_luck_yellow)), middleIndex + 1, text.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return ssb;
    }

    /**
     * Resource-id variant. The CharSequence overload below takes text that is already formatted,
     * such as the remaining time in onClick.
     */
    private void showTip(int alertTitle, int alertContent, int buttonTextRes) {
        if (tipDialog == null) {
            tipDialog = new LuckDrawAlertDialog(getActivity());
        }
        tipDialog.setButtonTextRes(buttonTextRes);
        tipDialog.setAlertTitleRes(alertTitle);
        tipDialog.setAlertContentRes(alertContent);
        tipDialog.show();
    }

    private void showTip(CharSequence alertTitle, CharSequence alertContent, int buttonTextRes) {
        if (tipDialog == null) {
            tipDialog = new LuckDrawAlertDialog(getActivity());
        }
        tipDialog.setButtonTextRes(buttonTextRes);
        tipDialog.setAlertTitle(alertTitle);
        tipDialog.setAlertContent(alertContent);
        tipDialog.show();
    }

    /**
     * 播放音效：短音效用SoundPool，其余用MediaPlayer；应用在后台时不播放
     */
    private void playSound(int resid, boolean isLoop, boolean isChop) {
        if (!IMManager.isAppInBackground(context)) {
            if (isChop) {
                if (soundPlayer == null) {
                    soundPlayer = new SoundEffects.SoundPoolPlayer();
                } else {
                    stopSound();
                }

                if (isLoop) {
                    soundPlayer.playResource(resid,
                            new SoundEffects.LoopPlayStrategy());
                } else {
                    soundPlayer.playResource(resid);
                }
            } else {
                stopSound();
                // The previous player was released just above, so at most one MediaPlayer exists
                // at a time.
                mediaPlayer = MediaPlayer.create(context, resid);
                mediaPlayer.setLooping(isLoop);
                mediaPlayer.start();
            }
        }
    }

    /**
     * Releases both players. Only mediaPlayer is set to null, and soundPaused is reset only when a
     * MediaPlayer existed.
     */
    private void stopSound() {
        if (soundPlayer != null) {
            soundPlayer.release();
        }

        if (mediaPlayer != null) {
            soundPaused = false;
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    /**
     * Pauses only a player that is actually playing and not already paused, so soundPaused is true
     * only for a paused, still-held MediaPlayer.
     */
    private void pauseSound() {
        if (mediaPlayer != null && mediaPlayer.isPlaying() && !soundPaused) {
            mediaPlayer.pause();
            soundPaused = true;
        }
    }

    /**
     * Restarts the held MediaPlayer from where it paused and clears the flag. Without a paused
     * player, nothing happens.
     */
    private void resumeSound() {
        if (mediaPlayer != null && soundPaused) {
            mediaPlayer.start();
            soundPaused = false;
        }
    }

}
