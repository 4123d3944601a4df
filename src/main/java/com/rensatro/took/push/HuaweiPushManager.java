/*
 * Holds one process-wide HMS client set up with the push API, and routes connection and token work
 * through it. The instance is built when the class loads and registers itself as both the
 * connection callback and the failure listener, so connect, disconnect and both token calls act on
 * that same client, while the callbacks only log. connect and disconnect check the client's c()
 * result first, so a repeated call does nothing, and both token calls run their client work on a
 * new thread.
 */
package com.rensatro.took.push;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.rensatro.took.TKApplication;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.PushException;

public class HuaweiPushManager implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
    /**
     * Eager singleton: the application object must already be available when this class is first
     * used, because the constructor builds the client from it.
     */
    private static final HuaweiPushManager instance = new HuaweiPushManager();

    private final String logTag = this.getClass().getSimpleName();
    private HuaweiApiClient hmsClient;

    private HuaweiPushManager() {
        hmsClient = new HuaweiApiClient.Builder(TKApplication.getApplication())
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
    }

    public static HuaweiPushManager getInstance() {
        return instance;
    }

    public boolean isConnected() {
        return hmsClient.c();
    }

    public void connect() {
        if (!hmsClient.c()) {
            hmsClient.a();
        }
    }
    
    public void disconnect() {
        if (hmsClient.c()) {
            hmsClient.b();
        }
    }

    public void requestToken() {
        // Nothing is requested while isConnected is false, so connect must have taken effect
        // first. The request then runs on its own thread, not the caller's.
        if (isConnected()) {
            new Thread() {
                @Override
                public void run() {
                    HuaweiPush.HuaweiPushApi.a(hmsClient).c();
                }
            }.start();
        }
    }

    public void deleteToken(final String token) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The token and connection checks run inside the worker thread. An empty
                    // token, or a connection lost before the thread starts, leads to no call at
                    // all.
                    if (!TextUtils.isEmpty(token) && isConnected()) {
                        HuaweiPush.HuaweiPushApi.deleteToken(hmsClient, token);
                    }
                } catch (PushException e) {
                    TKApplication.getLogger().warning("delete token exception : " + e.toString());
                }
            }
        }.start();
    }

    @Override
    public void onConnected() {
        Log.i(logTag, "HMS isConnected : " + isConnected());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(logTag, "HMS connection suspended, cause: " + cause + ", IsConnected: " + hmsClient.c());
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Log.i(logTag, "HMS connection failed  : ErrorCode = " + result.a());
    }

}
