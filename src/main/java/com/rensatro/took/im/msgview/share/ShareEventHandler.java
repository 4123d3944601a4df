/*
 * Handles share messages of type 999, registered under the name "sflink". One object acts as
 * packet handler, recent-chat formatter and adapter initializer, and returns itself from each
 * factory method. Outgoing messages copy five share fields from their extension JSON into packet
 * properties, and incoming packets are rebuilt into that JSON. The stored JSON later drives the
 * recent-chat text and the row drawn by ShareEventProvider.
 */
package com.rensatro.took.im.msgview.share;

import android.content.Context;
import android.text.TextUtils;

import com.framework.core.ActivityPlugin;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ChatModuleInstaller;
import com.garbenor.im.MessageHandler;
import com.garbenor.im.recentchat.ContentFormatter;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.MessageAdapter;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareEventHandler extends ChatModuleInstaller.ChatModuleConfig implements MessageHandler, ContentFormatter, ChatActivity.AdapterInitializer {

    public ShareEventHandler() {
        // This 999 matches the only type ShareEventProvider accepts.
        super(999);
        withName("sflink");
    }


    @Override
    public void onBuildPacket(Message packet, ChatMessage message) {
        // A missing key throws partway through, so properties already set stay on the packet and
        // the rest are skipped, and the error is only printed.
        try {
            JSONObject json = new JSONObject(message.getExtString());
            packet.setProperty("shareType" , json.getString("shareType"));
            packet.setProperty("shareName" , json.getString("shareName"));
            packet.setProperty("sharePic" , json.getString("sharePic"));
            packet.setProperty("shareId" , json.getString("shareId"));
            packet.setProperty("shareUrl" , json.getString("shareUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParsePacket(ChatMessage message, Message packet) {
        try {
            JSONObject json = new JSONObject();
            String shareType = (String) packet.getProperty("shareType");
            String shareName = (String) packet.getProperty("shareName");
            String sharePic = (String) packet.getProperty("sharePic");
            String shareId = (String) packet.getProperty("shareId");
            String shareUrl = (String) packet.getProperty("shareUrl");
            // Null or empty properties become empty strings, so the stored JSON always carries all
            // five keys.
            json.put("shareType",TextUtils.isEmpty(shareType)?"":shareType);
            json.put("shareName" ,TextUtils.isEmpty(shareName)?"":shareName);
            json.put("sharePic",TextUtils.isEmpty(sharePic)?"":sharePic);
            json.put("shareId" ,TextUtils.isEmpty(shareId)?"":shareId);
            json.put("shareUrl" ,TextUtils.isEmpty(shareUrl)?"":shareUrl);
            message.setExtString(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public MessageHandler createListener() {
        return this;
    }

    @Override
    public ActivityPlugin createChatProcessor(ChatActivity chatActivity) {
        return this;
    }

    @Override
    public void initAdapter(MessageAdapter adapter) {
        adapter.addViewProvider(new ShareEventProvider(adapter.getContext()));
    }

    @Override
    public ContentFormatter getRecentChatProvider() {
        return this;
    }

    @Override
    public String formatContent(Context context, ChatMessage message) {
        try {
            JSONObject json = new JSONObject(message.getExtString());
            // getInt also parses numeric strings, so a received "2" reads as 2 and yields the
            // share name. An empty shareType throws and falls back to the message content.
            int shareType = json.getInt("shareType");
            // Type 1 shows a fixed bracketed label and types 2 and 3 show the share name. Any
            // other type falls through to the plain message content.
            switch (shareType){
                case 1:
                    return "[链接]";
                case 2:
                    return json.getString("shareName");
                case 3:
                    return json.getString("shareName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message.getContent();
    }


}
