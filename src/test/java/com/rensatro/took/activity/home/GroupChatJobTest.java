/*
 * Runs the merchant group chat on the home page against the back end with two fresh accounts. One
 * is made admin of group M1001 and posts through chat_sendMsg; the other logs in through the app,
 * reads, replies and is then banned. groupTexts and groupNames find the XChatListView under each
 * window root the driver reports, taking message contents from ChatMsg items and nicknames from
 * rendered rows. texts() reads the group's messages from the back end with the admin's token.
 */
package com.rensatro.took.activity.home;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.im.ui.XChatListView;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.console.AppDriver;
import com.rensatro.took.model.ChatMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Job: the merchant group chat on the home page. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobTest {

    @Test
    public void membersExchangeMessagesAndBannedMemberIsRefused() throws Exception {
        String adminPhone = BackEnd.newPhone(), phone = BackEnd.newPhone();
        JSONObject admin = BackEnd.register(adminPhone, "abc123", "Ann");
        String adminToken = admin.getString("access_token");
        String userId = BackEnd.register(phone, "abc123", "Ben").getString("user_id");
        BackEnd.makeAdmin("M1001", adminToken, admin.getString("user_id"));
        // The text carries the member's new phone number, so it can only match messages from this
        // run.
        BackEnd.post("chat_sendMsg", "access_token", adminToken, "wid", "M1001", "msg", "{\"type\":\"1\",\"content\":\"hi " + phone + "\"}");

        // A local driver, passed to the static helpers below.
        AppDriver d = new AppDriver(System.out);
        Jobs.loginAs(d, phone, "abc123");
        waitUntil(d, () -> groupTexts(d).contains("hi " + phone));
        waitUntil(d, () -> groupNames(d).contains("Ann")); // the other member's name, loaded by id
        d.type("etInput", "");
        // With empty input the send button is not shown, so looking it up throws.
        assertThrows(IllegalArgumentException.class, () -> d.find("btnSend")); // nothing to send, no send button
        d.type("etInput", "hello " + adminPhone);
        d.tap("btnSend");
        waitUntil(d, () -> groupTexts(d).contains("hello " + adminPhone));
        // The reply reached the back end, not only the local list.
        assertTrue(texts(adminToken).contains("hello " + adminPhone));

        // Bans the member in the group; the call must answer ok.
        assertTrue(BackEnd.post("chat_addBlack", "access_token", adminToken, "wid", "M1001", "uids", userId).optBoolean("ok"));
        d.type("etInput", "banned " + adminPhone);
        d.tap("btnSend");
        // The app disables the input once the send is refused.
        waitUntil(d, () -> !d.find("etInput").isEnabled());
        assertEquals("你已被禁言", ShadowToast.getTextOfLatestToast());
        // The refused message was not stored.
        assertFalse(texts(adminToken).contains("banned " + adminPhone));
        BackEnd.post("chat_sendMsg", "access_token", adminToken, "wid", "M1001", "msg", "{\"type\":\"1\",\"content\":\"still read " + phone + "\"}");
        // 150 tries at 100 ms, fifteen seconds, to cover the up to ten seconds until the next
        // poll.
        for (int i = 0; i < 150 && !groupTexts(d).contains("still read " + phone); i++) {
            d.waitFor(100); // the next poll, up to ten seconds away
        }
        assertTrue(groupTexts(d).contains("still read " + phone));
    }

    private static List<String> texts(String token) throws Exception {
        // Type 1 matches the type of the messages sent above.
        JSONArray list = BackEnd.post("chat_msgList", "access_token", token, "wid", "M1001", "type", "1", "new_id", "0", "old_id", "0").getJSONArray("list");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            // optString gives an empty string for a message without content.
            texts.add(list.getJSONObject(i).getJSONObject("msg").optString("content"));
        }
        return texts;
    }

    static void waitUntil(AppDriver d, java.util.function.BooleanSupplier done) {
        // Up to 100 tries at 100 ms, then the condition is checked once more in the assertion.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            d.waitFor(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The texts the home page's group chat shows, oldest first. */
    static List<String> groupTexts(AppDriver d) {
        List<String> texts = new ArrayList<>();
        // Every window root is searched; a root without a chat list adds nothing.
        for (android.view.View root : d.roots()) {
            ListView list = find(root);
            ListAdapter adapter = list == null ? null : list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Items of any other type are skipped.
                if (adapter.getItem(i) instanceof ChatMsg) {
                    texts.add(((ChatMsg) adapter.getItem(i)).msg.content);
                }
            }
        }
        return texts;
    }

    /** The names that the rows of the home page's group chat show. */
    static List<String> groupNames(AppDriver d) {
        List<String> names = new ArrayList<>();
        for (android.view.View root : d.roots()) {
            ListView list = find(root);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                // Each row is rendered fresh; a row without a nickname view adds null, keeping one
                // entry per row.
                android.widget.TextView name = list.getAdapter().getView(i, null, list).findViewById(com.rensatro.took.R.id.tvNickname);
                names.add(name == null ? null : name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Depth-first in child order; returns the first chat list met, or null.
     */
    private static XChatListView find(View v) {
        if (v instanceof XChatListView) {
            return (XChatListView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            XChatListView f = find(((android.view.ViewGroup) v).getChildAt(i));
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
