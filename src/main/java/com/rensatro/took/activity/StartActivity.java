package com.rensatro.took.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensatro.took.activity.account.LoginChooseActivity;
import com.garbenor.im.IMManager;

/**
 * Launcher: a saved login logs in to IM again and opens the main tabs; otherwise the login choice.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (IMManager.hasSavedLogin()) {
            IMManager.getInstance().autoLogin();
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginChooseActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
