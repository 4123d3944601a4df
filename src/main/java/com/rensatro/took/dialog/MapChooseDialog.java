/*
 * Lists map apps and starts the chosen one through a caller-supplied Intent. Rows are built only
 * when exactly two intents are passed; otherwise the list is empty. The first row uses the first
 * intent and the second row the second, since the click handler indexes intents by row position.
 */
package com.rensatro.took.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rensatro.took.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapChooseDialog extends Dialog {

  protected ListView mapList;
  protected TextView confirmButton;
  /**
   * One map per row; its pic and name keys are bound to the row's image and text views by the
   * SimpleAdapter.
   */
  protected List<Map<String, Object>> items = new ArrayList<>();
  protected Context context;
  /**
   * Must be non-null, and its order has to match the rows built in initViews.
   */
  protected ArrayList<Intent> intents;

  public MapChooseDialog(Context context, ArrayList<Intent> intents) {
    super(context, R.style.DialogStyle);
    setContentView(R.layout.dialog_mapchoose);
    this.context = context;
    this.intents = intents;

    initViews();
  }

  protected void initViews() {
    mapList = (ListView) findViewById(R.id.list_map);
    confirmButton = (TextView) findViewById(R.id.btnOK);
    if (intents.size() == 2) {
      Map<String, Object> map0 = new HashMap<>();
      map0.put("pic", R.mipmap.tour_app_gaode);
      map0.put("name", context.getString(R.string.map_amap));
      items.add(map0);
      Map<String, Object> map1 = new HashMap<>();
      map1.put("pic", R.mipmap.tour_app_baidu);
      map1.put("name", context.getString(R.string.map_baidu));
      items.add(map1);
    }
    SimpleAdapter adapter = new SimpleAdapter(context, items,
        R.layout.adapter_map_item, new String[] { "pic", "name" },
        new int[] { R.id.map_pic, R.id.map_name });
    mapList.setAdapter(adapter);
    mapList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
                              long id) {
        // Starts the intent at the clicked position, then dismisses.
        context.startActivity(intents.get(position));
        dismiss();
      }
    });
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });
    // A tap outside the dialog cancels it.
    setCanceledOnTouchOutside(true);
  }
}
