/*
 * Lays out a horizontal strip of video thumbnails between two spacer cells. Position 0 is a header
 * whose width is half the screen minus 55 dp, and the last position is a footer half the screen
 * wide. Bitmaps are therefore offset by one: with 3 bitmaps there are 5 items, positions 1–3 show
 * bitmaps 0–2, and position 4 is the footer. Each thumbnail is sized to a 40 dp square.
 */
package com.dalmeren.component.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalmeren.ui.R;
import com.dalmeren.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoPreviewAdapter extends RecyclerView.Adapter {

    private Context context;
    private int screenWidth;
    private List<Bitmap> bitmaps = new ArrayList<>();

    public VideoPreviewAdapter(Context context) {
        this.context = context;
        screenWidth = getScreenWidth(context);
    }

    /**
     * Each addition refreshes the whole list, which also moves the footer one place later.
     */
    public void addBitmap(Bitmap bitmap) {
        bitmaps.add(bitmap);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The two extra items are the spacers, so even with no bitmaps there is a header at 0 and
        // a footer at 1.
        return bitmaps.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1001;
        } else if (position == (getItemCount() - 1)) {
            return 1003;
        } else {
            return 1002;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spacers need no binding, because their width was fixed when they were created.
        if (1002 == getItemViewType(position)) {
            Bitmap bitmap = bitmaps.get(position - 1);
            ImageView imageView = ((ThumbViewHolder) holder).thumbImage;

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Width and height are set to 40 dp on each bind, overriding the size given in the
            // thumb layout.
            layoutParams.width = DisplayUtils.dpToPx(40.0F);
            layoutParams.height = DisplayUtils.dpToPx(40.0F);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (1001 == i) {
            // Inflated without a parent, so its size comes from the params assigned next.
            View view = View.inflate(context, R.layout.layout_video_preview_header, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    screenWidth / 2 - DisplayUtils.dpToPx(55.0F), ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            return new HeaderViewHolder(view);
        } else if (1003 == i) {
            View view = View.inflate(context, R.layout.layout_video_preview_header, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    screenWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            return new HeaderViewHolder(view);
        }

        View view = View.inflate(context, R.layout.layout_video_preview_thumb, null);
        return new ThumbViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void clearBitmaps() {
        // Recycles each non-null bitmap not already recycled, so callers must not draw any bitmap
        // passed to addBitmap after this call.
        for (Bitmap bitmap : bitmaps) {
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
        notifyDataSetChanged();
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels from the context's display metrics, read once in the constructor.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    class ThumbViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.im_video_preview_item);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
