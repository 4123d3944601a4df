/*
 * Checks the scanner opened from the mine page by feeding it PNG files made here instead of camera
 * frames: QRCodeView.scanImage takes a file path and returns the text read, or null. A back end
 * URL opens a web page carrying that URL in its "URL" extra, which the close button leaves. Plain
 * text shows as a toast and keeps the scanner open, and once the scanner is closed nothing is
 * read. image() draws a QR code of the given text, or a blank square, into a new temporary file.
 */
package com.rensatro.took.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.activity.web.BaseWebActivity;
import com.rensatro.took.console.AppDriver;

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

import cn.bingoogolapple.qrcode.core.QRCodeView;

/** Job: scan a code from an image a person gives. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanJobTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final AppDriver d = new AppDriver(System.out);

    @Test
    public void anotherUsersCodeOpensItsPage() throws Exception {
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc12345", "Scanner");
        String other = BackEnd.register(BackEnd.newPhone(), "abc12345", "Shown").getString("user_id");
        // The link names another registered user as ref, so the page opened is for a user other
        // than the scanner.
        String url = BackEnd.URL + "web/join?wid=M1001&ref=" + other;
        Jobs.loginAs(d, phone, "abc12345");
        d.tap("\"我的\"");
        d.tap("iv_scan");
        assertTrue(d.current() instanceof XScanActivity);

        assertEquals(url, QRCodeView.scanImage(image(url)));
        // Lets the navigation that follows the scan run before the current activity is checked.
        d.settle();
        assertTrue(d.current() instanceof BaseWebActivity);
        assertEquals(url, d.current().getIntent().getStringExtra("URL"));
        // Notices from the login may sit over the web page; they are closed first so the tap on 关闭
        // reaches the page.
        Jobs.closeDialogs(d); // the notices shown after the login
        d.tap("\"关闭\"");
        assertFalse(d.current() instanceof BaseWebActivity);
    }

    @Test
    public void noCodeOrPlainTextKeepsScanning() throws Exception {
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc12345", "Scanner");
        Jobs.loginAs(d, phone, "abc12345");
        d.tap("\"我的\"");
        d.tap("iv_scan");

        // A blank picture holds no code, so nothing is read and nothing happens.
        assertNull(QRCodeView.scanImage(image(null)));
        assertEquals("table 7", QRCodeView.scanImage(image("table 7")));
        d.settle();
        assertEquals("table 7", ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof XScanActivity);
        // The scanner is still reading after the toast: a second code is returned too.
        assertEquals("table 8", QRCodeView.scanImage(image("table 8")));

        d.tap("\"back\""); // a closed scanner reads nothing
        assertNull(QRCodeView.scanImage(image("table 9")));
    }

    /** A picture of the code for text, or a blank one. */
    private String image(String text) throws Exception {
        // BitMatrix(200) is a 200 by 200 square with no bits set, giving a blank white picture;
        // otherwise ZXing encodes the text at the same size.
        BitMatrix m = text == null ? new BitMatrix(200) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Set bits become black pixels and clear bits white, one pixel per module of the
                // 200 by 200 matrix.
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
            }
        }
        // newFile gives a unique name in the rule's folder, so each call writes its own file.
        File f = dir.newFile();
        ImageIO.write(img, "png", f);
        return f.getPath();
    }
}
