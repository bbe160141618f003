/*
 * Lays out every adapter item as a child of one horizontal LinearLayout inside a scroll view. The
 * only reuse is the child at the same position. populate rebuilds the children whenever the
 * adapter is set or notifies its observer, and it attaches click handlers that forward to the item
 * click listener.
 */
package com.dalmeren.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向滚动的列表：适配器的每一项从左到右排开，数据变化时重建
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout container;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The scroll view's single child, which holds all item views.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering the old adapter stops it from repopulating this view later.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    /**
     * 点击回调里parent为null，其余参数同AdapterView
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void populate() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The existing child at index i is offered to getView as the convertView.
            View old = i < container.getChildCount() ? container.getChildAt(i) : null;
            View view = adapter.getView(i, old, container);
            // A different view replaces the old one at the same index, so child order stays equal
            // to adapter positions.
            if (view != old) {
                if (old != null) {
                    container.removeViewAt(i);
                }
                container.addView(view, i);
            }
            final int position = i;
            // The handler is reset on each pass and reads itemClickListener at click time, so a
            // listener set after setAdapter still works.
            view.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
                }
            });
        }
        // Children left over from a longer previous list are removed from the end.
        while (container.getChildCount() > count) {
            container.removeViewAt(count);
        }
    }
}
