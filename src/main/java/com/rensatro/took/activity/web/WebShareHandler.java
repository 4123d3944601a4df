/*
 * Reads share details supplied by the web page and either reveals a share button in the title bar
 * or opens the share menu at once. onAttach finds or registers a ShareController and adds a hidden
 * text button for sharing. registerShareHandler passes a callback to webView.a under the
 * getshareinfo key. That callback parses url, title, desc and pic, stores a ShareInfo in the
 * shareInfo field, then sends message 0 or 1 to the Handler, whose callback changes the UI. The
 * one-argument overload sends message 1.
 */
package com.rensatro.took.activity.web;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.rensatro.took.R;
import com.rensatro.took.ShareController;
import com.rensatro.took.friendcircle.model.FCShareInfo;
import com.rensatro.took.model.ShareInfo;
import com.rensatro.took.model.XMessageShareInfo;
import com.rensatro.took.util.ShareInfoFactory;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.framework.core.BaseScreen;

import org.json.JSONException;
import org.json.JSONObject;

public class WebShareHandler extends BaseScreen<BaseWebActivity> {
    /**
     * Holds the latest ShareInfo built from page data; it is replaced on each callback and read by
     * the Handler on message 1.
     */
    private ShareInfo shareInfo;
    private View shareButton;
    private ShareController shareHelper;

    @Override
    protected void onAttach(BaseWebActivity activity) {
        super.onAttach(activity);
        if(!(this.activity).getPlugins(ShareController.class).isEmpty()){
            for( Object screen:(this.activity).getPlugins(ShareController.class)){
                if(screen instanceof ShareController){
                    shareHelper=(ShareController)screen;
                    break;
                }
            }
        }else {
            shareHelper=new ShareController();
            this.activity.registerPlugin(shareHelper);
        }
        // The button only becomes visible through message 0, after share data has been parsed.
        shareButton = this.activity.addTextButtonInTitleRight(R.string.share);
        shareButton.setVisibility(View.INVISIBLE);
    }

    public  void registerShareHandler(BridgeWebView webView, final boolean isShowButton) {
        webView.a("getshareinfo", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                // An empty reply leaves the earlier shareInfo and the button state as they were.
                if (TextUtils.isEmpty(data)) return;
                try {
                    JSONObject object = new JSONObject(data);
                    // All four keys are required; if any is missing getString throws, nothing is
                    // built and no message is sent.
                    String url = object.getString("url");
                    String title = object.getString("title");
                    String description = object.getString("desc");
                    String imageUrl = object.getString("pic");
                    // shareInfo is assigned before the message is sent, so the Handler reads data
                    // from this call or a later one.
                    buildShareInfo(title, description, imageUrl, url);
                    if (isShowButton) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void buildShareInfo(String title, String description,
                                String imageUrl, String url) {
        // FCShareInfo gets the description, not the title, as its text.
        final FCShareInfo fcShareInfo = new FCShareInfo("1", imageUrl, description, url);
        final XMessageShareInfo xMessageShareInfo = new XMessageShareInfo(title, description, imageUrl,
                String.valueOf(1), url);

        shareInfo = new ShareInfoFactory.ShareInfoBuilder()
                .withTitle(title)
                .withDescription(description)
                .withImageUrl(imageUrl)
                .withUrl(url)
                .withFcShareInfo(fcShareInfo)
                .withXMessageShareInfo(xMessageShareInfo)
                .build();
    }

    public void registerShareHandler(BridgeWebView  webView) {
        // Without the flag, page data opens the share menu directly instead of showing the button.
        registerShareHandler(webView, false);
    }

    // 0：显示分享按钮；1：直接弹出分享菜单
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // The Handler was built without a Looper argument, so it runs on the Looper of the
            // thread that created this object; any what value other than 0 or 1 is ignored but
            // still reported as handled.
            if (msg.what == 0) {
                shareButton.setVisibility(View.VISIBLE);
            } else if (msg.what == 1) {
                shareHelper.showShareMenu(shareInfo);
            }
            return true;
        }
    });
}
