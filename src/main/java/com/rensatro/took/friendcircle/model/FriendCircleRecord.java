/*
 * Models one feed post: the server fields, the nested photo, praise, comment and reward lists, the
 * share data and two local-only view fields. The list loader builds it from a JSON item;
 * ShareDetail instead builds it from a bare share id and then fills it with setValuesByJSON. The
 * add and delete methods change the lists locally and keep the matching counters and the is_praise
 * flag in step, so the view can update without refetching.
 */
package com.rensatro.took.friendcircle.model;

import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;

import com.rensatro.took.friendcircle.FriendCircleHelper;
import com.framework.core.IdentifiedObject;
import com.garbenor.utils.JsonParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendCircleRecord extends IdentifiedObject {

	private static final long serialVersionUID = 1L;

	/** user_id : 用户id */
	private String user_id;
	/** name : 用户昵称 */
	private String name;
	/** pic : 用户头像 */
	private String pic;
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
	/** 被打赏数 */
	private int reward_num = 0;
	/** photos : 图片 */
	private List<FriendCirclePhoto> photos;
	/** praises : 点赞人列表 */
	private List<FriendCirclePraise> praises;
	/** rewards:打赏人列表 */
	private List<FriendCircleReward> rewards;
	/** comments : 最新评论列表 */
	private List<FriendCircleComment> comments;
	/** remind : 提醒的用户 */
	private String remind;
	/** 地址信息 */
	private String city;
	// ================================以下为自定义的字段=========================================================================
	/** 该动态是否已经展开. 仅在本地显示使用，不在服务器上保存数据 */
	private boolean isExpand;
	/** 本地使用，不参与序列化 */
	private transient Editable notSent;
	private String type;
	//分享数据
	private FCShareData data;

	// ================================================================================================================================
	public FriendCircleRecord(String shareId) {
		// Only the id is set; the lists stay null until setValuesByJSON or a setter runs, so
		// callers must null-check them.
		super(shareId);
	}

	public FriendCircleRecord(JSONObject jo) {
		// A missing share_id gives a null id because of the null fallback.
		super(jo.optString("share_id", null));
		JsonParseUtils.fillFields(jo, this);
		// The nested data object and the four lists are assigned after fillFields, so these parsed
		// values are what those fields end up holding.
		data = FriendCircleHelper.parseShareData(jo);
		photos = JsonParseUtils.parseList(jo, "pic_list", FriendCirclePhoto.class);
		praises = JsonParseUtils.parseList(jo, "praise_list", FriendCirclePraise.class);
		comments = JsonParseUtils.parseList(jo, "comm_list", FriendCircleComment.class);
		rewards = JsonParseUtils.parseList(jo, "reward_list", FriendCircleReward.class);
	}

	/**
	 * Repeats the JSON constructor's parsing without touching the id, so the two must be changed
	 * together.
	 */
	public void setValuesByJSON(JSONObject jo) {
		JsonParseUtils.fillFields(jo, this);
		data = FriendCircleHelper.parseShareData(jo);
		photos = JsonParseUtils.parseList(jo, "pic_list", FriendCirclePhoto.class);
		praises = JsonParseUtils.parseList(jo, "praise_list", FriendCirclePraise.class);
		comments = JsonParseUtils.parseList(jo, "comm_list", FriendCircleComment.class);
		rewards = JsonParseUtils.parseList(jo, "reward_list", FriendCircleReward.class);
	}

	public int getReward_num() {
		return reward_num;
	}

	public void setReward_num(int reward_num) {
		this.reward_num = reward_num;
	}

	public List<FriendCircleReward> getRewards() {
		return rewards;
	}

	public void setRewards(List<FriendCircleReward> rewards) {
		this.rewards = rewards;
	}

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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * notSent is transient, so it comes back null after Java deserialization.
	 */
	public Editable getNotSent() {
		return notSent;
	}

	public void setNotSent(Editable notSent) {
		this.notSent = notSent;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public List<FriendCirclePhoto> getPhotos() {
		return photos;
	}

	public void setPhotos(List<FriendCirclePhoto> photos) {
		this.photos = photos;
	}

	public String getRemind() {
		return remind;
	}

	public void setRemind(String remind) {
		this.remind = remind;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isIs_praise() {
		return is_praise;
	}

	public void setIs_praise(boolean is_praise) {
		this.is_praise = is_praise;
	}

	public List<FriendCirclePraise> getPraises() {
		return praises;
	}

	public void setPraises(List<FriendCirclePraise> praises) {
		this.praises = praises;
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

	public List<FriendCircleComment> getComments() {
		return comments;
	}

	public void setComments(List<FriendCircleComment> comments) {
		this.comments = comments;
	}

	public void addPraiseAtFirst(FriendCirclePraise newP) {
		// A null praise is ignored. Otherwise it goes to the front, the user is marked as having
		// praised, and the count rises, for example from 3 to 4.
		if (newP != null) {
			if (praises == null) {
				praises = new ArrayList<FriendCirclePraise>();
			}
			praises.add(0, newP);
			setIs_praise(true);
			setPraise_num(getPraise_num() + 1);
		}
	}

	public void addRewardAtFirst(FriendCircleReward newReward) {
		if (newReward != null) {
			// An empty list is replaced as well as a null one; either way the new reward ends up
			// first and reward_num rises by one.
			if (rewards == null || rewards.isEmpty()) {
				rewards = new ArrayList<FriendCircleReward>();
			}
			rewards.add(0, newReward);
			setReward_num(getReward_num() + 1);
		}
	}

	public void deletePraise(FriendCirclePraise praise) {
		// Only the first entry equal to praise, by its equals method, is removed; then is_praise
		// turns false and praise_num drops by one. With no match nothing changes.
		if (praise != null && praises != null) {
			for (int i = 0; i < praises.size(); i++) {
				Log.i("praise[i]", praises.get(i).toString());
				Log.i("praise", praise.toString());
				if (praises.get(i).equals(praise)) {
					praises.remove(i);
					setIs_praise(false);
					setPraise_num(getPraise_num() - 1);
					break;
				}
			}
		}
	}

	public void addComment(FriendCircleComment newComment) {
		if (newComment != null) {
			// Comments are appended at the end, unlike praises and rewards, which go to the front.
			if (comments == null) {
				comments = new ArrayList<FriendCircleComment>();
			}
			comments.add(newComment);
			setComm_num(getComm_num() + 1);
		}
	}

	public FriendCircleComment getCommentById(String comment_id) {
		// Returns the first comment whose id equals comment_id. It returns null when the id is
		// empty or null, when the list is null, or when nothing matches.
		if (!TextUtils.isEmpty(comment_id) && comments != null) {
			for (int i = 0; i < comments.size(); i++) {
				if (comment_id.equals(comments.get(i).getId())) {
					return comments.get(i);
				}
			}
		}
		return null;
	}

	public void deleteComment(String comment_id) {
		// Removes only the first comment with a matching id and lowers comm_num by one; an empty
		// id, a null list or no match leaves the record unchanged.
		if (!TextUtils.isEmpty(comment_id) && comments != null) {
			for (int i = 0; i < comments.size(); i++) {
				if (comment_id.equals(comments.get(i).getId())) {
					comments.remove(i);
					setComm_num(getComm_num() - 1);
					break;
				}
			}
		}
	}
}
