// Stand-in for skin-support's skin observer interface (obfuscated name skin.support.b.b).
package skin.support.b;

/** Told to apply the skin again. */
public interface b {
    void updateSkin(a observable, Object arg);
}
