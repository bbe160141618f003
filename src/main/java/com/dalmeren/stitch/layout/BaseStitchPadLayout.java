/*
 * Manages the preview and export for a multi-video stitch layout built on a LanSong DrawPadView
 * that fills this view. setPaths probes each source and loads it into a SyncPlayer. Once all
 * players are prepared, onPlaybackReady runs on the UI thread. Any change to the background,
 * music, volume or layout mode goes through restartDrawPad: it pauses the videos and music, stops
 * the pad and posts rebuildDrawPad, which adds the background layer and then the subclass layers.
 * Background music plays through a separate MediaPlayer that loops from the track's start
 * position. setupCompose repeats the background and music setup on an export executor.
 */
package com.dalmeren.stitch.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dalmeren.music.entity.Music;
import com.dalmeren.stitch.playback.SyncPlayer;
import com.lansosdk.box.AudioLayer;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.OnLanSongSDKCompletedListener;
import com.lansosdk.box.OnLanSongSDKErrorListener;
import com.lansosdk.box.OnLanSongSDKProgressListener;
import com.lansosdk.videoeditor.DrawPadAllExecute2;
import com.lansosdk.videoeditor.DrawPadView;
import com.lansosdk.videoeditor.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseStitchPadLayout extends ConstraintLayout {
    protected SyncPlayer syncPlayer; // 视频同步播放工具，支持按顺序播放，或一起播放
    protected ArrayList<String> paths; // 视频源
    protected List<MediaInfo> mediaInfos = new ArrayList<>(); // 根据paths构造的视频文件信息
    protected int previewWidth = 720;
    protected int previewHeight = 1280;
    protected int layoutMode = 0; // 布局模式
    protected float[] volumes = {1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Preview surface created in the constructor and reused. Its layers are rebuilt on every
     * restartDrawPad.
     */
    protected DrawPadView drawPad;
    protected String background = "#000000";
    /**
     * 1 plays the sources one after another; any other value plays them all together.
     */
    protected int playMode = 0;
    protected Music music;
    protected MediaPlayer musicPlayer;

    public BaseStitchPadLayout(Context context) {
        this(context, null);
    }

    public BaseStitchPadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public BaseStitchPadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        syncPlayer = new SyncPlayer();
        drawPad = new DrawPadView(context);
        drawPad.setUpdateMode(DrawPadUpdateMode.AUTO_FLUSH, 25);
        // A zero size with all four edges tied to the parent (id 0) makes the pad stretch to fill
        // this layout.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        params.topToTop = 0;
        params.bottomToBottom = 0;
        params.leftToLeft = 0;
        params.rightToRight = 0;
        addView(drawPad, params);
    }

    public void pausePlayback() {
        syncPlayer.pauseAll();
        pauseMusic();

    }

    /**
     * Both SyncPlayer play calls return early until every source is prepared; the music restarts
     * from its start position regardless.
     */
    public void startPlayback() {
        if (playMode == 1) {
            syncPlayer.playSequentially();
        } else {
            syncPlayer.playAll();
        }
        restartMusic();
    }

    public void setBackground(String background) {
        this.background = background;
        restartDrawPad();
    }

    public void setMusic(Music music) {
        this.music = music;
        // Releases any previous player first, so at most one music player exists at a time.
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        if (this.music != null) {
            musicPlayer = new MediaPlayer();
            try {
                musicPlayer.setDataSource(this.music.getPath());
                musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        restartMusic();
                    }
                });
                musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        restartMusic();
                    }
                });
                // Preparation is asynchronous. The prepared listener starts the music as soon as
                // it is ready, and the completion listener loops it from the start position. An
                // exception is printed and the draw pad is still restarted.
                musicPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        restartDrawPad();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recreates the music player released in onDetachedFromWindow when the view is attached
        // again.
        if (music != null && musicPlayer == null) {
            setMusic(music);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        super.onDetachedFromWindow();
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;

    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    public void setPlayMode(int playMode) {
        // Pausing before starting makes playback restart from the beginning in the new mode, not
        // continue from the current position.
        this.playMode = playMode;
        pausePlayback();
        startPlayback();
    }

    @Override
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        restartDrawPad();
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
        // A mismatched count stores the paths but keeps the previous media infos and players.
        if (paths == null || paths.size() != getLayoutCount()) {
            return;
        }
        mediaInfos.clear();
        for (String path : this.paths) {
            MediaInfo mediaInfo = new MediaInfo(path);
            // Sources whose probe fails are dropped. mediaInfos then falls short of
            // getLayoutCount, and rebuildDrawPad does nothing.
            if (mediaInfo.prepare()) {
                mediaInfos.add(mediaInfo);
            }
        }
        syncPlayer.load(this.paths, new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The method reference points to the anonymous listener's own notifyReady. Posting
                // through the pad runs onPlaybackReady on the UI thread, whatever thread delivered
                // onPrepared.
                drawPad.post(this::notifyReady);
            }

            private void notifyReady() {
                onPlaybackReady();
            }
        });
    }

    public void setVolume(float[] volumes) {
        this.volumes = volumes;
        // SyncPlayer ignores the array unless its length equals the number of sources.
        syncPlayer.setVolumes(volumes);
        restartDrawPad();
    }

    public abstract void export(OnLanSongSDKCompletedListener onCompletedListener, OnLanSongSDKProgressListener onProgressListener, OnLanSongSDKErrorListener onErrorListener);

    protected abstract int getLayoutCount();

    protected abstract void onPlaybackReady();

    protected void rebuildDrawPad() {
        // Guards against building layers before setPaths has probed every source successfully.
        if (mediaInfos.size() != getLayoutCount()) {
            return;
        }
        // If the pad fails to start, no layers are added and the preview stays empty.
        if (drawPad.startDrawPad()) {
            drawPad.removeAllLayer();
            addBackgroundLayer();
            addLayers();
        }
    }

    protected void restartDrawPad() {
        pausePlayback();
        if (drawPad.isRunning()) {
            drawPad.stopDrawPad();
        }
        // Posting defers the rebuild to a later UI-thread message, after the stop has taken
        // effect, instead of rebuilding inside the caller.
        drawPad.post(this::rebuildDrawPad);
    }

    private void pauseMusic() {
        try {
            // 暂停音乐
            if (musicPlayer != null) {
                musicPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restartMusic() {
        try {
            // 重启音乐
            if (music != null && musicPlayer != null) {
                // seekTo takes milliseconds, so the start position is treated here as whole
                // seconds.
                musicPlayer.seekTo(music.getStartPosition() * 1000);
                musicPlayer.setVolume(music.getVolume(), music.getVolume());
                musicPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void addBackgroundLayer() {
        // An empty background adds no layer, unlike BaseStitchLayout, which falls back to black.
        if (!TextUtils.isEmpty(background)) {
            if (background.startsWith("#")) {
                // A solid bitmap at the preview size is filled with the parsed colour.
                // Color.parseColor throws on a malformed string.
                Bitmap bitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.parseColor(background));
                drawPad.addBitmapLayer(bitmap)
                        .setScaledToPadSize();
            } else {
                if (background.endsWith(".gif")) {
                    drawPad.addGifLayer(background)
                            .setScaledToPadSize();
                } else {
                    drawPad.addBitmapLayer(BitmapFactory.decodeFile(background))
                            .setScaledToPadSize();
                }
            }
        }
    }

    protected abstract void addLayers();

    /**
     * Mirrors addBackgroundLayer for export, except that image backgrounds are passed as a path
     * instead of a decoded bitmap. Exceptions propagate to the caller.
     */
    protected void setupCompose(DrawPadAllExecute2 execute2) throws Exception {
        if (!TextUtils.isEmpty(background)) {
            if (background.startsWith("#")) {
                Bitmap bitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.parseColor(background));
                execute2.addBitmapLayer(bitmap)
                        .setScaledToPadSize();
            } else {
                if (background.endsWith(".gif")) {
                    execute2.addGifLayer(background)
                            .setScaledToPadSize();
                } else {
                    execute2.addBitmapLayer(background)
                            .setScaledToPadSize();
                }
            }
        }
        // 设置背景音乐
        if (music != null) {
            // The start and end positions are scaled by 1,000,000 here, compared with 1,000 for
            // the preview seekTo. The layer loops at the music's configured volume.
            AudioLayer audioLayer = execute2.addAudioLayer(music.getPath(),
                    0L,
                    music.getStartPosition() * 1000 * 1000,
                    music.getEndPosition() * 1000 * 1000);
            audioLayer.setLooping(true);
            audioLayer.setVolume(music.getVolume());
        }
    }

}
