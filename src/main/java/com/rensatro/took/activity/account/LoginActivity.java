/*
 * Signs a user in by phone with either a password or an SMS auth code, the mode fixed at creation
 * by the AuthCodeLogin extra. onClick routes taps: the auth-code button pushes GET_AUTH_CODE, and
 * the login button runs attemptLogin, which validates input and pushes LOGIN. onEventRunEnd reacts
 * to both results, either starting a 60-second button countdown driven by countdownHandler or
 * completing login and requesting home data. Separately, onGlobalLayout compares the visible
 * window with the root view height and animates the logo smaller or back as the keyboard covers or
 * uncovers the screen bottom.
 */
package com.rensatro.took.activity.account;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensatro.took.ClearButtonBinder;
import com.rensatro.took.EventIds;
import com.rensatro.took.HomeDataManager;
import com.rensatro.took.MerchantManager;
import com.rensatro.took.R;
import com.rensatro.took.model.UserInfo;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.rensatro.took.skinextra.SkinStatusBarHelper;
import com.rensatro.took.util.UiUtil;
import com.rensatro.took.util.UserPrefs;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.HttpManager;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.utils.CommonUtils;
import com.garbenor.utils.Encrypter;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;

public class LoginActivity extends ISkinCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener {
	
	@net.tsz.afinal.a.a.c(a=R.id.customized_title_iv_back, c="onClick")
	private AppCompatImageView backButton;
	@net.tsz.afinal.a.a.c(a=R.id.customized_title_tv_title)
	private TextView titleView;
	
	@net.tsz.afinal.a.a.c(a=R.id.login_et_phone)
	private EditText phoneEditText;
	@net.tsz.afinal.a.a.c(a=R.id.login_view_psw_field)
	private View passwordContainer;
	@net.tsz.afinal.a.a.c(a=R.id.login_view_authcode_field)
	private View authCodeContainer;
	@net.tsz.afinal.a.a.c(a=R.id.login_et_psw)
	private EditText passwordEditText;
	@net.tsz.afinal.a.a.c(a=R.id.login_et_authcode)
	private EditText authCodeEditText;
	@net.tsz.afinal.a.a.c(a=R.id.login_btn_authcode,c="onClick")
	private TextView authCodeButton;
	
	@net.tsz.afinal.a.a.c(a=R.id.login_btn_forget_psw, c="onClick")
	private TextView forgetPasswordButton;
	@net.tsz.afinal.a.a.c(a=R.id.login_btn_login, c="onClick")
	private TextView loginButton;
	
	@net.tsz.afinal.a.a.c(a=R.id.iv_login_logo)
	private ImageView logoImage;
	
	@net.tsz.afinal.a.a.c(a=R.id.customized_title)
	private RelativeLayout rootLayout;
	
	/**
	 * Read once in onCreate; decides which input field is shown and bound, which one onDestroy
	 * unregisters and which branch attemptLogin takes.
	 */
	private boolean authCodeLogin;
	
	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams attribute) {
		super.onInitAttribute(attribute);
		attribute.hasTitle = false;
		attribute.layoutId = R.layout.activity_login;
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.a(this);
		SkinStatusBarHelper.setStatusBarColor(this, Color.parseColor("#40000000"));
		
		titleView.setText(R.string.login);
		
		authCodeLogin = getIntent().getBooleanExtra("AuthCodeLogin", false);
		if(authCodeLogin) {
			authCodeContainer.setVisibility(View.VISIBLE);
			// Only the chosen mode's field gets a clear button and outside-tap keyboard hiding,
			// matching the branch used in onDestroy.
			new ClearButtonBinder(authCodeEditText, findViewById(R.id.iv_clean_code));
			registerEditTextForClickOutSideHideIMM(authCodeEditText);
		}else{
			passwordContainer.setVisibility(View.VISIBLE);
			new ClearButtonBinder(passwordEditText,findViewById(R.id.iv_clean_psw));
			registerEditTextForClickOutSideHideIMM(passwordEditText);
		}
		
		new ClearButtonBinder(phoneEditText,findViewById(R.id.iv_clean_phone));
		registerEditTextForClickOutSideHideIMM(phoneEditText);
		registerEditTextForClickOutSideHideIMM(loginButton);
		registerEditTextForClickOutSideHideIMM(forgetPasswordButton);
		
		// Prefills the last stored phone, if any, with the cursor placed after it.
		final String phone = UserPrefs.getString2("phone", "");
		if(!TextUtils.isEmpty(phone)) {
			phoneEditText.setText(phone);
			phoneEditText.setSelection(phone.length());
		}
		// Both runners must be registered before onClick can push GET_AUTH_CODE or LOGIN.
		HttpManager.registerRunner(EventIds.GET_AUTH_CODE, new SimpleHttpRunner("user_getCode"));
		HttpManager.registerRunner(EventIds.LOGIN, new SimpleHttpRunner("user_login",UserInfo.class));
	}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters exactly the views registered in onCreate, using the same authCodeLogin
		// branch.
		unregisterEditTextForClickOutSideHideIMM(phoneEditText);
		unregisterEditTextForClickOutSideHideIMM(loginButton);
		unregisterEditTextForClickOutSideHideIMM(forgetPasswordButton);
		if(authCodeLogin) {
			unregisterEditTextForClickOutSideHideIMM(authCodeEditText);
		}else{
			unregisterEditTextForClickOutSideHideIMM(passwordEditText);
		}
		// removeOnGlobalLayoutListener exists only from API 16; older devices need the older
		// removeGlobalOnLayoutListener name.
		if(Build.VERSION.SDK_INT >= 16) {
			rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}else{
			rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}
	
	@Override
	protected boolean isSkinStatusBarColorEnable() {
		return false;
	}
	
	public void onClick(View view) {
		if(view == backButton) {
			finish();
		}else if(view == authCodeButton) {
			final String phone = phoneEditText.getText().toString().trim();
			// An invalid phone stops here and no request is sent; this screen sends type 4.
			if(!UiUtil.isValidPhone(phone))return ;
			
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("phone", phone);
			params.put("type", "4");
			pushEvent(EventIds.GET_AUTH_CODE, params);
		}else if(view == forgetPasswordButton) {
			final Intent intent = new Intent(this, ResetPasswordActivity.class);
			startActivity(intent);
		}else if(view == loginButton) {
			// The keyboard is hidden whether or not validation let the request go out.
			attemptLogin();
			
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if(imm != null)imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 2);
		}
	}
	
	/**
	 * Builds the LOGIN params for the active mode; nothing is sent if the phone, the code or the
	 * password fails its check.
	 */
	private void attemptLogin() {
		if(authCodeLogin) {
			final String phone = phoneEditText.getText().toString().trim();
			final String authCode = authCodeEditText.getText().toString().trim();
			if(UiUtil.isValidPhone(phone)) {
				// An empty code only shows a hint toast; a non-empty code is sent without further
				// checks.
				if(TextUtils.isEmpty(authCode)) {
					toastManager.show(R.string.input_auth_code_hint);
				}else{
					final HashMap<String, String> params = new HashMap<String, String>();
					params.put("account", phone);
					params.put("type", "1");
					params.put("verify_code", authCode);
					params.put("auto", "0");
					pushEvent(EventIds.LOGIN, params);
				}
			}
		}else{
			final String phone = phoneEditText.getText().toString().trim();
			// Unlike the phone, the password is not trimmed, so spaces count toward its validation
			// and its encrypted value.
			final String password = passwordEditText.getText().toString();
			if(UiUtil.isValidPhone(phone) && UiUtil.isValidLoginPassword(password)) {
				final HashMap<String, String> params = new HashMap<String, String>();
				params.put("account", phone);
				// Only the output of Encrypter.encrypt is sent, together with the app version code
				// and device info.
				params.put("pass", Encrypter.encrypt(password));
				params.put("var",String.valueOf(CommonUtils.getVersionCode(this)));
				params.put("device", CommonUtils.getDeviceInfo());
				params.put("auto", "0");
				pushEvent(EventIds.LOGIN, params);
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Request event) {
		super.onEventRunEnd(event);
		if(event.getNumericCode() == EventIds.GET_AUTH_CODE) {
			if(event.isSuccess()){
				toastManager.show(R.string.auth_code_send_toast);
				// The button is disabled right after the countdown sets its first label;
				// resetAuthCodeButton enables it again when the count ends.
				startCountdown(60);
				authCodeButton.setEnabled(false);
			}
		}else if(event.getNumericCode() == EventIds.LOGIN) {
			if(event.isSuccess()) {
				final UserInfo userInfo = event.findResult(UserInfo.class);
				UiUtil.onLoginSuccess(this, event, userInfo);
				// After the shared login handling, the user's merchant id and name are cached and
				// home data is requested.
				MerchantManager.getInstance().saveMerchant(userInfo.wid, userInfo.merchant_name);
				HomeDataManager.getInstance().requestHomeData();
			}
		}
	}
	
	/**
	 * Each tick re-enters startCountdown with one second less; the chain ends at zero or when
	 * resetAuthCodeButton removes the pending message.
	 */
	private Handler countdownHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			final int second = msg.arg1;
			startCountdown(second - 1);
			return true;
		}
	});
	/**
	 * startCountdown(60) shows 60, then 59 a second later and so on down to 1; the next tick calls
	 * startCountdown(0), which resets the button about 60 seconds after the start.
	 */
	private void startCountdown(int second) {
		if (second > 0) {
			authCodeButton.setText(String.valueOf(second));
			final Message msg = countdownHandler.obtainMessage();
			// Ticks use what 51, the value resetAuthCodeButton removes.
			msg.what = 51;
			msg.arg1 = second;
			countdownHandler.sendMessageDelayed(msg, 1000);
		}else {
			resetAuthCodeButton();
		}
	}
	
	public void resetAuthCodeButton() {
		// Removing pending ticks first lets this run mid-countdown without a later tick
		// overwriting the label.
		countdownHandler.removeMessages(51);
		authCodeButton.setText(getString(R.string.auth_code));
		authCodeButton.setEnabled(true);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and removed in onDestroy.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
	
	/**
	 * Full logo size captured just before shrinking, because after the shrink the view's own size
	 * is zero and cannot be restored from.
	 */
	private int logoHeight;
	private int logoWidth;
	
	// Shrinks the logo while the soft keyboard is shown and restores it afterwards
	@Override
	public void onGlobalLayout() {
		int barHeight = getNavigationBarHeight(getApplicationContext());
		
		final ImageView logo = logoImage;
		Rect r = new Rect();
		rootLayout.getWindowVisibleDisplayFrame(r);
		int screenHeight = rootLayout.getRootView().getHeight();
		// Height of the root view below the visible frame. With a 1920 px root, a frame ending at
		// 1100 and a 144 px navigation bar, the difference is 820, above the bar height, so the
		// logo shrinks; once it falls back to 144 or less the logo grows again.
		int heightDifference = screenHeight - r.bottom;
		Log.d("NIU", "onGlobalLayout: " + heightDifference);
		// The logo's tag records the state, null for full size and non-null for shrunk, so further
		// layout passes in the same keyboard state do not restart the animation.
		if (heightDifference > barHeight && logo.getTag() == null) {
			final int height = logo.getHeight();
			final int width = logo.getWidth();
			logoHeight = height;
			logoWidth = width;
			logo.setTag(true);
			
			// Over 400 ms the factor goes from 1 to 0 and is applied to width, height and alpha,
			// using the size captured at the start.
			final ValueAnimator anim = ValueAnimator.ofFloat(1, 0);
			anim.setDuration(400).setInterpolator(new DecelerateInterpolator());
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					final float cur = (Float) animation.getAnimatedValue();
					final ViewGroup.LayoutParams layoutParams = logo.getLayoutParams();
		            layoutParams.height = (int) (height * cur);
		            layoutParams.width = (int) (width * cur);
		            logo.requestLayout();
		            logo.setAlpha(cur);
				}
			});
			if(anim.isRunning()) {
				anim.cancel();
			}
			anim.start();
		}else if (heightDifference <= barHeight  && logo.getTag() != null) {
			// Grows back toward the size saved when shrinking, since the view itself is now at
			// zero.
			final int height = logoHeight;
			final int width = logoWidth;
			logo.setTag(null);
			
			final ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
			anim.setDuration(400).setInterpolator(new DecelerateInterpolator());
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					final float cur = (Float) animation.getAnimatedValue();
					final ViewGroup.LayoutParams layoutParams = logo.getLayoutParams();
		            layoutParams.height = (int) (height * cur);
		            layoutParams.width = (int) (width * cur);
		            logo.requestLayout();
		            logo.setAlpha(cur);
				}
			});
			if(anim.isRunning()) {
				anim.cancel();
			}
			anim.start();
		}
	}
	
	private static int getNavigationBarHeight(Context context) {
	    // Looks up the platform navigation_bar_height dimension by name and returns it in pixels;
	    // onGlobalLayout uses it as the keyboard threshold.
	    final Resources resources = context.getResources();
	    int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
	    int height = resources.getDimensionPixelSize(resourceId);
	    Log.d("NNN", "getNavigationBarHeight: " + height);
	    return height;
	}
}
