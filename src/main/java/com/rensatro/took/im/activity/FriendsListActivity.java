/*
 * Lists the user's friends under letter sections, with a side letter index, search,
 * swipe-to-delete and an optional multi-select mode. SelectableContactsAdapter is wrapped by
 * SectionedListAdapter with LetterSectionAdapter headers, which is wrapped by SwipeDeleteAdapter,
 * the adapter the list shows. Friends load through userFriend on every onResume and through
 * SearchPageController. Tapping a row's delete view sends userDelFriend and removes the user on
 * success. When started with IsSelectedMode true, rows toggle selection and chosen users appear in
 * a horizontal strip. The confirm button shows a count, and confirming returns the users as the
 * "USERS" extra with RESULT_OK.
 */
package com.rensatro.took.im.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rensatro.took.ClearButtonBinder;
import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.activity.UserDetailsActivity;
import com.rensatro.took.adapter.LetterSectionAdapter;
import com.rensatro.took.adapter.SwipeDeleteAdapter;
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

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;

/**
 * @描述：好友列表
 */
public class FriendsListActivity extends ISkinPullToRefreshActivity implements View.OnClickListener, SwipeDeleteAdapter.SwipeEnabler, SelectableContactsAdapter.OnItemSelectListener, SectionedListAdapter.SectionListener, SectionIndexerView.OnSectionListener {
    @net.tsz.afinal.a.a.c(a = R.id.et_search)
    private EditText searchEditText;
    @net.tsz.afinal.a.a.c(a = R.id.indexer)
    private SectionIndexerView indexerView;
    @net.tsz.afinal.a.a.c(a = R.id.tv_letter)
    private TextView letterTextView;

    //下面是被选中的用户列表
    //容器
    @net.tsz.afinal.a.a.c(a = R.id.view_selected_items)
    private View selectedItemsView;
    //被选中的用户显示控件
    @net.tsz.afinal.a.a.c(a = R.id.rv_selected_items)
    private RecyclerView selectedItemsRecycler;
    //确认按钮
    @net.tsz.afinal.a.a.c(a = R.id.tv_selected_sure, c = "onClick")
    private TextView confirmButton;

    /**
     * onCreate uses these right after super.onCreate, so onCreateAdapter must have run by then.
     */
    private SelectableContactsAdapter friendsAdapter;
    private SectionedListAdapter wrapperAdapter;
    private SwipeDeleteAdapter listAdapter;

    //是否处于选择模式
    private boolean selectedMode;
    //被选中的用户Adapter
    private SelectedUserItemsAdapter selectedItemsAdapter;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams config) {
        super.onInitAttribute(config);
        config.addBackButton = true;
        config.titleResId = R.string.my_friends;
        config.layoutId = R.layout.activity_friends_list;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FinalActivity.a(this);

        setEmptyText(R.string.no_friends);
        new ClearButtonBinder(this.searchEditText, findViewById(R.id.iv_clean_string));
        // The indexer shows the touched letter in letterTextView and reports taps to
        // onSectionSelected.
        this.indexerView.setTextViewPrompt(this.letterTextView);
        this.indexerView.setOnSectionListener(this);
        // Section changes from the wrapper reach onSectionsChanged, which refreshes the indexer
        // letters.
        this.wrapperAdapter.setSectionListener(this);

        eventManager.registerEventRunner(EventIds.userFriend, new ListHttpRunner("user_friend", UserInfo.class));
        eventManager.registerEventRunner(EventIds.userDelFriend, new SimpleHttpRunner("user_delFriend"));

        // The controller drives userFriend requests into friendsAdapter, sending the search text
        // under "keywords".
        SearchPageController spc = new SearchPageController(pullToRefresh, friendsAdapter).setRequestId(EventIds.userFriend);
        spc.bindEditText(this.searchEditText).setParamKey("keywords");
        spc.getSearchWatcher().setEnabled(false);
        this.registerPlugin(spc);
        //设置选择模式
        setupSelectedMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list on every resume, including after returning from a details screen.
        pushEventNoProgress(EventIds.userFriend);
    }

    @Override
    public ListAdapter onCreateAdapter() {
        friendsAdapter = new SelectableContactsAdapter(this);
        wrapperAdapter = new SectionedListAdapter().addAdapter((SectionedListAdapter.SectionedAdapter) friendsAdapter).setSectionAdapter(new LetterSectionAdapter());
        // Positions checked in isSwipeEnabled are looked up in this outermost adapter.
        listAdapter = new SwipeDeleteAdapter(wrapperAdapter).setSwipeEnabler((SwipeDeleteAdapter.SwipeEnabler) this).setClickListener((View.OnClickListener) this);
        return listAdapter;
    }

    //选择模式设置
    private void setupSelectedMode() {
        // Defaults to false when the extra is missing; selectedItemsAdapter is created, and the
        // select listener that feeds onItemSelected is set, only in this mode.
        selectedMode = this.getIntent().getBooleanExtra("IsSelectedMode", false);
        if (selectedMode) {
            friendsAdapter.setSelectable(true);
            friendsAdapter.setOnItemSelectListener(this);
            //显示被选择的列表控件
            selectedItemsView.setVisibility(View.VISIBLE);
            selectedItemsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            selectedItemsRecycler.setAdapter(selectedItemsAdapter = new SelectedUserItemsAdapter());
            //item decoration
            selectedItemsRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Adds 8 dp, converted to pixels, after each selected-user item.
                    outRect.right = CommonUtils.dipToPixel(FriendsListActivity.this, 8);
                }
            });
        }
    }

    @Override
    public void onSectionSelected(SectionIndexerView sectionIndexerView, int section) {
        // The section index is turned into a list position by the sectioned adapter before
        // scrolling.
        scrollToPosition(wrapperAdapter.getSectionPosition(section));
    }

    @Override
    public void onSectionsChanged(List<String> sectionStrings) {
        this.indexerView.setSections(sectionStrings);
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        if (request.getNumericCode() == EventIds.userDelFriend) {
            if (request.isSuccess()) {
                // Param 1 is the UserInfo passed as the third pushEvent argument in onClick; param
                // 0 is the map.
                UserInfo user = (UserInfo) request.getParam(1);
                friendsAdapter.remove(user);
            }
        }
    }

    @Override
    public void onItemSelected(boolean selected, Object user) {
        Log.e("FriendsList", selected + ",   " + ((UserInfo) user).getId());
        if(selected){
            selectedItemsAdapter.addUser((UserInfo) user);
        }else{
            selectedItemsAdapter.removeUser((UserInfo) user);
        }
        // Example: 2 chosen of 15 rows in friendsAdapter gives the sure text followed by "(2/15)".
        confirmButton.setText(getString(R.string.sure) + "(" + selectedItemsAdapter.getSelectedUsers().size() + "/" + friendsAdapter.getCount() +")");
        //滚动到最后
        selectedItemsRecycler.smoothScrollToPosition(selectedItemsAdapter.getSelectedUsers().size());
    }

    @Override
    public boolean isSwipeEnabled(int position) {
        //非选择模式并且是好友才能左滑删除
        boolean swipeEnabled;
        // Swiping is allowed only outside selected mode and only for UserInfo items; other item
        // types cannot be swiped.
        if (!selectedMode) {
            Object object = listAdapter.getItem(position);
            if (object != null && object instanceof UserInfo) {
                swipeEnabled = true;
            } else {
                swipeEnabled = false;
            }
        } else {
            swipeEnabled = false;
        }
        return swipeEnabled;
    }

    @Override
    public void onItemClicked(AdapterView<?> view, Object object, View itemView) {
        super.onItemClicked(view, object, itemView);
        // In selected mode the row's checkbox is clicked, so selection goes through the same path
        // as tapping the box.
        if (selectedMode) {
            //选择模式直接让其判断选中状态改变
            itemView.findViewById(R.id.cb_select).performClick();
        } else {
            if (object instanceof UserInfo) {
                UserInfo user = (UserInfo) object;
                Intent intent = new Intent(this, UserDetailsActivity.class);
                intent.putExtra("ID", user.getId());
                intent.putExtra("NAME", user.name);
                intent.putExtra("IS_FROM_FRIEND_LIST", true);
                this.startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.viewDelete) {
            UserInfo user = (UserInfo) v.getTag();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", user.getId());
            // user is passed as an extra param so onEventRunEnd can remove it on success.
            pushEvent(EventIds.userDelFriend, params, user);
        } else if (v == confirmButton) {
            //返回被选中的用户
            List<UserInfo> users = selectedItemsAdapter.getSelectedUsers();
            Intent intent = new Intent();
            // The list must be Serializable at run time, or the cast throws ClassCastException.
            intent.putExtra("USERS", (Serializable) users);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
