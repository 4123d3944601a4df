/*
 * Shows a simple alert with a title, a content text and one button that dismisses it. Each text
 * has a plain setter and a resource-id variant.
 */
package com.rensatro.took.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.TKApplication;

public class LuckDrawAlertDialog extends Dialog {

  private TextView titleView;

  private TextView contentView;

  private TextView buttonView;

  public LuckDrawAlertDialog(Context context) {
    super(context, R.style.DialogStyle);
    setContentView(R.layout.dialog_luck_draw_alert);

    titleView = (TextView) findViewById(R.id.luck_draw_alter_title);
    contentView = (TextView) findViewById(R.id.luck_draw_alter_content);
    buttonView = (TextView) findViewById(R.id.luck_draw_alter_btn);

    buttonView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });
  }

  public void setAlertTitle(CharSequence text) {
    titleView.setText(text);
  }

  /**
   * The resource variants resolve strings through the application instance and pass them to the
   * plain setters, so both paths end in the same view.
   */
  public void setAlertTitleRes(int resId) {
    setAlertTitle(TKApplication.getInstance().getString(resId));
  }

  public void setAlertContent(CharSequence text) {
    contentView.setText(text);
  }

  public void setAlertContentRes(int resId) {
    setAlertContent(TKApplication.getInstance().getString(resId));
  }

  public void setButtonText(String text) {
    buttonView.setText(text);
  }

  public void setButtonTextRes(int resId) {
    setButtonText(TKApplication.getInstance().getString(resId));
  }
}
