// Stand-in for the JS bridge's com.github.lzyzsd.jsbridge.BridgeWebViewClient: passes yy:// calls to the handlers.
package com.github.lzyzsd.jsbridge;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Web view client that turns the page's yy:// loads into handler calls. */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith("yy://")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String callbackId = uri.getPath() == null ? "" : uri.getPath().replace("/", "");
        String query = uri.getEncodedQuery();
        webView.dispatch(uri.getHost(), query == null ? "" : Uri.decode(query), callbackId);
        return true;
    }
}
