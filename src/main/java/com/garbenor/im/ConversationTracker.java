/*
 * Singleton that reports whether a session id is untracked, meaning no TrackedConversation record
 * is stored under that id in the object database. A null or empty id always counts as untracked.
 */
package com.garbenor.im;

import android.text.TextUtils;

import com.framework.core.IdentifiedObject;
import com.garbenor.core.db.ObjectDatabase;
import com.garbenor.core.plugin.BaseManager;

public class ConversationTracker implements BaseManager {
	
	private static ConversationTracker instance = new ConversationTracker();
	
	public static ConversationTracker getInstance(){
		return instance;
	}
	
	private ConversationTracker(){
		
	}
	
	public boolean isUntracked(String sessionId){
		if (TextUtils.isEmpty(sessionId)) {
			return true;
		}
		// The id doubles as the record key, as TrackedConversation passes its jid to the
		// IdentifiedObject constructor.
		return ObjectDatabase.getInstance().readObject(sessionId, TrackedConversation.class, true) == null;
	}

	private static class TrackedConversation extends IdentifiedObject {

		private static final long serialVersionUID = 1L;

		public TrackedConversation(String jid) {
			super(jid);
		}
		
	}
	
}
