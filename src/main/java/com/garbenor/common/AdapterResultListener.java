package com.garbenor.common;

import com.framework.core.EventBase;
import com.framework.core.Request;
import com.garbenor.adapter.ListDataAdapter;

import java.util.List;

/**
 * Puts the list that a successful request found into the adapter, in place of its rows.
 */
public class AdapterResultListener implements EventBase.EventRunEndListener {

	private final ListDataAdapter<?> adapter;

	public AdapterResultListener(ListDataAdapter<?> adapter) {
		this.adapter = adapter;
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void onEventRunEnd(Request request) {
		List list = request.findResult(List.class);
		if (request.isSuccess() && list != null) {
			((ListDataAdapter) adapter).replaceAll(list);
		}
	}
}
