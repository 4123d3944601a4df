/*
 * Extends the IM system. It adds a connection listener on create and drops chat messages from two
 * ignored senders. Notices are turned into synthetic chat messages, event-bus events or an
 * activity launch. Only notices whose "kind" value is "notice" are handled, and the "type" value
 * then picks the branch. Types 40, 80 and 81 build ChatMessages that go through
 * dispatchReceivedMessage like received chat. Types 17, 18, 19, 20, 28 and 100 post events, and
 * type 31 with subtype 1 starts DealDetailsActivity.
 */
package com.rensatro.took.im;

import android.content.Intent;
import android.text.TextUtils;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.activity.DealDetailsActivity;
import com.rensatro.took.friendcircle.FriendCircleHelper;
import com.framework.core.AppContext;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.IMSystem;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有系统通知消息,业务相关的功能也在这里处理
 */
public class TKIMSystem extends IMSystem{

    @Override
    public void onCreate() {
        super.onCreate();

        // From now on, connection changes reach the event bus as IM_CONNECTION_CHANGED.
        addConnectionChangedListener(new ConnectionStateListener());
    }

    @Override
    protected void initialize() {
        super.initialize();
    }

    @Override
    protected void onHandleMessage(ChatMessage cm) {
        super.onHandleMessage(cm);
    }

    @Override
    protected void onProcessMessage(Chat packet, Message info) {
        String from = packet.getParticipant();
        // contains matches anywhere in the participant string. A message whose sender includes
        // either id never reaches the base handler.
        if(!from.contains(ignoredSenderId) && !from.contains(secondIgnoredSenderId)){
            super.onProcessMessage(packet, info);
        }
    }

    @Override
    protected void onProcessEvent(Chat packet, Message info, String event) {
        super.onProcessEvent(packet, info, event);
    }

    @Override
    protected void onProcessNotice(Chat packet, Message info, org.a.a.c.f notice) {
        super.onProcessNotice(packet, info, notice);
        if("notice".equals(notice.a.b("kind"))){
            // The sender id comes from the chat participant, and the display name comes from the
            // message's "nick" property.
            String from = parseUserId(packet.getParticipant());
            String name = (String) info.getProperty("nick");
            String type = notice.a.b("type");
            // For type 40, params are parsed and handed to LOTTERY_NOTICE. A parse failure skips only
            // that event; the message for subtypes 1 to 7 is still created.
            if ("40".equals(type)) {
                String subtype = notice.a.b("subtype");
                JSONObject obj = null;
                try {
                    obj = new JSONObject(notice.a.b("params"));
                    eventManager.sendEventSync(EventIds.LOTTERY_NOTICE,subtype,obj);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

                // Only subtypes 1 to 7 become a message. It is stored under type 1000 with the
                // fixed user id luck_draw_notice, the raw params as content and the subtype in the
                // ext string. RecentChatBinder shows type 1000 with the luck-draw tip.
                if(subtype.equals("1")
                        || subtype.equals("2")
                        || subtype.equals("3")
                        || subtype.equals("4")
                        || subtype.equals("5") || subtype.equals("6") || subtype.equals("7")){
                    ChatMessage cm = createMessage(ChatMessage.buildMessageId(), 1000);
                    cm.setFromType(1);
                    cm.setUserId("luck_draw_notice");
                    cm.setUserName("抽奖通知");
                    cm.setContent(notice.a.b("params"));
                    cm.setExtString(subtype);
                    cm.setSendTime(getSendTime(info));
                    dispatchReceivedMessage(cm);
                }
            }else if ("31".equals(type)) {
                String subtype = notice.a.b("subtype");
                if (subtype.equals("1")) {
                    Intent intent = new Intent(AppContext.getApplication(), DealDetailsActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context, not from an Activity.
                    intent.putExtra("JSON_DATA", notice.d());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.getApplication().startActivity(intent);
                }
            } else if ("80".equals(type)) {
                String params  = notice.a.b("params");
                // Types 80 and 81 share one fixed group id, and RecentChatBinder files type 1001
                // under activity type 4. The ext string is "1" here and "3" for type 81, which
                // tells the two apart; only type 80 keeps the params.
                ChatMessage cm = createMessage(ChatMessage.buildMessageId(), 1001);
                cm.setFromType(2);
                cm.setGroupId("add_friend_notice");
                cm.setGroupName("好友验证通知");
                cm.setUserId(from);
                cm.setUserName(name);
                cm.setExtObj(params);
                cm.setExtString("1");
                cm.setContent(getString(R.string.apply_add_you_friend,cm.getUserName()));
                cm.setSendTime(getSendTime(info));
                dispatchReceivedMessage(cm);
            } else if ("81".equals(type)) {
                ChatMessage cm = createMessage(ChatMessage.buildMessageId(), 1001);
                cm.setFromType(2);
                cm.setGroupId("add_friend_notice");
                cm.setGroupName("好友验证通知");
                cm.setUserId(from);
                cm.setUserName(name);
                cm.setExtString("3");
                cm.setContent(getString(R.string.add_friend_pass,cm.getUserName()));
                cm.setSendTime(getSendTime(info));
                dispatchReceivedMessage(cm);
            }else if("17".equals(type)) {
                // FRIEND_NEW_POST is posted through sendEvent with no arguments, then
                // FC_NOTICE_TYPE through sendEventSync with the type string.
                eventManager.sendEvent(EventIds.FRIEND_NEW_POST, new Object[0]);
                eventManager.sendEventSync(EventIds.FC_NOTICE_TYPE, type);
            }else if("18".equals(type)  || "19".equals(type) || "20".equals(type) || "28".equals(type) ){
                // The unread count goes up before the avatar is parsed. FC_NOTICE_AVATAR is sent even
                // when no avatar is found, with null in that case.
                FriendCircleHelper.increaseUnreadNotice();
                String avatar = null;
                try {
                    JSONObject obj = null;
                    // Of the two candidate strings, the first that is non-empty and contains
                    // "avatar" is parsed. A match only in the text, with no "avatar" key, still
                    // leaves avatar null.
                    String json = !TextUtils.isEmpty(notice.d()) && notice.d().contains("avatar")  ?
                            notice.d() : !TextUtils.isEmpty(notice.a.b("params")) && notice.a.b("params").contains("avatar") ?
                            notice.a.b("params") : null;
                    if(json != null){
                        obj = new JSONObject(json);
                        if(obj.has("avatar")){
                            avatar = obj.getString("avatar");
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                eventManager.sendEvent(EventIds.FC_NOTICE_AVATAR,new Object[]{avatar});
                eventManager.sendEventSync(EventIds.FC_NOTICE_TYPE, type);
            }else if("100".equals(type)){
                // The raw notice string is passed on as the only argument.
                eventManager.sendEvent(EventIds.PUSH_NOTICE,new Object[]{notice.d()});
            }
        }
    }

}
