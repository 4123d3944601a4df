/*
 * Hosts the home screen as a two-page pager, holding the group chat and the hot goods page, with a
 * lottery fragment and marquee above them. It listens for soft keyboard changes. While the
 * keyboard is up, it hides the main tab bar, the lottery area and the tab strip with a fade, and
 * tells the chat page so it can hide its floating buttons. It also forwards activity results to
 * the chat page and shows a share menu for lottery content.
 */
package com.rensatro.took.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.NoDoubleClickListener;
import com.rensatro.took.R;
import com.rensatro.took.ShareController;
import com.rensatro.took.SoftKeyboardHelper;
import com.rensatro.took.activity.BasePagerActivity;
import com.rensatro.took.activity.MainActivity;
import com.rensatro.took.activity.home.newlot.LotteryMarquee;
import com.rensatro.took.activity.home.newlot.LotteryNewFragment;
import com.rensatro.took.friendcircle.model.FCShareInfo;
import com.rensatro.took.model.LotIndex;
import com.rensatro.took.model.ShareInfo;
import com.rensatro.took.model.XMessageShareInfo;
import com.rensatro.took.util.ShareInfoFactory.ShareInfoBuilder;
import com.framework.core.BaseActivity;
import com.framework.core.EventManager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Its parent must be a MainActivity, because keyboard changes cast getParent() to that type.
 */
public class HomeNewActivity extends BasePagerActivity implements SoftKeyboardHelper.SoftKeyboardListener {
    @ViewInject(id = R.id.viewpager)
    private ViewPager viewPager;

    @ViewInject(id = R.id.tab_layout)
    private TabLayout tabLayout;

    @ViewInject(id = R.id.tv_more)
    private TextView moreButton;

    @ViewInject(id = R.id.lottery_scope)
    private FrameLayout lotteryScope;

    private LotteryMarquee lotterySearchHelper;

    private ShareController shareManager;

    @ViewInject(id = R.id.content_scope)
    private LinearLayout contentScope;

    private LotteryNewFragment lotteryFragment;

    private Transition fadeTransition;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams params) {
        super.onInitAttribute(params);
        params.hasTitle = false;
        params.layoutId = R.layout.activity_home_new;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FinalActivity.initInjectedView(this);

        // The More button opens a dialog and broadcasts HOME_MORE_CLICK, which the chat page
        // answers by hiding its input.
        moreButton.setOnClickListener(moreClickListener);
        setupTabs();

        fadeTransition = new FadeTransition();

        // The marquee plugin and the lottery fragment share the lotteryScope container, so hiding
        // that container hides both.
        lotterySearchHelper = new LotteryMarquee(lotteryScope);
        registerPlugin(lotterySearchHelper);
        shareManager = new ShareController();
        registerPlugin(shareManager);

        lotteryFragment = new LotteryNewFragment();
        getSupportFragmentManager().beginTransaction().replace(lotteryScope.getId(), lotteryFragment).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Keyboard listening starts after creation, once the layout exists, and changes arrive at
        // onKeyboardVisibilityChanged.
        SoftKeyboardHelper.attach(this).setListener(this).startListening();
    }

    public void onSearch(String code) {
        // A null or empty code hides the marquee. Any other code is requested and the marquee is
        // shown.
        if (TextUtils.isEmpty(code)) {
            lotterySearchHelper.setVisible(false);
        } else {
            lotterySearchHelper.requestMarquee(code);
            lotterySearchHelper.setVisible(true);
        }
    }

    @Override
    protected ViewPager getPager() {
        return viewPager;
    }

    private void setupTabs() {
        // The titles below pair with these pages by position, so their order must match these
        // calls.
        addPage(HomeGroupChatActivity.class, null);
        addPage(HotGoodsActivity.class, null);

        List<String> tabTitles = new ArrayList<>();
        tabTitles.add("群聊");
        tabTitles.add("爆款");

        bindTabs(tabLayout, tabTitles);
    }

    public LotIndex getLotIndex() {
        LotIndex lotIndex = null;
        // Returns null until the lottery fragment exists, or whenever the fragment itself has no
        // index.
        if (null != lotteryFragment) {
            lotIndex = lotteryFragment.getLotIndex();
        }
        return lotIndex;
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
        if (keyboardVisible) {
            ((MainActivity) getParent()).showOrHideTab(false);
            // The layout change goes through tabVisibilityHandler, which runs it after this
            // callback returns.
            tabVisibilityHandler.sendEmptyMessage(INVISIBLE);
        } else {
            ((MainActivity) getParent()).showOrHideTab(true);
            tabVisibilityHandler.sendEmptyMessage(VISIBLE);
        }
        notifyGroupChat(keyboardVisible);
    }

    private void notifyGroupChat(boolean keyboardVisible) {
        // Only the chat page uses the keyboard state; other pages are skipped.
        if (getCurrentActivity() instanceof HomeGroupChatActivity) {
            ((HomeGroupChatActivity) getCurrentActivity()).updateInputState(keyboardVisible);
        }
    }

    public void shareLottery(String shareContent, String shareUrl, String imageUrl) {
        // The same content is packed once for each share target: a friend-circle entry, an in-app
        // message typed TYPE_LOTTERY, and the general title, description, image and link.
        FCShareInfo fcShareInfo = new FCShareInfo("2", imageUrl, shareContent, shareUrl);
        XMessageShareInfo xMessageShareInfo = new XMessageShareInfo("", shareContent, "", String.valueOf(TYPE_LOTTERY), shareUrl);
        ShareInfo shareInfo = new ShareInfoBuilder()
                .withTitle(getString(R.string.lottery_share_title))
                .withDescription(shareContent)
                .withImageUrl(imageUrl)
                .withUrl(shareUrl)
                .withFcShareInfo(fcShareInfo)
                .withXMessageShareInfo(xMessageShareInfo)
                .build();
        shareManager.showShareMenu(shareInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for requests the chat page started through its parent arrive here. They are
        // passed on only while the chat page is current; otherwise they are dropped.
        if (getCurrentActivity() instanceof HomeGroupChatActivity) {
            ((HomeGroupChatActivity) getCurrentActivity()).dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    private NoDoubleClickListener moreClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            new HomeRightDialog().show(getSupportFragmentManager(), "RightDialogFragment");
            EventManager.getInstance().sendEvent(EventIds.HOME_MORE_CLICK);
        }
    };

    private Handler tabVisibilityHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == INVISIBLE) {
                // A non-null tag on lotteryScope marks the area as hidden. Repeated messages of
                // the same kind therefore do nothing, and the fade runs once per real change.
                if (lotteryScope.getTag() == null) {
                    TransitionManager.beginDelayedTransition(contentScope, fadeTransition);
                    lotteryScope.setVisibility(View.GONE);
                    findViewById(R.id.tab_scope).setVisibility(View.GONE);
                    lotteryScope.setTag(true);
                }
            } else if (msg.what == VISIBLE) {
                if (lotteryScope.getTag() != null) {
                    TransitionManager.beginDelayedTransition(contentScope, fadeTransition);
                    lotteryScope.setVisibility(View.VISIBLE);
                    findViewById(R.id.tab_scope).setVisibility(View.VISIBLE);
                    lotteryScope.setVisibility(View.VISIBLE);
                    lotteryScope.setTag(null);
                }
            }
            return true;
        }
    });


    /**
     * Message what values for tabVisibilityHandler.
     */
    private static final int INVISIBLE = 0;
    private static final int VISIBLE = 1;

    private static final int TYPE_LOTTERY = 2;
}
