/*
 * Shows the details of one expense bill in text fields. bindBill copies the BillItem values in and
 * returns the dialog for chaining, and the close icon dismisses it.
 */
package com.rensatro.took.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.model.BillItem;

public class ExpenseInfoDialog extends Dialog {

  private Context context;

  private TextView titleView;

  private TextView merchantView;

  private TextView gatheringTypeView;

  private TextView payTypeView;

  private TextView discountView;

  private TextView amountView;

  private TextView realAmountView;

  private TextView dealTimeView;

  public ExpenseInfoDialog(@NonNull Context context) {
    super(context, R.style.DialogStyle);
    this.context = context;
    setContentView(R.layout.dialog_expense_info);

    titleView = (TextView) findViewById(R.id.tv_title);

    merchantView = (TextView) findViewById(R.id.tv_merchant_name);
    gatheringTypeView = (TextView) findViewById(R.id.tv_gathering_type);
    payTypeView = (TextView) findViewById(R.id.tv_pay_type);
    discountView = (TextView) findViewById(R.id.tv_discount_details);
    amountView = (TextView) findViewById(R.id.tv_amount);
    realAmountView = (TextView) findViewById(R.id.tv_real_amount);
    dealTimeView = (TextView) findViewById(R.id.tv_deal_time);

    View closeView = findViewById(R.id.iv_close);
    closeView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });
  }

  /**
   * Call after construction and before show; data must be non-null because every field is read
   * from it directly.
   */
  public ExpenseInfoDialog bindBill(BillItem data) {
    titleView.setText(data.title);

    merchantView.setText(data.shname);
    gatheringTypeView.setText(data.sk_type);
    payTypeView.setText(data.pay_type);
    discountView.setText(data.userdjq);
    // The amount goes through one of two string templates: yun_ji_fen_suffix when is_yb is set,
    // rmb_suffix otherwise. The other fields are shown as stored.
    amountView.setText(data.is_yb ? context.getString(R.string.yun_ji_fen_suffix, data.amount)
        : context.getString(R.string.rmb_suffix, data.amount));
    realAmountView.setText(data.real_amount);
    dealTimeView.setText(data.time);
    return this;
  }
}
