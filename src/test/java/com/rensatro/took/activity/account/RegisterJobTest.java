/*
 * Walks registration from the login choice through its three steps: phone, SMS code and password;
 * choosing a merchant by search when there is no referrer; then avatar, nick, sex and area. A
 * wrong code is tried first and must keep the first step open. After completion the test waits for
 * the IM login and logs in straight to the back end to check the stored name, merchant, sex and
 * avatar URL. firstMerchant reads the search result list only when it holds exactly one merchant.
 */
package com.rensatro.took.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbenor.im.IMManager;
import com.garbenor.utils.Encrypter;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.console.AppDriver;

import com.bilibili.boxing.Boxing;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** Job: register in three steps with a merchant chosen; the new account logs in, to the back end and to IM. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    private final AppDriver d = new AppDriver(System.out);

    @Test
    public void aWrongCodeStopsAtStepOneAndTheRightOneRegistersWithTheChosenMerchant() throws Exception {
        String phone = BackEnd.newPhone();
        // A temporary folder with a copy of the app's own user_add.png, so the media picker offers
        // one picture.
        File pictures = Files.createTempDirectory("dcim").toFile();
        Files.copy(Path.of("src/main/res/mipmap/user_add.png"), pictures.toPath().resolve("me.png"));
        Boxing.setMediaFolder(pictures.getPath()); // a picture on the phone
        d.start();
        d.tap("login_choose_tv_register");
        d.type("reg_one_page_et_phone", phone);
        d.tap("reg_one_page_btn_authcode");
        Jobs.waitForToast(d, "验证码已发送");
        String code = BackEnd.smsCode(phone);
        // A code sure to differ from the one sent: 000001 when the sent code is 000000, otherwise
        // 000000.
        d.type("reg_one_page_et_authcode", code.equals("000000") ? "000001" : "000000");
        d.type("reg_one_page_et_psw", "abc123");
        d.tap("reg_one_page_btn_next");
        Jobs.waitForToast(d, "验证码错误");
        assertTrue(d.current() instanceof RegisterFirstStepActivity);

        // The phone and password stay filled on the same screen; only the code is replaced.
        d.type("reg_one_page_et_authcode", code);
        d.tap("reg_one_page_btn_next");
        Jobs.waitForActivity(d, "RegisterSecondStepActivity", 10000);
        d.tap("tv_no_referrer");
        Jobs.waitForActivity(d, "ChooseMerchantActivity", 10000);
        d.type("et_search", "green");
        // Waits up to ten seconds for the search to narrow the list to the one matching merchant
        // before its row is tapped.
        for (int i = 0; i < 100 && !"Green Leaf Grocery".equals(firstMerchant()); i++) {
            d.waitFor(100);
        }
        d.item("lv", 0);
        d.tap("choose_merchant_tv_next");

        Jobs.waitForActivity(d, "RegisterThirdStepActivity", 5000);
        d.tap("reg_three_page_iv_avatar");
        d.item("select_dialog_listview", 0);
        Jobs.waitForActivity(d, "MediaPickerActivity", 5000);
        d.item("media_recycleview", 0);
        Jobs.waitForActivity(d, "RegisterThirdStepActivity", 5000);
        d.waitFor(1500);
        d.type("reg_three_page_et_name", "Newcomer");
        d.tap("reg_three_page_rb_female");
        d.tap("reg_three_page_btn_completed"); // no area chosen yet
        Jobs.waitForToast(d, "请选择所在地区");
        d.tap("reg_three_page_tv_location");
        // Confirms the area picker with whatever it shows first.
        d.tap("\"确定\"");
        d.tap("reg_three_page_btn_completed");
        Jobs.waitForActivity(d, "MainActivity", 15000);
        for (int i = 0; i < 100 && !IMManager.isLoginAllowed(); i++) {
            d.waitFor(100);
        }
        assertTrue(IMManager.isLoginAllowed());

        JSONObject user = BackEnd.post("user_login", "account", phone, "pass", Encrypter.encrypt("abc123"));
        assertEquals("Newcomer", user.getString("name"));
        assertEquals("Green Leaf Grocery", user.getString("merchant_name"));
        // Sex 2 is what the female radio button chosen above is stored as.
        assertEquals(2, user.getInt("sex"));
        assertTrue(user.getString("thumb_pic").startsWith("http"));
    }

    private String firstMerchant() {
        android.widget.ListView lv = (android.widget.ListView) d.find("lv");
        // Null for zero or several rows, so the wait loop keeps going until the search leaves
        // exactly one.
        return lv.getCount() == 1 ? ((com.rensatro.took.model.Merchant) lv.getItemAtPosition(0)).name : null;
    }
}
