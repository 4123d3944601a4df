/*
 * Password reset screen, also used as the change-password screen when the FROM_SETTING extra is
 * true. The user requests an auth code (GET_AUTH_CODE), and a successful request starts a
 * one-second Handler countdown on the code button. The user then submits phone, code and the
 * encrypted new password as FORGET_PASSWORD, and the screen closes on success. fromSetting, read
 * at the top of onCreate, chooses the title, the title-bar styling, the phone prefill and whether
 * the skin status bar color applies.
 */
package com.rensatro.took.activity.account;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.ClearButtonBinder;
import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.rensatro.took.skinextra.SkinStatusBarHelper;
import com.rensatro.took.util.PasswordChecker;
import com.rensatro.took.util.UiUtil;
import com.rensatro.took.util.UserPrefs;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.utils.CommonUtils;
import com.garbenor.utils.Encrypter;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;

public class ResetPasswordActivity extends ISkinCompatActivity {

    @net.tsz.afinal.a.a.c(a = R.id.customized_title)
    private View titleBar;

    @net.tsz.afinal.a.a.c(a = R.id.customized_title_iv_back, c = "onClick")
    private ImageView backIcon;

    @net.tsz.afinal.a.a.c(a = R.id.customized_title_tv_title)
    private TextView titleView;

    @net.tsz.afinal.a.a.c(a = R.id.et_phone)
    private EditText phoneEdit;

    @net.tsz.afinal.a.a.c(a = R.id.et_authcode)
    private EditText authCodeEdit;

    @net.tsz.afinal.a.a.c(a = R.id.btn_authcode, c = "onClick")
    private TextView authCodeButton;

    @net.tsz.afinal.a.a.c(a = R.id.et_psw)
    private EditText passwordEdit;

    @net.tsz.afinal.a.a.c(a = R.id.btn_sure, c = "onClick")
    private View confirmButton;

    /**
     * Set once in onCreate from the FROM_SETTING extra, defaulting to false.
     */
    private boolean fromSetting;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams attribute) {
        super.onInitAttribute(attribute);

        attribute.hasTitle = false;
        attribute.layoutId = R.layout.activity_reset_psw;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate, so isSkinStatusBarColorEnable, which returns this flag, answers
        // correctly for any call made during the base onCreate.
        fromSetting = getIntent().getBooleanExtra("FROM_SETTING", false);

        super.onCreate(savedInstanceState);

        FinalActivity.a(this);

        titleView.setText(fromSetting ? R.string.modify_psw : R.string.reset_psw);
        if (fromSetting) {
            // In setting mode the title bar gets a background color, a 2dp elevation and white
            // title text.
            titleBar.setBackgroundColor(skin.support.a.a.a.a().a(R.color.color_main));
            ViewCompat.setElevation(titleBar, CommonUtils.dipToPixel(this, 2));
            titleView.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            // Fills in the saved phone with the cursor after its last digit; an empty saved value
            // leaves the field blank.
            String phone = UserPrefs.getString2("phone", "");
            if (!TextUtils.isEmpty(phone)) {
                phoneEdit.setText(phone);
                phoneEdit.setSelection(phone.length());
            }
        } else {
            // In reset mode the default title bar stays, and the screen tints the back icon and
            // sets the status bar color itself, which fits isSkinStatusBarColorEnable returning
            // false.
            UiUtil.tintDrawable(backIcon, ContextCompat.getColor(this, R.color.color_main));
            SkinStatusBarHelper.setStatusBarColor(this, Color.parseColor("#40000000"));
        }

        // 输入框清除按钮
        new ClearButtonBinder(phoneEdit, findViewById(R.id.iv_clean_phone));
        new ClearButtonBinder(authCodeEdit, findViewById(R.id.iv_clean_code));
        new ClearButtonBinder(passwordEdit, findViewById(R.id.iv_clean_psw));

        registerEditTextForClickOutSideHideIMM(phoneEdit); // 点击其他地方隐藏输入法
        registerEditTextForClickOutSideHideIMM(authCodeEdit); // 点击其他地方隐藏输入法
        registerEditTextForClickOutSideHideIMM(passwordEdit); // 点击其他地方隐藏输入法

        eventManager.registerEventRunner(EventIds.GET_AUTH_CODE, new com.garbenor.core.http.impl.SimpleHttpRunner("user_getCode")); // 获取验证码
        eventManager.registerEventRunner(EventIds.FORGET_PASSWORD, new com.garbenor.core.http.impl.SimpleHttpRunner("user_forgetPassword"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops any pending countdown tick, so the handler does not update the button after the
        // screen is gone.
        countdownHandler.removeMessages(16);
        unregisterEditTextForClickOutSideHideIMM(phoneEdit);
        unregisterEditTextForClickOutSideHideIMM(authCodeEdit);
        unregisterEditTextForClickOutSideHideIMM(passwordEdit);
    }

    @Override
    protected boolean isSkinStatusBarColorEnable() {
        return fromSetting;
    }

    public void onClick(View v) {
        if (v == backIcon) {
            onBackPressed();
        } else if (v == authCodeButton) {
            String phone = phoneEdit.getText().toString().trim();
            // An invalid number sends nothing. The type value "2" is passed with the phone as
            // given.
            if (UiUtil.isValidPhone(phone)) {
                Map<String, String> param = new HashMap<>();
                param.put("phone", phone);
                param.put("type", "2");
                pushEvent(EventIds.GET_AUTH_CODE, param);
            }
        } else if (v == confirmButton) {
            String phone = phoneEdit.getText().toString().trim();
            String authCode = authCodeEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();

            // Checks nest in order: valid phone, non-empty code, valid login password,
            // alphanumeric password. Only the empty-code and too-simple failures show a message in
            // this method.
            if (UiUtil.isValidPhone(phone)) {
                if (TextUtils.isEmpty(authCode)) {
                    toastManager.show(R.string.input_auth_code_hint);
                } else {
                    if (UiUtil.isValidLoginPassword(password)) {
                        // 简易密码，不能提交，提示重设
                        if (!PasswordChecker.isAlphanumericPassword(password)) {
                            new AlertDialog.Builder(this).setMessage(R.string.psw_too_simple_msg).setPositiveButton(R.string.sure, null).show();
                        } else {
                            Map<String, String> map = new HashMap<>();
                            map.put("phone", phone);
                            map.put("verify_code", authCode);
                            // Only the password is encrypted before sending; phone and code go as
                            // typed, trimmed.
                            map.put("pass", Encrypter.encrypt(password));
                            pushEvent(EventIds.FORGET_PASSWORD, map);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        int eventCode = request.getNumericCode();

        if (eventCode == EventIds.GET_AUTH_CODE) { // 获取验证码
            if (request.isSuccess()) {
                toastManager.show(R.string.auth_code_send_toast);
                // Starting at 60 makes the button show 60 down to 1 and re-enable about sixty
                // seconds later. Disabling it stops repeated code requests in the meantime.
                startCountdown(60);
                authCodeButton.setEnabled(false);
            }
        } else if (eventCode == EventIds.FORGET_PASSWORD) { // 重新设置密码
            if (request.isSuccess()) {
                toastManager.show(R.string.set_psw_success_toast);
                finish();
            }
        }
    }

    /**
     * Each message carries the remaining seconds in arg1, and handling it calls startCountdown
     * with one less, so the chain of delayed messages acts as the timer.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int second = msg.arg1;
            startCountdown(second - 1);
            return true;
        }
    });

    /**
     * Above zero, it shows the number and posts the next tick one second later under what 16, the
     * code that onDestroy and resetAuthCodeButton remove. Zero or below ends the countdown. Trace
     * for 2: shows "2", a second later shows "1", a second later 0 resets the button.
     */
    private void startCountdown(int second) {
        if (second > 0) {
            authCodeButton.setText(String.valueOf(second));
            Message message = countdownHandler.obtainMessage();
            message.what = 16;
            message.arg1 = second;
            countdownHandler.sendMessageDelayed(message, 1000);
        } else {
            resetAuthCodeButton();
        }
    }

    // 初始化验证码按钮状态
    public void resetAuthCodeButton() {
        // Removing pending ticks first means a call during a running countdown stops it, instead
        // of letting the next tick overwrite the label.
        countdownHandler.removeMessages(16);
        authCodeButton.setText(getString(R.string.auth_code));
        authCodeButton.setEnabled(true);
    }

}
