/*
 * Horizontal RecyclerView strip of frames, with a blank spacer item at each end. Each spacer is
 * half the screen width less sidePadding, so the first and last frames can scroll to the middle.
 * Frames are fixedWidth wide, or 16:9 of their height when fixedWidth is 0. Bitmap entries are
 * shown centre-cropped; any other entry gets a white background. updateLayout resizes every item
 * by rebinding.
 */
package com.dalmeren.view.framewall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FrameWallBgView extends RecyclerView {

    private BgAdapter adapter;

    /**
     * Frames at adapter positions 1 to size; adapter positions are shifted by one for the leading
     * spacer.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * 0 means frame width is derived from height at 16:9.
     */
    private int fixedWidth = 0;
    /**
     * Subtracted from the screen width before halving for spacer width.
     */
    private int sidePadding = 0;

    public FrameWallBgView(Context context) {
        this(context, null);
    }

    public int getCount() {
        return items.size();
    }

    public FrameWallBgView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameWallBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        adapter = new BgAdapter();
        setAdapter(adapter);
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setAnimation(null);
    }

    /**
     * Views get the new sizes when notifyDataSetChanged rebinds them, as bind reapplies the
     * layout params to recycled holders too.
     */
    public void updateLayout(int width, int sidePadding) {
        this.fixedWidth = width;
        this.sidePadding = sidePadding;
        adapter.notifyDataSetChanged();
    }

    class BgAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // Two extra items for the spacers, so an empty list still has 2.
            return items.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The first and last positions are spacers (type 1); all others are frames (type 2).
            if (position == 0 || position == getItemCount() - 1) {
                return 1;
            }
            return 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (viewType == 1) {
                // Example: screen 1080 wide with sidePadding 40 gives spacers 520 wide.
                lp.width = (getContext().getResources().getDisplayMetrics().widthPixels - sidePadding) / 2;
            } else {
                // Height comes from the params set at creation. Example: 180 high gives 320 wide.
                lp.width = fixedWidth != 0 ? fixedWidth : lp.height * 16 / 9;
            }
            holder.itemView.setLayoutParams(lp);
            if (viewType == 2) {
                ContentViewHolder contentHolder = (ContentViewHolder)holder;
                // Shifted by one for the leading spacer.
                Object object = items.get(position - 1);
                if(object instanceof Bitmap){
                    contentHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    contentHolder.image.setImageBitmap((Bitmap)object);
                }else{
                    contentHolder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    contentHolder.image.setBackgroundColor(Color.WHITE);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == 1) {
                View view = new View(parent.getContext());
                int width = parent.getContext().getResources().getDisplayMetrics().widthPixels;
                width = width - sidePadding;
                // Spacers and frames take the strip's measured height at the moment they are
                // created.
                int height = getMeasuredHeight();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width / 2, height);
                view.setLayoutParams(params);
                viewHolder = new EmptyViewHolder(view);
            } else if (viewType == 2) {
                ImageView image = new ImageView(parent.getContext());
                image.setImageResource(0);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int height = getMeasuredHeight();
                // Same 16:9 rule as in bind, so new holders start at the size bind will give them.
                int width = height * 16 / 9;
                if (fixedWidth != 0) {
                    width = fixedWidth;
                }
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
                image.setLayoutParams(params);
                ContentViewHolder viewHold = new ContentViewHolder(image);
                viewHold.image = image;
                viewHolder = viewHold;
            }
            return viewHolder;
        }
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ContentViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
