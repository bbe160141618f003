/*
 * Shows AV covers in a horizontal list whose items can be long-pressed and dragged to change their
 * order. initView builds the list view, then setData creates a CoverImageAdapter and attaches
 * itemMoveListener. The listener swaps or removes entries in the adapter's list and notifies the
 * adapter, so the rows move to match the data.
 */
package com.dalmeren.dissolvekge.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.dalmeren.dissolvekge.adapter.CoverImageAdapter;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.subviews.BaseView;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import java.util.Collections;
import java.util.List;

public class PlayInOrderFragment extends BaseView {

    private SwipeRecyclerView recyclerView;
    /**
     * Null until setData receives a non-empty list; the move listener works through it.
     */
    private CoverImageAdapter coverAdapter;

    public PlayInOrderFragment(@NonNull Context context) {
        super(context);
    }

    public void setData(List<AV> avlist){
        // With a null or empty list no adapter is set, coverAdapter stays null, and the move listener
        // is never attached.
        if(CommUtil.isEmpty(avlist)){
            return;
        }

        CoverImageAdapter adapter = new CoverImageAdapter(avlist);
        // recyclerView must already have been set by initView, or this line throws.
        recyclerView.setAdapter(adapter);

        // The move listener works through coverAdapter, so it must point at the adapter currently
        // shown.
        coverAdapter = adapter;

        recyclerView.setOnItemMoveListener(itemMoveListener);
    }

    @Override
    protected void initView(final Context context){
        inflate(context, R.layout.fragment_play_in_order, this);

        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        // Horizontal, so covers sit side by side and dragging reorders them left to right.
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        recyclerView.setLongPressDragEnabled(true); // 长按拖拽
    }

    /**
     * Move listener.
     */
    OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Item被拖拽时，交换数据，并更新adapter。
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            // Example: dragging the item at 1 onto 2 swaps entries 1 and 2 in the adapter's list,
            // then notifyItemMoved(1, 2) moves just that row rather than redrawing the whole list.
            Collections.swap(coverAdapter.getAvs(), fromPosition, toPosition);
            coverAdapter.notifyItemMoved(fromPosition, toPosition);
            // Returning true reports the move as done.
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            int adapterPosition = srcHolder.getAdapterPosition();
            // The entry is removed from the data first, so the adapter's count already matches
            // when notifyItemRemoved runs.
            coverAdapter.getAvs().remove(adapterPosition);
            coverAdapter.notifyItemRemoved(adapterPosition);
        }
    };

}
