/*
 * Two jobs on choosing a merchant. The first one posts, through the back end, a message in
 * merchant M1002's group while M1002 is selected, then selects M1001 again so the app starts
 * there. It then switches merchants from the drawer and waits until the home's lottery id equals
 * M1002's lot_id and the group chat shows the message. The second job makes a fresh user an admin
 * of M1001 and follows the mine tab's merchant center to the check-in web page, checking that the
 * loaded address names M1001.
 */
package com.rensatro.took.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.activity.MainActivity;
import com.rensatro.took.console.AppDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: switch merchant from the home drawer; the home page and group chat become the new merchant's. */
@RunWith(RobolectricTestRunner.class)
public class SwitchMerchantJobTest {

    @Test
    public void switchingMerchantShowsItsLotteryAndGroup() throws Exception {
        String phone = BackEnd.newPhone();
        String token = BackEnd.register(phone, "abc123", "Sam").getString("access_token");
        // The order matters: select M1002, post in its group, then select M1001, so the app logs
        // in on M1001 and the switch is the only thing that can bring M1002's messages.
        BackEnd.post("user_setXiuShang", "access_token", token, "select_wid", "M1002");
        // The message is a JSON text of type "1", and the phone number makes its content unique to
        // this run.
        BackEnd.post("chat_sendMsg", "access_token", token, "wid", "M1002", "msg", "{\"type\":\"1\",\"content\":\"in the grocery " + phone + "\"}");
        BackEnd.post("user_setXiuShang", "access_token", token, "select_wid", "M1001");

        AppDriver d = new AppDriver(System.out);
        Jobs.loginAs(d, phone, "abc123");
        d.tap("tv_more");
        assertEquals("Sunrise Bakery", ((TextView) d.find("tv_merchant_name")).getText().toString());
        d.tap("tv_switch_merchant");
        Jobs.waitForActivity(d, "SwitchMerchantActivity", 5000);
        // Waits until both merchants are listed, so that row 1 exists.
        GroupChatJobTest.waitUntil(d, () -> ((android.widget.ListView) d.find("lv")).getCount() == 2);
        // Row 1 has to be M1002, because the final wait only ends when M1002's lottery and group
        // are shown.
        d.item("lv", 1);
        Jobs.waitForActivity(d, "MainActivity", 5000);

        HomeNewActivity home = (HomeNewActivity) ((MainActivity) d.current()).getCurrentActivity();
        // The whole condition is evaluated again on each poll, so lotOf() queries the back end
        // each time.
        GroupChatJobTest.waitUntil(d, () -> home.getLotIndex() != null && home.getLotIndex().getId().equals(lotOf("M1002"))
                && GroupChatJobTest.groupTexts(d).contains("in the grocery " + phone));
    }

    /**
     * Returns the lot_id of the first merchant whose wid matches, or null when none does, and then
     * the caller's equals() stays false. Checked exceptions are wrapped as IllegalStateException
     * so that the method can be called inside the wait lambda.
     */
    private static String lotOf(String wid) {
        try {
            org.json.JSONArray list = BackEnd.post("user_allXiuShang").getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("wid").equals(wid)) {
                    return list.getJSONObject(i).getString("lot_id");
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void adminOpensMerchantCenterAndCheckIn() throws Exception {
        String phone = BackEnd.newPhone();
        JSONObject me = BackEnd.register(phone, "abc123", "Ada");
        // Admin rights on M1001 are what make the mine tab show the merchant center entry.
        BackEnd.makeAdmin("M1001", me.getString("access_token"), me.getString("user_id"));

        AppDriver d = new AppDriver(System.out);
        Jobs.loginAs(d, phone, "abc123");
        d.tap("\"我的\"");
        Jobs.waitForView(d, "mine_view_merchant_center"); // shown to the merchant's owner and admins
        d.tap("mine_view_merchant_center");
        Jobs.waitForActivity(d, "MerchantCenterActivity", 5000);
        // The merchant center's list must have loaded its two rows before check-in is tapped.
        GroupChatJobTest.waitUntil(d, () -> ((android.widget.ListView) d.find("lv")).getCount() == 2);
        d.tap("merchant_center_tv_check_in");
        Jobs.waitForActivity(d, "RecommendAndCheckInActivity", 5000);
        // A one-second pause before the web button is tapped, so the check-in screen has time to
        // fill in.
        d.waitFor(1000);
        d.tap("\"立即入驻商城\"");
        Jobs.waitForActivity(d, "BaseWebActivity", 5000);
        // String.valueOf turns a missing address into "null", so the assertion fails with a
        // readable message instead of a NullPointerException.
        String url = String.valueOf(org.robolectric.Shadows.shadowOf((android.webkit.WebView) d.find("web_view")).getLastLoadedUrl());
        assertTrue(url, url.contains("join?wid=M1001"));
    }
}
