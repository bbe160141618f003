/*
 * Feeds a grid of progress bar styles from a list of ProgressBarChooseInfo, reusing row views
 * through a holder stored as the view tag. When a row is first inflated, its root gets a height of
 * one sixth of the screen width less a fixed margin. Each bind then sets a focused or plain
 * background from the selected flag and loads the icon with shared Glide options. It also attaches
 * a click handler that forwards the position and item to the listener.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.subtitles.entity.ProgressBarChooseInfo;
import com.dalmeren.ui.R;
import com.dalmeren.util.ScreenUtils;
import com.dalmeren.view.ItemClickListener;

import java.util.List;

/**
 * 进度条适配器
 */
public class ProgressBarAdapter extends BaseAdapter {

    private Context context;
    private List<ProgressBarChooseInfo> items;
    private LayoutInflater inflater;
    private RequestOptions options;
    private ItemClickListener listener;

    public ProgressBarAdapter(Context context, List<ProgressBarChooseInfo> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);

        // Shared by every row: 5 px rounded corners, the placeholder during loading and on error,
        // full disk caching, and decoding at 90 by 90 px.
        RequestOptions mRequestOptions = new RequestOptions();
        options = mRequestOptions.bitmapTransform(new RoundedCorners(5))
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(90, 90);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ProgressBarChooseInfo getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ProgressBarViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.layout_setting_grid_progress_bar, null);
            holder = new ProgressBarViewHolder();
            holder.rootView = view.findViewById(R.id.rootView);

            // The cast needs the root's layout params to be FrameLayout ones, so the root must sit
            // directly inside a FrameLayout in this row layout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.rootView.getLayoutParams();
            // Example: on a 1080 px wide screen where the 20 dp margin comes to 60 px, the height
            // is (1080 - 60) / 6 = 170 px; it is set only at inflation, so recycled views keep it.
            layoutParams.height = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 10 * 2)) / 6;
            holder.rootView.setLayoutParams(layoutParams);

            holder.imageView = view.findViewById(R.id.imageView);
            view.setTag(holder);
        } else {
            holder = (ProgressBarViewHolder) view.getTag();
        }

        final ProgressBarChooseInfo item = items.get(position);
        if (item.isSelected()) {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray_focus);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray);
        }

        // Rebound on every bind so the handler matches the position now shown; without a listener
        // a tap does nothing.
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

    class ProgressBarViewHolder {
        View rootView;
        ImageView imageView;
    }
}
