/*
 * Main lottery screen without a title bar. onCreate switches the status bar to light mode and
 * pushes an ad-list request with no parameters. When that request succeeds, onEventRunEnd wraps
 * the ad list in a new BannerAdapter for the banner. The lucky-draw content itself is a
 * LuckDrawFragment placed in contentLayout, which receives the LotId extra in its arguments. The
 * public share method builds the lottery ShareInfo and shows the ShareController's share menu.
 */
package com.rensatro.took.activity.home.lottery;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.ShareController;
import com.rensatro.took.friendcircle.model.FCShareInfo;
import com.rensatro.took.model.Advertisment;
import com.rensatro.took.model.ShareInfo;
import com.rensatro.took.model.XMessageShareInfo;
import com.rensatro.took.util.ShareInfoFactory;
import com.rensatro.took.skinextra.SkinStatusBarHelper;
import com.rensatro.took.view.pager.SimpleBanner;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.ListHttpRunner;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.a.a.c;

/**
 * 抽奖主页
 */
public class LotteryActivity extends BaseActivity {

    @c(a = R.id.banner)
    private SimpleBanner banner;
    @c(a = R.id.lottery_content)
    private FrameLayout contentLayout;

    @c(a = R.id.iv_back, c = "onClick")
    private ImageView backButton;

    private BannerAdapter bannerAdapter;
    private ShareController shareHelper;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams config) {
        super.onInitAttribute(config);
        config.hasTitle = false;
        config.layoutId = R.layout.activity_lottery;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FinalActivity.a(this);

        SkinStatusBarHelper.setStatusBarLightMode(this);

        // The runner is registered under the same id that pushEvent uses right after.
        eventManager.registerEventRunner(EventIds.LOTTERY_AD, new ListHttpRunner("lottery_ad", Advertisment.class));
        pushEvent(EventIds.LOTTERY_AD);

        shareHelper = new ShareController();
        registerPlugin(shareHelper);

        LuckDrawFragment luckDrawFragment = new LuckDrawFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LotId", getIntent().getStringExtra("LotId"));
        luckDrawFragment.setArguments(bundle);
        // replace puts the fragment in the content container in place of whatever fragment is
        // already there.
        getSupportFragmentManager().beginTransaction()
            .replace(contentLayout.getId(), luckDrawFragment)
            .commit();
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        if (request.getNumericCode() == EventIds.LOTTERY_AD && request.isSuccess()) {
            // Result 0 is taken as the ad list. Each successful ad request creates and sets a new
            // adapter.
            List<Advertisment> adList = (List<Advertisment>) request.getResult(0);
            bannerAdapter = new BannerAdapter(adList, this);
            banner.setAdapter(bannerAdapter);
        }
    }

    /**
     * Only the custom back image is handled here; it behaves like the system back key.
     */
    public void onClick(View v) {
        if(v == backButton){
            onBackPressed();
        }
    }

    /**
     * Builds a share with the lottery share title. The message, icon and URL go into the generic
     * fields and into both the friend-circle and chat share infos, each created with type "2". The
     * chat info leaves its first and third fields empty.
     */
    public void share(String shareMsg, String shareUrl, String shareIcon){
        FCShareInfo fc_share_info = new FCShareInfo("2", shareIcon, shareMsg, shareUrl);
        XMessageShareInfo xmsg_share_info = new XMessageShareInfo("", shareMsg, "", String.valueOf(2), shareUrl);
        ShareInfo shareInfo = new ShareInfoFactory.ShareInfoBuilder().
                withTitle(getString(R.string.lottery_share_title)).
                withDescription(shareMsg).
                withImageUrl(shareIcon).withUrl(shareUrl).
                withFcShareInfo(fc_share_info).withXMessageShareInfo(xmsg_share_info).
                build();
        shareHelper.showShareMenu(shareInfo);
    }

}
