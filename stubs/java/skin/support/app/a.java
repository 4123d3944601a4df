// Stand-in for skin-support's view inflater (obfuscated name skin.support.app.a).
package skin.support.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;

/** Creates the views of a layout: AppCompat's widgets for framework tags, the app's own classes by name. */
public class a {

    public View a(View parent, String name, Context context, AttributeSet attrs,
                  boolean inheritContext, boolean readAndroidTheme, boolean readAppTheme, boolean wrapContext) {
        View view = null;
        for (Context c = context; c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
            if (c instanceof AppCompatActivity) {
                view = ((AppCompatActivity) c).getDelegate().createView(parent, name, context, attrs);
                break;
            }
        }
        if (view == null && name.indexOf('.') > 0) {
            try {
                view = (View) context.getClassLoader().loadClass(name)
                        .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
            } catch (ReflectiveOperationException e) {
                view = null;
            }
        }
        return view;
    }
}
