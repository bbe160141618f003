/*
 * Feeds a grid of filter choices from a caller-owned list of FilterInfo. Each getView call reuses
 * a row view through the FilterViewHolder kept in its tag. It sets a focused or plain rounded
 * background from the item's selected flag and loads the item's icon resource through Glide with
 * shared options. It then rebinds a click handler that passes the position and item to the
 * listener given to setListener. Selection flags are only read here, so callers change them and
 * then notify the adapter.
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
import com.dalmeren.subtitles.entity.FilterInfo;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.List;

/**
 * 滤镜适配器
 */
public class FilterAdapter extends BaseAdapter {

    private Context context;
    private List<FilterInfo> filters;
    private LayoutInflater inflater;
    private RequestOptions options;
    private ItemClickListener listener;

    public FilterAdapter(Context context, List<FilterInfo> filters) {
        this.context = context;
        this.filters = filters;
        this.inflater = LayoutInflater.from(context);

        // Built once and shared by every row: 5 px rounded corners, the placeholder drawable while
        // loading and on failure, full disk caching, and decoding at 90 by 90 px.
        RequestOptions mRequestOptions = new RequestOptions();
        options = mRequestOptions.bitmapTransform(new RoundedCorners(5))
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(90, 90);
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty grid rather than failing.
        return filters == null ? 0 : filters.size();
    }

    @Override
    public FilterInfo getItem(int i) {
        return filters.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        FilterViewHolder holder;
        if (view == null) {
            // Inflated with no parent, and the holder is stored as the tag so recycled views skip
            // the view lookups.
            view = inflater.inflate(R.layout.layout_setting_grid1, null);
            holder = new FilterViewHolder();
            holder.rootView = view.findViewById(R.id.rootView);
            holder.imageView = view.findViewById(R.id.imageView);
            view.setTag(holder);
        } else {
            holder = (FilterViewHolder) view.getTag();
        }

        final FilterInfo filter = filters.get(position);
        if (filter.isSelected()) {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray_focus);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray);
        }

        // Replaced on every bind, so a recycled view always reports the position and item it
        // currently shows; taps are dropped while no listener is set.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position, filter);
                }
            }
        });

        //设置图片
        Glide.with(context).load(filter.getIconResId()).apply(options).into(holder.imageView);

        return view;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    class FilterViewHolder {
        View rootView;
        ImageView imageView;
    }
}
