/*
 * Shows the recent-chat list in a pull-to-refresh screen and keeps it in step with
 * RecentChatManager through app events. Creation wires the adapter, list listeners and context
 * menu, then asks the manager to reload after 200 ms. RECENT_CHAT_CHANGED events replace the
 * adapter's data, throttled so that bursts end in a single delayed reload through run(). A long
 * press stores the chat as the temp object, which the context menu then reads to offer deletion.
 * Taps and avatar clicks go first to plugin click handlers and otherwise open the chat through
 * ImNavigator.
 */
package com.garbenor.im.recentchat;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.common.PullRefreshDataListener;
import com.garbenor.common.pulltorefresh.AdapterEmptyCondition;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.framework.core.AppContext;
import com.framework.core.BaseActivity;
import com.framework.core.EventCodes;
import com.framework.core.Request;
import com.garbenor.im.ui.ImNavigator;
import com.garbenor.im.ui.ImTitleHelper;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.library.R;

import java.util.Collection;
import java.util.List;

public class RecentChatActivity extends PullToRefreshActivity implements
		AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,OnChildViewClickListener,Runnable{
	
	protected RecentChatAdapter adapter;
	/**
	 * True while a delayed run() is pending, so a burst of change events posts at most one.
	 */
	private boolean refreshScheduled;
	/**
	 * Time of the last RECENT_CHAT_CHANGED event, whether or not its list was applied.
	 */
	private long lastLoadTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setLoadMoreEnabled(false);
		super.onCreate(savedInstanceState);
		
		new ImTitleHelper(this);
		
		pullToRefresh.setOnItemLongClickListener(this);
		// adapter is only assigned in onCreateAdapter, so that must already have run inside
		// super.onCreate, or this line throws.
		pullToRefresh.setEmptyCondition(new AdapterEmptyCondition(adapter));
		adapter.addListener(new PullRefreshDataListener(pullToRefresh));
		registerForContextMenu(getListView());
		
		loadMore();
		
		setEmptyText(R.string.no_result_recentchat);
		addEventListener(EventCodes.RECENT_CHAT_CHANGED);
		addEventListener(EventCodes.RECENT_CHAT_UPDATED);
		// The manager reload is deferred by 200 ms after creation instead of running inline.
		postDelayed2(new Runnable() {
			
			@Override
			public void run() {
				RecentChatManager.getInstance().loadRecentChats();
			}
		}, 200);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending throttled run() so it cannot touch the adapter after the screen is gone.
		removeCallbacks(this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams config) {
		super.onInitAttribute(config);
		config.layoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		adapter = createAdapter();
		adapter.setOnChildViewClickListener(this);
		return adapter;
	}

	protected RecentChatAdapter createAdapter() {
		return new RecentChatAdapter(this);
	}
	
	@Override
	public void onEventRunEnd(Request request) {
		super.onEventRunEnd(request);
		int code = request.getNumericCode();
		if(code == EventCodes.RECENT_CHAT_CHANGED){
			long currentTime = System.currentTimeMillis();
			// Updates arriving within 500 ms of each other are coalesced into one delayed reload
			if(currentTime - lastLoadTime > 500){
				@SuppressWarnings("unchecked")
				List<RecentChat> list = (List<RecentChat>) request.getParam(0);
				adapter.replaceAll(filterRecentChats(list));
			}else{
				if(refreshScheduled == false){
					refreshScheduled = true;
					postDelayed2(this, 500);
				}
			}
			
			// Set on every change event, even skipped ones: with events at 0, 300 and 600 ms, the
			// first is applied at once, the second posts run() for 800 ms, and the third finds it
			// already posted and is ignored.
			lastLoadTime = currentTime;
		}else if(code == EventCodes.RECENT_CHAT_UPDATED){
			adapter.notifyDataSetChanged();
		}else if(code == EventCodes.RECENT_CHAT_DELETED){
			// Clears the caches of any tasks registered under keys 1, 2 and 3 before redrawing, so
			// rows of the deleted chat do not reuse cached results.
			RecentChatAdapter.ViewHolderTask<?> task = adapter.getCallback(1);
			if(task != null){
				task.clearCache();
			}
			task = adapter.getCallback(2);
			if(task != null){
				task.clearCache();
			}
			task = adapter.getCallback(3);
			if(task != null){
				task.clearCache();
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs the throttled reload, taking the manager's current list rather than the list carried by
	 * any skipped event. It then clears the flag so the next burst can post again.
	 */
	@Override
	public void run() {
		List<RecentChat> list = RecentChatManager.getInstance().getRecentChats();
		adapter.replaceAll(filterRecentChats(list));
		refreshScheduled = false;
	}
	/**
	 * Hook returning the collection unchanged; subclasses may override it to narrow what the
	 * adapter shows, and both the immediate and the delayed paths use it.
	 */
	protected Collection<RecentChat> filterRecentChats(Collection<RecentChat> collection){
		return collection;
	}
	
	/**
	 * Remembers the pressed chat for onCreateContextMenu and returns false so the long press is
	 * not consumed and the registered context menu still opens.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof RecentChat){
			setTempObject((RecentChat)obj);
		}
		return false;
	}
	
	@Override
	public void onItemClicked(AdapterView<?> parent, Object obj, View view) {
		super.onItemClicked(parent, obj, view);
		if(obj instanceof RecentChat){
			openChat((RecentChat)obj);
		}
	}
	
	/**
	 * Plugins are asked in turn; the first that returns true handles the click and stops the rest,
	 * and ImNavigator opens the chat only when none does.
	 */
	protected void openChat(RecentChat recentChat){
		for(RecentChatClickHandler handler : AppContext.getPlugins(RecentChatClickHandler.class)){
			if(handler.onRecentChatClick(this, recentChat)){
				return;
			}
		}
		ImNavigator.launch(this, recentChat.getActivityType(), recentChat.getUserId(), recentChat.getName());
	}
	
	/**
	 * The delete entry, with id 1, is added only when a long press has stored a RecentChat as the
	 * temp object.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Object obj = getTempObject();
		if(obj != null && obj instanceof RecentChat){
			menu.setHeaderTitle(((RecentChat)obj).getName());
			menu.add(0, 1, 0, R.string.delete_record);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Deletes the stored chat in the manager, then pushes RECENT_CHAT_DELETED with its user
		// id, the event that onEventRunEnd answers by clearing task caches.
		if(item.getItemId() == 1){
			Object obj = getTempObject();
			if(obj != null && obj instanceof RecentChat){
				RecentChat recentChat = (RecentChat)obj;
				RecentChatManager.getInstance().deleteRecentChat(recentChat.getUserId());
				pushEvent(EventCodes.RECENT_CHAT_DELETED,new Object[]{recentChat.getUserId()});
			}
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object obj, int id, View view) {
		// Only the avatar view is handled; other child ids are ignored.
		if(id == R.id.ivAvatar){
			if(obj != null && obj instanceof RecentChat) {
				onAvatarClick((RecentChat)obj);
			}
		}
	}
	/**
	 * By default an avatar click behaves like a row tap; subclasses can override it to do
	 * something else.
	 */
	protected void onAvatarClick(RecentChat recentChat){
		openChat(recentChat);
	}
}
