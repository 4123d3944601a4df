/*
 * Animates a four-digit slot display, then settles each digit on a given value. startSpin runs a
 * loop on a HandlerThread that waits 700 ms, then posts a counter from 0 to 9 to the UI handler
 * every 100 ms. The UI handler shows that counter, offset by 0 to 3, on each digit still spinning.
 * The set...Figure methods stop one digit, directly or through a delayed UI message. resetFigures
 * ends the loop, drops queued ticks and sets every digit back to spinning at 0.
 */
package com.rensatro.took.activity.home.newlot;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensatro.took.R;

public class LotteryMachineView extends FrameLayout {

    private Handler childHandler;
    private Handler uiHandler;

    /**
     * Read by the spin loop on the child thread; volatile makes a false written on another thread
     * visible, so the loop exits.
     */
    volatile boolean spinning;
    boolean firstSpinning = true;
    boolean secondSpinning = true;
    boolean thirdSpinning = true;
    boolean fourthSpinning = true;

    /**
     * Message codes for delayed digit stops; 0 is reserved for spin ticks, so these must stay
     * nonzero.
     */
    private final int firstFigureMsg = 0X101;
    private final int secondFigureMsg = 0X102;
    private final int thirdFigureMsg = 0X103;
    private final int fourthFigureMsg = 0X104;

    private TextView firstFigure;
    private TextView secondFigure;
    private TextView thirdFigure;
    private TextView fourthFigure;
    private CheckBox soundSwitch;

    private SoundSwitchListener soundCallback;
    private AllFiguresStopListener stopCallback;

    private Runnable spinRunnable = new Runnable() {
        @Override public void run() {
            int figure = 0;
            while (spinning) {
                Message msg = uiHandler.obtainMessage(0);
                msg.arg1 = figure;
                uiHandler.sendMessage(msg);
                // Increment and then wrap: 9 becomes 10, which wraps to 0, so the counter repeats
                // 0 to 9.
                figure = ++figure > 9 ? 0 : figure;
                try {
                    // About ten ticks per second; an interrupt is only logged, and the loop goes
                    // on while spinning is true.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public LotteryMachineView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_lottery_machine, this, true);
        firstFigure = findViewById(R.id.lot_machine_tv_first_figure);
        secondFigure = findViewById(R.id.lot_machine_tv_second_figure);
        thirdFigure = findViewById(R.id.lot_machine_tv_third_figure);
        fourthFigure = findViewById(R.id.lot_machine_tv_fourth_figure);

        soundSwitch = findViewById(R.id.lot_machine_cb_sound_switch);
        soundSwitch.setOnCheckedChangeListener(checkedListener);

        // Bound to the constructing thread's looper, so every digit write happens on that thread.
        uiHandler = new Handler(new Handler.Callback() {
            @Override public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    int currentFigure = msg.arg1;
                    // 每一位在当前数字上错开显示
                    if (fourthSpinning) {
                        // Example: tick 8 shows 8, 9, 0, 1 on digits one to four.
                        fourthFigure.setText(String.valueOf((currentFigure + 3) % 10));
                    }
                    if (thirdSpinning) {
                        thirdFigure.setText(String.valueOf((currentFigure + 2) % 10));
                    }
                    if (secondSpinning) {
                        secondFigure.setText(String.valueOf((currentFigure + 1) % 10));
                    }
                    if (firstSpinning) {
                        firstFigure.setText(String.valueOf(currentFigure));
                    }
                    // Checked on every tick, so the listener fires on each tick after the last
                    // digit stops, until spinning is cleared, not just once.
                    if (!firstSpinning && !secondSpinning && !thirdSpinning && !fourthSpinning) {
                        if (stopCallback != null)
                            stopCallback.onAllFiguresStopped();
                    }
                } else {
                    if (msg.what == firstFigureMsg) {
                        // Delayed stop messages carry the digit text in obj.
                        setFirstFigure(msg.obj.toString());
                    } else if (msg.what == secondFigureMsg) {
                        setSecondFigure(msg.obj.toString());
                    } else if (msg.what == thirdFigureMsg) {
                        setThirdFigure(msg.obj.toString());
                    } else if (msg.what == fourthFigureMsg) {
                        setFourthFigure(msg.obj.toString());
                    }
                }
                return true;
            }
        });
    }

    private void ensureChildHandler() {
        if (childHandler == null) {
            // Created lazily once and reused by later startSpin and resetFigures calls.
            HandlerThread childThread = new HandlerThread("childThread");
            childThread.start();
            childHandler = new Handler(childThread.getLooper());
        }
    }

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (soundCallback != null) {
                if (isChecked) {
                    soundCallback.onSoundOn();
                } else {
                    soundCallback.onSoundOff();
                }
            }
        }
    };

    void setOnSoundSwitchStateChangedListener(SoundSwitchListener callback) {
        soundCallback = callback;
    }

    void setAllFiguresAnimStopListener(AllFiguresStopListener stopCallback) {
        this.stopCallback = stopCallback;
    }

    void startSpin() {
        ensureChildHandler();
        spinning = true;
        // Waits 700 ms before the first tick.
        childHandler.postDelayed(spinRunnable, 700);
    }

    void setFirstFigure(String firstFigure) {
        firstSpinning = false;
        this.firstFigure.setText(firstFigure);
    }

    void setFirstFigureDelayed(String firstFigure, long delay) {
        // A delay of 0 stops the digit at once on the calling thread; any other value goes through
        // the UI handler.
        if (delay == 0)
            setFirstFigure(firstFigure);
        else
            postFigureMessage(firstFigureMsg, firstFigure, delay);
    }

    void setSecondFigure(String secondFigure) {
        secondSpinning = false;
        this.secondFigure.setText(secondFigure);
    }

    void setSecondFigureDelayed(String secondFigure, long delay) {
        if (delay == 0)
            setSecondFigure(secondFigure);
        else
            postFigureMessage(secondFigureMsg, secondFigure, delay);
    }

    void setThirdFigure(String thirdFigure) {
        thirdSpinning = false;
        this.thirdFigure.setText(thirdFigure);
    }

    void setThirdFigureDelayed(String thirdFigure, long delay) {
        if (delay == 0)
            setThirdFigure(thirdFigure);
        else
            postFigureMessage(thirdFigureMsg, thirdFigure, delay);
    }

    void setFourthFigure(String fourthFigure) {
        fourthSpinning = false;
        this.fourthFigure.setText(fourthFigure);
    }

    void setFourthFigureDelayed(String fourthFigure, long delay) {
        if (delay == 0)
            setFourthFigure(fourthFigure);
        else
            postFigureMessage(fourthFigureMsg, fourthFigure, delay);
    }

    private void postFigureMessage(int what, String figure, long delay) {
        Message msg = uiHandler.obtainMessage(what);
        msg.obj = figure;
        // The delay is in milliseconds from now; resetFigures removes only what code 0 ticks, not
        // these messages.
        uiHandler.sendMessageDelayed(msg, delay);
    }

    void setShowSoundSwitch(boolean showSound) {
        if (showSound)
            soundSwitch.setVisibility(VISIBLE);
        else
            soundSwitch.setVisibility(INVISIBLE);
    }

    void setOpenSoundSwitch(boolean openSound) {
        // setChecked calls checkedListener when the state changes, so this also triggers the sound
        // callback.
        soundSwitch.setChecked(openSound);
    }

    void resetFigures() {
        ensureChildHandler();
        spinning = false;
        // Removing the callback cancels only a run that has not started; a running loop ends when
        // it next reads spinning as false.
        childHandler.removeCallbacks(spinRunnable);
        // Drops ticks already queued, so none repaints a digit after the reset to 0.
        uiHandler.removeMessages(0);
        firstSpinning = secondSpinning = thirdSpinning = fourthSpinning = true;
        firstFigure.setText("0");
        secondFigure.setText("0");
        thirdFigure.setText("0");
        fourthFigure.setText("0");
    }

    String getShowCode() {
        // Joins the four shown digits, so 1, 2, 3, 4 gives "1234"; during a spin it returns
        // whatever frame is on screen.
        return firstFigure.getText().toString()
                + secondFigure.getText().toString()
                + thirdFigure.getText().toString()
                + fourthFigure.getText().toString();
    }

    boolean isSoundSwitchChecked() {
        return soundSwitch.isChecked();
    }

    /**
     * Called from checkedListener on every toggle, including a change made through
     * setOpenSoundSwitch.
     */
    interface SoundSwitchListener {
        void onSoundOn();

        void onSoundOff();
    }

    interface AllFiguresStopListener {
        void onAllFiguresStopped();
    }
}
