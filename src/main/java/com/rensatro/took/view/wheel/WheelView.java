package com.rensatro.took.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker column: a list of rows of which one, the current item, is checked; tapping a row makes
 * it current and tells the changing listeners.
 */
public class WheelView extends ListView implements AdapterView.OnItemClickListener {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private int currentItem;
    private int visibleItems = 5;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(this);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /** The current item goes back to the first row of the new adapter. */
    public void setViewAdapter(ListAdapter adapter) {
        setAdapter(adapter);
        currentItem = 0;
        showCurrent();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, adapter.getCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            showCurrent();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        } else {
            showCurrent();
        }
    }

    private void showCurrent() {
        if (getAdapter() != null && getAdapter().getCount() > 0) {
            setItemChecked(currentItem, true);
            setSelection(Math.max(0, currentItem - visibleItems / 2));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setCurrentItem(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a fixed height the column shows visibleItems rows.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getChildCount() > 0) {
            setMeasuredDimension(getMeasuredWidth(), getChildAt(0).getMeasuredHeight() * visibleItems);
        }
    }
}
