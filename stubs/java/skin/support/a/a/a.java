// Stand-in for skin-support's skin resources (obfuscated name skin.support.a.a.a): values of the app's one skin.
package skin.support.a.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/** Colours and drawables of the current skin, which is the running application's own resources. */
public class a {

    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    private static Context app() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public int a(int colorId) {
        return ContextCompat.getColor(app(), colorId);
    }

    public Drawable b(int drawableId) {
        return ContextCompat.getDrawable(app(), drawableId);
    }

    public Drawable c(int mipmapId) {
        return ContextCompat.getDrawable(app(), mipmapId);
    }
}
