/*
 * Runs the friend-circle feed screen: a pull-to-refresh list of mood records under a header with
 * the host's cover, avatar, name and unread-message badge. Pages arrive through FC_GET_LIST and
 * fill the adapter. onEventRunEnd then patches the loaded records in place after praise, reward,
 * publish, delete, comment and cover-update events succeed, rather than reloading. Each row is
 * drawn by a view holder that owns three popups and pushes the events the activity later handles.
 * One shared input view serves both commenting and replying: currentRecord, currentComment and the
 * replying flag pick the target, and each target's draft is saved and restored whenever the target
 * changes.
 */
package com.rensatro.took.friendcircle.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.friendcircle.CleanTextURLUnderline;
import com.rensatro.took.friendcircle.ClickableLinkMovementMethod;
import com.rensatro.took.friendcircle.FriendCircleHelper;
import com.rensatro.took.friendcircle.UserProfileLinkSpan;
import com.rensatro.took.friendcircle.adapter.PhotoGridAdapter;
import com.rensatro.took.friendcircle.model.FCPublishInfo;
import com.rensatro.took.friendcircle.model.FCShareData;
import com.rensatro.took.friendcircle.model.FCShareInfo;
import com.rensatro.took.friendcircle.model.FriendCircleComment;
import com.rensatro.took.friendcircle.model.FriendCircleHost;
import com.rensatro.took.friendcircle.model.FriendCirclePraise;
import com.rensatro.took.friendcircle.model.FriendCircleRecord;
import com.rensatro.took.friendcircle.model.FriendCircleReward;
import com.rensatro.took.friendcircle.topic.TopicChoosePictureActivity;
import com.rensatro.took.friendcircle.view.FriendCircleInputView;
import com.rensatro.took.friendcircle.view.PhotoGridView;
import com.rensatro.took.friendcircle.view.RewardDialog;
import com.rensatro.took.im.SmileyExpressionProvider;
import com.rensatro.took.skinextra.ISkinPullToRefreshActivity;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.common.menu.MenuAdapter;
import com.garbenor.common.menu.MenuItem2;
import com.framework.core.AppContext;
import com.framework.core.BaseActivity;
import com.framework.core.LoadMoreAdapter;
import com.framework.core.Request;
import com.garbenor.core.http.HttpResponseException;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.im.IMManager;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendCircleActivity extends ISkinPullToRefreshActivity implements View.OnClickListener, FriendCircleInputView.OnSendButtonClickListener {
    /**
     * Title-bar menu dialog; it is built on the first click and reused afterwards.
     */
    private Dialog actionDialog;
    private FriendCircleRecordAdapter adapter;
    private ClipboardManager clipboard;
    private ImageView coverImage;
    private ImageView hostAvatar;
    private TextView hostName;
    /**
     * Target of the shared input view. currentComment is used only when replying is false, and
     * then holds the comment being answered.
     */
    private FriendCircleComment currentComment;
    private FriendCircleRecord currentRecord;
    /**
     * True when the input posts a comment on currentRecord itself, false when it answers
     * currentComment; saveNotSent, restoreNotSent and onSend all branch on it.
     */
    private boolean replying;
    private FriendCircleInputView inputView;
    private View unreadMsgLayout;
    private ImageView unreadMsgIcon;
    private TextView unreadMsgCount;
    /**
     * Paging cursor sent with FC_GET_LIST. It is reset to "0" on refresh and replaced by the
     * server's "offset" after every successful page; pageSize stays at 20 per request.
     */
    private String offset = "0";
    private String pageSize = "20";
    private final int ACTION_PICK_IMAGE = 1;
    private final int ACTION_PUBLISH_TEXT = 2;
    // 1: the chosen image becomes the cover, 2: the chosen image is published as a mood
    private int mMode;
    /**
     * Host profile taken from a successful list response. The praise, reward, publish and comment
     * handlers build local entries from its id and name, so they need it set first.
     */
    private FriendCircleHost host;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams mActivityInfo) {
        super.onInitAttribute(mActivityInfo);
        mActivityInfo.addBackButton = true;
        mActivityInfo.titleResId = R.string.friendcircle;
        mActivityInfo.layoutId = R.layout.activity_friendcircle;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        addImageButtonInTitleRight(R.mipmap.icon_fc_edit);
        initInputView();
        registerEvents();
        // Text clipboard used by the row popup's copy action.
        this.clipboard = (ClipboardManager) getSystemService("clipboard");
        // The header's views are captured into fields here, before the first page is requested,
        // because the list response handler writes into them through refreshHostInfo.
        this.pullToRefresh.getListView().addHeaderView(createHeaderView());
        showMessage(EventIds.FC_GET_LIST, new Object[]{this.offset, this.pageSize});
        // Gives USER_UPDATE a runner and listens for it, so the cover-change chain in
        // onEventRunEnd can post the new cover and receive the reply.
        eventManager.registerEventRunner(EventIds.USER_UPDATE, new SimpleHttpRunner("user_update"));
        addEventListener(EventIds.USER_UPDATE);
    }

    /**
     * Inflates the list header without a parent, keeps its cover, avatar, name and unread views in
     * fields, and routes their clicks to onClick below.
     */
    private View createHeaderView() {
        LayoutInflater inflater = getLayoutInflater();
        View headerView = inflater.inflate(R.layout.headerview_friendcircle, null);
        this.coverImage = (ImageView) headerView.findViewById(R.id.ivCover);
        this.hostAvatar = (ImageView) headerView.findViewById(R.id.ivHostAvatar);
        this.hostName = (TextView) headerView.findViewById(R.id.tvHostName);
        this.unreadMsgLayout = headerView.findViewById(R.id.layoutUnreadMsg);
        this.unreadMsgIcon = (ImageView) headerView.findViewById(R.id.ivUnreadMsgIcon);
        this.unreadMsgCount = (TextView) headerView.findViewById(R.id.tvUnreadMsgCount);
        this.coverImage.setOnClickListener(this);
        this.hostAvatar.setOnClickListener(this);
        this.unreadMsgLayout.setOnClickListener(this);
        return headerView;
    }

    /**
     * The activity is the input's send listener; the text it posts is handled in onSend.
     */
    private void initInputView() {
        this.inputView = (FriendCircleInputView) findViewById(R.id.layoutInput);
        this.inputView.setOnSendButtonClickListener(this);
    }

    /**
     * Subscribes to the feed events whose outcomes onEventRunEnd applies to the header and to the
     * loaded records.
     */
    private void registerEvents() {
        addEventListener(EventIds.FC_PUBLISH);
        addEventListener(EventIds.FC_DELETE);
        addEventListener(EventIds.FC_PRAISE);
        addEventListener(EventIds.FC_COMMENT);
        addEventListener(EventIds.FC_DELETE_COMMENT);
        addEventListener(EventIds.FC_UNREAD_COUNT);
        addEventListener(EventIds.FC_NEW_MESSAGE);
        addEventListener(EventIds.FC_CLEAR_UNREAD);
        addEventListener(EventIds.FC_REWARD);
    }

    @Override
    public void onClick(View v) {
        // Opens the host's own homepage; host is only set once a list page has loaded.
        if (v == this.hostAvatar) {
            CommonUtils.launchActivity(this, HomepageActivity.class, HomepageActivity.buildArguments(this.host.getId()));
        } else if (v == this.unreadMsgLayout) {
            // Clears the stored unread notice and redraws the badge from it before the message
            // list opens, so the header already shows the cleared state on return.
            FriendCircleHelper.clearUnreadNotice();
            updateUnreadMsg(FriendCircleHelper.getUnreadNotice());
            pushEvent(EventIds.FC_CLEAR_UNREAD, new Object[0]);
            CommonUtils.launchActivity(this, MessageListActivity.class);
        } else if (v == this.coverImage) {
            // Mode 1 makes onImagePicked upload the chosen picture as the new cover instead of
            // starting a mood.
            this.mMode = 1;
            FriendCircleHelper.getInstance().showPhotoPickDialog(this);
        }
    }

    /**
     * Builds the title-bar action menu. The listener keys on the adapter position, so the four
     * items must stay in this order: camera, album, text-only mood, cancel. Position 3 has no
     * branch and simply lets the dialog close.
     */
    private Dialog createActionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        MenuAdapter adapter = new MenuAdapter(this);
        adapter.addItem(new MenuItem2(0, R.string.friendcircle_take_photo));
        adapter.addItem(new MenuItem2(1, R.string.friendcircle_from_album));
        adapter.addItem(new MenuItem2(2, R.string.friendcircle_publish_text));
        adapter.addItem(new MenuItem2(3, R.string.cancel));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 2) {
                    CommonUtils.launchActivity(FriendCircleActivity.this, PublishMoodActivity.class);
                    return;
                }
                // Camera capture sets mode 2, so onImagePicked hands the photo taken to
                // PublishMoodActivity.
                if (which == 0) {
                    FriendCircleActivity.this.mMode = 2;
                    FriendCircleActivity.this.launchCamera(false);
                } else if (which == 1) {
                    // The album choice goes through TopicChoosePictureActivity with at most 9
                    // pictures and an empty starting selection. Its result comes back in
                    // onActivityResult under request code 25003.
                    Bundle bundle = new Bundle();
                    bundle.putInt("maxchoosecount", 9);
                    bundle.putStringArrayList("piaturePathList", new ArrayList());
                    CommonUtils.launchActivityForResult(FriendCircleActivity.this, TopicChoosePictureActivity.class, bundle, 25003);
                }
            }
        });
        return builder.create();
    }

    @Override
    protected void onImagePicked(String path, String guid) {
        super.onImagePicked(path, guid);
        if (this.mMode == 1) {
            pushEvent(EventIds.UPLOAD_FILE, "images", path, null, null, false);
        } else if (this.mMode == 2) {
            CommonUtils.launchActivity(this, PublishMoodActivity.class, PublishMoodActivity.newPickedPathArgs(path));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK. The album picker's path list under "piaturePathList" is passed on to
        // the mood editor as one group.
        if (resultCode == -1 && 25003 == requestCode) {
            CommonUtils.launchActivity(this, PublishMoodActivity.class, PublishMoodActivity.newPickedPathsArgs(data.getStringArrayListExtra("piaturePathList")));
        }
        // Results under request code 18003 are read with Boxing.getResult and fed one path at a
        // time through onImagePicked, so each follows the current mMode. A null list or a missing
        // intent is ignored.
        if (resultCode == -1 && requestCode == 18003 && data != null) {
            ArrayList<BaseMedia> list = Boxing.getResult(data);
            if (list != null) {
                for (BaseMedia baseMedia : list) {
                    onImagePicked(baseMedia.getPath(), null);
                }
            }
        }
    }

    @Override
    public ListAdapter onCreateAdapter() {
        this.adapter = new FriendCircleRecordAdapter();
        return this.adapter;
    }

    @Override
    public void onRefresh() {
        this.offset = "0";
        showMessage(EventIds.FC_GET_LIST, new Object[]{this.offset, this.pageSize});
    }

    @Override
    public void onAdapterAttached(LoadMoreAdapter loader) {
        // Load-more asks for the page after the last stored offset without a progress message;
        // onLoadMoreResult appends the reply.
        showMessageQuietly(EventIds.FC_GET_LIST, new Object[]{this.offset, this.pageSize});
    }

    @Override
    public void onRequestFinished(Request request) {
        super.onRequestFinished(request);
        // A successful page refreshes the header from the host object, replaces all records, then
        // stores the server's next offset. If the JSON has no "offset", the exception is logged
        // and the old offset stays, so the next load-more repeats the same request.
        if (request.isSuccess()) {
            this.host = request.findResult(FriendCircleHost.class);
            refreshHostInfo();
            this.adapter.replaceAll(request.findResult(List.class));
            JSONObject jsonObject = request.findResult(JSONObject.class);
            try {
                this.offset = jsonObject.getString("offset");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadMoreResult(Request request) {
        super.onLoadMoreResult(request);
        // Appends the next page rather than replacing the list, then advances the cursor the same
        // way onRequestFinished does.
        if (request.isSuccess()) {
            this.adapter.addAll(request.findResult(List.class));
            JSONObject jsonObject = request.findResult(JSONObject.class);
            try {
                this.offset = jsonObject.getString("offset");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until a host is known. An empty cover URL shows the bundled default picture
     * without fetching; a non-empty one is loaded with i_top_bg as the fallback.
     */
    private void refreshHostInfo() {
        if (this.host != null) {
            if (TextUtils.isEmpty(this.host.getCover())) {
                this.coverImage.setImageResource(R.mipmap.circle_png);
            } else {
                AppContext.loadImage(this.coverImage, this.host.getCover(), R.mipmap.i_top_bg);
            }
            AppContext.loadImage(this.hostAvatar, this.host.getPicUrl(), R.mipmap.default_avatar);
            updateUnreadMsg(FriendCircleHelper.getUnreadNotice());
            this.hostName.setText(this.host.getName());
            // 0 is View.VISIBLE. The cover, avatar and name are revealed only after host data
            // arrives.
            this.coverImage.setVisibility(0);
            this.hostAvatar.setVisibility(0);
            this.hostName.setVisibility(0);
        }
    }

    /**
     * Uses the host's upic as the badge picture, or null before the host is loaded.
     */
    public void updateUnreadMsg(int unreadMsg) {
        showUnreadMsg(unreadMsg, this.host != null ? this.host.getUpic() : null);
    }

    public void showUnreadMsg(int unreadMsg, String pic) {
        // Any positive count shows the badge with its picture and formatted count. Zero or a
        // negative count hides it with GONE (8).
        if (unreadMsg > 0) {
            AppContext.loadImage(this.unreadMsgIcon, pic, R.mipmap.default_avatar);
            this.unreadMsgCount.setText(getString(R.string.friendcircle_unread, new Object[]{Integer.valueOf(unreadMsg)}));
            this.unreadMsgLayout.setVisibility(0);
        } else {
            this.unreadMsgLayout.setVisibility(8);
        }
    }

    @Override
    protected void onTitleRightButtonClicked(View v) {
        // The dialog is created on first use and reused for later clicks.
        if (this.actionDialog == null) {
            this.actionDialog = createActionDialog();
        }
        this.actionDialog.show();
    }

    /**
     * Binds FriendCircleRecord items to rows. ListDataAdapter supplies the item list, getItem,
     * replaceAll and addAll, and the findById, insert and removeById calls the activity relies on.
     */
    private class FriendCircleRecordAdapter extends ListDataAdapter<FriendCircleRecord> {
        private FriendCircleRecordAdapter() {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A holder is built once per inflated view and stored as its tag,
            // so bind must rewrite every piece of state, because a reused view still shows the
            // previous record.
            if (convertView == null) {
                convertView = FriendCircleActivity.this.getLayoutInflater().inflate(R.layout.adapter_friendcircle, parent, false);
                convertView.setTag(new RecordViewHolder(convertView));
            }
            RecordViewHolder holder = (RecordViewHolder) convertView.getTag();
            FriendCircleRecord record = getItem(position);
            holder.bind(record, position);
            return convertView;
        }

        /**
         * Holds one row's views, its three popups and the record it shows, and listens for clicks
         * and long clicks on all of them. Each handler reads this.record, so it always acts on the
         * record most recently bound.
         */
        private class RecordViewHolder implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

            @ViewInject(id = R.id.ivAvatar)
            ImageView avatar;

            private PhotoGridAdapter photoAdapter;

            @ViewInject(id = R.id.tvComplain)
            TextView complainText;

            @ViewInject(id = R.id.tvCopy)
            TextView copyText;

            private FriendCircleRecord record;

            @ViewInject(id = R.id.tvFullText)
            TextView fullTextToggle;

            @ViewInject(id = R.id.tvNickname)
            TextView nickname;

            @ViewInject(id = R.id.tvContent)
            TextView contentText;

            @ViewInject(id = R.id.gvPhotos)
            PhotoGridView photoGrid;

            @ViewInject(id = R.id.tvReferTo)
            TextView referTo;

            @ViewInject(id = R.id.tvTime)
            TextView timeText;

            @ViewInject(id = R.id.tvCity)
            TextView cityText;

            @ViewInject(id = R.id.tvDelete)
            TextView deleteText;

            @ViewInject(id = R.id.ivOperation)
            ImageView operationButton;

            @ViewInject(id = R.id.llInteraction)
            LinearLayout interactionLayout;

            @ViewInject(id = R.id.llPraises)
            LinearLayout praisesLayout;

            @ViewInject(id = R.id.tvPraises)
            TextView praisesText;

            @ViewInject(id = R.id.llComments)
            LinearLayout commentsLayout;
            private PopupWindow picPopup;
            private PopupWindow operationPopup;
            private View praiseButton;
            private ImageView praiseIcon;
            private TextView praiseText;
            private View commentButton;
            private TextView picComplainText;

            @ViewInject(id = R.id.iv_share)
            ImageView shareIcon;

            @ViewInject(id = R.id.layout_share)
            LinearLayout shareLayout;

            @ViewInject(id = R.id.tv_share)
            TextView shareText;

            @ViewInject(id = R.id.tvLoadMore)
            TextView loadMoreText;
            private PopupWindow contentPopup;

            private RecordViewHolder(View convertView) {
                FinalActivity.initInjectedView(this, convertView);
                this.praisesText.setMovementMethod(LinkMovementMethod.getInstance());
                this.rewardText.setMovementMethod(LinkMovementMethod.getInstance());
                this.dividerTop = convertView.findViewById(R.id.vDivider);
                this.photoAdapter = new PhotoGridAdapter(FriendCircleActivity.this);
                this.photoGrid.setAdapter(this.photoAdapter);
                // Each holder gets its own popups, created once here and reused across rebinds.
                // The operation popup also supplies praiseIcon and praiseText, which bind updates.
                this.operationPopup = createOperationPopup();
                this.contentPopup = createContentPopup();
                this.picPopup = createPicPopup();
                this.avatar.setOnClickListener(this);
                this.nickname.setOnClickListener(this);
                this.fullTextToggle.setOnClickListener(this);
                this.deleteText.setOnClickListener(this);
                this.operationButton.setOnClickListener(this);
                this.shareLayout.setOnClickListener(this);
                this.loadMoreText.setOnClickListener(this);
                this.contentText.setOnLongClickListener(this);
                this.photoGrid.setOnItemClickListener(this);
                this.photoGrid.setOnItemLongClickListener(this);
            }

            @SuppressLint({"ClickableViewAccessibility"})
            public void bind(final FriendCircleRecord record, int position) {
                this.record = record;
                // Returns every optional section to hidden before showing what this record has,
                // because the view may be recycled.
                resetViews();
                // The avatar is drawn from the user id by DisplayManager, not from a picture URL
                // on the record.
                DisplayManager.getInstance().displayImage(this.avatar, record.getUser_id());
                this.nickname.setText(record.getName());
                // The expand toggle only appears for non-empty text that isLongText judges to need
                // more than six lines. The expanded state lives on the record so it survives
                // recycling, and collapsed text is capped at 6 lines.
                if (!TextUtils.isEmpty(record.getContent()) && isLongText()) {
                    this.fullTextToggle.setVisibility(0);
                    if (record.isExpand()) {
                        this.contentText.setMaxLines(Integer.MAX_VALUE);
                        this.fullTextToggle.setText(R.string.friendcircle_item_put_away);
                    } else {
                        this.contentText.setMaxLines(6);
                        this.fullTextToggle.setText(R.string.friendcircle_item_full_text);
                    }
                }
                if (!TextUtils.isEmpty(record.getContent())) {
                    this.contentText.setVisibility(0);
                    // Emoticon codes in the text are turned into images first, then the underline
                    // is removed from any links.
                    this.contentText.setText(SmileyExpressionProvider.getInstance().parseExpressions(new SpannableStringBuilder(record.getContent())));
                    CleanTextURLUnderline.getInstance().removeUnderline(this.contentText);
                }
                // An empty or "0" type is a normal mood with an optional photo grid. Any other
                // type is a share card showing its text and the first photo's thumbnail, or no
                // icon when there are no photos.
                if (TextUtils.isEmpty(record.getType()) || record.getType().equals("0")) {
                    List photos = record.getPhotos();
                    if (photos != null && photos.size() > 0) {
                        this.photoGrid.setVisibility(0);
                        this.photoAdapter.replaceAll(photos);
                    }
                } else {
                    this.shareLayout.setVisibility(0);
                    if (record.getData() != null) {
                        this.shareText.setText(record.getData().getText());
                    }
                    if (record.getPhotos().size() > 0) {
                        this.shareIcon.setVisibility(0);
                        AppContext.loadImage(this.shareIcon, record.getPhotos().get(0).getThumb_pic(), R.mipmap.ic_launcher);
                    } else {
                        this.shareIcon.setVisibility(8);
                    }
                }
                if (!TextUtils.isEmpty(record.getRemind())) {
                    this.referTo.setVisibility(0);
                    this.referTo.setText(FriendCircleActivity.this.getString(R.string.friendcircle_refer_to, new Object[]{record.getRemind()}));
                }
                this.timeText.setText(FriendCircleHelper.formatTimeAgo(record.getTime(), false));
                // The city line is shown even when the record has no city.
                this.cityText.setVisibility(0);
                this.cityText.setText(record.getCity());
                // Only the author sees the delete link.
                if (IMManager.isCurrentUser(record.getUser_id())) {
                    this.deleteText.setVisibility(0);
                }
                // The praise button lives in this row's operation popup, so its red or white icon
                // and its label are set here to match whether the current user has already
                // praised.
                if (record.isIs_praise()) {
                    this.praiseIcon.setImageResource(R.mipmap.circle_icon_zan_red);
                    this.praiseText.setText(R.string.friendcircle_item_praised);
                } else {
                    this.praiseIcon.setImageResource(R.mipmap.circle_icon_zan_white);
                    this.praiseText.setText(R.string.friendcircle_item_praise);
                }
                List<FriendCirclePraise> praises = record.getPraises();
                // Praiser names are joined with "、", each one a link to that user's profile. For
                // praisers A, B and C the text reads A、B、C, with no trailing separator.
                if (praises != null && praises.size() > 0) {
                    this.praisesLayout.setVisibility(0);
                    if (praises != null) {
                        SpannableStringBuilder spannableString = new SpannableStringBuilder();
                        for (int i = 0; i < praises.size(); i++) {
                            FriendCirclePraise praise = praises.get(i);
                            spannableString.append(makeUserSpan(praise.getUser_id(), praise.getName()));
                            if (i != praises.size() - 1) {
                                spannableString.append((CharSequence) "、");
                            }
                        }
                        this.praisesText.setText(spannableString);
                    }
                }
                List<FriendCircleReward> rewards = record.getRewards();
                // Rewarders are listed the same way as praisers, in their own section.
                if (rewards != null && rewards.size() > 0) {
                    this.rewardLayout.setVisibility(0);
                    if (rewards != null) {
                        SpannableStringBuilder spannableString2 = new SpannableStringBuilder();
                        for (int i2 = 0; i2 < rewards.size(); i2++) {
                            FriendCircleReward reward = rewards.get(i2);
                            spannableString2.append(makeUserSpan(reward.getUser_id(), reward.getName()));
                            if (i2 != rewards.size() - 1) {
                                spannableString2.append((CharSequence) "、");
                            }
                        }
                        this.rewardText.setText(spannableString2);
                    }
                }
                List<FriendCircleComment> comments = record.getComments();
                if (comments != null && comments.size() > 0) {
                    // When the record reports more than 20 comments, a link to MoodDetailActivity
                    // is shown; every comment in the record's list is still rendered below.
                    if (record.getComm_num() > 20) {
                        this.loadMoreText.setVisibility(0);
                    } else {
                        this.loadMoreText.setVisibility(8);
                    }
                    // Comment views are rebuilt from scratch on every bind, so old ones left in a
                    // recycled view are removed first.
                    this.commentsLayout.removeAllViews();
                    this.commentsLayout.setVisibility(0);
                    for (int index = 0; index < comments.size(); index++) {
                        final FriendCircleComment comment = comments.get(index);
                        View commentView = CommonUtils.inflate(FriendCircleActivity.this, R.layout.friendcircle_commentview);
                        TextView textView = (TextView) commentView.findViewById(R.id.tvComment);
                        // Tapping a comment offers deletion when it is the user's own. For anyone
                        // else's comment it turns the input into a reply to that comment.
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (comment.getUser_id().equals(IMManager.getCurrentUser())) {
                                    FriendCircleHelper.getInstance().showDeleteCommentDialog(FriendCircleActivity.this, record, comment);
                                    return;
                                }
                                FriendCircleActivity.this.inputView.setEditHint(FriendCircleActivity.this.getString(R.string.friendcircle_reply_sb, new Object[]{comment.getName()}));
                                // Order matters here. The draft is saved to the old target first,
                                // then replying, currentRecord and currentComment switch, and only
                                // then is the new target's draft restored. Switching first would
                                // store the draft on the wrong item.
                                FriendCircleActivity.this.saveNotSent();
                                FriendCircleActivity.this.replying = false;
                                FriendCircleActivity.this.currentRecord = record;
                                FriendCircleActivity.this.currentComment = comment;
                                FriendCircleActivity.this.restoreNotSent();
                                FriendCircleActivity.this.inputView.showInputAndFocus();
                            }
                        };
                        textView.setOnClickListener(listener);
                        commentView.setOnClickListener(listener);
                        // Builds "Name: text" for a plain comment. A reply gets the reply label
                        // and the answered user's name in between, for example Ann, the label,
                        // then Bob: hi. Both names are profile links.
                        SpannableStringBuilder spannableString3 = new SpannableStringBuilder();
                        spannableString3.append(makeUserSpan(comment.getUser_id(), comment.getName()));
                        if (!TextUtils.isEmpty(comment.getReply_user_id())) {
                            spannableString3.append((CharSequence) FriendCircleActivity.this.getString(R.string.friendcircle_reply));
                            spannableString3.append(makeUserSpan(comment.getReply_user_id(), comment.getReply_user_name()));
                            spannableString3.append((CharSequence) ": ");
                        } else {
                            spannableString3.append((CharSequence) ": ");
                        }
                        spannableString3.append(SmileyExpressionProvider.getInstance().parseExpressions(new SpannableStringBuilder(comment.getContent())));
                        textView.setText(spannableString3);
                        CleanTextURLUnderline.getInstance().removeUnderline(textView);
                        // ClickableLinkMovementMethod lets the name spans inside the comment
                        // receive taps.
                        textView.setMovementMethod(new ClickableLinkMovementMethod());
                        this.commentsLayout.addView(commentView);
                    }
                }
                // The interaction box appears when any of comments, praises or rewards is shown.
                // dividerTop separates praises from comments only when both are visible.
                // dividerReward appears only when rewards share the box with at least one other
                // section.
                if (this.commentsLayout.getVisibility() == 0 || this.praisesLayout.getVisibility() == 0 || this.rewardLayout.getVisibility() == 0) {
                    this.interactionLayout.setVisibility(0);
                }
                if (this.commentsLayout.getVisibility() == 0 && this.praisesLayout.getVisibility() == 0) {
                    this.dividerTop.setVisibility(0);
                }
                if ((this.commentsLayout.getVisibility() == 0 || this.praisesLayout.getVisibility() == 0) && this.rewardLayout.getVisibility() == 0) {
                    this.dividerReward.setVisibility(0);
                }
                // The last row uses divider2. Other rows show divider1, which resetViews left
                // INVISIBLE (4), so on the last row it still keeps its space.
                if (position == FriendCircleRecordAdapter.this.getCount() - 1) {
                    this.divider2.setVisibility(0);
                } else {
                    this.divider1.setVisibility(0);
                }
            }

            @ViewInject(id = R.id.llReward)
            LinearLayout rewardLayout;

            @ViewInject(id = R.id.tvReward)
            TextView rewardText;
            private View rewardButton;

            @ViewInject(id = R.id.vDividerReward)
            View dividerReward;

            @ViewInject(id = R.id.vDivider)
            View dividerTop;

            @ViewInject(id = R.id.vDivider1)
            View divider1;

            @ViewInject(id = R.id.vDivider2)
            View divider2;

            @SuppressLint({"InflateParams"})
            private PopupWindow createOperationPopup() {
                LayoutInflater inflater = FriendCircleActivity.this.getLayoutInflater();
                View view = inflater.inflate(R.layout.friendcircle_operationview, (ViewGroup) null);
                this.praiseButton = view.findViewById(R.id.praise);
                this.praiseIcon = (ImageView) view.findViewById(R.id.ivPraise);
                this.praiseText = (TextView) view.findViewById(R.id.tvPraise);
                this.commentButton = view.findViewById(R.id.comment);
                this.rewardButton = view.findViewById(R.id.reward);
                this.rewardButton.setOnClickListener(this);
                this.praiseButton.setOnClickListener(this);
                this.commentButton.setOnClickListener(this);
                // The view is measured up front because the window takes its fixed size from the
                // measured width and height, and the show methods also use that size for
                // positioning.
                FriendCircleHelper.measureView(view);
                // The window is focusable, so it takes key input, including the back key, while
                // open.
                PopupWindow window = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight(), true);
                window.setBackgroundDrawable(FriendCircleActivity.this.getResources().getDrawable(android.R.color.transparent));
                return window;
            }

            @SuppressLint({"InflateParams"})
            private PopupWindow createContentPopup() {
                LayoutInflater inflater = FriendCircleActivity.this.getLayoutInflater();
                View view = inflater.inflate(R.layout.friendcircle_contentoperation, (ViewGroup) null);
                // Reassigns the injected copy and complain fields to this popup's views.
                this.copyText = (TextView) view.findViewById(R.id.tvCopy);
                this.copyText.setOnClickListener(this);
                this.complainText = (TextView) view.findViewById(R.id.tvComplain);
                this.complainText.setOnClickListener(this);
                FriendCircleHelper.measureView(view);
                PopupWindow window = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight(), true);
                window.setBackgroundDrawable(FriendCircleActivity.this.getResources().getDrawable(android.R.color.transparent));
                return window;
            }

            @SuppressLint({"InflateParams"})
            private PopupWindow createPicPopup() {
                LayoutInflater inflater = FriendCircleActivity.this.getLayoutInflater();
                View view = inflater.inflate(R.layout.friendcircle_picoperation, (ViewGroup) null);
                // The picture popup holds only a complain action; onItemLongClick tags it with the
                // long-pressed photo.
                this.picComplainText = (TextView) view.findViewById(R.id.tvComplain);
                this.picComplainText.setOnClickListener(this);
                FriendCircleHelper.measureView(view);
                PopupWindow window = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight(), true);
                window.setBackgroundDrawable(FriendCircleActivity.this.getResources().getDrawable(android.R.color.transparent));
                return window;
            }

            /**
             * 8 is View.GONE. divider1 alone is set to INVISIBLE (4) here, so it keeps its height
             * even when bind leaves it hidden.
             */
            private void resetViews() {
                this.contentText.setVisibility(8);
                this.fullTextToggle.setVisibility(8);
                this.photoGrid.setVisibility(8);
                this.referTo.setVisibility(8);
                this.cityText.setVisibility(8);
                this.deleteText.setVisibility(8);
                this.interactionLayout.setVisibility(8);
                this.praisesLayout.setVisibility(8);
                this.dividerTop.setVisibility(8);
                this.commentsLayout.setVisibility(8);
                this.divider1.setVisibility(4);
                this.divider2.setVisibility(8);
                this.shareLayout.setVisibility(8);
                this.rewardLayout.setVisibility(8);
                this.dividerReward.setVisibility(8);
            }

            // True when the content would take more than six lines at the available text width
            private boolean isLongText() {
                // Example on a 1080-pixel-wide screen at 3x density with no padding: 1080 - 30 -
                // 144 - 15 - 30 = 861 pixels. Content measured at 6000 pixels gives 6000 / 861 ≈
                // 6.97 lines, which is above 6, so the toggle appears. The text is measured as one
                // unbroken run, so explicit line breaks are not counted as extra lines.
                int width = (AppContext.getScreenWidth() - CommonUtils.dipToPixel(FriendCircleActivity.this, 10)) - CommonUtils.dipToPixel(FriendCircleActivity.this, 48);
                int width2 = width - CommonUtils.dipToPixel(FriendCircleActivity.this, 5);
                int width3 = (width2 - CommonUtils.dipToPixel(FriendCircleActivity.this, 10)) - this.contentText.getPaddingLeft();
                int width4 = width3 - this.contentText.getPaddingRight();
                float textWidth = this.contentText.getPaint().measureText(this.record.getContent());
                return textWidth / ((float) width4) > 6.0f;
            }

            /**
             * Wraps a nickname in a span that opens that user's profile. Flag 33 is
             * SPAN_EXCLUSIVE_EXCLUSIVE, so text added at either end is not pulled into the link.
             */
            private SpannableString makeUserSpan(String uid, String nickname) {
                SpannableString spannableString = new SpannableString(nickname);
                spannableString.setSpan(new UserProfileLinkSpan(FriendCircleActivity.this, uid), 0, spannableString.length(), 33);
                return spannableString;
            }

            @Override
            public void onClick(View v) {
                if (v == this.operationButton) {
                    // Opens the praise, comment and reward menu to the left of the round button,
                    // 5dp away.
                    showOperationPopup(v, CommonUtils.dipToPixel(FriendCircleActivity.this, 5));
                } else if (v == this.praiseButton) {
                    // The server decides whether this adds or removes a praise; onEventRunEnd
                    // updates the local entry from its reply.
                    FriendCircleActivity.this.pushEvent(EventIds.FC_PRAISE, new Object[]{this.record.getId()});
                    dismissOperation();
                } else if (v == this.commentButton) {
                    // A comment on the record itself. replying becomes true only after the old
                    // target's draft is saved, in the same order as the comment reply listener.
                    FriendCircleActivity.this.inputView.setEditHint(R.string.friendcircle_say_something);
                    dismissOperation();
                    FriendCircleActivity.this.saveNotSent();
                    FriendCircleActivity.this.replying = true;
                    FriendCircleActivity.this.currentRecord = this.record;
                    FriendCircleActivity.this.restoreNotSent();
                    FriendCircleActivity.this.inputView.showInputAndFocus();
                } else if (v == this.rewardButton) {
                    // Rewarding one's own record only shows a warning. In both cases the menu
                    // closes.
                    if (this.record.getUser_id().equals(IMManager.getCurrentUser())) {
                        FriendCircleActivity.this.toastManager.show(R.string.fcreward_self_warning);
                    } else {
                        new RewardDialog(FriendCircleActivity.this, this.record).show();
                    }
                    dismissOperation();
                } else if (v == this.fullTextToggle) {
                    // Reads the current label to decide the direction and keeps record.expand in
                    // step, so a later rebind of the row shows the same state.
                    if (FriendCircleActivity.this.getString(R.string.friendcircle_item_full_text).equals(this.fullTextToggle.getText())) {
                        this.record.setExpand(true);
                        this.contentText.setMaxLines(Integer.MAX_VALUE);
                        this.fullTextToggle.setText(R.string.friendcircle_item_put_away);
                    } else {
                        this.record.setExpand(false);
                        this.contentText.setMaxLines(6);
                        this.fullTextToggle.setText(R.string.friendcircle_item_full_text);
                    }
                } else if (v == this.deleteText) {
                    FriendCircleActivity.this.showYesNoDialog(R.string.friendcircle_delete_yes, R.string.friendcircle_delete_no, R.string.friendcircle_delete_content, R.string.friendcircle_delete_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i1) {
                            // -1 is DialogInterface.BUTTON_POSITIVE. Only that button pushes
                            // FC_DELETE, and the row disappears once onEventRunEnd removes it.
                            if (i1 == -1) {
                                FriendCircleActivity.this.pushEvent(EventIds.FC_DELETE, new Object[]{RecordViewHolder.this.record.getId()});
                            }
                        }
                    });
                } else if (v == this.copyText) {
                    // Copies the record's raw text, not the emoticon-rendered display, then closes
                    // the popup.
                    FriendCircleActivity.this.clipboard.setText(this.record.getContent());
                    this.contentPopup.dismiss();
                } else if (v == this.complainText) {
                    // Both complain actions report the whole record by its id.
                    FriendCircleHelper.getInstance().showReportDialog(FriendCircleActivity.this, this.record.getId());
                } else if (v == this.avatar || v == this.nickname) {
                    CommonUtils.launchActivity(FriendCircleActivity.this, HomepageActivity.class, HomepageActivity.buildArguments(this.record.getUser_id()));
                } else if (v == this.picComplainText) {
                    FriendCircleHelper.getInstance().showReportDialog(FriendCircleActivity.this, this.record.getId());
                } else if (v == this.shareLayout) {
                    if (this.record.getData() != null) {
                        FCShareData fcShare = this.record.getData();
                        // Share cards open through the helper with the record type, the first
                        // thumbnail or null, and the shared text and link.
                        String imageUrl = this.record.getPhotos().size() > 0 ? this.record.getPhotos().get(0).getThumb_pic() : null;
                        FriendCircleHelper.handleShareClick(FriendCircleActivity.this, new FCShareInfo(this.record.getType(), imageUrl, fcShare.getText(), fcShare.getUrl()));
                    }
                } else if (v == this.loadMoreText) {
                    // Reached from the link that bind shows for records with more than 20
                    // comments.
                    CommonUtils.launchActivity(FriendCircleActivity.this, MoodDetailActivity.class, MoodDetailActivity.buildArguments(this.record.getId()));
                }
            }

            @Override
            public boolean onLongClick(View v) {
                boolean ret = false;
                // Returning true consumes the long press, so no click follows it.
                if (v == this.contentText) {
                    showPopupAt(this.contentPopup, this.contentText);
                    ret = true;
                }
                return ret;
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                if (adapterView == this.photoGrid) {
                    // The grid position is passed along with the record, so the viewer opens at
                    // the tapped picture.
                    CommonUtils.launchActivity(FriendCircleActivity.this, LookPicActivity.class, LookPicActivity.buildArguments(position, this.record));
                }
            }

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long arg3) {
                boolean ret = false;
                if (parent == this.photoGrid) {
                    showPopupAt(this.picPopup, view);
                    // The tag keeps the long-pressed photo from the record's photo list, which
                    // shares its positions with the grid.
                    this.picComplainText.setTag(this.record.getPhotos().get(position));
                    ret = true;
                }
                return ret;
            }

            // Shows the operation popup to the left of the anchor, vertically centred on it
            private void showOperationPopup(View anchor, int space) {
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                int winX = location[0];
                int winY = location[1] + anchor.getHeight() / 2;
                // Example: anchor at x 900, y 400, 60 high, space 15, popup 500 by 120. Then winY
                // = 430, x = 900 - 15 - 500 = 385 and y = 430 - 60 = 370. Gravity 0 means the
                // coordinates count from the window's top-left.
                int x = (winX - space) - View.MeasureSpec.getSize(this.operationPopup.getWidth());
                int y = winY - (View.MeasureSpec.getSize(this.operationPopup.getHeight()) / 2);
                this.operationPopup.showAtLocation(anchor, 0, x, y);
            }

            // Shows the popup above the anchor, horizontally centred on it
            private void showPopupAt(PopupWindow popup, View anchor) {
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                int centerX = location[0] + anchor.getWidth() / 2;
                int top = location[1];
                // Example: anchor at x 100, y 800, 600 wide, popup 200 by 80. Then centerX = 400,
                // x = 300 and y = 720, so the popup's bottom edge meets the anchor's top.
                int x = centerX - (View.MeasureSpec.getSize(popup.getWidth()) / 2);
                int y = top - View.MeasureSpec.getSize(popup.getHeight());
                popup.showAtLocation(anchor, 0, x, y);
            }

            private void dismissOperation() {
                this.operationPopup.dismiss();
            }
        }
    }

    /**
     * Stores the input's current text as the draft of the active target: the record when replying
     * is true, the comment otherwise. A null target stores nothing.
     */
    private void saveNotSent() {
        if (this.replying) {
            if (this.currentRecord != null) {
                this.currentRecord.setNotSent(this.inputView.getEditableText());
            }
        } else if (this.currentComment != null) {
            this.currentComment.setNotSent(this.inputView.getEditableText());
        }
    }

    /**
     * Loads the draft of the newly chosen target into the input. It must run after currentRecord,
     * currentComment and replying are updated.
     */
    private void restoreNotSent() {
        if (this.replying) {
            if (this.currentRecord != null) {
                this.inputView.setEditableText(this.currentRecord.getNotSent());
            }
        } else if (this.currentComment != null) {
            this.inputView.setEditableText(this.currentComment.getNotSent());
        }
    }

    @Override
    public void onSend(String text) {
        // Sends the input's own trimmed text rather than the text argument. Blank input sends
        // nothing and leaves the panel open.
        String content = this.inputView.getText().trim();
        if (!TextUtils.isEmpty(content)) {
            // Parameters are record id, comment id and content, the order onEventRunEnd reads
            // back. An empty comment id marks a top-level comment; otherwise currentComment is the
            // one answered.
            if (this.replying) {
                pushEvent(EventIds.FC_COMMENT, this.currentRecord.getId(), "", content);
            } else {
                pushEvent(EventIds.FC_COMMENT, this.currentRecord.getId(), this.currentComment.getId(), content);
            }
            // The input is cleared right away, but the comment only appears in the list after
            // FC_COMMENT succeeds.
            this.inputView.clearText();
            this.inputView.hideInputPanels();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the input is open, a touch outside it only closes the panels. The touch is
        // consumed, so it does not also reach the list.
        if (this.inputView.isInputShown() && !FriendCircleHelper.getInstance().isTouchInside(this.inputView, event)) {
            this.inputView.hideInputPanels();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        int eventCode = request.getNumericCode();
        // Unread-badge events are handled before the success check. Param 0 is an optional
        // picture; when it is null, updateUnreadMsg falls back to the host's upic.
        if (eventCode == EventIds.FC_NEW_MESSAGE || request.getNumericCode() == EventIds.FC_CLEAR_UNREAD) {
            String pic = (String) request.getParam(0);
            if (pic == null) {
                updateUnreadMsg(FriendCircleHelper.getUnreadNotice());
                return;
            } else {
                showUnreadMsg(FriendCircleHelper.getUnreadNotice(), pic);
                return;
            }
        }
        if (request.isSuccess()) {
            // Result 0 tells what the server did. "1" puts the host's praise first, "2" removes
            // it, and any other value changes nothing before the list redraws.
            if (eventCode == EventIds.FC_PRAISE) {
                FriendCircleRecord record = (FriendCircleRecord) this.adapter.findById((String) request.getParam(0));
                if (record != null) {
                    FriendCirclePraise praise = new FriendCirclePraise();
                    praise.setUser_id(this.host.getId());
                    praise.setName(this.host.getName());
                    String is_add = (String) request.getResult(0);
                    if ("1".equals(is_add)) {
                        record.addPraiseAtFirst(praise);
                    } else if ("2".equals(is_add)) {
                        record.deletePraise(praise);
                    }
                    this.adapter.notifyDataSetChanged();
                }
            } else if (eventCode == EventIds.FC_REWARD) {
                // A reward adds the host at the front of the rewarders. If the host's id is
                // already among them, the method returns without adding or redrawing.
                FriendCircleRecord record2 = (FriendCircleRecord) this.adapter.findById((String) request.getParam(0));
                if (record2 != null) {
                    if (record2.getRewards() != null) {
                        for (FriendCircleReward r : record2.getRewards()) {
                            if (TextUtils.equals(r.getUser_id(), this.host.getId())) {
                                return;
                            }
                        }
                    }
                    FriendCircleReward reward = new FriendCircleReward();
                    reward.setUser_id(this.host.getId());
                    reward.setName(this.host.getName());
                    record2.addRewardAtFirst(reward);
                    this.adapter.notifyDataSetChanged();
                }
            } else if (eventCode == EventIds.FC_PUBLISH) {
                // The new record is built locally from the returned id and the FCPublishInfo sent
                // as param 0. Share type and data are copied only when type is set and not "0",
                // which matches how bind chooses the share card.
                FriendCircleRecord publishedRecord = new FriendCircleRecord((String) request.getResult(0));
                FCPublishInfo publishInfo = (FCPublishInfo) request.getParam(0);
                publishedRecord.setUser_id(this.host.getId());
                publishedRecord.setName(this.host.getName());
                publishedRecord.setPic(this.host.getPicUrl());
                publishedRecord.setContent(publishInfo.content);
                publishedRecord.setPhotos(publishInfo.photos);
                publishedRecord.setRemind(FriendCircleHelper.getInstance().joinUserNames(publishInfo.contacts));
                publishedRecord.setCity(publishInfo.city);
                publishedRecord.setTime(0L);
                if (publishInfo.type != null && !publishInfo.type.equals("0")) {
                    publishedRecord.setData(publishInfo.data);
                    publishedRecord.setType(publishInfo.type);
                }
                // Inserted at position 0 so it appears at the top without a reload.
                this.adapter.insert(0, publishedRecord);
            } else if (eventCode == EventIds.FC_DELETE) {
                // Param 0 is the id of the deleted record.
                this.adapter.removeById((String) request.getParam(0));
            } else if (eventCode == EventIds.FC_COMMENT) {
                FriendCircleRecord record3 = (FriendCircleRecord) this.adapter.findById((String) request.getParam(0));
                // Builds the host's comment from the returned id and the sent content (param 2). A
                // non-empty comment id (param 1) copies the answered comment's author into the
                // reply fields, so bind renders it as a reply.
                FriendCircleComment published = new FriendCircleComment((String) request.getResult(0));
                published.setUser_id(this.host.getId());
                published.setName(this.host.getName());
                published.setContent((String) request.getParam(2));
                published.setTime(0L);
                String comment_id = (String) request.getParam(1);
                if (!TextUtils.isEmpty(comment_id)) {
                    FriendCircleComment repliedComment = record3.getCommentById(comment_id);
                    published.setReply_user_id(repliedComment.getUser_id());
                    published.setReply_user_name(repliedComment.getName());
                }
                record3.addComment(published);
                this.adapter.notifyDataSetChanged();
            } else if (eventCode == EventIds.FC_DELETE_COMMENT) {
                ((FriendCircleRecord) this.adapter.findById((String) request.getParam(0))).deleteComment((String) request.getParam(1));
                // Redraws after the record given by param 0 drops the comment whose id is param 1.
                this.adapter.notifyDataSetChanged();
            } else if (eventCode == EventIds.UPLOAD_FILE) {
                // The uploaded cover's URL becomes the "cover" field of a USER_UPDATE request, the
                // second step of the cover change started in onImagePicked.
                String fullUrl = (String) request.getResult(0);
                Map<String, Object> params = new HashMap<>();
                params.put("cover", fullUrl);
                pushEvent(EventIds.USER_UPDATE, params);
            } else if (eventCode == EventIds.USER_UPDATE) {
                // The last step of the cover change loads the server's "cover" value into the
                // header. A missing or empty value leaves the old picture.
                JSONObject jsonObject = request.findResult(JSONObject.class);
                String cover = null;
                try {
                    cover = jsonObject.getString("cover");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(cover)) {
                    AppContext.loadImage(this.coverImage, cover, R.mipmap.i_top_bg);
                }
            } else if (eventCode == EventIds.FC_UNREAD_COUNT) {
                // Param 0 is the count. A positive value shows the badge using the
                // friendcircle_unread_msg format; anything else hides it.
                int unreadMsg = ((Integer) request.getParam(0)).intValue();
                if (unreadMsg > 0) {
                    this.unreadMsgLayout.setVisibility(0);
                    this.unreadMsgCount.setText(String.format(getResources().getString(R.string.friendcircle_unread_msg), Integer.valueOf(unreadMsg)));
                } else {
                    this.unreadMsgLayout.setVisibility(8);
                }
            }
        } else {
            Exception e2 = request.getException();
            // A failure is reported, with the request's error message, only when it is an
            // HttpResponseException; other failures stay silent.
            if (e2 != null && (e2 instanceof HttpResponseException)) {
                toastManager.show(request.getErrorMessage());
            }
        }
    }
}
