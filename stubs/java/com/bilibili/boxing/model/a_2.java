// Stand-in for the boxing media picker's config holder (obfuscated name com.bilibili.boxing.model.a_2).
package com.bilibili.boxing.model;

import com.bilibili.boxing.model.config.BoxingConfig;

/** Holds the config of the running picker. */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private BoxingConfig config = new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG);

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(BoxingConfig config) {
        this.config = config;
    }

    public BoxingConfig b() {
        return config;
    }
}
