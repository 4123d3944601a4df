/*
 * Lists the user's lucky-draw numbers for one lot. The lot is given by the LotId extra, and the
 * IsGetNum extra only changes the title. onCreate pushes a get-code request, and on success
 * onEventRunEnd stores the MyLotNum result. It then fills the count label and the ambassador
 * reminder, and shows the codes in a grid of up to four columns. Tapping a winning code opens a
 * result dialog whose share button builds a ShareInfo from myLotNum's share fields and hands it to
 * the registered ShareController. The "how to get" text also reads myLotNum, so it does nothing
 * until the request has succeeded.
 */
package com.rensatro.took.activity.home.lottery;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.ShareController;
import com.rensatro.took.dialog.GetLuckyDialog;
import com.rensatro.took.dialog.LuckDrawAlertDialog;
import com.rensatro.took.friendcircle.model.FCShareInfo;
import com.rensatro.took.model.MyLotNum;
import com.rensatro.took.model.ShareInfo;
import com.rensatro.took.model.XMessageShareInfo;
import com.rensatro.took.util.ShareInfoFactory;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.garbenor.adapter.ListDataAdapter;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.SimpleHttpRunner;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.a.a.c;

/**
 * 获得抽奖机会届面
 */
public class GetLuckDrawNumActivity extends ISkinCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Null until the get-code request succeeds with a result. The how-to-get click and the share
     * dialog both read it.
     */
    private MyLotNum myLotNum;
    private boolean isGetNum;
    private ShareController shareHelper;

    @c(a = R.id.get_luck_draw_num_tv_count)
    TextView countView;
    @c(a = R.id.get_luck_draw_num_tv_how_to_get, c = "onClick")
    TextView howToGetView;
    @c(a = R.id.get_luck_draw_num_tv_ambassador_remind)
    TextView ambassadorRemindView;
    @c(a = R.id.get_luck_draw_num_gv)
    GridView numGrid;

    /**
     * Reads isGetNum to pick the title: true shows "get lucky number" and false shows "my lucky
     * number". The flag must therefore be set before whatever runs this method.
     */
    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams config) {
        super.onInitAttribute(config);
        config.addBackButton = true;
        config.layoutId = R.layout.activity_get_luck_draw_num;
        if(isGetNum){
            config.titleResId = R.string.get_luck_num;
        }else{
            config.titleResId = R.string.my_luck_num;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that isGetNum already holds the intent value when
        // onInitAttribute chooses the title.
        isGetNum = getIntent().getBooleanExtra("IsGetNum", false);

        super.onCreate(savedInstanceState);

        FinalActivity.a(this);

        numGrid.setOnItemClickListener(this);

        String lotId = getIntent().getStringExtra("LotId");

        // The controller is registered as a plugin here, and the share button of the win dialog
        // uses it later.
        shareHelper = new ShareController();
        registerPlugin(shareHelper);

        eventManager.registerEventRunner(EventIds.LOTTERY_GET_CODE, new SimpleHttpRunner("lottery_getCode", MyLotNum.class));
        HashMap<String, Object> params = new HashMap<>();
        params.put("lot_id", lotId);
        pushEvent(EventIds.LOTTERY_GET_CODE, params);
    }

    /**
     * Ignores clicks until myLotNum has loaded. The dialog text is formatted with the order's
     * minimum yb amount.
     */
    public void onClick(View v) {
        if (v == howToGetView) {
            if (myLotNum != null) {
                showHowToGetDialog(getString(R.string.how_to_get_luck_count),
                        getString(R.string.how_to_get_luck_count_desc, myLotNum.order_min_yb));
            }
        }
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        // The result is only applied when the request reports success. A null result
        // leaves the screen untouched.
        if (request.getNumericCode() == EventIds.LOTTERY_GET_CODE && request.isSuccess()) {
            myLotNum = request.findResult(MyLotNum.class);
            if (myLotNum != null) {
                // is_try switches the label to the free-draw count; both labels append the times
                // count after a colon.
                if (myLotNum.is_try) {
                    countView.setText(getString(R.string.draw_luck_free_count) + ":" + getString(R.string.count_format, myLotNum.times));
                } else {
                    countView.setText(getString(R.string.draw_luck_count) + ":" + getString(R.string.count_format, myLotNum.times));
                }

                if (myLotNum.is_lucky) {
                    ambassadorRemindView.setVisibility(View.VISIBLE);
                } else {
                    ambassadorRemindView.setVisibility(View.GONE);
                }

                // An empty code list leaves the grid with no adapter. Otherwise the column count
                // is the smaller of the code count and 4. For example, 2 codes give 2 columns, and
                // 7 codes give 4 columns over two rows.
                if (!myLotNum.codes.isEmpty()) {
                    if (myLotNum.codes.size() >= 4) {
                        numGrid.setNumColumns(4);
                    } else {
                        numGrid.setNumColumns(myLotNum.codes.size());
                    }
                    LuckNumAdapter adapter = new LuckNumAdapter();
                    adapter.replaceAll(myLotNum.codes);
                    numGrid.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Shows each code as large centered text. Winning codes are struck through in yellow; all
     * other codes are plain red.
     */
    private class LuckNumAdapter extends ListDataAdapter<MyLotNum.Num> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                TextView textView = new TextView(GetLuckDrawNumActivity.this);
                textView.setTextSize(20);
                textView.setGravity(Gravity.CENTER);
                convertView = textView;
            }
            MyLotNum.Num item = getItem(position);
            TextView textView = (TextView) convertView;
            textView.setText(item.code);
            if (item.win) {
                // setFlags replaces every paint flag. Both branches therefore set anti-aliasing,
                // and the non-winning branch clears any strike-through left on a recycled view.
                textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                textView.setTextColor(getResources().getColor(R.color.color_luck_yellow));
            } else {
                textView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                textView.setTextColor(getResources().getColor(R.color.color_luck_red));
            }
            return convertView;
        }
    }

    private void showHowToGetDialog(String title, String content) {
        LuckDrawAlertDialog dialog = new LuckDrawAlertDialog(this);
        dialog.setButtonTextRes(R.string.i_know);
        dialog.setAlertTitle(title);
        dialog.setAlertContent(content);
        dialog.show();
    }

    /**
     * Only winning codes react; the dialog text is "name:amount", with the amount formatted as yb.
     * The share fields are read from myLotNum at the moment the share button is tapped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        // The instanceof check guards the cast, so any other item at that position is ignored.
        if (object instanceof MyLotNum.Num) {
            MyLotNum.Num num = (MyLotNum.Num) object;
            if (num.win) {
                String resultString = num.name + ":" + getString(R.string.yun_ji_fen_suffix, num.yb);
                new GetLuckyDialog(this).showResult(true, resultString)
                        .setShareListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                /**
                                 * 帆女圈分享
                                 */
                                FCShareInfo fc_share_info = new FCShareInfo("2", myLotNum.share_img, myLotNum.share_txt, myLotNum.share_url);
                                /**
                                 * 第三方聊天分享
                                 */
                                XMessageShareInfo msg_share_info = new XMessageShareInfo("", myLotNum.share_txt, "", String.valueOf(2), myLotNum.share_url);
                                ShareInfo shareInfo = new ShareInfoFactory.ShareInfoBuilder().
                                        withTitle(getString(R.string.lottery_share_title)).
                                        withDescription(myLotNum.share_txt).
                                        withImageUrl(myLotNum.share_img).
                                        withUrl(myLotNum.share_url).
                                        withFcShareInfo(fc_share_info).
                                        withXMessageShareInfo(msg_share_info).
                                        build();
                                shareHelper.showShareMenu(shareInfo);
                            }
                        })
                        .show();
            }
        }
    }
}
