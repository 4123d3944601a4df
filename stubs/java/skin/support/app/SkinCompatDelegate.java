// Stand-in for skin-support's skin.support.app.SkinCompatDelegate: inflater factory that tracks skinnable views.
package skin.support.app;

import android.content.Context;
import android.support.v4.view.LayoutInflaterFactory;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import skin.support.widget.g;

/** Inflates an activity's views and applies the skin to the skinnable ones. */
public class SkinCompatDelegate implements LayoutInflaterFactory {

    private final skin.support.app.a inflater = new skin.support.app.a();
    private final List<WeakReference<g>> skinViews = new ArrayList<>();

    public static SkinCompatDelegate a(Context context) {
        return new SkinCompatDelegate();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = inflater.a(parent, name, context, attrs, false, true, true, false);
        if (view instanceof g) {
            skinViews.add(new WeakReference<>((g) view));
        }
        return view;
    }

    public void a() {
        for (WeakReference<g> ref : skinViews) {
            g view = ref.get();
            if (view != null) {
                view.a();
            }
        }
    }
}
