/*
 * Shows a coupon or lottery prompt whose texts depend on the coupontype value, read from UserPrefs
 * each time show runs. Types 0 and 1 show coupon messages, type 1 with a count from couponcount.
 * Type 2 switches the top image and content text to the lottery form, and other values keep the
 * layout's defaults. The confirm button opens the URL stored under couponurl: in a web page for
 * type 2, and in the coupon center otherwise.
 */
package com.rensatro.took.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.activity.web.BaseWebActivity;
import com.rensatro.took.activity.web.CouponCenterActivity;
import com.rensatro.took.util.UserPrefs;

public class CouponDialog extends Dialog implements View.OnClickListener {

  private Context context;

  private TextView confirmButton;

  private View closeView;

  private TextView descView;

  private TextView tipView;

  private ImageView topPicView;

  private TextView contentView;

  /**
   * The context must be an Activity, since onClick casts it before starting the next screen.
   */
  public CouponDialog(@NonNull Context context) {
    super(context, R.style.DialogStyle);
    setContentView(R.layout.dialog_coupon_main);
    setCanceledOnTouchOutside(false);
    this.context = context;

    confirmButton = (TextView) findViewById(R.id.coupon_main_btn);
    closeView = findViewById(R.id.coupon_main_close);
    descView = (TextView) findViewById(R.id.coupon_main_desc);
    tipView = (TextView) findViewById(R.id.coupon_main_tip);
    topPicView = (ImageView) findViewById(R.id.coupon_main_top_pic);
    contentView = (TextView) findViewById(R.id.coupon_main_text1);

    confirmButton.setOnClickListener(this);
    closeView.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    if (v == confirmButton) {
      String url = UserPrefs.getString2("couponurl", "");
      // With no stored URL the confirm tap does nothing and the dialog stays open.
      if (!TextUtils.isEmpty(url)) {
        int type = UserPrefs.getInt2("coupontype", 0);
        if (type == 2) {
          BaseWebActivity.start((Activity) context, url);
          dismiss();
        } else {
          CouponCenterActivity.launch((Activity) context, url);
          dismiss();
        }
      }
    } else if (v == closeView) {
      dismiss();
    }
  }

  @Override public void show() {
    // Texts are set before super.show so the dialog appears already filled for the current type.
    int type = UserPrefs.getInt2("coupontype", 0);
    if (type == 0) {
      descView.setText(context.getString(R.string.get_coupon));
      tipView.setText(context.getString(R.string.to_check_coupon));
      confirmButton.setText(context.getString(R.string.immediately));
    } else if (type == 1) {
      int count = UserPrefs.getInt2("couponcount", 0);
      descView.setText(context.getString(R.string.get_lot_count, count));
      tipView.setText(context.getString(R.string.to_share_coupon));
      confirmButton.setText(context.getString(R.string.to_present));
    } else if (type == 2) {
      topPicView.setImageResource(R.mipmap.get_lottery_pic);
      contentView.setText(UserPrefs.getString2("lotterytitle", ""));
      descView.setVisibility(View.GONE);
      tipView.setText(context.getString(R.string.to_check_lottery));
      confirmButton.setText(context.getString(R.string.to_get_lottery));
    }
    super.show();
  }
}
