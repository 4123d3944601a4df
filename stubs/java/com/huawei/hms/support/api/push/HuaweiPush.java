// Stand-in for Huawei Mobile Services' com.huawei.hms.support.api.push.HuaweiPush: a local push channel fed by a person.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.api.HuaweiApiClient;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The push API: tokens are made here; messages a person gives reach the app's push receivers. */
public class HuaweiPush {
    public static final Object PUSH_API = "HuaweiPush.API";

    private static String token;
    private static Context appContext;

    /** A pending token request. */
    public static class TokenRequest {
        private final HuaweiApiClient client;

        TokenRequest(HuaweiApiClient client) {
            this.client = client;
        }

        /** Runs the request; the token reaches the receivers' onToken. */
        public void c() {
            if (!client.c()) {
                return;
            }
            synchronized (HuaweiPush.class) {
                if (token == null) {
                    token = UUID.randomUUID().toString();
                }
                appContext = client.getContext();
            }
            deliver(appContext, new Intent().putExtra(PushReceiver.EXTRA_TOKEN, token));
        }
    }

    /** Token calls. */
    public static class HuaweiPushApi {
        /** A request for this client's token. */
        public static TokenRequest a(HuaweiApiClient client) {
            return new TokenRequest(client);
        }

        public static synchronized void deleteToken(HuaweiApiClient client, String oldToken) throws PushException {
            if (!client.c()) {
                throw new PushException("not connected");
            }
            if (oldToken.equals(token)) {
                token = null;
            }
        }
    }

    /** Entry point for a person: a push message with this text reaches the app, if it holds a token. */
    public static synchronized boolean pushMessage(String content) {
        if (token == null) {
            return false;
        }
        deliver(appContext, new Intent().putExtra(PushReceiver.EXTRA_TOKEN, token)
                .putExtra(PushReceiver.EXTRA_MESSAGE, content.getBytes(StandardCharsets.UTF_8)));
        return true;
    }

    private static void deliver(final Context app, final Intent intent) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                ActivityInfo[] receivers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
                for (ActivityInfo info : receivers == null ? new ActivityInfo[0] : receivers) {
                    Class<?> cls = Class.forName(info.name, true, app.getClassLoader());
                    if (PushReceiver.class.isAssignableFrom(cls)) {
                        ((PushReceiver) cls.getDeclaredConstructor().newInstance()).onReceive(app, intent);
                    }
                }
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
