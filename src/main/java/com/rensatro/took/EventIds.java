/*
 * Defines integer event codes as static fields that each take the next value of codeCounter, which
 * is inherited from EventCodes, so these values continue after the ones EventCodes assigned. The
 * values depend only on declaration order: inserting, removing or moving a ++codeCounter line
 * shifts every id below it. A field assigned another id shares that id's value and leaves the
 * counter alone, so code comparing codes cannot tell the two apart. None of these is a
 * compile-time constant, so none can be a switch case label, and each is read at run time rather
 * than inlined into other classes.
 */
package com.rensatro.took;

import com.framework.core.EventCodes;

public class EventIds extends EventCodes{
	
	/**
	 * EventCodes' static initializer runs before this class's, so if it leaves codeCounter at N,
	 * this field gets N+1 and eventId02 gets N+2.
	 */
	public static final int DEAL_DETAILS_DONE = ++codeCounter;
	public static final int eventId02 = ++codeCounter;
	public static final int FRIEND_NEW_POST = ++codeCounter;
	/**
	 * FRIEND_CIRCLE_NOTICE below takes this value.
	 */
	public static final int FC_NOTICE_TYPE = ++codeCounter;
	public static final int SHARE_TO_FRIENDS = ++codeCounter;
	public static final int eventId06 = ++codeCounter;
	public static final int eventId07 = ++codeCounter;
	public static final int IM_CONNECTION_CHANGED = ++codeCounter;
	public static final int VOICE_PLAY_STATE = ++codeCounter;
	public static final int eventId10 = ++codeCounter;
	/**
	 * PUSH_MESSAGE below takes this value.
	 */
	public static final int PUSH_NOTICE = ++codeCounter;
	public static final int eventId12 = ++codeCounter;
	public static final int eventId13 = ++codeCounter;
	public static final int eventId14 = ++codeCounter;
	public static final int eventId15 = ++codeCounter;
	public static final int eventId16 = ++codeCounter;
	public static final int eventId17 = ++codeCounter;
	public static final int PAY_QRCODE = ++codeCounter;
	public static final int eventId19 = ++codeCounter;
	public static final int eventId20 = ++codeCounter;
	public static final int eventId21 = ++codeCounter;
	public static final int eventId22 = ++codeCounter;
	public static final int eventId23 = ++codeCounter;
	public static final int eventId24 = ++codeCounter;
	public static final int UPDATE_PERSONAL_INFO = ++codeCounter;
	public static final int eventId26 = ++codeCounter;
	public static final int eventId27 = ++codeCounter;
	public static final int eventId28 = ++codeCounter;
	public static final int eventId29 = ++codeCounter;
	public static final int eventId30 = ++codeCounter;
	public static final int eventId31 = ++codeCounter;
	public static final int eventId32 = ++codeCounter;
	/**
	 * LOTTERY_NOTIFY, LOTTERY_PUSH, LOT_MESSAGE and LUCK_DRAW_NOTICE below all take this value.
	 */
	public static final int LOTTERY_NOTICE = ++codeCounter;
	public static final int eventId34 = ++codeCounter;
	public static final int eventId35 = ++codeCounter;
	public static final int eventId36 = ++codeCounter;
	public static final int eventId37 = ++codeCounter;
	public static final int eventId38 = ++codeCounter;
	public static final int USER_REPORT = ++codeCounter;      //举报
	public static final int eventId40 = ++codeCounter;
	public static final int eventId41 = ++codeCounter;
	public static final int GET_RED_PACKET = ++codeCounter;
	public static final int eventId43 = ++codeCounter;
	public static final int eventId44 = ++codeCounter;
	public static final int eventId45 = ++codeCounter;
	public static final int eventId46 = ++codeCounter;
	public static final int eventId47 = ++codeCounter;
	public static final int eventId48 = ++codeCounter;
	public static final int eventId49 = ++codeCounter;
	public static final int eventId50 = ++codeCounter;
	public static final int eventId51 = ++codeCounter;
	public static final int eventId52 = ++codeCounter;
	public static final int eventId53 = ++codeCounter;
	public static final int eventId54 = ++codeCounter;
	public static final int eventId55 = ++codeCounter;
	public static final int eventId56 = ++codeCounter;
	public static final int eventId57 = ++codeCounter;
	public static final int eventId58 = ++codeCounter;
	public static final int eventId59 = ++codeCounter;
	public static final int eventId60 = ++codeCounter;
	public static final int eventId61 = ++codeCounter;
	/**
	 * FC_REWARD and FRIEND_CIRCLE_REWARD below both take this value.
	 */
	public static final int REWARD_SHARE = ++codeCounter;
	public static final int eventId63 = ++codeCounter;
	/**
	 * FC_NEW_MESSAGE below takes this value.
	 */
	public static final int FC_NOTICE_AVATAR = ++codeCounter;
	public static final int eventId65 = ++codeCounter;
	public static final int eventId66 = ++codeCounter;
	public static final int eventId67 = ++codeCounter;
	public static final int eventId68 = ++codeCounter;
	public static final int eventId69 = ++codeCounter;
	public static final int eventId70 = ++codeCounter;
	public static final int eventId71 = ++codeCounter;
	public static final int eventId72 = ++codeCounter;
	public static final int eventId73 = ++codeCounter;
	public static final int eventId74 = ++codeCounter;
	public static final int eventId75 = ++codeCounter;
	public static final int eventId76 = ++codeCounter;
	public static final int eventId77 = ++codeCounter;
	public static final int eventId78 = ++codeCounter;
	public static final int eventId79 = ++codeCounter;
	public static final int eventId80 = ++codeCounter;
	public static final int eventId81 = ++codeCounter;
	public static final int eventId82 = ++codeCounter;
	public static final int eventId83 = ++codeCounter;
	public static final int eventId84 = ++codeCounter;
	public static final int eventId85 = ++codeCounter;
	/**
	 * Last numbered id; the named ids below continue from it.
	 */
	public static final int eventId86 = ++codeCounter;
	// An id below that is set to another id names the same request as that one.
	public static final int ADD_CHAT_BLACKLIST = ++codeCounter;
	/**
	 * Named ids that are not aliases keep counting: ADD_CHAT_BLACKLIST is eventId86 plus one, so
	 * this one is eventId86 plus two.
	 */
	public static final int ADD_CHAT_MANAGER = ++codeCounter;
	public static final int ALL_MERCHANTS = ++codeCounter;
	public static final int CENTER_INDEX = ++codeCounter;
	public static final int CENTER_JOIN = ++codeCounter;
	public static final int CENTER_RECOMMEND = ++codeCounter;
	public static final int CHAT_HISTORY_LOADED = ++codeCounter;
	public static final int CHAT_MSG_LIST = ++codeCounter;
	public static final int CHAT_MSG_LOADED = ++codeCounter;
	public static final int CHAT_MSG_REFRESHED = ++codeCounter;
	/**
	 * Reuses CHAT_MSG_REFRESHED's value without stepping the counter, so CHAT_SEND_MSG is exactly
	 * CHAT_MSG_REFRESHED plus one. RECEIVE_CHAT_MSGS later shares this value too.
	 */
	public static final int CHAT_NEW_MESSAGES = CHAT_MSG_REFRESHED;
	public static final int CHAT_SEND_MSG = ++codeCounter;
	public static final int CLOSE_HOMEPAGE = ++codeCounter;
	/**
	 * An alias reads its target when this class initializes, so it has to come after the target in
	 * the file; a forward reference by simple name does not compile.
	 */
	public static final int DEAL_DETAILS_COMPLETE = DEAL_DETAILS_DONE;
	public static final int DELETE_CHAT_BLACKLIST = ++codeCounter;
	public static final int DELETE_CHAT_MANAGER = ++codeCounter;
	public static final int DELETE_FRIEND_NOTICE = ++codeCounter;
	public static final int DELETE_MOOD = ++codeCounter;
	public static final int FC_CLEAR_UNREAD = ++codeCounter;
	public static final int FC_COMMENT = ++codeCounter;
	public static final int FC_COMPLAIN = ++codeCounter;
	/**
	 * FC_DELETE_SHARE and FRIEND_CIRCLE_DELETE_SHARE both resolve through this field to
	 * DELETE_MOOD's value.
	 */
	public static final int FC_DELETE = DELETE_MOOD;
	public static final int FC_DELETE_COMMENT = ++codeCounter;
	public static final int FC_DELETE_SHARE = FC_DELETE;
	/**
	 * Two aliases sit between DELETE_MOOD and this field but take no step, so this value is
	 * DELETE_MOOD plus 5.
	 */
	public static final int FC_GET_LIST = ++codeCounter;
	public static final int FC_GET_SHARE_DETAIL = ++codeCounter;
	public static final int FC_NEW_MESSAGE = FC_NOTICE_AVATAR;
	public static final int FC_PRAISE = ++codeCounter;
	public static final int FC_PUBLISH = ++codeCounter;
	/**
	 * Equals USER_REPORT, which ReportController pushes and listens for, so registering under
	 * either name registers for the same code.
	 */
	public static final int FC_REPORT = USER_REPORT;
	public static final int FC_REWARD = REWARD_SHARE;
	public static final int FC_UNREAD_COUNT = ++codeCounter;
	/**
	 * FC_UNREAD_COUNT's value is shared by this field, FRIEND_CIRCLE_NOTICE_COUNT and
	 * UNREAD_NOTICE_CHANGED.
	 */
	public static final int FC_UNREAD_NOTICE_CHANGED = FC_UNREAD_COUNT;
	public static final int FORGET_PASSWORD = ++codeCounter;
	/**
	 * Of the FRIEND_CIRCLE_* names, only FRIEND_CIRCLE_EVENT takes a new value. The rest alias
	 * FC_* ids or the early named ids.
	 */
	public static final int FRIEND_CIRCLE_ADD_COMMENT = FC_COMMENT;
	public static final int FRIEND_CIRCLE_DELETE_COMMENT = FC_DELETE_COMMENT;
	public static final int FRIEND_CIRCLE_DELETE_SHARE = FC_DELETE;
	public static final int FRIEND_CIRCLE_EVENT = ++codeCounter;
	public static final int FRIEND_CIRCLE_GET_DETAIL = FC_GET_SHARE_DETAIL;
	public static final int FRIEND_CIRCLE_NOTICE = FC_NOTICE_TYPE;
	public static final int FRIEND_CIRCLE_NOTICE_COUNT = FC_UNREAD_COUNT;
	public static final int FRIEND_CIRCLE_PRAISE = FC_PRAISE;
	public static final int FRIEND_CIRCLE_REWARD = REWARD_SHARE;
	public static final int FRIEND_MESSAGE_DELETE = ++codeCounter;
	public static final int FRIEND_MESSAGE_LIST = ++codeCounter;
	public static final int FRIEND_MESSAGE_NOTIFY = ++codeCounter;
	public static final int FRIEND_UNREAD_CLEARED = FC_CLEAR_UNREAD;
	public static final int GET_AUTH_CODE = ++codeCounter;
	public static final int GET_CHAT_BLACKLIST = ++codeCounter;
	public static final int GET_CHAT_MANAGERS = ++codeCounter;
	public static final int GET_CHAT_MEMBERS = ++codeCounter;
	public static final int GET_CHAT_SETTINGS = ++codeCounter;
	public static final int GET_LUCKY_NUM = ++codeCounter;
	public static final int GET_MERCHANT_LIST = ++codeCounter;
	public static final int GET_USER_INFO_BY_PHONE = ++codeCounter;
	public static final int HOMEPAGE_LIST = ++codeCounter;
	public static final int HOME_MORE_CLICK = ++codeCounter;
	public static final int LOAD_CHAT_MSGS = ++codeCounter;
	public static final int LOGIN = ++codeCounter;
	public static final int LOTTERY_AD = ++codeCounter;
	public static final int LOTTERY_GET_CODE = ++codeCounter;
	/**
	 * Equals GET_LUCKY_NUM, so the lottery name and the generic name share one code.
	 */
	public static final int LOTTERY_GET_LUCKY_NUM = GET_LUCKY_NUM;
	public static final int LOTTERY_GET_VIDEO_LIST = ++codeCounter;
	public static final int LOTTERY_GOODS_LIST = ++codeCounter;
	public static final int LOTTERY_HOME = ++codeCounter;
	public static final int LOTTERY_MARQUEE = ++codeCounter;
	public static final int LOTTERY_NOTIFY = LOTTERY_NOTICE;
	public static final int LOTTERY_PRIZE_DETAIL = ++codeCounter;
	public static final int LOTTERY_PUSH = LOTTERY_NOTICE;
	public static final int LOT_FIRST_PRIZE = ++codeCounter;
	public static final int LOT_MESSAGE = LOTTERY_NOTICE;
	public static final int LUCK_DRAW_NOTICE = LOTTERY_NOTICE;
	public static final int MERCHANT_CHANGED = ++codeCounter;
	/**
	 * Takes a new value, unlike MOOD_PRAISE, which equals FC_PRAISE.
	 */
	public static final int MOOD_CANCEL_PRAISE = ++codeCounter;
	public static final int MOOD_COMMENT = FC_COMMENT;
	public static final int MOOD_PRAISE = FC_PRAISE;
	public static final int PAY_ORDER_QUERY = ++codeCounter;
	public static final int POST_PUSH_TOKEN = ++codeCounter;
	public static final int PUBLISH_MOOD = FC_PUBLISH;
	public static final int PUSH_MESSAGE = PUSH_NOTICE;
	public static final int RECEIVE_CHAT_MSGS = CHAT_MSG_REFRESHED;
	public static final int REGISTER_VERIFY = ++codeCounter;
	public static final int RELOAD_LOTTERY = ++codeCounter;
	public static final int SET_CHAT_SETTINGS = ++codeCounter;
	public static final int SET_MERCHANT = ++codeCounter;
	/**
	 * Shares VOICE_PLAY_STATE's value from the numbered block.
	 */
	public static final int SOUND_SWITCH = VOICE_PLAY_STATE;
	public static final int UNREAD_NOTICE_CHANGED = FC_UNREAD_COUNT;
	public static final int UPDATE_USER_INFO = ++codeCounter;
	public static final int UPLOAD_IMAGE = ++codeCounter;
	public static final int USER_BILL = ++codeCounter;
	public static final int USER_BLACKLIST = ++codeCounter;
	public static final int USER_DEL_BLACK = ++codeCounter;
	public static final int USER_FEEDBACK = ++codeCounter;
	public static final int USER_MINE = ++codeCounter;
	/**
	 * USER_REDPAPER and USER_RED_PAPER each step the counter, so they are two distinct codes one
	 * apart.
	 */
	public static final int USER_REDPAPER = ++codeCounter;
	public static final int USER_RED_PAPER = ++codeCounter;
	public static final int USER_REG = ++codeCounter;
	/**
	 * Equals UPDATE_USER_INFO. UPDATE_PERSONAL_INFO in the numbered block is a separate code.
	 */
	public static final int USER_UPDATE = UPDATE_USER_INFO;
	/**
	 * The names from here on use a different casing, but their values still just continue the
	 * count.
	 */
	public static final int deleteVerifyMessage = ++codeCounter;
	public static final int setXiuShang = ++codeCounter;
	public static final int UPLOAD_VIDEO = ++codeCounter;
	public static final int uploadVideoMessage = ++codeCounter;
	public static final int userAddFriend = ++codeCounter;
	public static final int userDelFriend = ++codeCounter;
	public static final int userFriend = ++codeCounter;
	public static final int userPassFriend = ++codeCounter;
	public static final int userSearch = ++codeCounter;
	/**
	 * LOAD_PERSON, declared after this field, gets HOME_DATA plus one.
	 */
	public static final int HOME_DATA = ++codeCounter;
	/** Code under which DisplayManager asks for a person it doesn't know; no runner: people come from replies. */
	public static final int LOAD_PERSON = ++codeCounter;
}
