/*
 * RecyclerView decoration that inserts the same horizontal gap on both sides of every item.
 */
package com.dalmeren.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    public SpacesItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Top and bottom offsets are left untouched, so only horizontal space changes.
        outRect.left = outRect.right = spacing;
    }
}
