/*
 * Models one post on a user's homepage. The JSON constructor takes the id from share_id, then
 * parses the share data and photos; isShowTime and isAdd are local display flags set by callers.
 * The stored time is in seconds, and the calendar getters convert it to milliseconds and read
 * year, month and day in the device's default time zone.
 */
package com.rensatro.took.friendcircle.model;

import com.rensatro.took.friendcircle.FriendCircleHelper;
import com.framework.core.IdentifiedObject;
import com.garbenor.utils.JsonParseUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * <br>
 * 类描述: 朋友圈记录<br>
 * <p>
 * 功能详细描述:
 */
public class HomepageRecord extends IdentifiedObject {

	private static final long serialVersionUID = 1L;
	//类型
	private String type;
	//是否公开（true /false）
	private boolean is_public;
	//分享数据
	private FCShareData data;
	/** content : 动态内容 */
	private String content;
	/** time : 发表时间 */
	private long time;
	/** is_praise : 是否点赞过(true/false) */
	private boolean is_praise;
	/** praise_num : 被点赞数. */
	private int praise_num = 0;
	/** comm_num : 被评论数 */
	private int comm_num = 0;
	/** photos : 图片列表 */
	private List<FriendCirclePhoto> photos;

	/** 以下属性为本地运算获取，不是服务器数据 */
	/** 是否显示这个日期 */
	private boolean isShowTime;
	private boolean isAdd;

	public FCShareData getData() {
		return data;
	}

	public void setData(FCShareData data) {
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isIs_public() {
		return is_public;
	}

	public void setIs_public(boolean is_public) {
		this.is_public = is_public;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<FriendCirclePhoto> getPhotos() {
		return photos;
	}

	public void setPhotos(List<FriendCirclePhoto> photos) {
		this.photos = photos;
	}

	public boolean isIs_praise() {
		return is_praise;
	}

	public void setIs_praise(boolean is_praise) {
		this.is_praise = is_praise;
	}

	public long getTime() {
		return time;
	}

	public long getTimeInMills() {
		// Converts seconds to milliseconds, so a time of 90 gives 90000.
		return time * 1000;
	}

	public int getYear() {

		// Each getter builds a fresh Calendar, so repeated calls repeat the work but share no
		// state.
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTimeInMillis(getTimeInMills());
		return c.get(Calendar.YEAR);

	}

	public int getMonth() {

		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTimeInMillis(getTimeInMills());
		// Calendar.MONTH counts from 0, so adding 1 returns 1 for January through 12 for December.
		return (c.get(Calendar.MONTH) + 1);

	}

	public int getDate() {

		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTimeInMillis(getTimeInMills());
		return c.get(Calendar.DATE);

	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(int praise_num) {
		this.praise_num = praise_num;
	}

	public int getComm_num() {
		return comm_num;
	}

	public void setComm_num(int comm_num) {
		this.comm_num = comm_num;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public boolean isShowTime() {
		return isShowTime;
	}

	public void setShowTime(boolean isShowTime) {
		this.isShowTime = isShowTime;
	}

	public HomepageRecord(String shareId) {
		// Only the id is set; photos and data stay null until they are set.
		super(shareId);
	}

	public HomepageRecord(JSONObject jo) {
		// A missing share_id gives a null id. Unlike FriendCircleRecord, no praise, comment or
		// reward lists are parsed here.
		super(jo.optString("share_id", null));
		JsonParseUtils.fillFields(jo, this);
		data = FriendCircleHelper.parseShareData(jo);
		photos = JsonParseUtils.parseList(jo, "pic_list", FriendCirclePhoto.class);
	}

}
