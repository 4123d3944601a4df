/*
 * Hosts a JavaScript-bridge web view that loads the address from the URL intent extra, and serves
 * as the base for other web pages. onCreate finds the views, calls initWebView to configure and
 * load the page, then calls registerJsHandlers, which subclasses extend to add bridge handlers. A
 * chrome client drives the progress bar and pushes each page title onto titleHistory.
 * onBackPressed steps the web history back and pops that list to restore the previous title. Links
 * are routed by scheme: web and bridge links go to the bridge client, tel: opens the dialer, and
 * anything else is offered to other apps.
 */
package com.rensatro.took.activity.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensatro.took.R;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.framework.core.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BaseWebActivity extends ISkinCompatActivity {

    /**
     * Set once from the intent in initWebView; navigation inside the page does not update it.
     */
    protected String currentUrl;
    protected BridgeWebView webView;
    private ProgressBar progressBar;

    /**
     * 记住web回退时的title
     */
    protected List<String> titleHistory;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams config) {
        super.onInitAttribute(config);
        config.addBackButton = true;
        config.layoutId = R.layout.activity_web;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = (BridgeWebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.web_view_pb);
        // Must exist before initWebView starts loading, because onReceivedTitle adds to it.
        titleHistory = new ArrayList<>();
        initWebView();

        registerJsHandlers(webView);

        if (getIntent().getBooleanExtra("HAS_CLOSE_BTN", false)) {
            addTextButtonInTitleRight(R.string.close);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new UrlOverrideClient(webView));
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(0); // 设置背景色
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, an https page may still load some plain http content in
            // compatibility mode.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and up, this replaces the LOAD_DEFAULT set above, so a cached copy is used
            // whenever one exists, even if stale. Older devices keep the default.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // The page starts loading here, so every setting has to be applied above this point to
        // affect the first page.
        currentUrl = getIntent().getStringExtra("URL");
        webView.loadUrl(currentUrl);
    }

    /**
     * Subclasses override this and call super first. Any handler they register under an existing
     * name, such as sharePage, is registered after the base one.
     */
    protected void registerJsHandlers(BridgeWebView webView) {
        webView.registerHandler("getuser", new UserInfoHandler());

        // The share handler is registered as a plugin as well as being the sharePage bridge
        // handler.
        LotteryShareHandler sharePageHandler = new LotteryShareHandler();
        registerPlugin(sharePageHandler);
        webView.registerHandler("sharePage", sharePageHandler);
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Example: progress 40 shows the bar at 40, and 100 hides it. The next page load makes
            // it visible again from GONE.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // An empty title falls back to the details string, so every received title adds
            // exactly one entry to titleHistory.
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
                titleHistory.add(title);
            } else {
                titleTextView.setText(R.string.details);
                titleHistory.add(getString(R.string.details));
            }
        }
    }

    private class UrlOverrideClient extends BridgeWebViewClient {

        public UrlOverrideClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("devlog", url);
            boolean ret;
            if (url.startsWith("http") || url.startsWith("https") || url.startsWith("yy://")) {
                ret = super.shouldOverrideUrlLoading(view, url);
            } else if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no dialer on this device
                }
                ret = true;
            } else {
                // Other schemes are handed to any app that can view them. If none can, ret stays
                // false and the web view handles the address itself.
                ret = false;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    ret = true;
                } catch (ActivityNotFoundException e) {
                    // no app can open this url
                }
            }
            return ret;
        }
    }

    @Override
    protected void onBackClick(View view) {
        // The title-bar back button closes the page at once, whereas the system back key first
        // walks back through web history.
        finish();
    }

    /**
     * Always sets HAS_CLOSE_BTN, which is the flag onCreate checks before adding the close button,
     * and slides the new page in from the right.
     */
    public static void start(Activity context, String url) {
        Intent intent = new Intent(context, BaseWebActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("HAS_CLOSE_BTN", true);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            // Example: after pages A then B the list is [A, B]; back drops B and shows A. An empty
            // list leaves the current title as it is.
            if (!titleHistory.isEmpty()) {
                titleHistory.remove(titleHistory.size() - 1);
                if (!titleHistory.isEmpty()) {
                    titleTextView.setText(titleHistory.get(titleHistory.size() - 1));
                }
            }
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
        }
    }
}
