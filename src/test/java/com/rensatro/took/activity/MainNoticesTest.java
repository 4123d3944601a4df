package com.rensatro.took.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbenor.utils.Encrypter;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.console.AppDriver;
import com.rensatro.took.util.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the main screen's start dialogs: the coupon notice once after paying, the red-packet notice while packets are left. */
@RunWith(RobolectricTestRunner.class)
public class MainNoticesTest {

    private final AppDriver d = new AppDriver(System.out);

    @Test
    public void couponShowsOnceAndRedNoticeOnlyWhilePacketsAreLeft() throws Exception {
        BackEnd.post("test_newLottery", "wid", "M1001", "get", "900"); // a round open for numbers, so paying earns a draw
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc12345", "Payer");
        String pass = Encrypter.encrypt("abc12345");
        String token = BackEnd.post("user_login", "account", phone, "pass", pass).getString("access_token");
        String code = BackEnd.post("pay_qrcode", "access_token", token).getString("order_code");
        BackEnd.post("pos_pay", "order_code", code, "price", "100", "wid", "M1001");

        // the pay notice opens its deal; paying enough earned a draw: the coupon dialog tells of it once, instead of
        // the red-packet notice
        d.start();
        d.tap("login_choose_tv_account_login");
        d.type("login_et_phone", phone);
        d.type("login_et_psw", "abc12345");
        d.tap("login_btn_login");
        Jobs.waitForActivity(d, "DealDetailsActivity", 15000);
        waitShown(d, "coupon_main_desc");
        assertTrue(text("coupon_main_desc").contains("1"));
        assertTrue(absent(d, "bot_btn"));
        d.back();

        // the next start: red packets are left, so their notice shows (and the new-user gift, once)
        AppDriver next = new AppDriver(System.out);
        next.start();
        Jobs.waitForActivity(next, "MainActivity", 10000);
        waitShown(next, "bot_btn");
        assertEquals("20:00", ((android.widget.TextView) next.find("tv_time5")).getText().toString()); // the merchant's five times
        assertTrue(absent(next, "coupon_main_desc"));
        next.find("bt_getnewgift");
        while (!absent(next, "iv_close")) {
            next.back();
        }

        // all packets taken: no notice and no gift on the start after
        token = UserPrefs.getString2("token", "");
        BackEnd.post("user_getRedPacket", "access_token", token, "xid", "M1001", "pid", "PM10011");
        BackEnd.post("user_getRedPacket", "access_token", token, "xid", "M1001", "pid", "PM10012");
        AppDriver last = new AppDriver(System.out);
        last.start();
        Jobs.waitForActivity(last, "MainActivity", 10000);
        last.waitFor(2000);
        assertTrue(absent(last, "bot_btn"));
        assertTrue(absent(last, "bt_getnewgift"));
    }

    private String text(String id) {
        return ((android.widget.TextView) d.find(id)).getText().toString();
    }

    private static boolean absent(AppDriver driver, String id) {
        try {
            driver.find(id);
            return false;
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    private static void waitShown(AppDriver driver, String id) {
        for (int i = 0; i < 100 && absent(driver, id); i++) {
            driver.waitFor(100);
        }
        driver.find(id);
    }
}
