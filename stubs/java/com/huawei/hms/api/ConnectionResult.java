// Stand-in for Huawei Mobile Services' com.huawei.hms.api.ConnectionResult.
package com.huawei.hms.api;

/** Why a connection to the push service failed. */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    /** The error code. */
    public int a() {
        return errorCode;
    }
}
