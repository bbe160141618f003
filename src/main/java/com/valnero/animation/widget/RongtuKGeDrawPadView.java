/*
 * Previews and renders a layered composition: a background bitmap, a GIF overlay and an optional
 * video in a DrawPadView, with a mask-blend bitmap filter on the video and audio from a separate
 * MediaPlayer. startVideo stops everything, stores the settings and sizes the pad to a 9:16 box.
 * For a video path it prepares the video player, whose prepared callback builds the layers;
 * without one it starts the pad directly. Placement fields (layer position, visible fraction,
 * on-screen rectangle) are shared by the preview, the touch overlay callbacks and startCompose,
 * which scales them from pad pixels to output pixels. reset clears placement so the next start
 * recomputes the defaults.
 */
package com.valnero.animation.widget;

import app.anim.helper.SdkInitializer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import com.lansosdk.LanSongFilter.LanSongMaskBlendFilter;
import com.lansosdk.LanSongFilter.LanSongTwoInputFilter;
import com.lansosdk.box.AudioLayer;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.LSOVideoOption;
import com.lansosdk.box.Layer;
import com.lansosdk.box.OnLanSongSDKCompletedListener;
import com.lansosdk.box.OnLanSongSDKErrorListener;
import com.lansosdk.box.OnLanSongSDKProgressListener;
import com.lansosdk.box.OnLanSongSDKThreadProgressListener;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.box.onDrawPadSizeChangedListener;
import com.lansosdk.box.onDrawPadThreadProgressListener;
import com.lansosdk.videoeditor.DrawPadAllExecute2;
import com.lansosdk.videoeditor.DrawPadView;
import com.lansosdk.videoeditor.MediaInfo;
import com.valnero.animation.R;
import com.valnero.animation.data.AudioConfig;
import com.valnero.animation.data.BitmapBackground;
import com.valnero.animation.data.RongTu;
import com.valnero.animation.data.VideoBackground;

import java.io.IOException;

public class RongtuKGeDrawPadView extends RelativeLayout {
    /**
     * Width divided by height of the pad box that resizeDrawPad fits into this view.
     */
    public float mRatio = 9 / 16f;
    public String mMediaPath;
    public float mVideoVolume = 1f;
    public RongTu mRongtu;
    public VideoBackground mVideoBackground;
    public String mGifPath;
    public DrawPadView mDrawPadView;
    public MediaPlayer mMediaPlayer;
    public MediaPlayer mAudioPlayer;
    public VideoLayer mVideoLayer;
    public Layer mGifLayer;
    public Layer mBackgroundLayer;
    public DrawPadTouchView mDrawPadTouchView;
    /**
     * Fractions (0 to 1) of the video layer that stay visible, passed to setVisibleRect and kept
     * unchanged by startCompose.
     */
    public RectF mVisibleRect;
    /**
     * Pad-pixel rectangle where the visible part of the video appears; the touch view edits it and
     * onMove derives translations from it.
     */
    public RectF mPostRect;
    public int mPadWidth;
    public int mPadHeight;
    /**
     * Video layer position in pad pixels; startCompose multiplies it by the output-to-pad ratio.
     */
    public float mVideoLayerPosX;
    public float mVideoLayerPosY;
    /**
     * Scaled video layer size in pad pixels, kept so startCompose can reproduce it at output size.
     */
    public float mVWidth;
    public float mVHeight;
    public Bitmap mBackgroundBitmap;
    /**
     * True once the default position has been computed, so restarts keep a user-moved position
     * until reset clears it.
     */
    public boolean mIsMoved;
    public boolean mIsVideo;
    /**
     * Selected audio range in milliseconds: playback seeks to the start, the monitor thread
     * restarts at the end, and compose converts both to microseconds.
     */
    public int mAudioBeginTimeMs = 0;
    public int mAudioEndTimeMs = 1000;
    public String mAudioPath = "";
    public float mAudioVolume = 1;
    public MediaInfo mInfo;
    /**
     * Polled by the monitor thread; setting it true ends that thread's loop.
     */
    public boolean mStopMonitorAudioProgress = false;
    /**
     * Guards startCompose against running twice; cleared in the compose completion and error
     * callbacks.
     */
    public boolean mIsExecuting;
    /**
     * Set only in onPrepared, so start and startPlay never call start on an audio player still
     * preparing.
     */
    private boolean mAudioPrepared;

    public RongtuKGeDrawPadView(Context context) {
        super(context);
        init();
    }

    public RongtuKGeDrawPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RongtuKGeDrawPadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflated without a parent, then added with MATCH_PARENT params so the inner pad and
        // touch views can be sized by resizeDrawPad.
        View lf = LayoutInflater.from(getContext()).inflate(R.layout.rongtu_k_ge_draw_pad_view, null, false);
        mDrawPadView = (DrawPadView) lf.findViewById(R.id.draw_pad_view);
        addView(lf, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mDrawPadTouchView = (DrawPadTouchView) lf.findViewById(R.id.draw_pad_touch_view);
    }

    private void initDrawPad() {
        // Sets the pad to refresh on its own rather than on explicit requests.
        mDrawPadView.setUpdateMode(DrawPadUpdateMode.AUTO_FLUSH, 25);
        // The pad takes the current view size; playback starts from the size callback, so layers
        // are added only after the pad has a size.
        mDrawPadView.setDrawPadSize(mDrawPadView.getWidth(), mDrawPadView.getHeight(), new onDrawPadSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h) {
                startPlay();
            }
        });
        mDrawPadView.setOnDrawPadProgressListener(new onDrawPadProgressListener() {
            @Override
            public void onProgress(DrawPad v, long currentTimeUs) {

            }
        });
        mDrawPadView.setOnDrawPadThreadProgressListener(new onDrawPadThreadProgressListener() {
            @Override
            public void onThreadProgress(DrawPad v, long currentTimeUs) {

            }
        });
    }

    private boolean startDrawPad() {
        // Sizes the pad and touch view to the ratio box before starting, so both share one
        // coordinate space.
        resizeDrawPad(mRatio);

        // Layers are added only when the pad starts; otherwise nothing is built and false is
        // returned.
        if (mDrawPadView.startDrawPad()) {
            if (mVideoBackground != null) {
                mBackgroundBitmap = ((BitmapBackground) mVideoBackground).getBitmap();
                mBackgroundLayer = mDrawPadView.addBitmapLayer(mBackgroundBitmap);
                if (mBackgroundLayer != null) {
                    //全屏铺满底色:
                    mBackgroundLayer.setScaledValue(mDrawPadView.getWidth(), mDrawPadView.getHeight());
                }
            }

            if (!TextUtils.isEmpty(mGifPath)) {
                mGifLayer = mDrawPadView.addGifLayer(mGifPath);
            }
            if (mGifLayer != null) {
                mGifLayer.setScaledValue(mDrawPadView.getWidth(), mDrawPadView.getHeight());
            }

            // The touch overlay is shown only with a video, since it edits only the video layer's
            // placement.
            if (mIsVideo) {
                mDrawPadTouchView.setVisibility(View.VISIBLE);
                // The shown window is pad-wide and at most half the pad tall: for a 540x960 pad
                // and 1920x1080 video, vh = 540*1080/1920 = 303.75, under the 480 limit, so the
                // whole frame shows; a 1080x1920 video gives a 960-tall layer cut to vh = 480.
                float ovw = mInfo.getWidth();
                float ovh = mInfo.getHeight();
                float vh = mDrawPadView.getHeight() / 2;
                float vw;
                if (mDrawPadView.getWidth() * ovh / ovw < vh) {
                    vw = mDrawPadView.getWidth();
                    vh = mDrawPadView.getWidth() * ovh / ovw;
                } else {
                    vw = mDrawPadView.getWidth();
                }
                // The layer itself always fills the pad width, vw2 by vh2, keeping the video's
                // aspect ratio.
                float vw2 = mDrawPadView.getWidth();
                float vh2 = ovh * vw2 / ovw;
                mVWidth = vw2;
                mVHeight = vh2;

                //主视频layer
                mVideoLayer = mDrawPadView.addMainVideoLayer(mDrawPadView.getWidth(), mDrawPadView.getHeight(), null);
                mVideoLayer.setScaledValue(vw2, vh2);
                if (!mIsMoved) {
                    mVideoLayerPosX = mDrawPadView.getWidth() / 2;
                    // Centers the visible slice vertically: with the 960-tall portrait layer, Y =
                    // (960 + 960 - 480) / 2 = 720, so the layer spans 240 to 1200 and its top half
                    // (240 to 720) sits in the pad's middle.
                    mVideoLayerPosY = (mDrawPadView.getHeight() + vh2 - vh) / 2f;
                    mIsMoved = true;
                }
                mVideoLayer.setPosition(mVideoLayerPosX, mVideoLayerPosY);
                // Default visible fractions: left 0 and right 1 since vw equals vw2, top 0, bottom
                // vh/vh2 (0.5 in the portrait example, 1 in the landscape one).
                if (mVisibleRect == null) {
                    //显示区域
                    mVisibleRect = new RectF((vw2 - vw) / (2f * vw2),                    //left
                            (0),//top
                            (vw2 + vw) / (2f * vw2),    //right
                            (vh / vh2));    //bottom
                }
                // The SDK call takes left, right, top, bottom in that order, unlike the RectF
                // constructor.
                mVideoLayer.setVisibleRect(mVisibleRect.left, mVisibleRect.right, mVisibleRect.top, mVisibleRect.bottom);
                // The video player renders into the layer's texture through this Surface, so it
                // must run after the layer exists.
                mMediaPlayer.setSurface(new Surface(mVideoLayer.getVideoTexture()));
                mMediaPlayer.setVolume(mVideoVolume, mVideoVolume);

                // Default on-screen rectangle of the visible window, centered in the pad; in the
                // portrait example (0, 240, 540, 720).
                if (mPostRect == null) {
                    mPostRect = new RectF((mDrawPadView.getWidth() - vw) / 2f,            //left
                            (mDrawPadView.getHeight() - vh) / 2f,    //top
                            (mDrawPadView.getWidth() + vw) / 2f,    //right
                            (mDrawPadView.getHeight() + vh) / 2f);    //bottom
                }
                // The touch view reports edits; each callback writes the new geometry to the
                // shared fields so startCompose renders what the preview shows.
                mDrawPadTouchView.setRects(mVisibleRect, mPostRect, new DrawPadTouchView.OnRectChangeListener() {
                    @Override
                    public void onChangingVisibleRect(RectF visibleRect, float tx, float ty) {
                        mVisibleRect = visibleRect;
                        mVideoLayer.setVisibleRect(mVisibleRect.left, mVisibleRect.right, mVisibleRect.top, mVisibleRect.bottom);

                        // Visible-rect edits can also shift the layer by the reported pixel
                        // offset.
                        mVideoLayerPosX += tx;
                        mVideoLayerPosY += ty;
                        mVideoLayer.setPosition(mVideoLayerPosX, mVideoLayerPosY);
                    }

                    @Override
                    public void onCrop(RectF visibleRect, RectF postRect) {
                        // A crop changes what is shown and where, but leaves the layer position as
                        // it is.
                        mVisibleRect = visibleRect;
                        mPostRect = postRect;
                        mVideoLayer.setVisibleRect(mVisibleRect.left, mVisibleRect.right, mVisibleRect.top, mVisibleRect.bottom);
                    }

                    @Override
                    public void onMove(RectF rectF) {
                        // The move offset comes from the old and new top-left corners, so
                        // mPostRect must be replaced only after this difference is taken.
                        float tx = rectF.left - mPostRect.left;
                        float ty = rectF.top - mPostRect.top;
                        mVideoLayerPosX += tx;
                        mVideoLayerPosY += ty;
                        mPostRect = rectF;
                        mVideoLayer.setPosition(mVideoLayerPosX, mVideoLayerPosY);
                    }
                });
            }

            if (mRongtu != null) {
                // The mask filter needs the video layer; with no video the bitmap is not applied.
                if (mVideoLayer != null) {
                    Bitmap bitmap = mRongtu.getBitmap();
                    if (bitmap != null) {
                        // The bitmap becomes the filter's second input, blended over the video
                        // frames.
                        LanSongTwoInputFilter f = new LanSongMaskBlendFilter();
                        f.setBitmap(bitmap);
                        mVideoLayer.switchFilterTo(f);
                    }
                }
            }

            // Resumes rendering once all layers are attached.
            mDrawPadView.resumeDrawPad();

            return true;
        }

        return false;
    }

    private void beginMonitorAudioPlayerProgress() {
        // Cleared before the thread starts so a flag left by an earlier thread does not end the
        // new one at once.
        mStopMonitorAudioProgress = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms, so playback can pass mAudioEndTimeMs by up to about half a
                // second before restarting.
                while (!mStopMonitorAudioProgress && mAudioPlayer != null) {
                    try {
                        int time = mAudioPlayer.getCurrentPosition();
                        // At the range end the player is rebuilt on the UI thread; its onPrepared
                        // seeks to the range start and starts a new monitor, and this thread
                        // returns.
                        if (time >= mAudioEndTimeMs) {
                            // End of the selected range: restart the audio player on the UI thread
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mStopMonitorAudioProgress = true;

                                    if (mAudioPlayer != null) {
                                        mAudioPlayer.stop();
                                        mAudioPlayer.release();
                                        mAudioPlayer = null;
                                    }
                                    initAudioPlayer();
                                }
                            });
                            return;
                        }
                    } catch (Exception e) {
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void initAudioPlayer() {
        // Without an audio path no player is created, so every audio step later finds mAudioPlayer
        // null.
        if (TextUtils.isEmpty(mAudioPath)) {
            return;
        }
        // Reuses an existing player; mAudioPrepared is reset only for a new one.
        if (mAudioPlayer == null) {
            mAudioPlayer = new MediaPlayer();
            mAudioPrepared = false;
        }
        try {
            mAudioPlayer.setDataSource(mAudioPath);
        } catch (IOException e) {
            e.printStackTrace();
            // On a bad path the player is released and dropped, so later steps treat the session
            // as silent.
            mAudioPlayer.release();
            mAudioPlayer = null;
            return;
        }
        mAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Volume and seek are applied here because they need a prepared player; playback
                // starts at mAudioBeginTimeMs, such as 2000 ms into the file.
                mAudioPrepared = true;
                mAudioPlayer.setVolume(mAudioVolume, mAudioVolume);
                mAudioPlayer.seekTo(mAudioBeginTimeMs);
                mp.start();

                beginMonitorAudioPlayerProgress();
            }
        });
        mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After completion start plays from the file's beginning, and the monitor is
                // stopped, so from then on the end time no longer cuts playback.
                mp.start();
                mStopMonitorAudioProgress = true;
            }
        });
        mAudioPlayer.prepareAsync();
    }

    private void initVideoPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        try {
            mMediaPlayer.setDataSource(mMediaPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Building the pad waits for preparation, so the player can bind to the video layer's
        // texture as soon as the layer exists.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer.setVolume(mVideoVolume, mVideoVolume);

                initDrawPad();
                start();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarts the video when it ends, looping the preview.
                mp.start();
            }
        });
        try {
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
        }
    }

    private void resizeDrawPad(float ratio) {
        RelativeLayout.LayoutParams params = (LayoutParams) mDrawPadView.getLayoutParams();
        int width;
        int height;
        int w = getWidth();
        int h = getHeight();
        // Fits the largest box of the given ratio: a 1200x1600 view with ratio 0.5625 gives
        // 900x1600, while a 1080x1920 view is not wider than 1920*0.5625 = 1080, so it stays
        // 1080x1920.
        if (w > h * ratio) {
            width = (int) (h * ratio);
            height = h;
        } else {
            width = w;
            height = (int) (w / ratio);
        }
        params.width = width;
        params.height = height;
        mDrawPadView.setLayoutParams(params);

        // The touch view gets the same size so its rectangles match pad pixels.
        LayoutParams params2 = (LayoutParams) mDrawPadTouchView.getLayoutParams();
        params2.width = width;
        params2.height = height;
        mDrawPadTouchView.setLayoutParams(params2);

        // Saved for startCompose, which scales all pad-pixel geometry by output width over
        // mPadWidth.
        mPadWidth = width;
        mPadHeight = height;
    }

    public void startVideo(String mediaPath, VideoBackground videoBackground, String gifPath, RongTu rongTu, AudioConfig audioConfig) {
        // Releases both players and stops the pad first, so new players are built below.
        stop();
        // A null config clears the audio path, making the session silent.
        if (audioConfig != null) {
            if (!TextUtils.equals(mAudioPath, audioConfig.getAudioPath())) {
                mAudioPath = audioConfig.getAudioPath();
            }
            if (mAudioBeginTimeMs != audioConfig.getStartPosition()) {
                mAudioBeginTimeMs = audioConfig.getStartPosition();
            }
            if (mAudioEndTimeMs != audioConfig.getEndPosition()) {
                mAudioEndTimeMs = audioConfig.getEndPosition();
            }
            setAudioVolume(audioConfig.getAudioVolume());
            setVideoVolume(audioConfig.getOrgVolume());
        } else {
            if (!TextUtils.isEmpty(mAudioPath)) {
                mAudioPath = "";
            }
        }
        // Placement is cleared only when the video path changes, so crops and moves survive
        // restarts with the same video.
        if (!TextUtils.equals(mMediaPath, mediaPath)) {
            reset();
        }
        mMediaPath = mediaPath;
        mVideoBackground = videoBackground;
        mGifPath = gifPath;
        mRongtu = rongTu;

        mIsVideo = false;
        if (!TextUtils.isEmpty(mediaPath)) {
            mIsVideo = true;

            mInfo = new MediaInfo(mMediaPath);
            // If the media cannot be read, setup stops here and no audio player is started.
            if (!mInfo.prepare()) {
                return;
            }
            mRatio = (9f / 16f);
            resizeDrawPad(mRatio);

            // stop has just released the video player, so preparation runs and the prepared
            // callback builds the pad.
            if (mMediaPlayer == null) {
                initVideoPlayer();
            } else {
                startPlay();
            }
        } else {
            // Without a video, audio info is read only as a check; duration then comes from the
            // selected range.
            if (!TextUtils.isEmpty(mAudioPath)) {
                mInfo = new MediaInfo(mAudioPath);
                if (!mInfo.prepare()) {
                    return;
                }
            }

            // With no video player to wait for, the pad is configured and started at once.
            initDrawPad();

            startDrawPad();
        }
        // Audio starts only when a path is set and no player exists.
        if (!TextUtils.isEmpty(mAudioPath) && mAudioPlayer == null) {
            initAudioPlayer();
        }
    }

    public void startCompose(int videoSize,
                             final OnLanSongSDKProgressListener onLanSongSDKProgressListener,
                             final OnLanSongSDKCompletedListener onLanSongSDKCompletedListener,
                             final OnLanSongSDKErrorListener onLanSongSDKErrorListener) {
        SdkInitializer.initialize(getContext());
        // Only one compose may run at a time. The flag is cleared in the completion and error
        // callbacks.
        if (mIsExecuting) {
            return;
        }
        stop();
        mIsExecuting = true;
        // Output height follows the pad ratio: a 540x960 pad with videoSize 1440 gives sizeRatio
        // 2.667 and height 2560.
        float sizeRatio = videoSize * 1f / mPadWidth;
        int height = (int) (sizeRatio * mPadHeight);

        float ratio1 = 1f;
        float ratio2 = 1f;
        // Caps are 1920 for height and 1088 for width, and the smaller factor wins: 1920/2560 =
        // 0.75 beats 1088/1440 = 0.756, giving width 1080.
        if (height > 1920) {
            ratio1 = 1920 / (float) height;
        }
        if (videoSize > 1088) {
            ratio2 = 1088 / (float) videoSize;
        }
        float ratio = ratio2 < ratio1 ? ratio2 : ratio1;
        int width = (int) (videoSize * ratio);

        // sizeRatio is recomputed before rounding (1080/540 = 2, height 1920), so layer geometry
        // scales by exactly 2.
        sizeRatio = width * 1f / mPadWidth;
        height = (int) (sizeRatio * mPadHeight);
        // Both sides are rounded down to multiples of 16: 1080 becomes 1072 and 1920 stays, giving
        // 1072x1920.
        int mod = width % 16;
        if (mod > 0) {
            width = width - mod;
        }
        mod = height % 16;
        if (mod > 0) {
            height = height - mod;
        }

        DrawPadAllExecute2 drawPadExecute = null;
        try {
            // getVideoDuration returns seconds; the export takes microseconds.
            drawPadExecute = new DrawPadAllExecute2(getContext(), width, height, (long) (getVideoDuration() * 1000 * 1000));
        } catch (Exception e) {
            e.printStackTrace();
            // If the export cannot be built, the flag is cleared and the caller gets error code
            // -1.
            mIsExecuting = false;
            if (onLanSongSDKErrorListener != null) {
                onLanSongSDKErrorListener.onLanSongSDKError(-1);
            }
            return;
        }

        drawPadExecute.setOnLanSongSDKProgressListener(onLanSongSDKProgressListener);

        drawPadExecute.setOnLanSongSDKCompletedListener(new OnLanSongSDKCompletedListener() {
            @Override
            public void onLanSongSDKCompleted(String dstPath) {
                mIsExecuting = false;
                onLanSongSDKCompletedListener.onLanSongSDKCompleted(dstPath);
            }
        });

        drawPadExecute.setOnLanSongSDKErrorListener(new OnLanSongSDKErrorListener() {
            @Override
            public void onLanSongSDKError(int errorCode) {
                mIsExecuting = false;
                if (onLanSongSDKErrorListener != null) {
                    onLanSongSDKErrorListener.onLanSongSDKError(errorCode);
                }
            }
        });
        drawPadExecute.setOnLanSongSDKThreadProgressListener(new OnLanSongSDKThreadProgressListener() {
            @Override
            public void onLanSongSDKProgress(long v, int p) {

            }
        });
        // The background fills the whole output frame, as it fills the pad in the preview.
        if (mBackgroundBitmap != null) {
            Layer layer = drawPadExecute.addBitmapLayer(mBackgroundBitmap);
            layer.setScaledValue(width, height);
        }

        if (!TextUtils.isEmpty(mGifPath)) {
            Layer layer = drawPadExecute.addGifLayer(mGifPath);
            if (layer != null) {
                layer.setScaledValue(width, height);
            }
        }

        if (mIsVideo) {
            LSOVideoOption option;
            try {
                option = new LSOVideoOption(mMediaPath);
                option.setAudioVolume(mVideoVolume);

                Layer v = drawPadExecute.addVideoLayer(option);
                // Size and position scale by sizeRatio from pad to output pixels; visible-rect
                // fractions need no scaling.
                v.setScaledValue(mVWidth * sizeRatio, mVHeight * sizeRatio);
                v.setPosition(mVideoLayerPosX * sizeRatio, mVideoLayerPosY * sizeRatio);
                v.setVisibleRect(mVisibleRect.left, mVisibleRect.right, mVisibleRect.top, mVisibleRect.bottom);
                if (mRongtu != null) {
                    Bitmap bitmap = mRongtu.getBitmap();
                    LanSongTwoInputFilter f = new LanSongMaskBlendFilter();
                    f.setBitmap(bitmap);
                    v.switchFilterTo(f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //添加音频
        if (!TextUtils.isEmpty(mAudioPath) && mAudioVolume > 0f) {
            AudioLayer audioLayer = drawPadExecute.addAudioLayer(mAudioPath, 0L, mAudioBeginTimeMs * 1000, mAudioEndTimeMs * 1000);
            if (audioLayer != null) {
                audioLayer.setLooping(true);
                audioLayer.setVolume(mAudioVolume);
            }
        }
        drawPadExecute.start();
    }

    public void setAudioVolume(float audioVolume) {
        mAudioVolume = audioVolume;
        // A volume set while not playing is only stored; onPrepared and startPlay apply it later.
        if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
            mAudioPlayer.setVolume(mAudioVolume, mAudioVolume);
        }
    }

    public void setVideoVolume(float videoVolume) {
        mVideoVolume = videoVolume;
        // Same rule as setAudioVolume: applied now only while playing, otherwise on the next
        // startPlay or prepare.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.setVolume(mVideoVolume, mVideoVolume);
        }
    }

    /**
     * Seconds used for the export length; 30 is the fallback when nothing is known.
     */
    public float getVideoDuration() {
        if (mInfo == null) {
            return 30f;
        }
        if (mIsVideo) {
            // With a video, the longer of its video and audio tracks sets the length.
            return mInfo.vDuration > mInfo.aDuration ? mInfo.vDuration : mInfo.aDuration;
        } else {
            if (!TextUtils.isEmpty(mAudioPath)) {
                // Without a video, the length is the selected audio range: 2000 to 12000 ms gives
                // 10 seconds.
                return (mAudioEndTimeMs - mAudioBeginTimeMs) * 1f / 1000f;
            } else {
                return 30f;
            }
        }
    }

    /**
     * Clears placement so the next startDrawPad recomputes the default position, visible rect and
     * on-screen rect.
     */
    public void reset() {
        mIsMoved = false;
        mVisibleRect = null;
        mPostRect = null;
    }

    public void start() {
        if (mMediaPlayer != null) {
            // The video player starts before the pad layers are built; startPlay uses the reverse
            // order.
            mMediaPlayer.start();

            startDrawPad();
        }
        // Audio that is still preparing starts itself in onPrepared.
        if (mAudioPlayer != null && mAudioPrepared) {
            mAudioPlayer.start();
        }
    }

    private void startPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(mVideoVolume, mVideoVolume);

            // Layers and the video texture are set up before the video player starts.
            startDrawPad();
            mMediaPlayer.start();
        }
        if (mAudioPlayer != null && mAudioPrepared) {
            mAudioPlayer.setVolume(mAudioVolume, mAudioVolume);
            mAudioPlayer.start();
        }
    }

    private void stopDrawPad() {
        if (mDrawPadView != null) {
            // Stops the pad only while it runs, so stop can be called repeatedly.
            if (mDrawPadView.isRunning()) {
                mDrawPadView.stopDrawPad();
            }
        }
    }

    /**
     * Releases both players and stops the pad, but keeps the placement fields, which startCompose
     * still reads after calling stop.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        stopDrawPad();
    }
}
