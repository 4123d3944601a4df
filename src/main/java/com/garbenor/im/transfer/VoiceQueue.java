/*
 * Keeps an ordered list of type 2 chat messages together with a map from message id to list
 * position. It searches forward from a given message for the next one to download or play. Every
 * change to the list also updates indexById so it matches messages: appendMessage adds one entry,
 * while insertAll and remove renumber the whole list. onStop and clear empty both.
 */
package com.garbenor.im.transfer;

import com.garbenor.im.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VoiceQueue {
	protected final ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
	/**
	 * Must stay in step with messages, with each id mapped to its current index.
	 */
	protected final HashMap<String, Integer> indexById = new HashMap<String, Integer>(1024);
	
	public void add(ChatMessage msg){
		// Only messages of type 2 enter the queue. Others are ignored.
		if(msg.getType() == 2){
            appendMessage(msg);
            onMessageAdded(msg);
        }
	}
	
	protected void onMessageAdded(ChatMessage msg){
    	
    }
	
    public void onStart(){
    }
    
    public void onStop(){
    	messages.clear();
        indexById.clear();
    }
    
    public void onResume(){
        
    }
    
    public void onPause(){
        
    }
    
    public void onRelease(){
    	
    }
    
    public void appendMessage(ChatMessage msg) {
        // The index is taken before add, so it equals the new element's position. Unlike add and
        // insertAll, appendMessage does not filter by type.
        indexById.put(msg.getId(), messages.size());
        messages.add(msg);
    }

    public void insertAll(int location, List<ChatMessage> msgs) {
        // Only type 2 messages are inserted, but location counts positions in this queue, not in
        // msgs.
        List<ChatMessage> voiceMsgs = new ArrayList<ChatMessage>();
        for(ChatMessage msg : msgs){
            if(msg.getType() == 2){
                voiceMsgs.add(msg);
            }
        }
        messages.addAll(location, voiceMsgs);
        int count = 0;
        // Every id is renumbered because the insert shifts all later positions. Example: inserting
        // x and y at 0 into [a, b] gives [x, y, a, b], and a moves from 0 to 2.
        for(ChatMessage m : messages){
            indexById.put(m.getId(), count);
            ++count;
        }
    }

    public void remove(ChatMessage msg) {
        // List.remove uses equals and drops the first match. The renumbering below then closes the
        // gap.
        messages.remove(msg);
        indexById.remove(msg.getId());
        int count = 0;
        for(ChatMessage m : messages){
            indexById.put(m.getId(), count);
            ++count;
        }
    }
    
    public void clear(){
    	messages.clear();
    	indexById.clear();
    }

    /**
     * Returns the first message after sId that is from another sender and has no local file.
     * Returns null if sId is unknown or no such message follows.
     */
    public ChatMessage findNextToDownload(String sId) {
        ChatMessage nextMessage = null;
        Integer index = indexById.get(sId);
        if (index != null) {
            int nextIndex = index.intValue();
            int dataSize = messages.size();
            // When sId is last, this check skips the search and the result stays null.
            if (dataSize > nextIndex + 1) {
                nextIndex++;
                while(nextIndex < dataSize){
                    ChatMessage message = messages.get(nextIndex);
                    if (message.isFromSelf() == false
                    		&& message.isFileExists() == false) {
                        nextMessage = message;
                        break;
                    }
                    nextIndex++;
                }
            } else {
                nextMessage = null;
            }
        } else {
            nextMessage = null;
        }
        return nextMessage;
    }

    public ChatMessage findNextToPlay(String sId) {
        ChatMessage nextMessage = null;
        Integer index = indexById.get(sId);
        if (index != null) {
            int nextIndex = index.intValue();
            int dataSize = messages.size();
            if (dataSize > nextIndex + 1) {
                nextIndex++;
                while(nextIndex < dataSize){
                    ChatMessage message = messages.get(nextIndex);
                    // The search stops at the first unplayed incoming message, which is returned
                    // only if its file exists; otherwise the result is null and later messages are
                    // never reached. Example: searching from a in [a, b unplayed without file, c
                    // unplayed with file] gives null.
                    if (message.isFromSelf() == false
                    		&& message.isPlayed() == false) {
                        if (message.isFileExists()) {
                            nextMessage = message;
                        }
                        break;
                    }
                    nextIndex++;
                }
            } else {
                nextMessage = null;
            }
        } else {
            nextMessage = null;
        }
        return nextMessage;
    }
}
