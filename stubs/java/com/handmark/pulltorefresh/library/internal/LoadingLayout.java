// Stand-in for the pull-to-refresh library's com.handmark.pulltorefresh.library.internal.LoadingLayout.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** The header or footer shown while a list is pulled: holds the pull indicator. */
public abstract class LoadingLayout extends LinearLayout {
    protected final PullToRefreshBase.Mode mode;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation, TypedArray attrs) {
        super(context);
        this.mode = mode;
        setOrientation(orientation == PullToRefreshBase.Orientation.VERTICAL ? HORIZONTAL : VERTICAL);
        setGravity(Gravity.CENTER);
    }
}
