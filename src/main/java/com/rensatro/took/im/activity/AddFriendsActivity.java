/*
 * Searches users by keyword and sends friend requests. Each text change cancels any pending search
 * message and posts a new one 1200 ms later, so a search runs only after typing pauses. The
 * handler then pushes userSearch with the text as "keywords". onEventRunEnd fills the adapter from
 * a successful search and shows or hides the empty view. Tapping a row's tv_add view pushes
 * userAddFriend for the UserInfo in its tag.
 */
package com.rensatro.took.im.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.im.adapter.AddFriendsAdapter;
import com.rensatro.took.model.UserInfo;
import com.rensatro.took.skinextra.ISkinPullToRefreshActivity;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.ListHttpRunner;
import com.garbenor.core.http.impl.SimpleHttpRunner;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;

/**
 * @描述：添加好友
 */
public class AddFriendsActivity extends ISkinPullToRefreshActivity implements TextWatcher, View.OnClickListener {
    @net.tsz.afinal.a.a.c(a = R.id.iv_back, c = "onClick")
    private View backButton;
    @net.tsz.afinal.a.a.c(a = R.id.et_search_content)
    private EditText searchEditText;
    @net.tsz.afinal.a.a.c(a = R.id.iv_clean, c = "onClick")
    private View clearButton;

    private AddFriendsAdapter adapter;
    private Handler searchHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj is the CharSequence stored by onTextChanged.
            CharSequence keywords = (CharSequence) msg.obj;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("keywords", keywords.toString());
            pushEvent(EventIds.userSearch, params);
            return true;
        }
    });

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams config) {
        super.onInitAttribute(config);
        config.hasTitle = false;
        config.layoutId = R.layout.activity_add_friends;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FinalActivity.a(this);
        // Pull-to-refresh is turned off; the list is filled only by searches.
        disableRefresh();

        setEmptyText(R.string.no_search_result);
        // Both runners are registered before the text watcher is added, so no search can be pushed
        // before its runner exists.
        eventManager.registerEventRunner(EventIds.userSearch, new ListHttpRunner("user_search", UserInfo.class));
        eventManager.registerEventRunner(EventIds.userAddFriend, new SimpleHttpRunner("user_addFriend"));

        this.searchEditText.addTextChangedListener(this);
    }

    @Override
    public ListAdapter onCreateAdapter() {
        adapter = new AddFriendsAdapter(this);
        return adapter;
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            this.onBackPressed();
        } else if (view == clearButton) {
            // Clearing the text fires onTextChanged, which hides this button and schedules a
            // search with empty keywords.
            this.searchEditText.setText(null);
        } else if (view.getId() == R.id.tv_add) {
            // Expects the tag to be a UserInfo; any other tag throws ClassCastException.
            UserInfo user = (UserInfo)view.getTag();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", user.getId());
            pushEvent(EventIds.userAddFriend, params);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //显示清空键
        if (TextUtils.isEmpty(s)) {
            clearButton.setVisibility(View.GONE);
        }
        else {
            clearButton.setVisibility(View.VISIBLE);
        }
        //搜索
        if (searchHandler.hasMessages(1)) {
            // Example: typing "a" then "b" within 1200 ms removes the message for "a", so only one
            // search, for "ab", is sent.
            searchHandler.removeMessages(1);
        }
        Message m = searchHandler.obtainMessage(1);
        m.obj = s;
        searchHandler.sendMessageDelayed(m, 1200);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        if (request.getNumericCode() == EventIds.userSearch) {
            if (request.isSuccess()) {
                // The result list replaces the adapter contents before the empty check.
                List<UserInfo> users = request.findResult(List.class);
                adapter.replaceAll(users);
                // An empty result shows the no_search_result text set in onCreate.
                if (users.isEmpty()) {
                    showEmptyView();
                } else {
                    hideEmptyView();
                }
            }
        } else if (request.getNumericCode() == EventIds.userAddFriend) {
            if (request.isSuccess()) {
                // A failed add shows no toast here.
                toastManager.show(R.string.add_friend_toast);
            }
        }
    }
}
