/*
 * Lottery screen that combines several plug-in screens and fragments inside four frames of its
 * layout. onCreate registers the bottom buttons, drawer presenter, winner notice, share controller
 * and marquee, then starts the ad-banner and red-packet requests. It then shows the lot id from
 * the LotId extra, or asks the shared home data manager for one, which answers through
 * onLotIndexLoaded. showLottery fills three frames with fragments and requests the marquee for
 * that lot. onEventRunEnd fills the banner and may open a gift dialog, and share hands built share
 * info to the share controller.
 */
package com.rensatro.took.activity.home.newlot;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.rensatro.took.EventIds;
import com.rensatro.took.HomeDataManager;
import com.rensatro.took.R;
import com.rensatro.took.ShareController;
import com.rensatro.took.activity.home.lottery.BannerAdapter;
import com.rensatro.took.friendcircle.model.FCShareInfo;
import com.rensatro.took.model.Advertisment;
import com.rensatro.took.model.LotIndex;
import com.rensatro.took.model.ShareInfo;
import com.rensatro.took.model.XMessageShareInfo;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.rensatro.took.skinextra.SkinStatusBarHelper;
import com.rensatro.took.util.ShareInfoFactory;
import com.rensatro.took.view.pager.SimpleBanner;
import com.framework.core.BaseActivity;
import com.framework.core.EventBase;
import com.framework.core.Request;
import com.garbenor.core.http.impl.ListHttpRunner;
import com.garbenor.core.http.impl.SimpleHttpRunner;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.a.a.c;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryNewActivity extends ISkinCompatActivity implements HomeDataManager.HomeDataListener {

    @c(a = R.id.lottery_scope)
    private FrameLayout lotteryScope;

    @c(a = R.id.message_scope)
    private FrameLayout messageScope;

    @c(a = R.id.button_scope)
    private FrameLayout buttonScope;

    @c(a = R.id.animation_scope)
    private FrameLayout animationScope;

    @c(a = R.id.banner)
    private SimpleBanner banner;
    private BannerAdapter bannerAdapter;

    private LotteryDrawerPresenter lotteryLoader;
    private LotteryFragment lotteryFragment;

    private ShareController shareController;
    private LotteryMarquee marquee;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams attribute) {
        super.onInitAttribute(attribute);
        // The screen has no title bar and uses the layout that holds the four frames and the
        // banner.
        attribute.hasTitle = false;
        attribute.layoutId = R.layout.activity_lottery_new;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // buttonScope and lotteryScope are passed to plugins below, and their constructors only
        // store the frame they get, so both must be set by the time this line has run.
        FinalActivity.a(this);
        SkinStatusBarHelper.setStatusBarLightMode(this);
        // Lot id from the launching intent; null or empty makes the screen ask the home data
        // manager instead.
        String ext = getIntent().getStringExtra("LotId");

        registerPlugin(new LotteryBottomButtons(buttonScope));
        // Kept in a field because refreshLottery calls openDrawer on it.
        registerPlugin(lotteryLoader = new LotteryDrawerPresenter());
        registerPlugin(new LotteryWinnerNotice());
        registerPlugin(shareController = new ShareController());
        registerPlugin(marquee = new LotteryMarquee(lotteryScope));

        HomeDataManager.getInstance().addListener(this);
        // Ad banner request; the list runner yields Advertisment items, read back in onEventRunEnd
        // as result 0.
        eventManager.registerEventRunner(EventIds.LOTTERY_AD, new ListHttpRunner("lottery_ad", Advertisment.class));
        pushEvent(EventIds.LOTTERY_AD);

        eventManager.registerEventRunner(EventIds.USER_REDPAPER, new SimpleHttpRunner("user_redpaper", String.class));
        // The cast relies on this activity, through its base class, being an EventRunEndListener;
        // onEventRunEnd below handles both events.
        eventManager.addEventListener(EventIds.USER_REDPAPER, (EventBase.EventRunEndListener) this);
        eventManager.sendEvent(EventIds.USER_REDPAPER);

        if (TextUtils.isEmpty(ext)) {
            // The reply arrives through onLotIndexLoaded; onLoadFailed does nothing, so on failure
            // the frames stay empty.
            HomeDataManager.getInstance().requestHomeData();
        } else {
            showLottery(ext);
        }

    }

    /**
     * Called by the bottom buttons' menu button.
     */
    public void refreshLottery() {
        lotteryLoader.openDrawer();
    }

    /**
     * 显示/隐藏跑马灯
     */
    public void setMarqueeVisible(boolean visible) {
        marquee.setVisible(visible);
    }

    // 显示商品
    private void showLottery(String extra) {
        // Kept for getCurrentLot. Each call replaces the fragment in all three frames, so a second
        // lot id swaps every one of them.
        lotteryFragment = new LotteryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LotId", extra);
        lotteryFragment.setArguments(bundle);
        // Each frame uses its own transaction, and commit only schedules it, so the fragments
        // attach after this method returns.
        getSupportFragmentManager().beginTransaction().replace(lotteryScope.getId(), lotteryFragment).commit();

        LotteryChatFragment chatFragment = new LotteryChatFragment();
        getSupportFragmentManager().beginTransaction().replace(messageScope.getId(), chatFragment).commit();

        LotteryPraiseFragment praiseFragment = new LotteryPraiseFragment();
        getSupportFragmentManager().beginTransaction().replace(animationScope.getId(), praiseFragment).commit();

        // The marquee is fetched for the same lot id the lottery fragment receives.
        marquee.requestMarquee(extra);
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        // Results are read only when isSuccess() is true. For the marquee runner, that flag is
        // what marks a fetch that finished with a result.
        if (request.getNumericCode() == EventIds.LOTTERY_AD) {
            if (request.isSuccess()) {
                // Result 0 is the list from the ListHttpRunner registered in onCreate; each
                // success builds a new adapter.
                List<Advertisment> list = (List<Advertisment>) request.getResult(0);
                bannerAdapter = new BannerAdapter(list, this);
                banner.setAdapter(bannerAdapter);
            }
        } else if (request.getNumericCode() == EventIds.USER_REDPAPER) {
            if (request.isSuccess()) {
                // The dialog opens only when gift exists and its flag is true. total and url go
                // through toString, so a numeric total 5 becomes "5". A missing flag, total or url
                // throws JSONException, which is only logged.
                JSONObject json = request.findResult(JSONObject.class);
                if (json.has("gift")) {
                    try {
                        JSONObject jsonGift = json.getJSONObject("gift");
                        if (jsonGift.getBoolean("flag")) {
                            String num = jsonGift.get("total").toString();
                            String url = jsonGift.get("url").toString();
                            new NewGiftDialog(this).setGiftNum(num).setGiftUrl(url).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public LotIndex getCurrentLot() {
        // Valid only after showLottery has run; until then lotteryFragment is null.
        return lotteryFragment.getLotIndex();
    }

    @Override
    public void onLoadFailed(Exception e) {

    }

    @Override
    public void onLotIndexLoaded(LotIndex lotIndex) {
        // A null index is ignored, leaving the screen without lottery fragments.
        if (lotIndex != null) {
            showLottery(lotIndex.getId());
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before base teardown, so the shared manager no longer calls back
        // into this activity.
        HomeDataManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    public void share(String title, String url, String imgUrl) {
        // g is used only as text: String.valueOf(2) gives "2", the same value the FC share info
        // receives as a literal.
        int g = 2;
        FCShareInfo fcShareInfo = new FCShareInfo("2", imgUrl, title, url);
        XMessageShareInfo xshareinfo = new XMessageShareInfo("", title, "", String.valueOf(g), url);

        // The share title is a fixed string resource; the caller's title becomes the description
        // and the title inside both platform share infos.
        ShareInfo info = new ShareInfoFactory.ShareInfoBuilder()
                .withTitle(getString(R.string.lottery_share_title))
                .withDescription(title)
                .withImageUrl(imgUrl)
                .withUrl(url)
                .withFcShareInfo(fcShareInfo)
                .withXMessageShareInfo(xshareinfo)
                .build();
        shareController.showShareMenu(info);
    }
}
