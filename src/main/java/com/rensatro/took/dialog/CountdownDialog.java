/*
 * Shows a simple dialog with one line of time text and a single button that dismisses it; callers
 * set the time text and the button label.
 */
package com.rensatro.took.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.TKApplication;

/**
 * 时间
 */
public class CountdownDialog extends Dialog {

  private TextView timeView;

  private TextView commitButton;

  public CountdownDialog(@NonNull Context context) {
    super(context, R.style.DialogStyle);
    setContentView(R.layout.dialog_getlotnumcd);

    timeView = (TextView) findViewById(R.id.tv_cd_time);
    commitButton = (TextView) findViewById(R.id.bt_commit);

    commitButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });
  }

  public void setTimeText(CharSequence text) {
    timeView.setText(text);
  }

  public void setCommitText(String text) {
    commitButton.setText(text);
  }

  /**
   * Resolves the label through the application instance rather than the dialog's context.
   */
  public void setCommitTextRes(int resId) {
    setCommitText(TKApplication.getInstance().getString(resId));
  }
}
