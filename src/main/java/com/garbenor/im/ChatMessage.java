package com.garbenor.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.garbenor.common.sound.VoiceFileSource;
import com.garbenor.im.transfer.FileDownloader;
import com.garbenor.im.transfer.FileUploader;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

/**
 * One chat message: what is sent and received over IM, shown in the chat list and stored in the
 * table of its conversation (see MessageDbTask).
 */
public class ChatMessage implements Serializable, VoiceFileSource {

	private static final long serialVersionUID = 1L;

	private static final int SENDED = 1, SEND_SUCCESS = 2, READED = 4, PLAYED = 8, UPLOAD_SUCCESS = 16,
			DOWNLOADED = 32, ASK_HANDLED = 64;

	private String id;
	private int type;
	private int fromType = 1;
	private String userId;
	private String userName;
	private String groupId;
	private String groupName;
	private String content;
	private boolean fromSelf;
	private long sendTime;
	private int flags;
	private String url;
	private String thumbUrl;
	private int size;
	private String displayName;
	private String extString;
	private Object extObj;
	private String videoFilePath;
	private boolean storaged;

	public ChatMessage(String id, int type) {
		this.id = id;
		this.type = type;
	}

	public ChatMessage(Cursor c) {
		id = c.getString(c.getColumnIndex("messageid"));
		type = c.getInt(c.getColumnIndex("messagetype"));
		userId = c.getString(c.getColumnIndex("userid"));
		userName = c.getString(c.getColumnIndex("username"));
		content = c.getString(c.getColumnIndex("content"));
		fromSelf = c.getInt(c.getColumnIndex("fromself")) == 1;
		sendTime = c.getLong(c.getColumnIndex("sendtime"));
		flags = c.getInt(c.getColumnIndex("extension"));
		url = c.getString(c.getColumnIndex("url"));
		size = c.getInt(c.getColumnIndex("size"));
		thumbUrl = c.getString(c.getColumnIndex("bubbleid"));
		displayName = c.getString(c.getColumnIndex("display"));
		extString = c.getString(c.getColumnIndex("extstring"));
		extObj = c.getString(c.getColumnIndex("extobj"));
		storaged = true;
	}

	public static String buildMessageId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** A type 0 row: the date divider shown before a message sent at time. */
	public static ChatMessage createTimeMessage(long time) {
		ChatMessage cm = new ChatMessage(buildMessageId(), 0);
		cm.sendTime = time;
		return cm;
	}

	/** A new message with the same content under a new id, not yet stored or sent. */
	public ChatMessage copy() {
		ChatMessage cm = new ChatMessage(buildMessageId(), type);
		cm.fromType = fromType;
		cm.userId = userId;
		cm.userName = userName;
		cm.groupId = groupId;
		cm.groupName = groupName;
		cm.content = content;
		cm.url = url;
		cm.thumbUrl = thumbUrl;
		cm.size = size;
		cm.displayName = displayName;
		cm.extString = extString;
		cm.extObj = extObj;
		return cm;
	}

	public ContentValues getSaveContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("messageid", id);
		cv.put("messagetype", type);
		cv.put("userid", userId);
		cv.put("username", userName);
		cv.put("content", content);
		cv.put("fromself", fromSelf ? 1 : 0);
		cv.put("sendtime", sendTime);
		cv.put("extension", flags);
		cv.put("url", url);
		cv.put("size", size);
		cv.put("bubbleid", thumbUrl);
		cv.put("display", displayName);
		cv.put("extstring", extString);
		cv.put("extobj", extObj == null ? null : extObj.toString());
		return cv;
	}

	/** Saves this message to its conversation table. */
	public void updateDB() {
		EventManager.getInstance().sendEventSync(EventCodes.MESSAGE_SAVE, this);
	}

	/** The user for a single chat, otherwise the group: the conversation this message belongs to. */
	public String getOtherSideId() {
		return fromType == 1 ? userId : groupId;
	}

	public boolean isFromGroup() {
		return fromType != 1;
	}

	// files

	public String getFilePath() {
		if (type == 4 && !TextUtils.isEmpty(videoFilePath)) {
			return videoFilePath;
		}
		String ext = type == 2 ? ".amr" : type == 4 ? ".mp4" : ".jpg";
		return new File(IMFilePaths.getInstance().getChatFolder(getOtherSideId()), id + ext).getPath();
	}

	public String getThumbFilePath() {
		return new File(IMFilePaths.getInstance().getChatFolder(getOtherSideId()), id + "_thumb.jpg").getPath();
	}

	public String getVoiceFilePath() {
		return getFilePath();
	}

	public String getVideoFilePath() {
		return getFilePath();
	}

	public void setVideoFilePath(String path) {
		videoFilePath = path;
	}

	public boolean isFileExists() {
		return new File(getFilePath()).exists();
	}

	public boolean isThumbFileExists() {
		return new File(getThumbFilePath()).exists();
	}

	// transfers

	public boolean isUploading() {
		FileUploader up = FileUploader.getInstance(type);
		return up != null && up.isUploading(this);
	}

	public int getUploadPercentage() {
		FileUploader up = FileUploader.getInstance(type);
		return up == null ? -1 : up.getProgress(this);
	}

	public boolean isDownloading() {
		FileDownloader d = FileDownloader.getInstance(type);
		return d != null && d.isFileDownloading(this);
	}

	public int getDownloadPercentage() {
		FileDownloader d = FileDownloader.getInstance(type);
		return d == null ? -1 : d.getFileProgress(this);
	}

	public boolean isThumbDownloading() {
		FileDownloader d = FileDownloader.getInstance(type);
		return d != null && d.isThumbDownloading(this);
	}

	public int getThumbDownloadPercentage() {
		FileDownloader d = FileDownloader.getInstance(type);
		return d == null ? -1 : d.getThumbProgress(this);
	}

	// flags

	private void setFlag(int flag, boolean on) {
		flags = on ? flags | flag : flags & ~flag;
	}

	public boolean isSended() { return (flags & SENDED) != 0; }
	public void setSended() { setFlag(SENDED, true); }
	public boolean isSendSuccess() { return (flags & SEND_SUCCESS) != 0; }
	public void setSendSuccess(boolean b) { setFlag(SEND_SUCCESS, b); }
	public boolean isReaded() { return (flags & READED) != 0; }
	public void setReaded(boolean b) { setFlag(READED, b); }
	public boolean isPlayed() { return (flags & PLAYED) != 0; }
	public void setPlayed(boolean b) { setFlag(PLAYED, b); }
	public boolean isUploadSuccess() { return (flags & UPLOAD_SUCCESS) != 0; }
	public void setUploadSuccess(boolean b) { setFlag(UPLOAD_SUCCESS, b); }
	public boolean isDownloaded() { return (flags & DOWNLOADED) != 0; }
	public void setDownloaded() { setFlag(DOWNLOADED, true); }
	public boolean isAddFriendAskHandled() { return (flags & ASK_HANDLED) != 0; }
	public void setAddFriendAskHandled(boolean b) { setFlag(ASK_HANDLED, b); }
	public boolean isStoraged() { return storaged; }
	public void setStoraged() { storaged = true; }

	// plain values

	public String getId() { return id; }
	public int getType() { return type; }
	public int getFromType() { return fromType; }
	public void setFromType(int fromType) { this.fromType = fromType; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getGroupId() { return groupId; }
	public void setGroupId(String groupId) { this.groupId = groupId; }
	public String getGroupName() { return groupName; }
	public void setGroupName(String groupName) { this.groupName = groupName; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public boolean isFromSelf() { return fromSelf; }
	public void setFromSelf(boolean fromSelf) { this.fromSelf = fromSelf; }
	public long getSendTime() { return sendTime; }
	public void setSendTime(long sendTime) { this.sendTime = sendTime; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getThumbUrl() { return thumbUrl; }
	public void setThumbUrl(String thumbUrl) { this.thumbUrl = thumbUrl; }
	public String getDisplayName() { return displayName == null ? "" : displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getExtString() { return extString; }
	public void setExtString(String extString) { this.extString = extString; }
	public Object getExtObj() { return extObj; }
	public void setExtObj(String extObj) { this.extObj = extObj; }

	// per-type views of url, size and the ext values

	public String getPhotoDownloadUrl() { return url; }
	public void setPhotoDownloadUrl(String u) { url = u; }
	public String getVoiceDownloadUrl() { return url; }
	public void setVoiceDownloadUrl(String u) { url = u; }
	public String getVideoDownloadUrl() { return url; }
	public void setVideoDownloadUrl(String u) { url = u; }
	public void setVideoThumbDownloadUrl(String u) { thumbUrl = u; }
	public int getVoiceFrameCount() { return size; }
	public void setVoiceFrameCount(int frames) { size = frames; }

	/** AMR frames last 20 ms, so 50 make a second; a started second counts. */
	public int getVoiceSeconds() { return (size + 49) / 50; }

	public int getVideoSeconds() { return size; }
	public void setVideoSeconds(int seconds) { size = seconds; }
	public void setImgTextSubType(String subType) { extString = subType; }
	public String getImgTextValue() { return extObj == null ? null : extObj.toString(); }
	public void setImgTextValue(String value) { extObj = value; }

	/** Latitude and longitude, kept as "lat,lng". */
	public void setLocation(double lat, double lng) {
		extString = lat + "," + lng;
	}

	public String[] getLocation() {
		return extString == null ? null : extString.split(",");
	}
}
