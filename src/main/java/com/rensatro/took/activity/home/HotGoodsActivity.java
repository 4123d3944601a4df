/*
 * Shows a pull-to-refresh list of hot or recommended goods fetched by the lottery_goodsList
 * request and parsed as HotGood items. A SearchPageController plugin drives loading with the
 * LOTTERY_GOODS_LIST request id and uses this activity as its parameter builder, which adds no
 * parameters. Tapping a good opens its url in a web page. Pressing back calls backToDesktop
 * instead of the default finish.
 */
package com.rensatro.took.activity.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.activity.web.BaseWebActivity;
import com.rensatro.took.model.HotGood;
import com.rensatro.took.skinextra.ISkinPullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SearchPageController;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.ListHttpRunner;
import com.garbenor.utils.CommonUtils;

/**
 * 首页-热销/推荐商品页
 */

public class HotGoodsActivity extends ISkinPullToRefreshActivity implements SearchPageController.ParamsBuilder {

    private HotGoodAdapter adapter;


    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams c) {
        super.onInitAttribute(c);
        c.hasTitle = false;
        c.layoutId = R.layout.activity_pulltorefresh;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The runner maps the request id to the lottery_goodsList request. The listener lets this
        // activity receive the results through onEventRunEnd.
        eventManager.registerEventRunner(EventIds.LOTTERY_GOODS_LIST, new ListHttpRunner("lottery_goodsList", HotGood.class));
        eventManager.addEventListener(EventIds.LOTTERY_GOODS_LIST, this);

        // The controller is handed the adapter field that onCreateAdapter assigns.
        SearchPageController controller = new SearchPageController(pullToRefresh, adapter);
        controller.setRequestId(EventIds.LOTTERY_GOODS_LIST);
        controller.setParamBuilder(this);
        registerPlugin(controller);
    }

    @Override
    public ListAdapter onCreateAdapter() {
        adapter =  new HotGoodAdapter(this);
        return adapter;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
    }

    @Override
    public void onBackPressed() {
        // Back is routed to CommonUtils.backToDesktop in place of the default finish.
        CommonUtils.backToDesktop(HotGoodsActivity.this);
    }

    @Override
    public Object build(SearchPageController searchPageController) {
        return null;
    }

    @Override
    public void onItemClicked(AdapterView<?> parent, Object item, View view) {
        super.onItemClicked(parent, item, view);
        // Only HotGood items open a page; the base class handles the click first in every case.
        if (item instanceof HotGood) {
            HotGood product = (HotGood)item;
            BaseWebActivity.start(HotGoodsActivity.this, product.url);
        }
    }

}
