/*
 * Answers the page's getuser bridge call with a JSON string describing the user. With a saved
 * login, the reply carries retcode 1, the stored user id, the avatar thumbnail and a signature;
 * otherwise it carries only retcode 0.
 */
package com.rensatro.took.activity.web;

import com.rensatro.took.util.CryptoUtil;
import com.rensatro.took.util.UserPrefs;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.garbenor.im.IMManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction callback) {
        // With no callback, nothing is computed or sent.
        if (callback != null) {

            JSONObject o = null;
            try {
                o = new JSONObject();

                if (IMManager.hasSavedLogin()) {
                    String user_id = UserPrefs.getString2("user_id", "");
                    String avatar_thumb = UserPrefs.getString2("avatar_thumb", "");

                    // The signature is CryptoUtil.hash over the bytes of the user id with a fixed
                    // suffix appended, encoded in the platform's default charset.
                    String ss = user_id + "YOUR_SIGN_SALT";
                    String sign = CryptoUtil.hash(ss.getBytes());

                    o.put("retcode", 1);
                    o.put("uid", user_id);
                    o.put("avatar", avatar_thumb);
                    o.put("sign", sign);
                } else {
                    o.put("retcode", 0);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onCallBack(o.toString());
        }
    }
}
