/*
 * Lists the files in the music-extract folder and lets the user add one by picking a video. A
 * click opens MediaSelector, and the chosen path is checked for existence. Any earlier audio with
 * the same name is then replaced, and AudioExtractor writes the new file. Afterwards
 * loadLocalMusic rescans the folder into the list the adapter shows, and leaving or hiding the
 * page clears the selection and stops the shared audio player.
 */
package com.dalmeren.music;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.EmptyStateHolder;
import com.dalmeren.component.LoadingDialog;
import com.dalmeren.component.player.AudioPlayerManager;
import com.dalmeren.component.trim.AudioExtractor;
import com.dalmeren.music.adapter.MusicListAdapter;
import com.dalmeren.music.entity.Music;
import com.dalmeren.subtitles.callback.ExtractionListener;
import com.dalmeren.ui.R;
import com.dalmeren.util.FileUtils;
import com.lansosdk.videoeditor.MediaInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 提取音乐Fragment
 */
public class MusicExtractFragment extends BaseFragment {

    private ListView listView;
    private LoadingDialog loadingDialog;
    private MusicListAdapter adapter;
    /**
     * Shared with the adapter and refilled in place by loadLocalMusic.
     */
    private List<Music> musicList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_extract, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
        view.findViewById(R.id.extractBtn).setOnClickListener(v -> onExtractClick(v));
        loadingDialog = new LoadingDialog(activity);
        loadLocalMusic();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only hiding matters here; unlike MusicDownloadFragment, becoming visible triggers no
        // clipboard check.
        if (!isVisibleToUser) {
            if (adapter != null) {
                adapter.clearSelection();
            }
        }
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.clearSelection();
        }
        // Stops the shared AudioPlayerManager singleton so playback does not continue after the
        // page is left.
        AudioPlayerManager.getInstance().stop();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        AudioPlayerManager.getInstance().stop();
        super.onDestroyView();
    }

    private void onExtractClick(View v) {
        //选择视频
        new MediaSelector(activity).selectVideo(dataUri -> handleSelectedVideo(dataUri));
    }

    private void handleSelectedVideo(String videoPath){
        // A returned path that does not name an existing file is reported with a toast instead of
        // being extracted.
        if (FileUtils.isFileExists(videoPath)) {
            extractAudio(videoPath);
        } else {
            showToast(getString(R.string.select_video_error));
        }
    }

    /**
     * Ids are fresh random UUIDs on every rescan, so they do not identify a file across reloads.
     * No sort is applied, so items keep the order File.listFiles returns; durations are scaled by
     * 1000 only when MediaInfo can probe the file.
     */
    private void loadLocalMusic() {
        String dir = FileManager.get().getMusicExtractPath();
        musicList.clear();
        try {
            File file = new File(dir);
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                Music item;
                for (File f : files) {
                    item = new Music();
                    item.setId(UUID.randomUUID().toString());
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
        adapter.notifyDataSetChanged();
    }

    private void extractAudio(String extractVideoPath) {
        String name = FileUtils.getFileNameWithoutExtension(extractVideoPath);
        // The output is named after the video as FileUtils.getFileNameWithoutExtension returns it,
        // so extracting the same video twice targets the same .mp3.
        String audioPath = FileManager.get().getMusicExtractPath() +
                File.separator + name + ".mp3";
        File file = new File(audioPath);
        // An existing file at the target is deleted and recreated empty before extraction, so the
        // old audio does not survive.
        if (file.exists()) {
            try {
                file.delete();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        loadingDialog.setMessage("正在提取音乐");
        loadingDialog.show();
        // On success the folder is rescanned; on error only a toast is shown and the list is left
        // as it was.
        AudioExtractor.extractAudio(extractVideoPath, audioPath, new ExtractionListener() {
            @Override
            public void onExtracted(String dst) {
                loadingDialog.dismiss();
                loadLocalMusic();
            }

            @Override
            public void onError(String message) {
                loadingDialog.dismiss();
                showToast("视频音乐提取失败");
            }
        });
    }
}
