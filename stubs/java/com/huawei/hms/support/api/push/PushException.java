// Stand-in for Huawei Mobile Services' com.huawei.hms.support.api.push.PushException.
package com.huawei.hms.support.api.push;

/** A push call failed. */
public class PushException extends Exception {
    public PushException(String message) {
        super(message);
    }
}
