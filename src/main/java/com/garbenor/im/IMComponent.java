package com.garbenor.im;

/**
 * Marks a part of the IM library that plugs into it (see ServiceComponent).
 */
public interface IMComponent {
}
