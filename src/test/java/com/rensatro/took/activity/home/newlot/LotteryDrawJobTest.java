package com.rensatro.took.activity.home.newlot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.garbenor.utils.Encrypter;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.console.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: get a lucky number for the merchant's open lottery, then the draw shows the winner. */
@RunWith(RobolectricTestRunner.class)
public class LotteryDrawJobTest {

    private final AppDriver d = new AppDriver(System.out);

    @Test
    public void numberJoinsMyNumbersAndTheDrawShowsTheWinner() throws Exception {
        String phone = BackEnd.newPhone();
        register(phone, "Lucky");
        Jobs.loginAs(d, phone, "abc12345");
        Jobs.closeDialogs(d);
        // the merchant starts a new round (numbers for 20 s, the draw 2 s later): its notice brings it to the home page
        BackEnd.post("test_newLottery", "wid", "M1002", "get", "20");
        for (int i = 0; i < 100 && (absent("before_tv_luck_down") || !text("before_tv_luck_down").startsWith("00分")); i++) {
            d.waitFor(100);
        }
        assertEquals("领取抽奖号码", text("before_btn"));
        d.tap("before_btn");
        Jobs.waitForActivity(d, "GetLuckDrawNumActivity", 5000);
        waitFor("get_luck_draw_num_tv_count", "抽奖次数:0次");
        GridView numbers = (GridView) d.find("get_luck_draw_num_gv");
        assertEquals(1, numbers.getAdapter().getCount());
        String code = ((TextView) numbers.getAdapter().getView(0, null, numbers)).getText().toString();
        d.back();

        // the free draw is used: the button now lists my numbers, and asking again adds none
        waitFor("before_btn", "我的抽奖号码");
        d.waitFor(2500); // the button ignores a second tap within a second
        d.tap("before_btn");
        Jobs.waitForActivity(d, "GetLuckDrawNumActivity", 5000);
        waitFor("get_luck_draw_num_tv_count", "抽奖次数:0次");
        assertEquals(1, ((GridView) d.find("get_luck_draw_num_gv")).getAdapter().getCount());
        d.back();

        // the draw: my one number is the only one, so it takes the first prize; as lucky ambassador I stop the machine
        for (int i = 0; i < 400 && absent("running_iv_last_lot_stop"); i++) {
            d.waitFor(100);
        }
        for (int i = 0; i < 4 && !absent("running_iv_last_lot_stop") && absent("get_lucky_tv_level"); i++) {
            d.tap("running_iv_last_lot_stop");
            assertTrue(code.startsWith(text("running_tv_luck_num").replace("?", "")));
            d.waitFor(2500);
        }
        for (int i = 0; i < 600 && absent("get_lucky_tv_level"); i++) {
            d.waitFor(100);
        }
        assertEquals("First prize:200.00云积分", text("get_lucky_tv_level"));
    }

    @Test
    public void anEndedRoundOpensItsPageAndItsPrizes() throws Exception {
        String phone = BackEnd.newPhone();
        register(phone, "Late");
        String token = BackEnd.post("user_login", "account", phone, "pass", Encrypter.encrypt("abc12345")).getString("access_token");
        BackEnd.post("test_newLottery", "wid", "M1002", "get", "1"); // a round nobody joins; it ends about a minute after its draw
        for (int i = 0; i < 1200 && BackEnd.post("lottery_home", "access_token", token, "wid", "M1002").getJSONObject("lot").getInt("state") != 4; i++) {
            Thread.sleep(100);
        }
        Jobs.loginAs(d, phone, "abc12345");
        Jobs.closeDialogs(d);
        Jobs.waitForView(d, "end_btn");
        d.tap("end_btn"); // 查看详情
        Jobs.waitForActivity(d, "BaseWebActivity", 5000);
        d.back();
        d.waitFor(1000);
        d.tap("end_tv_title");
        Jobs.waitForActivity(d, "AwardsDetailsActivity", 5000);
    }

    private static void register(String phone, String nick) throws Exception {
        BackEnd.post("user_getCode", "phone", phone, "type", "1");
        BackEnd.post("user_reg", "account", phone, "verify_code", BackEnd.smsCode(phone), "pass",
                Encrypter.encrypt("abc12345"), "name", nick, "sex", "1", "wid", "M1002");
    }

    private void waitFor(String id, String want) {
        for (int i = 0; i < 100 && (absent(id) || !text(id).equals(want)); i++) {
            d.waitFor(100);
        }
        assertEquals(want, text(id));
    }

    private String text(String id) {
        return ((TextView) d.find(id)).getText().toString();
    }

    private boolean absent(String id) {
        try {
            d.find(id);
            return false;
        } catch (IllegalArgumentException e) {
            return true;
        }
    }
}
