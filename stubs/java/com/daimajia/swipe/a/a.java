// Stand-in for the swipe library's item manager (obfuscated name com.daimajia.swipe.a.a).
package com.daimajia.swipe.a;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Keeps the swipe layouts of an adapter's rows so they can be closed together. */
public class a {
    private final com.daimajia.swipe.b.a adapter;
    private final Set<SwipeLayout> layouts = Collections.newSetFromMap(new WeakHashMap<>());

    public a(com.daimajia.swipe.b.a adapter) {
        this.adapter = adapter;
    }

    /** A new row view. */
    public void a(View convertView, int position) {
        SwipeLayout layout = (SwipeLayout) convertView.findViewById(adapter.c(position));
        if (layout != null) {
            layouts.add(layout);
        }
    }

    /** A recycled row view now showing another position. */
    public void b(View convertView, int position) {
        a(convertView, position);
    }

    /** Closes every open row. */
    public void a() {
        for (SwipeLayout layout : layouts) {
            layout.close();
        }
    }
}
