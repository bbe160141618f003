/*
 * Shows hand-drawn elements as a RecyclerView list with a thumbnail and a name, and turns a tap
 * into a local image file plus an event. onBindViewHolder loads the cover with Glide and sends
 * taps to select. select builds a resource path from the last segment of the element URL. If that
 * file exists it posts at once; otherwise it queues a download and posts from onFinish. Both paths
 * end in notifySelected, so subscribers get the same Bundle either way.
 */
package com.dalmeren.handdraw.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalmeren.common.FileManager;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.handdraw.data.Element;
import com.dalmeren.ui.R;
import com.dalmeren.util.FileUtils;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 手绘素材列表：显示缩略图和名称。点击后素材图片下载到资源目录（已下载的直接用），
 * 再以ELEMENT_SELECTED事件发出本地路径"path"和素材"element"。列表按引用持有，改动后由调用方通知刷新。
 */
public class ElementListAdapter extends RecyclerView.Adapter<ElementListAdapter.ViewHolder> {
    /**
     * Kept for Glide and for the error toast; the inflater is created from it once.
     */
    private Activity activity;
    private LayoutInflater inflater;
    private List<Element> elements;
    /**
     * One queue per adapter instance, created in the constructor and used by select on every cache
     * miss.
     */
    private DownloadQueue downloadQueue;

    public ElementListAdapter(Activity activity, List<Element> elements) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.elements = elements;
        downloadQueue = NoHttp.newDownloadQueue();
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(inflater.inflate(R.layout.element_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Element element = elements.get(i);
        // The cover URL goes straight to Glide, which loads it into the recycled ImageView and
        // replaces any earlier load on that view.
        Glide.with(activity).load(element.getCover()).into(viewHolder.imageView);
        viewHolder.nameView.setText(element.getName());
        // The listener is set again on every bind because views are recycled; the lambda captures
        // this position's element object, not the index.
        viewHolder.itemView.setOnClickListener(v -> select(element));
    }

    private void select(Element element) {
        String url = element.getUrl();
        // The file name is "element_" plus everything after the URL's last slash, so
        // ".../img/star.png" becomes element_star.png and two URLs ending in the same name share
        // one file; a URL with no slash uses the whole string.
        String path = FileManager.get().getResource("element_" + url.substring(url.lastIndexOf("/") + 1));
        // An existing file is reused with no network request.
        if (FileUtils.isFileExists(path)) {
            notifySelected(element, path);
            return;
        }
        // The target path is split back into folder and file name at its last slash, so the
        // download lands exactly where the existence check looks next time.
        DownloadRequest request = new DownloadRequest(url, RequestMethod.GET, path.substring(0, path.lastIndexOf("/")),
                path.substring(path.lastIndexOf("/") + 1), true, true);
        // Added at what=0; none of the listener methods look at that value.
        downloadQueue.add(0, request, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                exception.printStackTrace();
                // On failure nothing is posted, so the selection does not happen and the user only
                // sees the toast.
                Toast.makeText(activity, "下载错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
            }

            @Override
            public void onFinish(int what, String filePath) {
                // Posts the path the queue reports rather than the one computed before the
                // download.
                notifySelected(element, filePath);
            }

            @Override
            public void onCancel(int what) {
            }
        });
    }

    /**
     * Subscribers read the Bundle keys "path" and "element" from an ELEMENT_SELECTED event on the
     * default EventBus.
     */
    private void notifySelected(Element element, String path) {
        Bundle data = new Bundle();
        data.putSerializable("path", path);
        data.putSerializable("element", element);
        EventBus.getDefault().post(new MessageEvent(MessageEvent.ELEMENT_SELECTED, data));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            nameView = itemView.findViewById(R.id.title);
        }
    }
}
