/*
 * Shows the prize details for one lottery period and lets the user go on to get or view their
 * lucky numbers. onCreate reads the period's values from intent extras and fills the header. It
 * then registers a prize-detail list request, keyed to the "prizes" JSON field, and pushes it with
 * the lot id. When that request succeeds, onEventRunEnd appends one inflated row per prize to
 * listLayout. The bottom button's label and enabled state come from the state and has_got_num
 * extras. Tapping it opens GetLuckDrawNumActivity for the same lot. The annotated view fields are
 * used only after FinalActivity.a(this) has been called in onCreate.
 */
package com.rensatro.took.activity.home.lottery;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.NoDoubleClickListener;
import com.rensatro.took.R;
import com.rensatro.took.model.AwardsInfo;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.ListHttpRunner;
import com.garbenor.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.a.a.c;

/**
 * 奖品详情界面
 */
public class AwardsDetailsActivity extends ISkinCompatActivity {

    /**
     * Kept as a field because the bottom button's click listener sends it on to the next screen.
     */
    String lotId;

    @c(a = R.id.awards_details_tv_title)
    TextView titleView;
    @c(a = R.id.awards_details_tv_total_amount)
    TextView totalAmountView;
    @c(a = R.id.awards_details_tv_join_num)
    TextView joinNumView;
    @c(a = R.id.awards_details_ll)
    LinearLayout listLayout;

    @c(a = R.id.awards_details_tv_bot_btn)
    TextView bottomButton;

    /**
     * Sets up a back button, the title and the layout used for this screen.
     */
    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams config) {
        super.onInitAttribute(config);
        config.addBackButton = true;
        config.titleResId = R.string.luck_info;
        config.layoutId = R.layout.activity_awards_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FinalActivity.a(this);

        bottomButton.setOnClickListener(clickListener);

        // Missing extras fall back to their defaults: join count 0, has_got_num false and state
        // -1. State -1 matches no branch in updateLuckButton, so the button keeps its layout look,
        // and the title shows the current-period text.
        lotId = getIntent().getStringExtra("lot_id");
        String totalAmount = getIntent().getStringExtra("total_amount");
        int joinNum = getIntent().getIntExtra("join_num", 0);
        boolean hasGotNum = getIntent().getBooleanExtra("has_got_num", false);
        int state = getIntent().getIntExtra("state", -1);

        // The runner is registered under the same id that pushEvent uses next, with lot_id as the
        // only parameter.
        eventManager.registerEventRunner(EventIds.LOTTERY_PRIZE_DETAIL,
                new ListHttpRunner("lottery_prizeDetail", AwardsInfo.class).setJsonKey("prizes"));
        HashMap<String, Object> params = new HashMap<>();
        params.put("lot_id", lotId);
        pushEvent(EventIds.LOTTERY_PRIZE_DETAIL, params);

        totalAmountView.setText(getString(R.string.yun_ji_fen_suffix, totalAmount));
        setJoinNum(joinNumView, joinNum);

        updateLuckButton(state, hasGotNum);

        // Only state 4 shows the last-period heading; every other value, including the -1 default,
        // shows the current-period one.
        if(state == 4){
            titleView.setText(R.string.last_period_draw_luck_amount);
        }else {
            titleView.setText(R.string.current_period_draw_luck_amount);
        }
    }

    /**
     * Formats the join count into a resource string and colors part of it yellow. The span runs
     * from index 1 up to three characters before the end. For example, a 10-character string is
     * colored from index 1 up to index 7, exclusive. The formatted text needs at least 4
     * characters so that the end lies past the start. EXCLUSIVE_INCLUSIVE means text inserted at
     * the span's end would also take the color.
     */
    void setJoinNum(TextView textView, int joinNum){
        String str = getString(R.string.join_member_num_format, joinNum);
        int boldIndex = str.length() - 3;

        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_luck_yellow)),
                1, boldIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    /**
     * Sends lotId under "LotId" and IsGetNum true. These are the names GetLuckDrawNumActivity
     * reads from its intent, and IsGetNum true there selects the "get lucky number" title.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("LotId", lotId);
            bundle.putBoolean("IsGetNum", true);
            CommonUtils.launchActivity(AwardsDetailsActivity.this, GetLuckDrawNumActivity.class, bundle);
        }
    };

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        // Rows are only added when the request reports success. Each row is appended
        // after any rows already in listLayout.
        if (request.getNumericCode() == EventIds.LOTTERY_PRIZE_DETAIL && request.isSuccess()) {
            List<AwardsInfo> awardsInfoList = request.findResult(List.class);
            for (AwardsInfo awardsInfo : awardsInfoList) {
                // Each row shows the prize name, its yb amount and its num count.
                View itemView = buildItemView(awardsInfo.name, awardsInfo.yb, awardsInfo.num);
                listLayout.addView(itemView);
            }
        }
    }

    /**
     * Inflates a fresh row on every call; no rows are reused. The name is followed by a full-width
     * colon, and the amount and count are formatted through string resources.
     */
    private View buildItemView(String name, String amount, int count){
        View view = CommonUtils.inflate(this, R.layout.view_awards_details_item);
        TextView nameView = (TextView) view.findViewById(R.id.awards_details_item_tv_name);
        TextView amountView = (TextView) view.findViewById(R.id.awards_details_item_tv_amount);
        TextView countView = (TextView) view.findViewById(R.id.awards_details_item_tv_count);
        nameView.setText(name + "：");
        amountView.setText(getString(R.string.yun_ji_fen_suffix, amount));
        countView.setText(getString(R.string.total_count_format, count));
        return view;
    }

    /**
     * Maps the period state to the button. State 0 shows "not started" and is disabled. State 1 is
     * enabled and reads "my number" or "get number" depending on hasGotNum. States 2 and 3 are
     * enabled only when the user already has a number, and otherwise show "ended" and are
     * disabled. State 4 shows "finished" and is disabled. Any other value leaves the button
     * untouched. Every branch sets white text and the same bordered background.
     */
    private void updateLuckButton(int state, boolean hasGotNum) {
        if (state == 0) {
            bottomButton.setText(R.string.get_lucky_num_not_start);
            bottomButton.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            bottomButton.setBackgroundResource(R.drawable.shape_rect_border_btn_white);
            bottomButton.setEnabled(false);
        } else if (state == 1) {
            if (hasGotNum) {
                bottomButton.setText(R.string.my_luck_num);
            } else {
                bottomButton.setText(R.string.get_luck_num);
            }
            bottomButton.setTextColor(getResources().getColor(R.color.color_white));
            bottomButton.setBackgroundResource(R.drawable.shape_rect_border_btn_white);
            bottomButton.setEnabled(true);
        } else if (state == 2 || state == 3) {
            if (hasGotNum) {
                bottomButton.setText(R.string.my_luck_num);
                bottomButton.setTextColor(getResources().getColor(R.color.color_white));
                bottomButton.setBackgroundResource(R.drawable.shape_rect_border_btn_white);
                bottomButton.setEnabled(true);
            } else {
                bottomButton.setText(R.string.get_lucky_num_end);
                bottomButton.setTextColor(ContextCompat.getColor(this, R.color.color_white));
                bottomButton.setBackgroundResource(R.drawable.shape_rect_border_btn_white);
                bottomButton.setEnabled(false);
            }
        } else if (state == 4) {
            bottomButton.setText(R.string.luck_draw_finish);
            bottomButton.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            bottomButton.setBackgroundResource(R.drawable.shape_rect_border_btn_white);
            bottomButton.setEnabled(false);
        }
    }
}
