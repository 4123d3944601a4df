// Stand-in for skin-support's theme helper (obfuscated name skin.support.widget.j): theme resource ids.
package skin.support.widget;

import android.content.Context;
import android.content.res.TypedArray;

/** Resource ids that the activity theme gives for the skinned window attributes. */
public class j {

    public static int b(Context context) {
        return themeResId(context, android.support.v7.appcompat.R.attr.colorPrimaryDark);
    }

    public static int d(Context context) {
        return themeResId(context, android.R.attr.statusBarColor);
    }

    public static int e(Context context) {
        return themeResId(context, android.R.attr.windowBackground);
    }

    private static int themeResId(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        int id = a.getResourceId(0, 0);
        a.recycle();
        return id;
    }
}
