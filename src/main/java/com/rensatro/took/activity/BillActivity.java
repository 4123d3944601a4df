/*
 * Shows one month's bills with pull-to-refresh, in one list built from three adapters: a date
 * header, a totals summary and the item details. A SearchPageController sends USER_BILL requests
 * and takes its parameters from build(). These parameters are currentMonth (the current month by
 * default, changed with the title-bar date picker) and billType (chosen from the title's drop-down
 * popup). Each change calls startRefresh. When a request ends, the four totals in the response go
 * to the summary adapter and the header shows the month. Tapping an item opens an income dialog
 * or, for non-yb expenses only, an expense dialog.
 */
package com.rensatro.took.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.adapter.BillStatisticsAdapter;
import com.rensatro.took.adapter.IncomeExpenseAdapter;
import com.rensatro.took.adapter.SectionHeaderAdapter;
import com.rensatro.took.dialog.BillTypePopup;
import com.rensatro.took.dialog.ExpenseInfoDialog;
import com.rensatro.took.dialog.IncomeInfoDialog;
import com.rensatro.took.model.BillItem;
import com.rensatro.took.skinextra.ISkinPullToRefreshActivity;
import com.rensatro.took.util.UiUtil;
import com.jzxiang.pickerview.TimePickerDialog;
import com.garbenor.adapter.CombinedAdapter;
import com.garbenor.common.pulltorefresh.SearchPageController;
import com.framework.core.ActivityPlugin;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.ListHttpRunner;
import com.garbenor.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillActivity extends ISkinPullToRefreshActivity implements View.OnClickListener, SearchPageController.ParamsBuilder {

    private BillStatisticsAdapter summaryAdapter;
    private IncomeExpenseAdapter detailAdapter;
    private SectionHeaderAdapter dateHeaderAdapter;

    /**
     * Month as a "yyyy-MM" string. It is sent as the "date" parameter, shown in the header and
     * parsed back for the picker.
     */
    private String currentMonth;
    private BillTypePopup dropDownMenu;
    /**
     * Sent as the "type" parameter. It is "0" until a type is picked in the popup.
     */
    private String billType = "0";

    private com.jzxiang.pickerview.d.a dateListener = new com.jzxiang.pickerview.d.a() {
        @Override
        public void a(TimePickerDialog timePickerView, long millSeconds) {
            // The picker reports milliseconds, but formatTimestamp is given seconds, e.g. 90,000
            // ms becomes "90".
            currentMonth = UiUtil.formatTimestamp(String.valueOf(millSeconds / 1000), "yyyy-MM");
            BillActivity.this.startRefresh();
        }
    };


    private BillTypePopup.OnTypeSelectedListener typeListener = new BillTypePopup.OnTypeSelectedListener() {
        @Override
        public void onTypeSelected(int type) {
            // The int from the popup is sent as a string, e.g. 2 becomes "2".
            billType = String.valueOf(type);
            BillActivity.this.startRefresh();
        }
    };

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams builder) {
        super.onInitAttribute(builder);
        builder.addBackButton = true;
        builder.titleResId = R.string.bill;
        builder.layoutId = R.layout.activity_pulltorefresh;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addImageButtonInTitleRight(R.mipmap.icon_calendar);
        // The down arrow marks the title as a menu. Clicks on it go to onClick, which opens the
        // type popup.
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_arrow_down_white, 0);
        titleTextView.setCompoundDrawablePadding(CommonUtils.dipToPixel(this, 5));
        titleTextView.setOnClickListener(this);
        currentMonth = UiUtil.formatTimestamp(String.valueOf(System.currentTimeMillis() / 1000), "yyyy-MM");

        // The runner must be registered before the controller below issues USER_BILL requests.
        eventManager.registerEventRunner(EventIds.USER_BILL, new ListHttpRunner("user_bill", BillItem.class));
        // detailAdapter must already be set by onCreateAdapter at this point, because the
        // controller is given this reference.
        registerPlugin((ActivityPlugin) new SearchPageController(pullToRefresh, detailAdapter)
                .setRequestId(EventIds.USER_BILL).setParamBuilder(this));
    }


    @Override
    public ListAdapter onCreateAdapter() {
        CombinedAdapter adapter = new CombinedAdapter();
        // Section order in the list: date header first, then the totals, then the bill items.
        adapter.addAdapter(dateHeaderAdapter = new SectionHeaderAdapter(this, "Date", R.color.color_text_gray));
        adapter.addAdapter(summaryAdapter = new BillStatisticsAdapter(this));
        adapter.addAdapter((BaseAdapter) (detailAdapter = new IncomeExpenseAdapter(this)));
        return adapter;
    }

    @Override
    protected void onTitleRightButtonClicked(View view) {
        super.onTitleRightButtonClicked(view);
        Calendar calendarStart = Calendar.getInstance();
        // Calendar months are zero-based, so 0 is January.
        calendarStart.set(2016, 0, 1);

        TimePickerDialog dialog = new TimePickerDialog.a()
                .a(dateListener)
                .a(getString(R.string.cancel))
                .b(getString(R.string.sure))
                .c("选择日期")
                .d(getString(R.string.picker_year))
                .e(getString(R.string.picker_month))
                .a(false)
                .a(calendarStart.getTimeInMillis())
                .c(parseMonthMillis(currentMonth))
                .b(System.currentTimeMillis())
                .a(ContextCompat.getColor(this, R.color.color_main))
                .a(com.jzxiang.pickerview.c.a_2.YEAR_MONTH)
                .b(ContextCompat.getColor(this, R.color.color_text_gray))
                .c(ContextCompat.getColor(this, R.color.color_income_text))
                .d(18)
                .a();
        dialog.show(getSupportFragmentManager(), "TimePickerDialog");
    }


    @Override
    public void onClick(View v) {
        if (v == titleTextView) {
            showTypeMenu();
        }
    }

    private void showTypeMenu() {
        // Created on first use and reused, so the listener is attached only once.
        if (dropDownMenu == null) {
            dropDownMenu = new BillTypePopup(this);
            dropDownMenu.setOnSelectedItemListener(typeListener);
        }
        dropDownMenu.showAsDropDown(getScreenHelper().getViewTitle());
    }



    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        // The totals are read only from successful USER_BILL responses. Other requests reach only
        // the superclass handling.
        if (request.getNumericCode() == EventIds.USER_BILL) {
            if (request.isSuccess()) {
                JSONObject response = request.findResult(JSONObject.class);
                try {
                    // If any of the four keys is missing, getString throws JSONException. The
                    // trace is printed and the summary keeps its old amounts.
                    String totalIncomeYun = response.getString("totalSrYb");
                    String totalIncomeCash = response.getString("totalSrMoney");
                    String totalExpenseYun = response.getString("totalZcYb");
                    String totalExpenseCash = response.getString("totalZcMoney");
                    // Passed in the order income yb, income cash, expense yb, expense cash.
                    summaryAdapter.setAmounts(totalIncomeYun, totalIncomeCash, totalExpenseYun, totalExpenseCash);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public Object build(SearchPageController pageController) {
        Map<String, String> params = new HashMap<>();
        // Both values are read when each request is built, so a refresh after a change uses the
        // new month or type.
        params.put("date", currentMonth);
        params.put("type", billType);
        return params;
    }


    /**
     * Parses a "yyyy-MM" string to the start of that month in the default time zone. Returns 0 if
     * parsing fails.
     */
    private Long parseMonthMillis(String month) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        Date date = null;
        try {
            date = sdf.parse(month);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date == null ? 0 : date.getTime();
    }


    // 拉动刷新结束刷新的日期
    @Override
    public void onRequestFinished(Request request) {
        super.onRequestFinished(request);
        // Runs after every finished request, whether it failed or not, so the header always shows
        // the month that was last requested.
        dateHeaderAdapter.setText2(currentMonth);
    }



    @Override
    public void onItemClicked(AdapterView<?> parent, Object item, View view) {
        super.onItemClicked(parent, item, view);
        if (item instanceof BillItem) {
            BillItem bill = (BillItem) item;
            // Type 1 is income. Any other type is handled as an expense.
            if (bill.type == 1) {                 // 收入详情
                IncomeInfoDialog dialog = new IncomeInfoDialog(this).setDesc(bill.title).setAmount(bill.amount, bill.is_yb).setTime(bill.time);
                dialog.show();
            } else {
                // Expenses with is_yb set open no dialog, so tapping them does nothing here.
                if (!bill.is_yb) {
                    ExpenseInfoDialog dialog = new ExpenseInfoDialog(this).bindBill(bill);
                    dialog.show();
                }
            }
        }
    }
}
