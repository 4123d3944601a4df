/*
 * Binds RecentChat rows to list item views: an unread badge, avatar, name, formatted update time
 * and message text. Names and avatars go through a DisplayManager display group keyed by activity
 * type, and a loaded name is written back to RecentChatManager. Subclasses can register
 * ViewHolderTask loaders in callbacks per activity type. On each bind, the task for the row's type
 * loads and every other task is cancelled for that holder. formatTime picks a clock, month-day or
 * year-month-day format depending on how recent the timestamp is.
 */
package com.garbenor.im.recentchat;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.common.loader.AsyncLoader;
import com.framework.core.AppContext;
import com.framework.core.Person;
import com.garbenor.im.MessageTextFormatter;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.im.display.NameLoader;
import com.garbenor.im.ui.simpleimpl.SimpleListAdapter;
import com.garbenor.library.R;
import com.garbenor.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecentChatAdapter extends SimpleListAdapter {
	
	protected DisplayManager.DisplayGroup displayHelper; 
	/**
	 * Tasks keyed by activity type; this class never assigns it, so while it is null no tasks run
	 * and getCallback returns null.
	 */
	protected SparseArray<ViewHolderTask<?>> callbacks;
	
	private final static SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm",Locale.getDefault());
	/**
	 * Created lazily on first use, from patterns in the app's string resources.
	 */
	private static SimpleDateFormat mdFormat;
	private static SimpleDateFormat ymdFormat;
	
	public RecentChatAdapter(Context context) {
		super(context);
		
		displayHelper = DisplayManager.getInstance().createDisplayGroup();
		// When a contact's name loads for text displays of type 1, it is also stored through
		// RecentChatManager, so later rows and cursors carry it.
		displayHelper.addTextDisplayer(1, new NameLoader() {
			
			@Override
			public void onLoaded(TextView tv, String userId, Person contact) {
				super.onLoaded(tv, userId, contact);
				RecentChatManager.getInstance().updateName(userId, contact.getName());
			}
		});
	}
	
	public ViewHolderTask<?> getCallback(int type){
		return callbacks == null ? null : callbacks.get(type);
	}

	@Override
	protected View createItemView() {
		return LayoutInflater.from(context).inflate(R.layout.xlibrary_adapter_recentchat, null);
	}

	@Override
	protected SimpleViewHolder onCreateViewHolder() {
		return createViewHolder();
	}
	
	protected ViewHolder createViewHolder(){
		return new ViewHolder();
	}
	
	@Override
	protected void bindHolder(SimpleViewHolder holder, View view) {
		bindViews((ViewHolder)holder, view);
	}
	
	protected void bindViews(ViewHolder holder,View view){
		holder.avatar = (ImageView)view.findViewById(R.id.ivAvatar);
		holder.name = (TextView)view.findViewById(R.id.tvName);
		holder.time = (TextView)view.findViewById(R.id.tvTime);
		holder.message = (TextView)view.findViewById(R.id.tvMessage);
		holder.number = (TextView)view.findViewById(R.id.tvNumber);
		// The adapter itself listens for avatar clicks.
		holder.avatar.setOnClickListener(this);
	}

	@Override
	protected void setHolderTag(SimpleViewHolder holder, Object obj) {
		bindExtra((ViewHolder)holder,obj);
	}
	protected void bindExtra(ViewHolder holder,Object extraObject) {
	}

	@Override
	protected void bindItem(SimpleViewHolder holder, Object obj, int position) {
		bindItem((ViewHolder)holder, (RecentChat)obj, position);
	}
	
	protected void bindItem(ViewHolder holder,RecentChat recentChat,int position){
		// Tags the avatar with its chat so a click on it can be tied to this row.
		holder.avatar.setTag(recentChat);
		bindRecentChat(holder, recentChat);
	}
	
	protected void bindRecentChat(ViewHolder holder,RecentChat recentChat){
		int count = recentChat.getUnreadCount();
		// A count of zero or less hides the badge entirely instead of showing "0".
		if(count > 0){
			holder.number.setVisibility(View.VISIBLE);
			holder.number.setText(String.valueOf(count));
		}else{
			holder.number.setVisibility(View.GONE);
		}
		bindAvatar(holder.avatar, recentChat);
		bindNameView(holder.name, recentChat);
		holder.time.setText(formatTime(recentChat.getUpdateTime()));
		holder.message.setText(MessageTextFormatter.format(recentChat.getContent()));
		
		// Tasks registered for the chat's activity type load into the holder; all others are cancelled
		if(callbacks != null){
			int size = callbacks.size();
			int activityType = recentChat.getActivityType();
			for(int i=0;i<size;i++){
				// Because holders are recycled, tasks of other types are cancelled so they cannot
				// fill this row; with tasks under keys 2 and 3, a type-2 chat loads task 2 and
				// cancels task 3.
				ViewHolderTask task = callbacks.valueAt(i);
				if(activityType == callbacks.keyAt(i)){
					task.load(holder,recentChat);
				}else{
					task.cancel(holder);
				}
			}
		}
	}
	
	protected void bindNameView(TextView tv,RecentChat recentChat){
		displayHelper.showText(tv, recentChat.getUserId(), recentChat.getName(), recentChat.getActivityType());
	}
	
	protected void bindAvatar(ImageView avatar,RecentChat recentChat){
		displayHelper.showImage(avatar, recentChat.getUserId(),recentChat.getActivityType());
	}
	
	/**
	 * A time of 0 gives an empty string. Today gives, say, "9:05"; earlier this year gives the
	 * month-day resource format; older times give year-month-day. If formatting throws, the result
	 * is null.
	 */
	public static String formatTime(long time){
		if(time == 0){
			return "";
		}
		
		String text = null;
		try {
			Date date = new Date(time);
			if(DateUtils.isToday(time)){
				text = timeFormat.format(date);
			}else{
				if(DateUtils.isThisYear(time)){
					if(mdFormat == null){
						mdFormat = new SimpleDateFormat(AppContext.getApplication().getString(R.string.dateformat_md),Locale.getDefault());
					}
					text = mdFormat.format(date);
				}else{
					if(ymdFormat == null){
						ymdFormat = new SimpleDateFormat(AppContext.getApplication().getString(R.string.dateformat_ymd),Locale.getDefault());
					}
					text = ymdFormat.format(date);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
	
	/**
	 * Views filled once in bindViews and reused for every row bound to this holder.
	 */
	public static class ViewHolder extends SimpleViewHolder {
		public ImageView avatar;
		public TextView name;
		public TextView time;
		public TextView message;
		public TextView number;
	}
	
	/**
	 * Async loader taking a view holder and a RecentChat and producing a Result, registered in
	 * callbacks per activity type.
	 */
	public static abstract class ViewHolderTask<Result> extends AsyncLoader<RecentChatAdapter.ViewHolder, RecentChat, Result>{
		
	}
}
