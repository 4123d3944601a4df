/*
 * Lists the user's friend-circle notification messages with pull-to-refresh paging,
 * swipe-to-delete and a title button that clears them all. onCreate registers a list runner for
 * the message request and hands paging to a SearchPageController that fills MessageAdapter. Single
 * and clear-all deletes are pushed as the same event, and onEventRunEnd updates the adapter from
 * the id carried in the request, where an empty id means every message was removed. Tapping a
 * message opens the detail of the shared post it refers to, and each row shows only the views its
 * message type needs.
 */
package com.rensatro.took.friendcircle.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.adapter.SwipeDeleteAdapter;
import com.rensatro.took.friendcircle.FriendCircleHelper;
import com.rensatro.took.friendcircle.model.FriendCircleMessage;
import com.rensatro.took.im.SmileyExpressionProvider;
import com.rensatro.took.skinextra.ISkinPullToRefreshActivity;
import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.common.pulltorefresh.SearchPageController;
import com.framework.core.AppContext;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.HttpException;
import com.garbenor.core.http.impl.ListHttpRunner;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.utils.CommonUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.a.a.c;

public class MessageListActivity extends ISkinPullToRefreshActivity implements View.OnClickListener {
    /**
     * The inner data adapter; the list itself is given a SwipeDeleteAdapter that wraps it.
     */
    private MessageAdapter        adapter;
    /**
     * Holds the title's clear button, which MessageAdapter hides whenever there are no messages.
     */
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addEventListener(EventIds.FRIEND_MESSAGE_NOTIFY);

        emptyView = addTextButtonInTitleRight(R.string.messagelist_clear);

        initListView();

        setEmptyText(R.string.messagelist_no_result);

        // Registered under the same id that the page controller is given, which ties the
        // controller's list requests to this runner.
        eventManager.registerEventRunner(EventIds.FRIEND_MESSAGE_LIST,
                new ListHttpRunner("friend_msgList", FriendCircleMessage.class));
        registerPlugin(new SearchPageController(pullToRefresh, adapter).setRequestId(EventIds.FRIEND_MESSAGE_LIST));
    }

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams config) {
        super.onInitAttribute(config);
        config.addBackButton = true;
        config.titleResId = R.string.messagelist;
        config.layoutId = R.layout.activity_messagelist;
    }

    private void initListView() {
        pullToRefresh.getLoadMoreView().setNoMoreText(R.string.messagelist_no_more_tips);

        pullToRefresh.getLoadMoreView().setTextColor(Color.argb(255, 125, 125, 125));
        pullToRefresh.getRefreshView().setOnItemClickListener(itemClickListener);
    }

    @Override
    public ListAdapter onCreateAdapter() {
        // Kept separately because removal and counting work on this inner adapter, while the swipe
        // wrapper gets this activity as the click listener for its delete view.
        adapter = new MessageAdapter();
        return new SwipeDeleteAdapter(adapter).setClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.viewDelete:
                // The delete view's tag is read as the row's message, and only its id goes into
                // the delete event.
                FriendCircleMessage msg = (FriendCircleMessage) v.getTag();
                pushEvent(EventIds.FRIEND_MESSAGE_DELETE, new Object[]{msg.getId()});
                break;
            default:
                break;
        }
    }

    @Override
    protected void onTitleRightButtonClicked(View emptyView) {
        // An empty id is the clear-all request, which onEventRunEnd answers by emptying the
        // adapter. Unread notices are cleared locally and announced at once, without waiting for
        // the delete to finish.
        pushEvent(EventIds.FRIEND_MESSAGE_DELETE, new Object[]{""});
        FriendCircleHelper.clearUnreadNotice();
        pushEvent(EventIds.FRIEND_UNREAD_CLEARED, new Object[0]);
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        int eventCode = request.getNumericCode();
        if (request.isSuccess()) {
            if (eventCode == EventIds.FRIEND_MESSAGE_DELETE) {
                // Param 0 is the id given to pushEvent: a message id from a swipe delete, or an
                // empty string from the clear button.
                String id = (String) request.getParam(0);
                if (TextUtils.isEmpty(id)) {
                    adapter.clearItems();
                } else {
                    adapter.removeById(id);
                }
                // Goes through MessageAdapter's override, which also shows or hides the clear
                // button.
                adapter.notifyDataSetChanged();
            }
        } else {
            Exception e = request.getException();
            if (e != null) {
                // Only HTTP failures are toasted; other failures show nothing here beyond what the
                // superclass call does.
                if (e instanceof HttpException) {
                    toastManager.show(request.getErrorMessage());
                }
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(parent == pullToRefresh.getRefreshView()) {
                // The adapter index is the clicked list position less the list's header rows. A
                // missing message or an empty share id opens nothing.
                FriendCircleMessage msg = adapter.getItem(position - ((ListView) parent).getHeaderViewsCount());
                if(null != msg && !TextUtils.isEmpty(msg.getShare_id())) {
                    CommonUtils.launchActivity(MessageListActivity.this,MoodDetailActivity.class, MoodDetailActivity.buildArguments(msg.getShare_id()));
                }
            }
        }
    };

    private class MessageAdapter extends ListDataAdapter<FriendCircleMessage> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once with their holder stored as the tag; recycled rows reuse that
            // holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_messagelist, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            FriendCircleMessage msg = getItem(position);

            holder.bind(msg);

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // INVISIBLE rather than GONE keeps the title layout unchanged while the clear button
            // is hidden for an empty list.
            if (getCount() == 0) {
                emptyView.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            super.notifyDataSetChanged();
        }

        private class ViewHolder {
            @c(a = R.id.ivAvatar)
            ImageView avatar;
            @c(a = R.id.tvNickname)
            TextView nickname;

            @c(a = R.id.ivPraise)
            ImageView praise;
            @c(a = R.id.tvComment)
            TextView  comment;
            @c(a = R.id.tvMention)
            TextView mention;

            @c(a = R.id.tvTime)
            TextView  time;

            @c(a = R.id.ivPic)
            ImageView pic;
            @c(a = R.id.tvMood)
            TextView  mood;

            @c(a = R.id.ivReward)
            ImageView reward;

            public ViewHolder(View convertView) {
                FinalActivity.a(this, convertView);
            }

            public void bind(FriendCircleMessage msg) {
                // Every optional view is hidden first, since a recycled holder may still show
                // views set for another message type.
                resetViews();
                DisplayManager.getInstance().displayImage(avatar, msg.getUser_id());
                nickname.setText(msg.getName());
                String type = msg.getType();
                // Types 1 and 4 show the comment, using a fixed text when the info is empty; type
                // 4 also shows the reward icon, type 2 shows the praise icon and type 3 the
                // mention label. Any other type shows none of these.
                if (type.equals("1") || type.equals("4")) {
                    comment.setVisibility(View.VISIBLE);
                    if(TextUtils.isEmpty(msg.getInfo())) {
                        comment.setText("回复了你");
                    }else {
                        SpannableStringBuilder builder = new SpannableStringBuilder(msg.getInfo());
                        // Expressions in the comment are turned into their display form by
                        // parseExpressions before being set.
                        comment.setText(SmileyExpressionProvider.getInstance().parseExpressions(builder));
                    }
                    if(type.equals("4")) {
                        reward.setVisibility(View.VISIBLE);
                    }
                } else if (type.equals("2")) {
                    praise.setVisibility(View.VISIBLE);
                } else if(type.equals("3")){
                    mention.setVisibility(View.VISIBLE);
                }

                // Formatting of the raw time is left to FriendCircleHelper.
                time.setText(FriendCircleHelper.formatDateTime(msg.getTime()));

                // The post's picture is shown when it has one and its text content otherwise, so
                // exactly one of pic and mood is visible per row.
                if(TextUtils.isEmpty(msg.getShare_pic())){
                    mood.setVisibility(View.VISIBLE);
                    SpannableStringBuilder builder = new SpannableStringBuilder(msg.getContent());
                    mood.setText(SmileyExpressionProvider.getInstance().parseExpressions(builder));
                }else {
                    pic.setVisibility(View.VISIBLE);
                    AppContext.loadImage(pic, msg.getShare_pic(), R.mipmap.default_pic);
                }
            }

            private void resetViews() {
                praise.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
                mention.setVisibility(View.GONE);
                pic.setVisibility(View.GONE);
                mood.setVisibility(View.GONE);
                reward.setVisibility(View.GONE);
            }
        }
    }
}
