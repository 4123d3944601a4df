/*
 * Static helpers used by screens: post-login setup, phone and password checks that toast on
 * failure, bitmap compression, time and countdown formatting, drawable tinting, text highlighting,
 * status bar height and intent helpers. Toasts and strings use the application instance, not the
 * calling screen. onLoginSuccess ties several parts together: IM login, application login state,
 * UserPrefs storage, then a fresh start of MainActivity.
 */
package com.rensatro.took.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.activity.MainActivity;
import com.rensatro.took.model.UserInfo;
import com.framework.core.Request;
import com.framework.core.ToastUtil;
import com.garbenor.im.IMManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class UiUtil {
    /**
     * Stores user, merchant and coupon data through UserPrefs, which TokenUrlInterceptor later
     * reads for the token, and passes r with its JSONObject result to the application.
     */
    public static void onLoginSuccess(Activity activity, Request r, UserInfo user) {
        IMManager.loginWithCredentials(user.getId(), user.pass);
        TKApplication.getInstance().handleLoginResult(r, r.findResult(JSONObject.class));
        UserPrefs.saveUser(user);
        com.garbenor.im.display.DisplayManager.getInstance().notifyObjectChanged(user);
        UserPrefs.saveMerchant(user.wid, user.merchant_name);
        UserPrefs.saveCouponInfo(user);

        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so back from MainActivity
        // does not return to the calling activity; finish ends that activity as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();

    }

    /**
     * Checks run in order: empty, leading 1, exactly 11 characters, no spaces; the first failure
     * shows one toast and returns false. Example: "12345" passes the leading-digit test and fails
     * on length.
     */
    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.getInstance(TKApplication.getInstance()).show(R.string.phone_none_toast);
        } else if (!phone.startsWith("1")) {
            ToastUtil.getInstance(TKApplication.getInstance()).show(R.string.phone_illegal_toast);
        } else if (phone.length() != 11) {
            ToastUtil.getInstance(TKApplication.getInstance()).show(R.string.phone_illegal_toast);
        } else if (phone.contains(" ")) {
            ToastUtil.getInstance(TKApplication.getInstance()).show(R.string.phone_illegal_toast);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Accepts 6 to 12 characters inclusive and does not look at which characters they are; length
     * 5 or 13 shows the length toast.
     */
    public static boolean isValidLoginPassword(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.getInstance(TKApplication.getInstance()).show(R.string.input_password_hint);
        } else if (pwd.length() > 12 || pwd.length() < 6) {
            ToastUtil.getInstance(TKApplication.getInstance()).show(R.string.pwd_length_toast);
        } else {
            return true;
        }
        return false;
    }

    public static Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Integer division means the loop ends once the output is below 101 KB (103424 bytes); at
        // quality 0 it stops whatever the size. Example: a first encoding of 150 KB is retried at
        // 90, 80 and lower until it fits.
        while (baos.toByteArray().length / 1024 > 100 && options > 0) {
            baos.reset();
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // The decoded Bitmap keeps the original dimensions; only the JPEG quality loss carries
        // over, and JPEG keeps no alpha channel.
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    public static String formatTimestamp(String time, String format) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.getDefault());
        // time is whole seconds since the epoch, so it is multiplied by 1000 for Date; non-numeric
        // text throws NumberFormatException.
        return fmt.format(new Date(Long.parseLong(time) * 1000L));
    }



    public static void tintDrawable(ImageView image, int color) {
        Drawable d = image.getDrawable();
        if (d != null) {
            // mutate stops the tint from reaching other drawables that share the same state; wrap
            // may return the same object, and then invalidateSelf forces a redraw.
            Drawable newDrawable = DrawableCompat.wrap(d.mutate());
            DrawableCompat.setTint(newDrawable, color);
            image.setImageDrawable(newDrawable);
            if (d == newDrawable) d.invalidateSelf();
        }
    }

    public static String formatCountdown(int s) {
        int h = s / 3600;  //小时
        int m = s % 3600 / 60;  //分钟
        // Example: 3725 seconds gives h 1, m 2, ss 5, shown through count_down_format as 01, 02,
        // 05; 125 seconds has h 0 and uses count_down_format1 with 02 and 05.
        int ss = s % 3600 % 60; //秒
        if (h == 0) {
            return TKApplication.getInstance().getString(R.string.count_down_format1, String.format("%02d", m), String.format("%02d", ss));
        }
        return TKApplication.getInstance().getString(R.string.count_down_format, String.format("%02d", h),
                String.format("%02d", m), String.format("%02d", ss));
    }

    public static SpannableStringBuilder highlightLuckText(String text) {
        Context context = TKApplication.getInstance();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text)  ;
        // Colors the digit runs and leaves the last character plain. Example: "3小时20分5秒" gives
        // hourIndex 1 and minIndex 5, so the spans cover "3", then "20" (from 3 to 5), then "5"
        // (from 6 to 7). Without 小时, "20分5秒" colors "20" and "5".
        if (text.contains("小时")) {
            int hourIndex = text.indexOf("小");
            int minIndex = text.indexOf("分");
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_luck_yellow)),
                    0, hourIndex, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_luck_yellow)),
                    hourIndex + 2, minIndex, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_luck_yellow)),
                    minIndex + 1, text.length() - 1, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            int minIndex = text.indexOf("分");
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_luck_yellow)),
                    0, minIndex, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_luck_yellow)),
                    minIndex + 1, text.length() - 1, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannableStringBuilder;

    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means not found,
        // and 0 is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean isValidMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        // Allows an optional 0, 86 or 17951 prefix, then three digits from the listed ranges and
        // eight more; e.g. 8613812345678 matches and 12345678901 does not. Unlike isValidPhone,
        // nothing is shown.
        String regex = "^(0|86|17951)?(13[0-9]|15[012356789]|18[0-9]|14[57]|17[678])[0-9]{8}$";
        return mobile.matches(regex);
    }

    public static boolean isIntentResolvable(Intent intent, Context context) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity can reach; a size of 0 gives false.
        List activities = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        int size = activities.size();
        if (size == 0) {
            return false;
        }
        return true;
    }

    public static void openUrl(Context context,String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * 获得当前屏幕的尺寸。
     */
    public static DisplayMetrics getDisplayMetrics2(Context context) {
        // A null context falls back to system resources, which give the default display's metrics
        // without the app's own configuration.
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        return resources.getDisplayMetrics();//这个是屏幕部分的尺寸
    }
}
