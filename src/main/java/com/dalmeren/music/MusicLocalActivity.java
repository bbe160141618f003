/*
 * Lets the user pick an audio file stored on the device and returns it to the caller as the
 * activity result. start opens the screen for result, passing an editable flag that goes to
 * adapter.setNotifyEnabled. Once the views exist, the activity requests storage permissions. On
 * success, a scan merges MediaStore rows with LocalMediaScanner results, reverses them and hands
 * them to the adapter, and a text watcher filters that list. Picks arrive as MessageEvents: a
 * selection finishes with the music, and a cut request opens ClipMusicDialog, whose click also
 * finishes with the music.
 */
package com.dalmeren.music;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.EmptyStateHolder;
import com.dalmeren.component.player.AudioPlayerManager;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.adapter.MusicListAdapter;
import com.dalmeren.music.entity.Music;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.text.view.ClipMusicDialog;
import com.dalmeren.ui.R;
import com.dalmeren.util.LocalMediaScanner;
import com.dalmeren.util.PermissionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class MusicLocalActivity extends BaseActivity {
    ListView listView;
    EditText searchEdit;

    private MusicListAdapter adapter;
    private List<Music> musicList = new ArrayList<>();

    @Keep
    public static void start(Activity activity, boolean editable) {
        Intent intent = new Intent(activity, MusicLocalActivity.class);
        intent.putExtra("editable", editable);
        // The result comes back to the starting activity under request code 4091, carrying the
        // Music in the "music" extra set by finishWithMusic.
        activity.startActivityForResult(intent, 4091);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_local);
    }

    @Override
    protected void initViews() {
        setTitleBar("本地音乐", true);
        listView = findViewById(R.id.listView);
        searchEdit = findViewById(R.id.searchEdit);
        adapter = new MusicListAdapter(this, musicList);
        adapter.setSourceType(1);
        adapter.setNotifyEnabled(getIntent().getBooleanExtra("editable", false));
        listView.setAdapter(adapter);
        //空提示布局
        View emptyView = new EmptyStateHolder(getWindow().getDecorView())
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
                // An empty trimmed key restores the full list. Otherwise a row matches when its
                // name or its author contains the key, ignoring case. Because && binds tighter
                // than ||, each half checks its own field for emptiness first. For example, the
                // key "LOVE" matches the author "Lovers".
                String key = s.toString().trim();
                if (TextUtils.isEmpty(key)) {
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
        // The scan starts only after the permission callback reports success; on failure or
        // refusal the list stays empty and a toast is shown.
        checkPermissionAndScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Here the player is released, not just stopped as in onPause.
        AudioPlayerManager.getInstance().release();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        // The Music travels in the event's Bundle under "music"; a null value still finishes the
        // activity, just without setting a result.
        if (event.getCode() == MessageEvent.MUSIC_LOCAL_SELECTED) {
            finishWithMusic((Music) event.getData().getSerializable("music"));
        } else if (event.getCode() == MessageEvent.MUSIC_LOCAL_CUT) {
            //选择剪切播放
            AudioPlayerManager.getInstance().stop();
            Music music = (Music) event.getData().getSerializable("music");
            if (music != null) {
                ClipMusicDialog dialog = new ClipMusicDialog(this, music);
                dialog.setOnClickListener(this::onMusicClick);
                dialog.show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) adapter.clearSelection();
        AudioPlayerManager.getInstance().stop();
    }

    private void onMusicClick(View view) {
        Music music = (Music) view.getTag();
        finishWithMusic(music);
    }

    private void checkPermissionAndScan() {
        checkNeedPermission(new PermissionUtil.PermissionCallBack() {
            @Override
            public void onSuccess() {
                scanLocalMusic();
            }

            @Override
            public void onFailed() {
                showToast(getString(R.string.toast_request_fail));
            }

            @Override
            public void onShouldShow() {
                showToast(getString(R.string.toast_request_permission_refuse));
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The scan is wrapped in an Observable passed through ObservableDecorator. onScanFinished runs
     * for the single onNext, and it ignores the emitted value.
     */
    public void scanLocalMusic() {
        //扫描本地音乐
        ObservableDecorator.decorate(Observable.create(subscriber -> scanInBackground(subscriber)))
                .subscribe((Action1<Object>) o -> onScanFinished(o));
    }

    private void onScanFinished(Object o) {
        // The combined list is reversed in place, so LocalMediaScanner results come first,
        // followed by the MediaStore rows in reverse sort order.
        Collections.reverse(musicList);
        adapter.setMusics(musicList);
    }

    private void finishWithMusic(Music music) {
        // With no music, the result stays at its default, RESULT_CANCELED, but the activity still
        // closes.
        if (music != null) {
            Intent intent = new Intent();
            intent.putExtra("music", music);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void scanInBackground(Subscriber subscriber) {
        // The field is given a new list instead of filling the one the adapter was built with,
        // which is why onScanFinished passes musicList to setMusics. The search watcher also reads
        // this field. onNext is the only signal sent.
        musicList = queryLocalMusic(activity);
        musicList.addAll(LocalMediaScanner.scanLocalMusic());
        subscriber.onNext(true);
    }

    private List<Music> queryLocalMusic(Context context) {
        List<Music> musics = new ArrayList<>();
        // Asks MediaStore for all columns of every external audio row, sorted by the IS_MUSIC
        // flag. Only rows whose display name passes LocalMediaScanner.isAudioFile are kept.
        Cursor mCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null,
                null, MediaStore.Audio.Media.IS_MUSIC);
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String name = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                if (!TextUtils.isEmpty(name) && LocalMediaScanner.isAudioFile(name)) {
                    // Display names are URL-decoded before being stored or split.
                    name = Uri.decode(name);
                    Music music = new Music();
                    music.setId(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                    music.setName(name); //音乐名称
                    music.setAuthor(mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))); //作者
                    music.setPath(mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                    music.setDuration(mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));// 音乐时长
                    long fileSize = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    // Files larger than 800,000 bytes whose name contains a hyphen are read as
                    // "author-title". For example, "Singer - Song.mp3" gives author "Singer" and
                    // name "Song.mp3". With more hyphens, as in "A-B-C.mp3", only "A" and "B" are
                    // kept.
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
