package com.rensatro.took.view.wheel.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Wheel rows for an array of items, each shown by its toString.
 */
public class ArrayWheelAdapter<T> extends ArrayAdapter<T> {

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
    }
}
