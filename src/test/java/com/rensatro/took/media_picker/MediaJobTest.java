/*
 * One test covers the picker from picking to upload. Three 8 by 8 PNGs are written to a temp
 * folder handed to Boxing; the first and third are picked, the preview is opened and left, the
 * third is unpicked, and the first is confirmed. The sent message is then looked up through the
 * back end by another registered user reading chat wid M1001 type 1. The file URL in that message
 * must download with content.
 */
package com.rensatro.took.media_picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bilibili.boxing.Boxing;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.console.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Two of three pictures of a folder are picked, one is looked at and removed, and the other is uploaded and sent to the group chat. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobTest {

    @Test
    public void pickedPicturesComeBackAndTheKeptOneUploads() throws Exception {
        String phone = BackEnd.newPhone();
        JSONObject me = BackEnd.register(phone, "abc123", "Picker");
        String watcher = BackEnd.register(BackEnd.newPhone(), "abc123", "Watcher").getString("access_token"); // another member
        File pictures = Files.createTempDirectory("pictures").toFile();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, name));
        }
        Boxing.setMediaFolder(pictures.getPath());
        AppDriver d = new AppDriver(System.out);
        Jobs.loginAs(d, phone, "abc123");
        Jobs.closeDialogs(d);
        d.tap("btnAdd");
        d.item("viewMore", 0); // picture, then camera
        Jobs.waitForActivity(d, "MediaPickerActivity", 5000);
        // The grid is given 500 ms to fill before it is read.
        d.waitFor(500);
        RecyclerView grid = (RecyclerView) d.find("media_recycleview");
        // Counting back from the end skips an optional camera cell: with 4 cells first is 1, with
        // 3 it is 0.
        int first = grid.getAdapter().getItemCount() - 3; // a camera cell may come first
        d.item("media_recycleview", first);
        d.item("media_recycleview", first + 2);
        d.tap("media_picker_btn_preview");
        Jobs.waitForActivity(d, "PicturePreviewActivity", 5000);
        // The preview opens on the first of the two picked pictures.
        assertEquals("1/2", ((TextView) d.find("preview_tv_index")).getText().toString());
        d.current().onBackPressed();
        Jobs.waitForActivity(d, "MediaPickerActivity", 5000);
        d.item("media_recycleview", first + 2); // taken out again
        d.tap("media_picker_btn_ok");
        Jobs.waitForActivity(d, "MainActivity", 5000);

        String sent = null;
        // Up to 100 polls 100 ms apart; in each list, the last message from this user is the one
        // kept.
        for (int i = 0; i < 100 && sent == null; i++) {
            d.waitFor(100);
            JSONObject reply = BackEnd.post("chat_msgList", "access_token", watcher, "wid", "M1001", "type", "1",
                    "new_id", "0", "old_id", "0");
            JSONArray list = reply.optJSONArray("list");
            for (int j = 0; list != null && j < list.length(); j++) {
                if (list.getJSONObject(j).getString("user_id").equals(me.getString("user_id"))) {
                    sent = list.getJSONObject(j).getJSONObject("msg").toString();
                }
            }
        }
        // Escaped slashes are undone first so that the pattern, which runs from http to the next
        // quote and needs /files/, finds a plain URL.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(http[^\"]*/files/[^\"]*)").matcher(String.valueOf(sent).replace("\\/", "/"));
        // A null sent becomes the text "null", which fails here with that as the message.
        assertTrue(String.valueOf(sent), m.find());
        try (InputStream in = new URL(m.group(1)).openStream()) {
            assertTrue(in.readAllBytes().length > 0); // the back end has the upload
        }
    }
}
