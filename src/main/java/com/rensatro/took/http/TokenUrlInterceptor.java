/*
 * Adds the saved access token and the current merchant id to each request's params and prefixes
 * the request path with a fixed base URL.
 */
package com.rensatro.took.http;

import com.rensatro.took.MerchantManager;
import com.rensatro.took.util.UserPrefs;
import com.loopj.android.http.RequestParams;
import com.framework.core.Request;
import com.garbenor.core.http.UrlInterceptor;

public class TokenUrlInterceptor implements UrlInterceptor {

    private String baseUrl;

    public TokenUrlInterceptor(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String intercept(Request request, String url, RequestParams params) {

        // The token is the one UserPrefs.saveUser stores at login; when none is stored an empty
        // string is sent.
        params.put("access_token", UserPrefs.getString2("token", ""));
        params.put("wid", MerchantManager.getInstance().getMerchantId());
        // Plain concatenation, so exactly one of baseUrl and url should carry the joining slash.
        return baseUrl + url;

    }

}
