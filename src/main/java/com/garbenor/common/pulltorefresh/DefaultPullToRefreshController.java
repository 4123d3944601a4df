/*
 * On attach, moves the list view into a new SwipeRefreshLayout placed at the list's old index with
 * the list's old layout params. It then sets the adapter and click listener and schedules the
 * first refresh. A pull calls doRefresh; onPullRefresh shows the spinner and notifies, and
 * stopLoading ends it once.
 */
package com.garbenor.common.pulltorefresh;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.ListView;

import com.framework.core.BaseActivity;
import com.garbenor.library.R;

/**
 * The list screens' controller: the layout's ListView (id lv) inside a SwipeRefreshLayout that is
 * pulled to refresh. The first refresh starts refreshDelay ms after attach.
 */
public class DefaultPullToRefreshController<T extends BaseActivity> extends PullToRefreshController<T>
		implements SwipeRefreshLayout.OnRefreshListener {

	private ListView listView;
	private SwipeRefreshLayout swipeLayout;
	private boolean refreshing;

	@Override
	protected void onAttach(T activity) {
		listView = (ListView) activity.findViewById(R.id.lv);
		ViewGroup parent = (ViewGroup) listView.getParent();
		int index = parent.indexOfChild(listView);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The list is removed first so it can be added to the swipe layout, since a view can have
		// only one parent.
		parent.removeViewAt(index);
		swipeLayout = new SwipeRefreshLayout(activity);
		swipeLayout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		parent.addView(swipeLayout, index, params);
		swipeLayout.setOnRefreshListener(this);
		// Pulling works only while both the controller and pull are enabled.
		swipeLayout.setEnabled(enabled && pullEnabled);
		super.onAttach(activity);
		if (loadMoreWrapper != null) {
			// The decorated adapter, when set, is the one shown; without a load-more wrapper no
			// adapter is set here.
			listView.setAdapter(decorAdapter != null ? decorAdapter : loadMoreWrapper);
		}
		if (itemClickListener != null) {
			listView.setOnItemClickListener(itemClickListener);
		}
		postDelayedRunnable(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		}, refreshDelay);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (swipeLayout != null) {
			swipeLayout.setEnabled(enabled && pullEnabled);
		}
	}

	@Override
	public void onRefresh() {
		doRefresh();
	}

	@Override
	public ListView getListView() {
		return listView;
	}

	/**
	 * A refresh without the pull view (pull disabled) only reloads the list.
	 */
	@Override
	public boolean isLoadMoreMode() {
		return !pullEnabled;
	}

	@Override
	public void stopLoading() {
		// Only acts while refreshing, so repeated calls report the finish once.
		if (refreshing) {
			resetState();
			notifyRefreshFinished();
		}
	}

	@Override
	public void resetState() {
		refreshing = false;
		// Uses swipeLayout, so it must not run before onAttach.
		swipeLayout.setRefreshing(false);
	}

	@Override
	public void onPullRefresh() {
		refreshing = true;
		swipeLayout.setRefreshing(true);
		notifyRefreshListener();
		// With no request pending, nothing else would end the refresh, so it is stopped at once.
		if (hasNoPendingRequests()) {
			stopLoading();
		}
	}

	@Override
	public boolean isRefreshing() {
		return refreshing;
	}
}
