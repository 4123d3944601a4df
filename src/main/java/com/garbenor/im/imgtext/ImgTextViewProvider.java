/*
 * Renders received type 7 messages as a picture with text and an optional click area inside the
 * common message frame. The base class creates the holder through createViewHolder, builds views
 * once through bindViews and fills data through bind. Each of these narrows to ImgTextHolder and
 * hands off to protected hooks, which the sent-message subclass inherits unchanged.
 */
package com.garbenor.im.imgtext;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.core.AppContext;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ui.messageviewprovider.CommonMessageViewProvider;
import com.garbenor.library.R;
import com.garbenor.utils.CommonUtils;

public class ImgTextViewProvider extends CommonMessageViewProvider{

	protected static class ImgTextHolder extends CommonViewHolder{
		public View clickView;
		public TextView contentView2;
		public ImageView picView;
	}
	
	@Override
	protected void bindViews(View convertView, CommonViewHolder holder,
			ChatMessage message) {
		addContentView(convertView, (ImgTextHolder)holder, message);
	}

	@Override
	protected void bind(CommonViewHolder holder, ChatMessage message) {
		bindContent((ImgTextHolder)holder, message);
	}

	@Override
	protected CommonViewHolder createViewHolder() {
		return createHolder();
	}
	
	protected ImgTextHolder createHolder(){
		return new ImgTextHolder();
	}
	
	/**
	 * Runs the base view setup first, then uses holder.contentView as the container for the
	 * inflated picture-and-text layout.
	 */
	protected void addContentView(View convertView,ImgTextHolder holder,ChatMessage message){
		
		super.bindViews(convertView, holder, message);
		
		LayoutInflater inflater = LayoutInflater.from(convertView.getContext());
		
		final View contentView = inflater.inflate(R.layout.message_content_imgtext, null);
		holder.picView = (ImageView)contentView.findViewById(R.id.ivPic);
		holder.contentView2 = (TextView)contentView.findViewById(R.id.tvContent);
		holder.clickView = contentView.findViewById(R.id.viewClick);
		// The content fills the container's width, sits at its top and is inset by 7 dp on each
		// side, converted to pixels for the screen density.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.TOP;
		lp.leftMargin = CommonUtils.dipToPixel(convertView.getContext(), 7);
		lp.rightMargin = CommonUtils.dipToPixel(convertView.getContext(), 7);
		holder.contentView.addView(contentView,lp);
		
	}
	
	@Override
	public boolean accepts(ChatMessage message) {
		// Takes only messages not from the local user; SelfImgTextViewProvider takes the sent ones
		// of the same type.
		return !message.isFromSelf() && message.getType() == 7;
	}

	/**
	 * Both visibility branches are set, so a holder reused for another row never keeps the
	 * previous row's click-area state.
	 */
	protected void bindContent(ImgTextHolder holder,ChatMessage message){
		holder.contentView2.setText(message.getContent());
		AppContext.loadImage(holder.picView, message.getUrl(), 0);
		// The click area is only shown when the message carries an event value
		if(TextUtils.isEmpty(message.getImgTextValue())){
			holder.clickView.setVisibility(View.GONE);
		}else{
			holder.clickView.setVisibility(View.VISIBLE);
		}
	}
}
