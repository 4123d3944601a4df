// Stand-in for Huawei Mobile Services' com.huawei.hms.api.HuaweiApiClient: a local connection that always succeeds.
package com.huawei.hms.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Connection to the push service. */
public class HuaweiApiClient {
    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Builds a client. */
    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The api is ignored; the real builder registers it for the client to use.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /** The local service never fails to connect, so this listener is not called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient(context.getApplicationContext(), callbacks);
        }
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private volatile boolean connected;

    private HuaweiApiClient(Context context, ConnectionCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    /** Connects. */
    public void a() {
        // c() is true as soon as this returns, before onConnected runs; the real client is
        // connected only once its service binding completes.
        connected = true;
        if (callbacks != null) {
            new Handler(Looper.getMainLooper()).post(callbacks::onConnected);
        }
    }

    /** Disconnects. */
    public void b() {
        connected = false;
    }

    /** Whether connected. */
    public boolean c() {
        return connected;
    }
}
