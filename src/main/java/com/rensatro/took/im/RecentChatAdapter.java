/*
 * Adapter for the recent-chat list, with an avatar, name, time, last-message preview and unread
 * badge on each row. Names and avatars are resolved through a DisplayGroup whose displayers are
 * registered under key 1. Its name loader also passes each resolved name back to
 * RecentChatManager. The base adapter's untyped hooks are forwarded to typed methods on
 * RecentChatViewHolder that subclasses can override. When extraTasks is set, each row starts the
 * task keyed by its activity type and cancels the others, so a recycled row drops work begun for
 * its previous item.
 */
package com.rensatro.took.im;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.R;
import com.garbenor.common.loader.AsyncLoader;
import com.framework.core.AppContext;
import com.framework.core.Person;
import com.garbenor.im.MessageTextFormatter;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.im.display.NameLoader;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.simpleimpl.SimpleListAdapter;
import com.garbenor.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class RecentChatAdapter extends SimpleListAdapter{

	/**
	 * timeFormat is built up front. The two date formats are created on first use from string
	 * resources, because they need the application context.
	 */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
	private static SimpleDateFormat dateFormatMd;
	private static SimpleDateFormat dateFormatYmd;

    protected DisplayManager.DisplayGroup messageRenderers;
	protected SparseArray<RecentChatTask<?>> extraTasks;

	public RecentChatAdapter(Context context){
		super(context);
		messageRenderers = DisplayManager.getInstance().createDisplayGroup();
		messageRenderers.addTextDisplayer(1, new NameLoader(){

			@Override
			public void onLoaded(TextView v, String text, Person person) {
				super.onLoaded(v, text, person);
				// Once a name has loaded, RecentChatManager is updated with the loader's text key
				// and the person's name, as well as the view being filled.
				RecentChatManager.getInstance().updateName(text, person.getName());
			}

		});
		messageRenderers.addImageDisplayer(1, new AvatarLoader());
	}

    @Override
	protected void bindHolder(SimpleListAdapter.SimpleViewHolder holderBase, View convertView) {
		// These casts hold because onCreateViewHolder returns newViewHolder, so a subclass
		// overriding newViewHolder must still return a RecentChatViewHolder.
		initHolder((RecentChatViewHolder)holderBase, convertView);
	}

	@Override
	protected void setHolderTag(SimpleListAdapter.SimpleViewHolder holderBase, Object item) {
		bindObject((RecentChatViewHolder)holderBase, item);
	}

	@Override
	protected void bindItem(SimpleListAdapter.SimpleViewHolder holderBase, Object item, int position) {
		bindItemAt((RecentChatViewHolder)holderBase, (RecentChat)item, position);
	}
	
	@Override
	protected SimpleListAdapter.SimpleViewHolder onCreateViewHolder() {
		return newViewHolder();
	}

	public RecentChatTask<?> getTask(int activityType) {
		// Returns null when no tasks are set, or when none is keyed by the given activity type.
		return extraTasks == null ? null : extraTasks.get(activityType);
	}

	@Override
	protected View createItemView() {
		return LayoutInflater.from(context).inflate(R.layout.adapter_recentchat, null);
	}

	protected RecentChatViewHolder newViewHolder() {
		return new RecentChatViewHolder();
	}

	protected void initHolder(RecentChatViewHolder holder, View view) {
		holder.avatar = (ImageView) view.findViewById(R.id.ivAvatar);
		holder.nameView = (TextView) view.findViewById(R.id.tvName);
		holder.timeView = (TextView) view.findViewById(R.id.tvTime);
		holder.messageView = (TextView) view.findViewById(R.id.tvMessage);
		holder.itemView =  view.findViewById(R.id.itemView);
		// The adapter handles avatar taps itself, and bindItemAt tags the avatar with its
		// RecentChat, so the click handler can recover the row's item.
		holder.avatar.setOnClickListener(this);

        // The badge is bound to the whole row and configured once per holder; each bind then only
        // updates its count.
        holder.badge = new QBadgeView(context).bindTarget(holder.itemView);
        holder.badge.b(Gravity.BOTTOM|Gravity.END);
        holder.badge.a(12.0F,true);
        holder.badge.b(3.0F,true);
        holder.badge.setGravityOffset(15.0F,20.0F,true);
	}

	/**
	 * Empty hook reached from setHolderTag, left for subclasses that attach item data.
	 */
	protected void bindObject(RecentChatViewHolder holder, Object object) {
		
	}
	
	protected void bindItemAt(RecentChatViewHolder holder, RecentChat item, int position){
		// The tag is refreshed on every bind, so a recycled avatar always points at its current
		// item.
		holder.avatar.setTag(item);
		bindItem(holder, item);
	}

	protected void bindItem(RecentChatViewHolder holder, RecentChat item) {
		int unreadCounts = item.getUnreadCount();

        holder.badge.a(unreadCounts);

		renderAvatar(holder.avatar, item);
		renderName(holder.nameView, item);
		holder.timeView.setText(formatTime(item.getUpdateTime()));
		holder.messageView.setText(MessageTextFormatter.format(item.getContent()));

		// Every task is visited on each bind. For example, with tasks keyed 4 and 100 and a row of
		// type 4, task 4 loads and task 100 cancels on this holder.
		if(extraTasks != null){
			int size = extraTasks.size();
			int activityType = item.getActivityType();
			for(int i = 0;i < size;++i){
				RecentChatTask task = extraTasks.valueAt(i);
				if(activityType == extraTasks.keyAt(i)){
					task.load(holder, item);
				}else{
					task.cancel(holder);
				}
			}
		}
	}

	protected void renderName(TextView nameView, RecentChat item) {
		messageRenderers.showText(nameView, item.getUserId(), item.getName(), item.getActivityType());
	}
	
	protected void renderAvatar(ImageView avatarView, RecentChat item) {
		messageRenderers.showImage(avatarView, item.getUserId(), item.getActivityType());
	}
	

	public static String formatTime(long createtime){
		// A time of zero means none is recorded and gives an empty string.
		if(createtime == 0){
			return "";
		}
		String finalString = null;
		try{
			Date chatTime = new Date(createtime);
			// Today's times show as hours and minutes, such as 9:05; earlier dates this year use
			// the month-day pattern; older ones use the year-month-day pattern.
			if(DateUtils.isToday(createtime)){
				finalString = timeFormat.format(chatTime);
			}else if(DateUtils.isThisYear(createtime)){
				if(dateFormatMd == null){
					dateFormatMd = new SimpleDateFormat(AppContext.getApplication()
							.getString(R.string.dateformat_md), Locale.getDefault());
				}
				finalString = dateFormatMd.format(chatTime);
			}else{
				if(dateFormatYmd == null){
					dateFormatYmd = new SimpleDateFormat(AppContext.getApplication()
							.getString(R.string.dateformat_ymd), Locale.getDefault());
				}
				finalString = dateFormatYmd.format(chatTime);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return finalString;
	}

	public static class RecentChatViewHolder extends SimpleListAdapter.SimpleViewHolder{
		public ImageView avatar;
		public TextView nameView;
		public TextView timeView;
		public TextView messageView;

        /**
         * Package-private; initHolder sets it as the badge target.
         */
        View itemView;

        Badge badge;
	}
	
	/**
	 * Base type for entries in extraTasks; bindItem calls load on the task that matches a row's
	 * activity type and cancel on every other task.
	 */
	public static abstract class RecentChatTask<Result> extends AsyncLoader<RecentChatViewHolder, RecentChat, Result>{

	}

}
