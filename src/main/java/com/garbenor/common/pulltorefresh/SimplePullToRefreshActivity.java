/*
 * Pull-to-refresh activity that keeps its items in a list and serves as its own empty-list test,
 * which subclasses implement.
 */
package com.garbenor.common.pulltorefresh;

import android.os.Bundle;

import java.util.ArrayList;

public abstract class SimplePullToRefreshActivity<T> extends PullToRefreshActivity
	implements RefreshCondition{

	protected ArrayList<T> items = new ArrayList<T>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so it follows plugin attachment and onSetup.
		pullToRefresh.setEmptyCondition(this);
	}
}
