/*
 * Two tests check that lottery notices become rows of the LotteryCenterActivity reached from the
 * 抽奖通知 recent chat. One has the back end raise a new round for the merchant the user registered
 * with. The other sends two type 40 notices over XMPP, with subtypes 8 and 5 and the same params,
 * and expects only the subtype 5 one to be kept, showing the prize and the lucky number. notice
 * builds those stanzas, and openChat polls the recent-chat tab for a row by name.
 */
package com.rensatro.took.im.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import com.garbenor.im.ChatMessage;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.utils.Encrypter;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.activity.MainActivity;
import com.rensatro.took.console.AppDriver;

import org.a.a.c.f;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: lottery notices from the back end collect in the lottery center. */
@RunWith(RobolectricTestRunner.class)
public class LotteryCenterJobTest {

    private final AppDriver d = new AppDriver(System.out);

    @Test
    public void aNewRoundsNoticeShowsInTheLotteryCenter() throws Exception {
        String phone = BackEnd.newPhone();
        // The account is registered with the raw code and reg calls so that it carries wid M1002,
        // the merchant that test_newLottery is posted for below; the password is sent through
        // Encrypter.encrypt.
        BackEnd.post("user_getCode", "phone", phone, "type", "1");
        BackEnd.post("user_reg", "account", phone, "verify_code", BackEnd.smsCode(phone), "pass", Encrypter.encrypt("secret123"),
                "name", "Lucy", "sex", "1", "wid", "M1002");
        Jobs.loginAs(d, phone, "secret123");
        Jobs.closeDialogs(d);
        d.tap("\"消息\"");
        BackEnd.post("test_newLottery", "wid", "M1002", "get", "600");
        openChat("抽奖通知");
        Jobs.waitForActivity(d, "LotteryCenterActivity", 5000);
        // The row title for this round and its merchant line must both be on screen.
        Jobs.waitForView(d, "\"抽奖通知 ——— 领号成功\"");
        d.find("\"商户：Green Leaf Grocery\"");
    }

    @Test
    public void onlySubtypesOneToSevenAreKeptAndAWinnerShowsThePrize() throws Exception {
        String phone = BackEnd.newPhone();
        JSONObject me = BackEnd.register(phone, "secret123", "Lucy");
        JSONObject other = BackEnd.register(BackEnd.newPhone(), "secret123", "Sender");
        Jobs.loginAs(d, phone, "secret123");
        Jobs.closeDialogs(d);
        d.tap("\"消息\"");
        XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
        c.connect();
        c.login(other.getString("user_id"), other.getString("pass"), "test");
        JSONObject params = new JSONObject().put("lot_id", "L9").put("wid", "M1001").put("bname", "Sunrise Bakery")
                .put("time", "1700000000").put("open_time", "12-16 20:00").put("name", "一等奖").put("yb", "88.00").put("code", "0420");
        // Subtype 8 is sent first, yet the count below must find a single row for lot L9, and that
        // row must be the subtype 5 one.
        c.sendPacket(notice(me, "8", params));
        c.sendPacket(notice(me, "5", params));
        c.disconnect();
        openChat("抽奖通知");
        Jobs.waitForActivity(d, "LotteryCenterActivity", 5000);
        // The title joins name 一等奖 and yb 88.00 from the params, and code 0420 shows as 幸运号码.
        Jobs.waitForView(d, "\"抽奖通知 ——— 一等奖88.00云积分\"");
        d.find("\"幸运号码：0420\"");
        android.widget.Adapter rows = ((android.widget.AdapterView<?>) d.current().findViewById(com.rensatro.took.R.id.lv)).getAdapter();
        int notices = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            // String.valueOf turns a null content into "null", so such rows are skipped instead of
            // throwing.
            if (row instanceof ChatMessage && String.valueOf(((ChatMessage) row).getContent()).contains("L9")) {
                notices++;
                assertEquals("5", ((ChatMessage) row).getExtString());
            }
        }
        assertEquals(1, notices);
    }

    /**
     * Puts kind notice, type 40, the subtype and the params JSON as text into e through e.a.a,
     * then attaches e to a chat message addressed to the user's id at localhost.
     */
    private static Message notice(JSONObject to, String subtype, JSONObject params) throws Exception {
        f e = new f();
        e.a.a("kind", "notice");
        e.a.a("type", "40");
        e.a.a("subtype", subtype);
        e.a.a("params", params.toString());
        Message m = new Message(to.getString("user_id") + "@localhost", Message.Type.chat);
        m.addExtension(e);
        return m;
    }

    private void openChat(String name) {
        for (int wait = 0; wait < 100; wait++) {
            // The tab is read again on each pass, since the current activity can change while
            // waiting.
            TKRecentChatActivity tab = (TKRecentChatActivity) ((MainActivity) d.current()).getCurrentActivity();
            ListAdapter rows = tab.getListView().getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                if (rows.getItem(i) instanceof RecentChat && name.equals(((RecentChat) rows.getItem(i)).getName())) {
                    d.item("lv", i - tab.getListView().getHeaderViewsCount());
                    return;
                }
            }
            // Up to 100 passes 100 ms apart, about 10 s, before the AssertionError is thrown.
            d.waitFor(100);
        }
        throw new AssertionError("no chat " + name);
    }
}
