/*
 * A composite view that previews a video (or a background alone) on a DrawPadView with an optional
 * background layer, GIF overlay, mask blend, background music and animated captions, and can
 * render the same arrangement to a file. startVideo stores the configuration, fits the pad to an
 * aspect ratio and creates MediaPlayers that prepare asynchronously. Each player's onPrepared
 * clears its wait flag and calls startDrawPad, which builds layers only once no player is still
 * preparing, then routes the players' output into video layer surfaces. A canvas runnable pushes
 * the pad time to the caption view on every frame. Crop and position edits from the touch view are
 * kept in fields that startCompose scales to the export size.
 */
package com.valnero.animation.widget;

import app.animation.effect.CaptionDrawable;
import app.anim.font.FontLoader;
import app.anim.helper.SdkInitializer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongMaskBlendFilter;
import com.lansosdk.LanSongFilter.LanSongTwoInputFilter;
import com.lansosdk.box.AudioLayer;
import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.CanvasRunnable;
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
import com.valnero.animation.captions.CaptionAnimationStyles;
import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.AudioConfig;
import com.valnero.animation.data.BitmapBackground;
import com.valnero.animation.data.ColorBackground;
import com.valnero.animation.data.FilterBackground;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.RongTu;
import com.valnero.animation.data.VideoBackground;
import com.valnero.animation.utils.PicFilterUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * All state is held in public fields shared by the UI thread, the MediaPlayer callbacks, the
 * canvas runnable (which switches to the UI thread before restarting the pad) and the audio
 * monitor thread.
 */
public class MtvDrawPadView extends RelativeLayout {
    public View mRootView;
    public DrawPadView mDrawPadView;
    public DrawPadTouchView mDrawPadTouchView;
    public DrawView mEditView;

    /**
     * Set by startVideo when a player still has to prepare. While either flag is true,
     * startDrawPad returns false without building layers; each onPrepared clears its own flag and
     * tries again.
     */
    public boolean mWaitVideoPlayerPrepared;
    public boolean mWaitAudioPlayerPrepared;

    /**
     * Null when there is no video path. Many branches use this to decide whether any video layer
     * is built or exported.
     */
    public MediaInfo mVideoInfo;
    public MediaInfo mAudioInfo;

    public String mGifPath;
    public String mVideoPath;
    public float mVideoVolume = 1.0f;

    /**
     * An empty path means no background music. The begin and end times (in ms) bound the window
     * that the preview loops and that the export uses.
     */
    public String mAudioPath = "";
    public float mAudioVolume = 1.0f;
    public int mAudioBeginTimeMs = 0;
    public int mAudioEndTimeMs = 1000;

    /**
     * mVisibleRect holds fractions (0..1) of the video frame that stay visible; mPostRect is the
     * pad-pixel area where that cropped part appears. Both survive restarts until reset().
     */
    public RectF mVisibleRect, mPostRect;
    public boolean mIsMoved;   //视频层是否被拖动过
    /**
     * These are in preview pad pixels. startCompose multiplies them by the export scale.
     */
    public float mVideoLayerPosX, mVideoLayerPosY; //视频层位置

    public ArrayList<LineInfo> mTitleLineInfos;
    public CaptionDrawable mTitleStyle = null;

    /**
     * Pad size in pixels after fitting mRatio into this view. It is the reference size that
     * startCompose scales from.
     */
    public int mPadWidth, mPadHeight;

    /**
     * Width divided by height. It stays 9:16 when a background is set or there is no video;
     * otherwise it is the video's own ratio.
     */
    public float mRatio = 9f / 16;

    public VideoBackground mBackground;

    public VideoLayer mVideoLayer;
    public Layer mBackgroundLayer, mGifLayer, mPreLayer;

    public Bitmap mBackgroundBitmap;
    /**
     * Displayed size of the editable video layer in pad pixels, saved by startDrawPad so the
     * export can reproduce it.
     */
    public float mVWidth, mVHeight;

    public MediaPlayer mVideoPlayer, mAudioPlayer;

    public boolean mIsExecuting; //是否正在合成中.

    public RongTu mRongtu;


    public MtvDrawPadView(Context context) {
        super(context);
        init();
    }

    public MtvDrawPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MtvDrawPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the child views and caches them. During construction the view has not been laid
     * out, so getWidth() is 0 and initDrawPadSize leaves the sizes unset; real sizing happens in
     * startVideo via resizeDrawPad.
     */
    private void init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.mtv_draw_pad_view, null, false);
        // -1 is MATCH_PARENT for both width and height.
        addView(rootView, new RelativeLayout.LayoutParams(-1, -1));

        mDrawPadView = rootView.findViewById(R.id.draw_pad_view);
        mDrawPadTouchView = rootView.findViewById(R.id.draw_pad_touch_view);
        mEditView = rootView.findViewById(R.id.edit_view);

        initDrawPadSize(mRatio);
    }


    /**
     * Sets up the pad's update mode, size and listeners. The size-changed callback re-fits the
     * child views to mRatio and calls startDrawPad, which still does nothing while a player is
     * preparing. Both progress listeners are empty.
     */
    private void initDrawPad() {

        mDrawPadView.setUpdateMode(DrawPadUpdateMode.AUTO_FLUSH, 25);

        mDrawPadView.setDrawPadSize(mPadWidth, mPadHeight, new onDrawPadSizeChangedListener() {
            @Override
            public void onSizeChanged(int newWidth, int newHeight) {

                resizeDrawPad(mRatio);

                startDrawPad();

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

    /**
     * Runs on every drawn frame of the canvas layer and keeps the caption view on the pad's clock.
     */
    public CanvasRunnable mCanvasPreviewRunnable = new CanvasRunnable() {
        @Override
        public void onDrawCanvas(CanvasLayer v, Canvas canvas, long currentTimeUs) {


            if (mVideoInfo == null) {
                // Without a video, the preview loops by restarting the pad once its time passes 30
                // s (for example, at 30,000,001 µs). That frame skips the caption update.
                if (currentTimeUs > 30 * 1000000) {  //没有视频时, 超过30秒重新开始绘制
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startDrawPad();
                        }
                    });
                    return;
                }
            }

            // The caption view draws the animation state for this pad time. postInvalidate is used
            // because this callback can run off the UI thread.
            mEditView.setCurrentUs(currentTimeUs);
            mEditView.setTitleStyle(mTitleStyle);
            mEditView.postInvalidate();

        }

    };


    /**
     * 把监听加入ＤＲＡＷＰＡＤ当中．
     *
     * @param lcanvas 监听回调会被加入到这里
     */
    private void addCanvasLayerForPreview(CanvasLayer lcanvas) {
        if (lcanvas != null) {
            lcanvas.addCanvasRunnable(mCanvasPreviewRunnable);
        }
    }


    /**
     * Exports the current arrangement. It picks an output size from the source width and the pad's
     * aspect ratio, limited to 1088 wide and 1920 high and trimmed to multiples of 16. It then
     * adds the background bitmap, GIF, video and music as layers and starts the SDK executor. A
     * call made while an export is running returns at once.
     */
    public void startCompose(final OnLanSongSDKProgressListener progressListener,
                             final OnLanSongSDKCompletedListener completedListener,
                             final OnLanSongSDKErrorListener errorListener) {
        SdkInitializer.initialize(getContext());
        if (mIsExecuting) {
            return;
        }
        // Releases the preview players and stops the pad before exporting.
        stop();

        mIsExecuting = true;
        DrawPadAllExecute2 d2 = null;

        // With no video, 720 pixels is the source width.
        int orgWidth = 720;
        if (mVideoInfo != null) {
            orgWidth = mVideoInfo.getWidth();
        }
        // The height follows the pad's ratio. Example: pad 540x960 and video width 1080 give
        // scale1 = 2 and orgHeight = 1920.
        float scale1 = orgWidth * 1.0f / mPadWidth;
        int orgHeight = (int) (mPadHeight * scale1);

        float sh = 1;
        // The smaller of the two limiting factors is kept, so both limits hold and the aspect
        // ratio is kept. In the example, 1920 is not above 1920 and 1080 is not above 1088, so sh
        // stays 1.
        if (orgHeight > 1920) {
            sh = 1920f / orgHeight;
        }

        float sw = 1;
        if (orgWidth > 1088) {  //宽度不能超过1088;
            sw = 1088f / orgWidth;
        }
        if (sw < sh) {
            sh = sw;
        }

        // scale2 maps preview pixels to export pixels and is taken before the multiple-of-16 trim.
        // In the example, exeWidth = 1080, scale2 = 2 and exeHeight = 1920.
        int exeWidth = (int) (orgWidth * sh);
        float scale2 = exeWidth * 1.0f / mPadWidth;
        int exeHeight = (int) (mPadHeight * scale2);


        // Rounds each side down to a multiple of 16. In the example, 1080 % 16 = 8, so the width
        // becomes 1072; 1920 is unchanged. Without a video, 720x1280 passes unchanged.
        int exeWEx = exeWidth % 16;
        int exeHEx = exeHeight % 16;
        if (exeWEx > 0) {
            exeWidth -= exeWEx;
        }
        if (exeHEx > 0) {
            exeHeight -= exeHEx;
        }
        try {  //背景音乐来源于视频＆音频;

            // The export length comes from getVideoDuration() in seconds and is converted to
            // microseconds. If construction throws, the export is abandoned and the flag cleared.
            d2 = new DrawPadAllExecute2(getContext(), exeWidth, exeHeight, (long) (getVideoDuration() * 1000 * 1000));
        } catch (Exception e) {
            e.printStackTrace();
            mIsExecuting = false;
            return;
        }

        d2.setOnLanSongSDKProgressListener(progressListener);
        d2.setOnLanSongSDKCompletedListener(new OnLanSongSDKCompletedListener() {
            @Override
            public void onLanSongSDKCompleted(String dstVideo) {
                // The flag is cleared on completion and on error, so later startCompose calls
                // can run again.
                mIsExecuting = false;
                completedListener.onLanSongSDKCompleted(dstVideo);
            }
        });
        d2.setOnLanSongSDKErrorListener(new OnLanSongSDKErrorListener() {
            @Override
            public void onLanSongSDKError(int errorCode) {
                mIsExecuting = false;
                if (errorListener != null) {
                    errorListener.onLanSongSDKError(errorCode);
                }
            }
        });
        d2.setOnLanSongSDKThreadProgressListener(new OnLanSongSDKThreadProgressListener() {
            @Override
            public void onLanSongSDKProgress(long ptsUs, int percent) {
            }
        });

        // startDrawPad sets mBackgroundBitmap only for bitmap and colour backgrounds, so only
        // those add a layer here, stretched to the full output.
        if (mBackgroundBitmap != null) {
            Layer dBitmap = d2.addBitmapLayer(mBackgroundBitmap);
            dBitmap.setScaledValue(exeWidth, exeHeight);
        }
        if (!TextUtils.isEmpty(mGifPath)) {
            Layer layer = d2.addGifLayer(mGifPath);
            if (layer != null) {
                layer.setScaledValue(exeWidth, exeHeight);
            }
        }

        // With no background, the video fills the output. With a background, the preview's layer
        // size and position are scaled by scale2. The visible rect is in fractions, so it is used
        // as is. Any exception here drops the video layer, but the export still goes on.
        if (mVideoInfo != null) {
            try {
                LSOVideoOption v = new LSOVideoOption(mVideoPath);
                v.setAudioVolume(mVideoVolume);
                Layer dVideo = d2.addVideoLayer(v);
                if (mBackground == null) {
                    dVideo.setScaledValue(exeWidth, exeHeight);
                } else {
                    dVideo.setScaledValue(mVWidth * scale2, mVHeight * scale2);
                    dVideo.setPosition(mVideoLayerPosX * scale2, mVideoLayerPosY * scale2);
                    dVideo.setVisibleRect(mVisibleRect.left, mVisibleRect.right, mVisibleRect.top, mVisibleRect.bottom);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(mAudioPath)) {
            // Music is added only with a positive volume. The window's ms values become µs for the
            // SDK, and the clip loops for the whole output length.
            if (mAudioVolume > 0) {
                AudioLayer audio = d2.addAudioLayer(mAudioPath, 0L, mAudioBeginTimeMs * 1000, mAudioEndTimeMs * 1000);
                if (audio != null) {
                    audio.setLooping(true);
                    audio.setVolume(mAudioVolume);
                }
            }
        }

        d2.start();
    }


    /**
     * 设置标题的参数;
     */
    public CaptionOptions mTitleOptions = new CaptionOptions(CaptionOptions.LAYOUT_GRAVITY_ALIGN_X_CENTER | CaptionOptions.LAYOUT_GRAVITY_ALIGN_Y_CENTER, 0, -200);


    /**
     * The volume is pushed to the player only while it plays. Otherwise it is just stored, and
     * start, prepare and startDrawPad apply it later.
     */
    public void setVideoVolume(float volume) {
        mVideoVolume = volume;

        if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
            mVideoPlayer.setVolume(mVideoVolume, mVideoVolume);
        }
    }

    public void setAudioVolume(float volume) {
        mAudioVolume = volume;

        if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
            mAudioPlayer.setVolume(mAudioVolume, mAudioVolume);
        }
    }

    private void startPlayVideo() {
        if (mVideoPlayer != null) {
            mVideoPlayer.setVolume(mVideoVolume, mVideoVolume);
            mVideoPlayer.start();
        }
    }

    private void startPlayAudio() {
        if (mAudioPlayer != null) {
            mAudioPlayer.setVolume(mAudioVolume, mAudioVolume);
            mAudioPlayer.start();
        }
    }

    /**
     * Starts both players with the stored volumes, then tries to start the pad.
     */
    private void startPlay() {
        if (mVideoPlayer != null) {
            mVideoPlayer.setVolume(mVideoVolume, mVideoVolume);
            mVideoPlayer.start();
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.setVolume(mAudioVolume, mAudioVolume);
            mAudioPlayer.start();
        }
        startDrawPad();
    }

    /**
     * Builds all preview layers in this order: background, video, GIF, then the caption canvas. It
     * returns false, leaving the pad untouched, while a player is still preparing or when the pad
     * refuses to start. On success it resumes the pad and returns true.
     */
    private boolean startDrawPad() {

        if (mWaitVideoPlayerPrepared || mWaitAudioPlayerPrepared || !mDrawPadView.startDrawPad()) {
            return false;
        }

        //----------------------------------------------------------------------

        mBackgroundBitmap = null;
        // These are cleared first, so no background from an earlier run leaks into this run or
        // into a later startCompose.
        mBackgroundLayer = null;
        mPreLayer = null;
        if (mBackground != null) {
            if (mBackground instanceof BitmapBackground) {
                mBackgroundBitmap = ((BitmapBackground) mBackground).getBitmap();
                mBackgroundLayer = mDrawPadView.addBitmapLayer(mBackgroundBitmap);
            } else if (mBackground instanceof ColorBackground) {
                mBackgroundBitmap = FontLoader.createColorBitmap(mPadWidth, mPadHeight, ((ColorBackground) mBackground).getColor());

                if (mBackgroundBitmap != null) {
                    mBackgroundLayer = mDrawPadView.addBitmapLayer(mBackgroundBitmap);
                }
            } else if (mVideoInfo != null && mBackground instanceof FilterBackground) {
                int index = ((FilterBackground) mBackground).getFilterIndex();
                LanSongFilter filter = PicFilterUtils.getFilter(getContext(), index);
                mBackgroundLayer = mDrawPadView.addMainVideoLayer(mPadWidth, mPadHeight, filter);
                if (mBackgroundLayer != null && mVideoPlayer != null) {
                    mVideoPlayer.setSurface(new Surface(((VideoLayer) mBackgroundLayer).getVideoTexture()));
                }
            }
        }

        // A filtered video background is scaled to cover the pad, using integer maths. Example:
        // pad 540x960 and video 1920x1080 give w1 = 702 and h1 = 394. That is shorter than 960, so
        // h1 = 960 and w1 = 1706, centred on the pad. Other backgrounds are simply stretched to
        // the pad.
        if (mBackgroundLayer != null && mBackgroundLayer instanceof VideoLayer && mVideoInfo != null) {
            int w1 = (int) (mDrawPadView.getWidth() * 1.3f);
            int h1 = mVideoInfo.getHeight() * w1 / mVideoInfo.getWidth();
            if (h1 < mDrawPadView.getHeight()) {
                h1 = mDrawPadView.getHeight();
                w1 = mVideoInfo.getWidth() * h1 / mVideoInfo.getHeight();
            }
            mBackgroundLayer.setScaledValue(w1, h1);
            mBackgroundLayer.setPosition(mDrawPadView.getWidth() / 2, mDrawPadView.getHeight() / 2);
        } else if (mBackgroundLayer != null) {
            mBackgroundLayer.setScaledValue(mDrawPadView.getWidth(), mDrawPadView.getHeight());
        }

        // Editing needs a video, a background and a player. The shown height starts at half the
        // pad height but is capped at the height the video takes at full pad width. Example: pad
        // 540x960 and video 1920x1080 give showHeight = min(480, 303.75) = 303.75.
        if (mVideoInfo != null && mBackground != null && mVideoPlayer != null) {  //有视频时才可编辑;
            mDrawPadTouchView.setVisibility(View.VISIBLE);
            float realWidth = mVideoInfo.getWidth();
            float realHeight = mVideoInfo.getHeight();
            float showHeight = mPadHeight / 2;
            float maxShowHeight = mPadWidth * realHeight / realWidth;
            if (maxShowHeight < showHeight) {
                showHeight = maxShowHeight;
            }

            // The video is always laid out at full pad width. For a 1080x1920 video on a 540x960
            // pad, vHeight = 960.
            float vWidth = mPadWidth;
            float vHeight = realHeight * vWidth / realWidth;
            //保存视频实际的宽高;
            mVWidth = vWidth;
            mVHeight = vHeight;

            // With a filter background, the editable video is a sub layer of the filtered layer
            // and shares its player texture. Otherwise a second main video layer is made, and the
            // player's surface moves to it.
            if (mBackground != null && mBackground instanceof FilterBackground) {
                mPreLayer = ((VideoLayer) mBackgroundLayer).addSubLayer();
            } else {
                mPreLayer = mVideoLayer = mDrawPadView.addMainVideoLayer(mPadWidth, mPadHeight, null);
                mVideoPlayer.setSurface(new Surface(mVideoLayer.getVideoTexture()));
                mVideoPlayer.setVolume(mVideoVolume, mVideoVolume);
            }

            mPreLayer.setScaledValue(vWidth, vHeight);
            // mIsMoved only marks that a position exists, so user edits survive restarts until
            // reset(). Example for 1080x1920 on 540x960: X = 270, Y = (960 + 960 - 480) / 2 = 720,
            // so the layer spans 240..1200 vertically.
            if (!mIsMoved) {
                mVideoLayerPosX = mPadWidth / 2;
                mVideoLayerPosY = ((float) mPadHeight + vHeight - showHeight) / 2;
                mIsMoved = true;
            }
            mPreLayer.setPosition(mVideoLayerPosX, mVideoLayerPosY);

            // The default crop keeps the full width and the top showHeight/vHeight of the frame.
            // For the portrait example, that is (0, 0, 1, 0.5), which lands at pad rows 240..720.
            if (mVisibleRect == null) {
                mVisibleRect = new RectF((vWidth - mPadWidth) / (2 * vWidth), 0, (vWidth + mPadWidth) / (2 * vWidth), showHeight * 1.0f / vHeight);
            }
            mPreLayer.setVisibleRect(mVisibleRect.left, mVisibleRect.right, mVisibleRect.top, mVisibleRect.bottom);

            // The default display area is the full pad width and showHeight tall, centred
            // vertically. For the portrait example, that is (0, 240, 540, 720).
            if (mPostRect == null) {
                mPostRect = new RectF((mPadWidth - mPadWidth) / 2.0f, (mPadHeight - showHeight) / 2.0f, (mPadWidth + mPadWidth) / 2.0f, (mPadHeight + showHeight) / 2.0f);
            }
            //大小是画面适应视频大小的一半，位置是画面的居中显示;


            mDrawPadTouchView.setRects(mVisibleRect, mPostRect,
                    new DrawPadTouchView.OnRectChangeListener() {
                        @Override
                        public void onChangingVisibleRect(RectF visibleRect, float dx, float dy) {
                            mVisibleRect = visibleRect;
                            mPreLayer.setVisibleRect(mVisibleRect.left, mVisibleRect.right, mVisibleRect.top, mVisibleRect.bottom);
                            mVideoLayerPosX += dx;
                            mVideoLayerPosY += dy;
                            mPreLayer.setPosition(mVideoLayerPosX, mVideoLayerPosY);
                        }

                        @Override
                        public void onMove(RectF dstRect) {
                            float dx = dstRect.left - mPostRect.left;
                            float dy = dstRect.top - mPostRect.top;
                            mVideoLayerPosX += dx;
                            mVideoLayerPosY += dy;
                            mPostRect = dstRect;
                            mPreLayer.setPosition(mVideoLayerPosX, mVideoLayerPosY);
                        }

                        @Override
                        public void onCrop(RectF visibleRect, RectF postRect) {
                            mVisibleRect = visibleRect;
                            mPostRect = postRect;
                            mPreLayer.setVisibleRect(mVisibleRect.left, mVisibleRect.right, mVisibleRect.top, mVisibleRect.bottom);
                        }
                    });
        } else if (mVideoInfo != null && mVideoPlayer != null) {

            mDrawPadTouchView.setVisibility(View.GONE);
            mVideoLayer = mDrawPadView.addMainVideoLayer(mDrawPadView.getWidth(), mDrawPadView.getHeight(), null);
            mVideoPlayer.setVolume(mVideoVolume, mVideoVolume);

            if (mVideoLayer != null) {
                mVideoPlayer.setSurface(new Surface(mVideoLayer.getVideoTexture()));
            }
        }
        if (!TextUtils.isEmpty(mGifPath)) {
            mGifLayer = mDrawPadView.addGifLayer(mGifPath);
        }

        if (mGifLayer != null) {
            mGifLayer.setScaledValue(mDrawPadView.getWidth(), mDrawPadView.getHeight());
        }

        // When mRongtu is set, its bitmap drives a mask blend filter. The filter goes on the
        // editable sub layer with a filter background, otherwise on the main video layer.
        if (mRongtu != null) {
            Bitmap bitmap = mRongtu.getBitmap();
            LanSongTwoInputFilter filter = new LanSongMaskBlendFilter();
            filter.setBitmap(bitmap);
            if (mVideoInfo != null && mBackground instanceof FilterBackground && mPreLayer != null) {
                mPreLayer.switchFilterTo(filter);
            } else if (mVideoLayer != null) {
                mVideoLayer.switchFilterTo(filter);
            }
        }

        // The canvas layer is added last and carries the caption runnable.
        CanvasLayer lcanvas = mDrawPadView.addCanvasLayer();
        addCanvasLayerForPreview(lcanvas);
        mDrawPadView.resumeDrawPad();
        return true;

    }

    private void stopDrawPad() {
        if (mDrawPadView != null && mDrawPadView.isRunning()) {
            mDrawPadView.stopDrawPad();
        }
    }

    /**
     * Replaces the preview content and restarts playback. It stores the audio settings, picks the
     * aspect ratio, builds captions, resizes the pad and creates players. Drawing begins once
     * every needed player has prepared. An unreadable video makes it return early, and the pad
     * stays stopped.
     */
    public void startVideo(String videoPath, VideoBackground background, String gifPath, RongTu rongTu, AudioConfig config,ArrayList<LineInfo> lineInfos) {

        // Releases both players, so the player checks below always find them null.
        stop();

        if (config != null) {
            if (!TextUtils.equals(mAudioPath, config.getAudioPath())) {
                mAudioPath = config.getAudioPath();
            }
            if (mAudioBeginTimeMs != config.getStartPosition()) {
                mAudioBeginTimeMs = config.getStartPosition();
            }
            if (mAudioEndTimeMs != config.getEndPosition()) {
                mAudioEndTimeMs = config.getEndPosition();
            }
            // The players are null here, so these calls only store the volumes.
            setAudioVolume(config.getAudioVolume());
            setVideoVolume(config.getOrgVolume());
        } else {
            if (!TextUtils.isEmpty(mAudioPath)) {
                mAudioPath = "";
            }
            mAudioInfo = null;
        }

        // A different video path discards the earlier crop and position.
        if (!TextUtils.equals(mVideoPath, videoPath)) {
            reset();
        }
        mVideoPath = videoPath;
        mBackground = background;

        // For a 1920x1080 video, mRatio becomes about 1.78. If the video cannot be read, the
        // method returns before any layout or player work.
        if (mBackground != null || TextUtils.isEmpty(videoPath)) {
            mRatio = 9f / 16;
        } else {
            mVideoInfo = new MediaInfo(mVideoPath);
            if (!mVideoInfo.prepare()) {
                return;
            }
            mRatio = mVideoInfo.getWidth() * 1.0f / mVideoInfo.getHeight();
        }

        mTitleLineInfos = new ArrayList<LineInfo>();
        mTitleLineInfos.addAll(lineInfos);
        mTitleStyle = CaptionAnimationStyles.getCaptionStyle(21, mTitleOptions, mTitleLineInfos, false);

        // Caption sizes are scaled from a 600-pixel reference width to the pad width. For example,
        // a pad width of 540 gives 0.9.
        if (lineInfos != null && !lineInfos.isEmpty()) {
            mTitleStyle.getMaxScale(mDrawPadView.getDrawPadWidth(), lineInfos);
            float needWidth = mDrawPadView.getDrawPadWidth();
            float realWidth = 600;

            float scale = needWidth * 1.0f / realWidth;
            mTitleStyle.initScale(scale);
        }

        // Lines without their own options get a copy of mTitleOptions, so editing one line does
        // not change the others.
        for (int i = 0; i < mTitleLineInfos.size(); i++) {
            LineInfo lineInfo = mTitleLineInfos.get(i);
            if (lineInfo.getCaptionOptions() == null) {
                lineInfo.setCaptionOptions(mTitleOptions.copy());
            }
        }


        mGifPath = gifPath;

        mRongtu = rongTu;

        // Resizing comes before initDrawPad so the pad size it sets matches the new ratio. Its
        // size callback also tries startDrawPad.
        resizeDrawPad(mRatio);

        initDrawPad();

        // Because stop() just cleared both players, each non-empty path sets its wait flag here.
        mWaitVideoPlayerPrepared = false;
        mWaitAudioPlayerPrepared = false;

        if (!TextUtils.isEmpty(mVideoPath) && mVideoPlayer == null) {
            mWaitVideoPlayerPrepared = true;
        }

        if (!TextUtils.isEmpty(mAudioPath) && mAudioPlayer == null) {
            mWaitAudioPlayerPrepared = true;
        }

        // If preparing the media info fails, the method returns with the wait flag still set, so
        // startDrawPad keeps returning false.
        if (!TextUtils.isEmpty(mVideoPath)) {
            mVideoInfo = new MediaInfo(mVideoPath);
            if (!mVideoInfo.prepare()) {
                return;
            }

            if (mVideoPlayer == null) {
                initVideoPlayer();
            } else {
                startPlayVideo();
            }
        } else {
            mVideoInfo = null;
        }

        if (!TextUtils.isEmpty(mAudioPath)) {
            mAudioInfo = new MediaInfo(mAudioPath);
            if (!mAudioInfo.prepare()) {
                return;
            }

            if (mAudioPlayer == null) {
                initAudioPlayer();
            } else {
                startPlayAudio();
            }
        }
        // With no video and no music, this starts drawing at once. Otherwise it returns false
        // until the last onPrepared retries.
        startDrawPad();
    }


    /**
     * Clears the crop and position, so the next startDrawPad uses the defaults again.
     */
    public void reset() {
        mIsMoved = false;
        mVisibleRect = null;
        mPostRect = null;
    }

    /**
     * Resumes existing players without changing their volume, then tries to start the pad.
     */
    public void start() {

        if (mVideoPlayer != null) {
            mVideoPlayer.start();
        }

        if (mAudioPlayer != null) {
            mAudioPlayer.start();
        }

        startDrawPad();
    }

    /**
     * Released players are nulled so later calls create new ones. The audio monitor loop exits
     * once it sees mAudioPlayer as null.
     */
    public void stop() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        stopDrawPad();
    }

    public boolean mStopMonitorAudioProgress = false;

    /**
     * Polls the music position every 500 ms on a background thread. At or past mAudioEndTimeMs, it
     * switches to the UI thread, discards the player and creates a new one, which seeks back to
     * the start time. Example: with a 5000–20000 ms window, playback restarts at 5000 ms once a
     * poll sees 20000 or more, up to about 500 ms late.
     */
    private void beginMonitorAudioPlayerProgress() {
        mStopMonitorAudioProgress = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int position;
                while (!mStopMonitorAudioProgress && mAudioPlayer != null) {
                    try {
                        position = mAudioPlayer.getCurrentPosition();
                        if (position >= mAudioEndTimeMs) {

                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mStopMonitorAudioProgress = true;
                                    if (mAudioPlayer != null) {
                                        mAudioPlayer.stop();
                                        mAudioPlayer.reset();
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

    /**
     * Does nothing without a music path. The player prepares asynchronously, and onPrepared
     * applies the volume, seeks to the window start, starts playback, starts the monitor, clears
     * the wait flag and tries startDrawPad.
     */
    private void initAudioPlayer() {
        if (TextUtils.isEmpty(mAudioPath)) {
            return;
        }
        if (mAudioPlayer == null) {
            mAudioPlayer = new MediaPlayer();
        }

        try {
            mAudioPlayer.setDataSource(mAudioPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        mAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mAudioPlayer.setVolume(mAudioVolume, mAudioVolume);
                mAudioPlayer.seekTo(mAudioBeginTimeMs);
                mp.start();
                beginMonitorAudioPlayerProgress();
                mWaitAudioPlayerPrepared = false;
                startDrawPad();
            }
        });
        // When the file ends before the window end, playback restarts and the monitor loop is told
        // to stop.
        mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
                mStopMonitorAudioProgress = true;
            }
        });
        mAudioPlayer.prepareAsync();
    }

    /**
     * 初始化视频播放器;
     */
    private void initVideoPlayer() {
        // Reuses an existing player or makes a new one. A failed setDataSource is only printed,
        // and prepareAsync still runs.
        if (mVideoPlayer == null) {
            mVideoPlayer = new MediaPlayer();
        }
        try {
            mVideoPlayer.setDataSource(mVideoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoPlayer.setVolume(mVideoVolume, mVideoVolume);
                mp.start();
                mWaitVideoPlayerPrepared = false;
                // Drawing starts here if the audio is not still pending. It is also restarted
                // after each loop in onCompletion.
                startDrawPad();
            }
        });
        // Loops the video and rebuilds the pad each time it ends.
        mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
                startDrawPad();
            }
        });
        // An IllegalStateException from prepareAsync is ignored, which leaves the video wait flag
        // set.
        try {
            mVideoPlayer.prepareAsync();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Fits the largest box with the given width-to-height ratio inside this view and gives that
     * size to the pad, touch and caption views. It returns early while the view has no size yet.
     */
    private void initDrawPadSize(float scale) {
        int realPreviewWidth = getWidth();
        int realPreviewHeight = getHeight();
        if (realPreviewWidth == 0 || realPreviewHeight == 0) {
            return;
        }

        RelativeLayout.LayoutParams mDpLayoutParams = (RelativeLayout.LayoutParams) mDrawPadView.getLayoutParams();
        int finallyWidth = realPreviewWidth;
        int finallyHeight = realPreviewHeight;
        // Example: in a 1080x1920 view with ratio 16/9, 1080 is not above 3413, so the height
        // becomes (int)(1080 / 1.777…) = 607. With ratio 9/16, 1080 is not above 1080, so the
        // height becomes 1920.
        if (realPreviewWidth > scale * realPreviewHeight) {
            finallyWidth = (int) (scale * realPreviewHeight);
        } else {
            finallyHeight = (int) (realPreviewWidth / scale);
        }
        mDpLayoutParams.width = finallyWidth;
        mDpLayoutParams.height = finallyHeight;
        mDrawPadView.setLayoutParams(mDpLayoutParams);

        RelativeLayout.LayoutParams mDpLayoutParams2 = (RelativeLayout.LayoutParams) mDrawPadTouchView.getLayoutParams();
        mDpLayoutParams2.width = finallyWidth;
        mDpLayoutParams2.height = finallyHeight;
        mDrawPadTouchView.setLayoutParams(mDpLayoutParams2);

        RelativeLayout.LayoutParams mDpLayoutParams3 = (RelativeLayout.LayoutParams) mEditView.getLayoutParams();
        mDpLayoutParams3.width = finallyWidth;
        mDpLayoutParams3.height = finallyHeight;
        mEditView.setLayoutParams(mDpLayoutParams3);

        mPadWidth = finallyWidth;
        mPadHeight = finallyHeight;
    }

    /**
     * Same fitting as initDrawPadSize, but with no zero-size check. For a 0x0 view it yields 0x0.
     */
    private void resizeDrawPad(float scale) {
        RelativeLayout.LayoutParams mDpLayoutParams = (RelativeLayout.LayoutParams) mDrawPadView.getLayoutParams();
        int realPreviewWidth = getWidth();
        int realPreviewHeight = getHeight();
        int finallyWidth = realPreviewWidth;
        int finallyHeight = realPreviewHeight;
        if (realPreviewWidth > scale * realPreviewHeight) {
            finallyWidth = (int) (scale * realPreviewHeight);
        } else {
            finallyHeight = (int) (realPreviewWidth / scale);
        }
        mDpLayoutParams.width = finallyWidth;
        mDpLayoutParams.height = finallyHeight;
        mDrawPadView.setLayoutParams(mDpLayoutParams);

        RelativeLayout.LayoutParams mDpLayoutParams2 = (RelativeLayout.LayoutParams) mDrawPadTouchView.getLayoutParams();
        mDpLayoutParams2.width = finallyWidth;
        mDpLayoutParams2.height = finallyHeight;
        mDrawPadTouchView.setLayoutParams(mDpLayoutParams2);

        RelativeLayout.LayoutParams mDpLayoutParams3 = (RelativeLayout.LayoutParams) mEditView.getLayoutParams();
        mDpLayoutParams3.width = finallyWidth;
        mDpLayoutParams3.height = finallyHeight;
        mEditView.setLayoutParams(mDpLayoutParams3);

        mPadWidth = finallyWidth;
        mPadHeight = finallyHeight;
    }

    /**
     * Returns the export length in seconds. It is the music window when music info exists (for
     * example, 20000 − 5000 ms gives 15), otherwise the video duration, otherwise 30, which
     * matches the preview's 30 s loop.
     */
    public float getVideoDuration() {
        if (mAudioInfo != null) {
            return ((mAudioEndTimeMs - mAudioBeginTimeMs) * 1.0f) / 1000;
        } else if (mVideoInfo != null) {
            return mVideoInfo.vDuration;
        } else {
            return 30;
        }
    }

}
