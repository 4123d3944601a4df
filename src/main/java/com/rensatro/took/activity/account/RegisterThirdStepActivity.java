/*
 * Final registration screen: it collects nickname, sex, region and an optional avatar, then
 * submits them as a USER_REG request together with values carried in the intent extras from
 * earlier steps. The avatar goes through a chain. showAvatarChooser opens the album picker or
 * starts launchCamera, and onActivityResult passes each picked file to cropPhoto. The base-class
 * hook onImagePicked then uploads the image, and the upload result fills picPath and thumbPath.
 * The radio and area listeners write sex, province and city, and the complete button reads them. A
 * successful registration logs the user in, saves the merchant from the extras and requests home
 * data.
 */
package com.rensatro.took.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.HomeDataManager;
import com.rensatro.took.MerchantManager;
import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.dialog.AreaChooseDialog;
import com.rensatro.took.media_picker.MediaPickerActivity;
import com.rensatro.took.model.UserInfo;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.rensatro.took.skinextra.SkinStatusBarHelper;
import com.rensatro.took.util.UiUtil;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.garbenor.common.menu.MenuAdapter;
import com.garbenor.common.menu.MenuItem2;
import com.framework.core.AppFiles;
import com.framework.core.BaseActivity;
import com.framework.core.EventCodes;
import com.framework.core.Request;
import com.garbenor.utils.CommonUtils;
import com.garbenor.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;

public class RegisterThirdStepActivity extends ISkinCompatActivity {

    @net.tsz.afinal.a.a.c(a = R.id.customized_title_iv_back, c = "onClick")
    private AppCompatImageView backIcon;

    @net.tsz.afinal.a.a.c(a = R.id.customized_title_tv_title)
    private TextView titleView;

    @net.tsz.afinal.a.a.c(a = R.id.reg_three_page_iv_avatar, c = "onClick")
    private ImageView avatarView;

    @net.tsz.afinal.a.a.c(a = R.id.reg_three_page_et_name)
    private EditText nameEdit;

    @net.tsz.afinal.a.a.c(a = R.id.reg_three_page_rg)
    private RadioGroup sexGroup;

    @net.tsz.afinal.a.a.c(a = R.id.reg_three_page_tv_location, c = "onClick")
    private TextView locationView;

    @net.tsz.afinal.a.a.c(a = R.id.reg_three_page_btn_completed, c = "onClick")
    private ImageView completeButton;

    /**
     * 0 means no choice yet and blocks submission; the radio listener sets 1 for the first button
     * and 2 for any other.
     */
    private int sex;
    /**
     * Paths returned by the avatar upload; both stay null when no avatar was uploaded and are sent
     * as they are.
     */
    private String picPath;
    private String thumbPath;
    /**
     * Set only by areaChooseListener; city may hold the district, as explained there.
     */
    private String province;
    private String city;

    private RadioGroup.OnCheckedChangeListener sexChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // Compares against the first child's id, so the sex codes depend on the order of the
            // buttons in the layout.
            if (checkedId == sexGroup.getChildAt(0).getId()) {
                sex = 1;
            } else {
                sex = 2;
            }
        }
    };

    private AreaChooseDialog.OnAreaChooseEndListener areaChooseListener = new AreaChooseDialog.OnAreaChooseEndListener() {

        @Override
        public void onAreaChosen(String province, String city, String district) {
            // 解决直辖市选择省、市重复问题
            RegisterThirdStepActivity.this.province = province;
            // When province and city match, as for a municipality listed at both levels, the
            // district becomes the city: province "A", city "A", district "B" gives city "B" and
            // the label "A/B".
            if (TextUtils.equals(province, city)) {
                RegisterThirdStepActivity.this.city = district;
            } else {
                RegisterThirdStepActivity.this.city = city;
            }
            locationView.setText(RegisterThirdStepActivity.this.province + "/" + RegisterThirdStepActivity.this.city);
        }
    };

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams attribute) {
        super.onInitAttribute(attribute);

        attribute.hasTitle = false;
        attribute.layoutId = R.layout.activity_register_third_step;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FinalActivity.a(this);

        SkinStatusBarHelper.setStatusBarColor(this, Color.parseColor("#40000000"));
        // Marks this as the last of four steps; RegisterSecondStepActivity shows 2/4.
        titleView.setText("(4/4)" + getString(R.string.set_detail_info));

        // 输入昵称后，点击其他地方能隐藏输入法
        registerEditTextForClickOutSideHideIMM(nameEdit);

        // 选择性別
        sexGroup.setOnCheckedChangeListener(sexChangeListener);

        // 注册
        eventManager.registerEventRunner(EventIds.USER_REG,
                new com.garbenor.core.http.impl.SimpleHttpRunner("user_reg", UserInfo.class));
    }

    @Override
    protected boolean isSkinStatusBarColorEnable() {
        return false;
    }

    public void onClick(View v) {
        if (v == backIcon) {
            onBackPressed();
        } else if (v == avatarView) { // 设置头像
            showAvatarChooser();
        } else if (v == locationView) { // 选择地区
            // The dialog reports back through areaChooseListener, which writes province, city and
            // the label text.
            AreaChooseDialog dialog = new AreaChooseDialog(this);
            dialog.setTitle("选择地区");
            dialog.setConfirmText(getString(R.string.sure));
            dialog.setCancelText(getString(R.string.cancel));
            dialog.setConfirmTextColor(ContextCompat.getColor(this, R.color.color_main));
            dialog.setCancelTextColor(ContextCompat.getColor(this, R.color.color_main));
            dialog.setOnAreaChooseEndListener(areaChooseListener);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else if (v == completeButton) { // 完成注册
            final String name = nameEdit.getText().toString().trim();
            final String location = locationView.getText().toString();

            // Checks run in order and stop at the first failure, each with its own toast: empty
            // name, emoji in the name, no sex, no location. The location check reads the label
            // text rather than province, so it passes once the label has any text.
            if (TextUtils.isEmpty(name)) {
                toastManager.show(R.string.input_nick_name_hint);
            } else if (CommonUtils.containsEmoji(name)) { // 包含emoji
                toastManager.show(R.string.name_no_emoji);
            } else if (sex == 0) {
                toastManager.show(R.string.choose_your_sex);
            } else if (TextUtils.isEmpty(location)) {
                toastManager.show(R.string.choose_your_location);
            } else {
                Map<String, String> map = new HashMap<>();
                // Phone, Password and AuthCode must be present in the extras copied forward from
                // earlier steps; Referrer_Phone is absent when the referrer was skipped, so
                // recommend_phone is then null.
                map.put("account", getIntent().getStringExtra("Phone"));
                map.put("pass", getIntent().getStringExtra("Password"));
                map.put("verify_code", getIntent().getStringExtra("AuthCode"));
                map.put("recommend_phone", getIntent().getStringExtra("Referrer_Phone"));
                map.put("name", name);
                map.put("sex", String.valueOf(sex));
                map.put("pic", picPath);
                map.put("thumb_pic", thumbPath);
                map.put("province", province);
                map.put("city", city);
                // The map becomes the request's first parameter, and onEventRunEnd reads it back
                // to recover the password.
                pushEvent(EventIds.USER_REG, map);
            }
        }
    }

    /**
     * Item positions 0, 1 and 2 are the which values the click listener receives, so reordering
     * the items changes the actions. Choosing the cancel item only closes the dialog.
     */
    private void showAvatarChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        MenuAdapter menuAdapter=new MenuAdapter(this);
        menuAdapter.addItem(new MenuItem2(0, R.string.choose_from_album));
        menuAdapter.addItem(new MenuItem2(1, R.string.take_a_photo));
        menuAdapter.addItem(new MenuItem2(2, R.string.cancel));
        builder.setAdapter(menuAdapter, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Opens a single-image picker that includes a camera entry; its result returns
                    // under request code 0x123.
                    Boxing.of(new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG).needCamera(R.mipmap.icon_camera).withMediaPlaceHolderRes(R.mipmap.default_pic))
                            .withIntent(RegisterThirdStepActivity.this, MediaPickerActivity.class)
                            .start(RegisterThirdStepActivity.this, 0x123);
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

        if (requestCode == 0x123 && resultCode == RESULT_OK) {
            // Each returned path is cropped in turn; a null result is ignored.
            ArrayList<BaseMedia> medias = Boxing.getResult(data);
            if (null != medias) {
                for (BaseMedia media : medias) {
                    cropPhoto(media.getPath());
                }
            }
        }
    }

    /**
     * Base-class hook that receives the final image path; it starts the upload, whose outcome
     * onEventRunEnd handles under UPLOAD_FILE. The remove argument is not used here.
     */
    @Override
    protected void onImagePicked(String path, String remove) {
        Log.e("Register", path);
        pushEvent(EventCodes.UPLOAD_FILE, "images", path);
    }

    protected void cropPhoto (String filePath) {
        isCropping = true;
        // Makes sure the target directory exists and removes any file left at that path by an
        // earlier pick before the new crop starts.
        FileHelper.createParentDirs(AppFiles.getChoosePath());
        FileHelper.deleteFile(AppFiles.getChoosePath());
        // Sends a file URI to the system crop action, and addCropExtras supplies the remaining
        // crop options.
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
        addCropExtras(intent);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        int eventCode = request.getNumericCode();

        if (eventCode == EventIds.USER_REG) {
            if (request.isSuccess()) { // 注册成功
                // Parameter 0 is the map built in onClick, so its pass value is the Password
                // extra.
                HashMap<String, String> params = (HashMap<String, String>) request.getParam(0);
                UserInfo userInfo = request.findResult(UserInfo.class);
                // When the server returns no password, the submitted one is put back on the user
                // before login.
                if (TextUtils.isEmpty(userInfo.pass)) { // 后台没返回密码
                    String password = params.get("pass");
                    userInfo.pass = password;
                }
                // Logs the user in first, then stores the merchant from the MerchantId and
                // MerchantName extras and requests home data.
                UiUtil.onLoginSuccess(RegisterThirdStepActivity.this, request, userInfo);

                // 绑定商家
                MerchantManager.getInstance().saveMerchant(getIntent().getStringExtra("MerchantId"),
                        getIntent().getStringExtra("MerchantName"));

                HomeDataManager.getInstance().requestHomeData();
            }
        } else if (eventCode == EventCodes.UPLOAD_FILE) { // 头像上传结果
            if (request.isSuccess()) { // 成功
                // Result 0 is sent as pic and result 1 as thumb_pic at registration; the avatar
                // view shows result 1.
                picPath = (String) request.getResult(0);
                thumbPath = (String) request.getResult(1);
                TKApplication.loadImage(avatarView, thumbPath, R.mipmap.default_avatar);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEditTextForClickOutSideHideIMM(nameEdit);
    }

}
