/*
 * Base for bubble-style message providers. createItemView inflates the right-side common layout
 * for the user's own messages and the left-side layout for everything else. Subclasses supply the
 * holder type and the content.
 */
package com.rensatro.took.im.msgview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.rensatro.took.R;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ui.messageviewprovider.CommonMessageViewProvider;

public abstract class CommonMessageProvider<T extends CommonMessageViewProvider. CommonViewHolder> extends CommonMessageViewProvider<T> {
    @Override
    protected View createItemView(ChatMessage message, Context context) {
        return message.isFromSelf() ? LayoutInflater.from(context)
                .inflate(R.layout.view_message_common_right, null) :
                LayoutInflater.from(context)
                        .inflate(R.layout.view_message_common_left, null);
    }
}
