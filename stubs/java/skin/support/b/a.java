// Stand-in for skin-support's skin observable (obfuscated name skin.support.b.a).
package skin.support.b;

import java.util.ArrayList;
import java.util.List;

/** Keeps the observers that are told when the skin changes. */
public class a {

    private final List<b> observers = new ArrayList<>();

    public synchronized void a(b observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void b(b observer) {
        observers.remove(observer);
    }
}
