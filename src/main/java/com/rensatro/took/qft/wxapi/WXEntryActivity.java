/*
 * Empty activity that takes all of its behaviour from WXCallbackActivity and adds nothing of its
 * own.
 */
package com.rensatro.took.qft.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {


}
