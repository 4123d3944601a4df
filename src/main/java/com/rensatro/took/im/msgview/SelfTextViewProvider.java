/*
 * Renders text messages of type 1 sent by the user. It reuses the parent's layout setup and
 * rendering, and only replaces the parent's white text color with black afterwards.
 */
package com.rensatro.took.im.msgview;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.rensatro.took.R;
import com.garbenor.im.ChatMessage;

public class SelfTextViewProvider extends TKTextViewLeftProvider {
    public SelfTextViewProvider(Activity activity) { super(activity); }

    @Override
    public boolean accepts(ChatMessage message) {
        return message.getType() == 1 && message.isFromSelf();
    }

    @Override
    protected void renderContent(LeftTextHolder holder, ChatMessage message) {
        super.renderContent(holder, message);
        holder.textView.setTextColor(ContextCompat.getColor(activity, R.color.color_text_black));
    }
}
