/*
 * Entry screen offering three ways in: password login, registration or auth-code login. onClick
 * starts the matching activity and leaves this one open; both login buttons open LoginActivity and
 * differ only by the AuthCodeLogin extra.
 */
package com.rensatro.took.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.rensatro.took.skinextra.SkinStatusBarHelper;
import com.framework.core.BaseActivity;

import net.tsz.afinal.FinalActivity;

public class LoginChooseActivity extends ISkinCompatActivity {
	
	@net.tsz.afinal.a.a.c(a=R.id.login_choose_tv_account_login, c="onClick")
	private TextView accountLoginButton;
	@net.tsz.afinal.a.a.c(a=R.id.login_choose_tv_register, c="onClick")
	private TextView registerButton;
	@net.tsz.afinal.a.a.c(a=R.id.login_choose_tv_auth_code_login, c="onClick")
	private TextView authCodeLoginButton;
	
	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams attribute) {
		super.onInitAttribute(attribute);
		attribute.hasTitle = false;
		attribute.layoutId = R.layout.activity_login_choose;
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.a(this);
		SkinStatusBarHelper.setStatusBarMode(this, true);
	}
	
	@Override
	protected boolean isSkinStatusBarColorEnable() {
		return false;
	}
	
	public void onClick(View view) {
		if(view == accountLoginButton) {
			final Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}else if(view == registerButton) {
			final Intent intent = new Intent(this, RegisterFirstStepActivity.class);
			startActivity(intent);
		}else if(view == authCodeLoginButton) {
			final Intent intent = new Intent(this, LoginActivity.class);
			// Without this extra LoginActivity uses password login, since it reads the flag with a
			// default of false.
			intent.putExtra("AuthCodeLogin", true);
			startActivity(intent);
		}
	}
}
