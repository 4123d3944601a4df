package com.garbenor.core.plugin;

import com.framework.core.BasePlugin;

/**
 * A plugin registered app-wide with AppContext.addPlugin and found by type with getPlugins.
 */
public interface AppPlugin extends BasePlugin {
}
