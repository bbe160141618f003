/*
 * Lets the user fetch music from a link, and lists the files kept in the music-import folder. A
 * typed link, or one found on the clipboard the first time the page becomes visible, is matched
 * against three short-video share-link patterns. A match is sent to the watermark API, and the
 * returned video address is offered in a prompt before downloading; any other text is downloaded
 * directly. Downloads run on a NoHttp queue, and a finished file that contains video has its audio
 * extracted to an .mp3 and the video deleted. Each successful path ends in loadLocalMusic, which
 * rebuilds the musicList the adapter displays.
 */
package com.dalmeren.music;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.EmptyStateHolder;
import com.dalmeren.component.LoadingDialog;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.player.AudioPlayerManager;
import com.dalmeren.component.trim.AudioExtractor;
import com.dalmeren.extract.result.ExtractData;
import com.dalmeren.extract.result.ExtractResult;
import com.dalmeren.music.adapter.MusicListAdapter;
import com.dalmeren.music.entity.Music;
import com.dalmeren.request.ApiClient;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.callback.ExtractionListener;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.dalmeren.util.LogUtils;
import com.lansosdk.videoeditor.MediaInfo;
import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;

/**
 * 在线音乐Fragment
 */
public class MusicDownloadFragment extends BaseFragment {
    private AutoCompleteTextView inputView;
    private ListView listView;
    private MusicListAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Handed to the adapter once; loadLocalMusic clears and refills this same object rather than
     * replacing it, so the adapter keeps seeing the current contents.
     */
    private List<Music> musicList = new ArrayList<>();
    /**
     * Holds only the most recently started request, which onDestroy cancels before stopping the
     * whole queue.
     */
    private DownloadRequest downloadRequest;
    private DownloadQueue downloadQueue;

    /**
     * Set only after a clip was actually read, so an empty clipboard leaves the check open for the
     * next time the page becomes visible.
     */
    private boolean clipboardChecked = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_download, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputView = view.findViewById(R.id.input);
        view.findViewById(R.id.downloadTv).setOnClickListener(v -> onDownloadClick(v));
        adapter = new MusicListAdapter(activity, musicList);
        adapter.setSourceType(1);
        adapter.setNotifyEnabled(false);
        listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        View emptyView = new EmptyStateHolder(view)
                .setIcon(R.drawable.music_empty)
                .setMessage("暂无音乐~")
                .getEmptyView();
        listView.setEmptyView(emptyView);

        downloadQueue = NoHttp.newDownloadQueue();
        loadingDialog = new LoadingDialog(activity);
        // Fills the list from disk at once, so files from earlier sessions show before any new
        // download.
        loadLocalMusic();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hidden pages drop their list selection; MusicImportFragment forwards this hint to
        // whichever of its pages is current.
        if (!isVisibleToUser) {
            if (adapter != null) {
                adapter.clearSelection();
            }
        } else if (isAdded() && !clipboardChecked) {
            // 首次可见时检查剪贴板中的分享链接
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // Both the manager and its primary clip are checked for null; the clip's whole
            // toString text is scanned, and parseShareLink finds a link anywhere inside it.
            if (clipboard != null && clipboard.getPrimaryClip() != null) {
                String shareText = clipboard.getPrimaryClip().toString();
                parseShareLink(shareText);
                clipboardChecked = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the last request started is cancelled here; stopping the queue then ends the queue
        // itself.
        BasicRequest request = downloadRequest;
        if (request != null) {
            request.cancel();
        }
        if (downloadQueue != null) {
            downloadQueue.stop();
        }
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.clearSelection();
        }
        // AudioPlayerManager is a shared singleton, so leaving this page stops whatever it is
        // playing.
        AudioPlayerManager.getInstance().stop();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        AudioPlayerManager.getInstance().stop();
        super.onDestroyView();
    }

    private void onDownloadClick(View v) {
        submitInput();
    }

    private void submitInput() {
        String input = inputView.getText().toString().trim();
        // Blank or whitespace-only input is rejected with a toast before any matching.
        if (TextUtils.isEmpty(input)) {
            showToast("请输入音乐链接");
            return;
        }
        // A recognised share link takes the asynchronous resolve-and-prompt path; only text
        // matching none of the patterns is treated as a direct file address.
        if (parseShareLink(input)) {
            return;
        }
        startDownload(input);
    }

    private boolean parseShareLink(String input) {
        // Each of the three patterns is tested on its own, so text holding links of two kinds
        // starts two resolves; the result is true if any matched.
        boolean checked = false;
        Pattern pattern = Pattern.compile("(http|https)(://v.douyin.com/)([\\w]+)");
        Matcher matcher = pattern.matcher(input);
        if (matcher.find()) {
            checked = true;
            loadingDialog.setMessage("正在解析");
            loadingDialog.show();
            String shareUrl = matcher.group();
            resolveShareUrl(shareUrl, s -> showDouyinPrompt(s));
        }
        pattern = Pattern.compile("(http|https)(://v.kuaishou.com/)([\\w]+)");
        matcher = pattern.matcher(input);
        if (matcher.find()) {
            checked = true;
            loadingDialog.setMessage("正在解析");
            loadingDialog.show();
            String shareUrl = matcher.group();
            resolveShareUrl(shareUrl, s -> showKuaishouPrompt(s));
        }
        // Unlike the two patterns above, this one takes everything up to the next whitespace, so a
        // path and query after the host are kept.
        pattern = Pattern.compile("(http|https)(://h5.weishi.qq.com/)[^\\s]*");
        matcher = pattern.matcher(input);
        if (matcher.find()) {
            checked = true;
            loadingDialog.setMessage("正在解析");
            loadingDialog.show();
            String shareUrl = matcher.group();
            resolveShareUrl(shareUrl, s -> showWeishiPrompt(s));
        }
        return checked;
    }

    private void resolveShareUrl(String url, Consumer<String> callback) {
        // The loading dialog shown by parseShareLink is dismissed here on errors and rejected
        // results, and inside the prompt methods once an address comes back.
        Subscriber<ExtractResult> subscriber = new Subscriber<ExtractResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loadingDialog.dismiss();
                showToast("服务器请求失败，请稍后重试~");
            }

            @Override
            public void onNext(ExtractResult result) {
                // A result is usable only with code 0 and non-null data; the address handed on may
                // still be empty, which the prompt methods report as a parse failure.
                if (result != null && result.getCode() == 0) {
                    ExtractData data = result.getData();
                    if (data != null && callback != null) {
                        // Consumer.accept is declared to throw Exception, so the call has to be
                        // wrapped even though the prompt methods throw nothing checked.
                        try {
                            callback.accept(data.getVideo_url());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        loadingDialog.dismiss();
                        showToast("链接处理失败，请手动处理~");
                    }
                } else {
                    loadingDialog.dismiss();
                    showToast("链接处理失败，请手动处理~");
                }
            }
        };
        // The watermark request is passed through ObservableDecorator before subscribing; its
        // results arrive in the Subscriber above.
        ObservableDecorator.decorate(ApiClient.getInstance().getWatermark(url)).subscribe(subscriber);
    }

    /**
     * Confirming starts a download of the resolved address and cancelling only closes the prompt;
     * the Kuaishou and Weishi variants below behave the same way.
     */
    private void showDouyinPrompt(String url) {
        loadingDialog.dismiss();
        if (!TextUtils.isEmpty(url)) {
            Dialog dialog = new PromptDialog(getActivity(), url, new PromptDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    dialog.dismiss();
                    if (confirm) {
                        startDownload(url);
                    }
                }
            }).setTitle("检测到下载链接")
                    .setPositiveButton("确定")
                    .setNegativeButton("取消");
            dialog.show();
        } else {
            showToast("解析失败");
        }
    }

    private void showKuaishouPrompt(String url) {
        loadingDialog.dismiss();
        if (!TextUtils.isEmpty(url)) {
            Dialog dialog = new PromptDialog(getActivity(), url, new PromptDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    dialog.dismiss();
                    if (confirm) {
                        startDownload(url);
                    }
                }
            }).setTitle("检测到下载链接")
                    .setPositiveButton("确定")
                    .setNegativeButton("取消");
            dialog.show();
        } else {
            showToast("解析失败");
        }
    }

    private void showWeishiPrompt(String url) {
        loadingDialog.dismiss();
        if (!TextUtils.isEmpty(url)) {
            Dialog dialog = new PromptDialog(getActivity(), url, new PromptDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    dialog.dismiss();
                    if (confirm) {
                        startDownload(url);
                    }
                }
            }).setTitle("检测到下载链接")
                    .setPositiveButton("确定")
                    .setNegativeButton("取消");
            dialog.show();
        } else {
            showToast("解析失败");
        }
    }

    private void startDownload(String url) {
        // The name comes from the URL's hash, so the same address always maps to the same file
        // name; a hash of -12345 gives music_12345, with no extension.
        String fileName = "music_" + Math.abs(url.hashCode());
        // Kept in the field so onDestroy can cancel it.
        downloadRequest = new DownloadRequest(url, RequestMethod.GET,
                FileManager.get().getMusicImportPath(), fileName, true, true);
        loadingDialog.setMessage("正在下载");
        loadingDialog.show();
        // This listener keeps the loading dialog in step: progress rewrites its message, while
        // finish, error and cancel each end by dismissing it.
        downloadQueue.add(1, downloadRequest, new DownloadListener() {
            @Override
            public void onProgress(int what, int progress, long fileCount,
                          long speed) {
                // A progress value of 42 shows as 正在下载42%.
                loadingDialog.setMessage("正在下载" + progress + "%");
            }

            @Override
            public void onFinish(int what, String filePath) {
                // MediaInfo probes the downloaded file; if it cannot be probed, the file stays on
                // disk but the list is not reloaded.
                MediaInfo mediaInfo = new MediaInfo(filePath);
                if (mediaInfo.prepare()) {
                    if (!mediaInfo.isHaveVideo()) {
                        loadingDialog.dismiss();
                        loadLocalMusic();
                    } else {
                        // 下载的是视频，提取音频后删除视频文件
                        loadingDialog.setMessage("正在处理");
                        // Audio is written beside the download, e.g. music_12345 becomes
                        // music_12345.mp3 in the same import folder, which loadLocalMusic then
                        // lists.
                        AudioExtractor.extractAudio(filePath,
                                FileManager.get().getMusicImportPath() +
                                        File.separator + fileName + ".mp3",
                                new ExtractionListener() {
                                    @Override
                                    public void onExtracted(String dst) {
                                        loadingDialog.dismiss();
                                        // The source video is removed only after extraction
                                        // succeeds, so the folder ends up holding just the audio
                                        // file.
                                        CommUtil.deleteFile(filePath);
                                        loadLocalMusic();
                                    }

                                    @Override
                                    public void onError(String message) {
                                        loadingDialog.dismiss();
                                    }
                                });
                    }
                } else {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onStart(int what, boolean isResume,
                          long rangeSize, Headers responseHeaders, long allCount) {

            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                // Failures are logged before the dialog closes and a toast is shown.
                LogUtils.logThrowable(exception);
                loadingDialog.dismiss();
                showToast("下载失败");
            }

            @Override
            public void onCancel(int what) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds musicList from every entry in the import folder, whatever its type. Each id is the
     * file's last-modified time as a decimal string. Durations are filled only when MediaInfo can
     * probe the file, scaled by 1000 and truncated, so an aDuration of 3.5 gives 3500.
     */
    private void loadLocalMusic() {
        String dir = FileManager.get().getMusicImportPath();
        musicList.clear();
        try {
            File file = new File(dir);
            // listFiles returns null when the folder is missing or unreadable, which leaves the
            // list empty.
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                Music item;
                for (File f : files) {
                    item = new Music();
                    item.setId(String.valueOf(f.lastModified()));
                    item.setName(f.getName());
                    item.setPath(f.getAbsolutePath());
                    MediaInfo info = new MediaInfo(f.getAbsolutePath());
                    if (info.prepare()) {
                        item.setDuration((int) (info.aDuration * 1000));
                    }
                    musicList.add(item);
                }
            }
        } catch (Exception e) {
        }
        // The ids are compared as strings in reverse order; for timestamps of equal length this
        // puts larger values first, e.g. 1700000000000 before 1600000000000.
        Collections.sort(musicList, new Comparator<Music>() {
            @Override
            public int compare(final Music object1, final Music object2) {
                // 数字越大优先级越靠前 倒序排序
                return object2.getId().compareTo(object1.getId());
            }
        });
        // The adapter holds musicList itself, so this refresh is what makes the rebuilt contents
        // visible.
        adapter.notifyDataSetChanged();
    }
}
