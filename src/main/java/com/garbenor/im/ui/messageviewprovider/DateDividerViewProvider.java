/*
 * Renders a divider row showing a message's send time, for messages of type 0. A message from
 * today shows HH:mm, prefixed with the today string unless relative dates are on. With relative
 * dates on, a message from yesterday shows the yesterday string plus HH:mm. Everything else goes
 * through formatDate.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.framework.core.AppContext;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ui.ChatItemProvider;
import com.garbenor.library.R;
import com.garbenor.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 显示时间
 */
public class DateDividerViewProvider extends ChatItemProvider{
	
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	private static SimpleDateFormat cachedFormat;
	
	private boolean relativeDates;
	
	/**
	 * Returns this so the setting can be chained after construction; it is off by default.
	 */
	public DateDividerViewProvider setRelativeDates(boolean pBoolean){
		relativeDates = pBoolean;
		return this;
	}

	@Override
	public boolean accepts(ChatMessage message) {
		return message.getType() == 0;
	}

	@Override
	public View getView(ChatMessage message, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_time, null);
		}
		final TextView timeTextView = (TextView)convertView.findViewById(R.id.tvGroupTime);
		Date date = new Date(message.getSendTime());
		if(DateUtils.isToday(message.getSendTime())){
			if(relativeDates){
				timeTextView.setText(timeFormat.format(date));
			}else{
				timeTextView.setText(parent.getContext().getString(R.string.today)+"  "+timeFormat.format(date));
			}
		} else if (relativeDates&&DateUtils.isYesterday(message.getSendTime())) {
			timeTextView.setText(parent.getContext().getString(R.string.yesterday)+"  "+timeFormat.format(date));
		} else {
			timeTextView.setText(formatDate(date));
		}
		return convertView;
	}
	
	/**
	 * The pattern comes from a string resource on first use and is then cached in a static field
	 * shared by every instance.
	 */
	protected String formatDate(Date date){
		if(cachedFormat == null){
			cachedFormat = new SimpleDateFormat(AppContext.getApplication().getString(R.string.dateformat_mdhm), Locale.getDefault());
		}
		return cachedFormat.format(date);
	}

}
