// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushClient: a local push channel fed by a person.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

/** Registers the app for push (the token is made here) and delivers messages to the app's push receivers. */
public class MiPushClient {
    private static String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        regId = UUID.randomUUID().toString();
        deliver(context, "register", new MiPushCommandMessage("register", Collections.singletonList(regId), 0));
    }

    public static void unregisterPush(Context context) {
        regId = null;
    }

    /** Entry point for a person: a notification with this content arrives and, if clicked, is opened. */
    public static boolean pushNotification(Context context, String content, boolean clicked) {
        if (regId == null) {
            return false;
        }
        MiPushMessage message = new MiPushMessage(content);
        deliver(context, "arrived", message);
        if (clicked) {
            deliver(context, "clicked", message);
        }
        return true;
    }

    private static void deliver(Context context, String kind, Serializable payload) {
        final Context app = context.getApplicationContext();
        final Intent intent = new Intent().putExtra(PushMessageReceiver.EXTRA_KIND, kind).putExtra(PushMessageReceiver.EXTRA_PAYLOAD, payload);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                ActivityInfo[] receivers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
                for (ActivityInfo info : receivers == null ? new ActivityInfo[0] : receivers) {
                    Class<?> cls = Class.forName(info.name, true, app.getClassLoader());
                    if (PushMessageReceiver.class.isAssignableFrom(cls)) {
                        ((PushMessageReceiver) cls.getDeclaredConstructor().newInstance()).onReceive(app, intent);
                    }
                }
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
