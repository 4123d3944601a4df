/*
 * Pays through the back end's pos_pay call against the order code a user's pay code carries, and
 * checks that the app answers with deal details and then shows the payment in the bill, its
 * expense details and the deal records. The first test takes the order code straight from the back
 * end with the access token of a direct login. The second decodes it with ZXing from the bitmap
 * the pay code page shows, as a till would. waitRows polls the "lv" list's adapter until it holds
 * the expected count, and text2 renders one list row to read its text.
 */
package com.rensatro.took.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.console.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

/** Job: the wallet: the bill by month and type, the pay code, a paid order's details and the deal records. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletJobTest {

    private final AppDriver d = new AppDriver(System.out);

    @Test
    public void billShowsTheBackEndsEntriesOfTheChosenMonthAndType() throws Exception {
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc12345", "Payer");
        // A direct login to the back end yields the access token needed to ask for a pay order
        // code; the app logs in to the same account afterwards.
        String token = BackEnd.post("user_login", "account", phone, "pass", com.garbenor.utils.Encrypter.encrypt("abc12345"))
                .getString("access_token");
        String code = BackEnd.post("pay_qrcode", "access_token", token).getString("order_code");

        Jobs.loginAs(d, phone, "abc12345");
        // The payment is posted only after the app has logged in, so the app is running to open
        // DealDetailsActivity when it arrives.
        BackEnd.post("pos_pay", "order_code", code, "price", "25.50", "sname", "Cake");
        Jobs.waitForActivity(d, "DealDetailsActivity", 10000);
        d.tap("\"back\"");
        d.tap("\"我的\"");
        d.tap("mine_view_bill");
        waitRows(5); // month, totals, then the reward, the purchase and its points, newest first
        assertEquals("35.00", text("tv_income_yun"));
        assertEquals("25.50", text("tv_expense_cash"));

        // Following the row order above, row 0 is the month, 1 the totals, 2 the reward, 3 the
        // purchase and 4 its points, so item 3 is the purchase.
        d.item("lv", 3); // the purchase opens its expense details
        assertEquals("25.50", text("tv_real_amount"));
        assertEquals("扫码收款", text("tv_gathering_type"));
        d.back();

        d.tap("\"账单\"");
        d.tap("expense");
        // With only expenses shown the list keeps the month and totals rows plus the purchase,
        // three in all.
        waitRows(3);
        assertEquals("Sunrise Bakery Cake", text("tv_title_desc"));

        // add(MONTH, -1) rolls the year back when needed: in January it lands on December of the
        // year before, and both the picker label and the month row use that year.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        d.tap("\"icon_calendar\"");
        // Calendar.MONTH counts from 0, so 1 is added to match the picker's label for the month.
        d.tap("\"" + last.get(Calendar.YEAR) + "年" + (last.get(Calendar.MONTH) + 1) + "月\"");
        d.tap("\"确定\"");
        // Last month has no purchase, so only the month row and the totals row are left.
        waitRows(2);
        // %02d pads the month to two digits, so month 3 gives a row such as year-03.
        assertEquals(String.format("%d-%02d", last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1), text2("lv", 0));
        assertEquals("0.00", text("tv_expense_cash"));
    }

    @Test
    public void paidCodeComesBackAsDealDetailsAndARecord() throws Exception {
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc12345", "Shopper");
        Jobs.loginAs(d, phone, "abc12345");
        d.tap("\"我的\"");
        d.tap("iv_payment");
        String code = null;
        // Polls up to 100 times at 100 ms; decode returns null until the page shows a readable
        // code, and code stays null if it never does.
        for (int i = 0; i < 100 && code == null; i++) {
            d.waitFor(100);
            code = decode((ImageView) d.find("pay_iv_qrcode"));
        }
        // the merchant's till scans the code shown
        BackEnd.post("pos_pay", "order_code", code, "price", "12.50", "sname", "Bread");
        Jobs.waitForActivity(d, "DealDetailsActivity", 10000);
        assertEquals("Bread", text("pay_details_goods_name"));
        assertEquals(code, text("pay_details_order_num"));
        d.tap("\"完成\""); // closes the details and the pay code
        Jobs.waitForActivity(d, "MainActivity", 5000);

        d.tap("iv_payment");
        d.tap("\"交易记录\""); // the pay code's title button shows the deal records
        Jobs.waitForActivity(d, "DealRecordActivity", 5000);
        waitRows(1);
        assertTrue(text("deal_record_store_name").contains("Bread"));
        d.tap("\"back\"");
        d.tap("\"back\""); // the back arrow leaves the pay code
        Jobs.waitForActivity(d, "MainActivity", 5000);
    }

    private String decode(ImageView view) {
        // Null while the image view holds no bitmap, so the caller keeps polling.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // One int per pixel in row order, with the bitmap's width as the stride, the layout
        // RGBLuminanceSource reads.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            // HybridBinarizer turns the pixels to black and white before the reader searches for
            // any supported code; any exception, including no code found, returns null.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    private void waitRows(int rows) {
        // Polls up to 100 times at 100 ms, then asserts so a failure reports the real row count.
        for (int i = 0; i < 100 && ((ListView) d.find("lv")).getAdapter().getCount() != rows; i++) {
            d.waitFor(100);
        }
        assertEquals(rows, ((ListView) d.find("lv")).getAdapter().getCount());
    }

    private String text(String id) {
        return ((TextView) d.find(id)).getText().toString();
    }

    private String text2(String list, int row) {
        ListView lv = (ListView) d.find(list);
        // getView with a null convert view builds a fresh row, which this reads as a single
        // TextView.
        return ((TextView) lv.getAdapter().getView(row, null, lv)).getText().toString();
    }
}
