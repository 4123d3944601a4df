// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushMessage.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** A pushed message. */
public class MiPushMessage implements Serializable {
    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
