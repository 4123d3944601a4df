/*
 * Three tests of the one-to-one chat, each starting from openChatWithBob, which fills the alice,
 * bob, bobIm and inbox fields and must run before they are read. Alice acts through the app while
 * Bob is a separate XMPP client. What Alice sends is read from inbox, and what Bob sends is built
 * as a Message to Alice's id at localhost. Each test disconnects bobIm once Bob is no longer
 * needed, and width reads the pixel width an image view shows so the tests can wait for thumbnails
 * and full pictures.
 */
package com.rensatro.took.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.bilibili.boxing.Boxing;

import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.R;
import com.rensatro.took.console.AppDriver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: one-to-one chat over XMPP with a friend, stored and reloaded; pictures each way, shown in full when tapped. */
@RunWith(RobolectricTestRunner.class)
public class SingleChatJobTest {

    private final AppDriver d = new AppDriver(System.out);

    private JSONObject alice, bob;
    private XMPPConnection bobIm;
    private PacketCollector inbox;

    /** Alice and Bob are friends; Bob is online in another client; Alice opens their chat from her friend list. */
    private void openChatWithBob() throws Exception {
        String a = BackEnd.newPhone(), b = BackEnd.newPhone();
        alice = BackEnd.register(a, "secret123", "Alice");
        bob = BackEnd.register(b, "secret123", "Bob");
        BackEnd.befriend(alice, bob);
        bobIm = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
        bobIm.connect();
        bobIm.login(bob.getString("user_id"), bob.getString("pass"), "test");
        // Only chat-type messages are collected for nextChatMessage to read.
        inbox = bobIm.createPacketCollector(new MessageTypeFilter(Message.Type.chat));

        Jobs.loginAs(d, a, "secret123");
        Jobs.closeDialogs(d);
        Jobs.openChatWith(d, "Bob");
    }

    @Test
    public void textGoesBothWaysAndStaysAfterReopening() throws Exception {
        openChatWithBob();
        // Typing an empty text first checks that the send button is hidden.
        d.type("etInput", "");
        assertEquals(View.GONE, d.current().findViewById(R.id.btnSend).getVisibility()); // an empty text can't be sent
        d.type("etInput", "hello Bob [微笑]");
        d.tap("btnSend");
        // The emoticon code in brackets must reach Bob as plain text.
        assertEquals("hello Bob [微笑]", Jobs.nextChatMessage(d, inbox).getBody());

        Message reply = new Message(alice.getString("user_id") + "@localhost", Message.Type.chat);
        reply.setBody("hi Alice");
        reply.setProperty("nick", "Bob");
        bobIm.sendPacket(reply);
        // Bob stays connected until his reply shows in the chat.
        Jobs.waitForView(d, "\"hi Alice\"");
        bobIm.disconnect();

        // Three back presses lead out of the chat to MainActivity, which is waited for next.
        d.back();
        d.back();
        d.back();
        Jobs.waitForActivity(d, "MainActivity", 5000);
        Jobs.waitForView(d, "\"hi Alice\""); // the recent chat's last message
        // Row 0 is taken to be Bob's chat, the most recent one.
        d.item("lv", 0);
        Jobs.waitForActivity(d, "TKSingleChatActivity", 5000);
        // Both messages must come back after reopening, not only the last one shown on the recent
        // row.
        Jobs.waitForView(d, "\"hello Bob [微笑]\"");
        Jobs.waitForView(d, "\"hi Alice\"");
    }

    @Test
    public void picturesGoBothWaysAndAHeldVoiceNoteIsSent() throws Exception {
        File dir = Files.createTempDirectory("pictures").toFile();
        // A 400 by 300 picture: the full view below must show it 400 pixels wide, while the
        // thumbnail is only checked for holding a bitmap.
        BufferedImage red = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        red.getGraphics().fillRect(0, 0, 400, 300);
        ImageIO.write(red, "png", new File(dir, "red.png"));
        Boxing.setMediaFolder(dir.getPath());
        openChatWithBob();
        d.tap("btnAdd");
        // The picture sent must reference a URL under the back end's files/ path, so it was
        // uploaded first.
        d.item("viewMore", 1);
        Message picture = Jobs.nextChatMessage(d, inbox);
        assertTrue(picture.toXML(), picture.toXML().contains(BackEnd.URL + "files/"));

        d.tap("btnVoiceSwitch");
        View talk = d.find("btnPressTalk");
        // Holding the talk button for 1.5 s between down and up records a note, which must arrive
        // as an .amr under files/ with vflink in the stanza.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        d.waitFor(1500);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        String xml = Jobs.nextChatMessage(d, inbox).toXML();
        assertTrue(xml, xml.contains(BackEnd.URL + "files/") && xml.contains(".amr") && xml.contains("vflink"));

        Message back = new Message(alice.getString("user_id") + "@localhost", Message.Type.chat); // Bob's app sends it back alike
        back.setBody(picture.getBody());
        // Copying the body and every property makes the returned message carry the same picture
        // URL.
        for (String name : picture.getPropertyNames()) {
            back.setProperty(name, picture.getProperty(name));
        }
        bobIm.sendPacket(back);
        ListView list = (ListView) d.find("lv");
        // Polls the last visible row until its ivPhoto holds a bitmap, up to 100 times at 100 ms.
        for (int i = 0; i < 100 && width(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.ivPhoto)) < 0; i++) {
            d.waitFor(100); // its thumbnail shows
        }
        bobIm.disconnect();
        View last = list.getChildAt(list.getChildCount() - 1);
        assertTrue(width(last.findViewById(R.id.ivPhoto)) > 0);
        last.findViewById(R.id.viewContent).performClick();
        // The first child of the content view holds the pages, and pages 0 and 1 must each reach
        // the picture's own 400-pixel width.
        ViewGroup pages = (ViewGroup) ((ViewGroup) Jobs.waitForActivity(d, "IMLookPhotosActivity", 5000).findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 100 && (width(pages.getChildAt(0)) != 400 || width(pages.getChildAt(1)) != 400); i++) {
            d.waitFor(100); // mine and Bob's, each in full
        }
        assertEquals(400, width(pages.getChildAt(0)));
        assertEquals(400, width(pages.getChildAt(1)));
    }

    /** The width of the picture that the image view v shows, or -1. */
    private static int width(View v) {
        // Both instanceof checks must pass, so a missing view, a null drawable or a drawable that
        // is not a bitmap all give -1.
        return v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() : -1;
    }

    @Test
    public void theFriendCanBeReportedFromTheChatSettings() throws Exception {
        openChatWithBob();
        // Bob is not needed here, so his connection closes at once.
        bobIm.disconnect();
        d.tap("\"icon_chat_user_info\"");
        Jobs.waitForActivity(d, "ChatSettingActivity", 5000);
        d.tap("chat_setting_report");
        // The third entry of the report dialog is picked, and the has_reported toast confirms it.
        d.item("select_dialog_listview", 2);
        Jobs.waitForToast(d, d.app().getString(R.string.has_reported));
    }
}
