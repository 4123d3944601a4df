/*
 * Shows a right-hand drawer as a dialog fragment, two thirds of the screen wide and full height.
 * It has shortcuts for switching merchant, payment, scanning, the lottery campaign and online
 * courses, plus group management when the stored role is nonzero. A tap launches the matching
 * screen and then dismisses the drawer. The lottery entries read the current lottery from the
 * host, which must be a HomeNewActivity because onClick casts to it. When the host has no lottery,
 * the tap returns early and the drawer stays open. handleLotteryNum picks between requesting a
 * lucky number, opening the number page or showing a notice, based on the lottery's state.
 */
package com.rensatro.took.activity.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.activity.PaymentActivity;
import com.rensatro.took.activity.XScanActivity;
import com.rensatro.took.activity.home.lottery.AwardsDetailsActivity;
import com.rensatro.took.activity.home.lottery.GetLuckDrawNumActivity;
import com.rensatro.took.activity.home.lottery.OnlineVideoActivity;
import com.rensatro.took.activity.web.BaseWebActivity;
import com.rensatro.took.dialog.CountdownDialog;
import com.rensatro.took.dialog.LuckDrawAlertDialog;
import com.rensatro.took.model.LotIndex;
import com.rensatro.took.util.UserPrefs;
import com.gyf.barlibrary.ImmersionBar;
import com.framework.core.EventManager;
import com.garbenor.utils.CommonUtils;

public class HomeRightDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach and used as the context for every screen launch and popup dialog.
     */
    private Activity activity;
    private View rootView;
    private ImmersionBar immersionBar;
    private TextView merchantNameView;
    private Window window;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast assumes the host context is an Activity.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_home_right_drawer, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The immersion bar is built from the dialog, so it is set up here, once the dialog
        // exists, and released in onDestroy.
        initImmersionBar();
        initViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Window size and position are applied in onStart because the dialog's window is available
        // by then.
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);
        window = dialog.getWindow();

        if (window != null) {
            window.setWindowAnimations(R.style.RightDialog);
            // Right-top gravity with MATCH_PARENT height anchors the drawer to the right edge at
            // full height.
            window.setGravity(Gravity.RIGHT | Gravity.TOP);
            WindowManager.LayoutParams params = window.getAttributes();
            // 窗口占据屏幕宽度的三分之二
            params.width = TKApplication.getScreenWidth() * 2 / 3;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    protected void initImmersionBar() {
        immersionBar = ImmersionBar.with(this, getDialog());
        immersionBar.init();
    }

    private void initViews(View view) {
        view.findViewById(R.id.iv_close).setOnClickListener(this);

        view.findViewById(R.id.tv_switch_merchant).setOnClickListener(this);
        merchantNameView = (TextView) view.findViewById(R.id.tv_merchant_name);
        // The merchant name is read from preferences each time the view is created, with an empty
        // string when none is saved.
        merchantNameView.setText(UserPrefs.getString2("merchant_name", ""));

        view.findViewById(R.id.tv_payment).setOnClickListener(this);
        view.findViewById(R.id.tv_scan).setOnClickListener(this);

        // 抽奖活动
        view.findViewById(R.id.view_lottery_info).setOnClickListener(this);
        view.findViewById(R.id.view_lottery_past_record).setOnClickListener(this);
        view.findViewById(R.id.view_lottery_rule).setOnClickListener(this);
        view.findViewById(R.id.view_lottery_num).setOnClickListener(this);

        view.findViewById(R.id.view_online_course).setOnClickListener(this);

        // 群管理
        View groupManageView = view.findViewById(R.id.view_group_manage);
        // The group-management entry is made visible and clickable only for a nonzero stored role.
        // Otherwise it keeps the layout's default visibility and gets no listener.
        int role = UserPrefs.getInt2("role", 0);//角色
        if (role != 0) {
            groupManageView.setVisibility(View.VISIBLE);
            groupManageView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // iv_close has no case, so its tap goes straight to the dismiss at the end.
        switch (v.getId()) {
            case R.id.tv_switch_merchant:// 切换商家
                CommonUtils.launchActivity(activity, SwitchMerchantActivity.class);
                break;
            case R.id.tv_payment:// 付款
                activity.startActivity(new Intent(activity, PaymentActivity.class));
                break;
            case R.id.tv_scan:// 扫一扫
                activity.startActivity(new Intent(activity, XScanActivity.class));
                break;

            // 抽奖
            case R.id.view_lottery_info:// 活动介绍
                // Each lottery case returns early when there is no lottery data, which skips the
                // dismiss below.
                LotIndex lotIndex = ((HomeNewActivity) activity).getLotIndex();
                if (lotIndex != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("lot_id", lotIndex.getId());
                    bundle.putString("total_amount", lotIndex.open_yb);
                    bundle.putInt("join_num", lotIndex.join_num);
                    bundle.putInt("state", lotIndex.state);
                    bundle.putBoolean("has_got_num", lotIndex.has_get_code);
                    CommonUtils.launchActivity(activity, AwardsDetailsActivity.class, bundle);
                } else {
                    return;
                }
                break;
            case R.id.view_lottery_past_record:// 往期回顾
                LotIndex lotIndex1 = ((HomeNewActivity) activity).getLotIndex();
                if (lotIndex1 != null) {
                    BaseWebActivity.start(activity, lotIndex1.records);
                } else {
                    return;
                }
                break;
            case R.id.view_lottery_rule:// 活动规则
                LotIndex lotIndex2 = ((HomeNewActivity) activity).getLotIndex();
                if (lotIndex2 != null) {
                    BaseWebActivity.start(activity, lotIndex2.rule_url);
                } else {
                    return;
                }
                break;
            case R.id.view_lottery_num: {// 领取幸运号
                LotIndex lotIndex3 = ((HomeNewActivity) activity).getLotIndex();
                if (lotIndex3 != null) {
                    handleLotteryNum(lotIndex3);
                } else {
                    return;
                }
                break;
            }
            case R.id.view_online_course:// 在线课程
                CommonUtils.launchActivity(activity, OnlineVideoActivity.class);
                break;
            case R.id.view_group_manage:// 群管理
                CommonUtils.launchActivity(activity, ChatManageActivity.class);
                break;
        }
        // Reached by every tap except a lottery entry pressed while no lottery data is loaded.
        getDialog().dismiss();//在启动完Activity后即销毁抽屉
    }

    /**
     * 处理"领取号码"
     */
    private void handleLotteryNum(LotIndex lotIndex) {
        // For state 0, the seconds left are get_code_begin minus the current time in seconds. For
        // example, a start of 1000 s at a current time of 875 s gives 125 s, shown as 2 minutes 5
        // seconds. Minutes are not capped at 60, so 3700 s shows as 61 minutes 40 seconds.
        if (lotIndex.state == 0) {
            // 判断时间
            long remainTime = lotIndex.get_code_begin - TKApplication.getCurrentTimeMillis() / 1000;//剩余秒数
            if (remainTime <= 0) {
                // Once the start time has passed, a GET_LUCKY_NUM event is sent carrying the
                // lottery id.
                EventManager.getInstance().sendEvent(EventIds.GET_LUCKY_NUM, new Object[]{lotIndex.getId()});
            } else {
                long remainSeconds = remainTime % 60;
                long remainMinutes = remainTime / 60;
                showTipDialog(activity.getString(R.string.get_lucky_num_left_time, remainMinutes, remainSeconds), R.string.sure);
            }
        } else if (lotIndex.state == 1) {
            // In state 1, a user who already has a code opens the number page with false. Anyone
            // else opens it with true, unless the lottery is a trial with zero times left.
            if (lotIndex.has_get_code) {
                openGetNumPage(false, lotIndex.getId());
            } else {
                // 判断是否是体验活动，体验活动且次数=0，则不可以领取
                if (lotIndex.is_try && lotIndex.times == 0) {
                    showMessageDialog(activity.getString(R.string.free_luck_count_finish), "", R.string.sure);
                } else {
                    // 进入“领取号码”界面
                    openGetNumPage(true, lotIndex.getId());
                }
            }
        } else if (lotIndex.state == 2) {
            // 进入“领取号码”界面
            openGetNumPage(false, lotIndex.getId());
        } else if (lotIndex.state == 3) {
            // In state 3, the page opens only if a code was already obtained; otherwise a notice
            // says number collection has ended.
            if (lotIndex.has_get_code) {
                // 进入“领取号码”界面
                openGetNumPage(false, lotIndex.getId());
            } else {
                showMessageDialog("领号已结束，现在不能领号", "", R.string.sure);
            }
        } else if (lotIndex.state == 4) {
            // State 4 only shows a closing notice; any state outside 0 to 4 does nothing.
            showMessageDialog("温馨提示", "本次抽奖已结束,敬请期待下次开奖!", R.string.sure);
        }
    }

    private void openGetNumPage(boolean isGetNum, String lotId) {
        // IsGetNum is true only on the state 1 path for a user without a code.
        Bundle bundle = new Bundle();
        bundle.putString("LotId", lotId);
        bundle.putBoolean("IsGetNum", isGetNum);
        CommonUtils.launchActivity(activity, GetLuckDrawNumActivity.class, bundle);
    }

    /**
     * 弹出提示对话框
     */
    private void showMessageDialog(CharSequence title, CharSequence message, int rightTxtId) {
        // Shows a title, a message (callers may pass an empty string) and a single button labelled
        // by rightTxtId.
        LuckDrawAlertDialog dialog = new LuckDrawAlertDialog(activity);
        dialog.setButtonTextRes(rightTxtId);
        dialog.setAlertTitle(title);
        dialog.setAlertContent(message);
        dialog.show();
    }

    private void showTipDialog(CharSequence message, int rightTxtId) {
        // Shows the remaining-time text with one confirm button labelled by rightTxtId.
        CountdownDialog dialog = new CountdownDialog(activity);
        if (dialog == null) {
            dialog = new CountdownDialog(getActivity());
        }
        dialog.setCommitTextRes(rightTxtId);
        dialog.setTimeText(message);
        dialog.show();
    }
}
