/*
 * Shows the recent-chat list on a pull-to-refresh screen and keeps it in step with
 * RecentChatManager through framework events. onCreate wires the adapter built by onCreateAdapter
 * into the list and registers for change and refresh events. It then asks the manager to load
 * chats after a short delay. Change events land in onEventRunEnd, which replaces the adapter's
 * contents either at once or through a delayed run(). Row and avatar taps go to openRecord, and a
 * long press stores the chat so onCreateContextMenu can offer a delete item with id 1.
 */
package com.rensatro.took.im.activity;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.rensatro.took.R;
import com.rensatro.took.im.RecentChatAdapter;
import com.rensatro.took.skinextra.ISkinPullToRefreshActivity;
import com.garbenor.common.PullRefreshDataListener;
import com.garbenor.common.pulltorefresh.AdapterEmptyCondition;
import com.framework.core.AppContext;
import com.framework.core.BaseActivity;
import com.framework.core.EventCodes;
import com.framework.core.Request;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatClickHandler;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.ImTitleHelper;
import com.garbenor.im.ui.ImNavigator;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;

import java.util.Collection;
import java.util.List;

public class RecentChatActivity extends ISkinPullToRefreshActivity
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OnChildViewClickListener, Runnable {

	/**
	 * Set by onCreateAdapter during super.onCreate; every later use in this class assumes it is
	 * non-null.
	 */
	protected RecentChatAdapter adapter;

	/**
	 * True while a merged run() is queued, so a burst of change events posts at most one.
	 */
	private boolean refreshPending;
	/**
	 * Time of the last RECENT_CHAT_CHANGED event in milliseconds; it starts at 0, so the first
	 * event always refreshes immediately.
	 */
	private long lastRefreshTime;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setLoadMoreEnabled(false);
		super.onCreate(savedInstanceState);
		
		new ImTitleHelper(this);
		// Long presses only record the chat, and onItemLongClick returns false so the context menu
		// registered below can still open.
		pullToRefresh.setOnItemLongClickListener(this);
		// adapter is only assigned in onCreateAdapter, so that must have run inside super.onCreate
		// before this line, or adapter is null here.
		pullToRefresh.setEmptyCondition(new AdapterEmptyCondition(adapter));
		adapter.addListener(new PullRefreshDataListener(pullToRefresh));
		registerForContextMenu(getListView());

		loadMore();
		setEmptyText(R.string.no_result_recentchat);
		addEventListener(EventCodes.RECENT_CHAT_CHANGED);
		addEventListener(EventCodes.RECENT_CHAT_REFRESH);
		
		// The manager load is posted 200 ms later, after both event listeners above are in place.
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
		// Uses this activity as the runnable key, the same one posted for the merged refresh in
		// onEventRunEnd.
		removeCallbacks(this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams attribute) {
		super.onInitAttribute(attribute);
		attribute.layoutId = R.layout.activity_pulltorefresh;
	}
	
	/**
	 * Besides returning the adapter, this stores it in the field and routes child-view clicks such
	 * as the avatar back to onChildViewClicked.
	 */
	@Override
	public ListAdapter onCreateAdapter() {
		adapter = createAdapter();
		adapter.setOnChildViewClickListener(this);
		return adapter;
	}
	
	/**
	 * Hook for subclasses that need a different RecentChatAdapter.
	 */
	protected RecentChatAdapter createAdapter(){
		return new RecentChatAdapter(this);
	}
	
	@Override
	public void onEventRunEnd(Request request) {
		super.onEventRunEnd(request);
		int n = request.getNumericCode();
		if (n == EventCodes.RECENT_CHAT_CHANGED) {
			// Updates arriving within 500 ms of the last one are merged into a single delayed run()
			long now = System.currentTimeMillis();
			// Example: events at 1000 and 1300 ms. The first replaces the list from its own
			// parameter; the second is within 500 ms and queues run() for about 1800 ms, which
			// then reads the manager's current list instead of the event's.
			if (now - lastRefreshTime > 500) {
				List<RecentChat> list = (List<RecentChat>) request.getParam(0);
				adapter.replaceAll(filterRecords(list));
			} else if (!refreshPending){
				refreshPending = true;
				postDelayed2(this, 500);
			}
			// Updated on every change event, so a steady stream of close events keeps queuing
			// refreshes rather than applying them directly.
			lastRefreshTime = now;
		}else if(n == EventCodes.RECENT_CHAT_REFRESH){
			adapter.notifyDataSetChanged();
		}else if(n == EventCodes.CHAT_RECORD_DELETED){
			// Results cached by the load tasks for keys 1 to 3 are dropped before the list is redrawn.
			RecentChatAdapter.RecentChatTask<?> task = adapter.getTask(1);
			if(task != null){
				task.clearCache();
			}
			task = adapter.getTask(2);
			if(task != null){
				task.clearCache();
			}
			task = adapter.getTask(3);
			if(task != null){
				task.clearCache();
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void run() {
		// Reads the manager's whole list, so after any number of merged events the newest state is
		// shown.
		List<RecentChat> list = RecentChatManager.getInstance().getRecentChats();
		adapter.replaceAll(filterRecords(list));
		refreshPending = false;
	}
	
	/**
	 * Identity hook applied on both refresh paths; subclasses can override it to hide records.
	 */
	protected Collection<RecentChat> filterRecords(Collection<RecentChat> list){
		return list;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object object = parent.getItemAtPosition(position);
		if (object != null && object instanceof RecentChat) {
			// Remembered for the context menu
			setTempObject(object);
		}
		return false;
	}

	@Override
	public void onItemClicked(AdapterView<?> parent, Object object, View view) {
		super.onItemClicked(parent, object, view);
		if (object instanceof RecentChat) {
			openRecord((RecentChat) object);
		}
	}

	protected void openRecord(RecentChat recentChat) {
		// Plugin handlers are asked in turn; the first to return true takes over, and ImNavigator
		// is not called.
		Collection<RecentChatClickHandler> collection = AppContext.getPlugins(RecentChatClickHandler.class);
		for (RecentChatClickHandler handler : collection) {
			if (handler.onRecentChatClick(this, recentChat)) {
				return;
			}
		}
		ImNavigator.launch(this, recentChat.getActivityType(), recentChat.getUserId(), recentChat.getName());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		Object obj = getTempObject();
		if (obj != null && obj instanceof RecentChat) {
			RecentChat chat = (RecentChat) obj;
			menu.setHeaderTitle(chat.getName());
			// Item id 1 is the delete entry that TKRecentChatActivity.onContextItemSelected acts
			// on.
			menu.add(0, 1, 0, R.string.delete_record);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object obj, int id, View view) {
		// Only the avatar child view is handled; other child ids are ignored.
		if (id == R.id.ivAvatar && obj != null) {
			if (obj instanceof RecentChat) {
				onAvatarClick((RecentChat) obj);
			}
		}
	}

	/**
	 * Hook for avatar taps; by default it opens the chat just like a row tap.
	 */
	protected void onAvatarClick(RecentChat chat) {
		openRecord(chat);
	}
}
