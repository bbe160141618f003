/*
 * Drives RecyclerView item dragging through ItemTouchHelper. Drags start on long press; grids move
 * in four directions and lists only left and right, and swipe flags are zero in both cases.
 * Accepted moves and swipes go to an ItemMoveListener by adapter position. Holders that implement
 * ItemDragListener hear when a drag starts and ends, and a swiped item fades with distance and has
 * its alpha restored on release.
 */
package com.dalmeren.view.dragview;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private ItemMoveListener listener;

    /**
     * Full opacity; restored in clearView and used as the starting point of the swipe fade.
     */
    private float baseAlpha = 1;

    public ItemTouchHelperCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores opacity after a swipe fade before the holder is told the drag ended.
        viewHolder.itemView.setAlpha(baseAlpha);
        if (viewHolder instanceof ItemDragListener) {
            ((ItemDragListener) viewHolder).onDragEnd();
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //具体可以参照ItemTouchHelper.Callback官方文档或者源码。
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int dragFlags, swipeFlags;
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            // 如果是GridView，Spanned GridView等类似布局。上下左右都可以拖动。
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            // 不需要考虑侧滑。
            swipeFlags = 0;
        } else {
            // 如果是LinearLayoutManager或者ListView。
            // dragFlags参照官方文档前面for value of dragging
            // swipeFlags参照官方文档后面的for view removed in case of swiping
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        }
        //这里makeMovementFlags封装到一起了。
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Opacity falls linearly with swipe distance: dX 270 on a 540-wide item gives 0.5.
            float alpha = baseAlpha - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Drags and idle drawing use the helper's default translation.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items of different view types never swap; returning false leaves the dragged item in
        // place.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // 成功移动时回调的方法
        listener.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        // The listener's boolean is ignored; true tells the helper the move happened.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state, drag or swipe, counts as a drag start.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemDragListener) {
                ((ItemDragListener) viewHolder).onDragStart();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press starts a drag with no separate handle.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    /**
     * Passes the swiped holder's adapter position to the listener for removal.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // 侧滑移除时回调的方法
        listener.removeItem(viewHolder.getAdapterPosition());
    }
}
