/*
 * Lists the user's merchants in a pull-to-refresh page and lets the user switch the active one.
 * After a list request finishes, the entry matching MerchantManager's current id is marked
 * selected. Tapping the current merchant just closes the page. Tapping another sends SET_MERCHANT
 * with select_wid and the merchant attached. On success, the selection, stored mall url, role,
 * role tag and saved merchant are updated and the page closes; on failure a toast is shown.
 */
package com.rensatro.took.activity.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.rensatro.took.EventIds;
import com.rensatro.took.MerchantManager;
import com.rensatro.took.R;
import com.rensatro.took.adapter.MerchantAdapter;
import com.rensatro.took.model.Merchant;
import com.rensatro.took.skinextra.ISkinPullToRefreshActivity;
import com.rensatro.took.util.UserPrefs;
import com.garbenor.common.pulltorefresh.SearchPageController;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.ListHttpRunner;
import com.garbenor.core.http.impl.SimpleHttpRunner;

import java.util.HashMap;

public class SwitchMerchantActivity extends ISkinPullToRefreshActivity {

    private MerchantAdapter adapter;


    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams c) {
        super.onInitAttribute(c);
        c.titleResId = R.string.my_merchant;
        c.addBackButton = true;
        c.layoutId = R.layout.activity_pulltorefresh;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both runners are registered before any request is pushed, so the controller and
        // pushEvent can resolve their ids.
        eventManager.registerEventRunner(EventIds.GET_MERCHANT_LIST, new ListHttpRunner("user_getXiuShang", Merchant.class));
        eventManager.registerEventRunner(EventIds.SET_MERCHANT, new SimpleHttpRunner("user_setXiuShang"));

        SearchPageController controller = new SearchPageController(pullToRefresh, adapter);
        controller.setRequestId(EventIds.GET_MERCHANT_LIST);
        registerPlugin(controller);
    }

    @Override
    public ListAdapter onCreateAdapter() {
        adapter =  new MerchantAdapter(this);
        return adapter;
    }

    @Override
    public void onRequestFinished(Request request) {
        super.onRequestFinished(request);

        // The loop stops at the first match; when no entry matches the current id, nothing is
        // selected.
        for (Merchant merchant : adapter.getItems()) {
            if (TextUtils.equals(merchant.wid, MerchantManager.getInstance().getMerchantId())) {
                adapter.selectItem(merchant);
                break;
            }
        }
    }

    @Override
    public void onItemClicked(AdapterView<?> parent, Object item, View view) {
        super.onItemClicked(parent, item, view);

        if (item instanceof Merchant) {
            Merchant merchant = (Merchant) item;
            // 切换商家
            if (TextUtils.equals(MerchantManager.getInstance().getMerchantId(), merchant.wid)) {//相同
                finish();
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("select_wid", merchant.wid);
                // The merchant travels with the request so onEventRunEnd can recover it through
                // findParam without keeping a field.
                pushEvent(EventIds.SET_MERCHANT, params, merchant);
            }
        }
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);

        // Only SET_MERCHANT results are handled here; other request ids are left to the base
        // class.
        if (request.getNumericCode() == EventIds.SET_MERCHANT) {
            if (request.isSuccess()) {
                Merchant merchant = request.findParam(Merchant.class);
                adapter.selectItem(merchant);
                UserPrefs.putString2("mall_url", merchant.url);
                // The stored role is what HomeRightDialog reads to decide whether to show group
                // management.
                UserPrefs.putInt2("role", merchant.role);
                UserPrefs.putString2("role_tag", merchant.lev);
                MerchantManager mgr = MerchantManager.getInstance();
                // The merchant is saved last, after the preferences and before the page closes.
                mgr.saveMerchant(merchant.wid, merchant.name);
                finish();
            } else {
                toastManager.show("切换失败");
            }
        }
    }
}
