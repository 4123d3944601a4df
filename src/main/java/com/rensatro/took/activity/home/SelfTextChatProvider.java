/*
 * Renders text messages sent by the current user, reusing CMTextViewLeftProvider's text rendering
 * and then setting the text colour to black.
 */
package com.rensatro.took.activity.home;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.rensatro.took.R;
import com.rensatro.took.model.ChatMsg;
import com.rensatro.took.model.MsgContent;

public class SelfTextChatProvider extends CMTextViewLeftProvider {

    public SelfTextChatProvider(Activity activity) {
        super(activity);
    }

    @Override
    public boolean accepts(ChatMsg msg) {
        return msg.msg.type == MsgContent.MSG_TYPE_TEXT && msg.isFromSelf();
    }

    @Override
    protected void renderContent(CMTextViewLeftProvider.TextHolder holder, ChatMsg msg) {
        super.renderContent(holder, msg);
        // The colour is set after the parent's rendering so that it wins over any colour the
        // parent applied.
        holder.text.setTextColor(ContextCompat.getColor(activity, R.color.color_text_black));
    }

    @Override
    protected void bindContent(BaseChatProvider.ViewHolder holder, ChatMsg msg) {
        // The cast works only if the parent's createViewHolder returns a TextHolder.
        this.renderContent((CMTextViewLeftProvider.TextHolder) holder, msg);
    }
}
