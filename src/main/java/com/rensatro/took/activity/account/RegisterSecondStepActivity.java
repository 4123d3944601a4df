/*
 * Second registration screen: the user types or scans a referrer's phone number, the app looks
 * that user up, shows their avatar and name, and then moves on to ChooseMerchantActivity with or
 * without the referrer. Text changes in phoneEdit and scan results both send the
 * GET_USER_INFO_BY_PHONE request registered in onCreate. onEventRunEnd records the outcome in
 * hasReferrer and referrerPhone, and the next button reads that state, so it only advances after a
 * lookup has succeeded. Both routes forward copy the incoming intent's extras, so data from
 * earlier steps passes on.
 */
package com.rensatro.took.activity.account;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.ClearButtonBinder;
import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.activity.ReturnResultScanActivity;
import com.rensatro.took.model.UserInfo;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.rensatro.took.skinextra.SkinStatusBarHelper;
import com.rensatro.took.util.UiUtil;
import com.framework.core.BaseActivity;
import com.framework.core.Request;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;

public class RegisterSecondStepActivity extends ISkinCompatActivity implements TextWatcher {

    @net.tsz.afinal.a.a.c(a = R.id.customized_title_iv_back, c = "onClick")
    private AppCompatImageView backIcon;

    @net.tsz.afinal.a.a.c(a = R.id.customized_title_tv_title)
    private TextView titleView;

    @net.tsz.afinal.a.a.c(a = R.id.reg_two_page_et_phone)
    private EditText phoneEdit;

    @net.tsz.afinal.a.a.c(a = R.id.reg_two_page_btn_scan, c = "onClick")
    private View scanButton;

    @net.tsz.afinal.a.a.c(a = R.id.reg_two_page_iv_referrer_avatar)
    private ImageView referrerAvatar;

    @net.tsz.afinal.a.a.c(a = R.id.reg_two_page_tv_referrer_name)
    private TextView referrerName;

    @net.tsz.afinal.a.a.c(a = R.id.reg_two_page_btn_next, c = "onClick")
    private TextView nextButton;

    @net.tsz.afinal.a.a.c(a = R.id.tv_no_referrer, c = "onClick")
    private TextView noReferrerView;

    /**
     * Holds the phone number returned by the lookup, not the typed text, and is sent forward as
     * the Referrer_Phone extra.
     */
    private String referrerPhone;
    /**
     * True only after a successful lookup. The text watcher clears it whenever the input stops
     * being an 11-character value starting with 1, and a failed lookup clears it too.
     */
    private boolean hasReferrer;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams attribute) {
        super.onInitAttribute(attribute);

        attribute.hasTitle = false;
        attribute.layoutId = R.layout.activity_register_second_step;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FinalActivity.a(this);

        noReferrerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线

        SkinStatusBarHelper.setStatusBarColor(this, Color.parseColor("#40000000"));
        titleView.setText("(2/4)" + getString(R.string.bind_referrer));

        // 输入框清除按钮
        new ClearButtonBinder(phoneEdit, findViewById(R.id.iv_clean_phone));
        registerEditTextForClickOutSideHideIMM(phoneEdit); // 点击其他地方隐藏输入法
        // The activity itself is the watcher, so onTextChanged below starts lookups as the user
        // types.
        phoneEdit.addTextChangedListener(this);

        // 邀请人查询
        eventManager.registerEventRunner(EventIds.GET_USER_INFO_BY_PHONE,
                new com.garbenor.core.http.impl.SimpleHttpRunner("user_getInfoByPhone", UserInfo.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterEditTextForClickOutSideHideIMM(phoneEdit); // 点击其他地方隐藏输入法
    }

    @Override
    protected boolean isSkinStatusBarColorEnable() {
        return false;
    }

    /**
     * Shared click handler for the bound views; the identity of the clicked view decides the
     * action.
     */
    public void onClick(View v) {
        if (v == backIcon) {
            onBackPressed();
        } else if (v == scanButton) { // 点击扫一扫
            // 0x111 is the request code that onActivityResult checks for the scanner's result.
            startActivityForResult(new Intent(this, ReturnResultScanActivity.class), 0x111);
        } else if (v == nextButton) { // 绑定邀请人
            // Typing a number is not enough to advance; onEventRunEnd must first have set
            // hasReferrer from a successful lookup.
            if (hasReferrer) {
                Intent intent = new Intent(this, ChooseMerchantActivity.class);
                // Copies every extra received from the previous step so earlier data travels on;
                // Referrer_Phone is the key RegisterThirdStepActivity reads as recommend_phone.
                intent.putExtras(getIntent());
                intent.putExtra("Referrer_Phone", referrerPhone);
                startActivity(intent);
            } else {
                toastManager.show(R.string.bind_referrer_toast);
            }
        } else if (v == noReferrerView) { // 点击无邀请人
            // Skipping the referrer forwards the same extras without Referrer_Phone, whatever
            // hasReferrer holds.
            Intent intent = new Intent(this, ChooseMerchantActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        }
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        int eventCode = request.getNumericCode();

        // Both the typed-number path and the scanned shopid path end here.
        if (eventCode == EventIds.GET_USER_INFO_BY_PHONE) { // 邀请人查询
            if (request.isSuccess()) {
                hasReferrer = true;
                UserInfo userInfo = request.findResult(UserInfo.class);
                // Stores the server's phone rather than the input, which matters on the scan path
                // where the box was cleared and the lookup key came from the QR text.
                referrerPhone = userInfo.phone; // 邀请人手机号，保存
                TKApplication.loadImage(referrerAvatar, userInfo.thumb_pic, R.mipmap.default_avatar);
                referrerName.setText(userInfo.name);
            } else {
                // Blocks the next button until another lookup succeeds.
                hasReferrer = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled scans do nothing beyond the base-class call above.
        if (requestCode == 0x111 && resultCode == RESULT_OK) { // 处理二维码扫描结果
            String result = data.getStringExtra("RESULT");
            if (!TextUtils.isEmpty(result)) {
                // A purely numeric result is written into the box, which fires onTextChanged and,
                // if the number passes the checks there, the lookup.
                if (result.matches("[0-9]+")) {
                    phoneEdit.setText (result);
                } else {
                    // Non-numeric results are used only when they contain shopid=; any other text
                    // is ignored.
                    if (result.contains("shopid=")) {
                        // Clearing the box runs onTextChanged with empty text, which resets
                        // hasReferrer and the shown referrer before the new lookup is sent.
                        phoneEdit.setText ("");
                        // Takes everything after the last '=', so "a=1&shopid=42" gives the key
                        // "42"; text ending in '=' gives an empty key.
                        int startIndex = result.lastIndexOf("=") + 1;
                        String param = result.substring(startIndex, result.length());
                        Map<String, String> map = new HashMap<>();
                        map.put("phone", param);
                        pushEvent(EventIds.GET_USER_INFO_BY_PHONE, map);
                    }
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The cheap checks run first: 11 characters with a leading 1, such as a 1 followed by ten
        // digits; only then is UiUtil.isValidMobile consulted.
        if (!TextUtils.isEmpty(s) && s.length() == 11 && s.toString().startsWith("1")) {
            if (UiUtil.isValidMobile(s.toString())) {
                Map<String, String> param = new HashMap<>();
                param.put("phone", s.toString());
                pushEvent(EventIds.GET_USER_INFO_BY_PHONE, param);
            } else {
                // An 11-character candidate that fails validation only shows this toast, leaving
                // hasReferrer and the shown referrer as they are.
                toastManager.show(R.string.phone_illegal_toast);
            }
        } else {
            // Any other length or prefix drops the referrer. The avatar and name are reset only
            // when a name is currently shown.
            hasReferrer = false;
            if (!TextUtils.isEmpty(referrerName.getText().toString().trim())) {
                referrerAvatar.setImageResource(R.mipmap.default_avatar);
                referrerName.setText("");
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
