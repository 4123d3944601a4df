package com.garbenor.core.plugin;

/**
 * An app-wide plugin that is consulted or told about something.
 */
public interface BaseListener extends AppPlugin {
}
