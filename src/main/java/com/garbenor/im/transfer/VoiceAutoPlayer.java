/*
 * Plays incoming voice messages one after another and downloads the next missing one while the
 * current one plays. It extends the voice queue and, between onStart and onStop, listens for
 * download ends and player events. busy tracks whether the player is playing, currentMessage holds
 * the single download it started, and paused stops all reactions. A finished download plays at
 * once when the player is idle. A started playback triggers the next download. A completed or
 * failed playback moves on to the next unplayed message whose file exists.
 */
package com.garbenor.im.transfer;

import com.framework.core.EventCodes;
import com.framework.core.EventBase.EventRunEndListener;
import com.framework.core.EventManager;
import com.framework.core.Request;
import com.garbenor.im.ChatMessage;

public class VoiceAutoPlayer extends VoiceQueue implements EventRunEndListener{
    
    protected boolean busy;
    protected ChatMessage currentMessage;
    protected boolean paused;
    
    @Override
    public void onStart(){
        super.onStart();
        // onStart adds these five listeners and onStop removes the same five. onStop also empties
        // the queue through the superclass.
        EventManager.getInstance().addEventListener(EventCodes.DOWNLOAD_CHAT_FILE, this);
        EventManager.getInstance().addEventListener(EventCodes.PLAY_VOICE_STARTED, this);
        EventManager.getInstance().addEventListener(EventCodes.VOICE_PLAY_FAILED, this);
        EventManager.getInstance().addEventListener(EventCodes.VOICE_PLAY_COMPLETED, this);
        EventManager.getInstance().addEventListener(EventCodes.VOICE_PLAY_INTERRUPTED, this);
    }
    
    @Override
    public void onStop(){
    	super.onStop();
        EventManager.getInstance().removeEventListener(EventCodes.DOWNLOAD_CHAT_FILE, this);
        EventManager.getInstance().removeEventListener(EventCodes.PLAY_VOICE_STARTED, this);
        EventManager.getInstance().removeEventListener(EventCodes.VOICE_PLAY_FAILED, this);
        EventManager.getInstance().removeEventListener(EventCodes.VOICE_PLAY_COMPLETED, this);
        EventManager.getInstance().removeEventListener(EventCodes.VOICE_PLAY_INTERRUPTED, this);
    }

    @Override
    public void onResume(){
        // Pausing only makes onEventRunEnd return early. Events that arrive while paused are not
        // handled later.
        paused = false;
    }
    
    @Override
    public void onPause(){
        paused = true;
    }
    
    @Override
    public void onRelease(){
    	
    }

    @Override
    protected void onMessageAdded(ChatMessage msg) {
    	super.onMessageAdded(msg);
    	
    }

    /**
     * Only one auto download runs at a time, so a call made while currentMessage is set does
     * nothing. It always uses the downloader registered for session type 2, which must be
     * registered beforehand.
     */
    protected void downloadVoice(ChatMessage msg){
        if(currentMessage == null){
            currentMessage = msg;
            FileDownloader.getInstance(2).download(msg);
        }
    }
    
    @Override
    public void onEventRunEnd(Request request) {
        if(paused){
            return;
        }
        int code = request.getNumericCode();
        if(code == EventCodes.DOWNLOAD_CHAT_FILE){
            // This local shadows the field; the field itself is reset just below once its download is over.
            ChatMessage currentMessage = (ChatMessage) request.getParam(0);
            // Downloads of other message types also end here and are ignored.
            if(currentMessage.getType() == 2){
                // currentMessage is cleared only once its own download is no longer in progress.
                // The download that just ended may belong to any message of this type.
                if(this.currentMessage != null && !this.currentMessage.isDownloading()){
                    this.currentMessage = null;
                }
                // The success flag marks a completed download (see DownloadHandler). It plays at
                // once unless something is already playing; otherwise the next missing message is
                // tried.
                if(request.isSuccess()){
                    if(busy == false){
                    	VoicePlayer.getInstance().play(currentMessage);
                    }
                    
                }else{
                    // A failed download moves on to the next message after it that is not from
                    // self and has no local file.
                    ChatMessage msg = findNextToDownload(currentMessage.getId());
                    if(msg != null){
                        downloadVoice(msg);
                    }
                }
            }
            
        }else if(code == EventCodes.PLAY_VOICE_STARTED){
            // Starting playback of any voice marks the player busy. When no auto download is
            // pending, it also prefetches the next missing file after the playing message.
            busy = true;
            ChatMessage msg = (ChatMessage) request.getParam(0);
            if(currentMessage == null){
                msg = findNextToDownload(msg.getId());
                if(msg != null){
                    downloadVoice(msg);
                }
            }
        }else if(code == EventCodes.VOICE_PLAY_COMPLETED){
            busy = false;
            ChatMessage chatMessage = (ChatMessage) request.getParam(0);
            if(chatMessage != null){
                // findNextToPlay returns null when the first unplayed incoming message after this
                // one has no file yet. Playback then waits until that download ends and plays it.
                ChatMessage next = findNextToPlay(chatMessage.getId());
                if(next != null){
                	VoicePlayer.getInstance().play(next);
                }
            }
        }else if(code == EventCodes.VOICE_PLAY_FAILED){
            // A failed playback skips ahead the same way a completed one does.
            ChatMessage msg = (ChatMessage) request.getParam(0);
            if(msg != null){
                ChatMessage next = findNextToPlay(msg.getId());
                if(next != null){
                	VoicePlayer.getInstance().play(next);
                }
            }
        }else if(code == EventCodes.VOICE_PLAY_INTERRUPTED){
        	// An interruption frees the player but does not advance to another message.
        	busy = false;
        }
        
    }
}
