/*
 * Gives the drawable resource ids for the checked, unchecked and selected states from the
 * a_2.a().b() chain. The checked and unchecked states fall back to app drawables when that value
 * is not positive.
 */
package com.rensatro.took.media_picker;

import android.support.annotation.DrawableRes;

import com.rensatro.took.R;
import com.bilibili.boxing.model.a_2;

public class MediaPickerIcons {

    @DrawableRes
    public static int getCheckedIcon() {
        int res = a_2.a().b().g();
        // Android resource ids are positive, so 0 or below means no usable id and the app's
        // checked icon is used instead.
        if (res <= 0) {
            res = R.mipmap.icon_picture_checked;
        }
        return res;
    }

    @DrawableRes
    public static int getUncheckedIcon() {
        int res = a_2.a().b().h();
        if (res <= 0) {
            // Same fallback rule as getCheckedIcon, here using the app's unchecked shape drawable.
            res = R.drawable.shape_media_unchecked;
        }
        return res;
    }

    @DrawableRes
    public static int getSelectedIcon() {
        // There is no fallback here, so a zero or negative value is returned unchanged.
        return a_2.a().b().i();
    }
}
