// Stand-in for skin-support's background helper (obfuscated name skin.support.widget.a).
package skin.support.widget;

import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/** Remembers a view's background resource and sets it again from the current skin. */
public class a {

    private final View view;
    private int backgroundResId;

    public a(View view) {
        this.view = view;
    }

    public void a(AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = view.getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.background}, defStyleAttr, 0);
        backgroundResId = ta.getResourceId(0, 0);
        ta.recycle();
    }

    public void a(int resId) {
        backgroundResId = resId;
    }

    public void a() {
        if (c.b(backgroundResId) != 0) {
            ViewCompat.setBackground(view, skin.support.a.a.a.a().b(backgroundResId));
        }
    }
}
