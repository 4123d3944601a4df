// Stand-in for afinal's net.tsz.afinal.FinalActivity: view injection of annotated fields (static helpers only).
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

/** Fills fields marked with {@link net.tsz.afinal.a.a.c} or {@link ViewInject} from a view tree and sets their handlers. */
public class FinalActivity {

    public static void a(Activity activity) {
        a(activity, activity.getWindow().getDecorView());
    }

    public static void initInjectedView(Activity activity) {
        a(activity);
    }

    public static void initInjectedView(Object holder, View root) {
        a(holder, root);
    }

    public static void a(Object holder, View root) {
        // This walks superclasses up to the first android.* class, so fields declared in a base
        // class are filled too; afinal reads only the holder class's own declared fields.
        for (Class<?> cls = holder.getClass(); cls != null && !cls.getName().startsWith("android."); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                net.tsz.afinal.a.a.c c = field.getAnnotation(net.tsz.afinal.a.a.c.class);
                ViewInject vi = field.getAnnotation(ViewInject.class);
                if (c != null) {
                    inject(holder, root, field, c.a(), c.c(), c.e());
                } else if (vi != null) {
                    inject(holder, root, field, vi.id(), vi.click(), "");
                }
            }
        }
    }

    private static void inject(final Object holder, View root, Field field, int id, String click, String itemClick) {
        View view = root.findViewById(id);
        try {
            field.setAccessible(true);
            field.set(holder, view);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (view == null) {
            return;
        }
        if (click.length() > 0) {
            final Method m = find(holder.getClass(), click, View.class);
            view.setOnClickListener(v -> call(m, holder, v));
        }
        if (itemClick.length() > 0 && view instanceof AdapterView) {
            final Method m = find(holder.getClass(), itemClick, AdapterView.class, View.class, int.class, long.class);
            ((AdapterView<?>) view).setOnItemClickListener((parent, v, position, rowId) -> call(m, holder, parent, v, position, rowId));
        }
    }

    private static Method find(Class<?> cls, String name, Class<?>... types) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new IllegalStateException("no method " + name + " in " + cls.getName());
    }

    private static void call(Method m, Object holder, Object... args) {
        try {
            m.invoke(holder, args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
    }
}
