/*
 * Turns a JSON message from the web page, carrying title, url and icon, into a ShareInfo and
 * passes it to a ShareController's share menu. onAttach reuses the first ShareController plugin
 * the activity already holds, or creates and registers a new one. handler parses the message and
 * calls share only when all three keys are present. share fills FCShareInfo, XMessageShareInfo and
 * a general ShareInfo from the same three values.
 */
package com.rensatro.took.activity.web;

import android.text.TextUtils;

import com.rensatro.took.R;
import com.rensatro.took.ShareController;
import com.rensatro.took.friendcircle.model.FCShareInfo;
import com.rensatro.took.model.ShareInfo;
import com.rensatro.took.model.XMessageShareInfo;
import com.rensatro.took.util.ShareInfoFactory;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.framework.core.BaseScreen;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryShareHandler extends BaseScreen<BaseWebActivity>
        implements BridgeHandler {
    private ShareController shareHelper;
    @Override
    protected void onAttach(BaseWebActivity activity) {
        super.onAttach(activity);
        // Reusing a registered controller avoids registering a second ShareController on the same
        // activity; the instanceof check skips plugin entries of any other type.
        if(!(this.activity).getPlugins(ShareController.class).isEmpty()){
            for(Object screen:(this.activity).getPlugins(ShareController.class)){
                if(screen instanceof ShareController){
                    shareHelper=(ShareController)screen;
                    break;
                }
            }
        }else {
            shareHelper=new ShareController();

            this.activity.registerPlugin(shareHelper);
        }
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            // Null or empty data returns before any parsing, so nothing is shown.
            if (TextUtils.isEmpty(data)) return;
            JSONObject object = new JSONObject(data);
            // A message missing any of the three keys is dropped quietly; malformed JSON is only
            // logged by the catch below.
            if (object.has("title") && object.has("url") && object.has("icon")) {
                share(object.getString("title"), object.getString("url"), object.getString("icon"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void share(String title, String url, String icon) {

        final FCShareInfo fcShareInfo = new FCShareInfo("4", icon, title, url);

        // Only the page title and url are filled here; the other two text arguments are empty
        // strings.
        final XMessageShareInfo xMessageShareInfo = new XMessageShareInfo("", title, "",
                String.valueOf(4), url);

        // The general title is a fixed app string; the page title becomes the description and the
        // icon becomes the image URL.
        final ShareInfo shareInfo = new ShareInfoFactory.ShareInfoBuilder()
                .withTitle(activity.getString(R.string.lottery_share_title))
                .withDescription(title)
                .withImageUrl(icon)
                .withUrl(url)
                .withFcShareInfo(fcShareInfo)
                .withXMessageShareInfo(xMessageShareInfo)
                .build();
        shareHelper.showShareMenu(shareInfo);

    }
}
