// Stand-in for the pull-to-refresh library's com.handmark.pulltorefresh.library.PullToRefreshBase (its enums only).
package com.handmark.pulltorefresh.library;

/** The pull directions and scroll orientations of a pull-to-refresh view. */
public abstract class PullToRefreshBase {
    public enum Mode { PULL_FROM_START, PULL_FROM_END, BOTH }

    public enum Orientation { VERTICAL, HORIZONTAL }
}
