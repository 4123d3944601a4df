/*
 * Renders picture messages sent by the current user, exactly as ImageChatProvider does but with
 * the right-hand bubble.
 */
package com.rensatro.took.activity.home;

import android.app.Activity;

import com.rensatro.took.R;
import com.rensatro.took.model.ChatMsg;
import com.rensatro.took.model.MsgContent;

public class SelfImageChatProvider extends ImageChatProvider {

    public SelfImageChatProvider(Activity activity) {
        super(activity);
    }

    @Override
    public boolean accepts(ChatMsg msg) {
        // The mirror of the parent's accepts, so exactly one of the two matches any picture
        // message.
        return msg.msg.type == MsgContent.MSG_TYPE_PIC&&msg.isFromSelf();
    }

	@Override
	protected void bindPhotoExtra(ImageViewHolder holder, ChatMsg msg) {
		holder.contentView.setBackgroundResource(R.mipmap.chat_bubble_right);
	}

}
