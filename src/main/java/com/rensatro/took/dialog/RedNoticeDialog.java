/*
 * Shows a notice with five time entries and a button that opens a stored URL in BaseWebActivity.
 * The constructor fills the five time views only when infoList has exactly five items; any other
 * list, or null, leaves the layout's own texts.
 */
package com.rensatro.took.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.activity.web.BaseWebActivity;

import java.util.List;

public class RedNoticeDialog extends Dialog implements View.OnClickListener {

  private Context context;

  private String url;

  /**
   * The context must be an Activity, because the button click casts it to start the web screen.
   */
  public RedNoticeDialog(@NonNull Context context, List<String> infoList, String url) {
    super(context, R.style.DialogStyle);
    setContentView(R.layout.dialog_grab_red_notice);
    this.context = context;
    setCanceledOnTouchOutside(false);

    TextView time1View = (TextView) findViewById(R.id.tv_time1);
    TextView time2View = (TextView) findViewById(R.id.tv_time2);
    TextView time3View = (TextView) findViewById(R.id.tv_time3);
    TextView time4View = (TextView) findViewById(R.id.tv_time4);
    TextView time5View = (TextView) findViewById(R.id.tv_time5);

    findViewById(R.id.bot_btn).setOnClickListener(this);
    findViewById(R.id.iv_close).setOnClickListener(this);

    this.url = url;

    if (infoList != null && infoList.size() == 5) {
      time1View.setText(infoList.get(0));
      time2View.setText(infoList.get(1));
      time3View.setText(infoList.get(2));
      time4View.setText(infoList.get(3));
      time5View.setText(infoList.get(4));
    }
  }

  /**
   * Both registered views dismiss the dialog; only the bottom button opens url first.
   */
  @Override public void onClick(View v) {
    if (v.getId() == R.id.bot_btn) {
      BaseWebActivity.start((Activity) context, url);
      dismiss();
    } else if (v.getId() == R.id.iv_close) {
      dismiss();
    }
  }
}
