package com.framework.core;

/**
 * Marker of objects an activity keeps in its plugin list and hands out by type through getPlugins.
 */
public interface BasePlugin {
}
