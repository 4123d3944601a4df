/*
 * Drives the update check end to end against the back end. It uploads a package, logs a new user
 * in, and checks that the settings update button opens nothing at first. It then publishes release
 * code 2 with that upload's url and checks that the notify screen shows the release's title and
 * notes. After OK is tapped, it waits for the download and compares the stored file byte for byte
 * with the upload. The finally block posts a code 1 release again even when an assertion fails.
 */
package com.rensatro.took.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garbenor.utils.CommonUtils;
import com.rensatro.took.BackEnd;
import com.rensatro.took.Jobs;
import com.rensatro.took.console.AppDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job: the update check offers a newer version from the back end and downloads it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {

    private final AppDriver d = new AppDriver(System.out);

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        byte[] apk = "the package of version 2.0".getBytes(StandardCharsets.UTF_8);
        String url = upload(apk);
        String phone = BackEnd.newPhone();
        BackEnd.register(phone, "abc12345", "Updater");
        Jobs.loginByCode(d, phone); // an app that tells no version at login
        d.tap("\"我的\"");
        d.tap("mine_view_setting");
        d.tap("setting_view_update"); // no release published with its apk: nothing to offer
        d.waitFor(1000);
        // Staying on SettingActivity is how the test sees that nothing was offered; an offer opens
        // UpdateNotifyActivity, as the wait below expects.
        assertEquals("SettingActivity", d.current().getClass().getSimpleName());
        try {
            // The title and content set here are read back from tvTitle and tvMessage below.
            BackEnd.post("app_release", "code", "2", "version", "2.0", "url", url, "title", "Version 2.0", "content", "Faster draws");
            d.tap("setting_view_update");
            Jobs.waitForActivity(d, "UpdateNotifyActivity", 5000);
            assertEquals("Version 2.0", text("tvTitle"));
            assertTrue(text("tvMessage").contains("Faster draws"));
            d.tap("btnOK");
            // The loop polls at most 100 times with waitFor(100) between reads; if the text never
            // reaches 下载完成, the assertion after the loop fails.
            for (int i = 0; i < 100 && !text("progressDescrible").equals("下载完成"); i++) {
                d.waitFor(100);
            }
            assertEquals("下载完成", text("progressDescrible"));
            // The download is expected under updateApk, named after the version string: 2.0.apk.
            File file = new File(CommonUtils.getStorageDir(d.app()), "updateApk/2.0.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        } finally {
            BackEnd.post("app_release", "code", "1", "version", "1.0", "url", url);
        }
    }

    /**
     * The cast throws ClassCastException if the view found by that id is not a TextView.
     */
    private String text(String id) {
        return ((TextView) d.find(id)).getText().toString();
    }

    /** Puts a file on the back end as the publisher would, returning its address. */
    private static String upload(byte[] data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BackEnd.URL + "upload").openConnection();
        c.setDoOutput(true);
        // The boundary XyZ must match the delimiters written below; the last one ends with "--".
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"took.apk\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The response is read as JSON and its url field is returned; an error status makes
        // getInputStream throw instead.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("url");
    }
}
