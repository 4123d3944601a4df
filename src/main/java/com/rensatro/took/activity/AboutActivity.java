/*
 * Shows the about screen with a back button and the about-us title, filling the version label from
 * the installed app's version name when the activity is created.
 */
package com.rensatro.took.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.framework.core.BaseActivity;
import com.garbenor.utils.CommonUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class AboutActivity extends ISkinCompatActivity {
	@ViewInject(id = R.id.tv_version)
	TextView versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields, so versionView stays null until this call and must not be
		// used before it.
		FinalActivity.initInjectedView(this);
		// The label is the version name with a "V" prefix, e.g. a version name of "2.1" is shown
		// as "V2.1".
		versionView.setText("V" + CommonUtils.getVersionName(this));
	}

	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams builder) {
		super.onInitAttribute(builder);
		builder.addBackButton = true;
		builder.titleResId = R.string.about_us;
		builder.layoutId = R.layout.activity_about;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
