/*
 * Receives HMS push callbacks. A new token goes to the app's PushManager, state changes are only
 * logged, and message payloads become notifications through PushMessageHelper. A payload that
 * arrives while no login is saved is not shown; the token it came with is deleted instead.
 */
package com.rensatro.took.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.rensatro.took.TKApplication;
import com.rensatro.took.model.PushMsgObj;
import com.huawei.hms.support.api.push.PushReceiver;
import com.framework.core.AppContext;
import com.garbenor.im.IMManager;

import java.io.UnsupportedEncodingException;

public class HuaweiPushMessageReceiver extends PushReceiver {
    /**
     * 华为推送服务器分配的token
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        AppContext.getLogger().info("set push token----token = " + token);
        // The second argument is "1" here and "0" in the Xiaomi receiver's registration path.
        PushManager.getInstance().postToken(token, "1");
    }

    /**
     * 推送的连接状态发生改变，true为连接上了，false为断开了
     */
    @Override
    public void onPushState(Context context, boolean pushState) {
        AppContext.getLogger().warning("Huawei push channel is : " + (pushState ? "connected" : "disconnected"));
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        if (!IMManager.hasSavedLogin()) {
            HuaweiPushManager.getInstance().deleteToken(token);
        } else {
            try {
                // UTF-8 is a charset every Java platform must support, so the catch below is not
                // expected to run for this decode.
                String content = new String(msg, "UTF-8");
                if (!TextUtils.isEmpty(content)) {
                    AppContext.getLogger().info("push msg content: " + content);
                    // parseMessage returns null for a payload without a message element or one
                    // that fails to parse. It also returns null when notifications are off, and in
                    // each of these cases nothing is shown.
                    PushMsgObj msgObj = PushMessageHelper.parseMessage(TKApplication.getApplication(), content);
                    if (msgObj != null) {
                        PushMessageHelper.showPushObj(msgObj);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
