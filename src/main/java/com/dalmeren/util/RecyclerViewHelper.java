/*
 * Wraps one RecyclerView and starts a smooth scroll that leaves the target item aligned with the
 * list's start edge.
 */
package com.dalmeren.util;

import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * 让RecyclerView平滑滚动到某一项，并把这一项停在列表开头
 */
public class RecyclerViewHelper {

    private final RecyclerView recyclerView;

    public RecyclerViewHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void scrollToPosition(int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null || position < 0) {
            return;
        }
        // SNAP_TO_START on both axes aligns the item's leading edge with the list's leading edge,
        // whatever the layout manager's orientation.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        // A new scroller is built for each call. Starting it stops any smooth scroll that is
        // already running.
        layoutManager.startSmoothScroll(scroller);
    }
}
