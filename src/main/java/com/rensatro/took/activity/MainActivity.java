package com.rensatro.took.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.activity.home.HomeNewActivity;
import com.rensatro.took.activity.home.newlot.NewGiftDialog;
import com.rensatro.took.activity.web.MallActivity;
import com.rensatro.took.dialog.CouponDialog;
import com.rensatro.took.dialog.RedNoticeDialog;
import com.rensatro.took.friendcircle.FriendCircleHelper;
import com.rensatro.took.im.activity.TKRecentChatActivity;
import com.rensatro.took.util.UserPrefs;
import com.gyf.barlibrary.ImmersionBar;
import com.framework.core.Request;
import com.framework.core.EventBase;
import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.garbenor.core.http.impl.ListHttpRunner;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.utils.CommonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;
import q.rorbin.badgeview.Badge;

public class MainActivity extends BaseTabActivity implements EventBase.EventRunEndListener {
    private Badge mUnreadMsgBadge;

    /**
     * 动态修改状态栏颜色
     */
    public ImmersionBar mImmersionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImmersionBar = ImmersionBar.with(this);
        addTab(HomeNewActivity.class, R.string.home, R.drawable.selector_tab_home);
        addTab(TKRecentChatActivity.class, R.string.message, R.drawable.selector_tab_message);
        addTab(MallActivity.class, R.string.mall, R.drawable.selector_tab_mall);
        addTab(MineActivity.class, R.string.mine, R.drawable.selector_tab_mine);
        setup();
        initUnreadView();

        EventManager.getInstance().addEventListener(EventCodes.UNREAD_MESSAGE_COUNT_CHANGED, this);

        EventManager.getInstance().addEventListener(EventIds.UNREAD_NOTICE_CHANGED, this);

        EventManager.getInstance().registerEventRunner(EventIds.USER_RED_PAPER, new ListHttpRunner("user_redpaper", String.class));
        EventManager.getInstance().addEventListener(EventIds.USER_RED_PAPER, this);

        if(UserPrefs.getBoolean2("isshowcoupondialog", false)){
            new CouponDialog(this).show();
            UserPrefs.putBoolean2("isshowcoupondialog", false);
        }else {
            EventManager.getInstance().sendEvent(EventIds.USER_RED_PAPER);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        fromLotteryActivity();
    }

    @Override
    protected boolean onTabClicked(View v, int pos) {
        if (pos == 2) {
            MallActivity.start(this, UserPrefs.getString2("mall_url", ""), true);
            return false;
        }

        return super.onTabClicked(v, pos);
    }


    public void showOrHideTab(boolean isShow) {
        if (isShow) {
            mTabItemViewContainer.setVisibility(View.VISIBLE);
        } else {
            mTabItemViewContainer.setVisibility(View.GONE);
        }
    }

    private void initUnreadView() {
        mUnreadMsgBadge = new QBadgeView(this).bindTarget(mTabItemViewContainer.getChildAt(1));
        mUnreadMsgBadge.b(Gravity.END | Gravity.TOP);
        mUnreadMsgBadge.a(12f, true);
        mUnreadMsgBadge.b(3f, true);
        mUnreadMsgBadge.setGravityOffset(15f, 0f, true);

        int msgCount = RecentChatManager.getInstance().getUnreadMessageTotal();
        msgCount += FriendCircleHelper.getUnreadNotice();
        mUnreadMsgBadge.a(msgCount);
    }

    @Override
    public void onBackPressed() {
        CommonUtils.backToDesktop(this);
    }

    @Override
    public void onEventRunEnd(Request request) {
        if (request.getNumericCode() == EventCodes.UNREAD_MESSAGE_COUNT_CHANGED) {
            int msgCount = RecentChatManager.getInstance().getUnreadMessageTotal();
            msgCount += FriendCircleHelper.getUnreadNotice();
            mUnreadMsgBadge.a(msgCount);
        } else if (request.getNumericCode() == EventIds.UNREAD_NOTICE_CHANGED) {
            int msgCount = RecentChatManager.getInstance().getUnreadMessageTotal();
            msgCount += FriendCircleHelper.getUnreadNotice();
            mUnreadMsgBadge.a(msgCount);
        } else if (request.getNumericCode() == EventIds.USER_RED_PAPER) {
            if (request.isSuccess()) {
                List rList = request.findResult(List.class);

                String msg = "";
                JSONObject object = request.findResult(JSONObject.class);

                if (object.has("url")) {
                    try {
                        msg = object.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (rList != null && !rList.isEmpty()) {
                    new RedNoticeDialog(this, rList, msg).show();
                }

                if(object.has("gift")){
                    try {
                        JSONObject gift = object.getJSONObject("gift");
                        if (gift.getBoolean("flag")){
                            String number = gift.get("total").toString();
                            String url = gift.get("url").toString();
                            new NewGiftDialog(this).setGiftNum(number).setGiftUrl(url).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    private void fromLotteryActivity(){
        if (getIntent().hasExtra("POSITION")){
            setCurrentTab(getIntent().getIntExtra("POSITION",0));
            getIntent().removeExtra("POSITION");
        }
    }

    /**
     * 首页状态栏不需要占用空间，其余页面状态栏颜色和控件初始化
     */
    @Override
    protected void onTabChanged(int index) {
        if (index == 0) {
            mImmersionBar.transparentStatusBar()
                    .fitsSystemWindows(false)
                    .keyboardEnable(true)
                    .navigationBarEnable(false)
                    .navigationBarWithKitkatEnable(false)
                    .init();
        } else {
            mImmersionBar.statusBarColor(R.color.colorPrimary)
                    .fitsSystemWindows(true)
                    .navigationBarEnable(false)
                    .navigationBarWithKitkatEnable(false)
                    .init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
    }

}
