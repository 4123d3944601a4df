// Stand-in for the pull-to-refresh library's com.handmark.pulltorefresh.library.internal.FlipLoadingLayout.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** Loading layout with an arrow that points the way to pull. */
public class FlipLoadingLayout extends LoadingLayout {

    public FlipLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation, TypedArray attrs) {
        super(context, mode, orientation, attrs);
        ImageView arrow = new ImageView(context);
        arrow.setImageResource(android.R.drawable.arrow_down_float);
        arrow.setRotation(mode == PullToRefreshBase.Mode.PULL_FROM_END ? 180 : 0);
        addView(arrow);
    }
}
