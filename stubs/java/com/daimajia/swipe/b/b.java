// Stand-in for the swipe library's item-manager interface (obfuscated name com.daimajia.swipe.b.b); the app calls none of its members.
package com.daimajia.swipe.b;

/** An adapter that manages which of its swipe rows are open. */
public interface b {
}
