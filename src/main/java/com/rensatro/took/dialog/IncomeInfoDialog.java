/*
 * Shows the details of one income entry. setDesc, setAmount and setTime fill the text fields and
 * return the dialog for chaining, and the close icon dismisses it.
 */
package com.rensatro.took.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.R;

public class IncomeInfoDialog extends Dialog implements View.OnClickListener {

  private Context context;

  private TextView titleView;

  private ImageView closeView;

  private TextView descView;

  private TextView amountView;

  private TextView timeView;

  public IncomeInfoDialog(@NonNull Context context) {
    super(context, R.style.DialogStyle);
    this.context = context;
    setContentView(R.layout.dialog_income_info);

    titleView = (TextView) findViewById(R.id.tv_title);
    closeView = (ImageView) findViewById(R.id.iv_close);
    descView = (TextView) findViewById(R.id.tv_deal_desc);
    amountView = (TextView) findViewById(R.id.tv_amount_info);
    timeView = (TextView) findViewById(R.id.tv_time);

    closeView.setOnClickListener(this);
  }

  /**
   * Registered only on the close icon, so any click reaching here dismisses.
   */
  @Override public void onClick(View v) {
    dismiss();
  }

  public IncomeInfoDialog setDesc(String descText) {
    descView.setText(descText);
    return this;
  }

  public IncomeInfoDialog setAmount(String amount, boolean hasUnit) {
    // A plus sign is prepended before formatting. For example, amount "12.5" becomes "+12.5"
    // inside the yun_ji_fen_suffix template when hasUnit is true, or inside the rmb_suffix
    // template otherwise.
    amountView.setText(
        hasUnit ? context.getString(R.string.yun_ji_fen_suffix, "+" + amount) : context.getString(
            R.string.rmb_suffix, "+" + amount));
    return this;
  }

  public IncomeInfoDialog setTime(String timeText) {
    timeView.setText(timeText);
    return this;
  }
}
