/*
 * Registers an account, changes its nick, sex, area and avatar through the personal info page,
 * then logs in straight to the back end to check that each change was stored. A generated PNG in a
 * temporary folder is the only picture the media picker can offer, so the avatar step has exactly
 * one choice. A second test shows that a nick with an emoji is stopped with a toast, while a blank
 * nick changes neither the page nor the stored name. waitText polls a TextView until it shows the
 * wanted text.
 */
package com.rensatro.took.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bilibili.boxing.Boxing;
import com.garbenor.utils.Encrypter;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.console.AppDriver;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Job: the mine page and personal info: nick, sex, area and avatar changed and kept by the back end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalInfoJobTest {

    /**
     * The rule makes a fresh folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final AppDriver d = new AppDriver(System.out);

    @Test
    public void changesAreKeptByTheBackEnd() throws Exception {
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc12345", "Evan");
        // A 400 by 300 picture with one red pixel, so the file is a real, non-uniform PNG.
        BufferedImage picture = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(10, 10, 0xff0000);
        ImageIO.write(picture, "png", new File(dir.getRoot(), "me.png"));
        // Set before login so the picker lists me.png when the avatar is changed.
        Boxing.setMediaFolder(dir.getRoot().getPath());

        Jobs.loginAs(d, phone, "abc12345");
        d.tap("\"我的\"");
        assertEquals("Evan", text("mine_tv_name"));
        d.tap("mine_iv_avatar");

        d.tap("my_info_view_name");
        d.type("et", "Newton");
        d.tap("\"确定\"");
        waitText("my_info_tv_name", "Newton");

        d.tap("my_info_view_sex");
        d.tap("rb_female");
        d.tap("\"确定\"");
        waitText("my_info_tv_sex", "女");

        d.tap("my_info_view_region");
        // Wheel positions 2 and 1 are the ones that make the page show 广东省 深圳市, as the wait below
        // and the back end checks expect.
        d.item("wv_province", 2);
        d.item("wv_city", 1);
        d.tap("btnOK");
        waitText("my_info_tv_region", "广东省 深圳市");

        d.tap("my_info_view_avatar");
        // The first option of the choice dialog, then the first picture, which is me.png as the
        // only file in the folder.
        d.item("select_dialog_listview", 0);
        d.item("media_recycleview", 0);
        Jobs.waitForToast(d, "头像修改成功");

        d.tap("\"back\""); // the mine page shows the new nick
        assertEquals("Newton", text("mine_tv_name"));

        // Logs in again directly, sending the password encrypted the way the app does, to read
        // back what the back end stored.
        JSONObject me = BackEnd.post("user_login", "account", phone, "pass", Encrypter.encrypt("abc12345"));
        assertEquals("Newton", me.getString("name"));
        // Sex 2 is what the female radio button chosen above is stored as.
        assertEquals(2, me.getInt("sex"));
        assertEquals("广东省", me.getString("province"));
        assertEquals("深圳市", me.getString("city"));
        assertTrue(me.getString("thumb_pic").startsWith(BackEnd.URL + "files/"));
    }

    @Test
    public void nickWithEmojiOrBlankIsNotSent() throws Exception {
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc12345", "Evan");
        Jobs.loginAs(d, phone, "abc12345");
        d.tap("\"我的\"");
        d.tap("mine_iv_avatar");
        d.tap("my_info_view_name");
        // The escape is a surrogate pair, one emoji code point appended to a valid nick.
        d.type("et", "Evan\uD83D\uDE00");
        d.tap("\"确定\"");
        assertEquals("昵称不能包含表情", String.valueOf(ShadowToast.getTextOfLatestToast()));
        d.tap("my_info_view_name");
        d.type("et", "   ");
        d.tap("\"确定\"");
        // A blank nick gives no visible signal, so a fixed one-second wait lets any request finish
        // before the page and back end are checked.
        d.waitFor(1000);
        assertEquals("Evan", text("my_info_tv_name"));
        assertEquals("Evan", BackEnd.post("user_login", "account", phone, "pass", Encrypter.encrypt("abc12345")).getString("name"));
    }

    private void waitText(String id, String want) {
        // Up to 100 tries at 100 ms, then one final assertion that reports the text actually
        // shown.
        for (int i = 0; i < 100 && !want.equals(text(id)); i++) {
            d.waitFor(100);
        }
        assertEquals(want, text(id));
    }

    private String text(String id) {
        return ((TextView) d.find(id)).getText().toString();
    }
}
