/*
 * Fills a grid of background choices where position 0 is a "none" cell, position 1 is an "add"
 * cell, and each later position shows a small cover loaded through Glide. A later item whose file
 * is not yet at its path shows a download badge, and tapping it queues a NoHttp download of the
 * item's cover into that path. A tap on a ready cell, or a finished download, goes through select,
 * which reports the item to the ItemClickListener, stores selectedPosition and redraws so getView
 * can repaint the borders. Each adapter allows one download at a time, because taps are refused
 * while its queue has unfinished work.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.subtitles.entity.BackgroundItem;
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
 * 背景素材
 */
public class BackgroundAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<BackgroundItem> items;
    //当前处于选中状态的索引
    private int selectedPosition = -1;
    /**
     * Shared by every Glide load in getView: 5-pixel rounded corners, the placeholder drawable
     * while loading and on error, all variants cached on disk, and the decoded image capped at 120
     * by 120.
     */
    private RequestOptions options;

    /**
     * Each adapter owns its own queue, so a download running in another adapter does not block
     * taps here; DownloadClickListener checks this queue before adding work.
     */
    private DownloadQueue downloadQueue;
    private ItemClickListener listener;
    private boolean highlighted; // 是否高亮


    /**
     * The list is kept by reference, so a caller that changes it must call notifyDataSetChanged
     * for the grid to follow.
     */
    public BackgroundAdapter(Context context, List<BackgroundItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);

        options = new RequestOptions();
        options = RequestOptions.bitmapTransform(new RoundedCorners(5))
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(120, 120);

        downloadQueue = NoHttp.newDownloadQueue();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BackgroundItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart and callers must go by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A cell is inflated only when the grid has no view to recycle; otherwise the ViewHolder
        // kept in the tag saves the findViewById lookups.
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

        // Fetched before the position check, so the list must hold entries at 0 and 1 even though
        // those two cells use fixed icons instead of the item's images.
        BackgroundItem item = items.get(position);
        // The selected cell gets the red border, and highlighted turns every other cell gray
        // instead of the default selector; with selectedPosition at its start value -1, no cell
        // matches. Example: selectedPosition 3 with highlighted true gives red at 3 and gray
        // everywhere else.
        if (selectedPosition == position) {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_red);
        } else if (highlighted) {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.view_selector);
        }
        // Every branch sets both the badge visibility and the click listener, because a recycled
        // view still carries the ones from the row it showed before.
        if (position == 0) {
            holder.downloadImage.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.text_no64_ico);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
        } else if (position == 1) {
            holder.downloadImage.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.text_add_ico);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
        } else {
            Glide.with(context).load(item.getSmallCover()).apply(options).into(holder.imageView);
            // A file already at the item's path makes the cell selectable at once; otherwise the
            // badge shows and a tap starts a download instead of selecting.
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
     * The listener fires only when position indexes the list, but selectedPosition is stored and
     * the grid redrawn in every case.
     */
    public void select(int position) {
        //回调给父窗口吧
        if (listener != null && items != null && items.size() > position) {
            listener.onItemClick(position, items.get(position));
        }
        selectedPosition = position;
        this.notifyDataSetChanged();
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
            // unFinishSize counts requests still waiting or running, so a second tap during a
            // download, on this or any other cell, only shows a toast.
            if (downloadQueue.unFinishSize() > 0) {
                Toast.makeText(context, "下载任务进行中，请稍后!", Toast.LENGTH_LONG).show();
                return;
            }
            startDownload(position, progressView);
        }
    }

    private void startDownload(final int position, final PieProgressView progressView) {
        BackgroundItem item = getItem(position);
        LogUtils.logDebug("devuser", "下载：" + item.getPath() + " " + item.getCover());
        String path = item.getPath();
        // Splits the target path at its last slash: "a/b/c.jpg" gives folder "a/b" and file name
        // "c.jpg". The path must contain a slash, since lastIndexOf returns -1 otherwise and
        // substring(0, -1) throws.
        DownloadRequest downloadRequest = new DownloadRequest(item.getCover(), RequestMethod.GET, path.substring(0, path.lastIndexOf("/")), path.substring(path.lastIndexOf("/") + 1), true, true);
        // The what code is 1 for every request, so each callback knows its cell only through the
        // position and progressView it captured.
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
                // Selecting the finished item also redraws the grid, where getView now finds the
                // file and hides the badge.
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
        // Does not redraw; the new value shows only at the next getView, for example after select
        // or notifyDataSetChanged.
        this.highlighted = highlighted;
    }

    /**
     * Child views of one grid cell, stored as the cell's tag so recycled cells skip the lookups.
     */
    class ViewHolder {
        View rootView;
        ImageView imageView;
        PieProgressView progressView;
        ImageView downloadImage;
    }
}
