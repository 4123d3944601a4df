/*
 * Shows a dialog anchored to the bottom of the screen with three linked wheels for picking a
 * province, a city and a district from a bundled XML asset. The constructor finds the views, loads
 * the asset into a province array and two name-keyed maps, then fills the wheels. That order
 * matters because setUpViews reads the loaded province array. Turning a wheel calls onChanged,
 * which refills the wheels below it and updates the three selected names kept in fields. The
 * confirm button dismisses the dialog and passes those names to the registered listener.
 */
package com.rensatro.took.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.view.area.AreaXmlHandler;
import com.rensatro.took.view.area.CityModel;
import com.rensatro.took.view.area.DistrictModel;
import com.rensatro.took.view.area.ProvinceModel;
import com.rensatro.took.view.wheel.OnWheelChangedListener;
import com.rensatro.took.view.wheel.WheelView;
import com.rensatro.took.view.wheel.adapters.ArrayWheelAdapter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class AreaChooseDialog extends Dialog implements OnWheelChangedListener {

  private WheelView provinceWheel, cityWheel, districtWheel;
  private TextView cancelButton;
  private TextView confirmButton;
  private TextView titleView;
  /**
   * Province names in asset order; the province wheel's item index is used to index this array.
   * Stays null if loading fails before it is built.
   */
  private String[] provinces;
  // 当前省的名称
  private String selectedProvince;
  // 当前市的名称
  private String selectedCity;
  // 当前区的名称
  private String selectedDistrict = "";
  /**
   * Maps each province name to its city names, in asset order.
   */
  private Map<String, String[]> cities = new HashMap<String, String[]>();

  /**
   * Maps each city name to its district names. Keys are city names alone, so when two provinces
   * hold a city of the same name, the one loaded later replaces the earlier list.
   */
  private Map<String, String[]> districts = new HashMap<String, String[]>();
  /**
   * Names checked by isMunicipality.
   */
  private static String[] municipalities =
      new String[] { "北京市", "天津市", "上海市", "重庆市" };

  private Context context;

  private OnAreaChooseEndListener listener;

  /**
   * Receives the three selected names when confirm is pressed; district is an empty string when
   * the city has no districts.
   */
  public interface OnAreaChooseEndListener {
    void onAreaChosen(String province, String city, String district);
  }

  public AreaChooseDialog(Context context) {
    super(context, R.style.DialogStyle);
    setContentView(R.layout.dialog_area);
    this.context = context;

    initViews();
    loadAreaData();
    setUpViews();
  }

  @Override
  public void show() {
    super.show();
    // Applied on each show so the dialog spans the full screen width and is only as tall as its
    // content.
    Window window = getWindow();
    int w = ViewGroup.LayoutParams.MATCH_PARENT;
    int h = ViewGroup.LayoutParams.WRAP_CONTENT;
    window.setLayout(w, h);
  }

  public void setOnAreaChooseEndListener(OnAreaChooseEndListener listener) {
    this.listener = listener;
  }

  /**
   * Also installs the confirm click handler, which dismisses first and then reports the current
   * selection to the listener set with setOnAreaChooseEndListener.
   */
  public AreaChooseDialog setConfirmText(String text) {
    confirmButton.setText(text);
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
        listener.onAreaChosen(selectedProvince, selectedCity, selectedDistrict);
      }
    });
    return this;
  }

  /**
   * Installs a handler that only dismisses.
   */
  public AreaChooseDialog setCancelText(String text) {
    cancelButton.setText(text);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });
    return this;
  }

  /**
   * Writes to the layout's own title view instead of handing the title to the base Dialog.
   */
  @Override public void setTitle(CharSequence title) {
    titleView.setText(title);
  }

  private void initViews() {
    titleView = (TextView) findViewById(R.id.tvTitle);
    provinceWheel = (WheelView) findViewById(R.id.wv_province);
    cityWheel = (WheelView) findViewById(R.id.wv_city);
    districtWheel = (WheelView) findViewById(R.id.wv_district);
    confirmButton = (TextView) findViewById(R.id.btnOK);
    cancelButton = (TextView) findViewById(R.id.btnCancel);

    // All three wheels report to onChanged on this dialog, which tells them apart by reference.
    provinceWheel.addChangingListener(this);
    cityWheel.addChangingListener(this);
    districtWheel.addChangingListener(this);

    // Outside touches do not cancel the dialog, and the window is anchored to the bottom of the
    // screen.
    setCanceledOnTouchOutside(false);
    Window dialogWindow = getWindow();
    dialogWindow.setWindowAnimations(R.style.BottomDialogAnimation);
    dialogWindow.setGravity(Gravity.BOTTOM);
  }

  /**
   * Needs provinces to be loaded first. Only the province wheel gets its adapter here;
   * updateCities fills the city wheel and, through its own call, the district wheel.
   */
  private void setUpViews() {
    provinceWheel
        .setViewAdapter(new ArrayWheelAdapter<String>(context, provinces));
    provinceWheel.setVisibleItems(7);
    cityWheel.setVisibleItems(7);
    districtWheel.setVisibleItems(7);
    updateCities();
    updateDistricts();
  }

  /**
   * 更新市
   */
  private void updateCities() {
    // Reads the province at the wheel's index (index 2 gives provinces[2]) and looks up its
    // cities. A province with no entry gets a single blank row. The city wheel is reset to its
    // first row before districts are rebuilt, so the district lookup reads city index 0.
    int pCurrent = provinceWheel.getCurrentItem();
    selectedProvince = provinces[pCurrent];
    String[] cityArray = cities.get(selectedProvince);
    if (cityArray == null) {
      cityArray = new String[] { "" };
    }
    cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, cityArray));
    cityWheel.setCurrentItem(0);
    updateDistricts();
  }

  /**
   * 更新区县
   */
  private void updateDistricts() {
    int pCurrent = cityWheel.getCurrentItem();
    // The current province must have an entry in cities, since the array is indexed directly by
    // the city wheel's position.
    selectedCity = (cities.get(selectedProvince))[pCurrent];
    // 直辖市
    if (isMunicipality(selectedCity)) {
      cityWheel.setViewAdapter(
          new ArrayWheelAdapter<String>(context, new String[] { "" }));
    }

    String[] areas = districts.get(selectedCity);
    // A city with no entry or an empty list gives one blank row, so selectedDistrict becomes an
    // empty string rather than keeping an old value.
    if (areas == null || areas.length == 0) {
      areas = new String[] { "" };
    }
    districtWheel
        .setViewAdapter(new ArrayWheelAdapter<String>(context, areas));
    districtWheel.setCurrentItem(0);
    selectedDistrict = areas[0];
  }

  /**
   * Linear scan calling equals on each listed name, so a null key returns false.
   */
  public static boolean isMunicipality(String key) {

    boolean isTrue = false;
    for (int i = 0; i < municipalities.length; i++) {

      if (municipalities[i].equals(key)) {
        isTrue = true;
        break;
      }
    }
    return isTrue;
  }

  @Override
  public void onChanged(WheelView wheel, int oldValue, int newValue) {
    // A province change cascades through updateCities to both the city and district wheels; a city
    // change rebuilds only the districts. A district change reads the new index straight from the
    // current city's list, giving an empty string when the city has none.
    if (wheel == provinceWheel) {
      updateCities();
    } else if (wheel == cityWheel) {
      updateDistricts();
    } else if (wheel == districtWheel) {
      String[] areas = districts.get(selectedCity);
      selectedDistrict = areas == null || areas.length == 0 ? "" : areas[newValue];
    }
  }

  /**
   * Parses the area_data.xml asset with SAX through AreaXmlHandler. The first province, its first
   * city and that city's first district become the initial selection. Any failure, including one
   * inside the loops, is caught and printed, leaving provinces and the maps as far as they were
   * filled.
   */
  protected void loadAreaData() {
    AssetManager asset = context.getAssets();
    try {
      InputStream input = asset.open("area_data.xml");
      SAXParserFactory spf = SAXParserFactory.newInstance();
      SAXParser parser = spf.newSAXParser();
      AreaXmlHandler handler = new AreaXmlHandler();
      parser.parse(input, handler);
      input.close();
      // Get the parsed data
      List<ProvinceModel> provinceList = handler.getProvinces();
      if (provinceList != null && !provinceList.isEmpty()) {
        selectedProvince = provinceList.get(0).getName();
        List<CityModel> cityList = provinceList.get(0).getCities();
        if (cityList != null && !cityList.isEmpty()) {
          selectedCity = cityList.get(0).getName();
          List<DistrictModel> districtList =
              cityList.get(0).getDistricts();
          selectedDistrict = districtList.get(0).getName();
        }
      }

      // For each province, builds its city name array. Each city's district names are stored in
      // districts before the province's cities are put into cities.
      provinces = new String[provinceList.size()];
      for (int i = 0; i < provinceList.size(); i++) {
        // 遍历所有省的数据
        provinces[i] = provinceList.get(i).getName();
        List<CityModel> cityList = provinceList.get(i).getCities();
        String[] citiesNameString = new String[cityList.size()];

        for (int j = 0; j < cityList.size(); j++) {// 遍历省下面的所有市的数据
          citiesNameString[j] = cityList.get(j).getName();
          List<DistrictModel> districtList =
              cityList.get(j).getDistricts();
          String[] distrinctNameArray =
              new String[districtList.size()];
          DistrictModel[] distrinctArray =
              new DistrictModel[districtList.size()];

          for (int k = 0; k < districtList.size(); k++) {
            // 遍历市下面所有区/县的数据
            DistrictModel districtModel =
                new DistrictModel(districtList.get(k).getName());
            distrinctArray[k] = districtModel;
            distrinctNameArray[k] = districtModel.getName();
          }
          districts.put(citiesNameString[j], distrinctNameArray);
        }
        cities.put(provinceList.get(i).getName(), citiesNameString);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public void setCancelTextColor(int color) {
    cancelButton.setTextColor(color);
  }

  public void setConfirmTextColor(int color) {
    confirmButton.setTextColor(color);
  }
}
