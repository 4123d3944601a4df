/*
 * Lets the user supply a video for a chat message, either by recording one or by picking one from
 * the gallery, and passes the resulting file path and duration to deliver. launch shows a menu.
 * Recording goes through capture under captureRequestCode; picking goes through the Boxing picker
 * under requestCode. handleResult routes each result by which code came back. A capture result
 * with no Uri falls back to the newest row in MediaStore; a result with a Uri goes to
 * handleIntent, which resolves document Uris, content Uris and plain file paths.
 */
package com.rensatro.took.im.msgview.video;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.rensatro.took.R;
import com.rensatro.took.media_picker.MediaPickerActivity;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.VideoMedia;
import com.garbenor.common.menu.MenuAdapter;
import com.garbenor.common.menu.MenuItem2;
import com.garbenor.im.video.VideoLinkLauncher;
import com.garbenor.im.ui.ChatConfig;

import java.util.ArrayList;

public class VideoLauncher extends VideoLinkLauncher {

    public VideoLauncher(int requestCode) {
        super(requestCode);
    }

    @Override
    protected void launch(final Activity activity) {
        // The menu appears only when mode is 0; for any other mode, launch does nothing here.
        if (mode == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            MenuAdapter adapter = new MenuAdapter(activity);
            adapter.addItem(new MenuItem2(0, R.string.shoot_video));
            adapter.addItem(new MenuItem2(1, R.string.choose_from_album));
            adapter.addItem(new MenuItem2(2, R.string.cancel));
            // which is the clicked position in the adapter: 0 records, 1 opens the album, and 2
            // (cancel) has no branch, so nothing is started.
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        capture(activity);
                    } else if (which == 1) {
                        // Opens Boxing in video mode, hosted by MediaPickerActivity; the selection
                        // returns under requestCode and is read with Boxing.getResult in
                        // handleResult.
                        Boxing.of(new BoxingConfig(BoxingConfig.Mode.VIDEO).d(R.mipmap.ic_video_play))
                                .withIntent(activity, MediaPickerActivity.class)
                                .start(activity, requestCode);
                    }
                }
            });
            builder.show();
        }
    }

    //自定义录制
    @Override
    public void capture(Activity activity) {
        // When no custom capture activity is configured, the system camera intent is used.
        if (ChatConfig.captureActivityClass == null) {
            try {//default
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // An EXTRA_VIDEO_QUALITY of 0 requests low quality, and EXTRA_DURATION_LIMIT is in
                // seconds, so recordings are capped at 15 seconds.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
                activity.startActivityForResult(intent, captureRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                activity.startActivityForResult(new Intent(activity, ChatConfig.captureActivityClass),
                        captureRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void handleResult(Activity activity, int requestCode, Intent data) {
        if (requestCode == captureRequestCode) {
            // With no returned Uri, the most recently added video (DATE_ADDED DESC) is taken to be
            // the clip just recorded; an empty or null cursor delivers nothing.
            if (data == null || data.getData() == null) {//录制
                String[] columns = {MediaStore.Images.Media.DATA,
                        MediaStore.Video.Media.DURATION};
                Cursor cursor = activity.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                        null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    String data2 = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    deliver(data2, duration);
                }
            } else {//选择
                handleIntent(data);
            }
        } else if (requestCode == this.requestCode) {//选择
            // The picker may return several items; each VideoMedia is delivered separately, any
            // other media type is skipped, and a null result delivers nothing.
            ArrayList<BaseMedia> medias = Boxing.getResult(data);
            if (medias != null) {
                for (BaseMedia media : medias) {
                    if (media instanceof VideoMedia) {
                        deliver(media.getPath(), ((VideoMedia) media).e());
                    }
                }
            }
        }

    }

    @Override
    protected void handleIntent(Intent data) {
        // From KitKat on, a data string containing "document" is treated as a documents-provider
        // Uri, which takes two lookups: first the document id, then the video row with that id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && data.getDataString().contains("document")) {
            try {
                Uri imageUri = data.getData();
                imageUri.toString();
                CursorLoader loader;
                loader = new CursorLoader(activity, imageUri, null, null, null, null);
                Cursor cursor = loader.loadInBackground();
                // the media id is the last part of the document id
                String document_id = null;
                if (cursor != null && cursor.moveToFirst()) {
                    String columns[] = cursor.getColumnNames();
                    for (String s : columns) {
                        if ("document_id".equals(s)) {
                            // Only the text after the last colon is kept, so an id of "video:42"
                            // yields "42", and an id with no colon is used whole.
                            String[] idParts = String.valueOf(cursor.getString(cursor.getColumnIndex("document_id")))
                                    .split(":");
                            document_id = idParts[idParts.length - 1];
                            break;
                        }
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }

                // If no document_id column was found, String.valueOf(null) makes the query look
                // for the id "null".
                loader = new CursorLoader(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                        MediaStore.Images.Media._ID + " = ?", new String[]{String.valueOf(document_id)}, null);
                cursor = loader.loadInBackground();
                if (cursor != null && cursor.moveToFirst()) {
                    String data2 = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    deliver(data2, duration);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String dataString = data.getDataString();
            String[] parts = dataString.split("//");
            String selectMediaPath = Uri.decode(parts[1]);
            // For content Uris, the path and duration are read directly from the Uri's own row.
            if (dataString.contains("content")) {
                try {
                    Uri uri = data.getData();
                    Cursor cursor = activity.managedQuery(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String data2 = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        deliver(data2, duration);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // For file paths, the path is matched against the DATA column only to find the
                // duration; if the file has no row, the duration stays 0 and the path is still
                // delivered.
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String where = MediaStore.Video.Media.DATA + " = ?";
                Cursor cursor = activity.managedQuery(uri, null, where, new String[]{selectMediaPath}, null);

                long duration = 0;
                if (cursor != null && cursor.moveToFirst()) {
                    duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                }
                deliver(selectMediaPath, duration);
            }
        }
    }
}
