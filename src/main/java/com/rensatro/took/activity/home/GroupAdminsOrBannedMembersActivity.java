/*
 * Lists either group admins or banned members in a pull-to-refresh list, chosen by the
 * IS_GROUP_ADMINS extra, and rows can be swiped to remove the person. In banned mode with
 * IS_ALL_BANNED set, no list requests are registered and a centred notice takes the list's place.
 * For role 1, a title button opens GroupMembersActivity to add people, and the list refreshes when
 * that screen returns RESULT_OK. A swipe delete sends the user's id and keeps the UserInfo as
 * param 1, so onEventRunEnd can drop that row once the server reports success.
 */
package com.rensatro.took.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.adapter.SwipeDeleteAdapter;
import com.rensatro.took.im.adapter.SelectableContactsAdapter;
import com.rensatro.took.model.UserInfo;
import com.rensatro.took.skinextra.ISkinPullToRefreshActivity;
import com.rensatro.took.util.UserPrefs;
import com.garbenor.common.pulltorefresh.SearchPageController;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.ListHttpRunner;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.utils.CommonUtils;

import java.util.HashMap;

/**
 * 群组管理员或被禁言成员列表
 */
public class GroupAdminsOrBannedMembersActivity extends
		ISkinPullToRefreshActivity implements View.OnClickListener,
		SwipeDeleteAdapter.SwipeEnabler {

	/**
	 * Inner contacts adapter created in onCreateAdapter. It is wrapped by SwipeDeleteAdapter and
	 * given to SearchPageController, and rows are removed from it directly.
	 */
	private SelectableContactsAdapter adapter;
	private boolean isAdminMode;

	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams config) {
		super.onInitAttribute(config);
		// Depends on isAdminMode, which onCreate reads from the intent before calling
		// super.onCreate.
		config.titleResId = isAdminMode ? R.string.chat_group_admin
				: R.string.chat_group_ban_members;
		config.addBackButton = true;
		config.layoutId = R.layout.activity_pulltorefresh;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Read before super.onCreate so onInitAttribute and onCreateAdapter see the right mode if
		// they run from it.
		isAdminMode = getIntent().getBooleanExtra("IS_GROUP_ADMINS", false);
		super.onCreate(savedInstanceState);
		if (isAdminMode) {

			// Only role 1 gets the add button. The default of -1 hides the button when no role is
			// stored.
			int role = UserPrefs.getInt2("role", -1);
			if (role == 1) {
				addImageButtonInTitleRight(R.mipmap.icon_more);
			}
			eventManager.registerEventRunner(EventIds.GET_CHAT_MANAGERS,
					new ListHttpRunner("chat_managerList", UserInfo.class));
			eventManager.registerEventRunner(EventIds.DELETE_CHAT_MANAGER, new SimpleHttpRunner("chat_delManager"));
			// Relies on adapter already being set by onCreateAdapter.
			registerPlugin(new SearchPageController(pullToRefresh, adapter)
					.setRequestId(EventIds.GET_CHAT_MANAGERS));
		} else {
			boolean isAllBanned = getIntent().getBooleanExtra("IS_ALL_BANNED",
					false);
			// With everyone banned there is no per-member list, so refresh is disabled and only
			// the notice is shown.
			if (isAllBanned) {
				showAllBannedNotice();
			} else {
				int role = UserPrefs.getInt2("role", -1);
				if (role == 1) {
					addImageButtonInTitleRight(R.mipmap.icon_more);
				}
				eventManager.registerEventRunner(EventIds.GET_CHAT_BLACKLIST,
						new ListHttpRunner("chat_blackList", UserInfo.class));
				eventManager.registerEventRunner(EventIds.DELETE_CHAT_BLACKLIST, new SimpleHttpRunner("chat_delBlack"));
				registerPlugin(new SearchPageController(pullToRefresh, adapter)
						.setRequestId(EventIds.GET_CHAT_BLACKLIST));
			}
		}
	}

	@Override
	public ListAdapter onCreateAdapter() {
		adapter = new SelectableContactsAdapter(this);
		// The swipe text names the undo action for the mode, and this activity decides per row
		// whether swiping is allowed and receives the delete clicks.
		return new SwipeDeleteAdapter(adapter)
				.setSwipeText(isAdminMode ? R.string.cancel_admin
						: R.string.cancel_banned_post).setSwipeEnabler(this)
				.setClickListener(this);
	}

	@Override
	protected void onTitleRightButtonClicked(View view) {
		super.onTitleRightButtonClicked(view);
		// FROM_TYPE 1 opens the members screen in add-admin mode and 2 in add-banned mode, and
		// both let the user pick several members.
		Intent intent = new Intent(this, GroupMembersActivity.class);
		if (isAdminMode) {
			intent.putExtra("FROM_TYPE", 1);
		} else {
			intent.putExtra("FROM_TYPE", 2);
		}
		startActivityForResult(intent, 111);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GroupMembersActivity sets RESULT_OK only after its add request succeeds, so the list
		// reloads only when something changed.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			startRefresh();
		}
	}

	@Override
	public boolean isSwipeEnabled(int position) {
		// In admin mode only role 1 may swipe to remove admins, and the default here of 0 also
		// disables swiping. Banned rows can always be swiped.
		if (isAdminMode) {
			int role = UserPrefs.getInt2("role", 0);
			return role == 1;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.viewDelete) {
			// The delete view's tag is expected to hold the row's UserInfo.
			UserInfo userInfo = (UserInfo) v.getTag();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uids", userInfo.getId());
			// The UserInfo is passed as the extra param so that it comes back as param 1 in
			// onEventRunEnd.
			if (isAdminMode)
				pushEvent(EventIds.DELETE_CHAT_MANAGER, params,
						userInfo);
			else
				pushEvent(EventIds.DELETE_CHAT_BLACKLIST, params,
						userInfo);
		}
	}

	@Override
	public void onEventRunEnd(Request request) {
		super.onEventRunEnd(request);
		if (request.getNumericCode() == EventIds.DELETE_CHAT_MANAGER || request.getNumericCode() == EventIds.DELETE_CHAT_BLACKLIST) {
			// The row is removed only when isSuccess() is true, the same condition the other
			// screens treat as success.
			if (request.isSuccess()) {
				UserInfo userInfo = (UserInfo) request.getParam(1);
				adapter.remove(userInfo);
			}
		}
	}

	private void showAllBannedNotice() {
		// Refresh is switched off, and the notice is laid over the content with addContentView,
		// centred, with the icon 30dp above the text.
		disableRefresh();
		TextView tvAllBanned = new TextView(this);
		tvAllBanned.setText(R.string.all_members_banned_post);
		tvAllBanned.setTextColor(ContextCompat.getColor(this,R.color.color_text_black));
		tvAllBanned.setTextSize(20);
		tvAllBanned.setCompoundDrawablePadding(CommonUtils.dipToPixel(this,30));
		tvAllBanned.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_all_banned, 0, 0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addContentView(tvAllBanned, params);
	}
}
