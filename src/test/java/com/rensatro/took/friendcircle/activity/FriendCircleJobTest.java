/*
 * Drives the friend circle end to end through AppDriver against the back end, one flow per test:
 * posting with photos from the device's media folder, a friend's likes, comments and reward, and
 * an empty post refused and an own post deleted. Each test registers fresh accounts via BackEnd;
 * friends registers a poster plus a befriended friend. Actions by the other user are made with
 * direct BackEnd calls, and the screen is then checked to reflect them. openCircle logs in and
 * waits out the first load and its refresh, while await polls for a view and shown probes for one
 * once.
 */
package com.rensatro.took.friendcircle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.bilibili.boxing.Boxing;
import com.garbenor.common.pulltorefresh.PullToRefreshController;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.console.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Job: the friend circle, as a poster and as the poster's friend. */
@RunWith(RobolectricTestRunner.class)
public class FriendCircleJobTest {

    /**
     * A single driver serves all of a test's steps and logs its actions to standard output.
     */
    private final AppDriver d = new AppDriver(System.out);

    @Test
    public void postWithTwoPhotosReachesTheFriendWhoseLikeAndCommentShowAndAreTold() throws Exception {
        String phone = BackEnd.newPhone();
        JSONObject friend = friends(phone);
        File pictures = Files.createTempDirectory("pictures").toFile();
        for (String name : new String[]{"a.png", "b.png"}) {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, name));
        }
        Boxing.setMediaFolder(pictures.getPath());
        openCircle(phone);
        d.tap("\"icon_fc_edit\"");
        d.item("select_dialog_listview", 1); // from the album
        // Waits until the picker's thumbnails are shown before picking the first two grid items.
        await("ivPic");
        d.item("ptwgv", 0);
        d.item("ptwgv", 1);
        d.tap("\"完成\"");
        Jobs.waitForActivity(d, "PublishMoodActivity", 5000);
        d.type("etEmotion", "Sunny day");
        d.tap("\"发表\"");
        Jobs.waitForActivity(d, "FriendCircleActivity", 10000);
        // Both chosen photos appear in the new post's grid once the circle is shown again.
        assertEquals(2, ((AdapterView<?>) await("gvPhotos")).getAdapter().getCount());

        String token = friend.getString("access_token");
        // The friend reads the circle through the back end; the newest post, at index 0, must be
        // the one just made, with its text and two pictures.
        JSONObject post = BackEnd.post("friend_circle", "access_token", token, "offset", "0", "size", "20")
                .getJSONArray("list").getJSONObject(0);
        assertEquals("Sunny day", post.getString("content"));
        assertEquals(2, post.getJSONArray("pic_list").length());
        BackEnd.post("friend_doLike", "access_token", token, "share_id", post.getString("share_id"));
        BackEnd.post("friend_commentShare", "access_token", token, "share_id", post.getString("share_id"), "content", "Nice");

        // The friend's like and comment give the poster two unread notices, and tapping the banner
        // lists both.
        await("\"2条新消息\"");
        d.tap("layoutUnreadMsg");
        Jobs.waitForActivity(d, "MessageListActivity", 5000);
        await("\"Nice\"");
        assertEquals(2, ((AdapterView<?>) d.find("lv")).getAdapter().getCount());
        // Two back taps leave the message list and the circle; reopening it shows the comment as
        // "Friend: Nice" and the friend as the liker.
        d.tap("\"back\"");
        d.tap("\"back\"");
        d.tap("iv_friend_circle");
        await("\"Friend: Nice\"");
        assertEquals("Friend", ((android.widget.TextView) d.find("tvPraises")).getText().toString());
    }

    @Test
    public void friendLikesCommentsRewardsAndDeletesOwnComment() throws Exception {
        String phone = BackEnd.newPhone();
        JSONObject friend = friends(phone);
        // The poster logs in through the back end, with the password encrypted by Encrypter, and
        // adds one private and one public share.
        String token = BackEnd.post("user_login", "account", phone, "pass",
                com.garbenor.utils.Encrypter.encrypt("abc12345")).getString("access_token");
        BackEnd.post("friend_addShare", "access_token", token, "content", "Only me", "is_public", "0");
        BackEnd.post("friend_addShare", "access_token", token, "content", "Hello all", "is_public", "1");
        // The friend opens the circle, so every action below is theirs.
        openCircle(friend.getString("phone"));
        await("\"Hello all\"");
        assertFalse(shown("\"Only me\"")); // a private post stays with its poster

        d.tap("ivOperation");
        d.tap("praise");
        await("tvPraises");
        for (String text : new String[]{"Keep", "Oops"}) {
            d.tap("ivOperation");
            d.tap("comment");
            d.type("etComment", text);
            d.tap("bSend");
            await("\"Friend: " + text + "\"");
        }
        // Tapping an own comment opens a menu whose first item deletes it; the fixed wait lets the
        // deletion reach the screen before the checks.
        d.tap("\"Friend: Oops\"");
        d.item("select_dialog_listview", 0); // delete
        d.waitFor(1500);
        assertFalse(shown("\"Friend: Oops\""));
        assertTrue(shown("\"Friend: Keep\""));

        d.tap("ivOperation");
        d.tap("reward");
        // An amount of 500 is refused with a toast, and only then does 5 go through.
        d.type("et_fcreward", "500");
        d.tap("btn_fcreward");
        assertEquals("打赏金额不能超过200", ShadowToast.getTextOfLatestToast());
        d.type("et_fcreward", "5");
        d.tap("btn_fcreward");
        Jobs.waitForToast(d, "打赏成功");
        await("tvReward");
        JSONArray notices = BackEnd.post("friend_msgList", "access_token", token).getJSONArray("list");
        assertEquals(4, notices.length()); // a like, two comments (the deleted one's notice stays) and a reward
    }

    @Test
    public void emptyPostIsRefusedAndOwnPostCanBeDeleted() throws Exception {
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc12345", "Writer");
        openCircle(phone);
        d.tap("\"icon_fc_edit\"");
        AdapterView<?> menu = (AdapterView<?>) d.find("select_dialog_listview");
        assertEquals(0, menu.getChildAt(menu.getCount() - 1).getHeight()); // the menu's footer: no second 取消 to tap
        d.item("select_dialog_listview", 2); // text only
        Jobs.waitForActivity(d, "PublishMoodActivity", 5000);
        // Posting with neither text nor picture must raise a toast and stay on the publish screen.
        d.tap("\"发表\"");
        assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof PublishMoodActivity);

        d.type("etEmotion", "Short note");
        d.tap("\"发表\"");
        Jobs.waitForActivity(d, "FriendCircleActivity", 10000);
        await("\"Short note\"");
        d.tap("ivOperation");
        d.tap("reward");
        // Rewarding one's own post is refused; deleting it then needs the dialog's positive
        // button, button1.
        assertEquals("不能打赏自己", ShadowToast.getTextOfLatestToast());
        d.tap("tvDelete");
        d.tap("button1");
        d.waitFor(1500);
        assertFalse(shown("\"Short note\""));
    }

    /** Registers the poster (phone) and a friend of theirs, "Friend"; returns the friend's registration. */
    private static JSONObject friends(String phone) throws Exception {
        JSONObject poster = BackEnd.register(phone, "abc12345", "Poster");
        String other = BackEnd.newPhone();
        JSONObject friend = BackEnd.register(other, "abc12345", "Friend").put("phone", other);
        BackEnd.befriend(friend, poster);
        return friend;
    }

    private void openCircle(String phone) {
        Jobs.loginAs(d, phone, "abc12345");
        d.tap("\"消息\"");
        d.tap("iv_friend_circle");
        Jobs.waitForActivity(d, "FriendCircleActivity", 5000);
        await("tvHostName");
        // as a person does, waits for the first load and the refresh due after it to have answered (its spinner gone)
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) d.find("lv").getParent();
        // due is when the refresh after the first load should start; the loop waits past it, then
        // while the spinner shows, capped at 100 rounds of 100 ms, about 10 s.
        long due = SystemClock.uptimeMillis() + PullToRefreshController.defaultDelay;
        for (int i = 0; i < 100 && (SystemClock.uptimeMillis() <= due || spinner.isRefreshing()); i++) {
            d.waitFor(100);
        }
    }

    private View await(String key) {
        // Polls find every 100 ms; after 102 failed tries, about 10 s, the last not-found error is
        // rethrown.
        for (int i = 0; ; i++) {
            try {
                return d.find(key);
            } catch (IllegalArgumentException e) {
                if (i > 100) {
                    throw e;
                }
                d.waitFor(100);
            }
        }
    }

    /**
     * A key that find can't resolve counts as not shown rather than failing the test; nothing is
     * waited for, so callers wait first.
     */
    private boolean shown(String key) {
        try {
            return d.find(key) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
