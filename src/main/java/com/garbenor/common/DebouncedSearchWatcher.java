package com.garbenor.common;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.framework.core.BaseActivity;
import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshController;

/**
 * Searches as the user types: DELAY ms after the last change the host's request runs with the
 * converted query; clearing the box empties the result list.
 */
public class DebouncedSearchWatcher implements TextWatcher, Runnable {

	public static final long DELAY = 500;

	public interface QueryConverter {
		/** The request parameter for the typed query. */
		Object convert(String query);
	}

	public interface SearchHost {
		/** The name of the search request. */
		String getText();

		/** The adapter emptied when the query is cleared. */
		ListDataAdapter<?> getEmptyAdapter();
	}

	private final PullToRefreshController<?> controller;
	private final SearchHost host;
	private final EditText editText;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private QueryConverter converter;
	private BaseActivity activity;
	private boolean enabled = true;

	public DebouncedSearchWatcher(PullToRefreshController<?> controller, SearchHost host, EditText editText) {
		this.controller = controller;
		this.host = host;
		this.editText = editText;
		editText.addTextChangedListener(this);
	}

	public DebouncedSearchWatcher setConverter(QueryConverter converter) {
		this.converter = converter;
		return this;
	}

	/**
	 * A disabled watcher starts no search as the text changes.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setActivity(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		handler.removeCallbacks(this);
		if (!enabled) {
			return;
		}
		if (TextUtils.isEmpty(s.toString().trim())) {
			host.getEmptyAdapter().clearItems();
		} else {
			handler.postDelayed(this, DELAY);
		}
	}

	@Override
	public void run() {
		String query = editText.getText().toString().trim();
		if (query.isEmpty() || TextUtils.isEmpty(host.getText())) {
			return;
		}
		if (activity != null) {
			activity.showProgressDialog();
		}
		controller.startRequest(host.getText(), converter == null ? query : converter.convert(query));
	}
}
