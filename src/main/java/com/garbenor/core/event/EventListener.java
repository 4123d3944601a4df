package com.garbenor.core.event;

/**
 * A listener that AppContext hands out by type with getListeners.
 */
public interface EventListener {
}
