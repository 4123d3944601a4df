package com.garbenor.common;

import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshController;

/**
 * Shows a list screen's empty state or its rows whenever the adapter's list changes.
 */
public class PullRefreshDataListener implements ListDataAdapter.ListChangeListener {

	private final PullToRefreshController<?> controller;

	public PullRefreshDataListener(PullToRefreshController<?> controller) {
		this.controller = controller;
	}

	@Override
	public void onListChanged(ListDataAdapter<?> adapter) {
		controller.updateEmptyState();
	}
}
