/*
 * Shows title-animation choices as rounded 90 by 90 Glide thumbnails in the same grid cell layout
 * as the opening-animation list, with a focused background on the selected item. One
 * RequestOptions built in the constructor is shared by every bind. Taps pass the position and item
 * to an optional ItemClickListener, and selection stays in the TitleAnimationInfo items.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.subtitles.entity.TitleAnimationInfo;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.List;

public class SettingAnimationAdapter extends RecyclerView.Adapter<SettingAnimationAdapter.SettingAnimationViewHolder> {
    private Context context;
    private List<TitleAnimationInfo> items;
    private LayoutInflater inflater;
    private ItemClickListener listener;
    private RequestOptions requestOptions;

    public SettingAnimationAdapter(Context context, List<TitleAnimationInfo> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        requestOptions = new RequestOptions();
        // Every bind reuses these options: 5-pixel rounded corners, the placeholder while loading
        // and on error, full disk caching, and decoding at 90 by 90 pixels.
        requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(5))
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(90, 90);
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
    public SettingAnimationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_setting_grid1, parent, false);
        return new SettingAnimationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingAnimationViewHolder holder, int position) {
        TitleAnimationInfo item = items.get(position);
        // Both branches set a background, so a recycled cell never keeps the previous item's
        // highlight.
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

        // The image loads after the click wiring, but the order has no effect because Glide fills
        // the view asynchronously.
        Glide.with(this.context).load(item.getIconResId()).apply(requestOptions).into(holder.icon);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and hold only while the list order does not change.
        return position;
    }

    class SettingAnimationViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        View rootView;

        public SettingAnimationViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            icon = itemView.findViewById(R.id.imageView);
        }
    }
}
