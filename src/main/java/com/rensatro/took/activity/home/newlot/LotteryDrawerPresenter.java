/*
 * Builds the right-edge side drawer of the lottery screen and routes each tapped item to its
 * destination. onAttach looks up the DrawerLayout and wires the item views, and the host calls
 * openDrawer to slide it in. Items that depend on the current lottery read LotIndex from the host
 * activity on each tap. The lottery-number item goes through handleLotteryState, which chooses
 * among a countdown tip, an event, the number screen or a web page by the entry's state.
 */
package com.rensatro.took.activity.home.newlot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.rensatro.took.EventIds;
import com.rensatro.took.HomeDataManager;
import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.activity.MainActivity;
import com.rensatro.took.activity.home.ChatManageActivity;
import com.rensatro.took.activity.home.lottery.AwardsDetailsActivity;
import com.rensatro.took.activity.home.lottery.GetLuckDrawNumActivity;
import com.rensatro.took.activity.home.lottery.OnlineVideoActivity;
import com.rensatro.took.activity.web.BaseWebActivity;
import com.rensatro.took.activity.web.MallActivity;
import com.rensatro.took.dialog.LuckDrawAlertDialog;
import com.rensatro.took.model.LotIndex;
import com.framework.core.BaseScreen;
import com.framework.core.EventManager;
import com.garbenor.utils.CommonUtils;

/**
 * 抽屉
 */
public class LotteryDrawerPresenter extends BaseScreen<LotteryNewActivity> implements View.OnClickListener {

    private DrawerLayout drawerLayout;

    @Override
    protected void onAttach(LotteryNewActivity activity) {
        super.onAttach(activity);
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // A scrim colour of 0 is fully transparent, so the content behind the open drawer is not
        // dimmed.
        drawerLayout.setScrimColor(0);
        bindClickListeners();
        // Every callback is empty, so this listener changes no behaviour.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {}

            @Override
            public void onDrawerClosed(View drawerView) {}

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    public void openDrawer() {
        // Opens the right-edge drawer with its slide animation; onAttach must have run first, or
        // drawerLayout is still null.
        drawerLayout.openDrawer(Gravity.RIGHT, true);
    }

    /**
     * Registers this presenter as the click listener for each drawer item, so onClick tells them
     * apart by view id.
     */
    private void bindClickListeners() {
        activity.findViewById(R.id.tv_lottery_info).setOnClickListener(this);
        activity.findViewById(R.id.tv_past_record).setOnClickListener(this);
        activity.findViewById(R.id.tv_rule).setOnClickListener(this);
        activity.findViewById(R.id.tv_lottery_num).setOnClickListener(this);
        activity.findViewById(R.id.tv_grab_red).setOnClickListener(this);
        activity.findViewById(R.id.tv_pickup_red).setOnClickListener(this);
        activity.findViewById(R.id.tv_online_course).setOnClickListener(this);
        activity.findViewById(R.id.tv_switch_merchant).setOnClickListener(this);
        activity.findViewById(R.id.tv_chat).setOnClickListener(this);
        activity.findViewById(R.id.tv_group_manage).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The first four cases read the current lot on each tap and do nothing while getCurrentLot
        // returns null; the remaining cases need no lot.
        switch (v.getId()) {
            case R.id.tv_lottery_info: {
                LotIndex current = activity.getCurrentLot();
                if (current != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("lot_id", current.getId());
                    bundle.putString("total_amount", current.open_yb);
                    bundle.putInt("join_num", current.join_num);
                    bundle.putInt("state", current.state);
                    bundle.putBoolean("has_got_num", current.has_get_code);
                    // Copies the lot's fields into the extras that the awards details screen is
                    // launched with.
                    CommonUtils.launchActivity(activity, AwardsDetailsActivity.class, bundle);
                }
                break;
            }
            case R.id.tv_past_record: {
                LotIndex current = activity.getCurrentLot();
                if (current != null) {
                    BaseWebActivity.start(activity, current.records);
                }
                break;
            }
            case R.id.tv_rule: {
                LotIndex current = activity.getCurrentLot();
                if (current != null) {
                    BaseWebActivity.start(activity, current.rule_url);
                }
                break;
            }
            case R.id.tv_lottery_num: {
                LotIndex current = activity.getCurrentLot();
                if (current != null) {
                    handleLotteryState(current);
                }
                break;
            }
            case R.id.tv_grab_red:
                // Both red-packet items take their URLs from the shared home data at tap time
                // rather than from the lot.
                BaseWebActivity.start(activity, HomeDataManager.getInstance().getHomeData().redPaperUrl);
                break;
            case R.id.tv_pickup_red:
                MallActivity.start(activity, HomeDataManager.getInstance().getHomeData().shopUrl, true);
                break;
            case R.id.tv_online_course:
                CommonUtils.launchActivity(activity, OnlineVideoActivity.class);
                break;
            case R.id.tv_chat: {
                Intent intent = new Intent(activity, MainActivity.class);
                // With FLAG_ACTIVITY_SINGLE_TOP, a MainActivity already on top of the task
                // receives this intent instead of a new instance being created; POSITION 0 goes
                // along as an extra.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("POSITION", 0);
                activity.startActivity(intent);
                break;
            }
            case R.id.tv_group_manage:
                CommonUtils.launchActivity(activity, ChatManageActivity.class);
                break;
        }
    }

    /**
     * Maps the lot state to an action; a state other than 0 to 4 does nothing.
     */
    private void handleLotteryState(LotIndex entity) {
        // get_code_begin is in seconds, so the millisecond clock is divided by 1000 before
        // subtracting.
        if (entity.state == 0) {
            // 当前剩余秒数
            long leftTimeSec = entity.get_code_begin - TKApplication.currentTimeMillis() / 1000;
            // When the number can already be fetched, an event is sent; otherwise the remaining
            // time goes into the tip, e.g. 125 seconds left gives 125 / 60 = 2 minutes and 125 %
            // 60 = 5 seconds.
            if (leftTimeSec <= 0) {
                // 时间已到，请求获取抽奖号
                EventManager.getInstance().sendEvent(EventIds.GET_LUCKY_NUM, new Object[]{entity.getId()});
            } else {
                long leftMin = leftTimeSec / 60;//获取还剩多少分钟
                long leftSec = leftTimeSec % 60;//获取还剩多少秒，
                showTip(activity.getString(R.string.get_lucky_num_left_time, leftMin, leftSec), "", R.string.sure);
            }
        } else if (entity.state == 1) {
            // In state 1, a user who already holds a code opens the number screen to view it
            // (false). A user who does not sends true, unless is_try is set and times is 0, in
            // which case only the free-count-finished tip is shown.
            if (entity.has_get_code) {
                openLuckDrawNum(false, entity.getId());
            } else if (!entity.is_try || entity.times != 0) {
                openLuckDrawNum(true, entity.getId());
            } else {
                showTip(activity.getString(R.string.free_luck_count_finish), "", R.string.sure);
            }
        } else if (entity.state == 2) {
            // State 2 only opens the number screen in view mode.
            openLuckDrawNum(false, entity.getId());
        } else if (entity.state == 3) {
            // In state 3, only a lucky user at prize level 1 gets the LOT_FIRST_PRIZE event; every
            // other case opens the number screen in view mode.
            if (entity.cur_prize_lev == 1) {
                if (entity.is_lucky) {
                    EventManager.getInstance().sendEvent(EventIds.LOT_FIRST_PRIZE, new Object[]{entity.getId()});
                } else {
                    openLuckDrawNum(false, entity.getId());
                }
            } else {
                openLuckDrawNum(false, entity.getId());
            }
        } else if (entity.state == 4) {
            // State 4 opens the lot's detail URL in a web page.
            BaseWebActivity.start(activity, entity.detail);
        }
    }

    /**
     * getNum is passed as IsGetNum: true asks the screen to fetch a number, and false only shows
     * it.
     */
    private void openLuckDrawNum(boolean getNum, String lotId) {
        Bundle bundle = new Bundle();
        bundle.putString("LotId", lotId);
        bundle.putBoolean("IsGetNum", getNum);
        CommonUtils.launchActivity(activity, GetLuckDrawNumActivity.class, bundle);
    }

    /**
     * Shows a one-button alert; callers pass an empty content string, so only the title carries
     * the message.
     */
    private void showTip(CharSequence title, CharSequence content, int buttonText) {
        LuckDrawAlertDialog dialog = new LuckDrawAlertDialog(activity);
        dialog.setButtonTextRes(buttonText);
        dialog.setAlertTitle(title);
        dialog.setAlertContent(content);
        dialog.show();
    }
}
