/*
 * Renders type 1 messages from other users as a text bubble. bindViews, run once per new row, adds
 * a TextView into the common content frame and caps its width. bind, run on every getView, shows
 * either a drawable chosen by the configured scroll handlers or the formatted text, with its links
 * swapped for MyUrlSpan. MyUrlSpan uses the activity given to the constructor to open web links.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.utils.CommonUtils;
import com.framework.core.AppContext;
import com.framework.core.ToastUtil;
import com.garbenor.im.MessageTextFormatter;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ui.ChatConfig;
import com.garbenor.im.ui.ScrollHandler;
import com.garbenor.library.R;

public class TextViewLeftProvider extends CommonMessageViewProvider<TextViewLeftProvider.TextViewHolder>{

	private Activity activity;
	
	public TextViewLeftProvider(Activity pActivity){
		activity = pActivity;
	}

	@Override
	public boolean accepts(ChatMessage message) {
		return message.getType() == 1 && message.isFromSelf() == false;
	}
	
	@Override
	protected void bindViews(View convertView,TextViewHolder holder,ChatMessage message){
		super.bindViews(convertView, holder, message);
		Context context = convertView.getContext();
		holder.textView = (TextView)LayoutInflater.from(context).inflate(R.layout.message_content_text, null);
		// Left non-clickable so it does not take the taps meant for the content frame's listeners.
		holder.textView.setClickable(false);
		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		holder.contentView.addView(holder.textView, params);
		int dim = context.getResources().getDimensionPixelSize(R.dimen.chat_avatar_size);
		
		// The width cap is the screen width minus two avatar sizes minus 52dp. For example, a 1080
		// px screen with 120 px avatars and 52dp at 3x density (156 px) gives 1080-240-156 = 684
		// px.
		holder.textView.setMaxWidth(AppContext.getScreenWidth()-(dim*2)-CommonUtils.dipToPixel(context, 52));
	}
	
	@Override
	protected TextViewHolder createViewHolder() {
		return new TextViewHolder();
	}
	
	@Override
	protected void bind(TextViewHolder holder,ChatMessage message){
		String content = message.getContent();
		Drawable dr = null;
		// The first enabled handler that returns a drawable for the content wins; later handlers
		// are not asked.
		for(ScrollHandler sh:ChatConfig.scrollHandlers){
			if(sh.isEnabled()){
				dr = sh.getDrawable(content);
				if(dr != null){
					break;
				}
			}
		}
		if(dr != null){
			// A matched drawable replaces both the text and the bubble background.
			holder.textView.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
			holder.textView.setText(null);
			holder.contentView.setBackgroundResource(0);
		}else{
			// Clearing the compound drawable matters on recycled rows that previously showed one.
			holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			SpannableStringBuilder ssb = MessageTextFormatter.format(message.getContent());
			holder.textView.setText(ssb);
			holder.contentView.setBackgroundResource(message.isFromSelf()?
					R.drawable.chat_bubble_right:R.drawable.chat_bubble_left);
			// Each URLSpan is replaced by a MyUrlSpan over the same range, which only happens when
			// the displayed text is Spannable.
			final URLSpan[] urls = holder.textView.getUrls();
			if(urls != null){
				CharSequence cs = holder.textView.getText();
				if(cs instanceof Spannable){
					Spannable spannable = (Spannable)cs;
					for(URLSpan us : urls){
						spannable.setSpan(new MyUrlSpan(us.getURL()), spannable.getSpanStart(us), spannable.getSpanEnd(us), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						spannable.removeSpan(us);
					}
				}
			}
		}
		holder.textView.requestLayout();
	}
	
	protected static class TextViewHolder extends CommonViewHolder{
		public TextView textView;
	}
	
	private class MyUrlSpan extends URLSpan{

		public MyUrlSpan(String url) {
			super(url);
		}

		@Override
		public void onClick(View widget) {
			// Links starting with "http" open in ChatConfig.webActivityClass when it is set.
			// Otherwise the default handler is used, with a toast if it throws. For other links,
			// failures are ignored.
			if(getURL().startsWith("http")){
				if(ChatConfig.webActivityClass == null){
					try{
						super.onClick(widget);
					}catch (Exception e) {
						ToastUtil.getInstance(widget.getContext()).show(R.string.toast_no_browser);
					}
				}else{
					Intent intent = new Intent(activity,ChatConfig.webActivityClass);
					intent.putExtra("url", getURL());
					intent.putExtra("hastab", true);
					activity.startActivity(intent);
				}
			}else{
				try{
					super.onClick(widget);
				}catch (Exception e) {
				}
			}
		}
		
	}
}
