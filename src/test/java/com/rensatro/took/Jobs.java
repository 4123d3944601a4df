package com.rensatro.took;

import android.app.Activity;

import com.rensatro.took.console.AppDriver;

import org.junit.Assert;
import org.robolectric.shadows.ShadowToast;

/** Steps a person takes in many jobs, through the app's own screens. */
public final class Jobs {

    private Jobs() {
    }

    /** Waits up to ms for an activity named simpleName to be current; fails otherwise. */
    public static Activity waitForActivity(AppDriver d, String simpleName, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (d.current() == null || !d.current().getClass().getSimpleName().equals(simpleName)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + simpleName + ", at " + d.current());
            }
            d.waitFor(100);
        }
        return d.current();
    }

    /** Waits up to 10 s for a visible view (id, or "text"); fails showing the screen otherwise. */
    public static void waitForView(AppDriver d, String key) {
        for (int i = 0; ; i++) {
            try {
                d.find(key);
                return;
            } catch (IllegalArgumentException e) {
                if (i > 100) {
                    d.show();
                    throw e;
                }
                d.waitFor(100);
            }
        }
    }

    /** Waits up to 10 s for the latest toast to read text; fails otherwise. */
    public static void waitForToast(AppDriver d, String text) {
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            d.waitFor(100);
        }
        Assert.assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Closes the notice dialogs that MainActivity shows after a login (each has iv_close). */
    public static void closeDialogs(AppDriver d) {
        d.waitFor(1500);
        for (int i = 0; i < 5; i++) {
            try {
                d.find("iv_close");
            } catch (IllegalArgumentException e) {
                return;
            }
            d.back();
        }
    }

    /** Starts the app if not yet started; from the login-choice screen logs in by password; returns MainActivity. */
    public static Activity loginAs(AppDriver d, String phone, String password) {
        if (d.current() == null) {
            d.start();
        }
        waitForActivity(d, "LoginChooseActivity", 5000);
        d.tap("login_choose_tv_account_login");
        d.type("login_et_phone", phone);
        d.type("login_et_psw", password);
        d.tap("login_btn_login");
        return waitForActivity(d, "MainActivity", 15000);
    }

    /** From the app's start, logs in by an SMS code that the back end sends to phone. */
    public static Activity loginByCode(AppDriver d, String phone) throws Exception {
        d.start();
        d.tap("login_choose_tv_auth_code_login");
        d.type("login_et_phone", phone);
        d.tap("login_btn_authcode");
        waitForToast(d, "验证码已发送");
        d.type("login_et_authcode", BackEnd.smsCode(phone));
        d.tap("login_btn_login");
        return waitForActivity(d, "MainActivity", 15000);
    }

    /** From the main tabs, opens the one-to-one chat with the only friend, named name, through the friend list. */
    public static Activity openChatWith(AppDriver d, String name) {
        d.tap("\"消息\"");
        d.tap("iv_contacts");
        waitForView(d, "\"" + name + "\"");
        d.item("lv", 1);
        d.tap("user_details_btn_chat");
        return waitForActivity(d, "TKSingleChatActivity", 5000);
    }

    /** Waits up to 10 s, while the app runs, for the next chat message in inbox (notices carry no body); fails otherwise. */
    public static org.jivesoftware.smack.packet.Message nextChatMessage(AppDriver d, org.jivesoftware.smack.PacketCollector inbox) {
        for (int i = 0; i < 100; i++) {
            org.jivesoftware.smack.packet.Message got = (org.jivesoftware.smack.packet.Message) inbox.pollResult();
            if (got == null) {
                d.waitFor(100);
            } else if (got.getBody() != null) {
                return got;
            }
        }
        throw new AssertionError("no chat message arrived");
    }
}
