/*
 * Lets the adapters ask their owner whether a row item is selected.
 */
package com.garbenor.im.ui.friend;

public interface SelectionChecker{
    public boolean isSelected(Object obj);
}
