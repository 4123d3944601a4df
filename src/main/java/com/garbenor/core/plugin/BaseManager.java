package com.garbenor.core.plugin;

/**
 * A process-wide manager, reached through its getInstance.
 */
public interface BaseManager {
}
