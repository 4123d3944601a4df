/*
 * Shows one user's friend-circle feed: a header with cover, avatar, name and signature, then a
 * pull-to-refresh list of that user's moods grouped by day. onCreate needs a user_id extra, closes
 * any other open homepage through the CLOSE_HOMEPAGE event, registers itself to receive that event
 * and sends the first HOMEPAGE_LIST request. onRequestFinished fills the header and replaces the
 * list, and onLoadMoreResult appends pages, both keeping the offset string the server returns. On
 * the signed-in user's own page a publish placeholder sits first in the list, and the cover can be
 * changed through a file upload followed by a profile update, both finished in onEventRunEnd.
 * RecordAdapter draws each record and recomputes which rows show a date whenever its data changes.
 */
package com.rensatro.took.friendcircle.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.friendcircle.FriendCircleHelper;
import com.rensatro.took.friendcircle.api.HomepageList;
import com.rensatro.took.friendcircle.model.FCPublishInfo;
import com.rensatro.took.friendcircle.model.FriendCirclePhoto;
import com.rensatro.took.friendcircle.model.HomepageHost;
import com.rensatro.took.friendcircle.model.HomepageRecord;
import com.rensatro.took.friendcircle.topic.TopicChoosePictureActivity;
import com.rensatro.took.im.SmileyExpressionProvider;
import com.rensatro.took.model.UserInfo;
import com.rensatro.took.skinextra.ISkinPullToRefreshActivity;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.common.menu.MenuAdapter;
import com.garbenor.common.menu.MenuItem2;
import com.framework.core.AppContext;
import com.framework.core.BaseActivity;
import com.framework.core.EventBase;
import com.framework.core.LoadMoreAdapter;
import com.framework.core.Request;
import com.garbenor.core.http.HttpErrorException;
import com.garbenor.im.IMManager;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人朋友圈页,展示个人动态
 */
public class HomepageActivity extends ISkinPullToRefreshActivity
        implements View.OnClickListener, EventBase.EventRunnable {

    private ImageView coverView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView signView;

    private HomepageHost host;// 主人

    private RecordAdapter recordAdapter;// 动态列表

    /**
     * Paging cursor sent with every list request; it is reset to "0" on refresh and replaced by
     * the "offset" value of each successful response.
     */
    private String offset = "0";
    private final String pageSize = "20";

    private String userId;// 自己的userId或者他人userId

    /**
     * Holds actionCover or actionMood so that the shared onImagePicked callback knows whether a
     * picked image becomes the new cover or a new mood; it keeps its last value until it is
     * overwritten.
     */
    private String pendingAction;// 记录选择封面图或心情图时的状态
    private final String actionCover = "1";
    private final String actionMood = "2";

    /**
     * Built once in onCreate and shown from the add button on the placeholder row.
     */
    private Dialog actionDialog;// 选择拍照或从相册添加动态的对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Run at once, before this page registers as the runner further down, so an open
        // homepage finishes and this one stays.
        eventManager.runEvent(EventIds.CLOSE_HOMEPAGE, null, null);
        // Read before super.onCreate so that isSelf(), which onInitAttribute and the title setup
        // below use, has a value from the start.
        userId = getIntent().getStringExtra("user_id");
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("user_id为必传参数。");
        }
        super.onCreate(savedInstanceState);
        if (isSelf()) {// 主人是自己时，展示带消息提醒的右上角图标
            addImageButtonInTitleRight(R.mipmap.icon_top_more);
        }
        registerEvents();
        actionDialog = createChooseDialog();

        // Registering as the CLOSE_HOMEPAGE runner lets the next homepage's onCreate close this
        // one; HomepageList serves the list requests.
        eventManager.registerEventRunner(EventIds.CLOSE_HOMEPAGE, this);
        eventManager.registerEventRunner(EventIds.HOMEPAGE_LIST, new HomepageList());
        // The header is added before the first request so that updateHeader finds the views
        // created in createHeaderView.
        pullToRefresh.getListView().addHeaderView(createHeaderView());
        showMessage(EventIds.HOMEPAGE_LIST, userId, offset, pageSize);
    }

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams initParam) {
        super.onInitAttribute(initParam);
        initParam.addBackButton = true;
        initParam.layoutId = R.layout.activity_homepage;
        if (isSelf()) {
            initParam.titleResId = R.string.homepage_mine;
        }
    }

    @Override
    public void onAdapterAttached(LoadMoreAdapter adapter) {
        // Fetches the next page without the visible loading state, using whatever offset the last
        // response left.
        showMessageQuietly(EventIds.HOMEPAGE_LIST, userId, offset, pageSize);
    }

    @Override
    public void onRefresh() {
        offset = "0";
        showMessage(EventIds.HOMEPAGE_LIST, userId, offset, pageSize);
    }

    @Override
    public void onRequestFinished(Request request) {
        super.onRequestFinished(request);
        if (request.isSuccess()) {
            // Result slot 1 holds the host and slot 2 the record list; these positions must match
            // what the HomepageList runner produces.
            host = (HomepageHost) request.getResult(1);
            updateHeader();

            List<HomepageRecord> data = (List<HomepageRecord>) request.getResult(2);
            // A null list is treated as empty so that the owner still gets the publish placeholder
            // on an empty feed.
            if (data == null) {
                data = new ArrayList<>();
            }
            // The placeholder is only added when the host loaded, so a failed host lookup shows a
            // plain list.
            if (isSelf() && host != null) {// 是本人，则在列表第一位增加"发布"item
                addPublishPlaceholder(data);
            }
            recordAdapter.replaceAll(data);
            JSONObject json = request.findResult(JSONObject.class);
            try {
                // A missing "offset" key is only logged, and the previous cursor stays in place
                // for the next page.
                offset = json.getString("offset");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadMoreResult(Request request) {
        super.onLoadMoreResult(request);
        if (request.isSuccess()) {
            // Unlike a refresh, a page is appended and gets no placeholder, since the placeholder
            // already sits at the top.
            recordAdapter.addAll(request.findResult(List.class));
            JSONObject json = request.findResult(JSONObject.class);
            try {
                offset = json.getString("offset");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 25003 is the request code that the album option passes in createChooseDialog; the
            // chosen paths come back under "piaturePathList" and open PublishMoodActivity with all
            // of them.
            if (25003 == requestCode) {
                CommonUtils.launchActivity(this, PublishMoodActivity.class,
                        PublishMoodActivity.newPickedPathsArgs(data.getStringArrayListExtra("piaturePathList")));
            } else if (requestCode == 18003 && data != null) {
                // Each returned path goes through onImagePicked, so pendingAction decides whether
                // it becomes the cover or a mood.
                ArrayList<BaseMedia> medias = Boxing.getResult(data);
                if (medias != null) {
                    for (BaseMedia media : medias) {
                        onImagePicked(media.getPath(), null);
                    }
                }
            }
        }
    }

    /**
     * 收到关闭事件时结束该页
     */
    @Override
    public void run(Request request) {
        finish();
    }

    @Override
    protected void onDestroy() {
        eventManager.removeCompletionListener(EventIds.CLOSE_HOMEPAGE, this);// 注销
        super.onDestroy();
    }

    private void registerEvents() {
        // These five mood events are among the codes whose completions onEventRunEnd handles.
        addEventListener(EventIds.PUBLISH_MOOD);
        addEventListener(EventIds.DELETE_MOOD);
        addEventListener(EventIds.MOOD_PRAISE);
        addEventListener(EventIds.MOOD_CANCEL_PRAISE);
        addEventListener(EventIds.MOOD_COMMENT);
    }

    /**
     * 点击封面时，本人可选择拍照或从相册更换封面
     */
    @Override
    public void onClick(View v) {
        if (v == coverView) {
            // Only the owner can change the cover; other users' cover taps do nothing.
            if (userId.equals(IMManager.getCurrentUser())) {
                pendingAction = actionCover;
                FriendCircleHelper.getInstance().showPhotoPickDialog(this);
            }
        }
    }

    @Override
    protected void onImagePicked(String uri, String thumbUri) {
        super.onImagePicked(uri, thumbUri);
        // The cover path runs in three steps: upload the image here, then UPLOAD_FILE in
        // onEventRunEnd pushes UPDATE_USER_INFO, whose result finally reloads the cover view.
        if (actionCover.equals(pendingAction)) {
            pushEvent(EventIds.UPLOAD_FILE, "images", uri,
                    null, null, false);
        } else if (actionMood.equals(pendingAction)) {
            CommonUtils.launchActivity(this, PublishMoodActivity.class, PublishMoodActivity.newPickedPathArgs(uri));
        }
    }

    /**
     * 跳转进该页所带的参数
     *
     * @param userId 自己的或者他人的userId
     */
    public static Bundle buildArguments(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        return bundle;
    }

    @Override
    public ListAdapter onCreateAdapter() {
        recordAdapter = new RecordAdapter();
        return recordAdapter;
    }

    /**
     * 更新页头
     */
    private void updateHeader() {
        if (host != null) {
            coverView.setVisibility(View.VISIBLE);
            // An empty cover shows the bundled image; otherwise the remote cover loads with
            // i_top_bg as placeholder.
            if (TextUtils.isEmpty(host.getCover())) {
                coverView.setImageResource(R.mipmap.circle_png);
            } else {
                AppContext.loadImage(coverView, host.getCover(), R.mipmap.i_top_bg);
            }
            avatarView.setVisibility(View.VISIBLE);
            // The profile looked up locally supplies the displayed name for other users.
            UserInfo userInfo = (UserInfo) DisplayManager.getInstance().getPerson(userId, false);
            if(userInfo != null) {
                AppContext.loadImage(avatarView, host.getPicUrl(), R.mipmap.default_avatar);
            } else {
                AppContext.loadImage(avatarView,host.getPicUrl(), R.mipmap.default_avatar);
            }
            nameView.setVisibility(View.VISIBLE);
            signView.setVisibility(View.VISIBLE);
            signView.setText(host.getSign());
            // For another user with a local profile, that name replaces both the title and the
            // header name; the own page, and users with no local profile, show the host's name.
            if (!isSelf() && userInfo != null) {
                getScreenHelper().getTextViewTitle().setText(userInfo.getName());
                nameView.setText(userInfo.getName());
            } else {
                nameView.setText(host.getName());
            }
        }
    }

    /***
     * 在列表第一位插入发布入口
     *
     * @param datas
     */
    private void addPublishPlaceholder(List<HomepageRecord> datas) {
        HomepageRecord record = new HomepageRecord("");
        // Now in seconds, so the placeholder falls on today and updateShowTime gives it today's
        // date header.
        record.setTime(System.currentTimeMillis() / 1000);
        record.setAdd(true);
        // Index 0 keeps it above every record, which is why onEventRunEnd inserts new moods at
        // index 1 on the own page.
        datas.add(0, record);
    }

    /**
     * 更新好心情显示的item，记录每天的第一条动态，在该条动态的日期和年月栏显示
     *
     * @param datas
     */
    private void updateShowTime(List<HomepageRecord> datas) {
        // The first row always starts a day group.
        datas.get(0).setShowTime(true);
        long preTime = datas.get(0).getTime();
        for (int i = 1; i < datas.size(); i++) {
            // Each row is compared with the time of the last row that started a day, not with its
            // direct neighbour; rows on days A, A, B, B get true, false, true, false.
            if (!FriendCircleHelper.getInstance().isSameDay(datas.get(i).getTime(), preTime)) {
                // 不同天
                preTime = datas.get(i).getTime();
                datas.get(i).setShowTime(true);
            } else {
                datas.get(i).setShowTime(false);
            }
        }
    }

    @Override
    protected void onTitleRightButtonClicked(View v) {
        super.onTitleRightButtonClicked(v);
        CommonUtils.launchActivity(this, MessageListActivity.class);
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        // The numeric code picks which event finished; each branch reads that event's own params
        // and results.
        final int code = request.getNumericCode();
        if (request.isSuccess()) {
            if (code == EventIds.DELETE_MOOD) {// 删除心情
                // Param 0 of a delete request is the mood id, so the row is removed locally
                // without reloading the list.
                String id = (String) request.getParam(0);
                recordAdapter.removeById(id);
            } else if (code == EventIds.PUBLISH_MOOD) {// 发布心情
                // The new row is built from the publish parameters instead of reloading, with the
                // server id from result 0 and zeroed praise and comment counts.
                HomepageRecord record = new HomepageRecord((String) request.getResult(0));
                FCPublishInfo fcPublishInfo = (FCPublishInfo) request.getParam(0);
                // Only "1" and "0" set visibility; any other value leaves the record's default.
                if ("1".equals(fcPublishInfo.isPublic)) {
                    record.setIs_public(true);
                } else if ("0".equals(fcPublishInfo.isPublic)) {
                    record.setIs_public(false);
                }
                record.setContent(fcPublishInfo.content);
                record.setPhotos(fcPublishInfo.photos);
                record.setIs_praise(false);
                record.setTime(System.currentTimeMillis() / 1000);
                record.setPraise_num(0);
                record.setComm_num(0);
                // A type that is set and not "0" marks a share; only then are the share data and
                // type copied, matching the showShare test in RecordHolder.
                if (fcPublishInfo.type != null && !fcPublishInfo.type.equals("0")) {
                    record.setData(fcPublishInfo.data);
                    record.setType(fcPublishInfo.type);
                }
                if (isSelf()) {
                    // On the own page index 0 is the placeholder, so the new mood goes just below
                    // it.
                    recordAdapter.insert(1, record);
                } else {
                    recordAdapter.insert(0, record);
                }
            } else if (code == EventIds.UPLOAD_FILE) {
                // Result 0 of the upload is the stored cover, passed on as the "cover" field of a
                // profile update.
                String cover = (String) request.getResult(0);
                HashMap paramMap = new HashMap();
                paramMap.put("cover", cover);

                pushEvent(EventIds.UPDATE_USER_INFO, paramMap);
            } else if (code == EventIds.UPDATE_USER_INFO) {
                JSONObject json = request.findResult(JSONObject.class);
                String cover = null;
                try {
                    // A missing "cover" key is only logged, and a null or empty value leaves the
                    // header image unchanged.
                    cover = json.getString("cover");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(cover)) {
                    AppContext.loadImage(coverView, cover, R.mipmap.i_top_bg);
                }
            }
        } else {
            Exception e = request.getException();
            // Only HTTP errors reach the user as a toast; other failures pass silently here.
            if (e != null && e instanceof HttpErrorException) {
                toastManager.show(request.getErrorMessage());
            }
        }
    }

    /**
     * 选择拍照或者从相册或文字发布
     */
    private Dialog createChooseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        MenuAdapter menuAdapter = new MenuAdapter(this);
        // The item ids 0 to 3 equal the positions the click handler tests; position 3, cancel,
        // matches no branch.
        menuAdapter.addItem(new MenuItem2(0, R.string.friendcircle_take_photo));
        menuAdapter.addItem(new MenuItem2(1, R.string.friendcircle_from_album));
        menuAdapter.addItem(new MenuItem2(2, R.string.friendcircle_publish_text));
        menuAdapter.addItem(new MenuItem2(3, R.string.cancel));

        builder.setAdapter(menuAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                if (position == 2) {
                    CommonUtils.launchActivity(HomepageActivity.this, PublishMoodActivity.class);
                } else if (position == 0) {
                    // The camera path sets the mood action, so the photo taken arrives in
                    // onImagePicked and opens PublishMoodActivity.
                    pendingAction = actionMood;
                    launchCamera(true);
                } else if (position == 1) {
                    Bundle bundle = new Bundle();
                    // The album picker allows up to 9 pictures and starts with nothing selected;
                    // its result returns under request code 25003.
                    bundle.putInt("maxchoosecount", 9);
                    bundle.putStringArrayList("piaturePathList", new ArrayList<String>());
                    CommonUtils.launchActivityForResult(HomepageActivity.this,
                            TopicChoosePictureActivity.class, bundle,
                            25003);
                }
            }
        });
        return builder.create();
    }

    private boolean isSelf() {
        return IMManager.isCurrentUser(userId);
    }

    /**
     * 设置页头
     */
    private View createHeaderView() {
        // Inflating against a throwaway ListView with attach set to false gives the header
        // list-style layout params without adding it to that ListView.
        View headerView = getLayoutInflater().inflate(R.layout.headerview_homepage, new ListView(this), false);
        coverView = (ImageView) headerView.findViewById(R.id.ivCover);
        avatarView = (ImageView) headerView.findViewById(R.id.ivHostAvatar);
        nameView = (TextView) headerView.findViewById(R.id.tvHostName);
        signView = (TextView) headerView.findViewById(R.id.tvSign);
        // Name and signature stay invisible and the cover gone until updateHeader has host data.
        nameView.setVisibility(View.INVISIBLE);
        signView.setVisibility(View.INVISIBLE);
        coverView.setVisibility(View.GONE);
        coverView.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        return headerView;
    }

    /**
     * 主要动态列表
     */
    private class RecordAdapter extends ListDataAdapter<HomepageRecord> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordHolder holder;
            // Rows are recycled: a new view gets a holder stored in its tag, and a reused view
            // gets its existing holder back.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_homepage, parent, false);
                holder = new RecordHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecordHolder) convertView.getTag();
            }
            holder.bind(getItem(position));

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            if (getCount() != 0) {// 避免在删除时出现下标越界bug
                updateShowTime(getItems());
            }
            super.notifyDataSetChanged();
        }

        /**
         * One holder per row view; currentRecord is replaced on each bind so clicks act on the
         * row's current data.
         */
        private class RecordHolder implements View.OnClickListener {
            @ViewInject(id = R.id.llAll)
            LinearLayout allLayout;
            @ViewInject(id = R.id.tvDate)
            TextView dateView;
            @ViewInject(id = R.id.tvYearMonth)
            TextView yearMonthView;
            @ViewInject(id = R.id.tvContentNoPic)
            TextView contentNoPicView;
            @ViewInject(id = R.id.ivAddPic)
            ImageView addPicView;
            @ViewInject(id = R.id.layoutHavePhoto)
            LinearLayout havePhotoLayout;
            @ViewInject(id = R.id.layoutOnePhoto)
            LinearLayout onePhotoLayout;
            @ViewInject(id = R.id.ivOne)// pic(0)
            ImageView oneImage;
            @ViewInject(id = R.id.layoutTwoPhoto)
            LinearLayout twoPhotoLayout;
            @ViewInject(id = R.id.ivTwoOne)// pic(0)
            ImageView twoImage1;
            @ViewInject(id = R.id.ivTwoTwo)// pic(1)
            ImageView twoImage2;
            @ViewInject(id = R.id.layoutThreePhoto)
            LinearLayout threePhotoLayout;
            @ViewInject(id = R.id.ivThreeOne)// pic(0)
            ImageView threeImage1;
            @ViewInject(id = R.id.ivThreeTwo)// pic(1)
            ImageView threeImage2;
            @ViewInject(id = R.id.ivThreeThree)// pic(2)
            ImageView threeImage3;
            @ViewInject(id = R.id.layoutFourPhoto)
            LinearLayout fourPhotoLayout;
            @ViewInject(id = R.id.ivFourOne)// pic(0)
            ImageView fourImage1;
            @ViewInject(id = R.id.ivFourTwo)// pic(1)
            ImageView fourImage2;
            @ViewInject(id = R.id.ivFourThree)// pic(2)
            ImageView fourImage3;
            @ViewInject(id = R.id.ivFourFour)// pic(3)
            ImageView fourImage4;
            @ViewInject(id = R.id.ivLock)
            ImageView lockView;
            @ViewInject(id = R.id.tvContentHavePic)
            TextView contentHavePicView;
            @ViewInject(id = R.id.tvPicNum)
            TextView picNumView;
            @ViewInject(id = R.id.layout_nopic)
            LinearLayout noPicLayout;
            @ViewInject(id = R.id.layout_share)
            LinearLayout shareLayout;
            @ViewInject(id = R.id.tv_share)
            TextView shareText;
            @ViewInject(id = R.id.iv_share)
            ImageView shareImage;
            private HomepageRecord currentRecord;

            public RecordHolder(View v) {// view绑定
                // Injects every ViewInject field from v; it must run before the listeners are set,
                // because the fields are null until then.
                FinalActivity.initInjectedView(this, v);

                allLayout.setOnClickListener(this);
                addPicView.setOnClickListener(this);
            }

            /**
             * 点击监听
             * 1.查看大图或详情
             * 2.选择拍照或从相册添加照片
             */
            @Override
            public void onClick(View v) {
                if (v == addPicView) {
                    actionDialog.show();
                } else if (v == allLayout) {
                    // The placeholder row has no detail page; only its add button acts.
                    if (currentRecord.isAdd()) {
                        return;
                    }
                    List<FriendCirclePhoto> thumbB = currentRecord.getPhotos();
                    boolean showShare = false;
                    // Same share test as in bind, so clicks follow what the row shows.
                    if (currentRecord.getType() != null && !currentRecord.getType().equals("0")) {
                        showShare = true;
                    }
                    // Only a record with photos and no share opens the picture viewer at photo 0;
                    // every other case opens the mood detail.
                    if (thumbB != null && thumbB.size() > 0) {
                        if (!showShare) {//有照片，没有分享
                            CommonUtils.launchActivity(HomepageActivity.this, PicDetailActivity.class,
                                    PicDetailActivity.createArguments(currentRecord.getId(), 0));
                        } else {//有照片，有分享
                            CommonUtils.launchActivity(HomepageActivity.this, MoodDetailActivity.class,
                                    MoodDetailActivity.buildArguments(currentRecord.getId()));
                        }
                    } else {
                        if (!showShare) {//没有照片，没有分享
                            CommonUtils.launchActivity(HomepageActivity.this, MoodDetailActivity.class,
                                    MoodDetailActivity.buildArguments(currentRecord.getId()));
                        } else {//没有照片，有分享
                            CommonUtils.launchActivity(HomepageActivity.this, MoodDetailActivity.class,
                                    MoodDetailActivity.buildArguments(currentRecord.getId()));
                        }
                    }

                }
            }

            public void bind(HomepageRecord record) {
                currentRecord = record;
                // Every section is hidden first because a recycled view may still show the
                // previous row's sections.
                resetViews();
                if (record.isShowTime()) {
                    Calendar calendar = Calendar.getInstance(Locale.getDefault());
                    // Calendar.MONTH counts from zero, so one is added to compare with the
                    // record's month.
                    if (record.getYear() == calendar.get(Calendar.YEAR) &&
                            record.getMonth() == calendar.get(Calendar.MONTH) + 1 &&
                            record.getDate() == calendar.get(Calendar.DAY_OF_MONTH)) {
                        dateView.setVisibility(View.VISIBLE);
                        dateView.setText(R.string.friendcircle_today);// 当天
                    } else {
                        dateView.setVisibility(View.VISIBLE);
                        yearMonthView.setVisibility(View.VISIBLE);
                        // A row that is not today shows its day padded to two digits, for example
                        // 5 as "05", with the year and padded month beside it.
                        dateView.setText(String.format(Locale.getDefault(), "%02d", record.getDate()));
                        yearMonthView.setText(getString(R.string.homepage_time_format,
                                record.getYear(), String.format(Locale.getDefault(), "%02d", record.getMonth())));
                    }
                }
                List<FriendCirclePhoto> thumbB = record.getPhotos();
                boolean showShare = false;
                if (record.getType() != null && !record.getType().equals("0")) {
                    showShare = true;
                }
                // Photos take the photo layout only when the record is not a share; a share with
                // photos uses the share card instead.
                if (thumbB != null && thumbB.size() > 0 && !showShare) {// 有照片，没有分享
                    havePhotoLayout.setVisibility(View.VISIBLE);
                    switch (thumbB.size()) {
                        case 1:
                            onePhotoLayout.setVisibility(View.VISIBLE);
                            AppContext.loadImage(oneImage, thumbB.get(0).getPic(), R.mipmap.default_pic);
                            break;
                        case 2:
                            twoPhotoLayout.setVisibility(View.VISIBLE);
                            AppContext.loadImage(twoImage1, thumbB.get(0).getPic(), R.mipmap.default_pic);
                            AppContext.loadImage(twoImage2, thumbB.get(1).getPic(), R.mipmap.default_pic);
                            break;
                        case 3:
                            threePhotoLayout.setVisibility(View.VISIBLE);
                            AppContext.loadImage(threeImage1, thumbB.get(0).getPic(), R.mipmap.default_pic);
                            AppContext.loadImage(threeImage2, thumbB.get(1).getPic(), R.mipmap.default_pic);
                            AppContext.loadImage(threeImage3, thumbB.get(2).getPic(), R.mipmap.default_pic);
                            break;
                        // Reached only with four or more photos, since the size is above zero;
                        // only the first four show, while picNumView shows the full count, such as
                        // 7.
                        default: // 四张及以上
                            fourPhotoLayout.setVisibility(View.VISIBLE);
                            AppContext.loadImage(fourImage1, thumbB.get(0).getPic(), R.mipmap.default_pic);
                            AppContext.loadImage(fourImage2, thumbB.get(1).getPic(), R.mipmap.default_pic);
                            AppContext.loadImage(fourImage3, thumbB.get(2).getPic(), R.mipmap.default_pic);
                            AppContext.loadImage(fourImage4, thumbB.get(3).getPic(), R.mipmap.default_pic);
                    }
                    // The lock marks a non-public record, but only in the photo layout.
                    if (!record.isIs_public()) {
                        lockView.setVisibility(View.VISIBLE);
                    }
                    contentHavePicView.setText(SmileyExpressionProvider.getInstance().parseExpressions(
                            new SpannableStringBuilder(record.getContent())));
                    picNumView.setText(getString(R.string.homepage_photocount, thumbB.size()));
                } else {// 无照片或有分享
                    // The share card uses the first photo's thumbnail as its image, or hides the
                    // image when there are no photos.
                    if (showShare) {// 有分享
                        shareLayout.setVisibility(View.VISIBLE);
                        if (record.getData() != null) {
                            shareText.setText(record.getData().getText());
                        }
                        if (thumbB != null && thumbB.size() > 0) {
                            shareImage.setVisibility(View.VISIBLE);
                            AppContext.loadImage(shareImage, thumbB.get(0).getThumb_pic(), R.mipmap.ic_launcher);
                        } else {
                            shareImage.setVisibility(View.GONE);
                        }
                    }
                    // The no-picture section is shown for shares too, so a share's own text can
                    // appear below its card.
                    noPicLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(record.getContent())) {
                        contentNoPicView.setVisibility(View.VISIBLE);
                        contentNoPicView.setText(SmileyExpressionProvider.getInstance().parseExpressions(
                                new SpannableStringBuilder(record.getContent())));
                    }
                }
                // The placeholder overrides whatever was set above: its text is hidden and only
                // the add button shows.
                if (record.isAdd()) {// 发布入口
                    noPicLayout.setVisibility(View.GONE);
                    addPicView.setVisibility(View.VISIBLE);
                    contentNoPicView.setVisibility(View.GONE);
                }
            }

            /**
             * 重置所有显示，显示会随时间变动导致复用的view会有错乱
             */
            private void resetViews() {
                dateView.setVisibility(View.GONE);
                yearMonthView.setVisibility(View.GONE);
                contentNoPicView.setVisibility(View.GONE);
                addPicView.setVisibility(View.GONE);
                havePhotoLayout.setVisibility(View.GONE);
                onePhotoLayout.setVisibility(View.GONE);
                twoPhotoLayout.setVisibility(View.GONE);
                threePhotoLayout.setVisibility(View.GONE);
                fourPhotoLayout.setVisibility(View.GONE);
                lockView.setVisibility(View.GONE);
                noPicLayout.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
            }
        }
    }
}
