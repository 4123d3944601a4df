/*
 * Lists blocked users with pull-to-refresh and lets each row be removed by swiping. A
 * SearchPageController loads USER_BLACKLIST into a SelectableContactsAdapter, which is wrapped in
 * a SwipeDeleteAdapter showing a remove button on every row. Tapping that button sends
 * USER_DEL_BLACK with the user's id. The same UserInfo object rides along with the request, and on
 * success it is removed from the adapter without reloading the list. Tapping a row opens that
 * user's details.
 */
package com.rensatro.took.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.adapter.SwipeDeleteAdapter;
import com.rensatro.took.im.adapter.SelectableContactsAdapter;
import com.rensatro.took.model.UserInfo;
import com.rensatro.took.skinextra.ISkinPullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SearchPageController;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.ListHttpRunner;
import com.garbenor.core.http.impl.SimpleHttpRunner;

import java.util.HashMap;
import java.util.Map;

public class BlacklistActivity extends ISkinPullToRefreshActivity implements View.OnClickListener, SwipeDeleteAdapter.SwipeEnabler {

    private SelectableContactsAdapter blacklistAdapter;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams builder) {
        super.onInitAttribute(builder);
        builder.addBackButton = true;
        builder.titleResId = R.string.blacklist_title;
        builder.layoutId = R.layout.activity_pulltorefresh;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown when the loaded blacklist is empty.
        setEmptyText(R.string.blacklist_nothing);
        // Both runners must be registered before the controller loads the list and before any
        // remove click pushes an event.
        eventManager.registerEventRunner(EventIds.USER_BLACKLIST, new ListHttpRunner("user_blackList", UserInfo.class));
        eventManager.registerEventRunner(EventIds.USER_DEL_BLACK, new SimpleHttpRunner("user_delBlack"));

        // blacklistAdapter is assigned in onCreateAdapter, which must have run before this line or
        // the controller gets null.
        registerPlugin(new SearchPageController(pullToRefresh, blacklistAdapter).setRequestId(EventIds.USER_BLACKLIST));
    }




    @Override
    public ListAdapter onCreateAdapter() {
        blacklistAdapter = new SelectableContactsAdapter(this);
        // The swipe wrapper sends its button clicks to onClick below and asks isSwipeEnabled for
        // each row.
        return new SwipeDeleteAdapter(blacklistAdapter).setSwipeText(R.string.remove).setSwipeEnabler((SwipeDeleteAdapter.SwipeEnabler) this).setClickListener((View.OnClickListener) this);
    }

    @Override
    public void onClick(View v) {
        // Only the remove button is handled. Its tag must hold the row's UserInfo.
        if (v.getId() == R.id.viewDelete) {
            UserInfo userInfo = (UserInfo) v.getTag();
            Map<String, String> param = new HashMap<>();
            param.put("user_id", userInfo.getId());
            // The UserInfo is passed as an extra argument so it comes back as request.getParam(1)
            // when the request ends.
            pushEvent(EventIds.USER_DEL_BLACK, param, userInfo);
        }
    }

    @Override
    public boolean isSwipeEnabled(int position) {
        // Every row can be swiped.
        return true;
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        if (request.getNumericCode() == EventIds.USER_DEL_BLACK) {
            if (request.isSuccess()) {
                // This is the same object that was tapped, so remove finds it in the adapter's
                // data.
                UserInfo info = (UserInfo) request.getParam(1);
                blacklistAdapter.remove(info);
            }
        }
    }

    @Override
    public void onItemClicked(AdapterView<?> parent, Object item, View view) {
        super.onItemClicked(parent, item, view);
        if (item instanceof UserInfo) {
            UserInfo user = (UserInfo) item;
            Intent intent = new Intent(this, UserDetailsActivity.class);
            // The details screen receives the id and name, and the flag marks the user as opened
            // from a friend list.
            intent.putExtra("ID", user.getId());
            intent.putExtra("NAME", user.name);
            intent.putExtra("IS_FROM_FRIEND_LIST", true);
            startActivity(intent);
        }
    }
}
