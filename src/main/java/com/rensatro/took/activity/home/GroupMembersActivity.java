/*
 * Shows the group member list, grouped into sections by LetterSectionAdapter with a side index and
 * a search box. FROM_TYPE 1 (add admin) or 2 (add banned) turns on multi-selection. Each pick or
 * unpick then updates a horizontal strip of chosen users and the count on the confirm button.
 * Confirming sends the chosen ids, comma-joined, as uids to the add-manager or add-blacklist
 * request. A successful reply returns RESULT_OK and closes the screen, and any other FROM_TYPE
 * shows the plain member list.
 */
package com.rensatro.took.activity.home;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rensatro.took.ClearButtonBinder;
import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.adapter.LetterSectionAdapter;
import com.rensatro.took.im.adapter.SelectableContactsAdapter;
import com.rensatro.took.im.adapter.SelectedUserItemsAdapter;
import com.rensatro.took.model.UserInfo;
import com.rensatro.took.skinextra.ISkinPullToRefreshActivity;
import com.garbenor.adapter.SectionedListAdapter;
import com.garbenor.common.pulltorefresh.SearchPageController;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.ListHttpRunner;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.utils.CommonUtils;
import com.garbenor.view.SectionIndexerView;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;

public class GroupMembersActivity extends	ISkinPullToRefreshActivity implements SelectableContactsAdapter.OnItemSelectListener, SectionedListAdapter.SectionListener,SectionIndexerView.OnSectionListener {

	@net.tsz.afinal.a.a.c(a = R.id.et_search)
	private EditText searchEdit;
	@net.tsz.afinal.a.a.c(a = R.id.indexer)
	private SectionIndexerView indexerView;
	@net.tsz.afinal.a.a.c(a = R.id.tv_letter)
	private TextView letterHint;
	@net.tsz.afinal.a.a.c(a = R.id.view_selected_items)
	private View selectedPanel;
	@net.tsz.afinal.a.a.c(a = R.id.rv_selected_items)
	private RecyclerView selectedList;
	@net.tsz.afinal.a.a.c(a = R.id.tv_selected_sure, c = "onClick")
	private TextView sureButton;

	private SelectableContactsAdapter memberAdapter;
	private SectionedListAdapter listAdapter;
	/**
	 * 0 by default for the plain list. The values 1 and 2 match addAdminType and bannedType and
	 * come from the FROM_TYPE extra.
	 */
	private int fromType;
	/**
	 * Created only in selection mode, and holds the users picked so far.
	 */
	private SelectedUserItemsAdapter selectedAdapter;

	private final int addAdminType = 1;
	private final int bannedType = 2;

	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams config) {
		super.onInitAttribute(config);
		config.addBackButton = true;
		// fromType is read from the intent before super.onCreate, so the title follows the mode.
		if (fromType == addAdminType) {
			config.titleResId = R.string.add_admin;
		} else if (fromType == bannedType) {
			config.titleResId = R.string.add_banned_post;
		} else {
			config.titleResId = R.string.group_member;
		}
		config.layoutId = R.layout.activity_friends_list;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Read before super.onCreate so onInitAttribute can pick the title from it.
		fromType = getIntent().getIntExtra("FROM_TYPE", 0);
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);

		new ClearButtonBinder(searchEdit, findViewById(R.id.iv_clean_string));
		indexerView.setTextViewPrompt(letterHint);
		indexerView.setOnSectionListener(this);
		// listAdapter comes from onCreateAdapter, and its section callbacks feed the side indexer.
		listAdapter.setSectionListener(this);
		eventManager.registerEventRunner(EventIds.GET_CHAT_MEMBERS, new ListHttpRunner("chat_memberList",UserInfo.class));
		eventManager.registerEventRunner(EventIds.ADD_CHAT_MANAGER, new SimpleHttpRunner("chat_addManager"));
		eventManager.registerEventRunner(EventIds.ADD_CHAT_BLACKLIST, new SimpleHttpRunner("chat_addBlack"));

		SearchPageController pageController = new SearchPageController(pullToRefresh,	memberAdapter).setRequestId(EventIds.GET_CHAT_MEMBERS);
		// Search text goes out under the keywords parameter, but the controller's search watcher
		// is switched off.
		pageController.bindEditText(searchEdit).setParamKey("keywords");
		pageController.getSearchWatcher().setEnabled(false);
		registerPlugin(pageController);
		setupSelectedPanel();
	}

	@Override
	public ListAdapter onCreateAdapter() {
		memberAdapter = new SelectableContactsAdapter(this);
		// The member adapter is wrapped in a sectioned adapter, so list positions include section
		// rows and scrolling uses listAdapter positions.
		listAdapter = new SectionedListAdapter().addAdapter(memberAdapter).setSectionAdapter(new LetterSectionAdapter());
		return listAdapter;
	}

	private void setupSelectedPanel() {
		// Selection, the strip and the confirm button are set up only for types 1 and 2.
		boolean multiSelectable = fromType == addAdminType || fromType ==  bannedType;
		if (multiSelectable) {
			memberAdapter.setSelectable(true);
			memberAdapter.setOnItemSelectListener(GroupMembersActivity.this);
			selectedPanel.setVisibility(View.VISIBLE);
			selectedList.setLayoutManager(new LinearLayoutManager(this,  LinearLayoutManager.HORIZONTAL, false));
			selectedList.setAdapter(selectedAdapter = new SelectedUserItemsAdapter());
			selectedList.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					// Leaves an 8dp gap after each chosen user in the strip.
					outRect.right = CommonUtils.dipToPixel(GroupMembersActivity.this, 8);
				}
			});
		}
	}

	public void onClick(View v) {
		if (v == sureButton) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uids", joinSelectedIds());
			// Type 0 has no request to send here.
			if (fromType == addAdminType) {
				pushEvent(EventIds.ADD_CHAT_MANAGER, params);
			} else if (fromType == bannedType) {
				pushEvent(EventIds.ADD_CHAT_BLACKLIST, params);
			}
		}
	}

	private String joinSelectedIds() {
		// Users 5 and 9 give ",5,9" after the loop, and cutting the leading comma gives "5,9".
		// With no selection the result is "".
		String ids = "";
		List<UserInfo> userInfos = selectedAdapter.getSelectedUsers();
		for (UserInfo userInfo : userInfos) {
			ids = ids + "," + userInfo.getId();
		}
		if (ids.isEmpty()) {
			return ids;
		}
		ids = ids.substring(1, ids.length());
		return ids;
	}

	@Override
	public void onSectionSelected(SectionIndexerView sectionIndexerView,
			int section) {
		// The side indexer's section index is turned into a list position by listAdapter before
		// scrolling.
		scrollToPosition(listAdapter.getSectionPosition(section));
	}

	@Override
	public void onSectionsChanged(List<String> list) {
		// Keeps the indexer letters in step with the sections the list currently has.
		indexerView.setSections(list);
	}

	@Override
	public void onItemSelected(boolean isSelected, Object obj) {
		if (isSelected) {
			selectedAdapter.addUser((UserInfo) obj);
		} else {
			selectedAdapter.removeUser((UserInfo) obj);
		}
		// The label shows chosen over listed, so 2 picks among 30 rows in memberAdapter gives the
		// sure text followed by "(2/30)".
		sureButton.setText(getString(R.string.sure) + "("
				+ selectedAdapter.getSelectedUsers().size() + "/"
				+ memberAdapter.getCount() + ")");
		// Scrolls the strip toward its end so the latest pick is visible.
		selectedList.smoothScrollToPosition(selectedAdapter.getSelectedUsers()
				.size());

	}

	@Override
	public void onEventRunEnd(Request request) {
		super.onEventRunEnd(request);
		if (request.getNumericCode() == EventIds.ADD_CHAT_MANAGER
				|| request.getNumericCode() == EventIds.ADD_CHAT_BLACKLIST) {
			if (request.isSuccess()) {
				// The caller, such as GroupAdminsOrBannedMembersActivity, refreshes its list on
				// this RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onItemClicked(AdapterView<?> adapterView, Object obj, View view) {
		super.onItemClicked(adapterView, obj, view);
	}

}
