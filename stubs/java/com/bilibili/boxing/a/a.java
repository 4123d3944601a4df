// Stand-in for the boxing media picker's load callback (obfuscated name com.bilibili.boxing.a.a).
package com.bilibili.boxing.a;

/** Told when a full-size image has loaded or failed. */
public interface a {
    void a();

    void a(Throwable t);
}
