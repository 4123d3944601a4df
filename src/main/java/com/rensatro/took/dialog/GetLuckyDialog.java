/*
 * Shows a draw result dialog. showResult switches the top image, the messages and the share button
 * between a winning and a losing form, and setShareListener wires the share button.
 */
package com.rensatro.took.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.R;

public class GetLuckyDialog extends Dialog {

  private View closeView;

  private ImageView topBgView;

  private TextView alertView;

  private TextView levelView;

  private TextView shareButton;

  public GetLuckyDialog(Context context) {
    super(context, R.style.DialogStyle);
    setContentView(R.layout.dialog_get_lucky);

    closeView = findViewById(R.id.get_lucky_iv_close);
    topBgView = (ImageView) findViewById(R.id.get_lucky_iv_top_bg);
    alertView = (TextView) findViewById(R.id.get_lucky_tv_alert);
    levelView = (TextView) findViewById(R.id.get_lucky_tv_level);
    shareButton = (TextView) findViewById(R.id.get_lucky_share_btn);

    // Outside taps do not cancel; the close icon dismisses.
    setCanceledOnTouchOutside(false);
    closeView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });
  }

  /**
   * For a win, the lotId string is shown in the level line and the share button is made visible.
   * For a loss, that line takes a fixed resource text, lotId is ignored and the share button is
   * removed from layout. Returns this so calls can chain into setShareListener and show.
   */
  public GetLuckyDialog showResult(boolean lucky, String lotId) {
    if (lucky) {
      topBgView.setImageResource(R.mipmap.picture_winning);
      alertView.setText(R.string.get_lucky_congratulation);
      levelView.setText(lotId);
      shareButton.setVisibility(View.VISIBLE);
    } else {
      topBgView.setImageResource(R.mipmap.picture_failure);
      alertView.setText(R.string.thanks_join);
      levelView.setText(R.string.get_lucky_not);
      shareButton.setVisibility(View.GONE);
    }

    return this;
  }

  public GetLuckyDialog setShareListener(View.OnClickListener listener) {
    shareButton.setOnClickListener(listener);
    return this;
  }
}
