/*
 * Serves two pages from one layout, a merchant recommend page and a mall check-in page, chosen by
 * the IS_RECOMMEND intent extra. onCreate reads the flag, then registers and pushes either the
 * center_recommend or the center_join request. onEventRunEnd fills the image banner from the
 * reply's img array and stores the share or join details in fields. The single bottom button uses
 * those fields: on the recommend page it opens a share menu, on the check-in page it opens the
 * join link in a web page. Until a reply has filled them, a tap does nothing.
 */
package com.rensatro.took.activity.merchantcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.ShareController;
import com.rensatro.took.activity.web.BaseWebActivity;
import com.rensatro.took.friendcircle.model.FCShareInfo;
import com.rensatro.took.model.ShareInfo;
import com.rensatro.took.model.XMessageShareInfo;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.rensatro.took.util.ShareInfoFactory;
import com.rensatro.took.view.pager.IndicatorViewPager;
import com.rensatro.took.view.pager.SetCyclePagerAdapter;
import com.rensatro.took.view.pager.XBanner;
import com.framework.core.AppContext;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.utils.CommonUtils;
import com.garbenor.utils.JsonParseUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAndCheckInActivity extends ISkinCompatActivity implements View.OnClickListener {

    private XBanner banner;
    private ShareController shareHelper;
    /**
     * Read from the intent before super.onCreate and fixed for the life of the page. It selects
     * the title, button text, request and click action.
     */
    private boolean isRecommend;
    /**
     * Filled only by a successful center_recommend reply; sharing needs all three to be non-empty.
     */
    private String shareUrl, shareImg, shareTxt;
    /**
     * Filled only from the join_url key of a center_join reply; it stays null when that key is
     * absent.
     */
    private String joinUrl;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams config) {
        super.onInitAttribute(config);
        config.addBackButton = true;
        config.layoutId = R.layout.activity_to_recommend;
        // Reads isRecommend, which onCreate assigns from the intent before calling super.onCreate.
        // If this ran before that assignment, the field would still be false and the check-in
        // title would show.
        if (isRecommend) {
            config.titleResId = R.string.merchant_recommend;
        } else {
            config.titleResId = R.string.check_in_mall;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isRecommend = getIntent().getBooleanExtra("IS_RECOMMEND", false);
        super.onCreate(savedInstanceState);
        registerPlugin(shareHelper = new ShareController());

        banner = (XBanner) findViewById(R.id.banner);
        // Lifts the page indicator 70dp above the banner's bottom edge, converted to pixels for
        // the screen density.
        banner.setIndicatorMargin(0, 0, 0, CommonUtils.dipToPixel(this, 70));
        banner.setIndicatorSelectColor(R.color.color_white);
        banner.setIndicatorNormalColor(R.color.transparent_black);

        TextView bottomButton = (TextView) findViewById(R.id.bot_btn);
        bottomButton.setOnClickListener(this);

        if (isRecommend) {
            bottomButton.setText(R.string.invite_partner_check_in);
            eventManager.registerEventRunner(EventIds.CENTER_RECOMMEND, new SimpleHttpRunner("center_recommend"));
            pushEvent(EventIds.CENTER_RECOMMEND);
        } else {
            bottomButton.setText(R.string.instant_to_check_in_mall);
            eventManager.registerEventRunner(EventIds.CENTER_JOIN, new SimpleHttpRunner("center_join"));
            pushEvent(EventIds.CENTER_JOIN);
        }
    }

    @Override
    public void onClick(View view) {
        if (isRecommend) {
            // All three share fields must be present. Before the reply arrives, or if any field
            // came back empty, a tap does nothing.
            if (!TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(shareTxt) && !TextUtils.isEmpty(shareImg)) {
                // The same text, image and link feed two extra share targets. Type code 3 goes to
                // both, once as a string literal and once through String.valueOf.
                FCShareInfo fcShareInfo = new FCShareInfo("3", shareImg, shareTxt, shareUrl);
                XMessageShareInfo xMessageShareInfo = new XMessageShareInfo("", shareTxt, "", String.valueOf(3), shareUrl);
                ShareInfo shareInfo = new ShareInfoFactory.ShareInfoBuilder()
                        .withTitle(getString(R.string.merchant_share_title))
                        .withDescription(shareTxt)
                        .withImageUrl(shareImg)
                        .withUrl(shareUrl)
                        .withFcShareInfo(fcShareInfo)
                        .withXMessageShareInfo(xMessageShareInfo)
                        .build();
                shareHelper.showShareMenu(shareInfo);
            }
        } else {
            // Does nothing until a center_join reply has supplied join_url.
            if (!TextUtils.isEmpty(joinUrl)) {
                BaseWebActivity.start(this, joinUrl);
            }
        }
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);

        // The runners were registered without a result class, and each reply is taken here as a
        // raw JSONObject.
        if (request.getNumericCode() == EventIds.CENTER_RECOMMEND) {

            if (request.isSuccess()) {

                JSONObject jsonObject = (JSONObject) request.getResult(0);
                try {
                    if (jsonObject.has("img")) {
                        // Converts the img array into image links for a new BannerAdapter. With
                        // fewer than two images, the indicator, auto-scroll and swiping are all
                        // switched off, so a single picture (or none) stays still.
                        List<String> list = JsonParseUtils.parseArrays(jsonObject.getJSONArray("img"), String.class);
                        banner.setAdapter(new BannerAdapter(list));
                        if (list.size() < 2) {
                            banner.setIndicatorVisible(false);
                            banner.setAutoScrollble(false);
                            banner.setScrollble(false);
                        }
                    }

                    // getString throws JSONException on a missing key, which skips the remaining
                    // assignments. Example: without share_img, shareUrl is set but shareImg and
                    // shareTxt keep their old values, so on a first load sharing stays disabled.
                    shareUrl = jsonObject.getString("share_url");
                    shareImg = jsonObject.getString("share_img");
                    shareTxt = jsonObject.getString("share_txt");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (request.getNumericCode() == EventIds.CENTER_JOIN) {
            if (request.isSuccess()) {

                JSONObject jsonObject = (JSONObject) request.getResult(0);
                try {
                    if (jsonObject.has("img")) {
                        List<String> list = JsonParseUtils.parseArrays(jsonObject.getJSONArray("img"), String.class);
                        banner.setAdapter(new BannerAdapter(list));
                        if (list.size() < 2) {
                            banner.setIndicatorVisible(false);
                            banner.setAutoScrollble(false);
                            banner.setScrollble(false);
                        }
                    }

                    // join_url is checked with has first, so a missing key leaves joinUrl
                    // unchanged instead of throwing.
                    if (jsonObject.has("join_url")) {
                        joinUrl = jsonObject.getString("join_url");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Supplies one full-size, centre-cropped ImageView per link to the cycling banner.
     * getRealCount reports items.size(), the actual number of images, for the page indicator.
     */
    private class BannerAdapter extends SetCyclePagerAdapter<String> implements IndicatorViewPager.PageCounter {

        public BannerAdapter(List<String> items) {
            super(items);
        }

        @Override
        protected View getCycleView(View view, int position) {
            // A recycled view is reused as is; only a fresh one is created and sized. Each view
            // then has its image loaded from the link at this position, with default_pic passed as
            // well.
            if (view == null) {
                ImageView imageView = new ImageView(RecommendAndCheckInActivity.this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view = imageView;
            }
            AppContext.loadImage((ImageView) view, getItem(position), R.mipmap.default_pic);
            return view;
        }

        @Override
        public int getRealCount() {
            return items.size();
        }
    }
}
