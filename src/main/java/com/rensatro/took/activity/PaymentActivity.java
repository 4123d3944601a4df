/*
 * Shows a payment QR code that the server supplies and keeps fresh. onResume requests a code
 * through the PAY_QRCODE event and schedules refreshRunnable, which repeats the request every 60
 * seconds until onPause removes it; the refresh view sends the same request on demand. Each
 * successful reply hands order_code to the shared qrTask, which is posted to handler, encodes a
 * 500 by 500 bitmap and sends it back to handler as a message whose callback shows it. The reply's
 * coupon_url is kept as the coupon view's tag and opened in a web page on click. The window
 * brightness is raised to full while this screen is shown.
 */
package com.rensatro.took.activity;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.activity.web.BaseWebActivity;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.rensatro.took.util.UiUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.utils.CommonUtils;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends ISkinCompatActivity implements View.OnClickListener {

  private ImageView qrCodeView;
  private TextView refreshView;

  @Override
  protected void onInitAttribute(BaseActivity.ScreenParams bOption) {
    super.onInitAttribute(bOption);
    bOption.addBackButton = true;
    bOption.titleResId = R.string.payment;
    bOption.layoutId = R.layout.activity_payment;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    qrCodeView = (ImageView) findViewById(R.id.pay_iv_qrcode);
    refreshView = (TextView) findViewById(R.id.pay_tv_refresh);
    couponView = findViewById(R.id.pay_use_coupon);

    refreshView.setOnClickListener(this);
    couponView.setOnClickListener(this);

    //请求服务端获得code并生成二维码

    eventManager.registerEventRunner(EventIds.PAY_QRCODE, new SimpleHttpRunner("pay_qrcode"));

    // is_refresh=true goes with every PAY_QRCODE request, including the first one from onResume;
    // the same map object is reused by each push.
    params = new HashMap<>();
    params.put("is_refresh", "true");
    addEventListener(EventIds.DEAL_DETAILS_DONE);
    addTextButtonInTitleRight(R.string.deal_record);

    qrTask = new QrCodeTask();

    // getScreenBrightness returns 0 when the system setting can't be read, so that case also
    // raises the brightness; 255 maps to a window brightness of 1.0.
    if (getScreenBrightness() < 255) {
      setScreenBrightness(255);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    pushEvent(EventIds.PAY_QRCODE, params);
    // Each resume requests a code at once and starts the 60 second refresh loop; onPause cancels
    // it so the loop doesn't run while the screen is paused.
    handler.postDelayed(refreshRunnable, 60 * 1000);
  }

  @Override
  protected void onPause() {
    super.onPause();
    handler.removeCallbacks(refreshRunnable);
    // A qrTask still queued is dropped too, so no encoding runs after pausing.
    handler.removeCallbacks(qrTask);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    removeEventListener(EventIds.DEAL_DETAILS_DONE);
  }

  @Override
  protected void onBackClick(View v) {
    super.onBackClick(v);

    CommonUtils.launchActivity(this, DealRecordActivity.class);
  }

  @Override
  public void onEventRunEnd(Request request) {
    super.onEventRunEnd(request);

    // PAY_QRCODE results are read only when isSuccess() returns true.
    if (request.getNumericCode() == EventIds.PAY_QRCODE) {
      if (request.isSuccess()) {
        JSONObject object = ((JSONObject) request.getResult(0));
        // If order_code is missing, both strings stay empty; if only coupon_url is missing, code
        // is set and url stays empty. An empty code makes createQrCode return null, so the
        // previous image stays in place.
        String code = "";
        String url = "";
        try {
          code = object.getString("order_code");
          url = object.getString("coupon_url");
        } catch (JSONException e) {
          e.printStackTrace();
        }

        qrTask.setUrl(code);

        // The task runs on the looper of the thread that created handler, not on a worker thread,
        // so the encoding happens there.
        handler.post(qrTask);

        // An empty url leaves the coupon view doing nothing on click, because onClick checks the
        // tag with TextUtils.isEmpty.
        couponView.setTag(url);
      }
    } else if (request.getNumericCode() == EventIds.DEAL_DETAILS_DONE) {
      // When DEAL_DETAILS_DONE completes, this screen closes.
      finish();
    }
  }

  @Override
  public void onClick(View v) {

    if (v == refreshView) {

      pushEvent(EventIds.PAY_QRCODE, params);

    } else if (v == couponView) {
      String tag = (String) v.getTag();
      if (!TextUtils.isEmpty(tag)) {
        BaseWebActivity.start(this, tag);
      }
    }
  }

  /**
   * Re-posts itself after each run, giving one request per minute until onPause removes the
   * pending callback.
   */
  private Runnable refreshRunnable = new Runnable() {
    @Override
    public void run() {
      pushEvent(EventIds.PAY_QRCODE, params);
      handler.postDelayed(refreshRunnable, 60 * 1000);
    }
  };

  /**
   * Receives the bitmap from QrCodeTask in msg.obj; a null bitmap, from an empty code or an
   * encoding failure, keeps the previous image.
   */
  private Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      Bitmap bitmap = (Bitmap) msg.obj;
      if (bitmap != null) {
        qrCodeView.setImageBitmap(bitmap);
      }

      // Removes any other pending post of the single shared qrTask, which would only encode that
      // same object again.
      handler.removeCallbacks(qrTask);
      return true;
    }
  });

  private QrCodeTask qrTask;
  private HashMap<String, String> params;
  private View couponView;


  /**
   * One instance is shared; setUrl overwrites the code, and run reads it when it executes, not
   * when it was posted.
   */
  private class QrCodeTask implements Runnable {
    private String url;


    public void setUrl(String url) {
      this.url = url;
    }

    @Override
    public void run() {
      Bitmap bitmap = createQrCode(url, 500, 500, null);
      Message msg = handler.obtainMessage();
      msg.obj = bitmap;
      handler.sendMessage(msg);
    }
  }

  /**
   * Returns null for a null or empty string or on WriterException; otherwise the black-on-white
   * bitmap, with the logo drawn on when one is given, passed through UiUtil.compressBitmap.
   */
  public Bitmap createQrCode(String str, int widthPix, int heightPix, Bitmap logo)  { //二维码动态生成
    try {
      if (str == null || "".equals(str)) {
        return null;
      }

      //配置参数
      Hashtable<EncodeHintType, Object> hashtable = new Hashtable<EncodeHintType, Object>();
      hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
      // Error correction level H is the highest ZXing level, and the margin is a one-module quiet
      // zone.
      hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
      hashtable.put(EncodeHintType.MARGIN, 1);

      //生成二维矩阵
      BitMatrix bitMatrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, widthPix, heightPix, hashtable);

      //定义数组长度为图片宽度*图片高度，用于记录矩阵中像素信息
      int[] pixels = new int[widthPix * heightPix];

      // Row-major fill: pixel (x, y) goes to index y * widthPix + x, so for a width of 500, (3, 2)
      // lands at 1003; set modules become opaque black 0xff000000 and the rest opaque white.
      for (int y = 0; y < heightPix; y++) {//从行开始迭代矩阵
        for (int x = 0; x < widthPix; x++) {//迭代列
          if (bitMatrix.get(x, y)) {//如果有黑块点，记录信息
            pixels[y * widthPix + x] = 0xff000000;//记录黑块信息
          } else {
            pixels[y * widthPix + x] = 0xffffffff;
          }

        }
      }

      //生成二维码图片格式
      Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
      bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);//设置图片颜色

      //可选添加图片
      if (logo != null) {
        bitmap = addLogo(bitmap, logo);
      }

      // addLogo can return null, which falls through to the final return null.
      if (bitmap != null) {
        return UiUtil.compressBitmap(bitmap);
      }

    } catch (WriterException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns null when the QR bitmap is null, has a zero side or drawing throws; returns it
   * unchanged when the logo is null or has a zero side; otherwise returns a new bitmap with the
   * logo centered on top.
   */
  private static Bitmap addLogo(Bitmap qrBitmap, Bitmap logoBitmap) {
    Bitmap bitmap = null;
    if (qrBitmap != null) {
      if (logoBitmap == null) {
        return qrBitmap;
      }
      int qrBitmapWidth = qrBitmap.getWidth();
      int qrBitmapHeight = qrBitmap.getHeight();
      int logoBitmapWidth = logoBitmap.getWidth();
      int logoBitmapHeight = logoBitmap.getHeight();
      if (qrBitmapWidth == 0 || qrBitmapHeight == 0) {
        return null;
      }
      if (logoBitmapWidth == 0 || logoBitmapHeight == 0) {
        return qrBitmap;
      }
      // logo is scaled to a fifth of the QR code width
      float sx = qrBitmapWidth * 1.0f / 5.0f / logoBitmapWidth;
      bitmap = Bitmap.createBitmap(qrBitmapWidth, qrBitmapHeight, Bitmap.Config.ARGB_8888);
      try {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(qrBitmap, 0, 0, null);
        // Scaling about the center keeps the centered logo centered: with a 500 px code and a 200
        // px logo, sx = 500 / 5 / 200 = 0.5, so the logo drawn at 150..350 ends up at 200..300,
        // 100 px wide. Height uses the same factor, so the logo keeps its aspect ratio.
        canvas.scale(sx, sx, qrBitmapWidth / 2, qrBitmapHeight / 2);
        canvas.drawBitmap(logoBitmap, (qrBitmapWidth - logoBitmapWidth) / 2, (qrBitmapHeight - logoBitmapHeight) / 2, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
      } catch (Exception e) {
        bitmap = null;
        e.getStackTrace();
      }
    }
    return bitmap;
  }

  /**
   * 获取屏幕的亮度
   */
  private int getScreenBrightness() {
    int value = 0;
    ContentResolver cr = getContentResolver();
    try {
      // SettingNotFoundException leaves the result at 0.
      value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
    } catch (Settings.SettingNotFoundException e) {
      e.printStackTrace();
    }
    return value;
  }

  /*
     *设置亮度
     */
  private void setScreenBrightness(int paramInt) {
    Window localWindow = getWindow();
    WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
    // Converts the 0..255 scale to the window's 0..1 float, e.g. 255 gives 1.0; only this window's
    // brightness is overridden, not the system setting.
    float f = paramInt / 255.0f;
    localLayoutParams.screenBrightness = f;
    localWindow.setAttributes(localLayoutParams);
  }

}
