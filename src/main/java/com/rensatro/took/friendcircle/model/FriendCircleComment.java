/*
 * Holds one comment on a friend-circle post, built from server JSON: the JSONObject constructor
 * takes the id from comm_id and lets JsonParseUtils.fillFields set each other field from the key
 * of the same name.
 */
package com.rensatro.took.friendcircle.model;

import android.text.Editable;

import com.framework.core.IdentifiedObject;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

/**
 * One comment on a post (id is comm_id), possibly a reply to another user.
 */
public class FriendCircleComment extends IdentifiedObject {

	private static final long serialVersionUID = 1L;

	private String user_id;
	private String name;
	private String content;
	/** seconds */
	private long time;
	private String reply_user_id;
	private String reply_user_name;
	/** A reply typed to this comment but not sent yet; local only. */
	private transient Editable notSent;

	/**
	 * Builds a comment holding only its id; JsonParseUtils.parseObject picks the JSONObject
	 * constructor instead whenever it builds this class.
	 */
	public FriendCircleComment(String commentId) {
		super(commentId);
	}

	/**
	 * A missing comm_id gives a null id. Keys that are absent or JSON null leave their fields at
	 * their defaults, a value of the wrong type is dropped, and the transient notSent is never
	 * touched.
	 */
	public FriendCircleComment(JSONObject jo) {
		super(jo.optString("comm_id", null));
		JsonParseUtils.fillFields(jo, this);
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReply_user_id() {
		return reply_user_id;
	}

	public void setReply_user_id(String reply_user_id) {
		this.reply_user_id = reply_user_id;
	}

	public String getReply_user_name() {
		return reply_user_name;
	}

	public void setReply_user_name(String reply_user_name) {
		this.reply_user_name = reply_user_name;
	}

	public Editable getNotSent() {
		return notSent;
	}

	public void setNotSent(Editable notSent) {
		this.notSent = notSent;
	}
}
