/*
 * Shows one friend-circle post, identified by the share_id extra, and lets the user praise it,
 * comment on it, reward it, delete it, report it or re-share it. Every view starts hidden or
 * invisible. onPostCreate fires a detail request, and onEventRunEnd turns each finished request
 * into view updates. Further requests go out through pushEvent, and their results come back
 * through that same callback, which edits the shared record and the adapters. The comment input
 * keeps a separate unsent draft for the post and for each reply target, and swaps the drafts as
 * the target changes.
 */
package com.rensatro.took.friendcircle.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.friendcircle.CleanTextURLUnderline;
import com.rensatro.took.friendcircle.FriendCircleHelper;
import com.rensatro.took.friendcircle.model.FCShareData;
import com.rensatro.took.friendcircle.model.FCShareInfo;
import com.rensatro.took.friendcircle.model.FriendCircleComment;
import com.rensatro.took.friendcircle.model.FriendCirclePhoto;
import com.rensatro.took.friendcircle.model.FriendCirclePraise;
import com.rensatro.took.friendcircle.model.FriendCircleRecord;
import com.rensatro.took.friendcircle.model.FriendCircleReward;
import com.rensatro.took.friendcircle.view.CommentListView;
import com.rensatro.took.friendcircle.view.FriendCircleInputView;
import com.rensatro.took.friendcircle.view.MonitorKeyBoardLinearLayout;
import com.rensatro.took.friendcircle.view.PhotoGridView;
import com.rensatro.took.friendcircle.view.RewardDialog;
import com.rensatro.took.im.SmileyExpressionProvider;
import com.rensatro.took.model.UserInfo;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.common.menu.MenuAdapter;
import com.garbenor.common.menu.MenuItem2;
import com.framework.core.AppContext;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.HttpServerException;
import com.garbenor.im.IMManager;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.utils.CommonUtils;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MoodDetailActivity extends ISkinCompatActivity implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
            FriendCircleInputView.OnSendButtonClickListener, MonitorKeyBoardLinearLayout.OnKeyboardStateChangedListener {

    /**
     * Packs the id under the "share_id" key, which is the key readShareId reads, so launchers
     * should build their extras with this method.
     */
    public static Bundle buildArguments(String share_id) {
        Bundle bundle = new Bundle();
        bundle.putString("share_id", share_id);
        return bundle;
    }

    /**
     * Views must be injected before initViews touches the annotated fields. readShareId runs first
     * so that a missing id fails before any listener or dialog is set up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FinalActivity.initInjectedView(this);
        readShareId();
        initViews();
        registerEventTypes();
        complainDialog = createComplainDialog();
    }

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams ab) {
        super.onInitAttribute(ab);
        ab.addBackButton = true;
        ab.titleResId = R.string.mooddetail;
        ab.layoutId = R.layout.activity_mooddetail;
    }

    /**
     * Set once in onCreate and never null or empty afterwards. Every request this screen sends
     * uses it as the share parameter.
     */
    private String shareId;
    /**
     * Throws IllegalArgumentException when the extra is absent or empty, so the activity cannot
     * start without a post to show.
     */
    private void readShareId() {
        shareId = getIntent().getStringExtra("share_id");
        if (TextUtils.isEmpty(shareId)) {
            throw new IllegalArgumentException("share_id为必传参数。");
        }
    }

    /**
     * Holds the praise, comment and reward buttons. It is anchored beside operationButton by
     * showPopupNearView.
     */
    private PopupWindow operationPopup;
    /**
     * Tracks only the last state the keyboard layout reported. dispatchTouchEvent reads it to
     * decide whether a touch should close the input.
     */
    private boolean keyboardVisible;

    private FriendCircleInputView inputView;
    /**
     * Reports keyboard shown and hidden states to onKeyboardStateChanged.
     */
    @ViewInject(id = R.id.llMonitorKeyborad)
    MonitorKeyBoardLinearLayout keyboardLayout;
    @ViewInject(id = R.id.sv)
    ScrollView scrollView;
    @ViewInject(id = R.id.rl)
    RelativeLayout contentLayout;
    @ViewInject(id = R.id.ivIcon,click="onClick")
    ImageView avatar;
    @ViewInject(id = R.id.tvNickname)
    TextView nicknameText;
    @ViewInject(id = R.id.tvContent)
    TextView contentText;
    @ViewInject(id = R.id.gvPics)
    PhotoGridView picGrid;
    @ViewInject(id = R.id.tvReferTo)
    TextView referText;
    @ViewInject(id = R.id.tvTime)
    TextView timeText;
    @ViewInject(id = R.id.tvCity)
    TextView cityText;
    @ViewInject(id = R.id.tvDelete,click="onClick")
    TextView deleteButton;
    @ViewInject(id = R.id.ivOperation,click="onClick")
    ImageView operationButton;
    /**
     * These two fields are injected from the activity layout, but createOperationPopup replaces
     * them with the popup's own icon and label. updatePraiseState therefore changes the popup.
     */
    @ViewInject(id = R.id.ivPraise)
    ImageView praiseIcon;
    @ViewInject(id = R.id.tvPraise)
    TextView praiseText;
    @ViewInject(id = R.id.llShowAll)
    LinearLayout showAllLayout;
    @ViewInject(id = R.id.llPraise)
    LinearLayout praiseLayout;
    @ViewInject(id = R.id.gvPraise)
    PhotoGridView praiseGrid;
    @ViewInject(id = R.id.vDivider)
    View divider;
    @ViewInject(id = R.id.llComment)
    LinearLayout commentLayout;
    @ViewInject(id = R.id.lvComment)
    CommentListView commentList;
    @ViewInject(id = R.id.llReward)
    LinearLayout rewardLayout;
    @ViewInject(id = R.id.gvReward)
    PhotoGridView rewardGrid;
    @ViewInject(id = R.id.vDividerReward)
    View rewardDivider;
    @ViewInject(id = R.id.layout_share,click="onClick")
    LinearLayout shareLayout;
    @ViewInject(id = R.id.iv_share)
    ImageView shareIcon;
    @ViewInject(id = R.id.tv_share)
    TextView shareText;

    /**
     * Each adapter starts empty. showRecord fills them, and the event handlers later replace or
     * add to their items.
     */
    private PhotoAdapter picAdapter;
    private PraiseAdapter praiseAdapter;
    private RewardAdapter rewardAdapter;
    private CommentAdapter commentAdapter;
    /**
     * The popup is built before the injected views are adjusted, because building it reassigns
     * praiseIcon and praiseText.
     */
    private void initViews() {
        operationPopup = createOperationPopup();
        inputView = (FriendCircleInputView) findViewById(R.id.input);
        inputView.clearFocus();

        // Hides all post content until the detail request succeeds. INVISIBLE keeps room for the
        // header views, while GONE collapses the optional sections.
        avatar.setVisibility(View.INVISIBLE);
        nicknameText.setVisibility(View.INVISIBLE);
        contentText.setVisibility(View.INVISIBLE);
        timeText.setVisibility(View.INVISIBLE);
        cityText.setVisibility(View.GONE);
        operationButton.setVisibility(View.INVISIBLE);
        picGrid.setVisibility(View.GONE);
        referText.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        showAllLayout.setVisibility(View.GONE);
        praiseLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        commentLayout.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
        rewardLayout.setVisibility(View.GONE);
        rewardDivider.setVisibility(View.GONE);

        picAdapter = new PhotoAdapter();
        praiseAdapter = new PraiseAdapter(this);
        rewardAdapter = new RewardAdapter(this);
        commentAdapter = new CommentAdapter();
        
        picGrid.setAdapter(picAdapter);
        praiseGrid.setAdapter(praiseAdapter);
        rewardGrid.setAdapter(rewardAdapter);
        commentList.setAdapter(commentAdapter);

        picGrid.setOnItemClickListener(this);
        praiseGrid.setOnItemClickListener(this);
        rewardGrid.setOnItemClickListener(this);
        contentText.setOnLongClickListener(this);
        picGrid.setOnItemLongClickListener(this);

        inputView.setOnSendButtonClickListener(this);
        keyboardLayout.setOnKeyboardStateChangedListener(this);
    }

    @Override
    public void onKeyboardStateChanged(int state) {
        // -2: keyboard hidden, -3: keyboard shown
        if (state == -2) {
            keyboardVisible = false;
        } else if (state == -3) {
            keyboardVisible = true;
            // Scrolls by the full content height, which pushes the view to its bottom so the input
            // area stays in sight above the keyboard.
            scrollView.scrollTo(0, contentLayout.getMeasuredHeight());
        }
    }

    private Dialog complainDialog;
    /**
     * The dialog is built once in onCreate and reused on every long press of the post text.
     */
    private Dialog createComplainDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        final MenuAdapter adapter = new MenuAdapter(this);
        adapter.addItem(new MenuItem2(1, R.string.friendcircle_complain));
        adapter.addItem(new MenuItem2(2, R.string.cancel));
        adb.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the complain item, which opens the report dialog for the loaded
                // record. Index 1, cancel, only closes the dialog. This assumes the record has
                // loaded before the text can be long-pressed, and the text stays invisible until
                // then.
                if (which == 0) {
                    FriendCircleHelper.getInstance().showReportDialog(MoodDetailActivity.this,record.getId());
                }
            }
        });
        return adb.create();
    }

    /**
     * Only the post text reacts to a long press. It opens the complain dialog and consumes the
     * event; any other view returns false.
     */
    @Override
    public boolean onLongClick(View view) {
        boolean handled = false;
        if (view == contentText) {
            complainDialog.show();
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        // Long presses on photos are consumed with no action. Long presses on any other list
        // return false.
        if (parent == picGrid) {
            return true;
        }
        return false;
    }

    @SuppressLint("InflateParams")
    private PopupWindow createOperationPopup() {
        // Inflated with a null parent because the layout is hosted by a PopupWindow, not attached
        // to this view tree.
        View popupView = getLayoutInflater().inflate(
                R.layout.friendcircle_operationview, null);
        praiseIcon = (ImageView) popupView.findViewById(R.id.ivPraise);
        praiseText = (TextView) popupView.findViewById(R.id.tvPraise);

        popupView.findViewById(R.id.praise).setOnClickListener(this);
        popupView.findViewById(R.id.comment).setOnClickListener(this);
        popupView.findViewById(R.id.reward).setOnClickListener(this);

        // The popup needs a fixed pixel size, so the view is measured first and its measured width
        // and height become the window size.
        FriendCircleHelper.measureView(popupView);
        PopupWindow popup = new PopupWindow(popupView,
                popupView.getMeasuredWidth(), popupView.getMeasuredHeight(),
                true);// 可点击外面关闭
        // A background drawable is set so that touches outside the focusable popup dismiss it.
        popup.setBackgroundDrawable(getResources().getDrawable(
                android.R.color.transparent));
        return popup;
    }

    /**
     * Registers for the events whose results this screen handles in onEventRunEnd. The detail
     * request is pushed in onPostCreate and is handled there as well.
     */
    private void registerEventTypes() {
        addEventListener(EventIds.FC_COMPLAIN);
        addEventListener(EventIds.FC_DELETE_SHARE);
        addEventListener(EventIds.FC_PRAISE);
        addEventListener(EventIds.FC_COMMENT);
        addEventListener(EventIds.FC_DELETE_COMMENT);
        addEventListener(EventIds.FC_REWARD);
    }

    @Override
    public void onClick(View v) {
        if (v == operationButton) {
            // Places the popup to the left of the operation button with a 5 dip gap.
            showPopupNearView(v, CommonUtils.dipToPixel(this, 5));
        } else if (v.getId() == R.id.praise) {
            operationPopup.dismiss();
            pushEvent(EventIds.FC_PRAISE,
                    new Object[] { shareId });
        } else if (v.getId() == R.id.comment) {
            // Saves the draft for the current target before switching to the post itself, then
            // loads the post's own draft. If this order were reversed, the reply text would be
            // written onto the post.
            operationPopup.dismiss();
            saveDraft();
            commentOnMood = true;
            restoreDraft();
            inputView.showInputAndFocus();
            inputView.setEditHint(R.string.friendcircle_say_something);
        } else if (v.getId() == R.id.reward) {
            // Rewarding your own post only shows a warning. The popup stays open here and is
            // dismissed when an FC_REWARD result arrives.
            if (record.getUser_id().equals(IMManager.getCurrentUser())) {
                toastManager.show(R.string.fcreward_self_warning);
            } else {
                new RewardDialog(this, record).show();
            }
        } else if (v == deleteButton) {
            // The delete request is sent only on the positive button. The screen closes later,
            // when the matching FC_DELETE_SHARE result comes back.
            showYesNoDialog(R.string.mooddetail_is_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        pushEvent(EventIds.FC_DELETE_SHARE,
                                new Object[] { shareId });
                    }
                }
            });
        } else if (v == avatar) {
            CommonUtils.launchActivity(this, HomepageActivity.class,HomepageActivity.buildArguments(record.getUser_id()));
        } else if (v == shareLayout) {
            // Re-shares the post through the publish screen, built from its type, its first
            // photo's thumbnail (null when there are no photos), and the shared text and link.
            // Nothing happens when the record has no share data.
            if (record.getData() != null) {
                FCShareData data = record.getData();
                String iconUrl = null;
                if(record.getPhotos().size() > 0){
                    FriendCirclePhoto photo = record.getPhotos().get(0);
                    iconUrl = photo.getThumb_pic();
                }
                FCShareInfo info = new FCShareInfo(record.getType(), iconUrl,
                        data.getText(), data.getUrl());
                FriendCircleHelper.startPublishMood(this, info);
            }
        }
    }

    /**
     * Centres the popup vertically on v and puts its right edge x_margin pixels left of v.
     * Example: v at window x 600, y 400, height 40, margin 10, popup 300 by 80 gives left
     * 600-10-300=290 and top 400+20-40=380.
     */
    private void showPopupNearView(View v, int x_margin) {
        int toLeft, toTop;
        int[] location = new int[2];
        v.getLocationInWindow(location);// 获取在窗口内的位置（左上角顶点）

        toLeft = location[0];
        toTop = location[1] + v.getHeight() / 2;
        toLeft -= x_margin;
        // MeasureSpec.getSize masks off the mode bits, so an ordinary positive pixel width from
        // the popup comes back unchanged.
        toLeft -= View.MeasureSpec.getSize(operationPopup.getWidth());
        toTop -= View.MeasureSpec.getSize(operationPopup.getHeight()) / 2;

        operationPopup.showAtLocation(v, Gravity.NO_GRAVITY, toLeft, toTop);
    }

    /**
     * When true, sending comments on the post. When false, it replies to replyComment. Both are
     * switched only by the comment button and by a tap on another user's comment.
     */
    private boolean commentOnMood = true;
    private FriendCircleComment replyComment;
    /**
     * Stores the input's current text on whichever target is active, so each target keeps its own
     * unsent draft. Nothing is stored while the record or reply target is null.
     */
    private void saveDraft() {
        if (commentOnMood) {
            if (record != null) {
                record.setNotSent(inputView.getEditableText());
            }
        } else {
            if (replyComment != null) {
                replyComment.setNotSent(inputView.getEditableText());
            }
        }
    }

    /**
     * The mirror of saveDraft. It loads the active target's stored draft into the input, and does
     * nothing if that target is null.
     */
    private void restoreDraft() {
        if (commentOnMood) {
            if (record != null) {
                inputView.setEditableText(record.getNotSent());
            }
        } else {
            if (replyComment != null) {
                inputView.setEditableText(replyComment
                        .getNotSent());
            }
        }
    }

    /**
     * Null until the first successful FC_GET_SHARE_DETAIL result. Most click and event handlers
     * read it without a null check.
     */
    private FriendCircleRecord record;
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Requests the post once views exist. The reply goes to onEventRunEnd, which fills the
        // screen through showRecord.
        pushEvent(EventIds.FC_GET_SHARE_DETAIL, new Object[] { shareId });
    }

    @Override
    public void onEventRunEnd(Request event) {
        super.onEventRunEnd(event);
        // The request's numeric code chooses the branch. Failures of any kind only show a toast,
        // and only for HttpServerException.
        int index = event.getNumericCode();
        if (event.isSuccess()) {
            if (index == EventIds.FC_GET_SHARE_DETAIL) {
                // The post comes from result slot 1 of the detail request.
                record = (FriendCircleRecord) event.getResult(1);
                showRecord();
            } else if (index == EventIds.FC_PRAISE) {
                FriendCirclePraise praise = new FriendCirclePraise();

                // 当前用户信息
                UserInfo myUser = (UserInfo) DisplayManager.getInstance()
                        .getPerson(IMManager.getCurrentUser(), false);

                // Builds a praise entry for the current user, to be added to or removed from the
                // record's list.
                praise.setUser_id(myUser.getId());
                praise.setName(myUser.getName());

                String isPraiseVal = (String) event.getResult(0);
                // Result 0 tells the outcome: "1" means the praise was added and goes to the front
                // of the list; "2" means it was removed. When the last praise is removed, the
                // section is hidden and the adapter keeps its old items.
                if ("1".equals(isPraiseVal)) {
                    praiseLayout.setVisibility(View.VISIBLE);
                    record.addPraiseAtFirst(praise);
                    List<FriendCirclePraise> praiseList = record.getPraises();
                    praiseAdapter.replaceAll(praiseList);
                } else if ("2".equals(isPraiseVal)) {
                    record.deletePraise(praise);
                    List<FriendCirclePraise> praiseList = record.getPraises();
                    int praiseSize = praiseList.size();
                    if (praiseSize == 0) {
                        praiseLayout.setVisibility(View.GONE);
                    } else {
                        praiseAdapter.replaceAll(praiseList);
                    }
                }
                updatePraiseState();
                updateSectionVisibility();
            } else if (index == EventIds.FC_COMMENT) {
                // Result 0 is used to build the new comment. Its text is taken from request
                // parameter 2, and the reply id from parameter 1, matching the order onSend sends
                // them in.
                FriendCircleComment comment = new FriendCircleComment(
                        (String) event.getResult(0));
                // 当前用户信息
                UserInfo myUser = (UserInfo) DisplayManager.getInstance()
                        .getPerson(IMManager.getCurrentUser(), false);

                comment.setUser_id(myUser.getId());
                comment.setName(myUser.getName());
                comment.setContent((String) event.getParam(2));
                // Stored in seconds, not milliseconds, because record.getTime and comment times
                // are compared in seconds by the formatting helpers.
                comment.setTime(System.currentTimeMillis() / 1000);
                // 判断是回复指定评论
                final String reply_comment_id = (String) event.getParam(1);
                // An empty reply id means a comment on the post itself. Otherwise the replied-to
                // comment is looked up in the record to copy its author's id and name.
                if (!TextUtils.isEmpty(reply_comment_id)) {
                    FriendCircleComment c2 = record
                            .getCommentById(reply_comment_id);
                    comment.setReply_user_id(c2.getUser_id());
                    comment.setReply_user_name(c2.getName());
                }
                record.addComment(comment);
                List<FriendCircleComment> commentList = record.getComments();
                commentAdapter.replaceAll(commentList);
                commentLayout.setVisibility(View.VISIBLE);
                updateSectionVisibility();
                // Posted so the scroll runs after the list has laid out its new row, which lets
                // fullScroll reach the true bottom.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            } else if (index == EventIds.FC_DELETE_COMMENT) {
                final String deletedCommentId = (String) event.getParam(1);
                // When the last comment is removed, only the section is hidden and the adapter
                // keeps its old items; otherwise the adapter is refilled from the record.
                record.deleteComment(deletedCommentId);
                List<FriendCircleComment> commentList = record.getComments();
                int commentSize = commentList.size();
                if (commentSize == 0) {
                    commentLayout.setVisibility(View.GONE);
                    updateSectionVisibility();
                } else {
                    commentAdapter.replaceAll(commentList);
                }
            } else if (index == EventIds.FC_DELETE_SHARE) {
                String deletedShareId = (String)event.getParam(0);
                // The delete event may be for another post, so the screen closes only when the
                // deleted id matches this one.
                if(shareId.equals(deletedShareId)){
                    finish();
                }
            } else if (index == EventIds.FC_REWARD) {
                // 打赏
                if (record != null) {
                    // Appends the current user to the reward grid and does not change the record,
                    // then closes the popup left open by the reward button.
                    UserInfo myUser = (UserInfo) DisplayManager.getInstance()
                            .getPerson(IMManager.getCurrentUser(), false);
                    FriendCircleReward reward = new FriendCircleReward();
                    reward.setUser_id(myUser.getId());
                    reward.setName(myUser.getName());
                    rewardAdapter.addItem(reward);
                    rewardLayout.setVisibility(View.VISIBLE);
                    updateSectionVisibility();
                    operationPopup.dismiss();
                }
            }
        } else {
            Exception e = event.getException();
            if (e != null) {
                if(e instanceof HttpServerException){
                    toastManager.show(event.getErrorMessage());
                }
            }
        }
    }
    /**
     * Fills every section from record and makes the loaded views visible. The lists are added to
     * the adapters, which start empty, so this is meant to run once per detail load.
     */
    private void showRecord() {
        // 朋友圈信息
        avatar.setVisibility(View.VISIBLE);
        AppContext.loadImage(avatar, record.getPic(), R.mipmap.default_avatar);
        nicknameText.setVisibility(View.VISIBLE);
        nicknameText.setText(record.getName());
        contentText.setVisibility(View.VISIBLE);
        // Emoji codes in the text are turned into image spans before display, and link underlines
        // are then removed from the same TextView.
        contentText.setText(SmileyExpressionProvider.getInstance().parseExpressions(
                new SpannableStringBuilder(record.getContent())));
        CleanTextURLUnderline.getInstance().removeUnderline(contentText);
        timeText.setVisibility(View.VISIBLE);
        timeText.setText(FriendCircleHelper.formatTimeAgo(record.getTime(),false));
        if (!TextUtils.isEmpty(record.getCity())) {
            cityText.setVisibility(View.VISIBLE);
            cityText.setText(record.getCity());
        }

        operationButton.setVisibility(View.VISIBLE);

        List<FriendCirclePhoto> photoList = record.getPhotos();

        // A type other than null or "0" marks a re-shared item. Such an item shows the share row
        // with its text and first thumbnail instead of the photo grid. Example: type "0" shows the
        // photo grid with all photos.
        boolean is_other_share = (record.getType() !=null && !record.getType().equals("0"))?true:false;
        if(is_other_share){
            shareLayout.setVisibility(View.VISIBLE);
            if(record.getData() != null){
                shareText.setText(record.getData().getText());
            }
            if(photoList != null && photoList.size() > 0){
                shareIcon.setVisibility(View.VISIBLE);
                AppContext.loadImage(shareIcon, photoList.get(0).getThumb_pic(),
                        R.drawable.ic_launcher);
            }else{
                shareIcon.setVisibility(View.GONE);
            }
        }else{
            if (photoList != null && photoList.size() > 0) {
                picGrid.setVisibility(View.VISIBLE);
                picAdapter.addAll(photoList);
            }
        }
        if (!TextUtils.isEmpty(record.getRemind())) {
            referText.setVisibility(View.VISIBLE);
            referText.setText(getString(R.string.friendcircle_refer_to, record.getRemind()));
        }
        // The delete button appears only on the current user's own post.
        if (IMManager.isCurrentUser(record.getUser_id())) {
            deleteButton.setVisibility(View.VISIBLE);
        }
        List<FriendCirclePraise> praiseList = record.getPraises();
        if (praiseList != null && praiseList.size() > 0) {
            praiseLayout.setVisibility(View.VISIBLE);
            praiseAdapter.addAll(praiseList);
        }

        List<FriendCircleReward> rewardList = record.getRewards();
        if (rewardList != null && rewardList.size() > 0) {
            rewardLayout.setVisibility(View.VISIBLE);
            rewardAdapter.addAll(rewardList);
        }

        List<FriendCircleComment> commentList = record.getComments();
        if (commentList != null && commentList.size() > 0) {
            commentLayout.setVisibility(View.VISIBLE);
            commentAdapter.addAll(record.getComments());
        }
        // Keeps the popup label, the section dividers and the input state in line with the data
        // just shown.
        updatePraiseState();
        updateSectionVisibility();
        inputView.hideKeyboardKeepInput();
    }

    private void updatePraiseState() {
        // Only sets the popup icon and label from the record's flag. It reads record, so it must
        // run after a record has loaded.
        if (record.isIs_praise()) {
            praiseIcon.setImageResource(R.mipmap.circle_icon_zan_red);
            praiseText.setText(R.string.friendcircle_item_praised);
        } else {
            praiseIcon.setImageResource(R.mipmap.circle_icon_zan_white);
            praiseText.setText(R.string.friendcircle_item_praise);
        }
    }

    /**
     * The outer section shows if any of comments, praises or rewards is visible. The
     * praise/comment divider shows only when both are visible. The reward divider shows when
     * rewards and at least one of the other two are visible. Example: praises and rewards only
     * means the reward divider shows and the other divider does not.
     */
    private void updateSectionVisibility() {
        if (commentLayout.getVisibility() == View.VISIBLE
                || praiseLayout.getVisibility() == View.VISIBLE
                || rewardLayout.getVisibility() == View.VISIBLE) {
            showAllLayout.setVisibility(View.VISIBLE);
        } else {
            showAllLayout.setVisibility(View.GONE);
        }
        if (commentLayout.getVisibility() == View.VISIBLE
                && praiseLayout.getVisibility() == View.VISIBLE) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        if ((praiseLayout.getVisibility() == View.VISIBLE || commentLayout
                .getVisibility() == View.VISIBLE)
                && rewardLayout.getVisibility() == View.VISIBLE) {
            rewardDivider.setVisibility(View.VISIBLE);
        } else {
            rewardDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // While the keyboard is up, a touch outside the input clears its focus and is consumed, so
        // that first tap does not also reach the view under it.
        if (isKeyboardShown() && !isTouchInside(inputView, ev)) {
            inputView.clearFocus();
            handled = true;
        } else {
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }

    private boolean isKeyboardShown() {
        return keyboardVisible;
    }

    /**
     * Moves the view's visible rect to its on-screen top-left while keeping the visible width and
     * height. It then tests the touch's raw screen coordinates against it.
     */
    private boolean isTouchInside(View v, MotionEvent event) {
        Rect r = new Rect();
        int[] location = new int[2];
        v.getGlobalVisibleRect(r);
        v.getLocationOnScreen(location);
        r.offsetTo(location[0], location[1]);
        return r.contains((int) event.getRawX(), (int) event.getRawY());
    }

    @Override
    public void onSend(String s) {
        // Reads the input's own text and ignores the argument s. Blank or all-space input sends
        // nothing and leaves the input as it is.
        String group_id = inputView.getText().trim();
        if (!TextUtils.isEmpty(group_id)) {
            if (commentOnMood) {
                // Parameters are share id, reply comment id (empty for the post itself) and text.
                // onEventRunEnd reads them back by these positions.
                pushEvent(EventIds.FC_COMMENT,shareId,
                        "",group_id);
            } else {
                pushEvent(EventIds.FC_COMMENT, shareId,
                        replyComment.getId(), group_id);
            }
            // After sending, the text is cleared and the hint resets to the post prompt.
            // commentOnMood is left as it was, so the next send still targets the same comment.
            inputView.clearText();
            inputView.hideKeyboardKeepInput();
            inputView.setEditHint(R.string.friendcircle_say_something);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent == picGrid) {
            // Opens the viewer at the tapped photo's index together with the whole record.
            CommonUtils.launchActivity(this, LookPicActivity.class,
                    LookPicActivity.buildArguments( position,record));
        } else if (parent == praiseGrid) {
            // Tapping a praise or reward avatar opens that user's home page, looked up by the
            // tapped position in the matching adapter.
            FriendCirclePraise praise = praiseAdapter
                    .getItem(position);
            CommonUtils.launchActivity(this, HomepageActivity.class,HomepageActivity.buildArguments(praise.getUser_id()));
        } else if (parent == rewardGrid) {
            FriendCircleReward reward = rewardAdapter.getItem(position);
            CommonUtils.launchActivity(this, HomepageActivity.class,HomepageActivity.buildArguments(reward.getUser_id()));
        }
    }

    /**
     * Rows are reused through a view holder stored as the view's tag. The holder is created only
     * when a new row is inflated.
     */
    private class CommentAdapter extends ListDataAdapter<FriendCircleComment> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.adapter_md_comment, parent, false);
                convertView.setTag(new CommentViewHolder((ViewGroup) convertView));
            }
            CommentViewHolder vh = (CommentViewHolder) convertView.getTag();
            vh.bind(getItem(position), position);
            return convertView;
        }

        /**
         * Binds one comment row, and handles taps on its avatar and text using the comment bound
         * most recently.
         */
        private class CommentViewHolder implements View.OnClickListener {
            @ViewInject(id=R.id.ivIcon)
            ImageView icon;
            @ViewInject(id=R.id.tvNickname)
            TextView nickname;
            @ViewInject(id=R.id.tvReply)
            TextView replyLabel;
            @ViewInject(id=R.id.tvReplyname)
            TextView replyName;
            @ViewInject(id=R.id.tvTime)
            TextView time;
            @ViewInject(id=R.id.tvContent)
            TextView content;
            @ViewInject(id=R.id.line)
            View divider;

            private FriendCircleComment comment;

            /**
             * The views are injected from the row itself, so the listeners must be attached after
             * initInjectedView.
             */
            public CommentViewHolder(ViewGroup parent) {
                FinalActivity.initInjectedView(this,parent);
                icon.setOnClickListener(this);
                content.setOnClickListener(this);
            }

            public void bind(FriendCircleComment comment, int position) {
                this.comment = comment;
                // Rows are recycled, so reply views are hidden first and shown again only when
                // this comment has a reply target.
                hideReplyViews();
                DisplayManager.getInstance().displayImage(
                        icon, comment.getUser_id());
                DisplayManager.getInstance().displayText(nickname,
                        comment.getUser_id(), comment.getName());
                // The line sits above each row, so the first row hides it to avoid a divider under
                // the header.
                if (position != 0) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
                // 显示回复信息
                String reply_user_id = comment.getReply_user_id();
                if (!TextUtils.isEmpty(reply_user_id)) {
                    replyLabel.setVisibility(View.VISIBLE);
                    replyName.setVisibility(View.VISIBLE);
                    DisplayManager.getInstance().displayText(
                            replyName,comment.getReply_user_id(), comment.getReply_user_name());
                }
                time.setText(FriendCircleHelper.formatDateTime(comment
                        .getTime()));
                content.setText(SmileyExpressionProvider.getInstance().parseExpressions(
                        new SpannableStringBuilder(comment.getContent())));
                CleanTextURLUnderline.getInstance().removeUnderline(content);
            }

            private void hideReplyViews() {
                replyLabel.setVisibility(View.GONE);
                replyName.setVisibility(View.GONE);
            }

            @Override
            public void onClick(View v) {
                // Tapping your own comment offers to delete it. Tapping another user's comment
                // saves the current draft, makes that comment the reply target, loads its draft,
                // and sets a hint naming its author.
                if (v == content) {
                    if (comment.getUser_id().equals(IMManager.getCurrentUser())) {
                        FriendCircleHelper.getInstance().showDeleteCommentDialog(MoodDetailActivity.this, record, comment);
                    } else {
                        saveDraft();
                        commentOnMood = false;
                        replyComment = comment;
                        restoreDraft();
                        inputView.showInputAndFocus();
                        inputView.setEditHint(getString(
                                R.string.friendcircle_reply_sb, comment.getName()));
                    }
                } else if(v == icon){
                    CommonUtils.launchActivity(MoodDetailActivity.this, HomepageActivity.class,
                            HomepageActivity.buildArguments(comment.getUser_id()));
                }
            }
        }
    }

    /**
     * Shows post photos as square, center-cropped cells of a fixed size.
     */
    private class PhotoAdapter extends ListDataAdapter<FriendCirclePhoto> {
        private int itemSize;

        public PhotoAdapter() {
            // The grid width is the screen width less 67 dip. The cell size comes from
            // FriendCircleHelper.computeSpacing on that width, and it is fixed for the adapter's
            // lifetime.
            int gridWidth = AppContext.getScreenWidth() - CommonUtils.dipToPixel(MoodDetailActivity.this.getApplication(), 67);
            itemSize = FriendCircleHelper.computeSpacing(gridWidth, 3, 3);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // New cells get the square layout params once. Reused cells keep them and only get
                // a new image.
                ImageView iv = new ImageView(MoodDetailActivity.this);
                convertView = iv;
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize,
                        itemSize));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            FriendCirclePhoto photo = getItem(position);
            AppContext.loadImage(((ImageView) convertView), photo.getPic(),
                    R.mipmap.chat_img_norm);
            return convertView;
        }
    }

}
