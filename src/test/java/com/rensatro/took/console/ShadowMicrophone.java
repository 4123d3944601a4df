package com.rensatro.took.console;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's microphone, which hears silence: a recording is written when the recorder stops, as AMR-NB
 * frames of 20 ms (12.2 kbit/s, 32 bytes each) for as long as the recorder ran.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    private long started;

    @Override
    @Implementation
    protected void start() {
        super.start();
        started = System.currentTimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            for (long t = started; t < System.currentTimeMillis(); t += 20) {
                byte[] frame = new byte[32];
                frame[0] = 0x3C;
                out.write(frame);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
