/*
 * Shows the device's local audio files with a search box, as a page embedded in another screen.
 * Scanning starts as soon as the view exists: MediaStore rows plus LocalMediaScanner results are
 * gathered through ObservableDecorator, reversed in place and handed to the adapter. The search
 * watcher filters the current musicList by name or author, and the adapter has notifications
 * turned off.
 */
package com.dalmeren.music;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.component.EmptyStateHolder;
import com.dalmeren.music.adapter.MusicListAdapter;
import com.dalmeren.music.entity.Music;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.ui.R;
import com.dalmeren.util.LocalMediaScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class MusicLocalFragment extends BaseFragment {
    private ListView listView;
    private EditText searchEdit;

    private MusicListAdapter adapter;
    private List<Music> musicList = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout params from the container are not
        // applied to its root.
        return inflater.inflate(R.layout.fragment_music_local, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.listView);
        searchEdit = view.findViewById(R.id.searchEdit);
        adapter = new MusicListAdapter(activity, musicList);
        adapter.setSourceType(1);
        // There is no editable extra here, so notifications are always off.
        adapter.setNotifyEnabled(false);
        listView.setAdapter(adapter);
        //空提示布局
        View emptyView = new EmptyStateHolder(view)
                .setIcon(R.drawable.music_empty)
                .setMessage("没有音乐~")
                .getEmptyView();
        listView.setEmptyView(emptyView);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString().trim();
                // Falls back to the full list when the key is empty or before any scan has
                // produced data. Otherwise matching is a case-insensitive substring test on the
                // name or the author.
                if (TextUtils.isEmpty(key) || musicList == null || musicList.isEmpty()) {
                    adapter.setMusics(musicList);
                } else {
                    List<Music> mList = new ArrayList<>();
                    for (Music music : musicList) {
                        if (!TextUtils.isEmpty(music.getName()) && music.getName().toLowerCase().contains(key.toLowerCase())//音乐名
                                || !TextUtils.isEmpty(music.getAuthor()) && music.getAuthor().toLowerCase().contains(key.toLowerCase()) // 作者
                                ) {
                            mList.add(music);
                        }
                    }
                    adapter.setMusics(mList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The scan starts only after the adapter and watcher are set up, so the adapter already
        // exists when onScanFinished calls setMusics.
        loadData();
    }

    public void loadData() {
        //扫描本地音乐
        ObservableDecorator.decorate(Observable.create(subscriber -> scanInBackground(subscriber)))
                .subscribe((Action1<Object>) o -> onScanFinished(o));
    }

    private void scanInBackground(Subscriber subscriber) {
        // A new list is assigned to musicList; the adapter keeps the old one until onScanFinished
        // passes this list to setMusics.
        musicList = queryLocalMusic(activity);
        musicList.addAll(LocalMediaScanner.scanLocalMusic());
        subscriber.onNext(true);
    }

    private void onScanFinished(Object o) {
        // The reversal is done in place and puts LocalMediaScanner entries ahead of the MediaStore
        // ones.
        Collections.reverse(musicList);
        adapter.setMusics(musicList);
    }

    private List<Music> queryLocalMusic(Context context) {
        List<Music> musics = new ArrayList<>();
        // Asks for all columns of the external audio rows, ordered by IS_MUSIC.
        Cursor mCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null,
                null, MediaStore.Audio.Media.IS_MUSIC);
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String name = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                if (!TextUtils.isEmpty(name) && LocalMediaScanner.isAudioFile(name)) {
                    name = Uri.decode(name);
                    Music music = new Music();
                    music.setId(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                    music.setName(name); //音乐名称
                    music.setAuthor(mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))); //作者
                    music.setPath(mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                    music.setDuration(mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));// 音乐时长
                    long fileSize = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    // For example, a file larger than 800,000 bytes named "Band - Track.mp3" gets
                    // author "Band" and name "Track.mp3"; any parts after a second hyphen are
                    // dropped.
                    if (fileSize > 800 * 1000 && name.contains("-")) {
                        String[] infos = name.split("-");
                        music.setAuthor(infos[0].trim());//作者
                        music.setName(infos[1].trim());//音乐名称
                    }
                    musics.add(music);
                }
            }
            mCursor.close();
        }
        return musics;
    }
}
