/*
 * Turns app events into status-bar notifications and clears them. The constructor, run once
 * through the eager singleton, registers this object with EventManager, and onEventRunEnd branches
 * on each request's numeric code. Chat changes, friend-circle notices, lucky-draw notices and push
 * messages build a notification only while the app is in the background; otherwise all
 * notifications posted here are cleared. Chat notifications are either one combined summary or
 * separate summaries per chat kind, and the per-kind path relies on the lists and counters that
 * classifyChats fills just before. Each post goes through one of two builder methods, and a fixed
 * id per kind lets a new post replace the old one and lets cancelAll remove them.
 */
package com.rensatro.took.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.activity.MainActivity;
import com.rensatro.took.friendcircle.FriendCircleHelper;
import com.rensatro.took.friendcircle.activity.FriendCircleActivity;
import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.framework.core.EventBase;
import com.framework.core.Request;
import com.garbenor.core.callback.OnLogoutListener;
import com.garbenor.im.db.ImDatabaseManager;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.IMManager;
import com.garbenor.im.NotifySettings;
import com.garbenor.im.db.MessageCursorMapper;
import com.garbenor.im.db.MessageDbTask;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.ImNavigator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusBarNotifier implements OnLogoutListener, EventBase.EventRunEndListener{
	/**
	 * Created when the class is first loaded, so the constructor, and with it every listener
	 * registration, runs once per process.
	 */
	private final static StatusBarNotifier instance=new StatusBarNotifier();
	public static StatusBarNotifier getInstance(){
		return instance;
	}
	
    /**
     * True sends chat events to notifyRecentChats for one combined notification; false sends them
     * to the per-kind path that posts separate contact, group and discussion notifications.
     */
    private boolean singleMode = true;
	/**
	 * Last ticker posted. A new ticker equal to it gets a trailing space, so "Ann" followed by
	 * "Ann" is posted as "Ann" then "Ann ".
	 */
	private String lastText;
	/**
	 * Chat from the latest event on the per-kind path; read only inside the isUpdate blocks of the
	 * notify methods.
	 */
	private RecentChat lastChat;
	
	/**
	 * Rebuilt from scratch by classifyChats on each per-kind event, so their contents are only
	 * current right after that call.
	 */
	private List<RecentChat> contactChats = new ArrayList<>();
	private List<RecentChat> groupChats = new ArrayList<>();
	private List<RecentChat> discussionChats = new ArrayList<>();
	
	/**
	 * Reset to zero at the start of every classifyChats call.
	 */
	private int contactUnread=0,groupUnread=0,discussionUnread=0;
	
	private NotificationManager notificationManager;
	
	/**
	 * The manager comes from the application context, so it stays valid for the lifetime of this
	 * singleton.
	 */
	private StatusBarNotifier() {
		notificationManager=(NotificationManager) TKApplication.getApplication().
            getSystemService(Context.NOTIFICATION_SERVICE);
		
		EventManager.getInstance().addEventListener(EventCodes.RECENT_CHAT_CHANGED, this);//IM
		EventManager.getInstance().addEventListener(EventIds.FRIEND_CIRCLE_NOTICE, this);//朋友圈提示
		EventManager.getInstance().addEventListener(EventIds.LUCK_DRAW_NOTICE, this);//抽奖提示
		EventManager.getInstance().addEventListener(EventIds.PUSH_MESSAGE, this);//推送消息
	}
	
	/**
	 * Logging out removes every notification this class can post.
	 */
	@Override
    public void onLogout(String url) {
	    cancelAll();
	}

	/**
	 * Runs after any registered event finishes; the request's numeric code picks the branch, and
	 * the params it reads depend on that branch.
	 */
	@Override
    public void onEventRunEnd(Request request) {
        int code = request.getNumericCode();
        if (code==EventCodes.RECENT_CHAT_CHANGED) {//IM
		    // With the app in the foreground no chat notification is wanted, so all are cleared
		    // instead.
		    if (!IMManager.isAppInBackground(TKApplication.getApplication())){
                cancelAll();
                return;
            }
            // size is the number of recent chats, not the number of unread messages; zero chats
            // clears everything below.
            Collection<RecentChat> chats = RecentChatManager.getInstance().getAllRecentChats();
            int size = chats.size();
            if (size > 0) {
                // With notifications switched off globally, existing ones are cleared rather than
                // left stale.
                if (!NotifySettings.getInstance().isNotifyEnabled()){
                    cancelAll();
                    return;
                }
                // Param 1, after the list, is the chat that changed and may be null. Null means no chat is
                // singled out.
                RecentChat chat = (RecentChat)request.getParam(1);
                boolean isSpecialChat = false;
                // A group or discussion chat (type 2 or 3) whose own notifications are off returns
                // without posting or clearing, so notifications already shown stay as they were.
                if (chat != null && (chat.getActivityType() == 2 || chat.getActivityType() == 3)
					&& !NotifySettings.getInstance().isChatNotifyEnabled(chat.getUserId(), Boolean.valueOf(true).booleanValue())){
					return;
				}
				// A chat of type 100 also returns early and leaves existing notifications
				// untouched.
				isSpecialChat = chat != null && isSpecialChat(chat);
				if (isSpecialChat){
					return;
				}
                if (singleMode) {
					notifyRecentChats(chats, size, chat);
				} else {
					lastChat = chat;
					String ticker = null;
					// The ticker stays null unless the changed chat is of type 1, 2 or 3 and has
					// unread messages.
					if ((chat != null) && ((chat.getActivityType() == 1) || (chat.getActivityType() == 2) || chat.getActivityType() == 3) && chat.getUnreadCount() > 0) {
						String name = chat.getName();
						ticker = TKApplication.getApplication().getString(R.string.statusbar_single_contact_text_notify, new Object[] { name == null ? "" : name });
						if (ticker.equals(lastText)) {
							ticker = ticker + " ";
						}
						lastText = ticker;
					}
					// Must run before the notify calls below, because they read the lists and
					// counters it fills.
					classifyChats(chats);

					// With no changed chat all three kinds are refreshed; otherwise only the kind
					// of that chat is, and the other two notifications keep their old content.
					if (chat == null) {
						notifyContacts(ticker, false);
						notifyGroups(ticker, false);
						notifyDiscussions(ticker, false);
					} else if (chat.getActivityType() == 1) {
						notifyContacts(ticker, false);
					} else if (chat.getActivityType() == 2) {
						notifyGroups(ticker, false);
					} else if (chat.getActivityType() == 3) {
						notifyDiscussions(ticker, false);
					}
				}
            }else{
            	// No recent chats left means nothing is unread to show.
            	cancelAll();
            }
        } else if (code == EventCodes.CLEAR_NOTIFICATIONS) {
            cancelAll();
        } else if (code == EventIds.FRIEND_CIRCLE_NOTICE){//朋友圈提示
            if (IMManager.isAppInBackground(TKApplication.getApplication())) {
                // Param 0 is a notice code string; the badge number is the friend-circle unread
                // count, not a per-event count.
                String ticker=(String)request.getParam(0);
                int number=FriendCircleHelper.getUnreadNotice();
                String content = "";
                // Each known code picks its own string resource. An unmatched code leaves content
                // empty, and the notification is still posted with the title only.
                if(ticker.equals("17")){
                    content = TKApplication.getApplication().getString(R.string.notification_ticker_fc_newstate);
                }else if(ticker.equals("18")){
                    content = TKApplication.getApplication().getString(R.string.notification_ticker_fc_comment);
                }else if(ticker.equals("19")){
                    content = TKApplication.getApplication().getString(R.string.notification_ticker_fc_praise);
                }else if(ticker.equals("20")){
                    content = TKApplication.getApplication().getString(R.string.notification_ticker_fc_at);
                }else if(ticker.equals("28")){//打赏提醒
                    content = TKApplication.getApplication().getString(R.string.notification_ticker_fc_reward);
                }
                String contentTitle = TKApplication.getApplication().getString(R.string.notification_ticker_fc);
                // Posted as id 4 with no default sound or vibration; tapping opens
                // FriendCircleActivity.
                showActivityNotification(content, contentTitle, content, number,
                    FriendCircleActivity.class, 4);
            }else{
                cancelAll();
            }
        } else if (code == EventIds.LUCK_DRAW_NOTICE){//抽奖提示
            if (IMManager.isAppInBackground(TKApplication.getApplication())){
				// String.valueOf lets param 0 be a number or a string; a missing or non-numeric
				// value throws NumberFormatException, which this branch does not catch.
				int noticeType = Integer.parseInt(String.valueOf(request.getParam(0)));
				// noticeData is read only for types 5 and 7, so it may be absent for the other
				// types.
				JSONObject noticeData = (JSONObject) request.getParam(1);
				String contentTitle = TKApplication.getApplication().getString(R.string.luck_draw_notification);
				String content = "";
				try {
					if (noticeType == 1){//获得抽奖次数
						content = TKApplication.getApplication().getString(R.string.luck_draw_notification_get_num);
					}else if (noticeType == 2){//开始抽奖
						content = TKApplication.getApplication().getString(R.string.luck_draw_notification_start);
					}else if (noticeType == 3){//成为大使
						content = TKApplication.getApplication().getString(R.string.luck_draw_notification_be_ambassador);
					}else if (noticeType == 5 || noticeType == 7){//收到幸运包裹
						// A missing "name" or "yb" key throws JSONException, which is caught
						// below; content then stays empty and nothing is posted.
						String name = noticeData.getString("name");
						String yb = noticeData.getString("yb");
						// name and yb are joined into one string and passed as a single format
						// argument.
						content = TKApplication.getApplication().getString(R.string.luck_draw_notification_get_luck, name+yb);
					}else if (noticeType == 6){//赶紧打开收包裹
						content = TKApplication.getApplication().getString(R.string.luck_draw_notification_to_open);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Types without a match, such as 4, leave content empty and post nothing.
				if(!TextUtils.isEmpty(content)){
					// Posted as id 6 with a badge of 1; the tap opens the chat activity that
					// ImNavigator returns for type 100, with "luck_draw_notice" as the id extra.
					showIntentNotification(content, contentTitle, content, 1,
						buildChatIntent("luck_draw_notice", "抽奖通知", 100), 6);
				}
            } else {
                cancelAll();
            }        
        } else if (code == EventIds.PUSH_MESSAGE){//推送消息
			if (IMManager.isAppInBackground(TKApplication.getApplication())){
				String title = TKApplication.getApplication().getString(R.string.app_name);
				// Param 0 is used as ticker and body; the title is always the app name.
				String message = (String) request.getParam(0);
				Bundle extrasBundle = new Bundle();
				// POSITION 0 is handed to MainActivity as an extra when the notification is
				// tapped.
				extrasBundle.putInt("POSITION", 0);
				// Posted as id 7 with the custom sound, so a new push message replaces the
				// previous one.
				showIntentNotificationWithSound(message, title, message, 1, buildIntent(extrasBundle, MainActivity.class), 7, true);
			} else {
				cancelAll();
			}
		}
    }
    
    /**
     * Builds the single combined chat notification under id 1. The caller only calls it when size
     * > 0, so the single-chat branch always has an element to take.
     */
    private void notifyRecentChats(Collection<RecentChat> chats,int size,RecentChat chat){
        String ticker = "";
        if ((chat != null) && ((chat.getActivityType() == 1) || (chat.getActivityType() == 2) || chat.getActivityType() == 3) && chat.getUnreadCount() > 0) {
        	String name = chat.getName();
        	ticker = TKApplication.getApplication().getString(R.string.statusbar_single_contact_text_notify, new Object[] { name == null ? "" : name });
        	if (ticker.equals(lastText)) {
        		ticker = ticker + " ";
        	}

        	lastText = ticker;
        }
        // Total unread across all chats, e.g. chats with 2, 1 and 4 unread give 7.
        int unread = sumUnread(chats);
        // Several chats give a summary formatted with chat count and total unread, e.g. (3, 7),
        // with the badge set to 3 and a tap opening MainActivity.
        if (size > 1) {
            showActivityNotification(ticker, TKApplication.getApplication().getString(R.string.app_name),
                TKApplication.getApplication().getString(R.string.statusbar_multi_contact_notify,
                size, unread), size, MainActivity.class, 1);
        } else {
            RecentChat c=chats.iterator().next();
            String contentTitle=null;
            String content=null;
            // One chat with several unread shows its name and the unread count; with one or none
            // it shows the last message's title style and the chat's stored content.
            if (unread > 1){
                contentTitle=c.getName();
                content = TKApplication.getApplication().getString(R.string.statusbar_single_contact_multimsg_notify,unread);
            } else {
                ChatMessage message = queryLastMessage(c.getUserId());
                // A missing last message is treated as type 1, so the text title is used; only
                // type 2 selects the voice title.
                int type = message==null?1:message.getType();
                int titleres=type==2?R.string.statusbar_single_contact_voice_notify:
                    R.string.statusbar_single_contact_text_notify;
                contentTitle=TKApplication.getApplication().getString(titleres, c.getName());
                content=c.getContent();
            }
            PendingIntent pintent = buildChatIntent(c.getUserId(), c.getName(), c.getActivityType());
            // Uses id 1, the same id as the per-kind contact notification, so each path replaces
            // the other's post.
            showIntentNotification(ticker, contentTitle, content, unread, pintent, 1);
        }
    }
    
    /**
     * Sorts chats by activity type into contacts (1), groups (2) and discussions (3); chats of any
     * other type go into none of the lists.
     */
    private void classifyChats(Collection<RecentChat> chats) {
		contactChats.clear();
		groupChats.clear();
		discussionChats.clear();
		contactUnread = 0;
		groupUnread = 0;
		discussionUnread = 0;
		
		for(RecentChat chat:chats){
			int type = chat.getActivityType();
			if (type == 1) {
				contactChats.add(chat);
				// Contact unread is summed over every contact chat, e.g. 2 and 3 give 5.
				contactUnread += chat.getUnreadCount();
			} else if (type == 2) {
				groupChats.add(chat);
				groupUnread = chat.getUnreadCount();
			} else if (type == 3) {
				discussionChats.add(chat);
				discussionUnread = chat.getUnreadCount();
			}
		}
	}
    
    /**
     * Adds every chat's unread count; an empty collection gives 0.
     */
    private int sumUnread(Collection<RecentChat> chats){
    	int unread = 0;
		for (RecentChat chat : chats) {
			unread += chat.getUnreadCount();
		}
		return unread;
    }
    
    /**
     * Posts the contact notification under id 1, or cancels it when there are no contact chats.
     */
    private void notifyContacts(String ticker, boolean isUpdate) {
    	String contentTitle, content;
		int size = contactChats.size();
		if (size > 0) {
			if (isUpdate) {
				boolean isForegroundChat = (lastChat == null) || (lastChat.getUnreadCount() == 0);
				boolean isSound = NotifySettings.getInstance().isSoundEnabled() && !isForegroundChat;
				boolean isVibrate = NotifySettings.getInstance().isVibrateEnabled() && !isForegroundChat;
			}
			// Several contact chats give a summary with chat count and contactUnread, posted with
			// defaults -1, which is Notification.DEFAULT_ALL, so sound, vibration and lights all
			// follow the system defaults.
			if (size > 1) {
				showActivityNotificationById(ticker, TKApplication.getApplication().getString(R.string.app_name),
					TKApplication.getApplication().getString(R.string.statusbar_multi_contact_notify, size,contactUnread), size,
					MainActivity.class, -1, 1);
			} else {
				
				RecentChat c = contactChats.iterator().next();
				
				if (contactUnread > 1) {
					contentTitle = c.getName();
					content = TKApplication.getApplication().getString(R.string.statusbar_single_contact_multimsg_notify, contactUnread);
				}else {
					ChatMessage message = queryLastMessage(c.getUserId());
					// The body follows the last message type: 2 shows the voice label, 3 the photo
					// label, anything else its text, and a missing message gives an empty body.
					int type = (message == null) ? 1 : message.getType();
					int titleres = (type == 2) ? R.string.statusbar_single_contact_voice_notify : R.string.statusbar_single_contact_text_notify;
					contentTitle = TKApplication.getApplication().getString(titleres, c.getName());
                    if (type == 2) {
                        content = TKApplication.getApplication().getString(R.string.voice);
                    } else if (type == 3) {
                        content = TKApplication.getApplication().getString(R.string.photo);
                    } else {
                        content = message == null ? "" : message.getContent();
                    }
				}

				PendingIntent pintent = buildChatIntent(c.getUserId(), c.getName(), c.getActivityType());
				showIntentNotificationById(ticker, contentTitle, content, contactUnread,
						pintent, -1, 1);
			}
		} else {
			cancelContacts();
		}
	}

	/**
	 * Same flow as notifyContacts for group chats under id 2, except the single-chat title is the
	 * plain chat name.
	 */
	private void notifyGroups(String ticker, boolean isUpdate) {
		String contentTitle, content;
		int size = groupChats.size();
		if (size > 0) {
			if (isUpdate) {
				boolean isForegroundChat = (lastChat == null) || (lastChat.getUnreadCount() == 0);
				boolean isSound = NotifySettings.getInstance().isSoundEnabled() && !isForegroundChat;
				boolean isVibrate = NotifySettings.getInstance().isVibrateEnabled() && !isForegroundChat;
			}
			if (size > 1) {
				showActivityNotificationById(ticker, TKApplication.getApplication().getString(R.string.app_name),
					TKApplication.getApplication().getString(R.string.statusbar_multigroupnotify, size,groupUnread), size,
					MainActivity.class, -1, 2);
			} else {
				
				RecentChat c = groupChats.iterator().next();
				
				if (groupUnread > 1) {
					contentTitle = c.getName();
					content = TKApplication.getApplication().getString(R.string.statusbar_single_contact_multimsg_notify,groupUnread);
				}else {
					ChatMessage message = queryLastMessage(c.getUserId());
					int type = (message == null) ? 1 : message.getType();
					contentTitle = c.getName();
                    if (type == 2) {
                        content = TKApplication.getApplication().getString(R.string.voice);
                    } else if (type == 3) {
                        content = TKApplication.getApplication().getString(R.string.photo);
                    } else {
                        content = message == null ? "" : message.getContent();
                    }
				}

				PendingIntent pintent = buildChatIntent(c.getUserId(), c.getName(), c.getActivityType());
				showIntentNotificationById(ticker, contentTitle, content, groupUnread,
						pintent, -1, 2);
			}
		} else {
			cancelGroups();
		}
	}
	
/**
 * Same flow as notifyGroups for discussion chats under id 3.
 */
private void notifyDiscussions(String ticker, boolean isUpdate) {
		String contentTitle, content;
		int size = discussionChats.size();
		if (size > 0) {
			if (isUpdate) {
				boolean isForegroundChat = (lastChat == null) || (lastChat.getUnreadCount() == 0);
				boolean isSound = NotifySettings.getInstance().isSoundEnabled() && !isForegroundChat;
				boolean isVibrate = NotifySettings.getInstance().isVibrateEnabled() && !isForegroundChat;
			}
			if (size > 1) {
				showActivityNotificationById(ticker, TKApplication.getApplication().getString(R.string.app_name),
					TKApplication.getApplication().getString(R.string.statusbar_multidiscussionnotify, size,discussionUnread), size,
					MainActivity.class, -1, 3);
			} else {
				
				RecentChat c = discussionChats.iterator().next();
				
				if (discussionUnread > 1) {
					contentTitle = c.getName();
					content = TKApplication.getApplication().getString(R.string.statusbar_single_contact_multimsg_notify,discussionUnread);
				}else {
					ChatMessage message = queryLastMessage(c.getUserId());
					int type = (message == null) ? 1 : message.getType();
					contentTitle = c.getName();
                    if (type == 2) {
                        content = TKApplication.getApplication().getString(R.string.voice);
                    } else if (type == 3) {
                        content = TKApplication.getApplication().getString(R.string.photo);
                    } else {
                        content = message == null ? "" : message.getContent();
                    }
				}

				PendingIntent pintent = buildChatIntent(c.getUserId(), c.getName(), c.getActivityType());
				showIntentNotificationById(ticker, contentTitle, content, discussionUnread,
						pintent, -1, 3);
			}
		} else {
			cancelDiscussions();
		}
	}
    
    /**
     * Cancels every id this class posts (1, 2, 3, 4, 6 and 7); the friend-circle id 4 is cleared
     * along with the chat ids.
     */
    public void cancelAll() {
    	notificationManager.cancel(1);//IM未读消息
    	notificationManager.cancel(2);//群组未读消息
    	notificationManager.cancel(3);//讨论组未读消息
    	notificationManager.cancel(4);//朋友圈提示
    	notificationManager.cancel(6);//抽奖提示
    	notificationManager.cancel(7);//推送消息
	}
    
    public void cancelContacts() {
		notificationManager.cancel(1);
	}
    
    public void cancelGroups() {
		notificationManager.cancel(2);
	}
    
    public void cancelDiscussions() {
		notificationManager.cancel(3);
	}
    
    /**
     * Reads the newest row of the chat's own message table, ordered by the autoid column; it may
     * return null, which callers treat as a text message.
     */
    private ChatMessage queryLastMessage(String id) {
		return ImDatabaseManager.getInstance().queryLast(MessageDbTask.getTableName(id), "autoid",
				new MessageCursorMapper(id, 1));
	}
    
    /**
     * The target activity depends on chatType. All these PendingIntents use request code 0 with
     * FLAG_UPDATE_CURRENT, so two notifications that target the same activity class share one
     * PendingIntent, whose extras are replaced by the newest call.
     */
    private PendingIntent buildChatIntent(String id,String name,int chatType){
        Intent intent = new Intent(IMManager.getInstance().getAppContext(),ImNavigator.getActivityClass(chatType));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        return PendingIntent.getActivity(IMManager.getInstance().getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * A null bundle simply adds no extras; the same request code and flag as buildChatIntent
     * apply.
     */
    private PendingIntent buildIntent(Bundle extrasBundle, Class<?> cls) {//构建Intent
		Intent intent = new Intent(IMManager.getInstance().getAppContext(), cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (extrasBundle != null) {
			intent.putExtras(extrasBundle);
		}
		return PendingIntent.getActivity(IMManager.getInstance().getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
    
    private boolean isSpecialChat(RecentChat chat){
		return chat.getActivityType() == 100;
	}

	/**
	 * Posts with defaults 0, so no default sound, vibration or lights.
	 */
	private void showActivityNotification(String ticker, String contentTitle, String content, int number,Class<?> cls, int id){
		showActivityNotificationFull(ticker, contentTitle, content, number, cls, 0, id,false);
	}
	private void showActivityNotificationById(String ticker, String contentTitle, String content, int number,Class<?> cls,int notifydefaults, int id){
		showActivityNotificationFull(ticker, contentTitle, content, number, cls, notifydefaults,id, false);
	}
	/**
	 * The tap always opens cls with no extras. Posting with an id already shown replaces that
	 * notification, and auto-cancel removes it when tapped.
	 */
	private void showActivityNotificationFull(String ticker, String contentTitle, String content, int number,Class<?> cls, int notifydefaults, int id,boolean isSpecialSound){
		Intent intent = new Intent(TKApplication.getApplication(),cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pintent = PendingIntent.getActivity(TKApplication.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder b = new NotificationCompat.Builder(TKApplication.getApplication());
		b.setAutoCancel(true).setSmallIcon(R.mipmap.ic_notification_small);
		Bitmap appBmp=BitmapFactory.decodeResource(TKApplication.getApplication().getResources(),
		    R.mipmap.ic_launcher);
		b.setLargeIcon(appBmp);
		b.setDefaults(notifydefaults);
		b.setTicker(ticker);
		b.setContentTitle(contentTitle);
		b.setContentText(content);
		b.setNumber(number);
		b.setContentIntent(pintent);
		b.setCategory(NotificationCompat.CATEGORY_MESSAGE);
		b.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		// The custom sound is addressed as an android.resource URI built from the package name and
		// a fixed resource id.
		if (isSpecialSound){
			b.setSound(Uri.parse("android.resource://" + TKApplication.getApplication().getPackageName() + "/2131230723"));
		}
		notificationManager.notify(id, b.build());
	}
	
	/**
	 * Like the activity variants, but the caller supplies the PendingIntent, so the tap can carry
	 * extras such as a chat id.
	 */
	private void showIntentNotification(String ticker, String contentTitle, String content, int number,PendingIntent intent, int id){
		showIntentNotificationFull(ticker, contentTitle, content, number, intent, 0, id, false);
	}
	private void showIntentNotificationById(String ticker, String contentTitle, String content, int number,PendingIntent intent, int notifydefaults, int id){
		showIntentNotificationFull(ticker, contentTitle, content, number, intent, notifydefaults, id,false);
	}
	/**
	 * The only entry point that can pass a custom sound; defaults stay 0.
	 */
	private void showIntentNotificationWithSound(String ticker, String contentTitle, String content, int number,PendingIntent intent, int id, boolean isSpecialSound){
		showIntentNotificationFull(ticker, contentTitle, content, number, intent, 0, id, isSpecialSound);
	}
	/**
	 * Builds the notification the same way as showActivityNotificationFull, except that the given
	 * PendingIntent is used as the tap action.
	 */
	private void showIntentNotificationFull(String ticker, String contentTitle, String content, int number,PendingIntent intent, int notifydefaults,int id, boolean isSpecialSound){
		NotificationCompat.Builder b = new NotificationCompat.Builder(TKApplication.getApplication());
		b.setAutoCancel(true).setSmallIcon(R.mipmap.ic_notification_small);
		Bitmap appBmp = BitmapFactory.decodeResource(TKApplication.getApplication().getResources(), R.mipmap.ic_launcher);
		b.setLargeIcon(appBmp);
		b.setDefaults(notifydefaults);
		b.setTicker(ticker);
		b.setContentTitle(contentTitle);
		b.setContentText(content);
		b.setNumber(number);
		b.setContentIntent(intent);
		b.setCategory(NotificationCompat.CATEGORY_MESSAGE);
		b.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		if (isSpecialSound){
			b.setSound(Uri.parse("android.resource://" + TKApplication.getApplication().getPackageName() + "/2131230723"));
		}
		notificationManager.notify(id, b.build());
	}
}
