/*
 * Sets up group M1001 through the back end so that Ben is a plain member and the owner's password
 * is known, then drives the app as that owner to ban Ben and checks the back end's ban list. The
 * back-end steps have to come first: the owner is found in the member list, gets a new password
 * through an SMS code, and is logged back into M1001 before the app logs in as that owner. The UI
 * path runs from the more drawer through group management and the banned-members screen to the
 * member picker. position() finds a user's row in either screen's list adapter.
 */
package com.rensatro.took.activity.home;

import android.view.View;
import android.widget.ListView;

import com.garbenor.utils.Encrypter;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.R;
import com.rensatro.took.console.AppDriver;
import com.rensatro.took.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Job: the group's owner bans a member through the home drawer's group management screens. */
@RunWith(RobolectricTestRunner.class)
public class GroupManageJobTest {

    @Test
    public void ownerBansMemberThroughManageScreens() throws Exception {
        BackEnd.register(BackEnd.newPhone(), "abc123", "Ann"); // keeps a group with no owner yet from going to Ben
        JSONObject ben = BackEnd.register(BackEnd.newPhone(), "abc123", "Ben");
        // owner ends up as the phone of the last member whose role is 1, because each pass of the
        // loop keeps the previous value for any other role.
        String benId = ben.getString("user_id"), owner = null;
        JSONArray members = BackEnd.post("chat_memberList", "access_token", ben.getString("access_token"), "wid", "M1001").getJSONArray("list");
        for (int i = 0; i < members.length(); i++) {
            owner = members.getJSONObject(i).getInt("role") == 1 ? members.getJSONObject(i).getString("phone") : owner;
        }
        // only the owner may add bans on these screens; it sets a password it knows (one code a minute)
        for (int t = 0; t < 15 && !BackEnd.post("user_getCode", "phone", owner, "type", "2").optBoolean("ok"); t++) {
            // Each refused code request waits 5 s, for at most 15 tries (about 75 s), which covers
            // the one-code-a-minute limit.
            Thread.sleep(5000);
        }
        // The password is sent to the back end already encrypted, so the app's later login with
        // the plain "abc123" matches it.
        String pass = Encrypter.encrypt("abc123");
        // The SMS code comes from the request above, so this reset only works once a user_getCode
        // call has returned ok.
        BackEnd.post("user_forgetPassword", "phone", owner, "verify_code", BackEnd.smsCode(owner), "pass", pass);
        BackEnd.post("user_login", "account", owner, "pass", pass, "wid", "M1001"); // back to this group

        AppDriver d = new AppDriver(System.out);
        Jobs.loginAs(d, owner, "abc123");
        Jobs.closeDialogs(d);
        d.tap("tv_more");
        d.tap("view_group_manage");
        Jobs.waitForActivity(d, "ChatManageActivity", 5000);
        d.tap("chat_manage_ban_members");
        Jobs.waitForActivity(d, "GroupAdminsOrBannedMembersActivity", 5000);
        // The quoted key makes find() match a view whose text or content description is icon_more,
        // not a view with that id.
        d.tap("\"icon_more\"");
        // The picker's list is read once here; position() polls the same adapter while its rows
        // load.
        ListView list = (ListView) Jobs.waitForActivity(d, "GroupMembersActivity", 5000).findViewById(R.id.lv);
        d.tap("tv_selected_sure"); // nothing chosen: refused, the picker stays
        Jobs.waitForToast(d, "请选择成员");
        // Ben's row must be in the adapter before his index can be used to scroll.
        GroupChatJobTest.waitUntil(d, () -> position(list, benId) >= 0);
        // Scrolling Ben's row on screen and waiting 300 ms lets its row view be built, so the
        // visible "ID：" text below can be found and its checkbox reached two parents up.
        list.setSelection(position(list, benId));
        d.waitFor(300);
        ((View) d.find("\"ID：" + benId + "\"").getParent().getParent()).findViewById(R.id.cb_select).performClick();
        d.tap("tv_selected_sure");
        // Confirming returns to the banned-members screen, whose list is looked up again because
        // it is a different activity's view.
        ListView bannedList = (ListView) Jobs.waitForActivity(d, "GroupAdminsOrBannedMembersActivity", 5000).findViewById(R.id.lv);
        GroupChatJobTest.waitUntil(d, () -> position(bannedList, benId) >= 0); // the list reloads
        // Ben's own token reads the group's ban list, and the raw JSON text must hold his user_id
        // as a quoted string.
        String banned = BackEnd.post("chat_blackList", "access_token", ben.getString("access_token"), "wid", "M1001").toString();
        assertTrue(banned, banned.contains("\"user_id\":\"" + benId + "\""));
    }

    /**
     * Scans the adapter in order and skips items that are not UserInfo, returning the first index
     * whose id matches, or -1. Example: for the items [header, Ann, Ben], looking up Ben's id
     * returns 2.
     */
    private static int position(ListView list, String userId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof UserInfo && userId.equals(((UserInfo) list.getAdapter().getItem(i)).getId())) {
                return i;
            }
        }
        return -1;
    }
}
