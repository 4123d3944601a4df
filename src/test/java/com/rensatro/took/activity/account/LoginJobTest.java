/*
 * Checks logging in: a wrong password gives a toast and stays on LoginActivity, the right one
 * reaches MainActivity with a saved IM login, and an SMS code login through Jobs.loginByCode
 * reaches MainActivity. It also checks that the form's own checks stop a login with their
 * messages. loginToast clears the recorded toasts before tapping login, so it returns only that
 * tap's toast, or null if none showed.
 */
package com.rensatro.took.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbenor.im.IMManager;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.activity.MainActivity;
import com.rensatro.took.console.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: log in by password or by SMS code; the phone and password checks; the back end's refusal. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private final AppDriver d = new AppDriver(System.out);

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneReachesTheTabs() throws Exception {
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc123", "Loginer");
        d.start();
        d.tap("login_choose_tv_account_login");
        d.type("login_et_phone", phone);
        d.type("login_et_psw", "abc999");
        d.tap("login_btn_login");
        Jobs.waitForToast(d, "密码错误");
        assertTrue(d.current() instanceof LoginActivity);

        // Still on the same screen: the phone stays filled and only the password is replaced.
        d.type("login_et_psw", "abc123");
        d.tap("login_btn_login");
        Jobs.waitForActivity(d, "MainActivity", 15000);
        assertTrue(IMManager.hasSavedLogin());
    }

    @Test
    public void anSmsCodeLogsIn() throws Exception {
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc123", "Coder");
        assertTrue(Jobs.loginByCode(d, phone) instanceof MainActivity);
    }

    private String loginToast() {
        ShadowToast.reset();
        d.tap("login_btn_login");
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void phoneAndPasswordChecksStopTheLoginWithTheirMessages() {
        d.start();
        d.tap("login_choose_tv_account_login");
        assertEquals("请输入手机号", loginToast());
        // A number starting with 2, one of ten digits, and one with a space; bad is the assertion
        // message, naming the case that fails.
        for (String bad : new String[]{"23912345678", "1391234567", "1391234 567"}) {
            d.type("login_et_phone", bad);
            assertEquals(bad, "手机号格式不正确", loginToast());
        }
        d.type("login_et_phone", "13912345678");
        assertEquals("请输入密码", loginToast());
        // Five characters are too short; the 13-character password below gets the same message, so
        // a too-long password is also refused with it.
        d.type("login_et_psw", "abc12");
        assertEquals("密码长度不能少于6位", loginToast());
        d.type("login_et_psw", "abc1234567890");
        assertEquals("密码长度不能少于6位", loginToast());
        // Half a second for any late navigation, so the screen check below cannot pass too early.
        d.waitFor(500);
        assertTrue(d.current() instanceof LoginActivity);
    }
}
