// Stand-in for Huawei Mobile Services' com.huawei.hms.support.api.push.PushReceiver.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** The app's receiver of push tokens, channel state and messages. */
public abstract class PushReceiver extends BroadcastReceiver {
    static final String EXTRA_TOKEN = "hms.token";
    static final String EXTRA_MESSAGE = "hms.message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra(EXTRA_TOKEN);
        byte[] message = intent.getByteArrayExtra(EXTRA_MESSAGE);
        if (message != null) {
            onPushMsg(context, message, token);
        } else {
            onToken(context, token, intent.getExtras());
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    /**
     * Never called by this stub's onReceive; the real receiver reports the push connection state
     * here.
     */
    public void onPushState(Context context, boolean pushState) {
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }
}
