package com.rensatro.took.activity.merchantcenter;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.activity.web.BaseWebActivity;
import com.rensatro.took.model.McInfoList;
import com.rensatro.took.model.MerchantInfo;
import com.rensatro.took.skinextra.ISkinPullToRefreshActivity;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;

public class MerchantCenterActivity extends ISkinPullToRefreshActivity {

    @net.tsz.afinal.a.a.c(a = R.id.merchant_center_top_view)
    View topView;

    @net.tsz.afinal.a.a.c(a = R.id.merchant_center_tv_buy, c = "onClick")
    TextView buyButton;

    @net.tsz.afinal.a.a.c(a = R.id.merchant_center_tv_check_in, c = "onClick")
    TextView checkInButton;

    @net.tsz.afinal.a.a.c(a = R.id.merchant_center_tv_recommend, c = "onClick")
    TextView recommendButton;

    @net.tsz.afinal.a.a.c(a = R.id.merchant_center_tv_data_traffic, c = "onClick")
    TextView dataTrafficButton;

    /**
     * Created by onCreateAdapter and filled only from onEventRunEnd through replaceAll.
     */
    private MerchantCenterAdapter listAdapter;
    /**
     * Null until the first successful center_index reply; while it is null the data-traffic button
     * does nothing.
     */
    private MerchantInfo merchantInfo;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams config) {
        super.onInitAttribute(config);
        config.addBackButton = true;
        config.titleResId = R.string.merchant_center;
        config.layoutId = R.layout.activity_merchant_center;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadMore();
        FinalActivity.a(this);

        // Raises the top bar by 1.5dp, converted to pixels for this screen's density, so it can
        // cast a shadow over the list.
        ViewCompat.setElevation(topView, CommonUtils.dipToPixel(this, 1.5f));

        // Registers the center_index request under CENTER_INDEX, asking for a MerchantInfo result,
        // before pushing that event. onEventRunEnd picks the reply out by the same id.
        eventManager.registerEventRunner(EventIds.CENTER_INDEX, new SimpleHttpRunner("center_index", MerchantInfo.class));
        pushEvent(EventIds.CENTER_INDEX);
    }

    @Override
    public ListAdapter onCreateAdapter() {
        // Returns the new adapter and also keeps it in listAdapter so onEventRunEnd can fill it
        // later.
        return listAdapter = new MerchantCenterAdapter(this);
    }

    // the buy button has no action here
    public void onClick(View view) {
        // Both the check-in and recommend buttons open RecommendAndCheckInActivity. Only the
        // IS_RECOMMEND extra set to true turns it into the recommend page, so check-in relies on
        // that flag reading false when absent.
        if (view == checkInButton) {
            CommonUtils.launchActivity(this, RecommendAndCheckInActivity.class);
        } else if (view == recommendButton) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_RECOMMEND", true);
            CommonUtils.launchActivity(this, RecommendAndCheckInActivity.class, bundle);
        } else if (view == dataTrafficButton) {
            if (merchantInfo != null) {
                if (!TextUtils.isEmpty(merchantInfo.flow_url) && (merchantInfo.flow_url.startsWith("http://") || merchantInfo.flow_url.startsWith("https://"))) {
                    BaseWebActivity.start(this, merchantInfo.flow_url);
                }
            }
        }
    }

    @Override
    public void onItemClicked(AdapterView<?> parent, Object item, View view) {
        super.onItemClicked(parent, item, view);

        // Rows are the McInfoList objects built in onEventRunEnd; url holds the daily or member
        // detail_url, checked the same way as flow_url.
        if (item instanceof McInfoList) {
            McInfoList mcInfoList = (McInfoList) item;
            if (!TextUtils.isEmpty(mcInfoList.url) && (mcInfoList.url.startsWith("http://") || mcInfoList.url.startsWith("https://"))) {
                BaseWebActivity.start(this, mcInfoList.url);
            }
        }
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);

        // Other event ids are left to the superclass. A failed request keeps the previous rows and
        // merchantInfo unchanged.
        if (request.getNumericCode() == EventIds.CENTER_INDEX) {
            if (request.isSuccess()) {
                merchantInfo = request.findResult(MerchantInfo.class);

                List<McInfoList> mcInfoLists = new ArrayList<>();

                McInfoList mcInfoList1 = new McInfoList();
                mcInfoList1.title = getString(R.string.turnover_details);
                // The first card fills four lines from the daily section of the reply, each
                // formatting one value into a string resource, and uses its detail_url as the tap
                // target.
                mcInfoList1.dataOne = getString(R.string.pos_count_format, merchantInfo.daily.pos_cnt);
                mcInfoList1.dataTwo = getString(R.string.pos_deal_amount_format, merchantInfo.daily.pos_amount);
                mcInfoList1.dataThree = getString(R.string.online_deal_amount_format, merchantInfo.daily.online_amount);
                mcInfoList1.dataFour = getString(R.string.total_deal_amount_format, merchantInfo.daily.amount);
                mcInfoList1.url = merchantInfo.daily.detail_url;

                McInfoList mcInfoList2 = new McInfoList();
                mcInfoList2.title = getString(R.string.vip_manager);
                // The second card takes the same four-line shape from the member section. The
                // fourth line of each card is the one the adapter highlights after its full-width
                // colon.
                mcInfoList2.dataOne = getString(R.string.new_add_vip_format, merchantInfo.member.add);
                mcInfoList2.dataTwo = getString(R.string.vip_total_count_format, merchantInfo.member.total);
                mcInfoList2.dataThree = getString(R.string.vip_union_amount_format, merchantInfo.member.union_income_today);
                mcInfoList2.dataFour = getString(R.string.vip_total_amount_format, merchantInfo.member.union_income);
                mcInfoList2.url = merchantInfo.member.detail_url;

                // The order of adding sets the display order: the daily card first, the member
                // card second.
                mcInfoLists.add(mcInfoList1);
                mcInfoLists.add(mcInfoList2);

                listAdapter.replaceAll(mcInfoLists);
            }
        }
    }
}
