/*
 * Extends the base web page with a goLotCenter handler and its own sharePage handler, and opens a
 * share menu when the page asks. registerJsHandlers runs inside super.onCreate, while shareHelper
 * is only assigned after that call returns. Share requests therefore work once onCreate has
 * finished. When the page calls sharePage with a title, url and icon, share builds a single
 * ShareInfo and shows the menu.
 */
package com.rensatro.took.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.rensatro.took.R;
import com.rensatro.took.ShareController;
import com.rensatro.took.friendcircle.model.FCShareInfo;
import com.rensatro.took.model.ShareInfo;
import com.rensatro.took.model.XMessageShareInfo;
import com.rensatro.took.util.ShareInfoFactory;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponCenterActivity extends BaseWebActivity {

    /**
     * Assigned after super.onCreate, so it is still null while the handlers are registered; it is
     * only read later, when a share request arrives.
     */
    private ShareController shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerPlugin(shareHelper = new ShareController());
    }

    @Override
    protected void registerJsHandlers(BridgeWebView webView) {
        super.registerJsHandlers(webView);

        webView.registerHandler("goLotCenter", new LotteryHandler());
        // Registered after the base class's sharePage handler, under the same name.
        webView.registerHandler("sharePage", new ShareHandler());
    }

    /**
     * Unlike BaseWebActivity.start, this sets no HAS_CLOSE_BTN extra and no slide animation.
     */
    public static void launch(Activity activity, String url) {
        Intent intent = new Intent(activity, CouponCenterActivity.class);
        intent.putExtra("URL", url);
        activity.startActivity(intent);
    }

    private class LotteryHandler implements BridgeHandler {

        @Override
        public void handler(String s, CallBackFunction function) {
            try {
                // An empty message is ignored. A non-empty one that is not JSON, or lacks lot_id,
                // only logs the exception.
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jsonObject = new JSONObject(s);
                    // lot_id is read but not used yet
                    jsonObject.getString("lot_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class ShareHandler implements BridgeHandler {

        @Override
        public void handler(String s, CallBackFunction function) {
            try {
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jsonObject = new JSONObject(s);
                    // All three keys must be present or nothing is shared. The page's title
                    // becomes the share description, while the dialog title comes from
                    // lottery_share_title.
                    if (jsonObject.has("title") && jsonObject.has("url") && jsonObject.has("icon")) {
                        String desc = jsonObject.getString("title");
                        String url = jsonObject.getString("url");
                        String icon = jsonObject.getString("icon");

                        share(desc, url, icon);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void share(String desc, String url, String icon) {
        // Same share shape as the merchant recommend page, but with type code 4 passed to both
        // extra share targets.
        FCShareInfo fcShareInfo = new FCShareInfo("4", icon, desc, url);
        XMessageShareInfo xMessageShareInfo = new XMessageShareInfo("", desc, "", String.valueOf(4), url);
        ShareInfo shareInfo = new ShareInfoFactory.ShareInfoBuilder()
                .withTitle(getString(R.string.lottery_share_title))
                .withDescription(desc)
                .withImageUrl(icon)
                .withUrl(url)
                .withFcShareInfo(fcShareInfo)
                .withXMessageShareInfo(xMessageShareInfo)
                .build();
        shareHelper.showShareMenu(shareInfo);
    }
}
