/*
 * Shows the current merchant's lottery as one of three swappable views (before the draw, drawing,
 * finished) inside a single FrameLayout. It also plays background music and a draw sound effect
 * through bgmPlayer. Data flows in one loop: onResume asks HomeDataManager for home data,
 * onLotIndexLoaded stores the lot id and sends LOTTERY_HOME, and onEventRunEnd keeps the LotIndex
 * result and hands it to showState, which picks a view by LotIndex.state. Countdown timers inside
 * the views and LOTTERY_PUSH events either send that request again or write single digits straight
 * into the running view's machine. The resumed and soundEnabled flags are shared by all the views
 * and decide when music plays. Every listener added in onCreate is removed in onDestroy.
 */
package com.rensatro.took.activity.home.newlot;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.CountdownTimer;
import com.rensatro.took.EventIds;
import com.rensatro.took.MerchantManager;
import com.rensatro.took.HomeDataManager;
import com.rensatro.took.NoDoubleClickListener;
import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.activity.home.HomeNewActivity;
import com.rensatro.took.activity.home.lottery.AwardsDetailsActivity;
import com.rensatro.took.activity.home.lottery.GetLuckDrawNumActivity;
import com.rensatro.took.activity.home.lottery.LotteryDetailRequest;
import com.rensatro.took.activity.home.lottery.LotteryIdRequest;
import com.rensatro.took.activity.home.lottery.LuckFigurePopup;
import com.rensatro.took.activity.web.BaseWebActivity;
import com.rensatro.took.dialog.CountdownDialog;
import com.rensatro.took.dialog.GetLuckyDialog;
import com.rensatro.took.dialog.LuckDrawAlertDialog;
import com.rensatro.took.model.LotIndex;
import com.garbenor.audio.RecordManager;
import com.framework.core.EventBase;
import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.framework.core.Request;
import com.framework.core.ToastUtil;
import com.garbenor.utils.CommonUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.a.a.c;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives home-data callbacks, merchant changes and every EventManager result, so
 * all of them funnel into the same lotId and lotIndex fields.
 */
public class LotteryNewFragment extends Fragment implements HomeDataManager.HomeDataListener, MerchantManager.MerchantChangedListener, EventBase.EventRunEndListener {

    /**
     * Shared singleton used both to send requests and to receive their results in onEventRunEnd.
     */
    private EventManager eventManager;
    private LuckDrawAlertDialog confirmDialog;
    /**
     * Id of the lottery being shown, set from home data or from push type 12, and reset to "" when
     * there is none. requestLotIndex sends nothing while it is empty.
     */
    private String lotId;
    /**
     * Last successful LOTTERY_HOME result. It is set back to null whenever a new lot id arrives or
     * loading fails, and the click handlers do nothing while it is null.
     */
    private LotIndex lotIndex;
    private LuckFigurePopup luckNumDialog;
    private FrameLayout container;
    private BeforeStateView beforeView;
    private EndStateView endView;
    private RunningStateView runningView;
    /**
     * View that showState placed last, or null before the first result. Sound code uses it to
     * reach the visible machine's sound switch.
     */
    private StateView currentView;
    private TextView prizeTextView;
    private CountdownDialog tipDialog;
    private SoundEffectPlayer bgmPlayer;

    /**
     * Values of LotIndex.state. Codes 0 to 2 share BeforeStateView, 3 uses RunningStateView and 4
     * uses EndStateView.
     */
    protected final int STATE_BEFORE_START = 0;
    protected final int STATE_GETTING_NUM = 1;
    protected final int STATE_NUM_FULL = 2;
    protected final int STATE_RUNNING = 3;
    protected final int STATE_FINISHED = 4;
    /**
     * Static, so the value written by showState is shared by every instance of this fragment.
     */
    protected static int currentState = 0;

    /**
     * Application context from TKApplication, used for strings, colours and inflating the state
     * views instead of the host activity.
     */
    private Context context = TKApplication.getInstance();

    /**
     * resumed follows onResume/onPause. soundEnabled records the user's last choice on the machine
     * sound switch and is set back to true on a merchant change.
     */
    private boolean resumed, soundEnabled = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers the LOTTERY_HOME and LOTTERY_GET_LUCKY_NUM runners next to their listeners, so
        // sendEvent for those ids has something to run and the result comes back to this fragment.
        super.onCreate(savedInstanceState);

        eventManager = EventManager.getInstance();
        eventManager.addEventListener(EventIds.LOTTERY_HOME, this);
        eventManager.registerEventRunner(EventIds.LOTTERY_HOME, new LotteryDetailRequest("lottery_home",LotIndex.class));

        eventManager.registerEventRunner(EventIds.LOTTERY_GET_LUCKY_NUM, new LotteryIdRequest("lottery_getLuckyNum"));
        eventManager.addEventListener(EventIds.LOTTERY_GET_LUCKY_NUM, this);
        eventManager.addEventListener(EventIds.LOTTERY_PUSH, this);

        eventManager.addEventListener(EventIds.RELOAD_LOTTERY, this);
        eventManager.addEventListener(EventCodes.EVENT_CODE_HOME_REFRESH, this);

        eventManager.addEventListener(EventIds.SOUND_SWITCH, this);

        HomeDataManager.getInstance().addListener(this);
        MerchantManager.getInstance().addMerchantChangedListener(this);

        // Music is paused while a recording is in progress; see recordListener.
        RecordManager.getInstance(TKApplication.getInstance()).addOnRecordListener(recordListener);

        // getActivity() is available here because onCreate runs after the fragment is attached.
        bgmPlayer = new SoundEffectPlayer(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the returned FrameLayout is the container that state views and
        // the message text are swapped in and out of.
        this.container = (FrameLayout) inflater.inflate(R.layout.fragment_luck_draw_new, null);
        return this.container;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Every return to the screen reloads home data, which reaches onLotIndexLoaded and a fresh
        // LOTTERY_HOME request, so the view catches up with whatever happened while paused.
        HomeDataManager.getInstance().requestHomeData();
        // Only a paused player is resumed, and only if the user left sound on; a stopped player is
        // not restarted here.
        if(soundEnabled && bgmPlayer.isPaused()){
            bgmPlayer.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Pauses whatever the sound setting, so nothing plays in the background.
        bgmPlayer.pause();
    }

    @Override
    public void onDestroy() {
        // Timers are stopped before the views are dropped so their onFinish cannot call
        // requestLotIndex after the fragment is gone; EndStateView owns no timers.
        if (beforeView != null) {
            beforeView.cancelTimers();
            beforeView = null;
        }

        if (endView != null) {
            endView = null;
        }

        if (runningView != null) {
            runningView.cancelTimers();
            runningView = null;
        }

        // Mirrors each registration in onCreate; a listener left registered would keep receiving
        // events for a destroyed fragment.
        eventManager.removeEventListener(EventIds.LOTTERY_HOME, this);
        eventManager.removeEventListener(EventIds.LOTTERY_PUSH, this);
        eventManager.removeEventListener(EventIds.LOTTERY_GET_LUCKY_NUM, this);

        eventManager.removeEventListener(EventIds.RELOAD_LOTTERY, this);
        eventManager.removeEventListener(EventCodes.EVENT_CODE_HOME_REFRESH, this);
        eventManager.removeEventListener(EventIds.SOUND_SWITCH, this);

        HomeDataManager.getInstance().removeListener(this);
        MerchantManager.getInstance().removeMerchantChangedListener(this);
        RecordManager.getInstance(TKApplication.getInstance()).removeOnRecordListener(recordListener);
        super.onDestroy();
    }

    /**
     * 请求幸运购详情数据
     */
    private void requestLotIndex(String extraParams) {
        // TextUtils.isEmpty also treats null as empty. The result arrives in onEventRunEnd, which
        // reads extraParams back as parameter 1; "resetAllState" there forces the state views to
        // be rebuilt.
        if (!TextUtils.isEmpty(lotId)) {
            if (TextUtils.isEmpty(extraParams)) {
                eventManager.sendEvent(EventIds.LOTTERY_HOME,new Object[]{lotId});
            } else {
                eventManager.sendEvent(EventIds.LOTTERY_HOME,new Object[]{lotId, extraParams});
            }
        }
    }

    private void showMessageText(String msg) {
        // The message view is built once with a 22sp yellow text, centred horizontally 65dp from
        // the top, and reused for every later message.
        if (prizeTextView == null) {
            prizeTextView = new TextView(TKApplication.getInstance());
            prizeTextView.setTextSize(22);
            prizeTextView.setTextColor(ContextCompat.getColor(context, R.color.color_luck_yellow));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = CommonUtils.dipToPixel(context,65);
            prizeTextView.setLayoutParams(params);
        }

        // A view can have only one parent and addView throws if it already has one. When the
        // parent is this container, the whole container is cleared; otherwise the view is detached
        // from its other parent.
        if (prizeTextView.getParent() != null) {
            if (prizeTextView.getParent() == container) {
                container.removeAllViews();
            } else {
                ((ViewGroup) prizeTextView.getParent()).removeView(prizeTextView);
            }
        }

        container.addView(prizeTextView);
        prizeTextView.setText(msg);
    }

    /**
     * Used when there is no lottery or loading failed. It turns off the visible machine's sound
     * switch and stops the music before replacing every child with plain text.
     */
    private void showMessage(String msg) {
        if(currentView != null){
            currentView.getMachineView().setOpenSoundSwitch(false);
        }
        bgmPlayer.stop();
        container.removeAllViews();
        showMessageText(msg);
    }

    private void showState(LotIndex lotIndex) {
        // Only one state view is ever attached at a time.
        if (container.getChildCount() != 0) {
            container.removeAllViews();
        }
        currentState = lotIndex.state;
        // A state outside 0 to 4 adds no view and leaves currentView as it was.
        switch (lotIndex.state) {
            case STATE_BEFORE_START:
                showBeforeState(lotIndex);
                break;
            case STATE_GETTING_NUM:
                showBeforeState(lotIndex);
                break;
            case STATE_NUM_FULL:
                showBeforeState(lotIndex);
                break;
            case STATE_RUNNING:
                showRunningState(lotIndex);
                break;
            case STATE_FINISHED:
                showFinishedState(lotIndex);
                break;
        }
        // The switch is turned on only when sound is allowed and the fragment is resumed. With
        // sound allowed but the fragment paused, the switch is left as it is; with sound off, it
        // is forced off.
        if(soundEnabled){
            if(resumed){
                currentView.getMachineView().setOpenSoundSwitch(true);
            }
        }else{
            currentView.getMachineView().setOpenSoundSwitch(false);
        }
    }

    private void showBeforeState(LotIndex lotIndex) {
        // The view is created once and reused across refreshes, so the lines below first reset the
        // button and the count field that earlier states may have disabled or hidden.
        if (beforeView == null) {
            beforeView = new BeforeStateView();
        }

        currentView = beforeView;

        container.addView(beforeView.getRootView());
        beforeView.actionButton.setEnabled(true);
        beforeView.luckCountField.setVisibility(View.VISIBLE);

        // State 0 counts down to get_code_begin, and state 1 counts down to get_code_end and shows
        // "my number" once the user has one. State 2 has no code timer, hides the count field, and
        // disables the button for users without a code.
        if (lotIndex.state == STATE_BEFORE_START) {
            beforeView.actionButton.setText(R.string.get_luck_num);
            // When this timer finishes, the data is fetched again, and the server's new state
            // (normally 1) picks the next layout.
            beforeView.startGetNumTimer(lotIndex.get_code_begin);   // 领号开始前的倒计时
        } else if (lotIndex.state == STATE_GETTING_NUM) {
            if (lotIndex.has_get_code) {
                beforeView.actionButton.setText(R.string.my_luck_num);
            } else {
                beforeView.actionButton.setText(R.string.get_luck_num);
            }
            beforeView.startEndTimer(lotIndex.get_code_end);    // 领号时间结束前的倒计时
        } else if (lotIndex.state == STATE_NUM_FULL) {
            if (lotIndex.has_get_code) {
                beforeView.actionButton.setText(R.string.my_luck_num);
            } else {
                beforeView.actionButton.setText(R.string.get_lucky_num_end);
                beforeView.actionButton.setEnabled(false);
            }
            beforeView.luckCountField.setVisibility(View.INVISIBLE);
        }
        // Runs in all three before-states; its ticks fill countDownView through the view's
        // handler.
        beforeView.startOpenTimer(lotIndex.open_time);      // 开奖开始前的倒计时
        beforeView.totalAmountView.setText(context.getString(R.string.yun_ji_fen_suffix, lotIndex.open_yb));
        // is_try selects the free-trial wording for the count label.
        beforeView.setLuckCount(lotIndex.times, lotIndex.is_try);
    }

    private void showFinishedState(LotIndex lotIndex) {
        if (endView == null) {
            endView = new EndStateView();
        }

        currentView = endView;

        container.addView(endView.getRootView());
        // Only the total is refreshed; the finished layout shows nothing else from lotIndex.
        endView.totalAmountView.setText(context.getString(R.string.yun_ji_fen_suffix, lotIndex.open_yb));
    }

    private void showRunningState(LotIndex lotIndex) {
        // Prize levels are counted from the end of prizes: level 1 is the last entry and level n
        // is entry size - n. Level 1 reveals digits one at a time, with help from push type 8;
        // higher levels show a whole code list.
        if (runningView == null) {
            runningView = new RunningStateView();
        }

        currentView = runningView;

        container.addView(runningView.getRootView());

        if (lotIndex.cur_prize_lev == 1) {

            runningView.getMachineView().resetFigures();
            // The running flag is set to true so onAllFiguresStopped reads the digits back.
            // is_lucky is passed as the isLast argument and decides whether lastLotStopView is
            // visible.
            runningView.setRunningLayout(true, lotIndex.is_lucky);

            // codes must hold at least four characters; each digit is taken with substring(i,
            // i+1).
            String codes = lotIndex.prizes.get(lotIndex.prizes.size() - 1).codes;
            // If the draw is already complete, all four digits are set directly and the 300-second
            // timeout is started, after which the data is fetched again.
            if (lotIndex.luck_open_done) {
                runningView.getMachineView().setFirstFigure(codes.substring(0, 1));
                runningView.getMachineView().setSecondFigure(codes.substring(1, 2));
                runningView.getMachineView().setThirdFigure(codes.substring(2, 3));
                runningView.getMachineView().setFourthFigure(codes.substring(3, 4));
                runningView.setLuckCodes(codes);
                runningView.startOpenTimeout();
            } else {
                // While the draw is in progress, the machine spins, and each digit whose
                // lucky_open flag is 1 is fixed in place. Every other slot shows "?" until push
                // type 8 supplies it. lucky_open needs at least four entries.
                runningView.getMachineView().startSpin();

                if (lotIndex.lucky_open.get(0) == 1) {
                    runningView.getMachineView().setFirstFigure(codes.substring(0, 1));
                    runningView.getLuckCodes()[0] = codes.substring(0, 1);
                } else {
                    runningView.getLuckCodes()[0] = "?";
                }

                if (lotIndex.lucky_open.get(1) == 1) {
                    runningView.getMachineView().setSecondFigure(codes.substring(1, 2));
                    runningView.getLuckCodes()[1] = codes.substring(1, 2);
                } else {
                    runningView.getLuckCodes()[1] = "?";
                }

                if (lotIndex.lucky_open.get(2) == 1) {
                    runningView.getMachineView().setThirdFigure(codes.substring(2, 3));
                    runningView.getLuckCodes()[2] = codes.substring(2, 3);
                } else {
                    runningView.getLuckCodes()[2] = "?";
                }

                if (lotIndex.lucky_open.get(3) == 1) {
                    runningView.getMachineView().setFourthFigure(codes.substring(3, 4));
                    runningView.getLuckCodes()[3] = codes.substring(3, 4);
                } else {
                    runningView.getLuckCodes()[3] = "?";
                }

                runningView.refreshCodeText();
            }

            String prizeName = lotIndex.prizes.get(lotIndex.prizes.size() - 1).name;
            String yb = lotIndex.prizes.get(lotIndex.prizes.size() - 1).yb;
            runningView.setPrizeInfo(prizeName, yb);
        } else {

            runningView.getMachineView().resetFigures();
            runningView.setRunningLayout(false, false);

            // Example: with 3 prizes and cur_prize_lev 2, the current entry is index 1 and the
            // next-lower level is index 2. Because this branch has cur_prize_lev of at least 2,
            // index + 1 never passes the last entry as long as the level does not exceed the list
            // size.
            int currentCodePosition = lotIndex.prizes.size() - lotIndex.cur_prize_lev;


            String codes = lotIndex.prizes.get(currentCodePosition).codes;
            // If the next entry has no codes yet, the "end" view is shown and the 300-second
            // timeout runs. Otherwise a countdown to that entry's open_time is shown.
            if (TextUtils.isEmpty(lotIndex.prizes.get(currentCodePosition + 1).codes)) {
                runningView.setNextLuckVisible(true);
                runningView.startOpenTimeout();
            } else {
                runningView.startOpenCountdown(lotIndex.prizes.get(currentCodePosition + 1).open_time);
                runningView.setNextLuckVisible(false);
            }

            long openTime = lotIndex.prizes.get(currentCodePosition).open_time;
            // Seconds since the current prize opened. Example: open_time 1000 and now 1005 give
            // offset 5, so showCodes plays the spin animation; an offset of 20 shows the digits at
            // once.
            long offset = TKApplication.getCurrentTimeMillis() / 1000 - openTime;
            runningView.showCodes(codes, offset);
            String prizeName = lotIndex.prizes.get(currentCodePosition).name;
            String yb = lotIndex.prizes.get(currentCodePosition).yb;
            runningView.setPrizeInfo(prizeName, yb);
        }
    }

    private void openLuckNumActivity(boolean fromGetNumButton) {
        // IsGetNum is true only when the user is taking a number. It is false when the user opens
        // numbers they already hold.
        Bundle bundle = new Bundle();
        bundle.putString("LotId", lotId);
        bundle.putBoolean("IsGetNum", fromGetNumButton);
        CommonUtils.launchActivity(getActivity(), GetLuckDrawNumActivity.class, bundle);
    }

    public LotIndex getLotIndex() {
        return lotIndex;
    }

    @Override
    public void onEventRunEnd(Request request) {
        // Every registered event id lands here and is told apart by its numeric code.
        if (request.getNumericCode() == EventIds.LOTTERY_HOME) {
            if (request.isSuccess()) {
                lotIndex = request.findResult(LotIndex.class);
                // Parameter 1 is the optional extra string from requestLotIndex or push type 12;
                // it is null when only the lot id was sent.
                String params = (String) request.getParam(1);

                if(!TextUtils.isEmpty(params)){
                    // Dropping the cached views makes the show methods inflate fresh ones for the
                    // new lottery instead of reusing old state.
                    if(TextUtils.equals(params, "resetAllState")){
                        beforeView = null;
                        runningView = null;
                        endView = null;
                    }else if(TextUtils.equals(params,"onResume")){

                    }
                }
                showState(lotIndex);
            } else {
                // Replaces the whole screen with the failure text; the server's own error message,
                // if any, is also shown as a toast.
                showMessage("网络异常，兑奖活动获取失败");
                String errorMsg = request.getErrorMessage();
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.getInstance(getActivity()).show(errorMsg);
                }
            }
        }else if(request.getNumericCode() == EventIds.LOTTERY_GET_LUCKY_NUM){
            if(request.isSuccess()){
                // The result is a JSONObject whose "num" field is the lucky number shown in the
                // popup. The popup is created once and reused.
                JSONObject result = (JSONObject) request.getResult(0);

                try {
                    int luckyNum = result.getInt("num");  //幸运数字

                    if(luckNumDialog == null){
                        luckNumDialog = new LuckFigurePopup();
                    }
                    // The popup is shown over the host activity's parent activity.
                    luckNumDialog.show(getActivity().getParent(),luckyNum);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }else if (request.getNumericCode() == EventIds.LOTTERY_PUSH){

            // Parameter 0 is turned into text before parsing, so the push type may arrive as
            // either a number or a string; parameter 1 is the JSON payload.
            int typeActive = Integer.parseInt(String.valueOf(request.getParam(0)));
            JSONObject pushParams = (JSONObject) request.getParam(1);

            Log.e("LotteryLog",typeActive+"---"+pushParams.toString());

            try {

                // Types 1 and 10 only trigger a fresh fetch; the new state then decides the
                // layout.
                if (typeActive == 1){
                    requestLotIndex(null);
                }else if (typeActive == 8){

                    // Digit pushes are ignored until the running view has been built at least
                    // once.
                    if(runningView == null){
                        return;
                    }

                    String num = pushParams.getString("num");
                    // seq picks the slot, 0 to 3. It also indexes the four-element luckCodes array
                    // below, so any other value throws.
                    int seq = pushParams.getInt("seq");
                    boolean luckOpenDone = pushParams.getBoolean("has_done");

                    if(seq == 0){
                        runningView.getMachineView().setFirstFigure(num);
                    }

                    if(seq == 1){
                        runningView.getMachineView().setSecondFigure(num);
                    }

                    if(seq == 2){
                        runningView.getMachineView().setThirdFigure(num);
                    }

                    if(seq == 3){
                        runningView.getMachineView().setFourthFigure(num);
                    }

                    runningView.getLuckCodes()[seq] = num;
                    runningView.refreshCodeText();

                    // has_done marks the last digit: the draw sound plays and the 300-second
                    // timeout starts before the next fetch.
                    if(luckOpenDone){
                        bgmPlayer.play(R.raw.sound_open_lettery,false,true);
                        runningView.startOpenTimeout();
                    }

                }else if (typeActive == 9){

                    // The win dialog appears only if this user won and the screen is resumed; the
                    // draw sound below plays in every case.
                    boolean isWinner = pushParams.getBoolean("is_winner");

                    if(isWinner){
                        String enumName = pushParams.getString("name");
                        String prize = pushParams.getString("yb");
                        String prizeInfo = enumName+":"+context.getString(R.string.yun_ji_fen_suffix, prize);
                        if(resumed){
                            new GetLuckyDialog(getActivity())
                                    .showResult(true,prizeInfo)
                                    .setShareListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ((HomeNewActivity) getActivity()).shareLottery(lotIndex.share_txt,lotIndex.share_url,lotIndex.share_img);
                                        }
                                    }).show();
                        }
                    }

                    bgmPlayer.play(R.raw.sound_open_lettery,false,true);

                }else if (typeActive == 10){

                    requestLotIndex(null);

                }else if (typeActive == 11){


                }else if (typeActive == 12){
                    // Type 12 announces a new lottery. It is applied only when wid matches the
                    // current merchant, and it is fetched with "resetAllState" so the views are
                    // rebuilt.
                    String newLotId = pushParams.getString("lot_id");
                    String wid = pushParams.getString("wid");
                    if (TextUtils.equals(MerchantManager.getInstance().getMerchantId(), wid)) {
                        lotId = newLotId;
                        eventManager.sendEvent(EventIds.LOTTERY_HOME, new Object[]{lotId, "resetAllState"});
                    }
                }
            } catch (JSONException e) {
                // A malformed payload is printed and the rest of that push is skipped.
                e.printStackTrace();
            }

        }else if(request.getNumericCode() == EventIds.RELOAD_LOTTERY){

            // Ids with the "Tag_" prefix are reloaded through home data; any other id is fetched
            // directly.
            if(lotId.startsWith("Tag_")){
                HomeDataManager.getInstance().requestHomeData();
            }else{
                requestLotIndex(null);
            }

        }else if(request.getNumericCode() == EventCodes.EVENT_CODE_HOME_REFRESH){

        }else if(request.getNumericCode() == EventIds.SOUND_SWITCH){
            //0关，1开
            if( ((int)request.getParam(0)) == 0){
                updateSoundState(false);
            }else{
                // Any value other than 0 enables sound.
                updateSoundState(true);
            }
        }


    }

    /**
     * Base for the three state views. It connects the machine view's sound switch and its
     * all-figures-stopped callback to the fragment's shared player and soundEnabled flag.
     */
    private abstract class StateView implements LotteryMachineView.AllFiguresStopListener ,LotteryMachineView.SoundSwitchListener {

        abstract LotteryMachineView getMachineView();

        private boolean soundOn = true;


        /**
         * Subclasses call this at the end of their constructors, once machineView is available;
         * calling it earlier would dereference a null machine view.
         */
        protected void bindMachineListeners(){
            getMachineView().setOnSoundSwitchStateChangedListener(this);
            getMachineView().setAllFiguresAnimStopListener(this);
        }

        @Override
        public void onSoundOn() {

            // A paused track continues from where it stopped; otherwise the highest_lottery_bgm
            // track is started through play.
            if(bgmPlayer.isPaused()){
                bgmPlayer.resume();
            }else{
                bgmPlayer.play(R.raw.highest_lottery_bgm,true,false);
            }

            // Recorded on the fragment so showState and onResume keep the user's choice after a
            // view change.
            soundEnabled = true;
            soundOn = false;
        }

        @Override
        public void onSoundOff() {

            // Pausing rather than stopping lets onSoundOn or updateSoundState resume the same
            // track later.
            bgmPlayer.pause();
            soundOn =true;
            soundEnabled = false;

        }

        @Override
        public void onAllFiguresStopped() {

        }
    }

    /**
     * Layout for states 0 to 2 (before taking numbers, taking numbers, numbers full), with three
     * countdown timers that each trigger a fresh fetch when they finish.
     */
    private class BeforeStateView extends StateView {

        @c(a = R.id.before_tv_title)
        TextView titleView;
        @c(a = R.id.before_tv_total_amount)
        TextView totalAmountView;
        @c(a = R.id.before_tv_luck_down)
        TextView countDownView;
        @c(a = R.id.before_tv_count_desc)
        TextView countDescView;
        @c(a = R.id.before_luck_count_field)
        View luckCountField;
        @c(a = R.id.before_tv_luck_count)
        TextView luckCountView;
        @c(a = R.id.before_btn)
        TextView actionButton;
        @c(a = R.id.lottery_machine_view)
        LotteryMachineView machineView;

        private CountdownTimer openTimer, getNumTimer, endTimer;
        /**
         * Taps on the title, total, count and button all go through this listener into
         * handleClick.
         */
        private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                handleClick(v);
            }
        };

        /**
         * Field initialisers run before the constructor body, so rootView is already inflated when
         * the constructor passes it on.
         */
        View rootView = CommonUtils.inflate(context, R.layout.view_lottery_new_before);

        BeforeStateView() {
            // Runs before the bind calls, which dereference the annotated view fields.
            FinalActivity.a(this, rootView);
            bindClickListeners();
            bindMachineListeners();
        }

        @Override
        LotteryMachineView getMachineView() {
            return machineView;
        }

        View getRootView() {
            return rootView;
        }

        private void bindClickListeners() {
            titleView.setOnClickListener(clickListener);
            totalAmountView.setOnClickListener(clickListener);
            luckCountView.setOnClickListener(clickListener);
            actionButton.setOnClickListener(clickListener);
        }

        private void handleClick(View v) {
            // Taps before the first successful fetch, or while a new lot is loading, are ignored.
            if (lotIndex == null) {
                return;
            }
            if (v == luckCountView) {
                // The dialog explains free trial counts when is_try is set; otherwise it explains
                // how to earn counts, with the minimum order amount filled in.
                if (lotIndex.is_try) {
                    showConfirmDialog(R.string.what_is_free_luck_count, R.string.what_is_free_luck_count_desc, R.string.i_know);
                } else {
                    showConfirmDialog(context.getString(R.string.how_to_get_luck_count),
                            context.getString(R.string.how_to_get_luck_count_desc, lotIndex.order_min_yb), R.string.i_know);
                }
                return;
            }
            if (v == actionButton) {
                if (lotIndex.state == STATE_BEFORE_START) {
                    // get_code_begin is an absolute time in seconds. Example: begin 10000 and now
                    // 9875 leave 125 s, shown as 2 min 5 s. If the time has already passed, the
                    // data is stale, so it is fetched again instead of showing a tip.
                    long totalSeconds = lotIndex.get_code_begin - TKApplication.getCurrentTimeMillis() / 1000;
                    if(totalSeconds <= 0){
                        requestLotIndex(null);
                        return;
                    }
                    long minutes = totalSeconds / 60;
                    long seconds = totalSeconds % 60;
                    showTipDialog(context.getString(R.string.get_lucky_num_left_time,minutes,seconds),
                            R.string.sure);
                } else if (lotIndex.state == STATE_GETTING_NUM) {
                    if (lotIndex.has_get_code) {
                        openLuckNumActivity(false);
                    } else {
                        // A free-trial user with no counts left gets a dialog instead of the
                        // number-taking screen.
                        if (lotIndex.is_try && lotIndex.times == 0) {
                            showConfirmDialog(context.getString(R.string.free_luck_count_finish),"",R.string.sure);
                            return;
                        }
                        openLuckNumActivity(true);
                    }
                } else if (lotIndex.state == STATE_NUM_FULL) {
                    // In state 2 the button stays enabled only for users who already hold a code,
                    // so this only shows their numbers.
                    openLuckNumActivity(false);
                }
                return;
            }
            if (v == titleView) {
                // The awards screen receives a summary of the current lotIndex together with the
                // lot id.
                Bundle bundle = new Bundle();
                bundle.putString("lot_id", lotId);
                bundle.putString("total_amount", lotIndex.open_yb);
                bundle.putInt("join_num", lotIndex.join_num);
                bundle.putInt("state", lotIndex.state);
                bundle.putBoolean("has_got_num", lotIndex.has_get_code);
                CommonUtils.launchActivity(getActivity(), AwardsDetailsActivity.class, bundle);
            }
        }

        void setLuckCount(int luckCount, boolean free) {

            // Chooses between the free and the normal label.
            if (free) {
                countDescView.setText(R.string.draw_luck_free_count);
            } else {
                countDescView.setText(R.string.draw_luck_count);
            }

            String ss = context.getString(R.string.count_format, luckCount);
            SpannableStringBuilder spannbale = new SpannableStringBuilder(ss);
            // Colours from index 0 up to, but not including, the last character, so the final
            // character keeps the default colour. For a 3-character string, characters 0 and 1 are
            // yellow.
            spannbale.setSpan(new ForegroundColorSpan(LotteryNewFragment.this.context.getResources().getColor(R.color.color_luck_yellow)),
                    0, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            luckCountView.setText(spannbale);
        }

        void startGetNumTimer(long accurateLeftSeconds) {
            // Any running timer is stopped first so only one countdown fires for this phase.
            if(getNumTimer != null){
                getNumTimer.stop();
            }
            // The second argument is an absolute end time in seconds, the same kind of value
            // startOpenTimeout builds as now + 300, not a duration.
            getNumTimer = new CountdownTimer(TKApplication.getCurrentTimeMillis() / 1000,accurateLeftSeconds) {
                @Override
                public void onTick(long leftTime) {
                    Log.e("LotteryLog","开始领号剩余时间："+leftTime+"s");
                }

                @Override
                public void onFinish() {
                    // Fetches again so the server's next state replaces this layout, then clears
                    // the reference so a later restart does not stop a finished timer.
                    requestLotIndex(null);
                    getNumTimer.stop();
                    getNumTimer = null;
                }
            }.start();

        }

        void startEndTimer(long accurateLeftSeconds) {
            // Same restart pattern as startGetNumTimer, here for the end of the number-taking
            // window.
            if(endTimer != null){
                endTimer.stop();
            }
            endTimer = new CountdownTimer(TKApplication.getCurrentTimeMillis() / 1000,accurateLeftSeconds) {
                @Override
                public void onTick(long leftTime) {
                    Log.d("LotteryLog","结束领号剩余时间："+leftTime+"s");
                }

                @Override
                public void onFinish() {
                    // Fetching again moves the screen into the next state.
                    requestLotIndex(null);
                    endTimer.stop();
                    endTimer = null;
                }
            }.start();
        }

        void startOpenTimer(long accurateLeftSeconds) {
            // Stops any previous draw countdown so two timers never write to countDownView.
            if(openTimer != null){
                openTimer.stop();
            }
            // 开奖剩余时间TextView的倒计时
           openTimer = new CountdownTimer(TKApplication.getCurrentTimeMillis() / 1000,accurateLeftSeconds) {
                @Override
                public void onTick(long leftTime) {
                    // Ticks are formatted here and posted to the view's handler, so the TextView
                    // is updated on the thread that built the handler.
                    String text = formatCountDown((int)leftTime);

                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = text;

                    handler.sendMessage(message);
                }

                @Override
                public void onFinish() {
                    requestLotIndex(null);
                    openTimer.stop();
                    openTimer = null;
                }
            }.start();
        }

        // 更新倒计时文本
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The handler was created without a Looper argument while the view was built in
                // showBeforeState, so it runs on that thread's looper; message 1 carries the
                // formatted countdown text.
                if (msg.what == 1) {
                    String countDownText = (String) msg.obj;
                    SpannableStringBuilder stringBuilder = buildHighlightText(countDownText);
                    countDownView.setText(stringBuilder);
                }
                return true;
            }
        });

        /**
         * Called from onDestroy; each timer is stopped and cleared so none can fire afterwards.
         */
        void cancelTimers(){
            if (getNumTimer != null) {
                getNumTimer.stop();
                getNumTimer = null;
            }

            if (endTimer != null) {
                endTimer.stop();
                endTimer = null;
            }

            if (openTimer != null) {
                openTimer.stop();
                openTimer = null;
            }
        }

    }

    /**
     * Layout for state 3. In level-1 mode it reveals a four-digit code one slot at a time; for
     * higher levels it shows a code list and counts down to the next level.
     */
    private class RunningStateView extends StateView {

        @c(a = R.id.running_tv_title)
        TextView titleView;
        @c(a = R.id.running_tv_total_amount)
        TextView totalAmountView;
        @c(a = R.id.running_tv_luck_num)
        TextView luckNumView;
        @c(a = R.id.running_tv_more_nums)
        TextView moreNumsView;
        @c(a = R.id.running_tv_end)
        TextView endView;
        @c(a = R.id.running_count_down)
        View countDownView;
        @c(a = R.id.running_tv_next_luck_time_left)
        TextView nextLuckTimeView;
        @c(a = R.id.lottery_machine_view)
        LotteryMachineView machineView;
        @c(a = R.id.running_iv_last_lot_stop)
        ImageView lastLotStopView;

        private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                handleClick(v);
            }
        };

        /**
         * openTimer counts down to the next prize level; openTimeoutTimer fetches again 300
         * seconds after a draw has finished showing.
         */
        private CountdownTimer openTimer, openTimeoutTimer;
        /**
         * True only in level-1 mode; onAllFiguresStopped uses it to decide where the displayed
         * code goes.
         */
        private boolean running;
        /**
         * Full code list for the current level, kept so setCodeText can show it after the
         * animation ends.
         */
        private String codeText; // current number
        /**
         * Four slots shown together by refreshCodeText; "?" marks a digit not yet revealed.
         */
        private String[] luckCodes = new String[]{"?", "?", "?", "?"}; // for running mode

        View rootView = CommonUtils.inflate(context, R.layout.view_lottery_new_running);

        RunningStateView() {
            FinalActivity.a(this, rootView);
            bindClickListeners();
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
         * Clears the number text on every call. In lucky mode the more link, countdown and end
         * views are hidden; in the other mode showRunningState sets those through
         * setNextLuckVisible and showCodes instead.
         */
        void setRunningLayout(boolean lucky, boolean isLast) {
            running = lucky;
            luckNumView.setText("");
            if (lucky) {
                moreNumsView.setVisibility(View.INVISIBLE);
                countDownView.setVisibility(View.GONE);
                endView.setVisibility(View.GONE);
                if (isLast) {
                    lastLotStopView.setVisibility(View.VISIBLE);
                } else {
                    lastLotStopView.setVisibility(View.GONE);
                }
            } else {
                lastLotStopView.setVisibility(View.GONE);
            }
        }

        private void bindClickListeners() {
            titleView.setOnClickListener(clickListener);
            moreNumsView.setOnClickListener(clickListener);
            lastLotStopView.setOnClickListener(clickListener);
        }

        private void handleClick(View v) {
            if (lotIndex == null) {
                return;
            }

            // Opens the lottery's detail page in the web activity.
            if (v == moreNumsView) {
                BaseWebActivity.start(getActivity(), lotIndex.detail);
                return;
            }

            if (v == lastLotStopView) {
                // Asks for the user's lucky number; the result is shown as a popup in
                // onEventRunEnd.
                eventManager.sendEvent(EventIds.LOTTERY_GET_LUCKY_NUM,new Object[]{lotId});
                return;
            }

            if (v == titleView) {
                Bundle bundle = new Bundle();
                bundle.putString("lot_id", lotId);
                bundle.putString("total_amount", lotIndex.open_yb);
                bundle.putInt("join_num", lotIndex.join_num);
                bundle.putInt("state", lotIndex.state);
                bundle.putBoolean("has_got_num", lotIndex.has_get_code);
                CommonUtils.launchActivity(getActivity(), AwardsDetailsActivity.class, bundle);
            }
        }

        /**
         * yb is formatted with the same suffix string used for totals elsewhere.
         */
        void setPrizeInfo(String prizeName, String yb) {
            titleView.setText(prizeName);
            totalAmountView.setText(context.getString(R.string.yun_ji_fen_suffix, yb));
        }

        void setCodeText(String code) {
            // Hidden first so a shorter code after a long one does not leave the link visible.
            moreNumsView.setVisibility(View.GONE);
            // Codes longer than 30 characters are cut to their first 30 and the "more" link is
            // shown. For example, 45 characters become 30 plus "...".
            if (code.length() > 30) {
                code = code.substring(0, 30) + "...";
                moreNumsView.setVisibility(View.VISIBLE);
            }
            luckNumView.setText(code);
            luckNumView.setVisibility(View.VISIBLE);
        }

        void refreshCodeText() {
            // Example: slots "3", "?", "7", "?" display as "3?7?".
            String netString = luckCodes[0] + luckCodes[1] + luckCodes[2] + luckCodes[3];
            luckNumView.setText(netString);
            luckNumView.setVisibility(View.VISIBLE);
        }

        void setLuckCodes(String codes) {
            // codes needs at least four characters; anything after the fourth is ignored.
            luckCodes[0] = codes.substring(0, 1);
            luckCodes[1] = codes.substring(1, 2);
            luckCodes[2] = codes.substring(2, 3);
            luckCodes[3] = codes.substring(3, 4);
            refreshCodeText();
        }

        String[] getLuckCodes() {
            // Returns the live array. Callers write slots into it directly and then call
            // refreshCodeText to show the change.
            return luckCodes;
        }

        void startOpenCountdown(long openTime) {

            // Restarts the next-level countdown; openTime is an absolute time in seconds.
            if(openTimer != null){
                openTimer.stop();
            }

            openTimer = new CountdownTimer(TKApplication.getCurrentTimeMillis() / 1000,openTime) {
                @Override
                public void onTick(long leftTime) {
                    // Each tick is posted to this view's handler, which writes the highlighted
                    // text into nextLuckTimeView.
                    String text = formatCountDown((int)leftTime);

                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = text;

                    handler.sendMessage(message);
                }

                @Override
                public void onFinish() {
                    requestLotIndex(null);
                    openTimer.stop();
                    openTimer = null;
                }
            }.start();
        }

        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    String countDownText = (String) msg.obj;
                    SpannableStringBuilder stringBuilder = buildHighlightText(countDownText);
                    nextLuckTimeView.setText(stringBuilder);
                }
                return true;
            }
        });

        void startOpenTimeout(){
            // Only one timeout runs at a time.
            if(openTimeoutTimer != null){
                openTimeoutTimer.stop();
            }

            // Ends a fixed 300 seconds (five minutes) after it starts, then fetches again, so the
            // running layout is replaced once the server has moved on.
            openTimeoutTimer = new CountdownTimer(TKApplication.getCurrentTimeMillis() / 1000,TKApplication.getCurrentTimeMillis() / 1000 + 300) {
                @Override
                public void onTick(long leftTime) {
                    Log.i("LotteryLog","距开奖结束状态剩余时间："+leftTime+"s");
                }

                @Override
                public void onFinish() {

                    requestLotIndex(null);
                    openTimeoutTimer.stop();
                    openTimeoutTimer = null;
                }
            }.start();
        }

        void showCodes(String codes, long offset) {
            // codes needs at least four characters. The first four go to the machine, and the
            // whole string is kept for setCodeText.
            codeText = codes;
            String numberString = codes.substring(0, 4);
            // Within 8 seconds of opening, the machine spins and stops on digits 1 to 4 at 2, 4, 6
            // and 8 seconds. A later arrival sees the digits and code text at once.
            if (offset <= 8) { // start lucky anim
                getMachineView().startSpin();
                getMachineView().setFirstFigureDelayed(numberString.substring(0, 1), 2 * 1000);
                getMachineView().setSecondFigureDelayed(numberString.substring(1, 2), 4 * 1000);
                getMachineView().setThirdFigureDelayed(numberString.substring(2, 3), 6 * 1000);
                getMachineView().setFourthFigureDelayed(numberString.substring(3, 4), 8 * 1000);
            } else {
                getMachineView().setFirstFigure(numberString.substring(0, 1));
                getMachineView().setSecondFigure(numberString.substring(1, 2));
                getMachineView().setThirdFigure(numberString.substring(2, 3));
                getMachineView().setFourthFigure(numberString.substring(3, 4));
                setCodeText(codeText);
            }
        }

        @Override
        public void onAllFiguresStopped() {
            // In level-1 mode the code shown on the machine is read back into the slots; otherwise
            // the full, possibly truncated, code list is shown.
            if (running) {
                setLuckCodes(getMachineView().getShowCode());
            } else {
                setCodeText(codeText);
            }
        }

        void setNextLuckVisible(boolean visible) {
            // The end view and the countdown are mutually exclusive.
            if (visible) {
                endView.setVisibility(View.VISIBLE);
                countDownView.setVisibility(View.GONE);
            } else {
                endView.setVisibility(View.GONE);
                countDownView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Called from onDestroy so neither timer can fetch after the fragment is destroyed.
         */
        void cancelTimers() {
            if (openTimer != null) {
                openTimer.stop();
                openTimer = null;
            }

            if (openTimeoutTimer != null) {
                openTimeoutTimer.stop();
                openTimeoutTimer = null;
            }
        }
    }

    /**
     * Layout for state 4: a title, the total amount and a detail button.
     */
    private class EndStateView extends StateView {

        @c(a = R.id.end_tv_title)
        TextView titleView;
        @c(a = R.id.end_tv_total_amount)
        TextView totalAmountView;
        @c(a = R.id.end_btn)
        TextView detailButton;
        @c(a = R.id.lottery_machine_view)
        LotteryMachineView machineView;

        private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                EndStateView.this.onClick(v);
            }
        };

        View rootView = CommonUtils.inflate(context, R.layout.view_lottery_new_end);

        EndStateView() {
            FinalActivity.a(this, rootView);
            bindClickListeners();
            bindMachineListeners();
        }

        View getRootView() {
            return rootView;
        }

        @Override
        LotteryMachineView getMachineView() {
            return machineView;
        }

        private void bindClickListeners() {
            titleView.setOnClickListener(clickListener);
            detailButton.setOnClickListener(clickListener);
        }

        public void onClick(View v) {
            if (lotIndex == null) {
                return;
            }

            // The detail button opens the same detail page as the running view's more link.
            if (v == detailButton) {
                BaseWebActivity.start(getActivity(), lotIndex.detail);
                return;
            }

            if (v == titleView) {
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

    @Override
    public void onLotIndexLoaded(LotIndex data) {

        // No lottery for this merchant: the text message replaces the layout, the id and data are
        // cleared, and the activity is told there is nothing to search.
        if (data == null) {
            showMessage("敬请期待商家开奖");
            lotId = "";
            lotIndex = null;
            ((HomeNewActivity) getActivity()).onSearch(null);
        } else {
            // Clearing the old data first makes taps do nothing until the new lot's result
            // arrives.
            lotIndex = null;
            lotId = data.getId();
            requestLotIndex(null);
            ((HomeNewActivity) getActivity()).onSearch(lotId);
        }
    }

    @Override
    public void onLoadFailed(Exception e) {
        // A failed home-data load clears the id and data so later requests stay silent until the
        // next successful load.
        showMessage("网络异常，兑奖活动获取失败");
        lotIndex = null;
        lotId = "";
        ((HomeNewActivity) getActivity()).onSearch(null);
    }

    @Override
    public void onMerchantChanged() {
        // A new merchant starts with sound allowed again.
        soundEnabled = true;
    }

    private void updateSoundState(boolean enable) {
        if(enable){
            if (currentView != null) {
                // Music resumes only if the visible machine's switch is checked and the fragment
                // is resumed; disabling pauses unconditionally.
                if (currentView.getMachineView().isSoundSwitchChecked() && resumed) {
                    bgmPlayer.resume();
                }
            }
        }else{
            bgmPlayer.pause();
        }
    }

    /**
     * Pauses music while a recording runs and allows it again whether the recording ends, is
     * cancelled or fails; volume changes are ignored.
     */
    private RecordManager.RecordListener recordListener = new RecordManager.RecordListener() {
        @Override
        public void onRecordStart(boolean b) {
            updateSoundState(false);
        }

        @Override
        public void onRecordEnd(boolean b) {
            updateSoundState(true);
        }

        @Override
        public void onRecordCancel() {
            updateSoundState(true);
        }

        @Override
        public void onRecordError() {
            updateSoundState(true);
        }

        @Override
        public void onVolumeChanged(double v) {

        }
    };

    private String formatCountDown(int totalSeconds) {
        // Example: 3725 s gives 1 h, 2 min, 5 s and uses the hours format with "01", "02", "05";
        // 125 s gives 0 h and uses the minutes format with "02", "05".
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        if (hours == 0) {
            return context.getString(R.string.count_down_format1,
                    String.format("%02d", minutes), String.format("%02d", seconds));
        } else {
            return context.getString(R.string.count_down_format,
                    String.format("%02d", hours), String.format("%02d", minutes), String.format("%02d", seconds));
        }
    }

    private SpannableStringBuilder buildHighlightText(String countdown) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(countdown);
        // The text must contain "分", and "小时" when hours are shown, as the formats from
        // formatCountDown do; indexOf returns -1 without it and setSpan then throws.
        if (countdown.contains("小时")) {

            int index1 = countdown.indexOf("小");
            int index2 = countdown.indexOf("分");
            // Colours the hour digits before "小", the minute digits between "小时" and "分", and the
            // seconds up to but not including the last character.
            stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_luck_yellow)),
                    0, index1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_luck_yellow)),
                    index1 + 2, index2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_luck_yellow)),
                    index2 + 1, countdown.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            int index = countdown.indexOf("分");
            // Without hours, the minutes before "分" and the seconds after it are coloured; the
            // last character again keeps the default colour.
            stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_luck_yellow)),
                    0, index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_luck_yellow)),
                    index + 1, countdown.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return stringBuilder;
    }

    private void showConfirmDialog(int titleRes, int messageRes, int buttonTextRes) {
        // The dialog is created once and reused; this overload takes string resource ids.
        if (confirmDialog == null) {
            confirmDialog = new LuckDrawAlertDialog(getActivity());
        }
        confirmDialog.setButtonTextRes(buttonTextRes);
        confirmDialog.setAlertTitleRes(titleRes);
        confirmDialog.setAlertContentRes(messageRes);
        confirmDialog.show();
    }

    private void showConfirmDialog(CharSequence title, CharSequence message, int buttonTextRes) {
        // Same reused dialog, but with text already formatted with arguments.
        if (confirmDialog == null) {
            confirmDialog = new LuckDrawAlertDialog(getActivity());
        }
        confirmDialog.setButtonTextRes(buttonTextRes);
        confirmDialog.setAlertTitle(title);
        confirmDialog.setAlertContent(message);
        confirmDialog.show();
    }

    private void showTipDialog(CharSequence text,int buttonText){
        // Reused dialog that shows the time left before numbers can be taken, with a button label
        // from a resource id.
        if(tipDialog == null){
            tipDialog = new CountdownDialog(getActivity());
        }

        tipDialog.setCommitTextRes(buttonText);
        tipDialog.setTimeText(text);
        tipDialog.show();
    }
}
