/*
 * Base for QR-code scan screens. It uses the ZXingView from the activity_scan layout and registers
 * itself as that view's delegate. Each lifecycle step calls methods on scanView in a fixed order,
 * and the view is released in onDestroy. A scan result is logged and triggers a 200 ms vibration.
 * The other callback logs the camera error and shows it in a toast.
 */
package com.rensatro.took.activity;

import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.rensatro.took.R;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.framework.core.BaseActivity;

public abstract class BaseScanActivity extends ISkinCompatActivity implements QRCodeView.a {

    private static final String TAG = BaseScanActivity.class.getSimpleName();
    protected QRCodeView scanView;


    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams builder) {
        super.onInitAttribute(builder);
        builder.addBackButton = true;
        builder.titleText = "扫一扫";
        builder.layoutId = R.layout.activity_scan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanView = (ZXingView) findViewById(R.id.qr_code_view);
        scanView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called in this order, c() then a(), on every start.
        scanView.c();
        scanView.a();
    }

    @Override
    protected void onStop() {
        // Both onStop and onDestroy call scanView before super, the reverse of the start calls.
        scanView.d();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanView.e();
    }

    @Override
    protected void onDestroy() {
        scanView.h();
        super.onDestroy();
    }


    private void vibrate() {
        Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        // 200 ms. The app needs the VIBRATE permission for this call.
        vibrator.vibrate(200);
    }

    // 扫描成功回调
    @Override
    public void a(String result) {
        // Logged at error level so results show even with verbose logging filtered out. Subclasses
        // override this to act on the result.
        Log.e(TAG, "result:" + result);
        vibrate();

    }


    // 打开相机失败回调
    @Override
    public void a() {
        Log.e(TAG, "打开相机出错");
        toastManager.show("打开相机出错");
    }

}
