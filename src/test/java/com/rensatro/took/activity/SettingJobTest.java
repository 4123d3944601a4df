/*
 * Checks three ways the app leaves a logged-in state, each ending with the saved login cleared:
 * the log out button in settings, the conflict screen when a second XMPP connection logs in as the
 * same user, and the password error screen at the next start after the password was reset through
 * the back end. loggedIn() registers and logs in a fresh account, then waits until IMManager
 * allows an IM login. It returns the registration JSON, whose user_id and pass the tests use to
 * reach the XMPP server themselves, and imLogin probes whether given credentials are accepted
 * there.
 */
package com.rensatro.took.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbenor.im.IMManager;
import com.garbenor.utils.Encrypter;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.activity.account.LoginChooseActivity;
import com.rensatro.took.console.AppDriver;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: settings and log out; IM's conflict and password-error screens log out the same way. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobTest {

    private final AppDriver d = new AppDriver(System.out);

    /**
     * Waits up to ten seconds for the IM login, so each test starts with IM already connected.
     */
    private JSONObject loggedIn() throws Exception {
        String phone = BackEnd.newPhone();
        JSONObject user = BackEnd.register(phone, "abc123", "Setter");
        Jobs.loginAs(d, phone, "abc123");
        for (int i = 0; i < 100 && !IMManager.isLoginAllowed(); i++) {
            d.waitFor(100);
        }
        assertTrue(IMManager.isLoginAllowed());
        return user;
    }

    @Test
    public void logOutClearsTheSavedLoginAndTheImLogin() throws Exception {
        loggedIn();
        d.tap("\"我的\"");
        d.tap("mine_view_setting");
        d.tap("setting_view_clear_cache");
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        d.tap("setting_btn_logout");
        Jobs.waitForActivity(d, "LoginChooseActivity", 5000);
        assertFalse(IMManager.hasSavedLogin());
        assertFalse(IMManager.isLoginAllowed());
        // A new driver started after logging out opens on the login choice, so nothing saved
        // survives to the next start.
        assertTrue(new AppDriver(System.out).start() instanceof LoginChooseActivity);
    }

    @Test
    public void aLoginElsewhereShowsTheConflictScreenAndLogsOut() throws Exception {
        JSONObject user = loggedIn();
        XMPPConnection other = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
        other.connect();
        // A second login as the same user while the app is connected; the finally block ends this
        // connection even when a wait or find fails.
        other.login(user.getString("user_id"), user.getString("pass"), "android");
        try {
            Jobs.waitForActivity(d, "ConflictActivity", 10000);
            d.find("\"你的账号已在其他设备登录\"");
            d.tap("\"确定\"");
            Jobs.waitForActivity(d, "LoginChooseActivity", 5000);
            assertFalse(IMManager.hasSavedLogin());
        } finally {
            other.disconnect();
        }
    }

    @Test
    public void aPasswordChangedElsewhereShowsThePasswordErrorScreenAtTheNextStart() throws Exception {
        JSONObject user = loggedIn();
        IMManager.getInstance().stopIMService(); // the app's process ends
        d.settle();
        // The new password is encrypted once and used both for the reset request and for the IM
        // probe.
        String phone = user.getString("phone"), newPass = Encrypter.encrypt("xyz789");
        // Asks the back end to send an SMS code, which smsCode then reads for the reset request.
        BackEnd.post("user_getCode", "phone", phone, "type", "2");
        BackEnd.post("user_forgetPassword", "phone", phone, "verify_code", BackEnd.smsCode(phone), "pass", newPass);
        // Probes up to 50 times at 100 ms, about five seconds, until IM accepts the new password;
        // if it never does, the loop just ends and the later waits fail instead.
        for (int i = 0; i < 50 && !imLogin(user.getString("user_id"), newPass); i++) {
            Thread.sleep(100); // the back end changes the IM password a moment later
        }

        // A new driver starts the app with the saved login still holding the old password.
        AppDriver again = new AppDriver(System.out);
        again.start();
        Jobs.waitForActivity(again, "LoginPwdErrorActivity", 10000);
        again.find("\"密码错误，请重新登录\"");
        again.tap("\"确定\"");
        Jobs.waitForActivity(again, "LoginActivity", 5000);
        assertFalse(IMManager.hasSavedLogin());
    }

    /**
     * Any exception from connecting or logging in counts as refused, and the connection is closed
     * either way in finally.
     */
    private static boolean imLogin(String user, String pass) {
        XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
        try {
            c.connect();
            c.login(user, pass, "probe");
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            c.disconnect();
        }
    }
}
