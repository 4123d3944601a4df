/*
 * Shows the user's "mine" profile screen. Each resume fills the header from cached UserPrefs
 * values and pushes a USER_MINE request; the first push uses pushEvent and later ones, after a
 * pause, use pushEventNoProgress. onEventRunEnd stores the MyDetails result in details, fills the
 * counters and shows the optional sections. A failed request or a null result pushes the request
 * again. onClick opens the native screens directly, but each web entry opens only once details
 * holds a non-empty URL for it. A scroll listener raises the title bar once the content scrolls,
 * and Back sends the app to the desktop.
 */
package com.rensatro.took.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.activity.merchantcenter.MerchantCenterActivity;
import com.rensatro.took.activity.merchantcenter.RecommendAndCheckInActivity;
import com.rensatro.took.activity.web.BaseWebActivity;
import com.rensatro.took.activity.web.MallActivity;
import com.rensatro.took.model.MyDetails;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.rensatro.took.util.UserPrefs;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.utils.CommonUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.a.a.c;

public class MineActivity extends ISkinCompatActivity {

    @c(a = R.id.rl_title)
    private RelativeLayout titleLayout;

    @c(a = R.id.nestedScrollView)
    private NestedScrollView nestedScrollView;

    @c(a = R.id.mine_iv_avatar, c = "onClick")
    private ImageView avatarView;

    //昵称
    @c(a = R.id.mine_tv_name)
    private TextView nameText;

    //ID号
    @c(a = R.id.mine_tv_id)
    private TextView idText;

    @c(a = R.id.iv_payment, c = "onClick")
    private TextView paymentView;

    @c(a = R.id.iv_scan, c = "onClick")
    private TextView scanView;

    //云积分
    @c(a = R.id.mine_tv_yunjifen)
    private TextView yunjifenText;

    //已充值保证金
    @c(a = R.id.mine_tv_prepaid_deposit)
    private TextView prepaidDepositText;

    //子栏"我的美卡"
    @c(a = R.id.mine_ll_coupon, c = "onClick")
    private View couponLayout;

    //美卡数量
    @c(a = R.id.mine_tv_coupon_num)
    private TextView couponNumText;

    //标签名称
    @c(a = R.id.mine_tv_tag)
    private TextView tagText;

    //查看全部订单
    @c(a = R.id.mine_view_all_order, c = "onClick")
    private View allOrderView;

    //待付款
    @c(a = R.id.mine_view_wait_for_pay, c = "onClick")
    private View waitForPayView;

    //待备货
    @c(a = R.id.mine_view_wait_for_shipments, c = "onClick")
    private View waitForShipmentsView;

    //待收货
    @c(a = R.id.mine_view_wait_for_receiving, c = "onClick")
    private View waitForReceivingView;

    //已完成
    @c(a = R.id.mine_view_completed, c = "onClick")
    private View completedView;

    //钱包余额
    @c(a = R.id.mine_tv_withdraw_balance)
    private TextView withdrawBalanceText;

    @c(a = R.id.mine_view_withdraw_balance, c = "onClick")
    private View withdrawBalanceView;

    //云积分兑换中心
    @c(a = R.id.mine_view_exchange_center, c = "onClick")
    private View exchangeCenterView;

    //查看所有流水
    @c(a = R.id.mine_view_bill, c = "onClick")
    private View billView;

    //我的人气
    @c(a = R.id.mine_view_my_popularity, c = "onClick")
    private View popularityView;

    //人气指数
    @c(a = R.id.mine_tv_my_popularity)
    private TextView popularityText;

    //团队订单
    @c(a = R.id.mine_view_team_order, c = "onClick")
    private View teamOrderView;

    //团队订单数量
    @c(a = R.id.mine_tv_team_order)
    private TextView teamOrderText;

    //推广海报
    @c(a = R.id.mine_view_promoted_poster, c = "onClick")
    private View promotedPosterView;

    //地址管理
    @c(a = R.id.mine_view_address, c = "onClick")
    private View addressView;

    //进入商城
    @c(a = R.id.mine_view_enter_mall, c = "onClick")
    private View enterMallView;

    //广告联盟
    @c(a = R.id.mine_view_ad, c = "onClick")
    private View adView;

    //设置
    @c(a = R.id.mine_view_setting, c = "onClick")
    private View settingView;

    //商家中心
    @c(a = R.id.mine_view_merchant_center, c = "onClick")
    private View merchantCenterView;

    @c(a = R.id.tv_to_join_merchant, c = "onClick")
    private TextView joinMerchantText;

    //导师收益
    @c(a = R.id.mine_view_tutor_income, c = "onClick")
    private View tutorIncomeView;

    //导师个数
    @c(a = R.id.mine_tv_tutor_income)
    private TextView tutorIncomeText;

    //代理收益
    @c(a = R.id.mine_view_agency_income, c = "onClick")
    private View agencyIncomeView;

    @c(a = R.id.temporary_id_space)
    View temporaryIdSpace;

    //线
    @c(a = R.id.temporary_id_line)
    View temporaryIdLine;

    //代理个数
    @c(a = R.id.mine_tv_agency_income)
    private TextView agencyIncomeText;

    //我的引用
    @c(a = R.id.mine_view_my_citation, c = "onClick")
    private View myCitationView;

    @c(a = R.id.mine_tv_my_citation)
    private TextView myCitationText;

    /**
     * Turns off the framework title, so rl_title in activity_mine acts as the header whose
     * elevation scrollListener changes.
     */
    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams config) {
        super.onInitAttribute(config);
        config.hasTitle = false;
        config.layoutId = R.layout.activity_mine;
    }

    /**
     * Stays null until a successful USER_MINE response with a non-null result arrives; every URL
     * branch in onClick checks it first, so those taps do nothing before that.
     */
    private MyDetails details;
    /**
     * False on the first onResume only. onPause sets it to true and nothing resets it, so every
     * later resume refreshes without the progress variant.
     */
    private boolean paused;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FinalActivity.a(this);

        nestedScrollView.setOnScrollChangeListener(scrollListener);

        // Registered before onResume's first push, so each USER_MINE push runs this runner and
        // onEventRunEnd can read its result as MyDetails.
        eventManager.registerEventRunner(EventIds.USER_MINE, new SimpleHttpRunner("user_mine", MyDetails.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the first resume after creation finds paused false and calls pushEvent. Coming
        // back from BillActivity finds it true and calls pushEventNoProgress.
        if (paused) {
            pushEventNoProgress(EventIds.USER_MINE);
        } else {
            pushEvent(EventIds.USER_MINE);
        }
        // Runs on every resume whatever the request's outcome, so name, ID and tag always show the
        // cached preference values even when the network call fails.
        loadUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Switches the title bar's elevation between 2dp (scrollY above 5dp) and 0. headerElevated
     * limits setElevation to the scroll events that cross the threshold, not every event.
     */
    private NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            if (scrollY > CommonUtils.dipToPixel(MineActivity.this, 5)) {
                if (!headerElevated) {
                    ViewCompat.setElevation(titleLayout, CommonUtils.dipToPixel(MineActivity.this, 2));
                    headerElevated = true;
                }
            } else {
                if (headerElevated) {
                    ViewCompat.setElevation(titleLayout, 0);
                    headerElevated = false;
                }
            }
        }
    };

    /**
     * Elevation state last applied by scrollListener. It starts false, so the first scroll past
     * 5dp sets the 2dp elevation.
     */
    private boolean headerElevated;

    @Override
    protected boolean isSkinStatusBarColorEnable() {
        return false;
    }

    /**
     * Each key falls back to "" when absent, except role_tag, which falls back to "普通会员". With no
     * cached user_id the ID line reads just "ID：".
     */
    private void loadUserInfo(){
        String avatar = UserPrefs.getString2("avatar_thumb","");
        String userId = UserPrefs.getString2("user_id","");
        String name = UserPrefs.getString2("name","");

        TKApplication.loadImage(avatarView,avatar, R.mipmap.default_avatar);
        nameText.setText(name);
        // Example: user_id "1024" displays as "ID：1024".
        idText.setText(String.valueOf("ID：" + userId));
        tagText.setText(UserPrefs.getString2("role_tag", "普通会员"));
    }

    /**
     * Dispatches on view identity. Payment, scan, avatar, bill, mall entry, settings and merchant
     * center start activities without any condition. Every other entry needs details and its
     * matching URL, and silently ignores the tap otherwise.
     */
    public void onClick(View v) {
        if (v == joinMerchantText) {
            if (details != null && !TextUtils.isEmpty(details.joinUrl)) {
                BaseWebActivity.start(this, details.joinUrl);
            }
        } else if (v == avatarView) {
            startActivity(new Intent(this, PersonalInfoActivity.class));
        } else if (v == paymentView){
            startActivity(new Intent(this, PaymentActivity.class));
        } else if (v == scanView) {
            startActivity(new Intent(this, XScanActivity.class));
        } else if (v == withdrawBalanceView) {
            if (details != null && !TextUtils.isEmpty(details.txUrl)) {
                BaseWebActivity.start(this, details.txUrl);
            }
        } else if(v == couponLayout) {
            if (details != null && !TextUtils.isEmpty(details.card_url)){
                BaseWebActivity.start(this, details.card_url);
            }
        } else if (v == allOrderView) {
            if (details != null && !TextUtils.isEmpty(details.orderUrl)) {
                BaseWebActivity.start(this, details.orderUrl);
            }
        } else if (v == waitForPayView) {
            if (details != null && !TextUtils.isEmpty(details.orderUrl1)) {
                BaseWebActivity.start(this, details.orderUrl1);
            }
        } else if (v == waitForShipmentsView) {
            if (details != null && !TextUtils.isEmpty(details.orderUrl2)) {
                BaseWebActivity.start(this, details.orderUrl2);
            }
        } else if (v == waitForReceivingView) {
            if (details != null && !TextUtils.isEmpty(details.orderUrl3)) {
                BaseWebActivity.start(this, details.orderUrl3);
            }
        } else if (v == completedView) {
            if (details != null && !TextUtils.isEmpty(details.orderUrl4)) {
                BaseWebActivity.start(this, details.orderUrl4);
            }
        } else if (v == exchangeCenterView) {
            if (details != null && !TextUtils.isEmpty(details.shopUrl)) {
                // Exchange center and promoted poster open through MallActivity with true. All
                // other URL entries use BaseWebActivity.
                MallActivity.start(this, details.shopUrl, true);
            }
        } else if (v == billView) {
            //查看所有流水
            startActivity(new Intent(this, BillActivity.class));
        } else if (v == popularityView) {
            if (details != null && !TextUtils.isEmpty(details.teamUrl)) {
                BaseWebActivity.start(this, details.teamUrl);
            }
        } else if (v == teamOrderView) {
            if (details != null && !TextUtils.isEmpty(details.teamOrderUrl)) {
                BaseWebActivity.start(this, details.teamOrderUrl);
            }
        } else if (v == promotedPosterView) {
            if (details != null && !TextUtils.isEmpty(details.shareUrl)) {
                MallActivity.start(this, details.shareUrl, true);
            }
        } else if (v == addressView) {
            if (details != null && !TextUtils.isEmpty(details.addressUrl)) {
                BaseWebActivity.start(this, details.addressUrl);
            }
        } else if (v == enterMallView) {
            startActivity(new Intent(this, RecommendAndCheckInActivity.class));
        } else if (v == adView) {
            if (details != null && !TextUtils.isEmpty(details.adUrl)) {
                BaseWebActivity.start(this, details.adUrl);
            }
        } else if (v == settingView) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (v == merchantCenterView) {
            startActivity(new Intent(this, MerchantCenterActivity.class));
        } else if (v == tutorIncomeView) {
            if (details != null && !TextUtils.isEmpty(details.teacherUrl)) {
                BaseWebActivity.start(this, details.teacherUrl);
            }
        } else if (v == agencyIncomeView) {
            if (details != null && !TextUtils.isEmpty(details.agentUrl)) {
                BaseWebActivity.start(this, details.agentUrl);
            }
        } else if (v == myCitationView){
            if (details != null && !TextUtils.isEmpty(details.fdUrl)) {
                BaseWebActivity.start(this, details.fdUrl);
            }
        }
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        // Other request codes only reach the super call.
        if (request.getNumericCode() == EventIds.USER_MINE) {
            if (request.isSuccess()) {
                details = request.findResult(MyDetails.class);
                // A successful request with no MyDetails in its result is pushed again without
                // progress instead of updating the views.
                if (details == null){
                    pushEventNoProgress(EventIds.USER_MINE);
                }else {
                    //云积分
                    yunjifenText.setText(details.total_yb);
                    //可用余额
                    prepaidDepositText.setText(details.balance);
                    //钱包余额
                    withdrawBalanceText.setText(details.total_amount);
                    //剩余美卡数量
                    couponNumText.setText(details.couponNum);
                    //我的人气指数
                    popularityText.setText(details.teamNum);
                    // The counts are set as received; the only conversion in this method is fdNum
                    // below.
                    teamOrderText.setText(details.teamOrder);
                    //商家中心
                    if (details.iscfo){
                        merchantCenterView.setVisibility(View.VISIBLE);
                    }
                    //导师收益和代理收益
                    if (!TextUtils.isEmpty(details.teacherUrl) && !TextUtils.isEmpty(details.agentUrl)){
                        temporaryIdSpace.setVisibility(View.VISIBLE);
                        tutorIncomeView.setVisibility(View.VISIBLE);
                        temporaryIdLine.setVisibility(View.VISIBLE);
                        agencyIncomeView.setVisibility(View.VISIBLE);
                        tutorIncomeText.setText(details.teacherNum);
                        agencyIncomeText.setText(details.agentNum);
                    }else if (!TextUtils.isEmpty(details.teacherUrl) && TextUtils.isEmpty(details.agentUrl)){
                        temporaryIdSpace.setVisibility(View.VISIBLE);
                        tutorIncomeView.setVisibility(View.VISIBLE);
                        tutorIncomeText.setText(details.teacherNum);
                    }else if (TextUtils.isEmpty(details.teacherUrl) && !TextUtils.isEmpty(details.agentUrl)){
                        temporaryIdSpace.setVisibility(View.VISIBLE);
                        agencyIncomeView.setVisibility(View.VISIBLE);
                        agencyIncomeText.setText(details.agentNum);
                    }
                    //我的引用
                    myCitationText.setText(String.valueOf(details.fdNum));

                    //是否显示引用模块
                    if (details.is_yg == 1){
                        myCitationView.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                // A failed USER_MINE request is pushed again without progress, with no retry limit
                // in this method.
                pushEventNoProgress(EventIds.USER_MINE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Overrides the default Back behaviour with CommonUtils.backToDesktop.
        CommonUtils.backToDesktop(this);
    }
}
