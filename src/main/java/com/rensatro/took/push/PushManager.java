package com.rensatro.took.push;

import android.util.Log;

import com.rensatro.took.EventIds;
import com.rensatro.took.TKApplication;
import com.rensatro.took.util.EmuiChecker;
import com.framework.core.EventManager;
import com.garbenor.core.callback.OnLoginListener;
import com.garbenor.core.callback.OnLogoutListener;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;

/**
 * Singleton that picks a push service at login and sends the device token to the server.
 */
public class PushManager implements OnLoginListener, OnLogoutListener {
    private final String tag=getClass().getSimpleName();
    
    private final static PushManager instance = new PushManager();

    private boolean usingHuawei;
    
    public static PushManager getInstance(){
        return instance;
    }
    
    private PushManager(){
        // Token posts go through the "user_pushToken" HTTP runner. HMS connects here so it can
        // already be connected at login.
        EventManager.getInstance().registerEventRunner(EventIds.POST_PUSH_TOKEN, new SimpleHttpRunner("user_pushToken"));
        HuaweiPushManager.getInstance().connect();
    }
    
    public void postToken(String token, String deviceSource) {
        // The server takes the push provider under "type" and the token under "token", sent as one
        // map parameter.
        HashMap<String, String> map=new HashMap<>();
        map.put("type", deviceSource);
        map.put("token", token);
        EventManager.getInstance().sendEvent(EventIds.POST_PUSH_TOKEN, new Object[]{map});
    }

    @Override
    public void onLogin(String data, boolean isSucess) {
        // Huawei push is used only on EMUI with HMS connected. Other devices, and EMUI devices not
        // yet connected, register with Xiaomi. Nothing is registered when the login failed.
        if (!isSucess) {
            return;
        }
        usingHuawei = EmuiChecker.isEmui() && HuaweiPushManager.getInstance().isConnected();
        if (usingHuawei) {
            Log.d(tag, "is ENUI--HMS connected");
            HuaweiPushManager.getInstance().requestToken();
            Log.i(tag, "use HuaWei push");
        } else {
            MiPushClient.registerPush(TKApplication.getApplication(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            Log.i(tag, "use XiaoMi push");
        }
	}

    @Override
    public void onLogout(String url) {
        // The branch follows the choice made at login. HMS connects again so it is ready at the next login.
        if (usingHuawei) {
            HuaweiPushManager.getInstance().disconnect();
            HuaweiPushManager.getInstance().connect();
        } else {
            MiPushClient.unregisterPush(TKApplication.getApplication());
        }
	}
}
