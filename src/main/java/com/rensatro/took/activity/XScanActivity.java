package com.rensatro.took.activity;

import android.text.TextUtils;

import com.rensatro.took.activity.web.BaseWebActivity;

/**
 * The app's scanner: a scanned web address opens in the web screen; other text is shown and
 * scanning goes on.
 */
public class XScanActivity extends BaseScanActivity {

    @Override
    public void a(String result) {
        super.a(result);
        if (!TextUtils.isEmpty(result) && (result.startsWith("http://") || result.startsWith("https://"))) {
            BaseWebActivity.start(this, result);
            finish();
        } else {
            toastManager.show(result);
            scanView.e();
        }
    }
}
