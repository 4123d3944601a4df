/*
 * A ListView that measures to the full height of all its rows instead of a viewport, so every
 * comment row is laid out and the list itself never scrolls.
 */
package com.rensatro.took.friendcircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 朋友圈评论列表，覆写onMeasure使其全部展开
 */

public class CommentListView extends ListView {

    public CommentListView(Context context) {
        super(context);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in its top two bits, so the size is shifted right by two to
        // fit the size field; AT_MOST with this bound lets the list grow as tall as its rows need.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
