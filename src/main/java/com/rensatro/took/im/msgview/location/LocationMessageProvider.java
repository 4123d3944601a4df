/*
 * Renders received location messages in the chat list. It claims incoming type 6 messages and adds
 * a location layout into the shared bubble container when the row's views are set up. On each bind
 * it fills that layout's text with the message content.
 */
package com.rensatro.took.im.msgview.location;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.im.msgview.CommonMessageProvider;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ui.messageviewprovider.CommonMessageViewProvider;

public class LocationMessageProvider extends CommonMessageProvider<LocationMessageProvider.LocationViewHolder>{

	@Override
	public boolean accepts(ChatMessage message) {
		// Type 6 is a location message; this provider handles received ones
		return message.getType() == 6
				&& !message.isFromSelf();
	}
    
	@Override
	protected LocationMessageProvider.LocationViewHolder createViewHolder() {
		return new LocationViewHolder();
	}

	@Override
	protected void bindViews(View root, LocationViewHolder holder,
			ChatMessage msg) {
		super.bindViews(root, holder, msg);
		// Inflating with no parent leaves the layout's own root parameters unapplied, so addView
		// below gives it the container's defaults.
		View content = LayoutInflater.from(root.getContext())
				.inflate(R.layout.message_content_location, null);
		holder.locationText = (TextView) content
				.findViewById(R.id.tvLocation);
		holder.contentView.addView(content);
		// The bubble side is chosen per message because the self-sent subclass reuses this method
		// and needs the right-hand bubble.
		holder.contentView.setBackgroundResource(msg.isFromSelf()?R.mipmap.chat_bubble_right:R.mipmap.chat_bubble_left);
	}

	@Override
	protected void bind(LocationViewHolder holder, ChatMessage msg) {
		holder.locationText.setText(msg.getContent());
	}

	protected static class LocationViewHolder extends
			CommonMessageViewProvider.CommonViewHolder {
		public TextView locationText;
	}
}
