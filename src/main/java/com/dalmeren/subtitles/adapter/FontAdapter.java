/*
 * Fills a grid of font choices where position 0 is a "none" cell, position 1 an "add" cell, and
 * each later position shows a preview image loaded through Glide. Fonts whose file is missing at
 * their path show a download badge, and a tap queues a NoHttp download of the font's download URL
 * into that path. Selection runs through select, which skips a repeat tap on the already selected
 * cell except for the "add" cell, then notifies the ItemClickListener and redraws. Fixed cells and
 * preview cells use different image sizes, so getView resets layout params on every bind.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.subtitles.entity.TextFont;
import com.dalmeren.ui.R;
import com.dalmeren.util.FileUtils;
import com.dalmeren.util.LogUtils;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.PieProgressView;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.util.List;

/**
 * 字体
 */
public class FontAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<TextFont> items;
    //当前处于选中状态的字体索引
    private int selectedPosition = -1;
    /**
     * Shared Glide settings: 5-pixel rounded corners, placeholder while loading and on error, full
     * disk caching, and images decoded at 90 by 90 to match the preview cell size.
     */
    private RequestOptions options;
    /**
     * A separate queue per adapter; its unfinished count is what blocks a second download from
     * starting.
     */
    private DownloadQueue downloadQueue;
    private ItemClickListener listener;

    private boolean highlighted; // 是否高亮

    /**
     * Keeps the caller's list by reference; later changes to it need notifyDataSetChanged to reach
     * the grid.
     */
    public FontAdapter(Context context, List<TextFont> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);

        options = new RequestOptions();
        options = RequestOptions.bitmapTransform(new RoundedCorners(5))
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(90, 90);

        downloadQueue = NoHttp.newDownloadQueue();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid, but getItem, getView and startDownload still index
        // items directly.
        return items == null ? 0 : items.size();
    }

    @Override
    public TextFont getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0; positions are the only way to tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates only when nothing is recycled; a reused view brings its ViewHolder in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_setting_grid2, null);
            holder = new ViewHolder();
            holder.rootView = convertView.findViewById(R.id.rootView);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.progressView = (PieProgressView) convertView.findViewById(R.id.progressView);
            holder.downloadImage = (ImageView) convertView.findViewById(R.id.downloadImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Looked up before the position branches, so the list needs entries at 0 and 1 as well.
        TextFont item = items.get(position);
        // Selected gets the focused gray border, highlighted gives every other cell plain gray,
        // and otherwise the default selector is used; selectedPosition starts at -1 so nothing is
        // selected at first.
        if (selectedPosition == position) {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray_focus);
        } else if (highlighted) {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.view_selector);
        }

        if (position == 0) {
            holder.downloadImage.setVisibility(View.GONE);
            // Layout params are set in every branch because a recycled cell may still carry the 90
            // by 90 params with margins from a preview position; the two fixed cells use 136 by
            // 136.
            holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(136, 136));
            holder.imageView.setImageResource(R.drawable.text_no64_ico);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
        } else if (position == 1) {
            holder.downloadImage.setVisibility(View.GONE);
            holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(136, 136));
            holder.imageView.setImageResource(R.drawable.text_add_ico);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
        } else {
            // Preview cells sit at 90 by 90 with 12-pixel top and left margins, matching the 90 by
            // 90 Glide override.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(90, 90);
            lp.topMargin = 12;
            lp.leftMargin = 12;
            holder.imageView.setLayoutParams(lp);
            Glide.with(context).load(item.getPreview()).apply(options).into(holder.imageView);
            // A font already on disk selects on tap; a missing one shows the badge and downloads
            // on tap.
            if(FileUtils.isFileExists(item.getPath())) {
                holder.downloadImage.setVisibility(View.GONE);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(position);
                    }
                });
            }else{
                holder.downloadImage.setVisibility(View.VISIBLE);
                holder.imageView.setOnClickListener(new DownloadClickListener(position, holder.progressView));
            }
        }

        return convertView;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Skips a tap on the cell already selected, except the "add" cell at 1, which fires every
     * time. Example: with selectedPosition 3, select(3) does nothing, while select(1) twice calls
     * the listener twice.
     */
    public void select(int position) {
        //不重复选择同一个，但是选择添加的可以
        if ((selectedPosition != position) || position == 1) {
            //回调给父窗口吧
            if (listener != null && items != null && items.size() > position) {
                listener.onItemClick(position, items.get(position));
            }
            selectedPosition = position;
            this.notifyDataSetChanged();
        }
    }

    private class DownloadClickListener implements View.OnClickListener {
        private int position;
        private PieProgressView progressView;

        public DownloadClickListener(int position, PieProgressView progressView) {
            this.position = position;
            this.progressView = progressView;
        }

        @Override
        public void onClick(View v) {
            // Any unfinished request in this adapter's queue blocks a new one and only shows a
            // toast.
            if (downloadQueue.unFinishSize() > 0) {
                Toast.makeText(context, "下载任务进行中，请稍后!", Toast.LENGTH_LONG).show();
                return;
            }
            startDownload(position, progressView);
        }
    }

    private void startDownload(final int position, final PieProgressView progressView) {
        TextFont item = getItem(position);
        LogUtils.logDebug("devuser", "下载：" + item.getPath() + " " + item.getDownloadUrl());
        String path = item.getPath();
        // Downloads from the font's download URL, splitting its path at the last slash:
        // "a/fonts/x.ttf" gives folder "a/fonts" and name "x.ttf". A path without a slash makes
        // substring(0, -1) throw.
        DownloadRequest downloadRequest = new DownloadRequest(item.getDownloadUrl(), RequestMethod.GET, path.substring(0, path.lastIndexOf("/")), path.substring(path.lastIndexOf("/") + 1), true, true);
        // Every request uses what code 1; the callbacks rely on the captured position and
        // progressView instead.
        downloadQueue.add(1, downloadRequest, new DownloadListener() {
            @Override
            public void onCancel(int what) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(context, "已取消", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                exception.printStackTrace();
                progressView.setVisibility(View.GONE);
                Toast.makeText(context, "下载错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish(int what, String filePath) {
                LogUtils.logDebug("devuser", "下载完成：" + filePath);
                progressView.setVisibility(View.GONE);
                // If this position is already the selected one, select skips the callback and the
                // redraw, so the badge stays until the grid is next redrawn.
                select(position);
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                progressView.setProgress(progress);
            }
        });
    }

    /**
     * 设置是否高亮
     *
     * @param highlighted
     */
    public void setHighlighted(boolean highlighted) {
        // Takes effect only at the next getView; nothing here triggers a redraw.
        this.highlighted = highlighted;
    }

   /**
    * Cached children of one cell, kept in the cell's tag.
    */
   class ViewHolder {
        View rootView;
        ImageView imageView;
        PieProgressView progressView;
        ImageView downloadImage;
    }

}
