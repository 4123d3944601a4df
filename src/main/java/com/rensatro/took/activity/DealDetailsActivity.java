/*
 * Shows the details of one transaction from a JSON string passed in the "JSON_DATA" intent extra.
 * onInitAttribute sets the back button, title and layout. onCreate adds a right title button and
 * calls fillDetails, which parses the JSON into six text views. Pressing that button pushes
 * DEAL_DETAILS_COMPLETE and closes the screen.
 */
package com.rensatro.took.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.rensatro.took.util.UiUtil;
import com.framework.core.BaseActivity;

import net.tsz.afinal.FinalActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DealDetailsActivity extends ISkinCompatActivity {

	@net.tsz.afinal.a.a.c(a = R.id.pay_details_tv_store_name)
	private TextView storeNameText;// 商家名称
	@net.tsz.afinal.a.a.c(a = R.id.pay_details_tv_money)
	private TextView moneyText;// 消费金额
	@net.tsz.afinal.a.a.c(a = R.id.pay_details_goods_name)
	private TextView goodsNameText;// 商品名称
	@net.tsz.afinal.a.a.c(a = R.id.pay_details_deal_date)
	private TextView dealDateText;// 交易时间
	@net.tsz.afinal.a.a.c(a = R.id.pay_details_discount_type)
	private TextView discountTypeText;// 优惠方式
	@net.tsz.afinal.a.a.c(a = R.id.pay_details_order_num)
	private TextView orderNumText;// 订单号

	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams param) {
		super.onInitAttribute(param);
		param.addBackButton = true;
		param.titleResId = R.string.deal_details;
		param.layoutId = R.layout.activity_deal_details;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		FinalActivity.a(this);
		addTextButtonInTitleRight(R.string.complete);

		fillDetails();// 填入详情信息
	}

	private void fillDetails() {
		String json = getIntent().getStringExtra("JSON_DATA");
		// A missing or empty extra skips everything below, so every text view keeps what the
		// layout set.
		if (!TextUtils.isEmpty(json)) {
			String storeName = "", deductedPrice = "", dealTime = "", orderCode = "",// 商家名,消费金额,交易时间,订单号
					goodsName = "", discountType = "";// 商品名,优惠信息

			// getString throws at the first absent key. Fields read before it keep their values,
			// and the rest stay empty strings, which are still written to the views.
			try {
				JSONObject object = new JSONObject(json);
				storeName = object.getString("bname");// 商家名
				deductedPrice = object.getString("price");// 消费金额
				dealTime = object.getString("time");// 交易时间
				orderCode = object.getString("order_code");// 订单号
				goodsName = object.getString("sname");// 商品名
				discountType = object.getString("youhui");// 优惠信息
			} catch (JSONException e) {
				e.printStackTrace();
			}
			storeNameText.setText(storeName);
			goodsNameText.setText(goodsName);
			// The price is inserted into the rmb_prefix format string, so an empty price still
			// shows the prefix.
			moneyText.setText(getString(R.string.rmb_prefix, deductedPrice));
			// The raw "time" value is handed to UiUtil.formatTimestamp with this pattern rather
			// than shown as is.
			dealDateText.setText(UiUtil.formatTimestamp(dealTime, "yyyy-MM-dd HH:mm:ss"));
			orderNumText.setText(orderCode);
			discountTypeText.setText(discountType);
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		pushEvent(EventIds.DEAL_DETAILS_COMPLETE);
		finish();
	}

}
