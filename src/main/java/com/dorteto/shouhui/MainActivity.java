/*
 * Home screen: a column of buttons built in code, one per editing feature, plus an account
 * fragment that the bottom tabs show or hide. Most entries pick media with MediaSelector and pass
 * the path or paths to a feature activity. The subtitle and hand-drawn entries go through
 * LocalImportImpl, which has its type set before each selection call and receives this activity's
 * results from onActivityResult. A NEED_PAY event from the event bus opens PayActivity.
 */
package com.dorteto.shouhui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.dissolvekge.DissolveActivity;
import com.dalmeren.dub.VideoChangeSoundActivity;
import com.dalmeren.effect.AEffectListActivity;
import com.dalmeren.extract.VideoExtractActivity;
import com.dalmeren.gif.GifMakeActivity;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.picture.PictureEditActivity;
import com.dalmeren.picture.PictureStitchActivity;
import com.dalmeren.rongtuk.RongtuKgeActivity;
import com.dalmeren.stitch.VideoStitchActivity;
import com.dalmeren.text.impl.LocalImportImpl;
import com.dalmeren.watermark.RemoveWatermarkActivity;
import com.dorteto.shouhui.fragment.MineFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * 首页：每个功能一个入口，底部"我的"打开账户页
 */
public class MainActivity extends BaseActivity {

    /**
     * One shared instance: each entry sets its type just before using it, so the type belongs to
     * whichever entry ran last.
     */
    private LocalImportImpl localImport;
    private View homeView;
    private LinearLayout entryLayout;
    private MineFragment mineFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initViews() {
        localImport = new LocalImportImpl(this);
        homeView = findViewById(R.id.homeView);
        entryLayout = findViewById(R.id.entryLayout);
        // 账户页一开始就建好（隐藏），登录的回应随时有人接收
        mineFragment = new MineFragment();
        // commitNow adds the fragment synchronously, so the show and hide transactions in showMine
        // always find it already added.
        getSupportFragmentManager().beginTransaction().add(R.id.container, mineFragment).hide(mineFragment).commitNow();
        findViewById(R.id.tabHome).setOnClickListener(v -> showMine(false));
        findViewById(R.id.tabMine).setOnClickListener(v -> showMine(true));

        // Video entries go through selectVideo; the audio and hand-drawn entries set the type
        // directly before their own selection call.
        addEntry("视频加字幕", v -> selectVideo(0));
        addEntry("音频加字幕", v -> {
            localImport.setType(2);
            localImport.selectLocalAudio();
        });
        addEntry("提取歌词", v -> selectVideo(13));
        addEntry("手绘视频", v -> {
            localImport.setType(8);
            localImport.showImportDialog();
        });
        // A new MediaSelector is created on each tap, and the picked path goes straight to the
        // feature's start method.
        addEntry("视频配音", v -> new MediaSelector(this).selectVideo(path -> VideoChangeSoundActivity.start(this, path)));
        addEntry("视频提取", v -> VideoExtractActivity.start(this));
        addEntry("去水印", v -> new MediaSelector(this).selectVideo(path -> RemoveWatermarkActivity.start(this, path)));
        addEntry("融图K歌", v -> RongtuKgeActivity.start(this));
        // This entry only shows the picked music's name in a toast.
        addEntry("选择音乐", v -> MusicSelectActivity.start(this, false, music -> showToast(music.getName())));
        // The picked paths are copied into a new ArrayList for the start method. The number after
        // the callback is passed to the selector as given: 6 here, 9 for the image entries, 4 for
        // stitching.
        addEntry("溶图视频", v -> new MediaSelector(this).selectMultiVideo(paths -> DissolveActivity.start(this, new ArrayList<>(paths)), 6));
        addEntry("GIF制作", v -> new MediaSelector(this).selectMultiImage(paths -> GifMakeActivity.start(this, new ArrayList<>(paths)), 9));
        addEntry("图片编辑", v -> new MediaSelector(this).selectImage(path -> PictureEditActivity.start(this, path)));
        addEntry("图片拼接", v -> new MediaSelector(this).selectMultiImage(paths -> PictureStitchActivity.start(this, new ArrayList<>(paths)), 9));
        addEntry("视频拼接", v -> new MediaSelector(this).selectMultiVideo(paths -> VideoStitchActivity.start(this, new ArrayList<>(paths)), 4));
        addEntry("AE模板", v -> AEffectListActivity.start(this));
    }

    /**
     * 选视频后进入裁剪页，type决定识别字幕后打开的编辑页
     */
    private void selectVideo(int type) {
        // The type is set only once the selector calls back with a path.
        new MediaSelector(this).selectVideo(path -> {
            localImport.setType(type);
            localImport.selectPhotoVideo(path);
        });
    }

    private void addEntry(String name, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(name);
        button.setOnClickListener(listener);
        // Buttons are appended in call order, each full width and as tall as its text.
        entryLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void showMine(boolean mine) {
        if (mine) {
            // The fragment and homeView are toggled together, so exactly one of them is visible.
            getSupportFragmentManager().beginTransaction().show(mineFragment).commitNow();
        } else {
            getSupportFragmentManager().beginTransaction().hide(mineFragment).commitNow();
        }
        homeView.setVisibility(mine ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean isMianActivity() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to localImport after the default handling, whatever its
        // request code.
        localImport.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Other event codes are ignored; ThreadMode.MAIN delivers the event on the main thread,
        // where starting an activity is allowed.
        if (event.getCode() == MessageEvent.NEED_PAY) {
            PayActivity.start(this);
        }
    }
}
