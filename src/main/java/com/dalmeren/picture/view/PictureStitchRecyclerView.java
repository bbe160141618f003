/*
 * A vertical list whose rows each hold a primary item and, optionally, a middle item placed in its
 * own container below it. The public layout-manager and adapter setters are disabled;
 * createEntryAdapter installs a LinearLayoutManager and an EntryAdapter through the superclass and
 * turns off item animations. EntryAdapter inflates a fixed row layout, puts the holders made by
 * the two ItemFactory objects into its containers, binds both at the same position and hides the
 * middle view on the last row. After layout it gives each row a negative bottom margin of half the
 * middle container's height and sizes an empty space to that half.
 */
package com.dalmeren.picture.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalmeren.ui.R;

import java.util.List;

public class PictureStitchRecyclerView extends RecyclerView {

    public PictureStitchRecyclerView(Context context) {
        this(context, null);
    }

    public PictureStitchRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureStitchRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Calls from outside have no effect; createEntryAdapter sets the layout manager through super
     * instead.
     */
    @Deprecated
    @Override
    public void setLayoutManager(LayoutManager layout) {
    }

    /**
     * Calls from outside have no effect; createEntryAdapter sets the adapter through super
     * instead.
     */
    @Deprecated
    @Override
    public void setAdapter(Adapter adapter) {
    }

    /**
     * Returns the installed adapter; the row count comes from primaryFactory, and middleFactory
     * may be null to leave middle containers empty.
     */
    public EntryAdapter createEntryAdapter(@NonNull ItemFactory primaryFactory, @Nullable ItemFactory middleFactory, List<?> primaryList) {
        super.setLayoutManager(new LinearLayoutManager(getContext()));
        EntryAdapter adapter = new EntryAdapter(primaryFactory, middleFactory);
        super.setAdapter(adapter);
        super.setItemAnimator(null);
        return adapter;
    }




    /**
     * Wraps a factory-made view; the constructor rejects null at once, and the adapter sets
     * position before every bind.
     */
    public static class ItemHolder {
        public final View itemView;

        public ItemHolder(View itemView) {
            if (itemView == null) {
                throw new NullPointerException("View can not be null!");
            }
            this.itemView = itemView;
        }

        private int position;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Supplies the row count, creates a holder per row and binds it to a position; only the
     * primary factory's count is consulted.
     */
    public abstract static class ItemFactory<VH extends ItemHolder> {
        public abstract int getCount();
        public abstract VH createViewHolder(ViewGroup parent, int viewType);
        public abstract void bindViewHolder(VH holder, int position);
    }

    public class EntryAdapter extends Adapter<EntryViewHolder> {
        private ItemFactory primaryFactory, middleFactory;

        EntryAdapter(ItemFactory primaryFactory, ItemFactory middleFactory) {
            this.primaryFactory = primaryFactory;
            this.middleFactory = middleFactory;
        }

        @Override
        public int getItemCount() {
            return primaryFactory.getCount();
        }

        @Override
        public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.layout_stitch_entry_item, parent, false);

            EntryViewHolder holder = new EntryViewHolder(itemView);
            holder.container = (ViewGroup) itemView.findViewById(R.id.stitch_entry_container);
            holder.itemContainer = (ViewGroup) itemView.findViewById(R.id.stitch_entry_item_container);
            holder.middleContainer = (ViewGroup) itemView.findViewById(R.id.stitch_entry_middle_container);
            holder.emptySpace = itemView.findViewById(R.id.stitch_entry_empty_space);
            ItemHolder itemHolder = primaryFactory.createViewHolder(parent, viewType);
            // A null holder fails at creation rather than on first bind.
            if (itemHolder == null) {
                throw new NullPointerException("itemViewHolder is null");
            }
            holder.itemHolder = itemHolder;
            holder.itemContainer.addView(itemHolder.itemView);
            if (middleFactory != null) {
                ItemHolder middleHolder = middleFactory.createViewHolder(parent, viewType);
                if (middleHolder == null) {
                    throw new NullPointerException("middleHolder is null");
                }
                holder.middleHolder = middleHolder;
                holder.middleContainer.addView(middleHolder.itemView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final EntryViewHolder holder, final int position) {
            holder.itemHolder.setPosition(position);
            primaryFactory.bindViewHolder(holder.itemHolder, position);
            if (middleFactory != null) {
                holder.middleHolder.setPosition(position);
                middleFactory.bindViewHolder(holder.middleHolder, position);
                // The last row's middle view is made invisible, keeping its space; other rows set
                // it visible again because holders are recycled.
                if (position == primaryFactory.getCount()-1) {
                    holder.middleHolder.itemView.setVisibility(View.INVISIBLE);
                }
                else {
                    holder.middleHolder.itemView.setVisibility(View.VISIBLE);
                }
            }

            // adjust layout_margin
            post(new Runnable() {
                @Override
                public void run() {
                    adjustMargins(holder);
                }
            });
        }

        /**
         * For a middle container 40 pixels tall, the row's bottom margin becomes -20 and the empty
         * space 20 high. The container's layout params must be MarginLayoutParams or the cast
         * throws.
         */
        private void adjustMargins(EntryViewHolder holder) {
            int middleHeight = holder.middleContainer.getHeight();
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
            mlp.bottomMargin = -middleHeight/2;
            holder.container.setLayoutParams(mlp);

            ViewGroup.LayoutParams olp = holder.emptySpace.getLayoutParams();
            olp.height = middleHeight/2;
            holder.emptySpace.setLayoutParams(olp);
        }
    }

    /**
     * Row holder keeping the inflated containers and the two factory holders; middleHolder stays
     * null without a middle factory.
     */
    public class EntryViewHolder extends ViewHolder {

        public ItemHolder itemHolder;
        public ItemHolder middleHolder;
        public ViewGroup container;
        public ViewGroup itemContainer;
        public ViewGroup middleContainer;
        public View emptySpace;

        public EntryViewHolder(View itemView) {
            super(itemView);
        }
    }
}
