// Stand-in for skin-support's skin manager (obfuscated name skin.support.a_2): the app has one skin, its own resources.
package skin.support;

/** Holds the skin observers of the app's single skin. */
public class a_2 extends skin.support.b.a {

    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }
}
