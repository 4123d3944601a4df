// Stand-in for skin-support's log helper (obfuscated name skin.support.c.b).
package skin.support.c;

import android.util.Log;

/** Debug log of the skin support. */
public class b {
    public static void a(String msg) {
        Log.d("skin-support", msg);
    }
}
