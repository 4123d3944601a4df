/*
 * Two tests check the recent-chat tab of MainActivity, fed with messages that freshly registered
 * users send over their own XMPP logins. The first checks order and unread counts for two senders,
 * that replying in one chat reads it and moves it to the top, and that deleting the other chat
 * removes only that row. The second deletes the friend-request notice and expects accepting that
 * request on the server to fail. position and row use indexes without header rows, tab and list
 * fetch the current views again on each call, and delete and waitForRow poll position.
 */
package com.rensatro.took.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.activity.MainActivity;
import com.rensatro.took.console.AppDriver;
import com.garbenor.im.recentchat.RecentChat;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: recent chats with unread counts, newest first; opening one reads it, writing in it moves it up, deleting drops it. */
@RunWith(RobolectricTestRunner.class)
public class RecentChatJobTest {

    private final AppDriver d = new AppDriver(System.out);

    @Test
    public void messagesFromTwoFriendsShowWithCountsThenReadAndDelete() throws Exception {
        String phone = BackEnd.newPhone();
        JSONObject me = BackEnd.register(phone, "secret123", "Alice");
        Jobs.loginAs(d, phone, "secret123");
        Jobs.closeDialogs(d);
        d.tap("\"消息\"");
        // Bob's message goes out before Carol's, so Carol's chat is the newer one.
        send(BackEnd.register(BackEnd.newPhone(), "secret123", "Bob"), me, "from Bob");
        waitForRow("Bob");
        send(BackEnd.register(BackEnd.newPhone(), "secret123", "Carol"), me, "from Carol");
        waitForRow("Carol");
        assertTrue(position("Carol") < position("Bob")); // newest first
        assertEquals(1, row(position("Carol")).getUnreadCount());
        assertEquals(1, row(position("Bob")).getUnreadCount());
        d.find("\"from Carol\"");

        // position gives an index without headers, which is what item is passed here.
        d.item("lv", position("Bob"));
        Jobs.waitForActivity(d, "TKSingleChatActivity", 5000);
        d.type("etInput", "hi Bob");
        d.tap("btnSend");
        d.back();
        Jobs.waitForActivity(d, "MainActivity", 5000);
        Jobs.waitForView(d, "\"hi Bob\""); // my last message
        assertEquals(0, position("Bob")); // moved to the top
        // Sending in Bob's chat left no unread messages on its row, which is now at index 0.
        assertEquals(0, row(0).getUnreadCount());

        delete("Carol");
        assertEquals(-1, position("Carol"));
        assertTrue(position("Bob") >= 0);
    }

    @Test
    public void deletingTheFriendNoticeDropsTheRequestOnTheServer() throws Exception {
        String phone = BackEnd.newPhone();
        JSONObject me = BackEnd.register(phone, "secret123", "Alice");
        JSONObject dan = BackEnd.register(BackEnd.newPhone(), "secret123", "Dan");
        Jobs.loginAs(d, phone, "secret123");
        Jobs.closeDialogs(d);
        d.tap("\"消息\"");
        BackEnd.post("user_addFriend", "access_token", dan.getString("access_token"), "user_id", me.getString("user_id"));
        waitForRow("好友验证通知");
        delete("好友验证通知");
        assertEquals(-1, position("好友验证通知"));
        // With the notice deleted, the server must no longer accept Dan's request; the reply text
        // serves as the failure message.
        JSONObject pass = BackEnd.post("user_passFriend", "access_token", me.getString("access_token"), "user_id", dan.getString("user_id"));
        assertTrue(pass.toString(), !pass.optBoolean("ok"));
    }

    /**
     * Each call logs the sender in on a new connection, sends one chat message that carries the
     * sender's name as nick, and disconnects.
     */
    private static void send(JSONObject from, JSONObject to, String text) throws Exception {
        XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
        c.connect();
        c.login(from.getString("user_id"), from.getString("pass"), "test");
        Message m = new Message(to.getString("user_id") + "@localhost", Message.Type.chat);
        m.setBody(text);
        m.setProperty("nick", from.getString("name"));
        c.sendPacket(m);
        c.disconnect();
    }

    /**
     * The casts fail if anything other than MainActivity, or another tab, is current.
     */
    private TKRecentChatActivity tab() {
        return (TKRecentChatActivity) ((MainActivity) d.current()).getCurrentActivity();
    }

    private ListView list() {
        return tab().getListView();
    }

    /**
     * i counts from the first row after the headers; with two headers, row(0) reads adapter item
     * 2.
     */
    private RecentChat row(int i) {
        return (RecentChat) list().getAdapter().getItem(i + list().getHeaderViewsCount());
    }

    /**
     * Returns the first header-free index whose name matches, or -1; the header count is added in
     * the bound so the loop stays inside the adapter's count.
     */
    private int position(String name) {
        for (int i = 0; i + list().getHeaderViewsCount() < list().getAdapter().getCount(); i++) {
            if (name.equals(row(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Long-presses the row, then picks 删除记录 in the menu that opens. */
    private void delete(String name) {
        // ListView children hold only the visible rows, so the child is found by taking the first
        // visible position off the adapter position: position 1 with one header and first visible
        // 0 gives child 2.
        list().getChildAt(position(name) + list().getHeaderViewsCount() - list().getFirstVisiblePosition()).performLongClick();
        // Lets the long press open its menu before the entry is looked for.
        d.settle();
        d.find("\"删除记录\"");
        d.item("select_dialog_listview", 0);
        // Waits up to 5 s for the row to disappear.
        for (int i = 0; i < 50 && position(name) >= 0; i++) {
            d.waitFor(100);
        }
    }

    private void waitForRow(String name) {
        // Up to 100 checks 100 ms apart, after which the assert fails with the name.
        for (int i = 0; i < 100 && position(name) < 0; i++) {
            d.waitFor(100);
        }
        assertTrue("no chat " + name, position(name) >= 0);
    }
}
