/*
 * Drives the mall page's share menu through the app's screens against the local back end. One test
 * logs a friend into the chat server on a second XMPP connection, shares to them through the
 * friend picker and waits for the card to arrive there. The others cover copying the link, the
 * progress dialog of a social share, cancelling, and posting to the friend circle and then opening
 * the post's lottery page. openMallAsNewUser is the shared setup: it registers a user, logs in,
 * closes the notices and opens the mall tab.
 */
package com.rensatro.took;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;

import com.framework.core.BaseActivity;
import com.rensatro.took.console.AppDriver;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A lottery shared from the mall page: to an IM friend's chat, by link, to other apps and to the friend circle. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    @Test
    public void aLotteryShareCardReachesTheChosenFriend() throws Exception {
        String phone = BackEnd.newPhone();
        JSONObject me = BackEnd.register(phone, "abc123", "Sharer");
        JSONObject friend = BackEnd.register(BackEnd.newPhone(), "abc123", "Friend");
        // The two users are made friends before the app starts, so the friend can be listed when
        // the picker loads.
        BackEnd.befriend(me, friend);
        // the friend is online on another phone
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection other = new XMPPConnection(config);
        other.connect();
        other.login(friend.getString("user_id"), friend.getString("pass"), "phone");
        // Collecting starts before the app logs in, so a card sent at any later point is queued
        // here.
        PacketCollector inbox = other.createPacketCollector(new PacketTypeFilter(Message.class));

        AppDriver d = new AppDriver(System.out);
        Jobs.loginAs(d, phone, "abc123");
        // Waits up to 200 × 100 ms = 20 s for the chat login, since the card goes out over the
        // app's chat connection.
        for (int i = 0; i < 200 && !com.garbenor.im.IMManager.isLoginAllowed(); i++) { // the chat server has let the app in
            d.waitFor(100);
        }
        d.tap("\"商城\"");
        Jobs.waitForActivity(d, "MallActivity", 5000);
        d.link("Share the draw");
        d.tap("tv_share_friend");
        Jobs.waitForActivity(d, "FriendsListActivity", 5000);
        // Item 1 is picked below, so the list must hold at least two rows; the loop gives it up to
        // 10 s to load.
        for (int i = 0; i < 100 && ((android.widget.AdapterView<?>) d.find("lv")).getAdapter().getCount() < 2; i++) {
            d.waitFor(100); // the friend list loads
        }
        d.item("lv", 1);
        d.tap("tv_selected_sure");
        // Confirming the choice returns to the mall page before the test looks for the card.
        Jobs.waitForActivity(d, "MallActivity", 5000);

        Message card = null;
        // Polls for up to 20 s and runs the app for 100 ms between polls, since the card is sent
        // while the app runs.
        for (long end = System.currentTimeMillis() + 20000; card == null && System.currentTimeMillis() < end; d.waitFor(100)) {
            Message m = (Message) inbox.pollResult();
            // Only a message from the sharer's own account that has a body counts; bodiless
            // notices and any other messages in the inbox are skipped.
            if (m != null && m.getFrom().startsWith(me.getString("user_id") + "@") && m.getBody() != null) {
                card = m;
            }
        }
        // Disconnects before the asserts, so the friend's session ends even when no card came.
        other.disconnect();
        assertNotNull("no share card arrived", card);
        System.out.println(card.toXML());
        assertTrue(card.getBody(), card.getBody().contains("web/lottery?lot_id="));
    }

    @Test
    public void copyLinkAndSocialTargetsFinishAndCancelSendsNothing() throws Exception {
        AppDriver d = new AppDriver(System.out);
        BaseActivity mall = openMallAsNewUser(d);
        d.link("Share the draw");
        d.tap("tv_copy_url");
        ClipboardManager clip = (ClipboardManager) mall.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must begin with the local back end's lottery page for lot_id L1001, the
        // draw this mall page shares.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith(BackEnd.URL + "web/lottery?lot_id=L1001"));
        assertEquals(mall.getString(R.string.url_copy_toast), ShadowToast.getTextOfLatestToast());

        d.link("Share the draw");
        d.tap("tv_share_wechat");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // After 300 ms of running the app, the platform has reported the share done, so the
        // progress dialog is closed.
        d.waitFor(300); // the platform reports the share done: the progress closes
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        d.link("Share the draw");
        d.tap("tv_cancel");
        // Cancel closes the menu without opening any screen, so the mall page stays current.
        assertEquals(mall, d.current());
    }

    @Test
    public void aLotteryPostedToTheFriendCircleShowsWhileWrittenAndOpensTheLotteryPage() throws Exception {
        AppDriver d = new AppDriver(System.out);
        openMallAsNewUser(d);
        d.link("Share the draw");
        d.tap("tv_share_friendcircle");
        Jobs.waitForActivity(d, "PublishMoodActivity", 5000);
        // The draw's title shows on the post screen while the text is being written.
        assertEquals("Sunrise Bakery lucky draw", ((android.widget.TextView) d.find("tv_share")).getText().toString());
        d.tap("\"发表\"");
        Jobs.waitForActivity(d, "MallActivity", 10000);
        // Back leaves the mall for the main tabs, where the friend circle is reached from the tab
        // tapped next.
        d.back();
        d.tap("\"消息\"");
        d.tap("iv_friend_circle");
        // The posted share shows in the circle as layout_share, and tapping it opens the lottery
        // in a web page.
        Jobs.waitForView(d, "layout_share");
        d.tap("layout_share");
        Jobs.waitForActivity(d, "BaseWebActivity", 5000);
        String url = ((android.webkit.WebView) d.find("web_view")).getUrl();
        assertTrue(url, url.startsWith(BackEnd.URL + "web/lottery?lot_id=L1001"));
    }

    /** A new user of the first merchant logs in, closes the notices and opens the mall page from the main tabs. */
    private static BaseActivity openMallAsNewUser(AppDriver d) throws Exception {
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc123", "Sharer");
        Jobs.loginAs(d, phone, "abc123");
        // Closes the notice dialogs shown after login, so later taps reach the main tabs.
        Jobs.closeDialogs(d);
        d.tap("\"商城\"");
        return (BaseActivity) Jobs.waitForActivity(d, "MallActivity", 5000);
    }
}
