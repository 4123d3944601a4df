/*
 * Resets a password through the forget-password screen with the SMS code the back end sent. It
 * then checks directly against the back end that the old password is refused, and through the app
 * that the new one reaches MainActivity. A second test shows the screen's own checks: a
 * four-character password gets the length toast, and seven letters open a dialog instead, with the
 * screen still open after back.
 */
package com.rensatro.took.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbenor.utils.Encrypter;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.console.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: reset the password with an SMS code; the new password logs in, the old one no longer. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordJobTest {

    private final AppDriver d = new AppDriver(System.out);

    @Test
    public void aResetChangesWhichPasswordLogsIn() throws Exception {
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc123", "Forgetful");
        d.start();
        d.tap("login_choose_tv_account_login");
        d.tap("login_btn_forget_psw");
        d.type("et_phone", phone);
        d.tap("btn_authcode");
        Jobs.waitForToast(d, "验证码已发送");
        d.type("et_authcode", BackEnd.smsCode(phone));
        d.type("et_psw", "xyz789");
        d.tap("btn_sure");
        Jobs.waitForActivity(d, "LoginActivity", 10000);
        // A successful reset returns to LoginActivity with this toast.
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());

        // optBoolean gives false when "ok" is missing as well as when it is false, so any refusal
        // passes.
        assertFalse(BackEnd.post("user_login", "account", phone, "pass", Encrypter.encrypt("abc123")).optBoolean("ok"));
        d.type("login_et_phone", phone);
        d.type("login_et_psw", "xyz789");
        d.tap("login_btn_login");
        Jobs.waitForActivity(d, "MainActivity", 15000);
    }

    @Test
    public void aShortOrTooSimplePasswordIsNotSent() {
        d.start();
        d.tap("login_choose_tv_account_login");
        d.tap("login_btn_forget_psw");
        d.type("et_phone", "13912345678");
        // No code was ever sent, so these checks must stop the form before any request.
        d.type("et_authcode", "123456");
        d.type("et_psw", "ab12");
        d.tap("btn_sure");
        assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());
        d.type("et_psw", "abcdefg");
        d.tap("btn_sure");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        d.find("\"密码太简单，请重新设置\"");
        // Back closes the dialog; after half a second the reset screen must still be current.
        d.back();
        d.waitFor(500);
        assertTrue(d.current() instanceof ResetPasswordActivity);
    }
}
