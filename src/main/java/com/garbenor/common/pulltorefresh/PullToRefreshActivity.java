/*
 * Base activity that hands list, adapter, refresh and request handling to a pull-to-refresh
 * controller, and receives its callbacks through empty hooks that subclasses override. onCreate
 * registers the activity as the controller's click listener, adapter factory, refresh callback and
 * event listener, lets refresh plugins attach, runs onSetup, and then registers the controller as
 * a plugin. Item clicks pass through interceptor plugins before reaching onItemClicked. The public
 * helpers mostly delegate straight to the controller.
 */
package com.garbenor.common.pulltorefresh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.adapter.ListenableAdapter;
import com.garbenor.adapter.wrapper.RefreshAdapter;
import com.framework.core.ActivityPlugin;
import com.framework.core.LoadMoreAdapter;
import com.framework.core.AppDelegate;
import com.framework.core.BaseActivity;
import com.framework.core.Request;

public abstract class PullToRefreshActivity extends BaseActivity 
	implements LoadMoreAdapter.Callback,
	AdapterView.OnItemClickListener,
	AdapterProvider,
	PullToRefreshController.RefreshListener,
	PullToRefreshController.RequestEventListener{
	
	/**
	 * Built during field initialization, before any subclass constructor body or subclass field
	 * initializer runs, so an override of createRefreshDelegate cannot rely on subclass fields.
	 */
	protected PullToRefreshController<BaseActivity> pullToRefresh = createRefreshDelegate();
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Wired before the plugins attach, so each plugin receives a controller that already
		// reports to this activity.
		pullToRefresh.setOnItemClickListener(this)
			.setAdapterFactory(this)
			.setRefreshCallback(this)
			.addEventListener(this);
		for(RefreshPlugin plugin:getPlugins(RefreshPlugin.class)){
			plugin.onAttach(pullToRefresh);
		}
		onSetup();
		// Registered only after onSetup, so changes made there are already in place at
		// registration.
		registerPlugin(pullToRefresh);
	}
	
	protected void onSetup() {
		
	}

	protected PullToRefreshController<BaseActivity> createRefreshDelegate(){
		return AppDelegate.getInstance().createRefreshHandler();
	}
	
	@Override
	public LoadMoreAdapter createAdapterWrapper(ListAdapter adapter) {
		return new LoadMoreAdapter(this, adapter);
	}
	
	@Override
	public ListenableAdapter wrapAdapter(BaseAdapter adapter) {
		// Returns null when pulling is turned off, so callers must handle a missing wrapper.
		return pullToRefresh.pullEnabled?new RefreshAdapter(adapter):null;
	}
	
	public final void refresh(){
		pullToRefresh.invalidateListViews();
	}
	
	public final ListView getListView(){
		return pullToRefresh.getListView();
	}
	
	public void disableRefresh(){
		pullToRefresh.setEnabled(false);
	}
	
	public void setLoadMoreEnabled(boolean enabled){
		pullToRefresh.setLoadMoreDisabled(!enabled);
	}
	
	public final void scrollToPosition(int resId){
		pullToRefresh.scrollToPosition(resId);
	}
	
	public final void postDelayed2(Runnable run,long delay){
		pullToRefresh.postDelayedRunnable(run,delay);
	}
	
	public final void removeCallbacks(Runnable run){
		pullToRefresh.removeRunnable(run);
	}
	
	public final void startRefresh(){
		pullToRefresh.refresh();
	}
	public final void loadMore(){
		pullToRefresh.resetState();
	}
	
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onRefreshEnd() {
		
	}
	
	@Override
	public void onAdapterAttached(LoadMoreAdapter adapterWrapper) {
		
	}
	
	public void showMessage(int msgId,Object... params) {
		pullToRefresh.startRequestById(msgId, params);
	}
	
	public void showMessageQuietly(int msgId,Object... params) {
		pullToRefresh.loadMoreRequestById(msgId, params);
	}
	
	@Override
	public void onRequestSuccess(Request request) {
		
	}
	@Override
	public void onRequestFinished(Request request) {
		
	}
	@Override
	public void onLoadMoreResult(Request request) {
		
	}
	@Override
	public void onRefreshResult(Request request) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items are looked up by position, and a null item is ignored: neither the interceptors
		// nor onItemClicked are called.
		Object obj = parent.getItemAtPosition(position);
		if(obj != null){
			// Interceptors are asked in the order getPlugins returns them, and the first to return
			// true ends handling of the click.
			for(ItemClickInterceptor interceptor:getPlugins(ItemClickInterceptor.class)){
				if(interceptor.interceptItemClick(parent, obj, view)){
					return;
				}
			}
			onItemClicked(parent, obj, view);
		}
	}
	
	public void onItemClicked(AdapterView<?> parent,Object obj,View view){
		
	}
	
	public void setEmptyText(int resId) {
		// Resolves the string resource, then shows it as the loading view's message.
		setEmptyText(getString(resId));
	}

	public void setEmptyText(String string) {
		pullToRefresh.getLoadingView().setMessage(string);
	}
	
	protected final void showEmptyView(){
		pullToRefresh.showEmptyState();
	}
	protected final void hideEmptyView(){
		pullToRefresh.showContentState();
	}
	
	public static interface RefreshPlugin extends ActivityPlugin{
		void onAttach(PullToRefreshController<?> ptr);
	}
}
