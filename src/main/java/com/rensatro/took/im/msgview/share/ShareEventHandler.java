package com.rensatro.took.im.msgview.share;

import android.content.Context;
import android.text.TextUtils;

import com.framework.core.ChatProcessor;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ChatModuleInstaller;
import com.garbenor.im.MessageHandler;
import com.garbenor.im.recentchat.ContentFormatter;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.MessageAdapter;

import org.a.a.c.e;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareEventHandler extends ChatModuleInstaller.ChatModuleConfig implements MessageHandler, ContentFormatter, ChatActivity.AdapterInitializer {

    public ShareEventHandler() {
        super(999);
        withName("sflink");
    }


    @Override
    public void onBuildPacket(e packet ,ChatMessage message, e.a extension) {
        try {
            JSONObject json = new JSONObject(message.getExtString());
            extension.a.a("shareType" , json.getString("shareType"));
            extension.a.a("shareName" , json.getString("shareName"));
            extension.a.a("sharePic" , json.getString("sharePic"));
            extension.a.a("shareId" , json.getString("shareId"));
            extension.a.a("shareUrl" , json.getString("shareUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParsePacket(ChatMessage message, e packet ,e.a extension ) {
        try {
            JSONObject json = new JSONObject();
            String shareType = extension.a.b("shareType");
            String shareName = extension.a.b("shareName");
            String sharePic = extension.a.b("sharePic");
            String shareId = extension.a.b("shareId");
            String shareUrl = extension.a.b("shareUrl");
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
    public ChatProcessor createChatProcessor(ChatActivity chatActivity) {
        return this;
    }

    @Override
    public void onInitAdapter(MessageAdapter adapter) {
        adapter.addItemViewProvider(new ShareEventProvider(adapter.getContext()));
    }

    @Override
    public ContentFormatter getRecentChatProvider() {
        return this;
    }

    @Override
    public String formatContent(Context context, ChatMessage message) {
        try {
            JSONObject json = new JSONObject(message.getExtString());
            int shareType = json.getInt("shareType");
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
