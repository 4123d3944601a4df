/*
 * Drives a logged-in app through its three bottom tabs, checking which page each tab shows and the
 * status bar colour it leaves, then raises the unread badge by sending one chat message over XMPP
 * from a second registered account. badge() reads the count by walking the current window's view
 * tree for the first QBadgeView, counting a missing or hidden badge as zero. The message loop
 * polls that count until it is one above the count taken before sending.
 */
package com.rensatro.took.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.console.AppDriver;
import com.rensatro.took.im.activity.TKRecentChatActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import q.rorbin.badgeview.QBadgeView;

/** Job: the main tabs, the unread badge, the red-packet notice and the coupon dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobTest {

    /**
     * The driver prints its steps to standard output; JUnit makes a new instance of this class for
     * each test method, so each test gets its own driver.
     */
    private final AppDriver d = new AppDriver(System.out);

    @Test
    public void tabsSwitchAndBadgeCountsAChatMessage() throws Exception {
        String phone = BackEnd.newPhone(), other = BackEnd.newPhone();
        JSONObject me = BackEnd.register(phone, "abc12345", "Tabby");
        JSONObject friend = BackEnd.register(other, "abc12345", "Sender");
        Jobs.loginAs(d, phone, "abc12345");
        Jobs.closeDialogs(d);
        MainActivity main = (MainActivity) d.current();

        d.tap("\"消息\"");
        assertTrue(main.getCurrentActivity() instanceof TKRecentChatActivity);
        d.tap("\"我的\"");
        assertEquals("Tabby", text("mine_tv_name"));
        assertEquals(main.getColor(com.rensatro.took.R.color.colorPrimary), main.getWindow().getStatusBarColor());
        d.tap("\"首页\"");
        d.find("before_btn");
        assertEquals(android.graphics.Color.TRANSPARENT, main.getWindow().getStatusBarColor()); // the home page lies under the bar

        // Taking the count first makes the check relative: with no badge showing, before is 0 and
        // the loop waits for a badge reading 1.
        int before = badge();
        XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
        c.connect();
        // The sender logs in to the local XMPP server with the user_id and pass that the back end
        // returned when it registered the friend.
        c.login(friend.getString("user_id"), friend.getString("pass"), "test");
        Message m = new Message(me.getString("user_id") + "@localhost", Message.Type.chat);
        m.setBody("hello there");
        m.setProperty("nick", "Sender");
        c.sendPacket(m);
        // Polls up to 100 times at 100 ms, about ten seconds, and stops only at exactly before +
        // 1, so a count that jumps past it keeps waiting and then fails the assertion.
        for (int i = 0; i < 100 && badge() != before + 1; i++) {
            d.waitFor(100);
        }
        c.disconnect();
        assertEquals(before + 1, badge());
    }

    private String text(String id) {
        return ((android.widget.TextView) d.find(id)).getText().toString();
    }

    private int badge() {
        QBadgeView b = find(d.current().getWindow().getDecorView());
        // A visible badge whose text is not a number makes parseInt throw NumberFormatException.
        return b == null || b.getVisibility() != View.VISIBLE ? 0 : Integer.parseInt(b.getText().toString());
    }

    /**
     * Depth-first, children in index order; the first badge met is returned and null means none in
     * the tree.
     */
    private static QBadgeView find(View v) {
        if (v instanceof QBadgeView) {
            return (QBadgeView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                QBadgeView b = find(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
