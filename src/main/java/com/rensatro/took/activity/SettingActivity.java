/*
 * Builds the settings screen. onInitAttribute gives the base class the layout, title and back
 * button. onCreate then shows the version name and the cache size and sends each row's click to a
 * single onClick. Clearing the cache reads the size again right away so the label matches. Logging
 * out sends LOGOUT with sendEventSync, opens the login choice on a cleared task and finishes this
 * screen.
 */
package com.rensatro.took.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.activity.account.LoginChooseActivity;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.rensatro.took.update.UpdateManager;
import com.rensatro.took.util.CacheUtil;
import com.framework.core.BaseActivity;
import com.framework.core.EventCodes;
import com.garbenor.utils.CommonUtils;

/**
 * Settings: notices, blacklist, feedback, about, update check, clearing the cache, and log out.
 */
public class SettingActivity extends ISkinCompatActivity implements View.OnClickListener {

    private TextView cacheSizeText;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams attribute) {
        super.onInitAttribute(attribute);
        attribute.addBackButton = true;
        attribute.titleResId = R.string.setting;
        attribute.layoutId = R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cacheSizeText = (TextView) findViewById(R.id.setting_tv_cache_size);
        ((TextView) findViewById(R.id.setting_tv_version)).setText("V" + CommonUtils.getVersionName(this));
        // Each id listed here must exist in activity_setting, because the result of findViewById
        // is used without a null check.
        int[] rows = {R.id.setting_view_notify, R.id.setting_view_blacklist, R.id.setting_view_feedback,
                R.id.setting_view_about, R.id.setting_view_update, R.id.setting_view_clear_cache,
                R.id.setting_btn_logout};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        // The size is read once at creation and again after clearing. Nothing here refreshes it
        // when the user comes back to this screen from another one.
        cacheSizeText.setText(CacheUtil.getCacheSize(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_view_notify) {
            startActivity(new Intent(this, NotifySettingActivity.class));
        } else if (id == R.id.setting_view_blacklist) {
            startActivity(new Intent(this, BlacklistActivity.class));
        } else if (id == R.id.setting_view_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (id == R.id.setting_view_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.setting_view_update) {
            UpdateManager.getInstance().checkForUpdate();
        } else if (id == R.id.setting_view_clear_cache) {
            CacheUtil.clearCache(this);
            cacheSizeText.setText(CacheUtil.getCacheSize(this));
            toastManager.show(R.string.clear_cache_done);
        } else if (id == R.id.setting_btn_logout) {
            logout();
        }
    }

    /** IM forgets the saved password (TKApplication hears LOGOUT), so the next start goes to the login choice too. */
    private void logout() {
        eventManager.sendEventSync(EventCodes.LOGOUT);
        Intent intent = new Intent(this, LoginChooseActivity.class);
        // setFlags replaces any earlier flags. NEW_TASK with CLEAR_TASK empties the task, so back
        // from the login choice cannot reach settings or the screens beneath it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
