package com.rensatro.took.friendcircle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.activity.merchantcenter.RecommendAndCheckInActivity;
import com.rensatro.took.activity.web.BaseWebActivity;
import com.rensatro.took.activity.web.MallActivity;
import com.rensatro.took.friendcircle.activity.PublishMoodActivity;
import com.rensatro.took.friendcircle.model.FCShareData;
import com.rensatro.took.friendcircle.model.FCShareInfo;
import com.rensatro.took.friendcircle.model.FriendCircleComment;
import com.rensatro.took.friendcircle.model.FriendCircleRecord;
import com.rensatro.took.media_picker.MediaPickerActivity;
import com.rensatro.took.model.UserInfo;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.garbenor.common.menu.MenuAdapter;
import com.garbenor.common.menu.MenuItem2;
import com.framework.core.AppContext;
import com.framework.core.BaseActivity;
import com.framework.core.EventManager;
import com.framework.core.ToastUtil;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eagerly created singleton. Many helpers here are static and do not need the instance.
 */
public class FriendCircleHelper implements q.rorbin.badgeview.Badge.OnDragStateChangedListener {

    private static FriendCircleHelper instance = new FriendCircleHelper();

    public static FriendCircleHelper getInstance() {
        return instance;
    }

    /**
     * List positions 0 to 3 are report causes and position 4 is cancel. Cancel sends no event.
     */
    public void showReportDialog(final Activity activity, final String informId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        MenuAdapter adapter = new MenuAdapter(activity);
        adapter.addItem(new MenuItem2(0, R.string.report_cause_1));
        adapter.addItem(new MenuItem2(1, R.string.report_cause_2));
        adapter.addItem(new MenuItem2(2, R.string.report_cause_3));
        adapter.addItem(new MenuItem2(3, R.string.report_cause_4));
        adapter.addItem(new MenuItem2(4, R.string.cancel));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != 4) {
                    Map<String, String> params = new HashMap<>();
                    // The cause is sent 1-based: position 0 becomes "1" and position 3 becomes
                    // "4".
                    params.put("cause", String.valueOf((which+1)));
                    params.put("type", "3");
                    params.put("inform_id", informId);
                    EventManager.getInstance().sendEvent(EventIds.FC_REPORT, new Object[]{params});
                }
            }
        });
        builder.show();
    }

    /**
     * Names are joined with "、", e.g. [A, B, C] gives "A、B、C". A null or empty list returns null,
     * not "".
     */
    public String joinUserNames(List<UserInfo> likes) {
        if (likes != null && likes.size() > 0) {
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < likes.size(); i++) {
                text.append(likes.get(i).getName());
                if (i != likes.size() - 1)
                    text.append("、");
            }
            return text.toString();
        }
        return null;
    }



    /**
     * 是否触摸在指定view上面,对某个控件进行过滤
     * @param view 控件
     * @param ev MotionEvent
     * @return 触摸点是否在控件范围内
     */
    public boolean isTouchInside(View view, MotionEvent ev) {
        // Raw coordinates are screen-relative, so the rectangle has to be in screen coordinates
        // too.
        final int x = (int) ev.getRawX();
        final int y = (int) ev.getRawY();
        Rect rect = new Rect();
        int[] loc = new int[2];
        view.getGlobalVisibleRect(rect);
        view.getLocationOnScreen(loc);
        // Keeps the visible size but moves its corner to the view's on-screen position, matching
        // the raw touch coordinates.
        rect.offsetTo(loc[0], loc[1]);
        if (rect.contains(x, y)) {
            return true;
        }
        return false;
    }

    /**
     * Takes timestamps in seconds and compares UTC day numbers, not local days. For example, 86399
     * and 86400 fall on different days.
     */
    public boolean isSameDay(long timestamp1,long timestamp2){
        if(timestamp1/60/60/24==timestamp2/60/60/24){
            return true;
        }
        return false;
    }

    /**
     * 朋友圈的未读信息数量
     */
    public static void increaseUnreadNotice() {
        // Read and write are separate steps, not atomic. apply updates the in-memory value at
        // once, so getUnreadNotice below already sees the new count.
        int unread = AppContext.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE).getInt("fcUnreadNotice", 0);
        AppContext.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE).edit().putInt("fcUnreadNotice", ++unread).apply();
        EventManager.getInstance().sendEvent(EventIds.FC_UNREAD_NOTICE_CHANGED, new Object[]{getUnreadNotice()});
    }

    public static int getUnreadNotice() {
        return AppContext.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE).getInt("fcUnreadNotice", 0);
    }

    public static void clearUnreadNotice() {
        AppContext.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE).edit().putInt("fcUnreadNotice", 0).apply();
        EventManager.getInstance().sendEvent(EventIds.FC_UNREAD_NOTICE_CHANGED, new Object[]{getUnreadNotice()});
    }

    /** Taking the badge off the friend circle icon clears its unread notices. */
    @Override
    public void onDragStateChanged(int dragState, q.rorbin.badgeview.Badge badge, View targetView) {
        if (dragState == STATE_SUCCEED) {
            clearUnreadNotice();
        }
    }

    public static void startPublishMood(Context myContext, FCShareInfo fcShareInfo) {
        Intent intent = new Intent(myContext, PublishMoodActivity.class);
        intent.putExtras(PublishMoodActivity.newShareArgs(fcShareInfo));
        myContext.startActivity(intent);
    }

    /**
     * type "1" opens the mall, "2" and "4" open a web page, and "3" opens check-in. Other values
     * do nothing. type must not be null, and an empty extention skips opening.
     */
    public static void handleShareClick(BaseActivity activity, FCShareInfo fcShareInfo) {
        if (fcShareInfo.type.equals("1")) {
            if (!TextUtils.isEmpty(fcShareInfo.extention))
                MallActivity.start(activity, fcShareInfo.extention, true);
        } else if (fcShareInfo.type.equals("2")) {
            if (!TextUtils.isEmpty(fcShareInfo.extention))
                BaseWebActivity.start(activity, fcShareInfo.extention);
        } else if (fcShareInfo.type.equals("3")) {
            //签到
            CommonUtils.launchActivity(activity, RecommendAndCheckInActivity.class);
        } else if (fcShareInfo.type.equals("4")) {
            if (!TextUtils.isEmpty(fcShareInfo.extention))
                BaseWebActivity.start(activity, fcShareInfo.extention);
        }
    }

    /**
     * 显示删除评论对话框
     */
    public void showDeleteCommentDialog(Context context, final FriendCircleRecord record, final FriendCircleComment comment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        MenuAdapter menuAdapter = new MenuAdapter(context);
        menuAdapter.addItem(new MenuItem2(0, R.string.friendcircle_item_delete));
        menuAdapter.addItem(new MenuItem2(1, R.string.cancel));
        builder.setAdapter(menuAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only position 0 (delete) sends the event. Cancel only closes the dialog.
                if (which == 0) {
                    EventManager.getInstance().sendEvent(EventIds.FC_DELETE_COMMENT,new Object[]{record.getId(),comment.getId()});
                }
            }
        });
        builder.create().show();
    }

    public void showPhotoPickDialog(final BaseActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final MenuAdapter adapter = new MenuAdapter(activity);
        adapter.addItem(new MenuItem2(1, R.string.photograph));
        adapter.addItem(new MenuItem2(2, R.string.choose_from_albums));
        adapter.addItem(new MenuItem2(3, R.string.cancel));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the list position (0 to 2), not the MenuItem2 id (1 to 3).
                if (which == 0) {//拍照
                    activity.launchCamera(true);
                } else if (which == 1) {//从相册中选择
                    BoxingConfig singleImgConfig = new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG).needCamera(R.mipmap.icon_camera).withMediaPlaceHolderRes(R.mipmap.default_pic);
                    // The picked image comes back to activity's onActivityResult under request
                    // code 18003.
                    Boxing.of(singleImgConfig).withIntent(activity, MediaPickerActivity.class).start(activity, 18003);
                }
            }
        });
        builder.create().show();
    }

    public static FCShareData parseShareData(JSONObject jsonObject) {
        FCShareData fcShareData=null;
        try {
            // Returns null when "data" is missing, empty, the literal "null", or not an object.
            // Any JSONException leaves the result null. Absent fields stay unset.
            if(!TextUtils.isEmpty(jsonObject.getString("data")) && !TextUtils.equals(jsonObject.getString("data"),"null")){
                JSONObject json = jsonObject.getJSONObject("data");
                fcShareData = new FCShareData();
                if(json.has("id")){
                    fcShareData.setId(json.getString("id"));
                }
                if(json.has("text")){
                    fcShareData.setText(json.getString("text"));
                }
                if(json.has("url")){
                    fcShareData.setUrl(json.getString("url"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fcShareData;
    }

    /**
     * timestamp is in seconds. 0 or -1 means unknown and shows "online" when isOnline is true,
     * otherwise "1 minute ago". Future times are handled the same way.
     */
    public static String formatTimeAgo(long timestamp,boolean isOnline) {
        Context context = AppContext.getApplication();
        String result = "";
        if((timestamp ==0 || timestamp==-1)&&isOnline){
            result = context.getString(R.string.current_online);
            return result;
        }
        if(timestamp ==0 || timestamp==-1){
            result = "1" + context.getString(R.string.minute)+context.getString(R.string.qian);
            return result;
        }
        long current = System.currentTimeMillis()/1000;
        long diff = current - timestamp;
        if (diff<=0) {
            if(isOnline){
                result = context.getString(R.string.current_online);
                return result;
            }
            result = "1" + context.getString(R.string.minute)+context.getString(R.string.qian);
            return result;
        }
        // Buckets: under 60 s shows 1 minute, under 3600 s shows minutes, under 86400 s shows
        // hours, and 86400 to 172799 s shows yesterday.
        if (diff / 60 == 0) {
            result = "1" + context.getString(R.string.minute)+context.getString(R.string.qian);
            return result;
        }
        if (diff / 60 < 60) {
            result = diff / 60 + context.getString(R.string.minute)+context.getString(R.string.qian);
            return result;
        }
        if (diff / 3600 < 24) {
            result = diff / 3600 + context.getString(R.string.hour)+context.getString(R.string.qian);
            return result;
        }
        if (diff / 86400 == 1) {
            result = context.getString(R.string.yesterday);
            return  result;
        }
        // Whole days plus one, e.g. diff 200000 s gives 200000/86400 = 2, displayed as 3 days.
        result = (diff / 86400)+1 + context.getString(R.string.day)+ context.getString(R.string.qian);
        return result;
    }

    public static void measureView(View child) {
        // An UNSPECIFIED spec lets the view report its natural size, so the measured width and
        // height can be read before layout.
        int size = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        child.measure(size, size);
    }

    /**
     * timestamp is in seconds. The day comparisons use GMT+8, while the HH:mm text uses the
     * default time zone of SimpleDateFormat.
     */
    public static String formatDateTime(long timestamp) {
        TimeZone targetZone = TimeZone.getTimeZone("GMT+08");
        Calendar current = Calendar.getInstance();
        Calendar msgDate = Calendar.getInstance();
        current.setTimeZone(targetZone);
        msgDate.setTimeZone(targetZone);
        msgDate.setTimeInMillis(Long.valueOf(timestamp) * 1000L);
        Date date = new Date(Long.valueOf(timestamp) * 1000L);
        String str = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        long diff = current.getTimeInMillis() / 1000 - timestamp;
        // Within the last hour the result is minutes ago, with a minimum of 1.
        if (diff < 3600) {
            if (diff / 60 == 0) {
                str = "1分钟前";
            } else {
                str = diff / 60 + "分钟前";
            }
            return str;
        }
        // Same day gives only HH:mm, the previous day gives "昨天 HH:mm", and anything older gives
        // month and day, e.g. "3月5日 14:20". MONTH is 0-based, hence the +1.
        if (current.get(Calendar.YEAR) != msgDate.get(Calendar.YEAR) || current.get(Calendar.MONTH) != msgDate.get(Calendar.MONTH) || current.get(Calendar.DAY_OF_MONTH) != msgDate.get(Calendar.DAY_OF_MONTH)) {
            // Calendar.add rolls across month and year boundaries, so on the 1st of January this
            // compares against the 31st of December of the previous year.
            current.add(Calendar.DATE, -1);
            if (current.get(Calendar.YEAR) == msgDate.get(Calendar.YEAR) && current.get(Calendar.MONTH) == msgDate.get(Calendar.MONTH) && current.get(Calendar.DAY_OF_MONTH) == msgDate.get(Calendar.DAY_OF_MONTH)) {
                str = "昨天 " + str;
                return str;
            }
            str = (msgDate.get(Calendar.MONTH) + 1) + "月" + msgDate.get(Calendar.DAY_OF_MONTH) + "日 " + str;
        }
        return str;
    }

    /**
     * 保存图片到相册
     */
    public static void saveBitmap(final Bitmap bmp, final Context context) {
        try {
            if (bmp != null) {
                File dir;
                // Without external storage, the image goes into a "Pictures" folder under the
                // app's internal files dir.
                if (AppContext.isExternalStorageAvailable())
                    dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                else
                    dir = new File(context.getFilesDir(), "Pictures");
                String fileName = System.currentTimeMillis() + ".jpg";
                File file = new File(dir, fileName);
                FileHelper.saveBitmap(file.getAbsolutePath(), bmp);
                // Also inserts a copy into the system media store, so the image appears in the
                // gallery.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(),
                        fileName, fileName);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dir)));
                ToastUtil.getInstance(context).show(R.string.friendcircle_save_success);
            }
        } catch (FileNotFoundException e) {
            ToastUtil.getInstance(context).show(R.string.friendcircle_save_error);
            e.printStackTrace();
        }
    }

    // 按列数均分，并扣除每列两侧的边距
    public static int computeSpacing(int gapWidth,int horiz,int realHeight){
        // Integer division, e.g. gapWidth 300, horiz 3, realHeight 10 gives (300 - 60) / 3 = 80.
        int spacing = (gapWidth-horiz*2*realHeight)/horiz;
        return spacing;
    }
}
