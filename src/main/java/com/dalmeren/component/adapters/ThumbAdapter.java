/*
 * Binds a mixed list to thumbnail cells. Bitmap entries are loaded through Glide with a center
 * crop, and every other entry shows the music-wave drawable. The list is kept by reference, so the
 * caller must notify the adapter after changing it.
 */
package com.dalmeren.component.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.ui.R;

import java.util.ArrayList;

public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Object> items;
    public ThumbAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_video_preview_thumb, viewGroup,
                false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so binding is never requested.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Any non-Bitmap value, null included, takes the placeholder branch, because instanceof is
        // false for null.
        if (items.get(position) instanceof Bitmap) {
            Glide.with(context).load(items.get(position)).apply(RequestOptions.centerCropTransform()).into(holder.thumbImage);
        } else {
            holder.thumbImage.setImageResource(R.drawable.ic_music_wave);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbImage;

        /**
         * Looks up the image view once per holder, so binding does not search the view tree again.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.im_video_preview_item);
        }
    }
}
