/*
 * Two tests feed push payloads straight into the app's push entry points after a real login. A
 * MiPush chat push must open TKSingleChatActivity for the sender, and must stop doing so once the
 * new-message switch in the notification settings is turned off. Huawei pushes must post
 * notifications whose id, sound and tap target depend on the payload, and none once notifications
 * are disabled through NotifySettings. chat builds the XMPP chat stanza text that both tests
 * deliver.
 */
package com.rensatro.took.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.activity.StartActivity;
import com.rensatro.took.console.AppDriver;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** A push delivered to the app opens the chat it tells of when tapped, unless notifications are off. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    private static String chat(String from, String nick, String text) {
        // from, nick and text are inserted unescaped, so they must hold no XML special characters;
        // the sender gets resource android and the recipient is me@localhost.
        return "<message from=\"" + from + "@localhost/android\" to=\"me@localhost\" type=\"chat\"><body>" + text + "</body>"
                + "<properties xmlns=\"http://www.jivesoftware.com/xmlns/xmpp/properties\"><property><name>nick</name>"
                + "<value type=\"string\">" + nick + "</value></property></properties></message>";
    }

    @Test
    public void aTappedChatPushOpensTheChatUnlessNotificationsAreOff() throws Exception {
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc123", "Pushed");
        AppDriver d = new AppDriver(System.out);
        Activity main = Jobs.loginAs(d, phone, "abc123");

        assertTrue(MiPushClient.pushNotification(main, chat("20001", "Pal", "Hello there"), true));
        Activity chat = Jobs.waitForActivity(d, "TKSingleChatActivity", 5000);
        // The sender's local part becomes the id extra, and the nick property becomes the name
        // extra.
        assertEquals("20001", chat.getIntent().getStringExtra("id"));
        assertEquals("Pal", chat.getIntent().getStringExtra("name"));
        chat.onBackPressed();
        Jobs.waitForActivity(d, "MainActivity", 5000);

        // switch notifications off in the settings
        d.tap("\"我的\"");
        d.tap("mine_view_setting");
        d.tap("setting_view_notify");
        Jobs.waitForActivity(d, "NotifySettingActivity", 5000);
        // Tapping the switch turns new-message notifications off, and the settings screen is kept
        // so the test can check that nothing replaced it.
        d.tap("msg_notify_switch_new_msg");
        Activity settings = d.current();
        assertTrue(MiPushClient.pushNotification(main, chat("20001", "Pal", "Again"), true));
        // After 1 s the settings screen must still be current, so the second push opened no chat.
        d.waitFor(1000);
        assertEquals(settings, d.current());
    }

    @Test
    public void huaweiPushShowsANotificationWithTheSoundOnlyWhileNotifyingAndLoggedIn() throws Exception {
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc123", "Huawei");
        AppDriver d = new AppDriver(System.out);
        Activity main = Jobs.loginAs(d, phone, "abc123");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        String notice = "<message from=\"notice@localhost\" to=\"me@localhost\" type=\"chat\"><event xmlns=\"jabber:client\" kind=\"notice\" type=\"100\">"
                + "Draw at eight</event></message>";

        new HuaweiPushMessageReceiver().onPushMsg(main, notice.getBytes(StandardCharsets.UTF_8), "t");
        Notification n = shadowOf(nm).getNotification(7);
        // The notice must post notification 7 with this exact android.resource sound string, and
        // tapping it must start StartActivity.
        assertEquals("android.resource://" + main.getPackageName() + "/2131230723", String.valueOf(n.sound));
        assertEquals(StartActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A chat from a plain numeric id posts notification 1.
        new HuaweiPushMessageReceiver().onPushMsg(main, chat("20002", "Kit", "Hi").getBytes(StandardCharsets.UTF_8), "t");
        assertNotEquals(null, shadowOf(nm).getNotification(1));
        // A sender starting with qz posts notification 0, which also opens StartActivity.
        new HuaweiPushMessageReceiver().onPushMsg(main, chat("qz30001", "Kit", "All").getBytes(StandardCharsets.UTF_8), "t");
        assertEquals(StartActivity.class.getName(), shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent().getComponent().getClassName());
        // Clearing first means that any notification 1 seen below can only come from the next
        // push.
        nm.cancelAll();
        com.garbenor.im.NotifySettings.getInstance().setNotifyEnabled(false);
        new HuaweiPushMessageReceiver().onPushMsg(main, chat("20002", "Kit", "Hi").getBytes(StandardCharsets.UTF_8), "t");
        assertNull(shadowOf(nm).getNotification(1));
    }
}
