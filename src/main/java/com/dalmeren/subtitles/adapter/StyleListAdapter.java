/*
 * Backs a list of caption style tiles. Each row shows a cover loaded with Glide, is sized to a
 * fifth of the usable screen width, and has a download icon, a pie progress view and a "new"
 * label, chosen from the style's type. Tapping a usable style selects it when its unzipped folder
 * already exists under LocalFileManager's temp path. Otherwise it queues a zip download on the
 * shared NoHttp queue, unzips the file when it finishes, and then selects the style. Selection
 * lives in each StyleEntity's isSelect flag; selectStyle keeps it on one entry and getView draws
 * it as a red frame.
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

import com.blankj.utilcode.util.ZipUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.entity.StyleEntity;
import com.dalmeren.text.file.LocalFileManager;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.dalmeren.util.ScreenUtils;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.PieProgressView;
import com.dalmeren.view.RoundAngleImageView;
import com.valnero.animation.captions.CaptionAnimationStyles;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class StyleListAdapter extends BaseAdapter {

    //当前每个item 要显示的大小 随屏幕变化
    private float itemSize;
    private List<StyleEntity> styles;
    private RequestManager glideManager;
    /**
     * One queue serves every tile; its unfinished count is what blocks a second download while one
     * is running.
     */
    private DownloadQueue downloadQueue;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Reported to only after a style is both downloaded and selected; while it is null, taps on
     * downloaded styles do nothing and finished downloads select nothing.
     */
    private ItemClickListener selectListener;

    public StyleListAdapter(Context context, List<StyleEntity> styles) {
        this.context = context;
        // When CommUtil.isEmpty reports the input empty, a fresh list takes its place, so getCount
        // has a list to read; a non-empty list is kept as the same object the caller passed.
        if (CommUtil.isEmpty(styles)) {
            this.styles = new ArrayList<>();
        } else {
            this.styles = styles;
        }
        inflater = LayoutInflater.from(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Five tiles share the width left after 30dp of spacing: a width of 1080 with density 3
        // gives (1080 - 90) / 5 = 198 per side.
        itemSize = (ScreenUtils.getScreenWidth(context) - 30 * density) / 5;
        glideManager = Glide.with(context);
        downloadQueue = NoHttp.newDownloadQueue();
    }

    public void setSelectListener(ItemClickListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public int getCount() {
        return styles.size();
    }

    @Override
    public Object getItem(int position) {
        return styles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StyleViewHolder holder = null;
        // Views are inflated once per row and their children cached in a StyleViewHolder tag;
        // recycled rows reuse the holder, so every visibility, listener and background below is
        // set again on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_style_item, null);
            holder = new StyleViewHolder();
            holder.styleImage = (RoundAngleImageView) convertView.findViewById(R.id.style_item_imageview); //style Image
            holder.downloadIcon = (ImageView) convertView.findViewById(R.id.downloadImage);//下载icon
            holder.progressView = (PieProgressView) convertView.findViewById(R.id.progressView);//进度条
            holder.itemRoot = (RelativeLayout) convertView.findViewById(R.id.style_item_root_view);//根布局
            holder.newLabel = (TextView) convertView.findViewById(R.id.newText);//新风格的文本显示
            convertView.setTag(holder);
        } else {
            holder = (StyleViewHolder) convertView.getTag();
        }

        StyleEntity style = styles.get(position);

        ViewGroup.LayoutParams param = holder.itemRoot.getLayoutParams();
        //设置每个item 大小
        param.height = param.width = (int) itemSize;
        holder.itemRoot.setLayoutParams(param);
        holder.progressView.setmDiameter((int) itemSize);
        glideManager.load(style.cover).apply(new RequestOptions().centerCrop().dontAnimate()).into(holder.styleImage);
        //这里进行控制 如果已经下载了的 就不再进行显示了

        int type = -1;
        // type stays -1 when style.type does not parse as an integer, and that -1 is then what
        // checkCaptionStyle receives.
        try {
            type = Integer.parseInt(style.type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Styles accepted by CaptionAnimationStyles can be downloaded or selected; the others only
        // show the new label and a toast when tapped.
        if (CaptionAnimationStyles.checkCaptionStyle(type)) {
            //动效
            holder.newLabel.setVisibility(View.GONE);//符合的 隐藏掉
            // The download icon shows only while the style's unzipped folder is missing.
            if (isDownloaded(style.ext1)) {
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
            holder.styleImage.setOnClickListener(new StyleClickListener(position, holder.progressView));
        } else {
            //新风格
            holder.newLabel.setVisibility(View.VISIBLE);//不符合的 显示出来
            holder.downloadIcon.setVisibility(View.GONE);
            holder.styleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context ,"该风格上新中~" ,Toast.LENGTH_LONG).show();
                }
            });
        }
        // The frame follows the entity flag, so selectStyle plus notifyDataSetChanged is enough to
        // move the red frame.
        if (style.isSelect) {
            //选中状态，红框
            holder.itemRoot.setBackgroundResource(R.drawable.shape_corner_red);
        } else {
            //非选中状态
            holder.itemRoot.setBackgroundResource(R.drawable.view_selector);
        }
        return convertView;
    }

    /**
     * A new instance is made on every bind, holding the position and progress view current at that
     * bind.
     */
    private class StyleClickListener implements View.OnClickListener {
        private int styleIndex;
        private PieProgressView progressView;

        public StyleClickListener(int styleIndex, PieProgressView progressView) {
            this.styleIndex = styleIndex;
            this.progressView = progressView;
        }

        @Override
        public void onClick(View v) {
            // Any download still queued or running blocks taps on every tile, so at most one style
            // downloads at a time through this adapter.
            if (downloadQueue.unFinishSize() > 0) {
                Toast.makeText(context, "下载任务进行中，请稍后!", Toast.LENGTH_LONG).show();
            } else {
                if (isDownloaded(styles.get(styleIndex).ext1)) {
                    //已经下载 点击之后 先选中 然后再走回调
                    if (selectListener != null) {
                        selectStyle(styleIndex);
                        selectListener.onItemClick(styleIndex, v);
                    }
                } else {
                    //未下载 走下载逻辑
                    downloadStyle(styleIndex, progressView);
                }
            }
        }
    }


    /**
     * Clears isSelect on every entity, then sets it on position, so exactly one style is marked;
     * position must be within the list or List.get throws.
     */
    public void selectStyle(int position) {
        Iterator<StyleEntity> iterator = styles.iterator();
        while (iterator.hasNext()) {
            iterator.next().isSelect = false;
        }
        styles.get(position).isSelect = true;
        notifyDataSetChanged();
    }


    /**
     * Maps the zip URL to its unzipped folder: for …/abc.zip the folder is abc under
     * createTempPath, and the result is whether that folder exists. The URL must contain ".zip"
     * for the substring bounds to hold. A null or empty ext counts as downloaded, so such styles
     * are selected without any download.
     */
    private boolean isDownloaded(String ext) {
        if (!TextUtils.isEmpty(ext)) {
            String url = ext;
            String folderName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".zip"));
            String path = LocalFileManager.createTempPath(context) + "/" + folderName;
            File file = new File(path);
            return file.exists();
        } else {
            return true;
        }
    }

    /**
     * 下载该风格所用到的动画文件
     */
    private void downloadStyle(final int styleIndex, final PieProgressView progressView) {
        StyleEntity style = styles.get(styleIndex);
        final String styleUrl = style.ext1;
        // The zip is saved in the temp folder under the URL's last path segment, such as abc.zip,
        // beside the abc folder that isDownloaded looks for.
        DownloadRequest styleRequest = new DownloadRequest(styleUrl, RequestMethod.GET, LocalFileManager.createTempPath(context), styleUrl.substring(styleUrl.lastIndexOf("/") + 1), true, true);
        // Every request is added with the same what value, 1, which none of the callbacks below
        // read.
        downloadQueue.add(1, styleRequest, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                exception.printStackTrace();
                progressView.setVisibility(View.GONE);
                Toast.makeText(context, "下载错误", Toast.LENGTH_LONG).show();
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
                progressView.setVisibility(View.GONE);
                // Unzipping runs inside an Observable passed through ObservableDecorator, and
                // selection waits for its single emitted value.
                ObservableDecorator.decorate(Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(final Subscriber<? super Object> subscriber) {
                        unzipStyle(filePath, subscriber);
                    }
                })).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object transResult) {
                        onStyleDownloaded(styleUrl, styleIndex, transResult);
                    }

                });

            }

            @Override
            public void onCancel(int what) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(context, "已取消", Toast.LENGTH_LONG).show();
            }


            // Extracts into the same temp folder, then deletes the zip whether or not extraction
            // threw, and always emits true. Whether the style became usable is decided afterwards,
            // by checking for the folder.
            private void unzipStyle(final String zipFile, final Subscriber<? super Object> subscriber) {
                try {
                    ZipUtils.unzipFile(zipFile, LocalFileManager.createTempPath(context));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                CommUtil.deleteFile(zipFile);
                subscriber.onNext(true);
            }

            // Re-checks the folder from the URL, so an unzip that produced no folder leads to no
            // selection; the callback gets a null view because no tap started it.
            private void onStyleDownloaded(String url, int styleIndex, Object transResult) {
                if (isDownloaded(url) && selectListener != null) {
                    selectStyle(styleIndex);
                    selectListener.onItemClick(styleIndex, null);
                }
            }
        });
    }


    /**
     * Caches one row's child views so getView can skip findViewById on recycled rows.
     */
    class StyleViewHolder {
        RoundAngleImageView styleImage;
        PieProgressView progressView;
        ImageView downloadIcon;
        RelativeLayout itemRoot;
        TextView newLabel;
    }


}
