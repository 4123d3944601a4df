/*
 * Chat message keyed by msgid, carrying a MsgContent payload. isFromSelf asks IMManager whether
 * user_id is the current user. getMsgFilePath builds a local path for voice or picture content
 * from the storage directory, the sender id and the message id. Text messages get an empty path,
 * so isMsgFileExists reports false for them.
 */
package com.rensatro.took.model;

import android.text.TextUtils;

import com.rensatro.took.TKApplication;
import com.framework.core.IdentifiedObject;
import com.garbenor.im.IMManager;
import com.garbenor.utils.CommonUtils;
import com.garbenor.utils.JsonClass;
import com.garbenor.utils.JsonIdKey;

import java.io.File;

@JsonIdKey(value = "msgid")
public class ChatMsg extends IdentifiedObject {
	
	private static final long serialVersionUID = 1L;

	public ChatMsg(String id) {
		super(id);
	}
	
	public String name;
	public String thumb_pic;
	
	public String user_id;
	public String time;
	public int role;
	
	@JsonClass(value = MsgContent.class)
	public MsgContent msg;
	
	public boolean isTimeShow = true;
	
	public boolean isFromSelf() {
		return IMManager.isCurrentUser(user_id);
	}
	
	public String getMsgFilePath() {
		String path = "";
		// msg must be non-null. The file name joins user_id, a type tag and getId(): sender u1
		// with id 9 gives .../ChatMsg/Voice/u1VOICE9.
		if (msg.type == MsgContent.MSG_TYPE_VOICE) {
			path = CommonUtils.getStorageDir(TKApplication.getInstance()) + File.separator 
					+ "ChatMsg" + File.separator + "Voice" + File.separator + user_id + "VOICE" + getId();
		}else if (msg.type == MsgContent.MSG_TYPE_PIC) {
			path = CommonUtils.getStorageDir(TKApplication.getInstance()) + File.separator
					+ "ChatMsg" + File.separator + "Picture" + File.separator + user_id + "IMG" + getId();
		}
		return path;
	}
	
	public boolean isMsgFileExists() {
		boolean exists = false;
		String path = getMsgFilePath();
		// An empty path means the type stores no file, so the disk is not checked.
		if (TextUtils.isEmpty(path)) {
			exists = false;
		}else {
			exists = new File(path).exists();
		}
		return exists;
	}
}
