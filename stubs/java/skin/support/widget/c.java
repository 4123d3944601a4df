// Stand-in for skin-support's widget helper (obfuscated name skin.support.widget.c): resource id check.
package skin.support.widget;

/** Resource id checks of the skin widgets. */
public class c {
    /** The id when it names an app resource the skin can supply, else 0. */
    public static int b(int resId) {
        return (resId >>> 24) == 0x7f ? resId : 0;
    }
}
