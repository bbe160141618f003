/*
 * Adds equal gaps around items in a staggered grid. The spacing is converted from dp once, and
 * each item's left and right insets are split by column so that every gap between columns matches
 * the outer edges. Every item gets bottom spacing, and only items in the first row get top
 * spacing.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.View;

/**
 * 瀑布流的间隔：每列左右和每行底部留出spacing（dp），首行顶部也留出
 */
public class StaggeredDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int spanCount;

    public StaggeredDividerItemDecoration(Context context, float spacingDp, int spanCount) {
        this.spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, context.getResources().getDisplayMetrics());
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // position % spanCount is only a fallback; a staggered layout may not place items in
        // order, so its span index replaces it when available.
        int column = position % spanCount;
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }
        // With 12px spacing and 3 columns: column 0 gets 12 left and 4 right, column 1 gets 8 and
        // 8, column 2 gets 4 and 12. Each gap between columns (4+8, 8+4) and each outer edge is
        // then 12.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        // Only the first spanCount adapter positions get top spacing.
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
