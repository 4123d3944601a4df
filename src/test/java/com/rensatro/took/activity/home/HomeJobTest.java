/*
 * Registers a fresh user, logs in, and checks the home tab against the back end: the lottery
 * header, the hot-goods page's row count, the drawer's merchant name and video list, and the prize
 * details. Each expected value comes from the same back-end call the app makes, using the token
 * the login stored in UserPrefs, so the login has to finish before those calls. The test method
 * and text() share the driver field, and text() reads a visible TextView by id name.
 */
package com.rensatro.took.activity.home;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.R;
import com.rensatro.took.activity.MainActivity;
import com.rensatro.took.console.AppDriver;
import com.rensatro.took.util.UserPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the home tab shows the merchant's lottery, its chat and hot-goods pages, and the right drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    /**
     * One driver per test instance, used both by the test and by text().
     */
    private final AppDriver d = new AppDriver(System.out);

    @Test
    public void homeShowsTheMerchantsLotteryPagesAndDrawer() throws Exception {
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc12345", "Homer");
        Jobs.loginAs(d, phone, "abc12345");
        d.waitFor(1500);
        // find() throws when no visible view has this id, so this line alone asserts that the gift
        // button is shown.
        d.find("bt_getnewgift"); // the new user's gift, shown once
        Jobs.closeDialogs(d);

        // The token is the one the app's login saved, so the back end answers for the same user
        // the screen shows.
        JSONObject lot = BackEnd.post("lottery_home", "access_token", UserPrefs.getString2("token", "")).getJSONObject("lot");
        // For example, an open_yb of "100" must show as "100云积分".
        assertEquals(lot.getString("open_yb") + "云积分", text("before_tv_total_amount"));
        assertEquals(lot.getInt("times") + "次", text("before_tv_luck_count"));

        ViewPager pager = (ViewPager) d.find("viewpager");
        // The home screen runs as the current child of MainActivity's activity group, and its own
        // current child holds the page the pager shows.
        HomeNewActivity home = (HomeNewActivity) ((MainActivity) d.current()).getCurrentActivity();
        d.tap("\"爆款\"");
        // Tapping the tab text "爆款" moves the pager to page 1, and "群聊" later brings it back to
        // page 0.
        assertEquals(1, pager.getCurrentItem());
        ListView goods = home.getCurrentActivity().findViewById(R.id.lv);
        // The hot-goods list must hold exactly one row per item that lottery_goodsList returns.
        assertEquals(BackEnd.post("lottery_goodsList", "access_token", UserPrefs.getString2("token", "")).getJSONArray("list").length(),
                goods.getAdapter().getCount());
        d.tap("\"群聊\"");
        assertEquals(0, pager.getCurrentItem());

        d.tap("tv_more");
        assertEquals("Sunrise Bakery", text("tv_merchant_name"));
        d.tap("view_online_course");
        Jobs.waitForActivity(d, "OnlineVideoActivity", 5000);
        int videos = BackEnd.post("lottery_getVideoList").getJSONArray("list").length();
        ListView list = (ListView) d.find("lv");
        // Polls at most 50 times 100 ms (about 5 s) until the video list has as many rows as the
        // back end lists.
        for (int i = 0; i < 50 && list.getCount() != videos; i++) {
            d.waitFor(100);
        }
        assertEquals(videos, list.getCount());
        d.back();

        d.tap("before_tv_title");
        Jobs.waitForActivity(d, "AwardsDetailsActivity", 5000);
        d.waitFor(1000);
        android.view.ViewGroup prizes = (android.view.ViewGroup) d.find("awards_details_ll");
        // The prize list holds three rows, and the third (index 2) must read "First prize：" with a
        // full-width colon.
        assertEquals(3, prizes.getChildCount());
        assertEquals("First prize：", ((TextView) prizes.getChildAt(2).findViewById(R.id.awards_details_item_tv_name)).getText().toString());
    }

    /**
     * Throws IllegalArgumentException from find() when no visible view has this id, and
     * ClassCastException when the view is not a TextView.
     */
    private String text(String id) {
        return ((TextView) d.find(id)).getText().toString();
    }
}
