/*
 * Lists the user's payment records with a time filter. onCreate registers a list HTTP runner under
 * PAY_ORDER_QUERY and pushes a first query with no time limit. onEventRunEnd puts the returned
 * list in the adapter and toggles the empty view. The right title button opens a popup of five
 * filter labels, whose positions map to s_time values in buildQueryParams. Picking one stores the
 * index, queries again and closes the popup. The shared queryParams map and the static
 * selectedIndex carry the chosen filter between these calls and the popup's row colouring.
 */
package com.rensatro.took.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.adapter.DealRecordAdapter;
import com.rensatro.took.model.DealRecord;
import com.rensatro.took.skinextra.ISkinPullToRefreshActivity;
import com.garbenor.adapter.ListDataAdapter;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.ListHttpRunner;
import com.garbenor.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DealRecordActivity extends ISkinPullToRefreshActivity {

	/**
	 * This is static, so all instances share it. onCreate resets it to 0, and FilterAdapter reads
	 * it to colour the chosen row.
	 */
	private static int selectedIndex;// 筛选项索引

	private DealRecordAdapter recordAdapter;
	/**
	 * One map is reused for every query. Only the s_time key is ever written, and each call
	 * overwrites it.
	 */
	private HashMap<String, String> queryParams;
	private PopupWindow filterPopup;
	private FilterAdapter filterAdapter;

	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams param) {
		super.onInitAttribute(param);
		param.addBackButton = true;
		param.layoutId = R.layout.activity_pulltorefresh;
		param.titleResId = R.string.deal_record;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		recordAdapter = new DealRecordAdapter(this);
		return recordAdapter;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Paging is off, so each query result replaces the whole list.
		setLoadMoreEnabled(false);
		setEmptyText(R.string.deal_record_nothing);// 空数据提示
		queryParams = new HashMap<String, String>();
		addTextButtonInTitleRight(R.string.filter);
		// The runner is registered before the first pushEvent below. It runs request
		// pay_orderQuery and parses the results as DealRecord.
		eventManager.registerEventRunner(EventIds.PAY_ORDER_QUERY, new ListHttpRunner("pay_orderQuery", DealRecord.class));
		selectedIndex = 0;
		pushEvent(EventIds.PAY_ORDER_QUERY, buildQueryParams(selectedIndex));
	}

	/**
	 * Maps a filter position to an s_time value. 0 gives an empty string (no time limit), and 1 to
	 * 4 give "1" to "4"; for example, position 2 (one week) sends s_time=2. Any other index leaves
	 * the previous value in the shared map.
	 */
	private HashMap<String, String> buildQueryParams(int selectedIndex) {
		if (selectedIndex == 0) {
			queryParams.put("s_time", "");// 不加时间
		} else if (selectedIndex == 1) {
			queryParams.put("s_time", "1");// 三天内
		} else if (selectedIndex == 2) {
			queryParams.put("s_time", "2");// 一周内
		} else if (selectedIndex == 3) {
			queryParams.put("s_time", "3");// 一个月内
		} else if (selectedIndex == 4) {
			queryParams.put("s_time", "4");// 三个月内
		}
		return queryParams;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The popup, its list and its adapter are built on the first click and reused afterwards.
		if (filterPopup == null) {
			ListView localListView = new ListView(this);
			localListView.setFooterDividersEnabled(false);
			localListView.setVerticalScrollBarEnabled(false);

			filterPopup = new PopupWindow(localListView, CommonUtils.dipToPixel(this, 128), ViewGroup.LayoutParams.WRAP_CONTENT);
			filterPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.mipmap.popup_window_bg));
			filterPopup.setAnimationStyle(R.style.popup_right_top_animation);
			filterPopup.setFocusable(true);

			filterAdapter = new FilterAdapter();
			filterAdapter.addAll(buildFilterItems());
			localListView.setAdapter(filterAdapter);
			// Row clicks go to this activity's onItemClick, which tells them apart from record
			// clicks by adapter.
			localListView.setOnItemClickListener(this);

			// However the popup is dismissed, full window opacity is restored.
			filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setWindowAlpha(1.0F);
				}
			});
		}
		// Dims the window behind the popup until it is dismissed.
		setWindowAlpha(0.7F);
		Rect localRect = new Rect();
		int[] location = new int[2];
		getScreenHelper().getViewTitle().getLocationOnScreen(location);
		getScreenHelper().getViewTitle().getLocalVisibleRect(localRect);
		int rightMargin = CommonUtils.dipToPixel(this, 7);
		int titleTop = location[1];
		int titleHeight = localRect.height();
		int topGap = CommonUtils.dipToPixel(this, 3);
		// Gravity 53 is TOP|RIGHT, so the popup sits 7dp from the right edge and 3dp below the
		// bottom of the title bar. With the title at screen y 72px, 144px tall, and 3dp = 9px, the
		// y offset is 225.
		filterPopup.showAtLocation(v, 53, rightMargin, topGap + (titleTop + titleHeight));

	}

	public void setWindowAlpha(float paramFloat) {
		WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
		localLayoutParams.alpha = paramFloat;
		getWindow().setAttributes(localLayoutParams);
	}

	private List<CharSequence> buildFilterItems() {
		List<CharSequence> localList = new ArrayList<CharSequence>();
		localList.add(getString(R.string.filter_item_all));
		localList.add(getString(R.string.filter_item_three_days));
		localList.add(getString(R.string.filter_item_one_week));
		localList.add(getString(R.string.filter_item_one_month));
		localList.add(getString(R.string.filter_item_three_month));
		return localList;
	}

	@Override
	public void onEventRunEnd(Request request) {
		super.onEventRunEnd(request);
		// Only successful PAY_ORDER_QUERY results are handled; a failed query leaves the list as
		// it was.
		if (request.getNumericCode() == EventIds.PAY_ORDER_QUERY && request.isSuccess()) {

			List<DealRecord> result = request.findResult(List.class);
			// Both branches replace the list, so an empty result also clears the old rows.
			if (result.isEmpty()) {
				showEmptyView();// 数据为空
				recordAdapter.replaceAll(result);
			} else {
				hideEmptyView();// 成功加载到数据
				recordAdapter.replaceAll(result);
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Clicks on the record list itself get only the superclass handling.
		if (parent.getAdapter() == filterAdapter) {
			selectedIndex = position;
			pushEvent(EventIds.PAY_ORDER_QUERY, buildQueryParams(selectedIndex));
			if (filterPopup != null && filterPopup.isShowing()) {
				filterPopup.dismiss();
			}
		}
	}

	/**
	 * Builds a new TextView for every row and does not reuse convertView. Text is 16sp and centred
	 * (gravity 17) with a 48dp minimum height, and the row at selectedIndex gets the main colour.
	 */
	private class FilterAdapter extends ListDataAdapter<CharSequence> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView localTextView = new TextView(parent.getContext());
			localTextView.setTextSize(2, 16.0F);
			localTextView.setGravity(17);
			localTextView.setMinHeight(CommonUtils.dipToPixel(parent.getContext(), 48));
			localTextView.setPadding(CommonUtils.dipToPixel(parent.getContext(), 5), CommonUtils.dipToPixel(parent.getContext(), 15), CommonUtils.dipToPixel(parent.getContext(), 5), CommonUtils.dipToPixel(parent.getContext(), 15));
			localTextView.setText(getItem(position));
			if (selectedIndex == position) {
				localTextView.setTextColor(ContextCompat.getColor(DealRecordActivity.this, R.color.color_main));
			} else {
				localTextView.setTextColor(ContextCompat.getColor(DealRecordActivity.this, R.color.color_text_black));
			}
			return localTextView;
		}
	}
}
