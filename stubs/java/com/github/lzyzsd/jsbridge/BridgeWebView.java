// Stand-in for the JS bridge's com.github.lzyzsd.jsbridge.BridgeWebView: named handlers between page and app.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A web view whose page calls app handlers by loading {@code yy://HANDLER/CALLBACK_ID?DATA} (DATA URL-encoded);
 * the answer goes back as {@code window.bridge.answer(CALLBACK_ID, DATA)}. The app calls the page's
 * {@code window.bridge.handle(NAME)}.
 */
public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<>();

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** Runs the handler the page named; false when none is registered under that name. */
    boolean dispatch(String name, String data, final String callbackId) {
        BridgeHandler handler = handlers.get(name);
        if (handler == null) {
            return false;
        }
        handler.handler(data, answer -> evaluateJavascript("window.bridge.answer("
                + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ")", null));
        return true;
    }

    /** Calls the page's handler of this name and hands its answer to the callback. */
    public void a(String handlerName, final CallBackFunction callback) {
        evaluateJavascript("window.bridge.handle(" + JSONObject.quote(handlerName) + ")", value -> {
            String data = null;
            try {
                JSONArray a = new JSONArray("[" + value + "]");
                data = a.isNull(0) ? null : a.getString(0);
            } catch (JSONException ignored) {
            }
            callback.onCallBack(data);
        });
    }
}
