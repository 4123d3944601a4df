// Stand-in for skin-support's skinnable-view interface (obfuscated name skin.support.widget.g).
package skin.support.widget;

/** A view that applies the current skin to itself. */
public interface g {
    void a();
}
