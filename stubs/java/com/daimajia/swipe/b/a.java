// Stand-in for the swipe library's adapter interface (obfuscated name com.daimajia.swipe.b.a).
package com.daimajia.swipe.b;

/** An adapter whose rows are swipe layouts. */
public interface a {
    /** Id of the swipe layout in the row at this position. */
    int c(int position);
}
