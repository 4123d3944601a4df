/*
 * Shows a running feed of chat messages in a MessageQueenView. onCreate registers for the load and
 * receive events, registers the loader for LOAD_CHAT_MSGS and sends that event at once.
 * onEventRunEnd appends each loaded or received ChatMsg as a one-line TextView with the sender's
 * name colored. onDestroy removes both listeners and clears the queue view.
 */
package com.rensatro.took.activity.home.newlot;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.activity.home.HomeActivity;
import com.rensatro.took.model.ChatMsg;
import com.rensatro.took.model.MsgContent;
import com.framework.core.EventBase;
import com.framework.core.EventManager;
import com.framework.core.Request;
import com.garbenor.im.MessageTextFormatter;
import com.garbenor.utils.CommonUtils;

import java.util.List;

public class LotteryChatFragment extends Fragment implements EventBase.EventRunEndListener {

    private MessageQueenView messageQueenView;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventManager.getInstance().addEventListener(EventIds.LOAD_CHAT_MSGS, this);
        EventManager.getInstance().addEventListener(EventIds.RECEIVE_CHAT_MSGS, this);
        EventManager.getInstance().registerEventRunner(EventIds.LOAD_CHAT_MSGS, new HomeActivity.ChatMsgListLoader());
        // appendMessage needs messageQueenView, which is set only in onCreateView, so this event's
        // result has to arrive after the view is created.
        EventManager.getInstance().sendEvent(EventIds.LOAD_CHAT_MSGS);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lottery_chat, container, false);
        messageQueenView = view.findViewById(R.id.msgQueenView);

        return view;
    }

    @Override public void onEventRunEnd(Request request) {
        if (request.getNumericCode() == EventIds.LOAD_CHAT_MSGS) {
            // Loaded messages come from the request's result; received ones come from its first
            // parameter.
            List<ChatMsg> chatMsgList = (List<ChatMsg>) request.getResult(0);
            for (ChatMsg chatMsg : chatMsgList)
                appendMessage(chatMsg);
        } else if (request.getNumericCode() == EventIds.RECEIVE_CHAT_MSGS) {
            List<ChatMsg> chatMsgList;
            chatMsgList = (List<ChatMsg>) request.getParam(0);
            for (ChatMsg chatMsg : chatMsgList)
                appendMessage(chatMsg);
        }
    }

    private void appendMessage(ChatMsg chatMsg) {
        // Picture and voice messages become fixed labels. An unknown type or a null msg leaves an
        // empty body, giving just the name and a colon.
        String msg = "";
        if (chatMsg.msg != null) {
            if (chatMsg.msg.type == MsgContent.MSG_TYPE_TEXT) {
                msg = chatMsg.msg.content;
            } else if (chatMsg.msg.type == MsgContent.MSG_TYPE_PIC) {
                msg = "[图片]";
            } else if (chatMsg.msg.type == MsgContent.MSG_TYPE_VOICE) {
                msg = "[语音]";
            }
        }
        msg = chatMsg.name + ":" + msg;
        // The name length marks how much of the prefix to color, so chatMsg.name must be non-null
        // here.
        messageQueenView.addMessageView(createMessageView(buildNameSpan(chatMsg.name.length(), msg)));
    }

    private View createMessageView(CharSequence msg) {
        Context context;
        context = TKApplication.getInstance();
        final TextView messageView = new TextView(context);
        messageView.setText(msg);
        // END ellipsizing cuts long messages with a trailing ellipsis rather than wrapping them.
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        messageView.setTextSize(13);
        messageView.setTextColor(Color.WHITE);
        messageView.setPadding(CommonUtils.dipToPixel(context, 10), CommonUtils.dipToPixel(context, 2), CommonUtils.dipToPixel(context, 10), CommonUtils.dipToPixel(context, 2));
        return messageView;
    }

    private Spannable buildNameSpan(int nameLength, String src) {
        SpannableStringBuilder ssb;

        ssb = MessageTextFormatter.format(src);
        // Colors the name plus the colon: for name "Ann" the span covers indices 0 to 4, exclusive
        // of 4. The indices assume format keeps the name prefix unchanged.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FCD662")), 0, nameLength + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().removeEventListener(EventIds.LOAD_CHAT_MSGS, this);
        EventManager.getInstance().removeEventListener(EventIds.RECEIVE_CHAT_MSGS, this);
        if (messageQueenView.getChildCount() > 0)
            messageQueenView.removeAllViews();
    }
}
