// Stand-in for Umeng share's com.umeng.socialize.weixin.view.WXCallbackActivity: the WeChat callback screen closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/** Screen WeChat returns to after a share; shares are reported by ShareAction, so it only closes. */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
