/*
 * First of four registration screens: collects a phone, an SMS auth code and a password, and has
 * the server verify the phone and code before moving on. The auth-code button pushes GET_AUTH_CODE
 * and, on success, runs a 60-second countdown on the button through countdownHandler. The next
 * button checks all three fields locally, then pushes REGISTER_VERIFY with the raw values attached
 * as extra event params. onEventRunEnd reads them back on success and passes them, with the
 * password encrypted, to RegisterSecondStepActivity.
 */
package com.rensatro.took.activity.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rensatro.took.ClearButtonBinder;
import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.rensatro.took.skinextra.SkinStatusBarHelper;
import com.rensatro.took.util.PasswordChecker;
import com.rensatro.took.util.UiUtil;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.HttpManager;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.utils.Encrypter;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;

public class RegisterFirstStepActivity extends ISkinCompatActivity {
	
	@net.tsz.afinal.a.a.c(a=R.id.customized_title_iv_back,c="onClick")
	private AppCompatImageView backButton;
	@net.tsz.afinal.a.a.c(a=R.id.customized_title_tv_title)
	private TextView titleView;
	
	@net.tsz.afinal.a.a.c(a=R.id.reg_one_page_et_phone)
	private EditText phoneEditText;
	@net.tsz.afinal.a.a.c(a=R.id.reg_one_page_et_authcode)
	private EditText authCodeEditText;
	@net.tsz.afinal.a.a.c(a=R.id.reg_one_page_btn_authcode,c="onClick")
	private TextView authCodeButton;
	@net.tsz.afinal.a.a.c(a=R.id.reg_one_page_et_psw)
	private EditText passwordEditText;
	@net.tsz.afinal.a.a.c(a=R.id.reg_one_page_btn_next,c="onClick")
	private TextView nextButton;
	
	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams attribute) {
		super.onInitAttribute(attribute);
		attribute.hasTitle = false;
		attribute.layoutId = R.layout.activity_register_first_step;
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.a(this);
		SkinStatusBarHelper.setStatusBarColor(this, Color.parseColor("#40000000"));
		
		titleView.setText(String.valueOf("(1/4)" + getString(R.string.set_account_and_psw)));
		
		new ClearButtonBinder(phoneEditText, findViewById(R.id.iv_clean_phone));
		new ClearButtonBinder(authCodeEditText, findViewById(R.id.iv_clean_code));
		new ClearButtonBinder(passwordEditText,findViewById(R.id.iv_clean_psw));
		
		registerEditTextForClickOutSideHideIMM(phoneEditText);
		registerEditTextForClickOutSideHideIMM(authCodeEditText);
		registerEditTextForClickOutSideHideIMM(passwordEditText);
		
		// Both event ids must be mapped to runners here before onClick can push them.
		HttpManager.registerRunner(EventIds.GET_AUTH_CODE, new SimpleHttpRunner("user_getCode"));
		HttpManager.registerRunner(EventIds.REGISTER_VERIFY, new SimpleHttpRunner("user_regVerify"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterEditTextForClickOutSideHideIMM(phoneEditText);
		unregisterEditTextForClickOutSideHideIMM(authCodeEditText);
		unregisterEditTextForClickOutSideHideIMM(passwordEditText);
		// Drops a pending countdown tick so it cannot fire and update authCodeButton after the
		// screen is destroyed.
		countdownHandler.removeMessages(34);
	}
	
	@Override
	protected boolean isSkinStatusBarColorEnable() {
		return false;
	}
	
	public void onClick(View view) {
		if(view == backButton) {
			onBackPressed();
		}else if(view == authCodeButton) {
			final String phone = phoneEditText.getText().toString().trim();
			if(!UiUtil.isValidPhone(phone))return ;
			
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("phone", phone);
			// Same request as the login screen's auth-code button, but with type 1.
			params.put("type", "1");
			pushEvent(EventIds.GET_AUTH_CODE, params);
		}else if(view == nextButton) {
			final String phone = phoneEditText.getText().toString().trim();
			final String authCode = authCodeEditText.getText().toString().trim();
			// Unlike the login screen, the password is trimmed here before validation and before
			// it is passed on.
			final String password = passwordEditText.getText().toString().trim();
			// Checks run in order and stop at the first failure: phone, non-empty code, login
			// password rules, then the alphanumeric test, which shows a dialog rather than a
			// toast.
			if(UiUtil.isValidPhone(phone)) {
				if(TextUtils.isEmpty(authCode)) {
					toastManager.show(R.string.input_auth_code_hint);
				}else if(UiUtil.isValidLoginPassword(password)) {
					if (!PasswordChecker.isAlphanumericPassword(password)) {
                        new AlertDialog.Builder(this)
                        		.setMessage(R.string.psw_too_simple_msg)
                        		.setPositiveButton(R.string.sure, null)
                        		.show();
                    }else{
                    	final HashMap<String, String> params = new HashMap<String, String>();
                    	params.put("account", phone);
						params.put("verify_code", authCode);
						// Only account and verify_code go to the server; phone, authCode and
						// password ride along as event params 1 to 3 so onEventRunEnd can read
						// them back, and changing this argument order breaks that lookup.
						pushEvent(EventIds.REGISTER_VERIFY, params,phone,authCode,password);
                    }
				}
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Request event) {
		super.onEventRunEnd(event);
		if(event.getNumericCode() == EventIds.GET_AUTH_CODE) {
			if(event.isSuccess()) {
				toastManager.show(R.string.auth_code_send_toast);
				startCountdown(60);
				authCodeButton.setEnabled(false);
			}
		}else if(event.getNumericCode() == EventIds.REGISTER_VERIFY) {
			if(event.isSuccess()) {
				// Indexes match the trailing arguments of pushEvent in onClick; the password is
				// still plain here and is encrypted only when put into the intent.
				final String phone = (String) event.getParam(1);
				final String authCode = (String) event.getParam(2);
				final String password = (String) event.getParam(3);
				final Intent intent = new Intent(this, RegisterSecondStepActivity.class);
				intent.putExtra("Phone", phone);
				intent.putExtra("AuthCode", authCode);
				intent.putExtra("Password", Encrypter.encrypt(password));
				startActivity(intent);
			}
		}
	}
	
	private Handler countdownHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			final int second = msg.arg1;
			startCountdown(second - 1);
			return true;
		}
	});
	private void startCountdown(int second) {
		if (second > 0) {
			authCodeButton.setText(String.valueOf(second));
			final Message msg = countdownHandler.obtainMessage();
			// Ticks use what 34, the value removed in resetAuthCodeButton and onDestroy; a count
			// of 60 shows 60 down to 1 and resets on the tick after 1.
			msg.what = 34;
			msg.arg1 = second;
			countdownHandler.sendMessageDelayed(msg, 1000);
		}else {
			resetAuthCodeButton();
		}
	}
	
	public void resetAuthCodeButton() {
		countdownHandler.removeMessages(34);
		authCodeButton.setText(getString(R.string.auth_code));
		authCodeButton.setEnabled(true);
	}
}
