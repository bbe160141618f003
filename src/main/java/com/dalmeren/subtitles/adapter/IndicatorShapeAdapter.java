/*
 * Shows indicator shape choices as Glide-loaded icons, giving the selected item a focused rounded
 * background and the others a plain one. Taps on the whole item pass the position and item to an
 * optional ItemClickListener. Selection lives in the IndicatorShapeInfo items and is only read
 * here.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalmeren.subtitles.entity.IndicatorShapeInfo;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.List;

public class IndicatorShapeAdapter extends RecyclerView.Adapter<IndicatorShapeAdapter.IndicatorShapeViewHolder> {
    private Context context;
    private List<IndicatorShapeInfo> items;
    private LayoutInflater inflater;
    private ItemClickListener listener;

    public IndicatorShapeAdapter(Context context, List<IndicatorShapeInfo> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public IndicatorShapeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_setting_grid_indicator_shape, parent, false);
        return new IndicatorShapeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IndicatorShapeViewHolder holder, int position) {
        IndicatorShapeInfo item = items.get(position);
        // Glide loads the resource id asynchronously and replaces any earlier request on this
        // recycled ImageView.
        Glide.with(this.context).load(item.getIconResId()).into(holder.icon);
        // The background is set in both branches so a recycled holder never keeps the previous
        // item's highlight.
        if (item.isSelected()) {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray_focus);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(position, item);
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and hold only while the list order stays the same.
        return position;
    }

    class IndicatorShapeViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        View rootView;

        /**
         * The root view takes both the background and the tap, so the whole cell is clickable.
         */
        public IndicatorShapeViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            icon = itemView.findViewById(R.id.imageView);
        }
    }
}
