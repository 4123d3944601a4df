/*
 * Offers two map app link rows and a close button. Each link row opens its stored web address
 * through UiUtil.openUrl and then dismisses; the confirm button only dismisses.
 */
package com.rensatro.took.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.util.UiUtil;

public class MapAppDialog extends Dialog implements View.OnClickListener {

  private View amapLayout;
  private View baiduLayout;
  private TextView confirmButton;
  /**
   * Web addresses opened by the two link rows in onClick.
   */
  private final String amapUrl = "http://mobile.amap.com/";
  private final String baiduUrl = "http://map.baidu.com/zt/client/index/";
  private Context context;

  public MapAppDialog(Context context) {
    super(context, R.style.DialogStyle);
    setContentView(R.layout.dialog_mapapp);
    this.context = context;

    initViews();
  }

  protected void initViews() {
    amapLayout = findViewById(R.id.layout_amap);
    baiduLayout = findViewById(R.id.layout_baidu);
    confirmButton = (TextView) findViewById(R.id.btnOK);
    amapLayout.setOnClickListener(this);
    baiduLayout.setOnClickListener(this);
    confirmButton.setOnClickListener(this);
    // A tap outside the dialog cancels it.
    setCanceledOnTouchOutside(true);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Dispatches on the id of the clicked view; each of the three registered views has its own
    // case, and a link is opened before the dialog closes.
    switch (id) {
      case R.id.layout_amap:
        UiUtil.openUrl(context, amapUrl);
        dismiss();
        break;
      case R.id.layout_baidu:
        UiUtil.openUrl(context, baiduUrl);
        dismiss();
        break;
      case R.id.btnOK:
        dismiss();
        break;
    }
  }
}
