/*
 * Adds one footer row after a wrapped list adapter and runs a small paging state machine.
 * setHasMore, showLoadFail, hideLoadMoreView and endLoadMore set the state, and each change
 * redraws the list. getView asks for the next page when it draws the footer in the MORE state,
 * calling both the OnLoadMoreListener and the Callback. The owner then reports back through
 * endLoadMore, setHasMore or showLoadFail. The footer view is built once and reused.
 */
package com.framework.core;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.adapter.ListAdapterWrapper;
import com.garbenor.adapter.ListenableAdapter;
import com.garbenor.library.R;

/**
 * Wraps a list adapter and adds a footer row at its end. When the footer comes into view while more
 * pages exist, the next page is asked for; a failed page shows a message that retries on a tap.
 */
public class LoadMoreAdapter extends ListAdapterWrapper {

	public interface Callback {
		/**
		 * Asks the owner for the next page.
		 */
		public void onAdapterAttached(LoadMoreAdapter adapter);
	}

	public interface OnLoadMoreListener {
		public void onLoadMore(LoadMoreAdapter adapter);
	}

	/**
	 * HIDDEN drops the footer row; MORE shows a spinner and requests a page when drawn; LOADING
	 * shows the spinner only; FAIL shows the tap-to-retry message; NO_MORE shows noMoreTextId.
	 */
	private static final int STATE_HIDDEN = 0, STATE_MORE = 1, STATE_LOADING = 2, STATE_FAIL = 3, STATE_NO_MORE = 4;

	private final Callback callback;
	private OnLoadMoreListener loadMoreListener;
	private boolean loadMoreEnabled = true;
	private int state = STATE_HIDDEN;
	private LinearLayout footer;
	private ProgressBar footerProgress;
	private TextView footerText;
	private int noMoreTextId;
	private int textColor;

	public LoadMoreAdapter(Callback callback, ListAdapter adapter) {
		super(adapter);
		this.callback = callback;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/**
	 * The adapter that wraps this one hears of item insertions and removals.
	 */
	public void setWrapperAdapter(ListenableAdapter wrapper) {
		setListener(wrapper);
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
		notifyDataSetChanged();
	}

	public boolean isLoadMoreEnabled() {
		return loadMoreEnabled;
	}

	/**
	 * Without more pages the footer then shows this text instead of going away.
	 */
	public void setNoMoreText(int resId) {
		noMoreTextId = resId;
	}

	public void setTextColor(int color) {
		textColor = color;
		if (footerText != null) {
			footerText.setTextColor(color);
		}
	}

	public void setHasMore(boolean hasMore) {
		// With no more pages, the footer stays only when a no-more text was set; resId 0, the
		// default, hides it.
		setState(hasMore ? STATE_MORE : noMoreTextId != 0 ? STATE_NO_MORE : STATE_HIDDEN);
	}

	public void hideLoadMoreView() {
		setState(STATE_HIDDEN);
	}

	public void showLoadFail() {
		setState(STATE_FAIL);
	}

	/**
	 * Ends a running page load; the result that follows decides whether the footer shows again.
	 */
	public void endLoadMore() {
		if (state == STATE_LOADING) {
			setState(STATE_HIDDEN);
		}
	}

	public boolean hasLoadedData() {
		return adapter.getCount() > 0;
	}

	private void setState(int newState) {
		state = newState;
		notifyDataSetChanged();
	}

	private boolean isFooterShown() {
		// Even in a visible state, the footer is left out while loading more is disabled.
		return loadMoreEnabled && state != STATE_HIDDEN;
	}

	private boolean isFooter(int position) {
		// Any position past the wrapped rows is the footer: with 10 rows, position 10 is the
		// footer.
		return position >= adapter.getCount();
	}

	@Override
	public int getCount() {
		return adapter.getCount() + (isFooterShown() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return isFooter(position) ? null : adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isFooter(position) ? -1 : adapter.getItemId(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return isFooter(position) ? false : adapter.isEnabled(position);
	}

	@Override
	public int getItemViewType(int position) {
		// ITEM_VIEW_TYPE_IGNORE keeps the list from recycling the footer view for wrapped rows.
		return isFooter(position) ? AbsListView.ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position);
	}

	@Override
	public boolean isEmpty() {
		// Counts only wrapped rows, so a list showing just the footer still counts as empty.
		return adapter.isEmpty();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isFooter(position)) {
			return adapter.getView(position, convertView, parent);
		}
		View view = getFooter(parent);
		if (state == STATE_MORE) {
			// loadMore sets LOADING without redrawing, so later draws of the footer show the
			// spinner but do not ask for the page again.
			loadMore();
		}
		boolean text = state == STATE_FAIL || state == STATE_NO_MORE;
		footerProgress.setVisibility(text ? View.GONE : View.VISIBLE);
		footerText.setVisibility(text ? View.VISIBLE : View.GONE);
		// The text is set in every state but is visible only for FAIL and NO_MORE.
		footerText.setText(state == STATE_NO_MORE ? noMoreTextId : R.string.load_fail);
		return view;
	}

	private View getFooter(ViewGroup parent) {
		if (footer == null) {
			footer = new LinearLayout(parent.getContext());
			footer.setGravity(Gravity.CENTER);
			footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			// 12dp in pixels: at density 2 the padding is 24 px and the spinner is 48 by 48 px.
			int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
			footer.setPadding(pad, pad, pad, pad);
			footerProgress = new ProgressBar(parent.getContext());
			footer.addView(footerProgress, new LinearLayout.LayoutParams(pad * 2, pad * 2));
			footerText = new TextView(parent.getContext());
			if (textColor != 0) {
				footerText.setTextColor(textColor);
			}
			footer.addView(footerText);
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (state == STATE_FAIL) {
						loadMore();
						// Redraws so the retry swaps the failure text for the spinner at once.
						notifyDataSetChanged();
					}
				}
			});
		}
		return footer;
	}

	private void loadMore() {
		state = STATE_LOADING;
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore(this);
		}
		if (callback != null) {
			callback.onAdapterAttached(this);
		}
	}
}
