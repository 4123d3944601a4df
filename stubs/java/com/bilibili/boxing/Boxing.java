// Stand-in for the boxing media picker's com.bilibili.boxing.Boxing: starts the picker and reads its result.
package com.bilibili.boxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.io.File;
import java.util.ArrayList;

/** Starts a picker activity with a config and hands back the media it returned. */
public class Boxing {
    static final String EXTRA_CONFIG = "com.bilibili.boxing.config";
    static final String EXTRA_SELECTED = "com.bilibili.boxing.selected";
    static final String EXTRA_RESULT = "com.bilibili.boxing.result";

    private static File mediaFolder;

    private final BoxingConfig config;
    private Intent intent;

    private Boxing(BoxingConfig config) {
        this.config = config;
    }

    /** Sets the device folder whose pictures and videos the picker lists (default: DCIM). */
    public static void setMediaFolder(String path) {
        mediaFolder = new File(path);
    }

    public static File getMediaFolder() {
        return mediaFolder != null ? mediaFolder : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    public static Boxing of(BoxingConfig config) {
        return new Boxing(config);
    }

    public Boxing withIntent(Context context, Class<?> pickerClass) {
        intent = new Intent(context, pickerClass);
        intent.putExtra(EXTRA_CONFIG, config);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static ArrayList<BaseMedia> getResult(Intent data) {
        return data == null ? null : data.<BaseMedia>getParcelableArrayListExtra(EXTRA_RESULT);
    }
}
