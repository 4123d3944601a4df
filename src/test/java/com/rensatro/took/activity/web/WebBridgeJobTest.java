package com.rensatro.took.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.console.AppDriver;
import com.rensatro.took.util.UserPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The mall tab loads its page from the back end; the page's bridge calls reach their handlers and are answered. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeJobTest {

    private static MallActivity openMall(AppDriver d) throws Exception {
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc123", "Webber");
        Jobs.loginAs(d, phone, "abc123");
        d.tap("\"商城\"");
        return (MallActivity) Jobs.waitForActivity(d, "MallActivity", 5000);
    }

    @Test
    public void mallPageLoadsAndItsUserInfoCallIsAnswered() throws Exception {
        AppDriver d = new AppDriver(System.out);
        MallActivity mall = openMall(d);
        ShadowWebView web = shadowOf(mall.webView);
        assertEquals(UserPrefs.getString2("mall_url", ""), web.getLastLoadedUrl());
        assertTrue(web.getLastLoadedUrl().startsWith(BackEnd.URL + "web/shop"));
        // the app asked the page for its share info; the page's answer shows the share button
        assertEquals("window.bridge.handle(\"getshareinfo\")", web.getLastEvaluatedJavascript());
        String info = JSONObject.quote(new JSONObject().put("url", web.getLastLoadedUrl())
                .put("title", "Shop").put("desc", "Goods").put("pic", BackEnd.URL + "img/M1001").toString());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(info);
        d.waitFor(100);
        assertEquals(View.VISIBLE, d.find("\"分享\"").getVisibility());
        // the share button asks the page again, and its answer opens the share sheet
        d.tap("\"分享\"");
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(info);
        Jobs.waitForView(d, "\"朋友圈\"");
        d.back();

        String js = d.link("My account");
        assertTrue(js, js.startsWith("window.bridge.answer(\"1\","));
        JSONObject user = new JSONObject(js.substring(js.indexOf(",\"") + 1, js.length() - 1).replaceAll("^\"|\"$", "").replace("\\\"", "\""));
        assertEquals(1, user.getInt("retcode"));
        assertEquals(UserPrefs.getString2("user_id", ""), user.getString("uid"));
    }

    @Test
    public void aRedPacketIsClaimedOnceFromThePage() throws Exception {
        AppDriver d = new AppDriver(System.out);
        MallActivity mall = openMall(d);
        d.link("Red packet 5.00 yb");
        Activity next = Jobs.waitForActivity(d, "RedpacketsActivity", 8000);
        assertEquals("5.00", next.getIntent().getStringExtra("money"));
        next.onBackPressed();
        Jobs.waitForActivity(d, "MallActivity", 3000);
        // a second claim of the same packet opens nothing
        d.link("Red packet 5.00 yb");
        d.waitFor(3000);
        assertEquals(mall, d.current());
    }
}
