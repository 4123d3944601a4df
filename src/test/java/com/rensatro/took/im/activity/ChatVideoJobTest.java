/*
 * Drives the app end to end against a live back end and XMPP server: Alice, logged into the app,
 * sends a video picked from a temp folder to Bob, whose separate XMPP login receives it, and then
 * Bob writes back twice. The clip's duration, size and frame come from Robolectric's
 * ShadowMediaMetadataRetriever, keyed by the clip's path. The first reply arrives with the app in
 * front and must not post notification 1. After the running-task list is swapped for a launcher
 * task, the second reply must post it.
 */
package com.rensatro.took.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.bilibili.boxing.Boxing;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.console.AppDriver;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Job: a video from the album sent in a one-to-one chat; a message while the app is in the background notifies. */
@RunWith(RobolectricTestRunner.class)
public class ChatVideoJobTest {

    @Test
    public void aVideoFromTheAlbumIsSentAndAMessageInTheBackgroundNotifies() throws Exception {
        File dir = Files.createTempDirectory("videos").toFile();
        String clip = new File(dir, "clip.mp4").getPath();
        // The metadata shadow answers by path, so the content is arbitrary; the file still has to
        // exist in the folder handed to Boxing below.
        Files.write(new File(clip).toPath(), new byte[256]);
        // what the device's decoder reads from the clip: 2 s of 64x48, a frame at its middle
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addFrame(clip, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        Boxing.setMediaFolder(dir.getPath());
        String phone = BackEnd.newPhone();
        JSONObject alice = BackEnd.register(phone, "secret123", "Alice");
        JSONObject bob = BackEnd.register(BackEnd.newPhone(), "secret123", "Bob");
        BackEnd.befriend(alice, bob);
        XMPPConnection bobIm = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
        bobIm.connect();
        bobIm.login(bob.getString("user_id"), bob.getString("pass"), "test");
        // Only messages with a body are collected, so stanzas without text never reach
        // nextChatMessage below.
        PacketCollector inbox = bobIm.createPacketCollector(p -> p instanceof Message && ((Message) p).getBody() != null);

        AppDriver d = new AppDriver(System.out);
        Jobs.loginAs(d, phone, "secret123");
        Jobs.closeDialogs(d);
        Jobs.openChatWith(d, "Bob");
        d.tap("btnAdd");
        d.item("viewMore", 3); // the video entry
        d.item("select_dialog_listview", 1); // choose from the album
        Jobs.waitForActivity(d, "MediaPickerActivity", 5000);
        d.item("media_recycleview", 0);
        Message video = Jobs.nextChatMessage(d, inbox);
        // The 2000 ms duration given to the shadow must arrive as the length property "2".
        assertEquals("2", video.getProperty("length"));
        // originurl must point at an .mp4 under the back end's files/ path, which shows the clip
        // was uploaded before it was sent; the stanza XML serves as the failure message.
        assertTrue(video.toXML(), String.valueOf(video.getProperty("originurl")).matches(BackEnd.URL + "files/.*\\.mp4"));

        NotificationManager nm = (NotificationManager) d.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Message hi = new Message(alice.getString("user_id") + "@localhost", Message.Type.chat);
        hi.setBody("still there?");
        bobIm.sendPacket(hi);
        // Waiting until the first reply shows proves it was handled, so the null check next cannot
        // pass just because the message had not arrived yet.
        Jobs.waitForView(d, "\"still there?\"");
        assertNull(shadowOf(nm).getNotification(1)); // none while the app is in front
        // Replacing the shadow's task list with a single launcher task makes the app look like it
        // is in the background to anything that reads the running tasks.
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.baseActivity = new ComponentName("launcher", "Home");
        shadowOf((ActivityManager) d.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(home)); // the person went home
        hi = new Message(alice.getString("user_id") + "@localhost", Message.Type.chat);
        hi.setBody("hello?");
        bobIm.sendPacket(hi);
        // Polls for notification 1 up to 100 times at 100 ms, so the reply has about 10 s to
        // produce it.
        for (int i = 0; i < 100 && shadowOf(nm).getNotification(1) == null; i++) {
            d.waitFor(100);
        }
        // Disconnecting before the final assert closes Bob's connection whether or not the assert
        // passes.
        bobIm.disconnect();
        assertNotNull(shadowOf(nm).getNotification(1));
    }
}
