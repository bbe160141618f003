/*
 * Feeds a grid of gesture choices from a list of GestureInfo, reusing row views through a holder
 * stored as the view tag. The item whose id is -2 is drawn differently: its background stays plain
 * and its selected state shows as one of two fixed icons. Every other item shows selection as an
 * active background and loads its own icon resource. Each bind attaches a click handler that
 * passes the position and item to the listener.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.dalmeren.subtitles.entity.GestureInfo;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.RoundAngleImageView;

import java.util.List;

/**
 * 手势适配器
 */
public class GestureAdapter extends BaseAdapter {

    private Context context;
    private List<GestureInfo> gestures;
    private LayoutInflater inflater;
    private ItemClickListener listener;

    public GestureAdapter(Context context, List<GestureInfo> gestures) {
        this.context = context;
        this.gestures = gestures;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return gestures == null ? 0 : gestures.size();
    }

    @Override
    public Object getItem(int i) {
        return gestures.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        GestureViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.layout_setting_grid_gesture, null);
            holder = new GestureViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GestureViewHolder) view.getTag();
        }

        final GestureInfo gesture = gestures.get(position);

        // Example: a selected item with id -2 gets the plain background and the pressed icon,
        // while a selected item with any other id gets the active background and its own icon.
        if (gesture.getId() == -2) {
            holder.rootView.setBackgroundResource(R.drawable.menu_selector_item_bg);
            //设置图片
            if (gesture.isSelected()) {
                Glide.with(context).load(R.drawable.vedio_quanju_pre).into(holder.imageView);
            } else {
                Glide.with(context).load(R.drawable.vedio_quanju_nor).into(holder.imageView);
            }
        } else {
            if (gesture.isSelected()) {
                holder.rootView.setBackgroundResource(R.drawable.menu_selector_item_bg_active);
            } else {
                holder.rootView.setBackgroundResource(R.drawable.menu_selector_item_bg);
            }

            //设置图片
            Glide.with(context).load(gesture.getIconResId()).into(holder.imageView);
        }

        // Rebound on every call so a recycled view reports the position it now shows; nothing
        // happens until a listener is set.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position, gesture);
                }
            }
        });
        return view;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up both child views once, in its constructor, and is then kept as the row's tag so
     * later binds reuse the lookups.
     */
    class GestureViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        RoundAngleImageView imageView;

        public GestureViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
