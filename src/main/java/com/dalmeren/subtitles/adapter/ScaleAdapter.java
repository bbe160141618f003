/*
 * Feeds a grid of aspect scale choices from a list of ScaleInfo. Row views are reused through a
 * holder tag, and each bind picks a focused or plain rounded background from the item's selected
 * flag. The icon resource is loaded through Glide with options built once in the constructor. A
 * click handler passes the position and item to the listener, while the selection flags themselves
 * are changed only by callers.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.subtitles.entity.ScaleInfo;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.List;

/**
 * 比例适配器
 */
public class ScaleAdapter extends BaseAdapter {

    private Context context;
    private List<ScaleInfo> items;
    private LayoutInflater inflater;
    private RequestOptions options;
    private ItemClickListener listener;

    public ScaleAdapter(Context context, List<ScaleInfo> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);

        // 5 px rounded corners, the placeholder while loading and on error, full disk caching, and
        // decoding at 90 by 90 px, shared by all rows.
        RequestOptions mRequestOptions = new RequestOptions();
        options = mRequestOptions.bitmapTransform(new RoundedCorners(5))
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(90, 90);
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView expect a non-null list and an index
        // below getCount.
        return items == null ? 0 : items.size();
    }

    @Override
    public ScaleInfo getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ScaleViewHolder holder;
        if (view == null) {
            // Inflated without a parent; the holder saved as the tag spares recycled views the
            // findViewById calls.
            view = inflater.inflate(R.layout.layout_setting_grid1, null);
            holder = new ScaleViewHolder();
            holder.rootView = view.findViewById(R.id.rootView);
            holder.imageView = view.findViewById(R.id.imageView);
            view.setTag(holder);
        } else {
            holder = (ScaleViewHolder) view.getTag();
        }

        final ScaleInfo item = items.get(position);
        if (item.isSelected()) {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray_focus);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray);
        }

        // Set again on every bind, so the captured position and item always match the row; taps
        // are ignored while no listener is set.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });

        //设置图片
        Glide.with(context).load(item.getIconResId()).apply(options).into(holder.imageView);

        return view;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    class ScaleViewHolder {
        View rootView;
        ImageView imageView;
    }
}
