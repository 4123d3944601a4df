/*
 * Lets the user pick one of two visibility modes, public or secret, and hands the choice back to
 * the calling page. The caller must put the current mode string under "current_status", as
 * buildArguments does, and onCreate pre-checks the box that matches it. Tapping either row checks
 * its box and clears the other, so at most one box is checked. The title-bar confirm button
 * returns the chosen mode string under "result_status" with RESULT_OK.
 */
package com.rensatro.took.friendcircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatro.took.R;
import com.rensatro.took.friendcircle.topic.BaseVirticalWaveScrollViewActivity;
import com.framework.core.BaseActivity;

/**
 * 可见范围选择页
 */
public class ChooseVisualRangeActivity extends BaseVirticalWaveScrollViewActivity implements View.OnClickListener {

    private LinearLayout publicLayout;
    private LinearLayout secretLayout;
    private AppCompatCheckBox publicCheck;
    private AppCompatCheckBox secretCheck;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams param) {
        super.onInitAttribute(param);
        param.addBackButton = true;
        param.titleText = "可见范围";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addTextButtonInTitleRight(R.string.ok);
        addLayoutById(R.layout.activity_choosevisualrange);
        bindViews();
        // bindViews must run first, because checkCurrentStatus writes to the check boxes that
        // bindViews looks up.
        checkCurrentStatus();
    }

    private void bindViews() {
        publicLayout = (LinearLayout) findViewById(R.id.layoutPublic);
        secretLayout = (LinearLayout) findViewById(R.id.layoutSecret);
        publicCheck = (AppCompatCheckBox) findViewById(R.id.rbPublic);
        secretCheck = (AppCompatCheckBox) findViewById(R.id.rbSecret);

        publicLayout.setOnClickListener(this);
        secretLayout.setOnClickListener(this);
    }

    private void checkCurrentStatus() {
        String currentstatus = getIntent().getStringExtra("current_status");
        // A missing or empty status throws at once rather than opening with nothing checked;
        // callers should build the extras with buildArguments.
        if (TextUtils.isEmpty(currentstatus)) {
            throw new IllegalArgumentException("该Activity参数不能为空，可以调用getBundle()方法获得。");
        }
        if (currentstatus.equals(getString(R.string.publishmoode_public))) {
            publicCheck.setChecked(true);
        } else if (currentstatus.equals(getString(R.string.publishmoode_secret))) {
            secretCheck.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        // The listeners sit on the whole rows, so a tap anywhere in a row selects it; the match is
        // by reference against the two stored layouts.
        if (view == publicLayout) {
            selectPublic();
        } else if (view == secretLayout) {
            selectSecret();
        }
    }

    private void selectPublic() {
        publicCheck.setChecked(true);
        secretCheck.setChecked(false);
    }

    private void selectSecret() {
        publicCheck.setChecked(false);
        secretCheck.setChecked(true);
    }

    /**
     * Public is tested first, so it wins if both boxes were checked; null means neither box is
     * checked.
     */
    private String getSelectedStatus() {
        if (publicCheck.isChecked()) {
            return getString(R.string.publishmoode_public);
        } else if (secretCheck.isChecked()) {
            return getString(R.string.publishmoode_secret);
        }
        return null;
    }

    @Override
    protected void onTitleRightButtonClicked(View v) {
        super.onTitleRightButtonClicked(v);
        Intent intent = new Intent();
        // The result carries the same resource strings that checkCurrentStatus matches, so the
        // caller can pass it straight back in as the next current status.
        intent.putExtra("result_status", getSelectedStatus());
        setResult(RESULT_OK, intent);
        finish();
    }

    public static Bundle buildArguments(String currentStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("current_status", currentStatus);
        return bundle;
    }

}
