/*
 * A singleton voice-message player built on BasePlayer that reports each playback stage as a
 * synchronous event, which VoiceAutoPlayer listens to. While a recording is active, a requested
 * voice is held in pending instead of played, and resume plays it. Starting playback marks the
 * message played and saves it.
 */
package com.garbenor.im.transfer;

import android.content.Context;
import android.media.MediaPlayer;

import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.garbenor.audio.RecordManager;
import com.garbenor.common.sound.BasePlayer;
import com.garbenor.common.sound.VoiceFileSource;
import com.garbenor.im.ChatMessage;

public class VoicePlayer extends BasePlayer{
	private static VoicePlayer instance;
    public static VoicePlayer getInstance(){
        // Created on first use.
        if(instance == null){
            instance = new VoicePlayer();
        }
        return instance;
    }
    
    private VoicePlayer(){
    	
    }
    
    @Override
    public void release() {
        super.release();
        pending = null;
    }

    @Override
    public boolean isSpeakerOn() {
        // Speaker mode defaults to on when the preference was never written.
        return context.getSharedPreferences("im", Context.MODE_PRIVATE).getBoolean("sperkeron", true);
    }
    
    private VoiceFileSource pending;
    
    @Override
    public void startPlay(VoiceFileSource vfs,boolean checkIfPlay) {
        // while recording, keep the voice and play it once resumed
        if(RecordManager.getInstance(context).isRecording()){
            // Only the latest request is kept, so an earlier pending voice is replaced.
            pending = vfs;
        }else{
            super.startPlay(vfs,checkIfPlay);
        }
    }
    
    @Override
    protected void stopPlay() {
        if(currentSource != null){
            // Sent before super.stopPlay, while currentSource is still set.
            EventManager.getInstance().sendEventSync(EventCodes.PLAY_VOICE_STOPPED, currentSource);
        }
        super.stopPlay();
    }

    @Override
    public void resume(boolean autoResume) {
        super.resume(autoResume);
        if(pending != null){
            play(pending);
            // pending is cleared after play is called, so a held voice is played once per resume.
            pending = null;
        }
    }

    @Override
    protected void onPlayStarted(VoiceFileSource fileSource) {
        // The cast holds only for sources that are ChatMessage instances.
        ChatMessage msg = (ChatMessage) fileSource;
        msg.setPlayed(true);
        msg.updateDB();
        EventManager.getInstance().sendEventSync(EventCodes.PLAY_VOICE_STARTED, fileSource);
    }

    @Override
    protected void onPlayFailed(VoiceFileSource fileSource) {
        EventManager.getInstance().sendEventSync(EventCodes.VOICE_PLAY_FAILED, fileSource);
    }

    @Override
    protected void onPlayInterrupted(VoiceFileSource fileSource) {
    	EventManager.getInstance().sendEventSync(EventCodes.VOICE_PLAY_INTERRUPTED, fileSource);
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Sent before super.onCompletion, so listeners receive the finished source before the base
        // player handles completion.
        EventManager.getInstance().sendEventSync(EventCodes.VOICE_PLAY_COMPLETED, currentSource);
        super.onCompletion(mp);
    }
}
