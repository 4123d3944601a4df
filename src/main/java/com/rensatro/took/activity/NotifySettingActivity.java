/*
 * Lets the user toggle message notifications, sound and vibration, reading and writing each flag
 * through the NotifySettings singleton. The sound and vibration switches sit in remindTypeLayout,
 * which is visible only while notifications are on. Turning notifications on reloads both
 * sub-switches from stored values. onCreate fills the switches before attaching the listener.
 */
package com.rensatro.took.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.rensatro.took.R;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.framework.core.BaseActivity;
import com.garbenor.im.NotifySettings;

public class NotifySettingActivity extends ISkinCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private SwitchCompat newMsgSwitch;
    private SwitchCompat soundSwitch;
    private SwitchCompat vibrationSwitch;
    private View remindTypeLayout;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams config) {
        super.onInitAttribute(config);
        config.addBackButton = true;
        config.titleResId = R.string.message_notify;
        config.layoutId = R.layout.activity_message_notify;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remindTypeLayout = findViewById(R.id.ll_remind_type);
        newMsgSwitch = findViewById(R.id.msg_notify_switch_new_msg);
        soundSwitch = findViewById(R.id.msg_notify_switch_sound);
        vibrationSwitch = findViewById(R.id.msg_notify_switch_vibration);

        // Must come before the listeners are attached, so the initial setChecked calls don't write
        // back into NotifySettings through onCheckedChanged.
        loadSwitchStates();

        newMsgSwitch.setOnCheckedChangeListener(this);
        soundSwitch.setOnCheckedChangeListener(this);
        vibrationSwitch.setOnCheckedChangeListener(this);
    }

    private void loadSwitchStates() {
        boolean notifyChecked = NotifySettings.getInstance().isNotifyEnabled();
        boolean soundChecked = NotifySettings.getInstance().isSoundEnabled();
        boolean vibrationChecked = NotifySettings.getInstance().isVibrateEnabled();

        newMsgSwitch.setChecked(notifyChecked);
        // With notifications off, the sound and vibration switches keep their layout defaults but
        // stay hidden; onCheckedChanged loads them when notifications are turned on.
        if (notifyChecked) {
            soundSwitch.setChecked(soundChecked);
            vibrationSwitch.setChecked(vibrationChecked);
            remindTypeLayout.setVisibility(View.VISIBLE);
        } else {
            remindTypeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == newMsgSwitch) {
            NotifySettings.getInstance().setNotifyEnabled(isChecked);
            // These setChecked calls can fire this listener again for the sub-switches, which then
            // store the value just read.
            if (isChecked) {
                soundSwitch.setChecked(NotifySettings.getInstance().isSoundEnabled());
                vibrationSwitch.setChecked(NotifySettings.getInstance().isVibrateEnabled());
                remindTypeLayout.setVisibility(View.VISIBLE);
            } else {
                remindTypeLayout.setVisibility(View.GONE);
            }
        } else if (buttonView == soundSwitch) {
            NotifySettings.getInstance().setSoundEnabled(isChecked);
        } else if (buttonView == vibrationSwitch) {
            NotifySettings.getInstance().setVibrateEnabled(isChecked);
        }
    }

}
