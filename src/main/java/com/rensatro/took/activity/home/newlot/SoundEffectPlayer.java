/*
 * Plays a sound resource through either a SoundPoolPlayer or a MediaPlayer, and does nothing while
 * IMManager.isAppInBackground reports the app as backgrounded. stop releases both players, and
 * pause and resume act only on the MediaPlayer, tracked by the paused flag.
 */
package com.rensatro.took.activity.home.newlot;

import android.content.Context;
import android.media.MediaPlayer;

import com.garbenor.common.sound.SoundEffects.LoopPlayStrategy;
import com.garbenor.common.sound.SoundEffects.SoundPoolPlayer;
import com.garbenor.im.IMManager;

public class SoundEffectPlayer {

    private Context context;

    private SoundPoolPlayer soundPool;
    private MediaPlayer mediaPlayer;

    /**
     * Set only by pause and cleared by resume or stop, so it is true only while the MediaPlayer is
     * held paused.
     */
    private boolean paused;

    SoundEffectPlayer(Context context) {
        this.context = context;
    }

    void play(int resourceId, boolean loop, boolean loadOption) {
        if (!IMManager.isAppInBackground(context)) {
            if (loadOption) {
                // The pool is created once and then released and reused on each later call, so a
                // new sound replaces the previous one.
                if (soundPool == null) {
                    soundPool = new SoundPoolPlayer();
                } else {
                    soundPool.release();
                }
                if (loop) {
                    soundPool.playResource(resourceId, new LoopPlayStrategy());
                } else {
                    soundPool.playResource(resourceId);
                }
            } else {
                // Releases any current player first, so only one MediaPlayer plays at a time.
                stop();
                mediaPlayer = MediaPlayer.create(context, resourceId);
                mediaPlayer.setLooping(loop);
                mediaPlayer.start();
            }
        }
    }

    void stop() {
        if (soundPool != null) {
            soundPool.release();
        }

        if (mediaPlayer != null) {
            paused = false;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    void pause() {
        if (mediaPlayer != null) {
            // Pauses only a player that is actually playing, so resume never restarts a sound that
            // had already finished.
            if (mediaPlayer.isPlaying() && !paused) {
                mediaPlayer.pause();
                paused = true;
            }
        }
    }

    void resume() {
        if (mediaPlayer != null) {
            if (paused) {
                mediaPlayer.start();
                paused = false;
            }
        }
    }

    boolean isPaused() {
        return paused;
    }
}
