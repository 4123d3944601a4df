/*
 * Adds equal gaps around RecyclerView items under GridLayoutManager or StaggeredGridLayoutManager;
 * any other layout counts as one span at index 0. Every item gets a top gap, horizontal spacing is
 * split by span index, and items in the last row also get a bottom gap. For grids, the last-row
 * size is cached in lastRowCount. It is recomputed on position 0 or when the item count changes. A
 * change seen at a later position posts invalidateItemDecorations, so rows laid out earlier get
 * fresh offsets.
 */
package com.rensatro.took.media_picker;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * -1 never equals a real count, so the first grid item always triggers the last-row scan.
     */
    private int lastItemCount = -1;
    private int lastRowCount;
    private int spanCount;
    /**
     * One column's share of the spacing, by integer division: spacing 10 over 3 spans gives 3.
     */
    private int spacingPerSpan;
    private int spacing;

    public SpacesItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        // A spanCount of 0 throws ArithmeticException here.
        spacingPerSpan = spacing / spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, final RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int spanSize = 1;
        int spanIndex = 0;
        int itemCount = state.getItemCount();
        int position = layoutParams.getViewLayoutPosition();
        if (layoutParams instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) layoutParams;
            spanSize = lp.getSpanSize();
            spanIndex = lp.getSpanIndex();
            // The scan is skipped for one-span grids; their bottom gap comes from the itemCount -
            // 1 check below.
            if ((position == 0 || lastItemCount != itemCount) && spanCount > 1) {
                int lastRowCount = 0;
                // Walks the last spanCount positions and restarts the count at each span index 0.
                // With 7 items in 3 spans, positions 4, 5 and 6 have indices 1, 2 and 0, so
                // lastRowCount ends at 1.
                for (int i = itemCount - spanCount; i < itemCount; i++) {
                    if (((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanIndex(i, spanCount) == 0) {
                        lastRowCount = 1;
                    } else {
                        lastRowCount++;
                    }
                }
                this.lastRowCount = lastRowCount;
                if (lastItemCount != itemCount) {
                    lastItemCount = itemCount;
                    if (position != 0) {
                        // Offsets already given to earlier rows used the old count. Posting defers
                        // the invalidation until the current layout pass ends.
                        parent.post(new Runnable() {
                            @Override
                            public void run() {
                                parent.invalidateItemDecorations();
                            }
                        });
                    }
                }
            }
        } else if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            spanSize = ((StaggeredGridLayoutManager.LayoutParams) layoutParams).isFullSpan() ? spanCount : 1;
            spanIndex = ((StaggeredGridLayoutManager.LayoutParams) layoutParams).getSpanIndex();
        }

        // Span data out of range leaves outRect unchanged.
        if (spanSize < 1
                || spanIndex < 0
                || spanSize > this.spanCount) {
            return;
        }
        //column
        outRect.left = this.spacing - spanIndex * spacingPerSpan;
        outRect.right = (spanIndex + spanSize - 1) * spacingPerSpan + spacingPerSpan;
        //row
        if (spanCount == 1 && position == itemCount - 1) {
            // A single column has one item per row, so only the final position closes with a
            // bottom gap.
            outRect.bottom = this.spacing;
        } else if (position >= itemCount - lastRowCount && position < itemCount) {
            // Grid items among the last lastRowCount positions get the closing gap. Staggered
            // layouts never update lastRowCount, so it stays 0 there unless a grid set it first.
            outRect.bottom = this.spacing;
        }
        // Every item gets a top gap, so adjacent rows sit spacing apart.
        outRect.top = this.spacing;
    }
}
