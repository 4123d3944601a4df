// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The app's receiver of push messages and command results. */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String EXTRA_KIND = "mipush.kind";
    static final String EXTRA_PAYLOAD = "mipush.payload";

    /**
     * This stub dispatches at once, on the main thread, from the extras MiPushClient sets, whereas
     * the SDK's receiver hands the intent to its own service, which makes these calls later.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Object payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        switch (intent.getStringExtra(EXTRA_KIND)) {
            case "register":
                onReceiveRegisterResult(context, (MiPushCommandMessage) payload);
                onCommandResult(context, (MiPushCommandMessage) payload);
                break;
            case "arrived":
                onNotificationMessageArrived(context, (MiPushMessage) payload);
                break;
            case "clicked":
                onNotificationMessageClicked(context, (MiPushMessage) payload);
                break;
            default:
                onReceivePassThroughMessage(context, (MiPushMessage) payload);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }
}
