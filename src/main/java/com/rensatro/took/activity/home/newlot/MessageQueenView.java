package com.rensatro.took.activity.home.newlot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of message lines: each new line goes to the bottom, and the oldest drops off once
 * the column holds its maximum.
 */
public class MessageQueenView extends LinearLayout {

    private static final int MAX_MESSAGES = 5;

    public MessageQueenView(Context context) {
        this(context, null);
    }

    public MessageQueenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addMessageView(View messageView) {
        while (getChildCount() >= MAX_MESSAGES) {
            removeViewAt(0);
        }
        addView(messageView);
    }
}
