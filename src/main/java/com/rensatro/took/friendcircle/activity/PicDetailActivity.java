/*
 * Shows the photos of one friend-circle share in a swipeable pager, with the share's text and its
 * praise, comment and reward counts. readIntent reads the share id and start page, onPostCreate
 * asks for the share's detail, and onEventRunEnd stores the result in record, builds the pager and
 * fills the counters. Later praise, comment, delete and reward results patch record in place and
 * refresh only the counters they touch. record stays null until the detail result arrives. A
 * confirmed single tap hides or shows the title bar and panel, and a long press on the current
 * photo or the title-right button opens a menu to save that photo or report the share.
 */
package com.rensatro.took.friendcircle.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.friendcircle.FriendCircleHelper;
import com.rensatro.took.friendcircle.GestureListener;
import com.rensatro.took.friendcircle.model.FriendCircleComment;
import com.rensatro.took.friendcircle.model.FriendCirclePhoto;
import com.rensatro.took.friendcircle.model.FriendCirclePraise;
import com.rensatro.took.friendcircle.model.FriendCircleRecord;
import com.rensatro.took.friendcircle.model.FriendCircleReward;
import com.rensatro.took.friendcircle.view.RewardDialog;
import com.rensatro.took.im.SmileyExpressionProvider;
import com.rensatro.took.model.UserInfo;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.common.menu.MenuAdapter;
import com.garbenor.common.menu.MenuItem2;
import com.framework.core.AppContext;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.HttpException;
import com.garbenor.im.IMManager;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.utils.CommonUtils;

import java.util.List;

import net.tsz.afinal.FinalActivity;

import uk.co.senab.photoview.PhotoView;

public class PicDetailActivity extends ISkinCompatActivity implements GestureDetector.OnDoubleTapListener,
        View.OnClickListener, View.OnLongClickListener {
    
    @net.tsz.afinal.a.a.c(a=R.id.vp)
    ViewPager photoPager;
    @net.tsz.afinal.a.a.c(a=R.id.tvContent)
    TextView contentText;
    @net.tsz.afinal.a.a.c(a=R.id.llPanel)
    LinearLayout panel;
    
    @net.tsz.afinal.a.a.c(a=R.id.llPraise,c="onClick")
    LinearLayout praiseLayout;
    @net.tsz.afinal.a.a.c(a=R.id.ivPraise)
    ImageView praiseIcon;
    
    @net.tsz.afinal.a.a.c(a=R.id.llComment,c="onClick")
    LinearLayout commentLayout;
    
    @net.tsz.afinal.a.a.c(a=R.id.llNums,c="onClick")
    LinearLayout numsLayout;
    @net.tsz.afinal.a.a.c(a=R.id.tvPraiseNum)
    TextView praiseNum;
    @net.tsz.afinal.a.a.c(a=R.id.tvCommentNum)
    TextView commentNum;
    
    @net.tsz.afinal.a.a.c(a=R.id.llReward, c="onClick")
    LinearLayout rewardLayout;
    @net.tsz.afinal.a.a.c(a=R.id.tvRewardNum)
    TextView rewardNum;
    
    /**
     * Null until the detail result arrives; the menu actions, counters and pager adapter all read
     * from it.
     */
    private FriendCircleRecord record;
    private String shareId;
    /**
     * Page shown first once the pager is built; defaults to 0 when the extra is absent.
     */
    private int initPosition;
    private PhotoPagerAdapter pagerAdapter;
    
    private GestureDetector gestureDetector;
    private Dialog moreDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FinalActivity.a(this);
        
        readIntent();
        addImageButtonInTitleRight(R.mipmap.icon_more);

        // Built once and reused by both the long-press and the title-button paths.
        moreDialog = createMoreDialog();
        
        subscribeEvents();

        gestureDetector = new GestureDetector(this, new GestureListener());
        // Registering this activity as the double-tap listener is what routes confirmed single
        // taps to onSingleTapConfirmed.
        gestureDetector.setOnDoubleTapListener(this);
    }
    
    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams init) {
        super.onInitAttribute(init);
        init.hasTitle = true;
        init.titleResId = R.string.picdetail;
        init.layoutId = R.layout.activity_picdetail;
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Called only once the double-tap window has passed, so the first tap of a double tap does
        // not toggle the chrome.
        toggleChrome();
        return true;
    }
    
    @Override
	public boolean onLongClick(View v) {
    	// Neighbouring pages kept alive by the pager also carry this listener, so only a long
    	// press on the page in view opens the menu; false reports the event as not consumed.
    	if (v == pagerAdapter.getViewAt(photoPager.getCurrentItem())) {
			moreDialog.show();
    	}
		return false;
	}
    
    @Override
    public boolean onDoubleTap(MotionEvent arg0) {
        // Returning false leaves double taps to other handlers.
        return false;
    }
    
    @Override
    public boolean onDoubleTapEvent(MotionEvent arg0) {
        return false;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Taps on the visible title bar, text or panel are not fed to the gesture detector
        if (titleBar.getVisibility() != View.VISIBLE
                || !(isTouchInside(titleBar, event ) || isTouchInside(contentText, event )
                        || isTouchInside(panel, event))) {
            // super runs on both branches, so the detector only observes touches and never
            // consumes them; while the title bar is hidden every touch reaches it, so a tap
            // anywhere brings the chrome back.
            gestureDetector.onTouchEvent(event);
            return super.dispatchTouchEvent(event);
        }else {
            return super.dispatchTouchEvent(event);
        }
    }
    
    private boolean isTouchInside(View view ,MotionEvent event ) {
        Rect rect = new Rect();
      int[] location = new int[2];
      // The visible rect gives the size, and offsetTo moves its top-left corner to the view's
      // screen position so it matches raw screen coordinates; for a view at screen (0, 1200)
      // measuring 1080x200, a touch at raw (500, 1300) falls inside (0,1200)-(1080,1400).
      view.getGlobalVisibleRect(rect);
      view.getLocationOnScreen(location);
      rect.offsetTo(location[0], location[1]);
      return rect.contains((int)event.getRawX(), (int)event.getRawY());
    }
    
    private void toggleChrome() {
        // Both views are keyed off the title bar's visibility, so they always switch together; the
        // content text is left as is.
        if (titleBar.getVisibility() == View.VISIBLE) {
            titleBar.setVisibility(View.GONE);
            panel.setVisibility(View.GONE);
        }else {
            titleBar.setVisibility(View.VISIBLE);
            panel.setVisibility(View.VISIBLE);
        }
    }
    
    private void readIntent() {
        shareId = getIntent().getStringExtra("share_id");
        initPosition = getIntent().getIntExtra("init_position", 0);
        // The activity cannot load anything without a share id, so a missing or empty one fails at
        // once.
        if (TextUtils.isEmpty(shareId)) {
            throw new IllegalArgumentException("share_id是必传参数，可以参考getBundle()");
        }
    }
    
    @Override
    protected void onTitleRightButtonClicked(View v) {
        super.onTitleRightButtonClicked(v);
        // The menu actions read record, so the menu is not offered before the detail has loaded.
        if (record != null) {
            moreDialog.show();
        }
    }
    
    private Dialog createMoreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        MenuAdapter adapter = new MenuAdapter(this);
        // The ids 0, 1 and 2 match the list positions checked as which below; picking the third
        // item runs neither branch and only closes the dialog.
        adapter.addItem(new MenuItem2(0, R.string.picdetail_download));
        adapter.addItem(new MenuItem2(1, R.string.picdetail_complain));
        adapter.addItem(new MenuItem2(2, R.string.cancel));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface arg0, int which) {
                if (which == 0) {
                    // Finds the on-disk cache file for the current page's photo URL, decodes it
                    // and hands the bitmap to the helper for saving.
                    FriendCircleHelper.saveBitmap(TKApplication.loadBitmap(TKApplication.getImageLoader().getDiscCache()
                            .get(record.getPhotos().get(photoPager.getCurrentItem()).getPic()).getAbsolutePath()), PicDetailActivity.this);
                }else if (which == 1) {
                    FriendCircleHelper.getInstance().showReportDialog(PicDetailActivity.this, record.getId());
                }
            }
        });
        return builder.create();
    }
    
    private void subscribeEvents() {
        // Registers the event codes whose results onEventRunEnd handles below.
        addEventListener(EventIds.FRIEND_CIRCLE_EVENT);
        addEventListener(EventIds.FRIEND_CIRCLE_DELETE_SHARE);
        addEventListener(EventIds.FRIEND_CIRCLE_PRAISE);
        addEventListener(EventIds.FRIEND_CIRCLE_ADD_COMMENT);
        addEventListener(EventIds.FRIEND_CIRCLE_DELETE_COMMENT);
        addEventListener(EventIds.FRIEND_CIRCLE_REWARD);
    }
    
    @Override
    public void onClick(View v) {
        if (v == praiseLayout) {
            // Only the request is sent here; the counter and icon change when the result reaches
            // onEventRunEnd.
            pushEvent(EventIds.FRIEND_CIRCLE_PRAISE,shareId);
        }else if (v == commentLayout) {
            CommonUtils.launchActivity(this, PicDetailCommentActivity.class, PicDetailCommentActivity.createArguments(shareId));
        }else if (v == numsLayout) {
            CommonUtils.launchActivity(this, MoodDetailActivity.class, MoodDetailActivity.buildArguments(shareId));
        }else if (v == rewardLayout) {
            // Rewarding one's own share is refused with a toast instead of opening the dialog.
            if(record.getUser_id().equals(IMManager.getCurrentUser())){
                toastManager.show(R.string.fcreward_self_warning);
            }else {
                new RewardDialog(this, record).show();
            }
        }
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Fetched after onCreate so the views and event listeners are in place before the result
        // is handled.
        pushEvent(EventIds.FRIEND_CIRCLE_GET_DETAIL, shareId);
    }
    
    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        int eventCode = request.getNumericCode();
        if(request.isSuccess()){
            if (eventCode == EventIds.FRIEND_CIRCLE_GET_DETAIL) {
                // Result index 1 carries the record.
                record = (FriendCircleRecord) request.getResult(1);
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(SmileyExpressionProvider.getInstance().parseExpressions(
                         new SpannableStringBuilder(record.getContent())));
                photoPager.setVisibility(View.VISIBLE);
                pagerAdapter = new PhotoPagerAdapter();
                // One page per photo; the start page is set only after the adapter is attached.
                pagerAdapter.setCount(record.getPhotos().size());
                photoPager.setAdapter(pagerAdapter);
                photoPager.setCurrentItem(initPosition);
                panel.setVisibility(View.VISIBLE);
                
                updatePraiseCount();
                updateCommentCount();
                updateRewardCount();
                updatePraiseIcon();
            }else if (eventCode == EventIds.FRIEND_CIRCLE_PRAISE) {
                FriendCirclePraise praise = new FriendCirclePraise();
                UserInfo person = (UserInfo) DisplayManager.getInstance().getPerson(IMManager.getCurrentUser(),false);
                praise.setUser_id(person.getId());
                praise.setName(person.getName());
                // Status "1" adds the current user at the front of the praise list and "2" removes
                // them; any other value leaves the list alone, but the counter and icon are still
                // refreshed.
                String praiseStatus = (String) request.getResult(0);
                if ("1".equals(praiseStatus)) {
                    record.addPraiseAtFirst(praise);
                }else if ("2".equals(praiseStatus)) {
                    record.deletePraise(praise);
                }
                updatePraiseCount();
                updatePraiseIcon();
            }else if (eventCode == EventIds.FRIEND_CIRCLE_ADD_COMMENT) {
                // Result 0 is the new comment's id; params follow the push order share id, reply
                // target, text.
                String id = (String) request.getResult(0);
                FriendCircleComment comment = new FriendCircleComment(id);
                UserInfo person = (UserInfo) DisplayManager.getInstance().getPerson(IMManager.getCurrentUser(),false);
                comment.setUser_id(person.getId());
                comment.setName(person.getName());
                
                String content = (String) request.getParam(2);
                comment.setContent(content);
                // No server time is known locally, so the time is set to 0.
                comment.setTime(0L);
                
                String replyUserId = (String) request.getParam(1);
                // An empty reply target means a top-level comment; otherwise the comment with that
                // id supplies the reply author's id and name.
                if (!TextUtils.isEmpty(replyUserId)) {
                    FriendCircleComment replyedComment = record.getCommentById(replyUserId);
                    comment.setReply_user_id(replyedComment.getUser_id());
                    comment.setReply_user_name(replyedComment.getName());
                }
                record.addComment(comment);
                updateCommentCount();
            }else if (eventCode == EventIds.FRIEND_CIRCLE_DELETE_COMMENT) {
                // Param 1 is the comment id; an empty id changes nothing.
                String commentId = (String) request.getParam(1);
                if (!TextUtils.isEmpty(commentId)) {
                    record.deleteComment(commentId);
                    updateCommentCount();
                }
            }else if (eventCode == EventIds.FRIEND_CIRCLE_DELETE_SHARE) {
                // The local variable shadows the field, so this.shareId is the one being shown;
                // deleting another share leaves this screen open.
                String shareId = (String) request.getParam(0);
                if (this.shareId.equals(shareId)) {
                    finish();
                }
            }else if(eventCode == EventIds.FRIEND_CIRCLE_REWARD) {
                // Only add the current user once to the reward list
                boolean isNewReward = true;
                // Scans the rewards for the current user's id so a repeat reward does not add a
                // second entry.
                for (FriendCircleReward reward : record.getRewards()) {
                    if(DisplayManager.getInstance().getPerson(IMManager.getCurrentUser(),false).getId().equals(reward.getUser_id())){
                        isNewReward = false;
                        break;
                    }
                }
                if(isNewReward){
                    FriendCircleReward reward = new FriendCircleReward();
                    reward.setUser_id(DisplayManager.getInstance().getPerson(IMManager.getCurrentUser(),false).getId());
                    reward.setName(DisplayManager.getInstance().getPerson(IMManager.getCurrentUser(),false).getName());
                    record.addRewardAtFirst(reward);
                    updateRewardCount();
                }
            }
        }else {
            Exception e = request.getException();
            // Only HTTP failures are shown, using the request's error message; other failures pass
            // silently.
            if(e != null && e instanceof HttpException){
                toastManager.show(request.getErrorMessage());
            }
        }
    }
    
    private void updatePraiseCount() {
        List<FriendCirclePraise> praises = record.getPraises();
        // Null or empty shows "0", 1 to 99 show the exact count, and 100 or more show "99+", so
        // 100 praises read "99+"; the reward and comment counters below use the same rule.
        if (praises != null && praises.size() > 0) {
            if (praises.size() < 100) {
                praiseNum.setText(String.valueOf(praises.size()));
            }else {
                praiseNum.setText(String.valueOf("99+"));
            }
        }else {
            praiseNum.setText("0");
        }
    }
    
    private void updateRewardCount() {
        List<FriendCircleReward> rewards = record.getRewards();
        if (rewards != null && rewards.size() > 0) {
            if (rewards.size() < 100) {
                rewardNum.setText(String.valueOf(rewards.size()));
            }else {
                rewardNum.setText(String.valueOf("99+"));
            }
        }else {
            rewardNum.setText("0");
        }
    }
    
    private void updateCommentCount() {
        List<FriendCircleComment> comments = record.getComments();
        if (comments != null && comments.size() > 0) {
            if (comments.size() < 100) {
                commentNum.setText(String.valueOf(comments.size()));
            }else {
                commentNum.setText(String.valueOf("99+"));
            }
        }else {
            commentNum.setText("0");
        }
    }
    
    private void updatePraiseIcon() {
        if (record.isIs_praise()) {
            praiseIcon.setImageResource(R.mipmap.circle_icon_zan_red);
        }else {
            praiseIcon.setImageResource(R.mipmap.circle_icon_zan_white);
        }
    }

    public static Bundle createArguments(String shareId, int initPosition) {
        Bundle bundle = new Bundle();
        // Keys must match the ones readIntent reads.
        bundle.putString("share_id", shareId);
        bundle.putInt("init_position", initPosition);
        return bundle;
    }
    
    private class PhotoPagerAdapter extends CommonPagerAdapter{

        @Override
        protected View createView(View viewToUse, int position, ViewGroup parent) {
            // A recycled view is reused as is; only a new PhotoView gets the full-size layout and
            // the long-press listener, so each view gets the listener once.
            if (viewToUse == null) {
                PhotoView photoView = new PhotoView(PicDetailActivity.this);
                viewToUse = photoView;
                photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                photoView.setOnLongClickListener(PicDetailActivity.this);
            }
            // The image is reloaded on every bind, with the default picture shown until it loads.
            AppContext.loadImage((ImageView) viewToUse, record.getPhotos().get(position).getPic(), R.mipmap.default_pic);
            return viewToUse;
        }
    }
}
