/*
 * Two tests pair UI steps in the app with direct back-end posts that play the other user's part.
 * The first sends a request from a search and has Bob accept it on the server, then expects the
 * notice and each name in the other's list. The second lets Carol send her request from the
 * server, accepts it from the notice, swipes her row open to delete her and checks the server
 * count, then searches for nobody. friendsOf reads counts from the server, while swipeLayoutIn and
 * rows dig through the contacts list's view tree.
 */
package com.rensatro.took.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.R;
import com.rensatro.took.console.AppDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: find a user, ask to be friends, accept a request, list and delete friends. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver.
     */
    private final AppDriver d = new AppDriver(System.out);

    @Test
    public void anAcceptedRequestPutsEachInTheOthersFriendList() throws Exception {
        String a = BackEnd.newPhone(), b = BackEnd.newPhone();
        BackEnd.register(a, "secret123", "Alice");
        JSONObject bob = BackEnd.register(b, "secret123", "Bob");
        Jobs.loginAs(d, a, "secret123");
        Jobs.closeDialogs(d);
        d.tap("\"消息\"");
        d.tap("iv_more");
        d.type("et_search_content", b);
        Jobs.waitForView(d, "tv_add");
        d.tap("tv_add");
        Jobs.waitForToast(d, "好友申请已发送");

        // Bob's side runs on the back end: a search by Alice's fresh phone number is taken to
        // return her as the first hit, which gives the id that passFriend needs.
        String aliceId = BackEnd.post("user_search", "access_token", bob.getString("access_token"), "keywords", a)
                .getJSONArray("list").getJSONObject(0).getString("user_id");
        assertTrue(BackEnd.post("user_passFriend", "access_token", bob.getString("access_token"), "user_id", aliceId).optBoolean("ok"));
        d.back();
        Jobs.waitForView(d, "\"好友验证通知\""); // Bob's accept arrives as a notice
        d.tap("iv_contacts");
        Jobs.waitForView(d, "\"Bob\"");
        // Bob is newly registered, so the first entry of his friend list must be Alice.
        assertEquals("Alice", BackEnd.post("user_friend", "access_token", bob.getString("access_token"))
                .getJSONArray("list").getJSONObject(0).getString("name"));
    }

    @Test
    public void acceptFromTheNoticeDeleteAndEmptySearch() throws Exception {
        String a = BackEnd.newPhone();
        JSONObject me = BackEnd.register(a, "secret123", "Alice");
        JSONObject carol = BackEnd.register(BackEnd.newPhone(), "secret123", "Carol");
        Jobs.loginAs(d, a, "secret123");
        Jobs.closeDialogs(d);
        d.tap("\"消息\"");
        // Carol's request is posted while the message tab is open, so its notice row appears
        // there.
        BackEnd.post("user_addFriend", "access_token", carol.getString("access_token"), "user_id", me.getString("user_id"));
        Jobs.waitForView(d, "\"好友验证通知\"");
        TKRecentChatActivity tab = (TKRecentChatActivity) ((com.rensatro.took.activity.MainActivity) d.current()).getCurrentActivity();
        // Adapter positions count header rows, so the header count is taken off before the index
        // is passed to item; every row named 好友验证通知 is tapped.
        for (int i = 0; i < tab.getListView().getAdapter().getCount(); i++) {
            Object row = tab.getListView().getAdapter().getItem(i);
            if (row instanceof com.garbenor.im.recentchat.RecentChat && "好友验证通知".equals(((com.garbenor.im.recentchat.RecentChat) row).getName())) {
                d.item("lv", i - tab.getListView().getHeaderViewsCount());
            }
        }
        Jobs.waitForActivity(d, "FriendVerifyActivity", 5000);
        d.tap("tvStatus");
        Jobs.waitForView(d, "\"已处理\"");
        // Tapping tvStatus accepts the request, and once the row reads 已处理 the server must list
        // one friend for Carol.
        assertEquals(1, friendsOf(carol));

        d.back();
        d.tap("iv_contacts");
        Jobs.waitForView(d, "\"Carol\"");
        // Only rows currently attached to the list are checked, so Carol's row must be among them.
        for (View row : rows()) {
            TextView name = row.findViewById(R.id.tv_name);
            if (name != null && "Carol".equals(name.getText().toString())) {
                com.daimajia.swipe.SwipeLayout swipe = swipeLayoutIn(row);
                // Down at x 200, then move and up at x 20, all at y 10, makes a 180-pixel drag to
                // the left.
                for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 200}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_UP, 20}}) {
                    swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 10, 0));
                }
                assertTrue(swipe.isOpen()); // a swipe to the left shows the delete button
                row.findViewById(R.id.viewDelete).performClick();
            }
        }
        // Deletion is checked on the server, polled up to 50 times at 100 ms.
        for (int i = 0; i < 50 && friendsOf(carol) > 0; i++) {
            d.waitFor(100);
        }
        assertEquals(0, friendsOf(carol));

        d.back();
        d.tap("iv_more");
        d.type("et_search_content", "no such user 42");
        // The no-result text is read from resources and quoted so that it matches exactly.
        Jobs.waitForView(d, "\"" + d.app().getString(R.string.no_search_result) + "\"");
    }

    private static int friendsOf(JSONObject user) throws Exception {
        return BackEnd.post("user_friend", "access_token", user.getString("access_token")).getJSONArray("list").length();
    }

    /**
     * Follows first children down from v to the SwipeLayout; a child that is not a group on the
     * way ends with a ClassCastException.
     */
    private static com.daimajia.swipe.SwipeLayout swipeLayoutIn(View v) {
        while (!(v instanceof com.daimajia.swipe.SwipeLayout)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return (com.daimajia.swipe.SwipeLayout) v;
    }

    /**
     * The lv view may wrap the list, so first children are followed until a ListView is reached;
     * the result holds only its attached child views, not every adapter item.
     */
    private java.util.List<View> rows() {
        ViewGroup list = d.current().findViewById(R.id.lv);
        while (!(list instanceof android.widget.ListView)) {
            list = (ViewGroup) list.getChildAt(0);
        }
        java.util.List<View> l = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            l.add(list.getChildAt(i));
        }
        return l;
    }
}
