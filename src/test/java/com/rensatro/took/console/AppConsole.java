package com.rensatro.took.console;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The app's console: started by `mvn -q exec:exec@app` (JUnitCore hosts it under Robolectric), it starts the
 * launcher activity and reads one command a line: show, tap ID|"text", type ID text, item ID N, link TEXT, push XML,
 * location LAT LNG ADDRESS, scan PATH, pictures DIR, clip PATH SECONDS, back, wait MS, quit.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class AppConsole {

    @Test
    public void run() throws Exception {
        AppDriver d = new AppDriver(System.out);
        d.start();
        d.show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.print("> ");
        System.out.flush();
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "quit":
                        return;
                    case "show":
                        d.show();
                        break;
                    case "tap":
                        d.tap(line.trim().substring(4).trim());
                        break;
                    case "type":
                        d.type(w[1], w.length > 2 ? w[2] : "");
                        break;
                    case "item":
                        d.item(w[1], Integer.parseInt(w[2]));
                        break;
                    case "push": // a notification message from the push service, which the person taps
                        System.out.println(com.xiaomi.mipush.sdk.MiPushClient.pushNotification(d.app(), line.trim().substring(4).trim(), true)
                                ? "pushed" : "the app holds no push token");
                        d.waitFor(300);
                        break;
                    case "location": // the device is now at LAT LNG, a place with this address
                        String[] at = line.trim().split("\\s+", 4);
                        com.amap.api.location.AMapLocation.setDeviceLocation(Double.parseDouble(at[1]), Double.parseDouble(at[2]), at.length > 3 ? at[3] : null);
                        break;
                    case "link":
                        System.out.println("page runs: " + d.link(line.trim().substring(4).trim()));
                        break;
                    case "scan":
                        System.out.println("decoded: " + cn.bingoogolapple.qrcode.core.QRCodeView.scanImage(line.trim().substring(4).trim()));
                        d.settle();
                        break;
                    case "pictures":
                        com.bilibili.boxing.Boxing.setMediaFolder(line.trim().substring(8).trim());
                        break;
                    case "clip": // the device's decoder reads the video at PATH as SECONDS long, 64x48, with a frame at its middle
                        long ms = Long.parseLong(w[2]) * 1000;
                        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(w[1], android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
                        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(w[1], android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
                        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(w[1], android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
                        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(w[1], ms * 500, android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888));
                        break;
                    case "back":
                        d.back();
                        break;
                    case "wait":
                        d.waitFor(Long.parseLong(w[1]));
                        break;
                    case "":
                        break;
                    default:
                        System.out.println("commands: show, tap ID|\"text\", type ID text, item ID N, link TEXT, push XML, location LAT LNG ADDRESS, scan PATH, pictures DIR, clip PATH SECONDS, back, wait MS, quit");
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
                for (StackTraceElement f : e.getStackTrace()) {
                    if (!f.getClassName().startsWith("org.junit")) {
                        System.out.println("  at " + f);
                    }
                }
            }
            System.out.print("> ");
            System.out.flush();
        }
    }
}
