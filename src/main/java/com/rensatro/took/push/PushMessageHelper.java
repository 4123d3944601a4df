/*
 * Turns an XMPP message carried in a push payload into a PushMsgObj and shows it as a status-bar
 * notification. parseMessage finds the first message element with the pull parser and Smack.
 * buildPushObj then chooses between an event-based notice and a chat message, and both paths end
 * in newPushObjWithExtras, which builds the launch intent. showPushObj posts the result under the
 * object's notification id, so objects with equal ids replace each other on screen. The static
 * block registers the event extension parsers once, when the class loads, before any parse can
 * run.
 */
package com.rensatro.took.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.activity.StartActivity;
import com.rensatro.took.friendcircle.activity.FriendCircleActivity;
import com.rensatro.took.im.activity.LotteryCenterActivity;
import com.rensatro.took.im.activity.TKSingleChatActivity;
import com.rensatro.took.model.PushMsgObj;
import com.garbenor.im.NotifySettings;
import com.garbenor.im.xml.EventParser;

import java.io.StringReader;

import org.a.a.c.f;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PushMessageHelper {

    static {
        // EventParser is registered for both the jabber:client namespace and the empty namespace,
        // so an event element is handled whichever way it is qualified.
        ProviderManager.getInstance().addExtensionProvider("event", "jabber:client", new EventParser());
        ProviderManager.getInstance().addExtensionProvider("event", "", new EventParser());
    }

    public static PushMsgObj parseMessage(Context context, String msgBody) {
        PushMsgObj msgObj = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // With namespace processing on, getName returns the local name, so a prefixed message
            // element still matches the check below.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(msgBody));
            int event = parser.getEventType();
            do {
                // Only the first message element is used, because the loop breaks after building
                // from it. A payload without one leaves the result null.
                if (event == XmlPullParser.START_TAG && "message".equals(parser.getName())) {
                    Message message = (Message) PacketParserUtils.parseMessage(parser);
                    String body = message.getBody();
                    // Only an extension of type f counts as an event. Any other extension is
                    // treated as absent, so the message is handled as chat if it has a body.
                    PacketExtension extension = message.getExtension("event", "jabber:client");
                    f eventExt = null;
                    if (extension != null && extension instanceof f) {
                        eventExt = (f) extension;
                    }
                    msgObj = buildPushObj(context, message, body, eventExt);
                    break;
                }
                event = parser.next();
            } while (event != XmlPullParser.END_DOCUMENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msgObj;
    }

    private static PushMsgObj buildPushObj(Context context, Message message, String body, f eventExt) {
        PushMsgObj pushMsgObj = null;
        // Error-type messages, and any message while the global notify setting is off, yield null.
        // The event path takes precedence over the body, so a message carrying both becomes a
        // notice.
        if (!message.getType().equals(Message.Type.error) && NotifySettings.getInstance().isNotifyEnabled()) {
            // Smack's parseName keeps the part of the sender JID before the '@'; for example
            // "u123@host/res" gives "u123". That id goes into the chat extras and is checked
            // against per-chat settings.
            String userId = StringUtils.parseName(message.getFrom());
            if (eventExt != null) {
                pushMsgObj = buildNoticeObj(context, userId, message, eventExt);
            } else if (body != null) {
                pushMsgObj = buildChatObj(context, userId, message, body);
            }
        }
        return pushMsgObj;
    }

    private static PushMsgObj buildNoticeObj(Context context, String userId, Message message, f eventExt) {
        String title = context.getString(R.string.app_name);
        String content = context.getString(R.string.has_push_message);
        String kind = eventExt.a.b("kind");
        String from = (String) message.getProperty("nick");

        // Only kind "notice" can produce a notification. Every other kind, and every type not
        // listed below, falls through to null.
        if (kind.equals("notice")) {
            String type = eventExt.a.b("type");
            if (type.equals("17")) {
                // The friend-circle types differ only in their text resource and share
                // notification id 4, so a newer one replaces the one still shown.
                return newPushObj(context.getString(R.string.notification_ticker_fc),
                        context.getString(R.string.notification_ticker_fc_newstate), FriendCircleActivity.class, 4);
            } else if (type.equals("18")) {
                return newPushObj(context.getString(R.string.notification_ticker_fc),
                        context.getString(R.string.notification_ticker_fc_comment), FriendCircleActivity.class, 4);
            } else if (type.equals("19")) {
                return newPushObj(context.getString(R.string.notification_ticker_fc),
                        context.getString(R.string.notification_ticker_fc_praise), FriendCircleActivity.class, 4);
            } else if (type.equals("20")) {
                return newPushObj(context.getString(R.string.notification_ticker_fc),
                        context.getString(R.string.notification_ticker_fc_at), FriendCircleActivity.class, 4);
            } else if (type.equals("28")) {
                return newPushObj(context.getString(R.string.notification_ticker_fc),
                        context.getString(R.string.notification_ticker_fc_reward), FriendCircleActivity.class, 4);
            } else if (type.equals("40")) {
                // A non-numeric subtype throws here. The exception propagates to parseMessage's
                // catch, which returns null.
                int subType = Integer.parseInt(eventExt.a.b("subtype"));
                title = context.getString(R.string.luck_draw_notification);
                try {
                    // If params is not valid JSON, or subtype 5 or 7 lacks "name" or "yb", the
                    // exception is caught below with content still at its default. The check after
                    // the block then returns null; for example, subtype 5 with params {"name":"x"}
                    // produces no notification.
                    JSONObject params = new JSONObject(eventExt.a.b("params"));
                    if (subType == 1) {
                        content = context.getString(R.string.luck_draw_notification_get_num);
                    } else if (subType == 2) {
                        content = context.getString(R.string.luck_draw_notification_start);
                    } else if (subType == 3) {
                        content = context.getString(R.string.luck_draw_notification_be_ambassador);
                    } else if (subType == 5 || subType == 7) {
                        // The format argument is the two values joined with no separator; for
                        // example name "Gold" and yb "10" give "Gold10".
                        content = context.getString(R.string.luck_draw_notification_get_luck,
                                params.getString("name") + params.getString("yb"));
                    } else if (subType == 6) {
                        content = context.getString(R.string.luck_draw_notification_to_open);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Unknown sub types keep the default text and produce no notification
                if (!TextUtils.equals(content, context.getString(R.string.has_push_message))) {
                    // The extras give LotteryCenterActivity a fixed name and the id
                    // "luck_draw_notice". Every lottery notice uses notification id 6, so each one
                    // replaces the previous.
                    Bundle bundle = new Bundle();
                    bundle.putString("name", "抽奖通知");
                    bundle.putString("id", "luck_draw_notice");
                    return newPushObjWithExtras(title, content, LotteryCenterActivity.class, bundle, 6);
                }
                return null;
            } else if (type.equals("100")) {
                // Type 100 keeps the app name as the title, takes its text from eventExt.d(), and
                // opens StartActivity under id 7.
                return newPushObj(title, eventExt.d(), StartActivity.class, 7);
            }
        }
        return null;
    }

    private static PushMsgObj buildChatObj(Context context, String userId, Message message, String body) {
        String title = context.getString(R.string.app_name);
        String content = context.getString(R.string.has_push_message);

        String receiverJid = message.getFrom();
        String senderNick = (String) message.getProperty("nick");
        String messageType = (String) message.getProperty("type");
        String extName = (String) message.getProperty("name");

        // Broadcast and group senders are recognised only by "broadcast" or "qz" appearing in the
        // sender JID. When chat notifications are off for that user id, nothing is shown; single
        // chats skip this per-chat check.
        if ((receiverJid.contains("broadcast") || receiverJid.contains("qz"))
                && !NotifySettings.getInstance().isChatNotifyEnabled(userId, true)) {
            return null;
        }

        // Single chats open the chat activity with notification id 1; the others open the start
        // activity and keep id 0.
        Class<? extends Context> cls = StartActivity.class;
        int notifyId = 0;
        // The title is formatted with the sender's nick property. For broadcast and group senders,
        // the sponsor_flag prefix is formatted with the "name" property.
        title = context.getString(R.string.statusbar_single_contact_text_notify, senderNick);
        String prefix = "";
        if (receiverJid.contains("broadcast")) {
            prefix = context.getString(R.string.sponsor_flag, extName);
        } else if (receiverJid.contains("qz")) {
            prefix = context.getString(R.string.sponsor_flag, extName);
        } else {
            cls = TKSingleChatActivity.class;
            notifyId = 1;
        }

        // Content starts as the prefix alone, which is empty for single chats. Known media types
        // append a fixed label, and sflink appends one only when shareType is "16"; any other type
        // leaves just the prefix. With no type the body is appended, so a single chat with body
        // "hi" gives content "hi", opens TKSingleChatActivity and uses id 1.
        content = prefix;
        if (!TextUtils.isEmpty(messageType)) {
            if (messageType.equals("pflink")) {
                content = prefix + context.getString(R.string.picture);
            } else if (messageType.equals("vflink")) {
                content = prefix + context.getString(R.string.voice);
            } else if (messageType.equals("videolink")) {
                content = prefix + context.getString(R.string.screen);
            } else if (messageType.equals("locationlink")) {
                content = prefix + context.getString(R.string.location);
            } else if ((messageType.equals("sflink"))) {
                String shareType = (String) message.getProperty("shareType");
                if (!TextUtils.isEmpty(shareType) && shareType.equals("16")) {
                    content = prefix + context.getString(R.string.im_recentchat_url_share);
                }
            }
        } else {
            content = prefix + body;
        }

        Bundle bundle = new Bundle();
        // The extras carry the sender's nick and the user id parsed from the JID, under the same
        // keys the lottery path uses.
        bundle.putString("name", senderNick);
        bundle.putString("id", userId);

        return newPushObjWithExtras(title, content, cls, bundle, notifyId);
    }

    private static PushMsgObj newPushObj(String msgTitle, String msgTicker, Class<?> aClass, int nid) {
        return newPushObjWithExtras(msgTitle, msgTicker, aClass, null, nid);
    }

    private static PushMsgObj newPushObjWithExtras(String msgTitle, String msgTicker, Class<?> aClass, Bundle extra, int nid) {
        Intent msgIntent = new Intent(TKApplication.getApplication(), aClass);
        if (extra != null) {
            msgIntent.putExtras(extra);
        }
        // The Xiaomi click handler starts this intent from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP brings an existing instance of the target activity
        // forward and drops any activities above it.
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return new PushMsgObj(msgTitle, msgTicker, msgIntent, nid);
    }

    public static void showPushObj(PushMsgObj pushMsgObj) {
        // The argument must be non-null, because its fields are read directly; both receivers
        // check for null before calling.
        showNotification(pushMsgObj.msgTitle, pushMsgObj.msgTicker, pushMsgObj.msgIntent, pushMsgObj.notificationId);
    }

    public static void showNotification(String nTitle, String nTicker, Intent intent, int nid) {
        NotificationManager notificationManager = (NotificationManager) TKApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification uses request code 0 with FLAG_UPDATE_CURRENT. A matching pending
        // intent for the same activity therefore has its extras replaced by the newest ones,
        // including the one behind a notification still on screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(TKApplication.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(TKApplication.getApplication());
        // With auto-cancel set, tapping the notification removes it.
        nBuilder.setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(Color.TRANSPARENT);
        Bitmap largePic = BitmapFactory.decodeResource(TKApplication.getApplication().getResources(), R.mipmap.ic_launcher);
        nBuilder.setLargeIcon(largePic);
        nBuilder.setTicker(nTicker);
        nBuilder.setContentTitle(nTitle);
        nBuilder.setContentText(nTicker);
        nBuilder.setNumber(1);
        nBuilder.setContentIntent(pendingIntent);
        nBuilder.setCategory(Notification.CATEGORY_MESSAGE);
        nBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        Uri soundUri = Uri.parse("android.resource://" + TKApplication.getApplication().getPackageName() + "/2131230723");
        nBuilder.setSound(soundUri);
        Notification notification = nBuilder.build();
        // Posting under an id that is already shown replaces that notification rather than adding
        // another.
        notificationManager.notify(nid, notification);
    }
}
