/*
 * Shows a grid of downloadable background styles and turns a tap into download, unpack and select.
 * A tap on the first item selects it at once. For any other item the code checks the archive at
 * the item's path and the unpacked resource FileManager names after it. It then selects the item,
 * unpacks the archive inside an Rx observable, or downloads it through a NoHttp download queue and
 * unpacks it when that finishes. Selection lives in each item's isSelect flag, set through
 * selectItem, which redraws the grid, and taps are refused while the queue holds an unfinished
 * download.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.common.FileManager;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.entity.BackgroundItem;
import com.dalmeren.ui.R;
import com.dalmeren.util.FileSizeUtils;
import com.dalmeren.util.CommUtil;
import com.dalmeren.util.FileUtils;
import com.dalmeren.util.LogUtils;
import com.dalmeren.util.ScreenUtils;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.PieProgressView;
import com.dalmeren.view.RoundAngleImageView;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class StyleAdapter extends BaseAdapter {

    private Context context;
    private List<BackgroundItem> styles;
    private LayoutInflater inflater;
    private RequestOptions options;
    /**
     * Side length in pixels of each square cell, fixed in the constructor.
     */
    private float itemSize;
    private ItemClickListener listener;
    private DownloadQueue downloadQueue;

    public StyleAdapter(Context context, List<BackgroundItem> styles) {
        this.context = context;
        this.styles = styles;
        this.inflater = LayoutInflater.from(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Five cells across after 30 dp of margins: on a 1080 px screen with density 3, (1080 -
        // 90) / 5 = 198 px.
        itemSize = (ScreenUtils.getScreenWidth(context) - density * 30) / 5;
        RequestOptions mRequestOptions = new RequestOptions();
        // Covers are decoded at the cell size, with 5 px rounded corners and the placeholder while
        // loading or on failure.
        options = mRequestOptions.bitmapTransform(new RoundedCorners(5))
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override((int) itemSize, (int) itemSize);
        // One queue for the adapter's lifetime; its unfinished count is what blocks taps while a
        // download runs.
        downloadQueue = NoHttp.newDownloadQueue();
    }

    @Override
    public int getCount() {
        return styles.size();
    }

    @Override
    public Object getItem(int i) {
        return styles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        StyleViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.layout_style_item, null);
            holder = new StyleViewHolder();
            holder.image = view.findViewById(R.id.style_item_imageview);
            holder.downloadIcon = view.findViewById(R.id.downloadImage);
            holder.progressView = view.findViewById(R.id.progressView);
            holder.rootLayout = view.findViewById(R.id.style_item_root_view);
            holder.newBadge = view.findViewById(R.id.newText);
            view.setTag(holder);
        } else {
            holder = (StyleViewHolder) view.getTag();
        }

        BackgroundItem bgItem = styles.get(i);
        ViewGroup.LayoutParams layoutParams = holder.rootLayout.getLayoutParams();
        // The cell size is reapplied on every bind, so recycled views always match itemSize, and
        // the pie progress view gets the same diameter.
        layoutParams.width = layoutParams.height = (int) itemSize;
        holder.rootLayout.setLayoutParams(layoutParams);
        holder.progressView.setmDiameter((int) itemSize);

        // Position 0 is the 'none' entry: a fixed icon, no background and never a download marker,
        // whatever its item holds.
        if (i == 0) {
            holder.image.setImageResource(R.drawable.text_no144_ico);
            holder.image.setBackground(null);
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(bgItem.getSmallCover()).apply(options).into(holder.image);
            // The download marker shows exactly when no archive exists at the item's path, so
            // deleting an archive brings the marker back on the next redraw.
            holder.downloadIcon.setVisibility(FileUtils.isFileExists(bgItem.getPath()) ? View.GONE : View.VISIBLE);
        }
        holder.newBadge.setVisibility(View.GONE);

        // A new listener per bind captures this position and this row's progress view, so a
        // download started by the tap reports its progress on that view.
        holder.image.setOnClickListener(new StyleClickListener(i, holder.progressView));
        // A red outline marks the selected item; the others get the normal selector.
        holder.rootLayout.setBackgroundResource(bgItem.isSelect ? R.drawable.shape_corner_red : R.drawable.view_selector);

        return view;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears every flag before setting one, so at most one item is selected; the position must be
     * in range, and the redraw updates the outlines.
     */
    public void selectItem(int position) {
        for (BackgroundItem item : styles) {
            item.isSelect = false;
        }
        styles.get(position).isSelect = true;
        notifyDataSetChanged();
    }

    private class StyleClickListener implements View.OnClickListener {

        private int position;
        private PieProgressView progressView;

        public StyleClickListener(int position, PieProgressView progressView) {
            this.position = position;
            this.progressView = progressView;
        }

        @Override
        public void onClick(View view) {
            // Only one download may run through this path: while any request is unfinished, a tap
            // on any item, including the 'none' entry, is refused.
            if (downloadQueue.unFinishSize() > 0) {
                Toast.makeText(context, "下载任务进行中，请稍后!", Toast.LENGTH_LONG).show();
                return;
            }
            // Selecting 'none' needs a listener: without one, the flag is not changed either.
            if (position == 0) {
                //第一项为不使用
                if (listener != null) {
                    selectItem(position);
                    listener.onItemClick(position, view);
                }
                return;
            }

            BackgroundItem bgItem = styles.get(position);
            String filePath = bgItem.getPath();

            // Three cases: an archive with a non-empty unpacked resource is selected at once; an
            // archive whose resource is missing or empty is unpacked again; no archive starts a
            // download.
            if (FileUtils.isFileExists(filePath)) {
                String resourcePath = FileManager.get().getResource(FileUtils.getFileNameWithoutExtension(filePath));
                if (FileUtils.isFileExists(resourcePath)) {
                    String nameingZipKey = resourcePath;
                    long nameingZipKeySize = 0;
                    try {
                        // If measuring fails, the size stays 0, which is handled like an empty
                        // resource and leads to another unpack.
                        nameingZipKeySize = FileSizeUtils.getFileSize(new File(nameingZipKey));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (nameingZipKeySize > 0) {
                        if (listener != null) {
                            selectItem(position);
                            listener.onItemClick(position, view);
                        }
                    } else {
                        //加载资源
                        loadStyle(position, bgItem);
                    }
                } else {
                    //加载资源
                    loadStyle(position, bgItem);
                }
            } else {
                //下载资源
                downloadStyle(position, progressView);
            }
        }
    }

    private void downloadStyle(final int position, final PieProgressView progressView) {
        final BackgroundItem bgItem = styles.get(position);
        String filePath = bgItem.getPath();
        // Both the target path and the download URL held in the cover field are needed; otherwise
        // the user is told the resource is not ready yet.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(bgItem.getCover())) {
            Toast.makeText(context, "资源尚未加载完成，请先试试其他模板吧~", Toast.LENGTH_LONG).show();
            return;
        }

        LogUtils.logDebug("jdoe", "3D环绕:下载=" + bgItem.getCover());
        // The path is split at its last slash into folder and file name, e.g. /a/b/style.zip gives
        // /a/b and style.zip; a path with no slash would make substring throw.
        DownloadRequest downloadRequest = new DownloadRequest(bgItem.getCover(), RequestMethod.GET, filePath.substring(0, filePath.lastIndexOf("/")), filePath.substring(filePath.lastIndexOf("/") + 1), true, true);

        // Every request uses what = 1; the callbacks below show or hide the tapped row's progress
        // view and report the outcome.
        downloadQueue.add(1, downloadRequest, new DownloadListener() {
            @Override
            public void onCancel(int what) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(context, "已取消", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                progressView.setProgress(progress);
            }

            @Override
            public void onFinish(int what, String filePath) {
                // The item is selected before unpacking so its outline shows at once; the listener
                // is told only after the unpack, in onUnzipFinished.
                progressView.setVisibility(View.GONE);
                //加载资源
                selectItem(position);
                loadStyle(position, bgItem);
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                exception.printStackTrace();
                progressView.setVisibility(View.GONE);
                Toast.makeText(context, "下载错误", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void loadStyle(final int position, final BackgroundItem bgItem) {
        // Unpacking runs inside an Observable wrapped by ObservableDecorator, and the value it
        // emits reaches onUnzipFinished through this subscriber.
        ObservableDecorator.decorate(Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(final Subscriber<? super Object> subscriber) {
                unzip(bgItem, subscriber);
            }
        })).subscribe(new Action1<Object>() {
            @Override
            public void call(Object obj) {
                onUnzipFinished(bgItem, position, obj);
            }
        });
    }

    /**
     * 解压文件
     */
    private void unzip(BackgroundItem bgItem, Subscriber<? super Object> subscriber) {
        // Reported as false when a ZipException occurs or the archive is invalid. An invalid
        // archive is deleted so that the next tap downloads it again.
        boolean isSuccess = false;
        try {
            String filePath = bgItem.getPath();
            LogUtils.logDebug("jdoe", "3D环绕:解压=" + filePath);
            ZipFile zipFile = new ZipFile(filePath);
            if (!zipFile.isValidZipFile()) {
                CommUtil.deleteFile(filePath);
                subscriber.onNext(false);
                return;
            }

            // Output goes beside the archive under its name without the extension, e.g.
            // /a/b/style.zip unpacks into /a/b/style; the path must contain a dot.
            String outputDir = filePath.substring(0, filePath.lastIndexOf("."));
            if (zipFile.isEncrypted()) {
                // Encrypted archives are opened with the password kept in a string resource.
                zipFile.setPassword(context.getString(R.string.gif3d_zipKey).toCharArray());
            }

            File file = new File(outputDir);
            if (file.isDirectory() && !file.exists()) {
                file.mkdir();
            }

            zipFile.extractAll(outputDir);
            isSuccess = true;
        } catch (ZipException e) {
            e.printStackTrace();
        }

        // Only ZipException is caught above; other exception types are not handled in this method.
        subscriber.onNext(isSuccess);
    }

    /**
     * If the unpacked resource is missing, the user is told only when the archive is gone too,
     * and the grid is refreshed. If it is empty, both it and the
     * archive are deleted so the next tap downloads it again, and the grid is refreshed to show
     * the download marker.
     */
    private void onUnzipFinished(BackgroundItem bgItem, int position, Object obj) {
        String filePath = bgItem.getPath();
        String resourcePath = FileManager.get().getResource(FileUtils.getFileNameWithoutExtension(filePath));
        // The result is judged from the files on disk: a non-empty unpacked resource is selected
        // and reported with a null view.
        if (FileUtils.isFileExists(resourcePath)) {
            String nameingZipKey = resourcePath;
            long nameingZipKeySize = 0;
            try {
                nameingZipKeySize = FileSizeUtils.getFileSize(new File(nameingZipKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (nameingZipKeySize > 0) {
                //选择
                if (listener != null) {
                    selectItem(position);
                    listener.onItemClick(position, null);
                }
            } else {
                CommUtil.deleteFile(resourcePath);
                CommUtil.deleteFile(filePath);
                ToastUtils.showShort("资源加载失败，请重试");
                notifyDataSetChanged();
            }
        } else if (!FileUtils.isFileExists(filePath)) {
            ToastUtils.showShort("资源加载失败，请重试");
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the five child views found once at inflation and reused through the view tag.
     */
    class StyleViewHolder {
        RoundAngleImageView image;
        ImageView downloadIcon;
        PieProgressView progressView;
        RelativeLayout rootLayout;
        TextView newBadge;
    }
}
