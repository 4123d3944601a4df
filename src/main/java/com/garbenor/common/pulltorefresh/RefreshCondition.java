package com.garbenor.common.pulltorefresh;

/**
 * SimplePullToRefreshActivity passes itself to the controller as its empty condition.
 */
public interface RefreshCondition {
	public boolean isListEmpty(PullToRefreshController<?> ptr);
}
