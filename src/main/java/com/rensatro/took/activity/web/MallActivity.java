/*
 * Web page that adds a redpacket bridge handler to the base set and, when the IS_SHARE extra is
 * true, a WebShareHandler as well. The title-bar back button calls into that share handler instead
 * of closing the page.
 */
package com.rensatro.took.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.rensatro.took.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;

public class MallActivity extends BaseWebActivity {

    protected WebShareHandler shareHandler;
    protected boolean isShare;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onBackClick(View view) {
        shareHandler.registerShareHandler(webView);
    }

    @Override
    protected void registerJsHandlers(BridgeWebView webView) {
        super.registerJsHandlers(webView);

        // Read here rather than after super.onCreate, because this method runs inside
        // super.onCreate, before any code that follows that call.
        isShare = getIntent().getBooleanExtra("IS_SHARE", false);

        RedPacketWebHandler redPacketHandler = new RedPacketWebHandler();
        registerPlugin(redPacketHandler);
        webView.registerHandler("redpacket", redPacketHandler);

        if (isShare) {
            shareHandler = new WebShareHandler();
            registerPlugin(shareHandler);
            shareHandler.registerShareHandler(webView, true);
        }
    }

    /**
     * Works like BaseWebActivity.start, but passes IS_SHARE and no close-button flag.
     */
    public static void start(Activity context, String url, boolean isShare) {
        Intent intent = new Intent(context, MallActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("IS_SHARE", isShare);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
    }
}
