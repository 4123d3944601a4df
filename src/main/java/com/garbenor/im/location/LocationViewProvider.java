/*
 * Renders received type 6 messages as one line of text inside the common message frame, using the
 * same hooks as the other providers: createViewHolder, bindViews once per view, and bind for each
 * row.
 */
package com.garbenor.im.location;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garbenor.im.ChatMessage;
import com.garbenor.im.ui.messageviewprovider.CommonMessageViewProvider;
import com.garbenor.library.R;

public class LocationViewProvider extends CommonMessageViewProvider{

	protected static class LocationHolder extends CommonViewHolder{
		public TextView locationText;
	}
	
	@Override
	protected void bindViews(View convertView, CommonViewHolder holder,
			ChatMessage message) {
		addContentView(convertView, (LocationHolder)holder, message);
	}

	@Override
	protected void bind(CommonViewHolder holder, ChatMessage message) {
		bindContent((LocationHolder)holder, message);
	}

	@Override
	protected CommonViewHolder createViewHolder() {
		return createHolder();
	}
	
	@Override
	public boolean accepts(ChatMessage message) {
		return !message.isFromSelf() && message.getType() == 6;
	}

	protected LocationHolder createHolder(){
		return new LocationHolder();
	}
	
	/**
	 * The inflated layout is added without explicit layout parameters, so the container's default
	 * parameters apply.
	 */
	protected void addContentView(View convertView,LocationHolder holder,ChatMessage message){
		
		super.bindViews(convertView, holder, message);
		
		LayoutInflater inflater = LayoutInflater.from(convertView.getContext());
		
		final View contentView = inflater.inflate(R.layout.message_content_location, null);
		holder.locationText = (TextView)contentView.findViewById(R.id.tvLocation);
		holder.contentView.addView(contentView);
	}
	
	protected void bindContent(LocationHolder holder,ChatMessage message){
		// Shows the message's content text; the coordinates are not read here.
		holder.locationText.setText(message.getContent());
	}
}
