/*
 * Shows the user's profile as stored in UserPrefs and sends edits through a SimpleHttpRunner named
 * user_update. The name, sex and region dialogs compare the new value with the cached fields and
 * send nothing when it is unchanged. An avatar comes from the album picker or the camera and goes
 * through the system crop screen. It is then uploaded as UPLOAD_FILE, and the upload result
 * triggers the avatar update. In each UPDATE_PERSONAL_INFO push, param 0 is the request body,
 * param 1 the type tag and params 2 onward the new values, which onEventRunEnd reads back.
 */
package com.rensatro.took.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.dialog.AreaChooseDialog;
import com.rensatro.took.media_picker.MediaPickerActivity;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.rensatro.took.util.UserPrefs;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.garbenor.common.menu.MenuAdapter;
import com.garbenor.common.menu.MenuItem2;
import com.framework.core.AppFiles;
import com.framework.core.BaseActivity;
import com.framework.core.EventCodes;
import com.framework.core.Request;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.utils.CommonUtils;
import com.garbenor.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.a.a.c;

/**
 * Edits avatar, nickname, sex and region. Each change is sent as UPDATE_PERSONAL_INFO with a type tag: 1
 * avatar, 2 name, 3 sex, 4 region. The local fields and UserPrefs change only when the result
 * arrives in onEventRunEnd.
 */
public class PersonalInfoActivity extends ISkinCompatActivity {

  @c(a = R.id.my_info_view_avatar, c = "onClick")
  private View avatarView;
  @c(a = R.id.my_info_view_name, c = "onClick")
  private View nameView;
  @c(a = R.id.my_info_view_sex, c = "onClick")
  private View sexView;
  @c(a = R.id.my_info_view_region, c = "onClick")
  private View regionView;

  @c(a = R.id.my_info_iv_avatar, c = "onClick")
  private ImageView avatarImage;
  @c(a = R.id.my_info_tv_name)
  private TextView nameText;
  @c(a = R.id.my_info_tv_sex)
  private TextView sexText;
  @c(a = R.id.my_info_tv_region)
  private TextView regionText;

  @Override
  protected void onInitAttribute(BaseActivity.ScreenParams bOption) {
    super.onInitAttribute(bOption);
    bOption.addBackButton = true;
    bOption.titleResId = R.string.personal_information;
    bOption.layoutId = R.layout.activity_personal_info;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FinalActivity.a(this);

    // Fills the views and the cached nickname, sex, province and city before any dialog compares
    // against them.
    loadProfile();

    eventManager.registerEventRunner(EventIds.UPDATE_PERSONAL_INFO, new SimpleHttpRunner("user_update"));
  }

  private String avatarPicPath;
  private void loadProfile() {
    String avatar_thumb = UserPrefs.getString2("avatar_thumb", "");
    nickname = UserPrefs.getString2("name", "");
    // A missing sex defaults to 0, which is shown as female because only 1 counts as male.
    sex = UserPrefs.getInt2("sex", 0);
    province = UserPrefs.getString2("province", "");
    city = UserPrefs.getString2("city", "");

    TKApplication.loadImage(avatarImage, avatar_thumb, R.mipmap.default_avatar);
    nameText.setText(nickname);
    sexText.setText(sex == 1 ? R.string.male : R.string.female);
    // With both parts empty, the region reads as a single space.
    regionText.setText(String.valueOf(province + " " + city));
  }

  public void onClick(View v) {

    if (v == avatarView) {
      showAvatarChooser();
    } else if (v == avatarImage) {
      //查看大图
      String path = UserPrefs.getString2("avatar", "");
      // The large view opens only for a stored avatar path starting with http; the image view
      // itself shows the thumbnail.
      if (!TextUtils.isEmpty(path)
          && path.startsWith("http")) {
        LookPictureActivity.launchJustLook(this, path);
      }
    } else if (v == nameView) {
      showNameDialog();

    } else if (v == sexView) {
      showSexDialog();

    } else if (v == regionView) {
      AreaChooseDialog areaChooseDialog = new AreaChooseDialog(this);
      areaChooseDialog.setTitle("选择地区");
      areaChooseDialog.setConfirmText(getString(R.string.sure));
      areaChooseDialog.setCancelText(getString(R.string.cancel));
      areaChooseDialog.setConfirmTextColor(ContextCompat.getColor(this, R.color.color_main));
      areaChooseDialog.setCancelTextColor(ContextCompat.getColor(this, R.color.color_main));

      // The chosen area goes to areaListener, which decides whether to send an update.
      areaChooseDialog.setOnAreaChooseEndListener(areaListener);
      areaChooseDialog.setCanceledOnTouchOutside(true);
      areaChooseDialog.show();
    }
  }

  private void showAvatarChooser() {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    MenuAdapter menuAdapter = new MenuAdapter(this);
    menuAdapter.addItem(new MenuItem2(0, R.string.choose_from_album));
    menuAdapter.addItem(new MenuItem2(1, R.string.take_a_photo));
    menuAdapter.addItem(new MenuItem2(2, R.string.cancel));
    builder.setAdapter(menuAdapter, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Item 0 opens the album picker and 1 the camera; 2 (cancel) matches neither branch, so it
        // sends nothing.
        if (which == 0) {
          BoxingConfig config = new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG).needCamera(R.mipmap.icon_camera).withMediaPlaceHolderRes(R.mipmap.default_pic);
          // Request code 292 ties this single-image pick to onActivityResult.
          Boxing.of(config).withIntent(PersonalInfoActivity.this, MediaPickerActivity.class).start(PersonalInfoActivity.this, 292);
        } else if (which == 1) {
          launchCamera(true);
        }
      }
    });

    builder.show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful pick under request code 292 is handled here; each returned image goes to
    // cropAvatar, and every result reaches super first.
    if (requestCode == 292 && resultCode == RESULT_OK) {
      ArrayList<BaseMedia> result = Boxing.getResult(data);
      if (result != null) {
        for (BaseMedia baseMedia : result) {
          cropAvatar(baseMedia.getPath());
        }
      }
    }
  }

  /**
   * Stores the path and starts the upload; its UPLOAD_FILE result in onEventRunEnd leads to the
   * type 1 avatar update.
   */
  @Override
  protected void onImagePicked(String path, String thumb) {
    this.avatarPicPath = path;
    pushEvent(EventCodes.UPLOAD_FILE, "images", path);
  }

  protected void cropAvatar(String path) {
    // Sets the inherited cropping flag before the crop screen is launched.
    this.isCropping = true;

    // The choose path file is deleted and recreated empty before each crop.
    FileHelper.deleteFile(AppFiles.getChoosePath());
    FileHelper.checkOrCreateFile(AppFiles.getChoosePath());

    /** 调用系统的裁剪功能 */
    final Intent cropIntent = new Intent("com.android.camera.action.CROP");
    cropIntent.setDataAndType(Uri.fromFile(new File(path)), "image/*");

    addCropExtras(cropIntent);
    startActivityForResult(cropIntent, REQUEST_CODE_CROP);
  }

  private void showNameDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
    View view = CommonUtils.inflate(this, R.layout.view_dialog_single_et);
    final EditText editText = (EditText) view.findViewById(R.id.et);
    editText.setHint(nickname);
    builder.setTitle("输入昵称:");
    builder.setView(view);
    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String nin = editText.getText().toString().trim();
        // Nothing is sent for empty input or for the current name after trimming, e.g. "  abc "
        // equals "abc"; a name with emoji gets a toast instead of a request.
        if (!TextUtils.isEmpty(nin) && !TextUtils.equals(nickname, nin)) {
          if (CommonUtils.containsEmoji(nin)) {
            toastManager.show(R.string.name_no_emoji);
          } else {
            HashMap<String, String> param = new HashMap<>();
            param.put("name", nin);
            // Param 1 is tag 2 and param 2 the new name; nickname changes only when the reply
            // succeeds.
            pushEvent(EventIds.UPDATE_PERSONAL_INFO, param, 2, nin);
          }
        }
      }
    });
    builder.setNegativeButton(R.string.cancel, null);
    builder.show();
  }

  private void showSexDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
    final RadioGroup sexGroup = (RadioGroup) CommonUtils.inflate(this, R.layout.view_dialog_sex_choose);
    // A stored 0 pre-selects the second button, the same as 2.
    if (sex == 1) {
      sexGroup.check(sexGroup.getChildAt(0).getId());
    } else {
      sexGroup.check(sexGroup.getChildAt(1).getId());
    }

    builder.setTitle("选择性别:");
    builder.setView(sexGroup);
    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        int sex;
        // The first button means 1 and anything else 2, so with a stored 0 and the second button
        // left selected, 2 differs from 0 and an update is still sent.
        if (sexGroup.getCheckedRadioButtonId() == sexGroup.getChildAt(0).getId()) {
          sex = 1;
        } else {
          sex = 2;
        }
        if (sex != PersonalInfoActivity.this.sex) {
          HashMap<String, String> param = new HashMap<>();
          param.put("sex", String.valueOf(sex));
          pushEvent(EventIds.UPDATE_PERSONAL_INFO, param, 3, sex);
        }
      }
    });
    builder.setNegativeButton(R.string.cancel, null);

    builder.show();
  }

  @Override
  public void onEventRunEnd(Request request) {
    super.onEventRunEnd(request);
    if (request.getNumericCode() == EventCodes.UPLOAD_FILE) {
      // Result 0 is the uploaded picture path and result 1 the thumbnail path; both are used only
      // when isSuccess() returns true.
      if (request.isSuccess()) {
        // Both paths go into the update body and again as params 2 and 3, which the type 1 branch
        // reads back.
        String picPath = (String) request.getResult(0);
        String thumbPath = (String) request.getResult(1);
        HashMap<String, String> param = new HashMap<>();
        param.put("pic", picPath);
        param.put("thumb_pic", thumbPath);
        pushEvent(EventIds.UPDATE_PERSONAL_INFO, param, 1, picPath, thumbPath);
      }

    } else if (request.getNumericCode() == EventIds.UPDATE_PERSONAL_INFO) {
      if (request.isSuccess()) {
        // The tag from pushEvent picks which view, cached field and UserPrefs keys change; any
        // other tag, and every failed reply, changes nothing here.
        int type = (int) request.getParam(1);
        if (type == 1) {
          toastManager.show(R.string.modify_avatar_success);
          String path = (String) request.getParam(2);
          String thumbPath = (String) request.getParam(3);
          // The view shows the thumbnail, while the full path is kept under avatar for the large
          // view.
          TKApplication.loadImage(avatarImage, thumbPath, R.mipmap.default_avatar);
          UserPrefs.putString2("avatar", path);
          UserPrefs.putString2("avatar_thumb", thumbPath);

        } else if (type == 2) {
          toastManager.show(R.string.modify_nickname_success);
          String name = (String) request.getParam(2);
          nickname = name;
          nameText.setText(name);
          UserPrefs.putString2("name", name);
        } else if (type == 3) {
          toastManager.show(R.string.modify_sex_success);
          int sex = (int) request.getParam(2);
          this.sex = sex;
          sexText.setText(sex == 1 ? R.string.male : R.string.female);
          UserPrefs.putInt2("sex", sex);
        } else if (type == 4) {
          toastManager.show(R.string.modify_city_success);
          String province = (String) request.getParam(2);
          String city = (String) request.getParam(3);
          this.province = province;
          this.city = city;
          regionText.setText(String.valueOf(province + " " + city));
          UserPrefs.putString2("province", province);
          UserPrefs.putString2("city", city);
        }
      }
    }
  }

  /**
   * Cached copies of the stored profile, used to skip unchanged edits; they change only after a
   * successful reply.
   */
  private String nickname;
  private int sex;
  private String province;
  private String city;
  private AreaChooseDialog.OnAreaChooseEndListener areaListener = new AreaChooseDialog.OnAreaChooseEndListener() {
    @Override
    public void onAreaChosen(String province, String city, String area) {
      // when the province is not itself a city, the chosen city is stored instead of the area
      if (!TextUtils.equals(province, city)) {
        area = city;
      }
      // E.g. with province P, city C and area D chosen, P and C are sent; if P equals the chosen
      // city, P and D are sent instead. Nothing is sent when both match the cached values.
      if (!TextUtils.equals(PersonalInfoActivity.this.province, province) || !TextUtils.equals(PersonalInfoActivity.this.city, area)) {
        HashMap<String, String> param = new HashMap<>();
        param.put("province", province);
        param.put("city", area);
        pushEvent(EventIds.UPDATE_PERSONAL_INFO, param, 4, province, area);
      }
    }

  };
}
