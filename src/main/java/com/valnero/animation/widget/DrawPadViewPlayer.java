/*
 * Hosts a DrawPadView preview and its overlay views (caption editor, logo, hand-draw, touch frame)
 * in one layout, and rebuilds the same scene at export size for video composition. restartVideo
 * and startHandDraw load captions, background, music and effects into fields, then startVideo or
 * startAudio probes the media, sizes the pad and creates the MediaPlayers. The main player's
 * onPrepared sets up the draw pad, whose size callback calls startPlay, which resizes and posts
 * startDrawPad to rebuild every preview layer. startCompose reads the geometry and bitmaps that
 * the preview left in the fields (pad size, video position, crop rect, background range) and
 * multiplies them by an export scale factor, so an export depends on a preview having been built
 * first.
 */
package com.valnero.animation.widget;

import app.anim.TextBitmapBuilder;
import app.anim.LineTrigger;
import app.animation.effect.CaptionDrawable;
import app.anim.caption.DrawableCaption;
import app.anim.font.FontLoader;
import app.anim.helper.SdkInitializer;
import app.caption.animation.flip.FlipCaptionAnimation;
import app.caption.style.BitmapCaptionStyle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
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
import com.lansosdk.box.LSOAnimation;
import com.lansosdk.box.LSOMVAsset2;
import com.lansosdk.box.LSOVideoOption;
import com.lansosdk.box.Layer;
import com.lansosdk.box.MVCacheLayer;
import com.lansosdk.box.MVLayer2;
import com.lansosdk.box.OnLanSongSDKCompletedListener;
import com.lansosdk.box.OnLanSongSDKErrorListener;
import com.lansosdk.box.OnLanSongSDKProgressListener;
import com.lansosdk.box.OnLanSongSDKThreadProgressListener;
import com.lansosdk.box.VideoFrameLayer;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.box.onDrawPadRunTimeListener;
import com.lansosdk.box.onDrawPadSizeChangedListener;
import com.lansosdk.box.onDrawPadThreadProgressListener;
import com.lansosdk.videoeditor.DrawPadAllExecute2;
import com.lansosdk.videoeditor.DrawPadView;
import com.lansosdk.videoeditor.MediaInfo;
import com.valnero.animation.R;
import com.valnero.animation.captions.CaptionAnimationStyles;
import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.captions.OpenAnimationStyles;
import com.valnero.animation.data.AudioConfig;
import com.valnero.animation.data.BitmapBackground;
import com.valnero.animation.data.ColorBackground;
import com.valnero.animation.data.EditInfo;
import com.valnero.animation.data.FilterBackground;
import com.valnero.animation.data.GifBackground;
import com.valnero.animation.data.IndicatorInfo;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.LogoInfo;
import com.valnero.animation.data.MvBackground;
import com.valnero.animation.data.RongTu;
import com.valnero.animation.data.Video3D;
import com.valnero.animation.data.VideoBackground;
import com.valnero.animation.interfaces.IDragListener;
import com.valnero.animation.interfaces.IPlayerController;
import com.valnero.animation.utils.PicFilterUtils;
import com.valnero.animation.widget.handdraw.HandDrawObject;
import com.valnero.animation.widget.handdraw.HandDrawView;
import com.valnero.animation.widget.handdraw.IHandDrawEditListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class DrawPadViewPlayer extends RelativeLayout {
    /**
     * Background-music player for mAudioPath. It is created by initAudioPlayer, released by stop,
     * and also released and rebuilt by the progress monitor each time playback reaches
     * mAudioEndTimeMs.
     */
    public MediaPlayer mAudioPlayer;

    /**
     * Style index last passed to restartVideo or startHandDraw; startCompose uses it again to
     * build the export caption style, so an export matches the most recent preview.
     */
    public int mStyleIndex;

    /**
     * Set through setPlayerController; the edit view's pause callback in init calls it without a
     * null check, so it has to be set before that callback can fire.
     */
    public IPlayerController mPlayerController;

    /**
     * Handler bound to the thread that constructs the view; it carries the delayed draw-pad
     * rebuilds, the seek runnable, the size-change debounce and the loading-finished callback.
     */
    public Handler mHandler = new Handler();
    /**
     * Maps a title line id to the CaptionOptions given to it, so a title that appears again in a
     * later restartVideo gets back the same object with its offsets instead of a fresh stacked
     * copy.
     */
    public HashMap<String, CaptionOptions> mTitleOptionHashMap = new HashMap<>();

    /**
     * Opening-animation length in microseconds; 2300000 is 2.3 seconds. setOpenAnimationDuration
     * takes seconds and converts.
     */
    public long mOpenAnimationDuration = 2300000;
    public int mOpenAnimationType = 0;

    /**
     * When true, the edit and logo overlays get half the pad height and are pinned to the top, and
     * the export canvas layer shows only its middle half, shifted up.
     */
    public boolean mIsHalfScreen = false;
    /**
     * Set by startHandDraw and cleared by restartVideo; it decides which options object
     * setCaptionOptions replaces and whether the preview runnable pushes time into the hand-draw
     * view.
     */
    public boolean mIsHandDrawMode = false;

    /**
     * Only read in init, when it still holds its default false; later changes reach the logo view
     * through showTimer.
     */
    public boolean mShowTimer;

    public DrawView mEditView;// 字幕编辑层
    public LogoView mLogoView;// 水印
    public HandDrawView mShouHuiView;// 手绘层

    /**
     * Frame over the video in the preview that lets the user move and crop it; it is shown only
     * for video with a background and reports changes through the listener set in startDrawPad.
     */
    public DrawPadTouchView mDrawPadTouchView;

    //编辑预览层:
    public DrawPadView mDrawPadView;
    public MediaPlayer mMvPlayer;// MV背景播放器
    /**
     * Null when the MV path is empty or its probe fails; mSeekRunnable seeks the MV player only
     * when this is set, because it needs vDuration to wrap the position.
     */
    public MediaInfo mMvMediaInfo;// MV背景视频的info

    /**
     * Main player: it plays the video, or the audio file in audio-only mode, and its position is
     * the clock for the preview overlays. A null value makes restartVideo and startHandDraw do a
     * full stop and restart.
     */
    public MediaPlayer mMediaPlayer;
    /**
     * Probe of mMediaPath; getVideoDuration returns 0 while it is null, and its width and height
     * drive the video layer layout in both preview and export.
     */
    public MediaInfo mInfo;

    /**
     * True after startVideo and false after startAudio; it selects between a video layer and an
     * audio layer in every build path.
     */
    public boolean mIsVideo;
    public String mMediaPath;//原视频的路径

    public String mBackgroundColor = "";// 背景颜色
    /**
     * Filled by startDrawPad for background types 0 and 2; startCompose reuses this same bitmap,
     * so for those types an export shows a background only after a preview has been built.
     */
    public Bitmap mBackgroundBitmap;// 背景图片
    public float mVideoVolume = 1.0f;

    /**
     * Music trim window in milliseconds. onPrepared seeks to the start, the monitor thread
     * rebuilds the player at the end so it starts again from the start, and startCompose passes
     * both ends multiplied by 1000 as microseconds.
     */
    public int mAudioBeginTimeMs = 0;
    public int mAudioEndTimeMs = 1000;
    /**
     * An empty string means no background music; restartVideo and startHandDraw compare against it
     * to decide whether a restart is forced.
     */
    public String mAudioPath = "";
    public String mMvPath = "";
    public float mAudioVolume = 1.0f;
    public boolean mStopped = false;

    // 裁切比例
    public float mRatio = 9.0f / 16.0f;

    /**
     * Zero means the ratio follows the source media; any other value overrides it in getRatio.
     */
    public float mScaleRatio = 0.0f;

    /**
     * Preview background layer; startDrawPad sets it to null before rebuilding, so it is null
     * whenever the current background type added nothing.
     */
    public Layer mBackgroundLayer;
    /**
     * Main preview video layer, or null when no separate one was added (no video, or the
     * filtered-background case). Whether it is null decides which layer gets the opening
     * animation, both per frame in the preview and at export.
     */
    public VideoLayer mVideoLayer;
    /**
     * The layer the touch frame moves and crops: the sub-layer of the filtered background for type
     * 5, otherwise mVideoLayer.
     */
    public Layer preLayer;

    /**
     * -1 means no background; the switches treat 0 as color, 1 as GIF, 2 as bitmap, 4 as MV video
     * and 5 as a filtered copy of the source video. Any other value adds no background layer.
     */
    public int mBackgroundType = -1;

    /**
     * Icon bitmap and its spacing, kept from the last call that passed a non-null bitmap;
     * startCompose needs them for styles that draw an icon.
     */
    public Bitmap mIconJump;
    public int mIconSize;

    public float mWordMargin;

    /**
     * Filtered caption lines. The list object is reused and refilled on each load, while the
     * LineInfo objects themselves are the caller's, so option changes made here show up in the
     * caller's objects too.
     */
    public ArrayList<LineInfo> mLineInfos;
    public ArrayList<LineInfo> mTitleLineInfos;

    public Video3D mVideo3D;

    /**
     * Preview option defaults, all centered, with vertical offsets 0, -400, 100, -320 and -200 in
     * preview pixels. At export the offsets are multiplied by the display-to-export ratio, so -400
     * with a ratio of 2 becomes -800.
     */
    public CaptionOptions mCaptionOptions = new CaptionOptions(CaptionOptions.LAYOUT_GRAVITY_ALIGN_X_CENTER
            | CaptionOptions.LAYOUT_GRAVITY_ALIGN_Y_CENTER, 0, 0);
    public CaptionOptions mHandDrawCaptionOptions = new CaptionOptions(CaptionOptions.LAYOUT_GRAVITY_ALIGN_X_CENTER
            | CaptionOptions.LAYOUT_GRAVITY_ALIGN_Y_CENTER, 0, -400);
    public CaptionOptions mForeignCaptionOptions = new CaptionOptions(CaptionOptions.LAYOUT_GRAVITY_ALIGN_X_CENTER
            | CaptionOptions.LAYOUT_GRAVITY_ALIGN_Y_CENTER, 0, 100);
    public CaptionOptions mForeignHandDrawCaptionOptions = new CaptionOptions(CaptionOptions.LAYOUT_GRAVITY_ALIGN_X_CENTER
            | CaptionOptions.LAYOUT_GRAVITY_ALIGN_Y_CENTER, 0, -320);
    public CaptionOptions mTitleOptions = new CaptionOptions(CaptionOptions.LAYOUT_GRAVITY_ALIGN_X_CENTER
            | CaptionOptions.LAYOUT_GRAVITY_ALIGN_Y_CENTER, 0, -200);

    /**
     * Size the preview background layer is scaled to, in pad pixels; startCompose multiplies it by
     * the export ratio, and a null value makes both paths fill the whole pad instead.
     */
    public RectF mBackgroundLayerRange;
    /**
     * Cover-fit size of the video when there is no background; startCompose reads it without a
     * null check in that case, so it comes from the preview build.
     */
    public RectF mVideoLayerRange;
    /**
     * Visible video rectangle in pad coordinates. The touch frame replaces it as the user drags,
     * its left/top deltas move the layer, and getVideoFrameHeight returns its height.
     */
    public RectF mPostRect;
    /**
     * Preview size of the video layer: width equals the pad width and height follows the source
     * aspect ratio.
     */
    public float mVHeight;
    public float mVWidth;

    public MediaPlayer.OnCompletionListener mOnCompletionListener;
    public MediaPlayer.OnPreparedListener mOnPreparedListener;

    public PreviewListener mPreviewListener;
    public VideoBackground mVideoBackground;

    /**
     * Pad size in pixels, set only by resizeDrawPad. All preview geometry is in these units, and
     * startCompose divides by mPadWidth, so a resize must have happened before an export.
     */
    public int mPadWidth, mPadHeight;

    /**
     * Center of the video layer in pad pixels, followed by its crop as fractions from 0 to 1 of
     * the layer in the order left, top, right, bottom.
     */
    public float mVideoLayerPosX;
    public float mVideoLayerPosY;
    public RectF mVisibleRect;

    /**
     * Set once the user moves or crops the video; while true, startDrawPad keeps the stored
     * position and rect instead of recomputing the defaults. setScaleRatio clears it.
     */
    public boolean mIsMoved;
    /**
     * Blocks a second export while one runs; it is cleared on completion, on error and on every
     * early return that reports an error.
     */
    public boolean mIsExecuting;
    /**
     * Set in onPrepared and reset when a new player is made; startPlay starts the music only when
     * it is true, because MediaPlayer rejects start before preparation finishes.
     */
    private boolean mAudioPrepared;

    // 溶图遮罩
    public RongTu mRongtu;
    public Layer mRongtuLayer;

    /**
     * Alignment applied to the caption options in restartVideo and to the export copy in
     * startCompose; changing it takes effect on the next load or export.
     */
    public int mCaptionAlignIndex = 1;
    public LoadingListener mLoadingListener;

    public void setCaptionAlignIndex(int index) {
        mCaptionAlignIndex = index;
    }

    /**
     * The preview styles are drawn by the edit view; the Compose twins are rebuilt in each
     * startCompose from copied lines and options, so scaling them for export leaves the preview
     * untouched.
     */
    public CaptionDrawable mTitleStyle = null;
    public CaptionDrawable mTitleStyleCompose = null;
    public CaptionDrawable mCaptionStyle = null;
    public CaptionDrawable mCaptionStyleCompose = null;

    /**
     * Returns true once currentUs, converted to milliseconds, reaches the end (begin plus
     * duration) of the last caption line; for a last line at 5000 ms lasting 2000 ms, 7000000 µs
     * gives 7000 >= 7000 and true. It uses the list's last entry, not the latest end, and returns
     * false for a null or empty list.
     */
    private boolean isAnimationEnd(long currentUs) {
        if (mLineInfos == null || mLineInfos.isEmpty()) {
            return false;
        }
        LineInfo lineInfo = mLineInfos.get(mLineInfos.size() - 1);
        long mScreenEndMs = lineInfo.getBeginTime() + lineInfo.getDuration();
        if ((currentUs / 1000) >= mScreenEndMs) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads a full non-hand-draw scene: music config, titles, captions, icon, background, mask and
     * 3D layer, then builds caption styles and either restarts playback or just rebuilds the
     * layers. force is also raised internally when the music path or trim window changes.
     */
    public void restartVideo(String path, String audioPath, ArrayList<LineInfo> lineInfos, ArrayList<LineInfo> titleLineInfos, int styleIndex, Bitmap bitmap, int spacing, boolean force
            , VideoBackground videoBackground, RongTu rongTu, AudioConfig audioConfig, Video3D video3D, boolean karaok2Line) {
        // Leaving hand-draw mode hides the hand-draw overlay so its strokes are not shown over a
        // normal preview.
        mIsHandDrawMode = false;
        mKaraok2Line = karaok2Line;
        if (mShouHuiView != null) {
            mShouHuiView.setVisibility(GONE);
        }
        // A change of music path or trim point forces a full restart, since the music player is
        // only rebuilt by stop and start; volumes are applied to running players without a
        // restart.
        if (audioConfig != null) {
            if (!TextUtils.equals(mAudioPath, audioConfig.getAudioPath())) {
                mAudioPath = audioConfig.getAudioPath();
                force = true;
            }
            if (mAudioBeginTimeMs != audioConfig.getStartPosition()) {
                mAudioBeginTimeMs = audioConfig.getStartPosition();
                force = true;
            }
            if (mAudioEndTimeMs != audioConfig.getEndPosition()) {
                mAudioEndTimeMs = audioConfig.getEndPosition();
                force = true;
            }
            setAudioVolume(audioConfig.getAudioVolume());
            setVideoVolume(audioConfig.getOrgVolume());
        } else {
            // With no config, a previously set music path is cleared and a restart forced, so the
            // old track stops; when none was set, nothing is forced.
            if (!TextUtils.isEmpty(mAudioPath)) {
                mAudioPath = "";
                force = true;
            }
        }

        if (mTitleLineInfos == null) {
            mTitleLineInfos = new ArrayList<>();
        }
        // The title list is cleared and refilled; lines with empty text are dropped, and a null
        // argument leaves it empty.
        mTitleLineInfos.clear();
        if (titleLineInfos != null) {
            for (LineInfo lineInfo : titleLineInfos) {
                if (!TextUtils.isEmpty(lineInfo.getStr())) {
                    mTitleLineInfos.add(lineInfo);
                }
            }
        }
        if (mLineInfos == null) {
            mLineInfos = new ArrayList<>();
        }
        mLineInfos.clear();
        if (lineInfos != null) {
            for (LineInfo lineInfo : lineInfos) {
                // Lines with empty text are dropped, and foreign lines are kept only when
                // styleIndex is 22; every other style shows only the non-foreign lines.
                if (!TextUtils.isEmpty(lineInfo.getStr()) && (styleIndex == 22 || !lineInfo.isForeign())) {
                    mLineInfos.add(lineInfo);
                }
            }
        }
        mStyleIndex = styleIndex;
        // A null bitmap keeps the icon and spacing from an earlier call, which startCompose still
        // uses.
        if (bitmap != null) {
            mIconJump = bitmap;
            mIconSize = spacing;
        }

        // A null background becomes a default VideoBackground whose type then decides the branch.
        // mMvPath is reset first so a non-MV background cannot leave an old MV path that would
        // start the MV player.
        mVideoBackground = videoBackground;
        if (mVideoBackground == null) {
            mVideoBackground = new VideoBackground();
        }
        mMvPath = "";
        mBackgroundType = mVideoBackground.getType();
        if (mBackgroundType == 0) {
            mBackgroundColor = ((ColorBackground)mVideoBackground).getColor();
        } else if (mBackgroundType == 4) {
            mMvPath = ((MvBackground)mVideoBackground).getPath();
        }
        if (!TextUtils.isEmpty(mMvPath)) {
            // Probes the MV video; on failure mMvMediaInfo is null, which turns off MV seeking in
            // mSeekRunnable but does not stop the MV player from being created.
            mMvMediaInfo = new MediaInfo(mMvPath);
            if (!mMvMediaInfo.prepare()) {
                mMvMediaInfo = null;
            }
        }
        mRongtu = rongTu;
        mVideo3D = video3D;

        // Titles without options get a remembered per-id object, or a new copy of mTitleOptions
        // pushed down 100 px for each earlier title; with the default -200, the title at index 2
        // gets offset 0. Alignment and word margin come from the line itself each time, and titles
        // that already carry options keep them.
        for (int i = 0; i < mTitleLineInfos.size(); i++) {
            LineInfo info = mTitleLineInfos.get(i);
            if (info.getCaptionOptions() == null) {
                CaptionOptions captionOptions;
                if (mTitleOptionHashMap.containsKey(info.getId())) {
                    captionOptions = mTitleOptionHashMap.get(info.getId());
                } else {
                    captionOptions = mTitleOptions.copy();
                    mTitleOptionHashMap.put(info.getId(), captionOptions);
                    captionOptions.setOffsetY(captionOptions.getOffsetY() + i * 100);
                }
                captionOptions.setCaptionAlignIndex(info.getCaptionAlignIndex());
                captionOptions.setWordMargin(info.getWordMargin());
                info.setCaptionOptions(captionOptions);
            }


        }
        // Every body line gets the shared foreign or normal options object and the current word
        // margin, so changing mCaptionOptions moves all normal lines at once.
        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo info = mLineInfos.get(i);
            info.setWordMargin(mWordMargin);
            if (info.isForeign()) {
                info.setCaptionOptions(mForeignCaptionOptions);
            } else {
                info.setCaptionOptions(mCaptionOptions);
            }
        }

        // The previous style is released before it is replaced; the title style is replaced
        // without a release.
        if (mCaptionStyle != null){
            mCaptionStyle.release();
        }
        // Titles always use style 21 with the shared mTitleOptions, whatever styleIndex is.
        mTitleStyle = CaptionAnimationStyles.getCaptionStyle(21, mTitleOptions, mTitleLineInfos, mKaraok2Line);
        mCaptionStyle = CaptionAnimationStyles.getCaptionStyle(styleIndex, mCaptionOptions, mLineInfos, mKaraok2Line);

        mCaptionOptions.setCaptionAlignIndex(mCaptionAlignIndex);
        mCaptionOptions.setWordMargin(mWordMargin);
        mCaptionStyle.setDeletable(true);
        // 跳动图标
        if (mCaptionStyle instanceof FlipCaptionAnimation) {
            // Styles that draw an icon need a bitmap; without one the method returns before
            // scaling and before any restart, so the players stay as they were while the new style
            // is already in mCaptionStyle.
            if (bitmap != null) {
                ((FlipCaptionAnimation)mCaptionStyle).bitmap = bitmap;
                ((FlipCaptionAnimation)mCaptionStyle).spacing = spacing;
            } else {
                return;
            }
        }
        if (mCaptionStyle instanceof BitmapCaptionStyle) {
            if (bitmap != null) {
                ((BitmapCaptionStyle)mCaptionStyle).bitmap = bitmap;
                ((BitmapCaptionStyle)mCaptionStyle).bitmapType = spacing;
            } else {
                return;
            }
        }

        // Scaling needs a laid-out pad; a pad width of 900 gives a scale of 900 / 600 = 1.5.
        // getMaxScale receives the unfiltered argument lists, while the styles hold the filtered
        // ones.
        if (mDrawPadView.getDrawPadWidth() > 0) {
            if (lineInfos != null && !lineInfos.isEmpty()) {
                mCaptionStyle.getMaxScale(mDrawPadView.getDrawPadWidth(), lineInfos);
                float mScale = mDrawPadView.getDrawPadWidth() * 1.0f / 600.0f;
                mCaptionStyle.initScale(mScale);
            }
            if (titleLineInfos != null && !titleLineInfos.isEmpty()) {
                mTitleStyle.getMaxScale(mDrawPadView.getDrawPadWidth(), titleLineInfos);
                float scale = mDrawPadView.getDrawPadWidth() * 1.0f / 600.0f;
                mTitleStyle.initScale(scale);
            }
        }

        // A full stop and start happens when forced or when no main player exists; otherwise
        // resizeDrawPad only reposts startDrawPad, which rebuilds the layers around the
        // already-running players with the new styles.
        if (mLineInfos == null || force || mMediaPlayer == null) {
            stop();
            // An empty video path switches to audio-only mode using audioPath as the main media.
            if (!TextUtils.isEmpty(path)) {
                startVideo(path);
            } else {
                startAudio(audioPath);
            }
        } else {
            resizeDrawPad(mRatio);
        }
    }

    /**
     * Exports the current scene through DrawPadAllExecute2 at a size derived from cutWidth. It
     * rebuilds background, video, mask, 3D, music, captions and overlays from the preview's
     * fields, with every preview coordinate multiplied by display2realRatioX. Results arrive
     * through the listeners, and errorCode -1 marks a failure reported before the executor starts.
     */
    public void startCompose(int cutWidth, OnLanSongSDKProgressListener progressListener, OnLanSongSDKCompletedListener completedListener,
                             final OnLanSongSDKErrorListener errorListener) {
        SdkInitializer.initialize(getContext());
        if (mIsExecuting) {
            return;
        }
        // Preview players and the draw pad are released before the export, so playback has to be
        // restarted afterwards.
        stop();
        mIsExecuting = true;
        // A requested width of 1088 is treated as 1080.
        if (cutWidth == 1088) {
            cutWidth = 1080;
        }
        // 无背景时, 原视频宽于1080则按原宽度合成
        if (mBackgroundType == -1 && mIsVideo && cutWidth == 1080 && mInfo.getWidth() > 1080) {
            // With no background, a source wider than 1080 keeps its own width; a 1440-wide video
            // exports at 1440 instead of being scaled down.
            cutWidth = mInfo.getWidth();
        }

        // 合成后宽高最大1920
        int realFinalWidth = cutWidth;
        // In portrait the cut width is the export width and the height follows the pad aspect
        // ratio: pad 540x960 with 1080 gives 1080x1920. In landscape the cut width becomes the
        // height: pad 960x540 gives 1920x1080.
        int realFinalHeight = (int)(cutWidth * 1.0f / mPadWidth * mPadHeight);
        if (mPadWidth > mPadHeight) {
            realFinalWidth = (int)(1.0f * mPadWidth * cutWidth / mPadHeight);
            realFinalHeight = cutWidth;
        }
        // Both sides are capped at 1920 with one shared factor. Pad 500x1000 with cut width 1080
        // wants 1080x2160; the height factor 1920/2160 (about 0.889) wins, the width becomes about
        // 960, and the height is rederived below as 1920.
        float firstRatio = realFinalWidth > 1920 ? (1920.0f / realFinalWidth) : 1.0f;
        float secondRatio = realFinalHeight > 1920 ? (1920.0f / realFinalHeight) : 1.0f;

        float ratio = Math.min(firstRatio, secondRatio);
        realFinalWidth *= ratio;

        // Export pixels per preview pixel, computed before rounding to a multiple of 8, so the
        // later rounding can change the frame by up to 4 px without changing this factor. In the
        // 960-wide example above it is 1.92.
        float display2realRatioX = realFinalWidth * 1.0f / mPadWidth;
        realFinalHeight = (int)(mPadHeight * display2realRatioX);

        // 宽高近似到8的倍数
        if (realFinalWidth % 8 > 0) {
            // Both sides are rounded to the nearest multiple of 8 with ties going up: 1083 has
            // remainder 3 and becomes 1080, while 1085 has remainder 5 and becomes 1088.
            int mod = realFinalWidth % 8;
            realFinalWidth -= mod;
            if (mod >= 4) {
                realFinalWidth += 8;
            }
        }

        if (realFinalHeight % 8 > 0) {
            int mod = realFinalHeight % 8;
            realFinalHeight -= mod;
            if (mod >= 4) {
                realFinalHeight += 8;
            }
        }

        // Duration in seconds converted to microseconds; 12.5 s becomes 12500000.
        long executor_time = (long)(getVideoDuration() * 1000 * 1000);
        DrawPadAllExecute2 executor;
        // If the executor cannot be built, the busy flag is cleared and -1 is reported, so a later
        // export can be tried.
        try {
            executor = new DrawPadAllExecute2(getContext(), realFinalWidth, realFinalHeight, executor_time);
        } catch (Exception e) {
            e.printStackTrace();
            mIsExecuting = false;
            if (errorListener != null) {
                errorListener.onLanSongSDKError(-1);
            }
            return;
        }
        executor.setOnLanSongSDKProgressListener(progressListener);
        // Both wrappers clear mIsExecuting before forwarding the result, which lets a new export
        // start from inside the callback.
        executor.setOnLanSongSDKCompletedListener(new OnLanSongSDKCompletedListener() {
            @Override
            public void onLanSongSDKCompleted(String dstVideo) {
                mIsExecuting = false;
                completedListener.onLanSongSDKCompleted(dstVideo);
            }
        });
        executor.setOnLanSongSDKErrorListener(new OnLanSongSDKErrorListener() {
            @Override
            public void onLanSongSDKError(int errorCode) {
                mIsExecuting = false;
                if (errorListener != null) {
                    errorListener.onLanSongSDKError(errorCode);
                }
            }
        });
        executor.setOnLanSongSDKThreadProgressListener(new OnLanSongSDKThreadProgressListener() {
            @Override
            public void onLanSongSDKProgress(long timeUs, int percent) {

            }
        });

        // bgLayer receives the opening animation when the preview had no main video layer;
        // videoBgLayer is set only for type 5, where the sharp video is added as its sub-layer.
        Layer bgLayer = null;
        VideoFrameLayer videoBgLayer = null;
        switch (mBackgroundType) {
            // Color and bitmap backgrounds reuse the bitmap made by the preview, scaled to the
            // preview range times the export ratio, or to the full frame when no range was
            // recorded.
            case 0:
            case 2:
                Bitmap bitmap = mBackgroundBitmap;
                if (bitmap != null) {
                    bgLayer = executor.addBitmapLayer(mBackgroundBitmap);
                    if (mBackgroundLayerRange == null) {
                        bgLayer.setScaledValue(realFinalWidth, realFinalHeight);
                    } else {
                        bgLayer.setScaledValue(mBackgroundLayerRange.width() * display2realRatioX,
                                mBackgroundLayerRange.height() * display2realRatioX);
                    }
                }
                break;
            case 1:
                // A GIF file path takes priority over a resource id; with neither, no background
                // layer is added.
                String gifPath = ((GifBackground)mVideoBackground).getPath();
                int gifId = ((GifBackground)mVideoBackground).getGifResId();
                if (!TextUtils.isEmpty(gifPath)) {
                    bgLayer = executor.addGifLayer(gifPath);
                } else if (gifId != 0) {
                    bgLayer = executor.addGifLayer(gifId);
                }
                if (bgLayer != null) {
                    if (mBackgroundLayerRange == null) {
                        bgLayer.setScaledValue(realFinalWidth, realFinalHeight);
                    } else {
                        bgLayer.setScaledValue(mBackgroundLayerRange.width() * display2realRatioX,
                                mBackgroundLayerRange.height() * display2realRatioX);
                    }
                }
                break;
            case 4:
                // The MV background is muted and looped, first scaled to the export pad size and
                // then to the preview range, when one exists, times the export ratio; any failure
                // leaves no background.
                String path = ((MvBackground)mVideoBackground).getPath(); // MV路径
                try {
                    LSOVideoOption bgVideoOption = new LSOVideoOption(path);
                    bgVideoOption.setAudioMute();
                    bgVideoOption.setLooping(true);
                    bgVideoOption.setScaleSize((int)(mPadWidth * display2realRatioX), (int)(mPadHeight * display2realRatioX));
                    bgLayer = executor.addVideoLayer(bgVideoOption);
                    if (mBackgroundLayerRange != null) {
                        bgLayer.setScaledValue(mBackgroundLayerRange.width() * display2realRatioX,
                                mBackgroundLayerRange.height() * display2realRatioX);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bgLayer = null;
                }
                break;
            case 5:
                // Type 5 adds a filtered copy of the source video that carries the audio at
                // mVideoVolume. Its width is 1.3 times the export width with the source aspect
                // kept, enlarged to cover the height when short: at 1080x1920 a 1920x1080 source
                // gives 1404 x 789.75, which is too short, so it becomes 3413.3 x 1920, centered.
                if (!mIsVideo) {
                    break;
                }
                LSOVideoOption bgVideoOption = null;
                try {
                    bgVideoOption = new LSOVideoOption(mMediaPath);
                    bgVideoOption.setAudioVolume(mVideoVolume);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bgVideoOption.setAudioVolume(mVideoVolume);
                videoBgLayer = executor.addVideoLayer(bgVideoOption);
                int filterIndex = ((FilterBackground)mVideoBackground).getFilterIndex();
                LanSongFilter filter = PicFilterUtils.getFilter(getContext(), filterIndex);
                videoBgLayer.switchFilterTo(filter);
                float bgWidth = mPadWidth * display2realRatioX * 1.3f;
                float bgHeight = bgWidth * mInfo.getHeight() / mInfo.getWidth();
                float tempHeight = mPadHeight * display2realRatioX;
                if (bgHeight < tempHeight) {
                    bgWidth = tempHeight * 1.0f * mInfo.getWidth() / mInfo.getHeight();
                    bgHeight = tempHeight;
                }
                videoBgLayer.setScaledValue(bgWidth, bgHeight);
                videoBgLayer.setPosition(mPadWidth * display2realRatioX / 2, mPadHeight * display2realRatioX / 2);
                bgLayer = videoBgLayer;
                break;
        }

        Layer subVideoLayer = null;
        Layer baseVideoLayer = null;
        // For video, type 5 reuses the background's decoded source through a sub-layer; other
        // cases add a second video layer that carries the sound.
        if (mIsVideo) {
            try {
                if (videoBgLayer != null) {
                    subVideoLayer = videoBgLayer.addSubLayer();
                    subVideoLayer
                            .setScaledValue(mVWidth * display2realRatioX, mVHeight * display2realRatioX);
                    subVideoLayer
                            .setPosition(mVideoLayerPosX * display2realRatioX, mVideoLayerPosY * display2realRatioX);
                    subVideoLayer
                            .setVisibleRect(mVisibleRect.left, mVisibleRect.right, mVisibleRect.top, mVisibleRect.bottom);
                } else {
                    LSOVideoOption videoOption = new LSOVideoOption(mMediaPath);
                    videoOption.setAudioVolume(mVideoVolume);
                    if (mBackgroundType == -1) {
                        // 无背景时视频铺满, 并加打开动画
                        baseVideoLayer = executor.addVideoLayer(videoOption);
                        baseVideoLayer
                                .setScaledValue((int)(mVideoLayerRange.width() * display2realRatioX), (int)(mVideoLayerRange.height() * display2realRatioX));
                        final LSOAnimation layerAnimation = new LSOAnimation() {
                            @Override
                            public int draw(int effectValue, Layer layer, long currTimeUs) {
                                OpenAnimationStyles
                                        .addOpenAnimation(layer, currTimeUs, mOpenAnimationType, mOpenAnimationDuration);
                                return effectValue;
                            }
                        };
                        baseVideoLayer.addAnimationAtTimeUs(layerAnimation, 0);
                    } else {
                        // With a background, the video keeps the size, center and crop the user
                        // set in the preview, scaled to export pixels; the crop fractions need no
                        // scaling.
                        baseVideoLayer = executor.addVideoLayer(videoOption);
                        baseVideoLayer.setScaledValue(mVWidth * display2realRatioX, mVHeight * display2realRatioX);
                        baseVideoLayer
                                .setPosition(mVideoLayerPosX * display2realRatioX, mVideoLayerPosY * display2realRatioX);
                        baseVideoLayer
                                .setVisibleRect(mVisibleRect.left, mVisibleRect.right, mVisibleRect.top, mVisibleRect.bottom);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        } else {
            // Audio-only mode adds the main media file as an audio layer at mVideoVolume.
            if (!TextUtils.isEmpty(mMediaPath)) {
                AudioLayer audioLayer = executor.addAudioLayer(mMediaPath, true);
                if (audioLayer != null) {
                    // 0无声。 其他音量范围。
                    audioLayer.setVolume(mVideoVolume);
                }
            }
        }
        // 溶图遮罩
        if (mRongtu != null) {
            // The mask blend goes on the sub-layer when there is one, otherwise on the base video
            // layer; without a video layer the mask is not applied.
            Bitmap maskBitmap = mRongtu.getBitmap();
            LanSongTwoInputFilter filter = new LanSongMaskBlendFilter();
            filter.setBitmap(maskBitmap);
            if (subVideoLayer != null) {
                subVideoLayer.switchFilterTo(filter);
            } else if (baseVideoLayer != null) {
                baseVideoLayer.switchFilterTo(filter);
            }
        }
        if (mVideo3D != null) {
            // The 3D MV layer is cover-fitted to the export frame from its own aspect ratio,
            // falling back to 9/16 when the probe fails, and loops for the whole export.
            MVCacheLayer mv3DLayer = executor.addMVLayer(mVideo3D.getVideoPath(), mVideo3D.getMaskVideoPath());
            MediaInfo mediaInfo = new MediaInfo(mVideo3D.getVideoPath());
            RectF range = getLayerRange(mediaInfo.prepare() ? mediaInfo.getWidth() * 1.0f / mediaInfo.getHeight() : 9f / 16f, (int)(mPadWidth * display2realRatioX), (int)(mPadHeight * display2realRatioX));
            mv3DLayer.setScaledValue(range.width(), range.height());
            mv3DLayer.setLooping(true);
        }

        // Whether to animate the background is decided from the preview's mVideoLayer, which stop
        // leaves untouched, so it mirrors what the last preview build added.
        if (mVideoLayer == null && bgLayer != null) {
            // 最前方添加打开动画
            final LSOAnimation frontLayerAnimation = new LSOAnimation() {
                @Override
                public int draw(int effectValue, Layer layer, long currTimeUs) {
                    OpenAnimationStyles.addOpenAnimation(layer, currTimeUs, mOpenAnimationType, mOpenAnimationDuration);
                    return effectValue;
                }
            };
            bgLayer.addAnimationAtTimeUs(frontLayerAnimation, 0);
        }

        //插入音频
        if (!TextUtils.isEmpty(mAudioPath) && mAudioVolume > 0) {
            // Music is added only with a path and a volume above zero; the trim window goes in as
            // microseconds and loops to fill the export.
            AudioLayer audioLayer = executor.addAudioLayer(mAudioPath, 0, (long)(mAudioBeginTimeMs * 1000), (long)(mAudioEndTimeMs * 1000));
            if (audioLayer != null) {
                audioLayer.setLooping(true);
                audioLayer.setVolume(mAudioVolume);
            }
        }


        // Export lines are copies with option scale and offsets multiplied by the ratio, so the
        // preview lines keep their values; an offsetY of -400 at ratio 2 becomes -800.
        ArrayList<LineInfo> list = new ArrayList<>();
        for (LineInfo info : mLineInfos) {
            LineInfo info1 = LineInfo.copy(info);
            if (info1.getCaptionOptions() != null) {
                info1.getCaptionOptions().setScale(info1.getCaptionOptions().getScale() * display2realRatioX);
                info1.getCaptionOptions().setOffsetX((int)(info1.getCaptionOptions().getOffsetX() * display2realRatioX));
                info1.getCaptionOptions().setOffsetY((int)(info1.getCaptionOptions().getOffsetY() * display2realRatioX));
            }

            list.add(info1);
        }
        // The export style gets a copy of the shared options with the current alignment and
        // margin, so the export build does not change the preview's object.
        CaptionOptions options = mCaptionOptions.copy();
        options.setCaptionAlignIndex(mCaptionAlignIndex);
        options.setWordMargin(mWordMargin);
        mCaptionStyleCompose = CaptionAnimationStyles.getCaptionStyle(mStyleIndex, options, list, mKaraok2Line);

        if (mCaptionStyleCompose instanceof FlipCaptionAnimation) {
            // An icon style without an icon aborts the export: the executor is released, the busy
            // flag cleared and -1 reported.
            if (mIconJump != null) {
                ((FlipCaptionAnimation)mCaptionStyleCompose).bitmap = mIconJump;
                ((FlipCaptionAnimation)mCaptionStyleCompose).spacing = mIconSize;
            } else {
                executor.release();
                mIsExecuting = false;
                if (errorListener != null) {
                    errorListener.onLanSongSDKError(-1);
                }
                return;
            }
        }
        if (mCaptionStyleCompose instanceof BitmapCaptionStyle) {
            if (mIconJump != null) {
                ((BitmapCaptionStyle)mCaptionStyleCompose).bitmap = mIconJump;
                ((BitmapCaptionStyle)mCaptionStyleCompose).bitmapType = mIconSize;
            } else {
                executor.release();
                mIsExecuting = false;
                if (errorListener != null) {
                    errorListener.onLanSongSDKError(-1);
                }
                return;
            }
        }
        // The export scale is the preview scale times the ratio; a preview scale of 1.5 at ratio 2
        // gives 3.
        mCaptionStyleCompose.setScale(mCaptionStyle.getScale() * display2realRatioX);

        ArrayList<LineInfo> titleList = new ArrayList<>();
        for (LineInfo info : mTitleLineInfos) {
            LineInfo info1 = LineInfo.copy(info);
            if (info1.getCaptionOptions() != null) {
                info1.getCaptionOptions().setScale(info1.getCaptionOptions().getScale() * display2realRatioX);
                info1.getCaptionOptions().setOffsetX((int)(info1.getCaptionOptions().getOffsetX() * display2realRatioX));
                info1.getCaptionOptions().setOffsetY((int)(info1.getCaptionOptions().getOffsetY() * display2realRatioX));
            }
            titleList.add(info1);
        }
        // Titles are exported only when the preview has a title style; hand-draw mode sets it to
        // null, so those exports have none. Offsets are copied from the preview style's options
        // and scaled.
        if (mTitleStyle != null) {
            mTitleStyleCompose = CaptionAnimationStyles.getCaptionStyle(21, mTitleOptions.copy(), titleList, mKaraok2Line);
            mTitleStyleCompose.setScale(mTitleStyle.getScale() * display2realRatioX);
            CaptionOptions captionOptions = mTitleStyle.getCaptionOptions();
            if (mTitleStyleCompose.getCaptionOptions() != null) {
                mTitleStyleCompose.getCaptionOptions().setOffsetX((int)(captionOptions.getOffsetX() * display2realRatioX));
                mTitleStyleCompose.getCaptionOptions().setOffsetY((int)(captionOptions.getOffsetY() * display2realRatioX));
            }
        }
        CaptionOptions captionOptions = mCaptionStyle.getCaptionOptions();
        if (mCaptionStyleCompose.getCaptionOptions() != null) {
            mCaptionStyleCompose.getCaptionOptions().setOffsetX((int)(captionOptions.getOffsetX() * display2realRatioX));
            mCaptionStyleCompose.getCaptionOptions().setOffsetY((int)(captionOptions.getOffsetY() * display2realRatioX));
        }


        // One canvas layer draws titles, captions, logos and hand-drawing on top. In half-screen
        // mode it shows rows from 1/4 to 3/4 of its height and is moved up by a quarter of its
        // height.
        CanvasLayer canvasLayer = executor.addCanvasLayer();
        if (mIsHalfScreen) {
            canvasLayer.setVisibleRect(0, 1, 1 / 4f, 3 / 4f);
            canvasLayer.setPosition(canvasLayer.getPositionX(), canvasLayer.getPositionY() - canvasLayer.getLayerHeight() / 4f);
        }

        // This must run after both export styles exist, because it resets their animations before
        // drawing starts.
        addCanvasLayerForCompose(canvasLayer);

        // Starts the export asynchronously; completion and errors come back through the wrapped
        // listeners.
        executor.start();

    }

    /**
     * Passed to every CaptionAnimationStyles.getCaptionStyle call, in preview and export alike.
     */
    public boolean mKaraok2Line = false;


    /**
     * Loads a hand-draw scene: music is removed (forcing a restart if any was set), all non-empty
     * lines are kept including foreign ones, hand-draw options are used, and titles and the mask
     * are dropped. It then either restarts from audioPath or rebuilds the layers around the
     * running player.
     */
    public void startHandDraw(String audioPath, ArrayList<LineInfo> lineInfos, int styleIndex, Bitmap bitmap,
                              int spacing, ArrayList<LineInfo> titleLineInfos, boolean force, VideoBackground videoBackground, boolean karaok2Line) {
        mIsHandDrawMode = true;
        mKaraok2Line = karaok2Line;
        if (!TextUtils.isEmpty(mAudioPath)) {
            mAudioPath = "";
            force = true;
        }

        if (mTitleLineInfos == null) {
            mTitleLineInfos = new ArrayList<>();
        }
        mTitleLineInfos.clear();
        if (titleLineInfos != null) {
            for (LineInfo lineInfo : titleLineInfos) {
                if (!TextUtils.isEmpty(lineInfo.getStr())) {
                    mTitleLineInfos.add(lineInfo);
                }
            }
        }
        if (mLineInfos == null) {
            mLineInfos = new ArrayList<>();
        }
        mLineInfos.clear();
        if (lineInfos != null) {
            for (LineInfo lineInfo : lineInfos) {
                if (!TextUtils.isEmpty(lineInfo.getStr())) {
                    mLineInfos.add(lineInfo);
                }
            }
        }
        // Hand-draw lines share the hand-draw option objects, whose default offsets of -400 and
        // -320 differ from normal mode.
        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo info = mLineInfos.get(i);
            if (info.isForeign()) {
                info.setCaptionOptions(mForeignHandDrawCaptionOptions);
            } else {
                info.setCaptionOptions(mHandDrawCaptionOptions);
            }
        }
        mStyleIndex = styleIndex;
        if (bitmap != null) {
            mIconJump = bitmap;
            mIconSize = spacing;
        }
        if (mCaptionStyle != null){
            mCaptionStyle.release();
        }
        mCaptionStyle = CaptionAnimationStyles.getCaptionStyle(mStyleIndex, mHandDrawCaptionOptions, mLineInfos, mKaraok2Line);
        // 跳动图标
        if (mCaptionStyle instanceof FlipCaptionAnimation) {
            // As in restartVideo, an icon style without a bitmap returns before background setup
            // and playback, leaving the background fields from the previous call.
            if (bitmap != null) {
                ((FlipCaptionAnimation)mCaptionStyle).bitmap = bitmap;
                ((FlipCaptionAnimation)mCaptionStyle).spacing = spacing;
            } else {
                return;
            }
        }
        if (mCaptionStyle instanceof BitmapCaptionStyle) {
            if (bitmap != null) {
                ((BitmapCaptionStyle)mCaptionStyle).bitmap = bitmap;
                ((BitmapCaptionStyle)mCaptionStyle).bitmapType = spacing;
            } else {
                return;
            }
        }
        mCaptionStyle.setDeletable(true);
        // Only initScale is applied here, with pad width / 600, and getMaxScale is not called; a
        // 540-wide pad gives 0.9.
        if (mDrawPadView.getDrawPadWidth() > 0) {
            if (lineInfos != null && !lineInfos.isEmpty()) {
                float scale = mDrawPadView.getDrawPadWidth() * 1.0f / 600.0f;
                mCaptionStyle.initScale(scale);
            }
        }
        if (videoBackground == null) {
            mVideoBackground = new VideoBackground();
        } else {
            mVideoBackground = videoBackground;
        }
        mMvPath = "";
        mBackgroundType = mVideoBackground.getType();
        if (mBackgroundType == 0) {
            mBackgroundColor = ((ColorBackground)mVideoBackground).getColor();
        } else if (mBackgroundType == 4) {
            mMvPath = ((MvBackground)mVideoBackground).getPath();
        }
        mRongtu = null;
        // With no title style, neither the preview nor a later export draws titles.
        mTitleStyle = null;
        // The non-forced branch builds the layers now, and resizeDrawPad also posts another
        // rebuild 200 ms later.
        if (mLineInfos == null || force || mMediaPlayer == null) {
            stop();
            startAudio(audioPath);
        } else {
            resizeDrawPad(mRatio);
            startDrawPad();
        }
    }

    /**
     * Every constructor calls init, so the child views and the SDK are ready whatever way the view
     * is created.
     */
    public DrawPadViewPlayer(Context context) {
        super(context);
        init();
    }

    public DrawPadViewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawPadViewPlayer(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Initializes the SDK, inflates the player layout and keeps references to its children. The
     * edit view's pause callback pauses this player and then the controller. The logo view gets
     * the current timer flag before the layout is added at full size.
     */
    private void init() {
        SdkInitializer.initialize(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.draw_pad_view_player, null, false);
        mDrawPadView = view.findViewById(R.id.draw_pad_view);
        mEditView = view.findViewById(R.id.edit_view);
        mEditView.setCallback(new DrawView.PauseCallback() {
            @Override
            public void pause() {
                DrawPadViewPlayer.this.pause();
                mPlayerController.pause();
            }
        });
        mLogoView = view.findViewById(R.id.logo_view);
        mLogoView.showTimer(mShowTimer);
        mShouHuiView = view.findViewById(R.id.shou_hui_view);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDrawPadTouchView = view.findViewById(R.id.draw_pad_touch_view);
    }

    /**
     * Anti-aliasing and bitmap filtering for the export canvas, set on each frame in
     * mCanvasComposeRunnable.
     */
    public DrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Resets both export styles to their first frame and registers the export draw runnable; the
     * caption style must already be built, while the title style may be null.
     */
    private void addCanvasLayerForCompose(CanvasLayer canvasLayer) {
        if (canvasLayer == null) {
            return;
        }
        if (mTitleStyleCompose != null) {
            mTitleStyleCompose.initAnimation();
        }
        mCaptionStyleCompose.initAnimation();
        canvasLayer.addCanvasRunnable(mCanvasComposeRunnable);
    }

    /**
     * Seeks everything to mProgress, a fraction of the duration. With 20 s and 0.25, the pad time
     * becomes 5000000 µs and the players seek to 5000 ms. The MV player wraps around its own
     * length: with a 3 s MV, 5000 % 3000 = 2000 ms. The caption animation is reset first so it
     * replays from the new time.
     */
    public Runnable mSeekRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCaptionStyle != null) {
                mCaptionStyle.initAnimation();
            }
            // 计算多层合成器的时间

            mDrawPadView.resetDrawPadRunTime((long)(getVideoDuration() * 1000 * 1000 * mProgress));

            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo((int)(getVideoDuration() * 1000 * mProgress));
            }
            if (mAudioPlayer != null) {
                mAudioPlayer.seekTo((int)(getVideoDuration() * 1000 * mProgress));
            }
            if (mMvPlayer != null && mMvMediaInfo != null) {
                int ms = (int)(getVideoDuration() * 1000 * mProgress);
                int msMv = (int)(mMvMediaInfo.vDuration * 1000);
                mMvPlayer.seekTo(ms % msMv);
            }
        }
    };

    public CanvasRunnable mCanvasComposeRunnable = new CanvasRunnable() {
        @Override
        public void onDrawCanvas(CanvasLayer layz, Canvas canvas, long presentationTimeUs) {
            // Draws, in this order, titles, captions, logos and hand-drawing, so later items cover
            // earlier ones. Triggers are updated before drawing so each drawable sees the state
            // for presentationTimeUs.
            canvas.setDrawFilter(mDrawFilter);
            // 标题
            if (mTitleStyleCompose != null) {
                // Each title rotates separately around its draw-area center, or, without one,
                // around the canvas center plus its offsets; saveLayer and restoreToCount keep one
                // title's rotation from affecting the next.
                for (LineTrigger trigger : mTitleStyleCompose.getExecutors()) {
                    trigger.update(presentationTimeUs);
                }

                for (TextBitmapBuilder drawable : mTitleStyleCompose.getAllDrawables()) {
                    DrawableCaption drawableCaption = (DrawableCaption)drawable;
                    if (drawableCaption != null) {
                        int mState = canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                        int degree = drawableCaption.getRotateDegree();
                        float centerX = canvas.getWidth() / 2 + drawableCaption.getOffsetX();
                        float centerY = canvas.getHeight() / 2 + drawableCaption.getOffsetY();
                        RectF drawArea = drawableCaption.getDrawArea();
                        if (drawArea != null) {
                            centerX = drawArea.centerX();
                            centerY = drawArea.centerY();
                        }
                        canvas.rotate(degree, centerX, centerY);
                        drawable.drawFrame(canvas, presentationTimeUs);
                        canvas.restoreToCount(mState);
                    }
                }
            }

            // 字的显示
            if (mCaptionStyleCompose != null) {
                // All captions rotate together around the canvas center plus the shared options'
                // offsets, inside one saved layer.
                int mState = canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                float degree = mCaptionStyleCompose.getCaptionOptions().getRotateDegree();
                canvas.rotate(degree, canvas.getWidth() / 2 + mCaptionStyleCompose.getCaptionOptions().getOffsetX(),
                        canvas.getHeight() / 2 + mCaptionStyleCompose.getCaptionOptions().getOffsetY());

                for (LineTrigger trigger : mCaptionStyleCompose.getExecutors()) {
                    trigger.update(presentationTimeUs);
                }

                for (TextBitmapBuilder drawable : mCaptionStyleCompose.getAllDrawables()) {
                    if (drawable != null) {
                        drawable.drawFrame(canvas, presentationTimeUs);
                    }
                }
                canvas.restoreToCount(mState);
            }

            // 水印
            if (mLogoView != null) {
                // Logos are drawn at export size by scaling the preview positions by canvas width
                // over logo view width: 1080 / 540 = 2. Removed entries are skipped.
                ArrayList<EditInfo> list = mLogoView.getEditInfos();
                float ratio = (float)canvas.getWidth() / mLogoView.getWidth();
                for (int i = 0; i < list.size(); i++) {
                    EditInfo editInfo = list.get(i);
                    if (!editInfo.isRemoved()) {
                        editInfo.drawForCompose(canvas, presentationTimeUs, ratio);
                    }
                }
            }

            // 手绘；不包含在title和caption里
            if (mShouHuiView != null) {
                // Hand-drawing is drawn by its own view because it is not part of the title or
                // caption styles.
                mShouHuiView.compose(canvas, presentationTimeUs);
            }
        }
    };

    public CanvasRunnable mCanvasPreviewRunnable = new CanvasRunnable() {
        @Override
        public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long presentationTimeUs) {
            // The preview takes its time from the main player's position in milliseconds times
            // 1000, keeping the overlays in sync with the sound; if the player is null or throws,
            // the pad's own time is kept.
            if (mMediaPlayer != null) {
                try {
                    presentationTimeUs = mMediaPlayer.getCurrentPosition() * 1000;
                } catch (Exception e) {
                }
            }
            // Progress is reported in seconds, with the total from getVideoDuration.
            if (mPreviewListener != null) {
                mPreviewListener.onProgress(presentationTimeUs * 1.0f / 1000000f, getVideoDuration());
            }

            // In preview the captions are not drawn on the pad: this runnable only pushes the time
            // and styles to the overlay views and asks them to redraw through postInvalidate,
            // which works from the pad's thread.
            if (mIsHandDrawMode) {
                mShouHuiView.setTime(presentationTimeUs);
            }
            if (mLogoView != null) {
                mLogoView.setTimeUs(presentationTimeUs, (long)(getVideoDuration() * 1000 * 1000));
                mLogoView.postInvalidate();
            }
            mEditView.setCurrentUs(presentationTimeUs);
            mEditView.setTitleStyle(mTitleStyle);
            mEditView.setStyle(mCaptionStyle);
            mEditView.postInvalidate();
        }
    };

    /**
     * Resets the preview animations to their first frame and registers the preview runnable on the
     * given layer; a null layer does nothing.
     */
    private void addCanvasLayerForPreview(CanvasLayer canvasLayer) {
        if (canvasLayer == null) {
            return;
        }
        if (mTitleStyle != null) {
            mTitleStyle.initAnimation();
        }
        if (mCaptionStyle != null) {
            mCaptionStyle.initAnimation();
        }
        canvasLayer.addCanvasRunnable(mCanvasPreviewRunnable);
    }

    /**
     * Returns a size that covers width x height at the given aspect ratio, with its origin at 0,0,
     * since only the size is used. For 16/9 into 540x960, 1.78 > 0.5625, so the size is 1706.7 x
     * 960; for 9/16 into the same pad the ratios are equal and it is exactly 540 x 960.
     */
    private RectF getLayerRange(float frameRatio, int width, int height) {
        float graphWidth;
        float graphHeight;
        if (frameRatio > width * 1.0f / height) {
            // 根据高度调整宽度，始终填满
            graphWidth = frameRatio * height;
            graphHeight = height;
        } else {
            // 根据宽度调整高度，始终填满
            graphHeight = width / frameRatio;
            graphWidth = width;
        }

        return new RectF(0f, 0f, graphWidth, graphHeight);
    }

    private void resizeDrawPad(float frameRatio) {

        // 调整视频显示区域
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mDrawPadView.getLayoutParams();
        // Fits the largest frameRatio rectangle inside this view: a 1080x1700 view with 9/16 gives
        // 956x1700, and a 1080x1920 view gives exactly 1080x1920.
        float width = getWidth();
        float height = getHeight();
        if (width > height * frameRatio) {
            width = (int)(height * frameRatio);
        } else {
            height = (int)(width / frameRatio);
        }
        params.width = (int)width;
        params.height = (int)height;
        mDrawPadView.setLayoutParams(params);

        // The pad, touch frame, edit and logo overlays and the hand-draw view all get the fitted
        // size so that their coordinates match the pad's pixels.
        params = (RelativeLayout.LayoutParams)mDrawPadTouchView.getLayoutParams();
        params.width = (int)width;
        params.height = (int)height;
        mDrawPadTouchView.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams)mEditView.getLayoutParams();
        // In half-screen mode the edit overlay is half as tall and pinned to the top.
        boolean fullScreen = !mIsHalfScreen;
        params.width = (int)width;
        if (fullScreen) {
            params.height = (int)(height);
        } else {
            params.height = (int)(height / 2);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        mEditView.setLayoutParams(params);

        // 水印层
        if (mLogoView != null) {
            // The logo overlay follows the same half-screen rule as the edit overlay.
            params = (RelativeLayout.LayoutParams)mLogoView.getLayoutParams();
            fullScreen = !mIsHalfScreen;
            params.width = (int)width;
            if (fullScreen) {
                params.height = (int)(height);
            } else {
                params.height = (int)(height / 2);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            mLogoView.setLayoutParams(params);
        }
        if (mShouHuiView != null) {
            params = (RelativeLayout.LayoutParams)mShouHuiView.getLayoutParams();
            params.width = (int)width;
            params.height = (int)(height);
            mShouHuiView.setLayoutParams(params);
        }

        // The stored pad size is what all later layer geometry, the preview build and the export
        // use.
        mPadWidth = (int)width;
        mPadHeight = (int)height;

        // Each call posts its own startDrawPad 200 ms later, so layers are rebuilt once per
        // resize, and several quick resizes rebuild several times.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDrawPad();
            }
        }, 200);
    }

    /**
     * Called from the main player's onPrepared. It sets auto-flush with the value 25 and sizes the
     * pad to its view, and the size callback starts playback. The run-time listener reapplies the
     * opening animation each frame: to the video layer when there is no background, or to the
     * background when there is no video layer.
     */
    private void initDrawPad() {
        mDrawPadView.setUpdateMode(DrawPadUpdateMode.AUTO_FLUSH, 25);
        mDrawPadView.setDrawPadSize(mDrawPadView.getWidth(), mDrawPadView.getHeight(), new onDrawPadSizeChangedListener() {
            @Override
            public void onSizeChanged(int viewWidth, int viewHeight) {
                startPlay();
            }
        });
        mDrawPadView.setOnDrawPadRunTimeListener(new onDrawPadRunTimeListener() {
            @Override
            public void onRunTime(DrawPad d, long presentationTimeUs) {

                if (mBackgroundType == -1 && mVideoLayer != null) {
                    OpenAnimationStyles.addOpenAnimation(
                            mVideoLayer, presentationTimeUs, mOpenAnimationType, mOpenAnimationDuration);
                } else if (mVideoLayer == null && mBackgroundLayer != null) {
                    OpenAnimationStyles.addOpenAnimation(
                            mBackgroundLayer, presentationTimeUs, mOpenAnimationType, mOpenAnimationDuration);
                }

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
     * Fraction of the duration from the drag listener, read by mSeekRunnable.
     */
    public float mProgress;

    /**
     * Has no body, so pause only pauses the players.
     */
    private void pauseDrawPad() {
    }

    /**
     * A pending seek is removed only when the pad was running; the edit overlay's styles are
     * always cleared so it stops drawing captions.
     */
    private void stopDrawPad() {
        if (mDrawPadView != null && mDrawPadView.isRunning()) {
            mDrawPadView.stopDrawPad();
            mHandler.removeCallbacks(mSeekRunnable);
        }
        if (mEditView != null){
            mEditView.setStyle(null);
            mEditView.setTitleStyle(null);
        }
    }

    /**
     * Removes the line at index from the list the style draws and resets the animation; an index
     * at or past the end is ignored.
     */
    public void deleteCaption(int index) {
        if (mLineInfos != null && index < mLineInfos.size()) {
            mLineInfos.remove(index);
            mCaptionStyle.initAnimation();
        }
    }

    /**
     * Passes the top margin to the touch frame, if present.
     */
    public void setVideoFrameY(int top) {
        if (mDrawPadTouchView != null) {
            mDrawPadTouchView.setTopMargin(top);
        }
    }

    /**
     * Builds the music player for mAudioPath. A data-source failure releases the player and leaves
     * it null. onPrepared sets the volume, seeks to the trim start, starts and launches the end
     * monitor. On completion the monitor is stopped and playback restarts, which for a completed
     * MediaPlayer begins at the file start.
     */
    private void initAudioPlayer() {
        if (TextUtils.isEmpty(mAudioPath)) {
            return;
        }
        if (mAudioPlayer == null) {
            mAudioPlayer = new MediaPlayer();
            mAudioPrepared = false;
        }
        try {
            mAudioPlayer.setDataSource(mAudioPath);
        } catch (IOException e) {
            e.printStackTrace();
            mAudioPlayer.release();
            mAudioPlayer = null;
            return;
        }
        mAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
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
                mStopMonitorAudioProgress = true;
                mp.start();
            }
        });
        mAudioPlayer.prepareAsync();
    }

    /**
     * Stop flag for the monitor thread, set on completion, on restart and when the trim end is
     * reached.
     */
    public boolean mStopMonitorAudioProgress = false;

    /**
     * Polls the music position every 500 ms on a background thread. At or past mAudioEndTimeMs it
     * rebuilds the player on the UI thread, and the new player restarts at the trim start; with
     * 10000 to 40000 ms this loops a 30 s clip, reacting up to 500 ms late. The context must be an
     * Activity for the cast to succeed.
     */
    private void beginMonitorAudioPlayerProgress() {
        mStopMonitorAudioProgress = false;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mStopMonitorAudioProgress && mAudioPlayer!=null) {
                    try {
                        if (mAudioPlayer.getCurrentPosition() >= mAudioEndTimeMs) {
                            ((Activity)getContext()).runOnUiThread(new Runnable() {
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
                            break;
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
        });
        thread.start();
    }

    /**
     * Builds the muted MV background player; it loops by starting again on completion. The surface
     * is attached later in startDrawPad, and a prepareAsync IllegalStateException is ignored.
     */
    private void initMvPlayer() {
        if (TextUtils.isEmpty(mMvPath)) {
            return;
        }
        if (mMvPlayer == null) {
            mMvPlayer = new MediaPlayer();
        }
        try {
            mMvPlayer.setDataSource(mMvPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMvPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setVolume(0, 0);
            }
        });
        mMvPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
                mp.setVolume(0, 0);
            }
        });
        try {
            mMvPlayer.prepareAsync();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Builds the main player. The draw pad is only set up in onPrepared, after the volume is
     * applied, and then the external prepared listener is called; completion is only forwarded.
     */
    private void initVideoPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        try {
            mMediaPlayer.setDataSource(mMediaPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer.setVolume(mVideoVolume, mVideoVolume);
                initDrawPad();
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        try {
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * When several lines share the id, the last match is removed, and only that one; an unknown id
     * changes nothing.
     */
    public void deleteCaption(String id) {
        int index = -1;
        if (mLineInfos != null) {
            for (int i = 0; i < mLineInfos.size(); i++) {
                LineInfo info = mLineInfos.get(i);
                if (info.getId().equals(id)) {
                    index = i;
                }
            }
        }
        if (index != -1) {
            mLineInfos.remove(index);
            mCaptionStyle.initAnimation();
        }
    }

    /**
     * Starts again from the beginning without full teardown. A missing main player is created and
     * begins through preparation; an existing one has its animations and pad time reset to 0 and
     * is started without a seek. An existing music player has its monitor flag raised, so the end
     * check no longer runs, before it is started.
     */
    public void restart() {
        if (mMediaPlayer == null) {
            initVideoPlayer();
        } else {
            if (mTitleStyle != null) {
                mTitleStyle.initAnimation();
            }
            if (mCaptionStyle != null) {
                mCaptionStyle.initAnimation();
            }
            mDrawPadView.resetDrawPadRunTime(0);
            mMediaPlayer.start();
        }
        if (mAudioPlayer == null) {
            initAudioPlayer();
        } else {
            mStopMonitorAudioProgress = true;
            mAudioPlayer.start();
        }
        if (mMvPlayer == null) {
            initMvPlayer();

        } else {
            mMvPlayer.start();
            mMvPlayer.setVolume(0, 0);
        }
    }

    /**
     * Pauses the main, music and MV players when present.
     */
    private void pauseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
        }
        if (mMvPlayer != null) {
            mMvPlayer.pause();
        }
    }

    /**
     * The volume reaches a playing player at once; otherwise it is applied when the player is
     * prepared or started by startPlay.
     */
    public void setAudioVolume(float audioVolume) {
        mAudioVolume = audioVolume;
        if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
            mAudioPlayer.setVolume(mAudioVolume, mAudioVolume);
        }
    }

    /**
     * The video volume reaches a playing main player now; otherwise it is applied in onPrepared
     * and startPlay.
     */
    public void setVideoVolume(float videoVolume) {
        mVideoVolume = videoVolume;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.setVolume(mVideoVolume, mVideoVolume);
        }
    }

    /**
     * A new ratio drops the user's placement and crop so the next startDrawPad recomputes them.
     * mRatio only picks the value up on the next startVideo or startAudio through getRatio.
     */
    public void setScaleRatio(float aspectRatio) {
        if (aspectRatio != mScaleRatio) {
            mIsMoved = false;
            mScaleRatio = aspectRatio;
            mVisibleRect = null;
            mPostRect = null;
        }
    }

    /**
     * Updates the logo view, when present, and the stored flag.
     */
    public void showTimer(boolean show) {
        if (mLogoView != null) {
            mLogoView.showTimer(show);
        }
        mShowTimer = show;
    }

    public void start() {
        startPlay();
    }

    public void pause() {
        pauseDrawPad();
        pauseMediaPlayer();
    }

    /**
     * Returns seconds from the probe. For video it is the longer of the video and audio streams
     * (10.0 and 10.2 give 10.2); for audio only it is the audio stream; with no probe it is 0.
     */
    public float getVideoDuration() {
        if (mInfo == null) {
            return 0;
        }
        if (mIsVideo) {
            return mInfo.vDuration > mInfo.aDuration ? mInfo.vDuration : mInfo.aDuration;
        } else {
            return mInfo.aDuration;
        }
    }

    /**
     * Releases all three players and sets them to null, so the next start creates fresh ones, then
     * stops the draw pad.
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
        if (mMvPlayer != null) {
            mMvPlayer.release();
            mMvPlayer = null;
        }
        stopDrawPad();
    }

    /**
     * Audio-only start: the pad uses mScaleRatio or 9/16 because an audio file has no frame size.
     * A failed probe returns before any player is created, including music and MV; otherwise the
     * main player plays the file and drives the preview.
     */
    public void startAudio(String path) {
        mMediaPath = path;
        mIsVideo = false;
        if (!TextUtils.isEmpty(mMediaPath)) {
            mInfo = new MediaInfo(mMediaPath);
            if (!mInfo.prepare()) {
                return;
            }
            mRatio = getRatio(null);
            resizeDrawPad(mRatio);
            if (mMediaPlayer == null) {
                initVideoPlayer();
            } else {
                startPlay();
            }
        }
        if (!TextUtils.isEmpty(mAudioPath)) {
            if (mAudioPlayer == null) {// 音乐重新初始化
                initAudioPlayer();
            }
        }
        if (!TextUtils.isEmpty(mMvPath)) {
            if (mMvPlayer == null) {
                initMvPlayer();
            }
        }
    }

    /**
     * mScaleRatio wins when non-zero; otherwise the media's width over height, or 9/16 when the
     * path is empty or the probe fails.
     */
    private float getRatio(String path) {
        if (mScaleRatio != 0) {
            return mScaleRatio;
        }
        float ratio = 9f / 16f;
        if (!TextUtils.isEmpty(path)) {
            MediaInfo mediaInfo = new MediaInfo(path);
            if (!mediaInfo.prepare()) {
                return ratio;
            }
            ratio = mediaInfo.getWidth() * 1.0f / mediaInfo.getHeight();
        }

        return ratio;
    }

    /**
     * Video start: same sequence as startAudio, but the pad ratio comes from the video frame
     * unless mScaleRatio is set.
     */
    public void startVideo(String path) {
        mMediaPath = path;
        mIsVideo = true;
        if (!TextUtils.isEmpty(mMediaPath)) {
            mInfo = new MediaInfo(mMediaPath);
            if (!mInfo.prepare()) {
                return;
            }
            mRatio = getRatio(mMediaPath);
            resizeDrawPad(mRatio);
            if (mMediaPlayer == null) {
                initVideoPlayer();
            } else {
                startPlay();
            }
        }
        if (!TextUtils.isEmpty(mAudioPath)) {
            if (mAudioPlayer == null) {// 音乐重新初始化
                initAudioPlayer();
            }
        }
        if (!TextUtils.isEmpty(mMvPath)) {
            if (mMvPlayer == null) {
                initMvPlayer();
            }
        }
    }

    /**
     * Starts the main player, re-fits the pad (which posts a layer rebuild), and raises the
     * loading state for 600 ms. The music starts only once prepared, and the MV player is started
     * muted.
     */
    private void startPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(mVideoVolume, mVideoVolume);
            mMediaPlayer.start();
            resizeDrawPad(mRatio);
            if (mLoadingListener != null) {
                mLoadingListener.onLoading();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingListener != null) {
                        mLoadingListener.onLoadFinish();
                    }
                }
            }, 600);
        }
        if (mAudioPlayer != null && mAudioPrepared) {
            mAudioPlayer.setVolume(mAudioVolume, mAudioVolume);
            mAudioPlayer.start();
        }
        if (mMvPlayer != null) {
            mMvPlayer.start();
            mMvPlayer.setVolume(0, 0);
        }
    }

    /**
     * Stops and restarts the pad, then adds the background, the video layer, the mask, the 3D
     * layer and the caption canvas, in that order. Returns false without adding layers when the
     * pad does not start.
     */
    private boolean startDrawPad() {

        mDrawPadView.stopDrawPad();
        mVideoLayer = null;
        mBackgroundLayer = null;
        if (mDrawPadView.startDrawPad()) {
            switch (mBackgroundType) {
                case -1:
                    break;
                case 1:
                    String gifPath = ((GifBackground)mVideoBackground).getPath();
                    int gifId = ((GifBackground)mVideoBackground).getGifResId();
                    if (!TextUtils.isEmpty(gifPath)) {
                        mBackgroundLayer = mDrawPadView.addGifLayer(gifPath);
                    } else if (gifId != 0) {
                        mBackgroundLayer = mDrawPadView.addGifLayer(gifId);
                    }
                    // GIF backgrounds are always cover-fitted as 9/16, whatever the GIF's own
                    // size.
                    mBackgroundLayerRange = getLayerRange(9f / 16f, mPadWidth, mPadHeight);
                    break;
                case 0:
                    // Color backgrounds are rendered into a bitmap the size of the pad, which
                    // startCompose later scales up.
                    mBackgroundBitmap = FontLoader.createBackgroundBitmap(mPadWidth, mPadHeight, mBackgroundColor);
                    if (mBackgroundBitmap != null) {
                        mBackgroundLayer = mDrawPadView.addBitmapLayer(mBackgroundBitmap);
                        mBackgroundLayerRange = getLayerRange(
                                mBackgroundBitmap.getWidth() * 1.0f / mBackgroundBitmap.getHeight(), mPadWidth, mPadHeight);
                    }
                    break;
                case 2:
                    mBackgroundBitmap = ((BitmapBackground)mVideoBackground).getBitmap();
                    if (mBackgroundBitmap != null) {
                        mBackgroundLayer = mDrawPadView.addBitmapLayer(mBackgroundBitmap);
                        mBackgroundLayerRange = getLayerRange(mBackgroundBitmap.getWidth() * 1.0f
                                / mBackgroundBitmap.getHeight(), mPadWidth, mPadHeight);
                    }
                    break;
                case 4:
                    // An MV background needs its player; the player renders into the layer's
                    // texture through a new Surface, and the layer is cover-fitted from the MV's
                    // aspect ratio, or 9/16 when the probe fails.
                    if (mMvPlayer == null) {
                        break;
                    }
                    VideoLayer mvLayer = mDrawPadView.addVideoLayer(mPadWidth, mPadHeight, null);
                    mMvPlayer.setSurface(new Surface(mvLayer.getVideoTexture()));
                    String mvPath = ((MvBackground)mVideoBackground).getPath();
                    MediaInfo mediaInfo = new MediaInfo(mvPath);
                    mBackgroundLayerRange = getLayerRange(mediaInfo.prepare() ? mediaInfo.getWidth() * 1.0f / mediaInfo.getHeight() : 9f / 16f, mPadWidth, mPadHeight);
                    mvLayer.setScaledValue(mBackgroundLayerRange.width(), mBackgroundLayerRange.height());
                    mBackgroundLayer = mvLayer;
                    break;
                case 5:
                    // The filtered background is the main video layer itself, so the main player
                    // renders into it, and the sharp video is added later as a sub-layer of it.
                    if (!mIsVideo) {
                        break;
                    }
                    int filterIndex = ((FilterBackground)mVideoBackground).getFilterIndex();
                    LanSongFilter filter = PicFilterUtils.getFilter(getContext(), filterIndex);
                    mBackgroundLayer = mDrawPadView.addMainVideoLayer(mPadWidth, mPadHeight, filter);
                    if (mBackgroundLayer != null) {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.setSurface(new Surface((((VideoLayer)mBackgroundLayer).getVideoTexture())));
                        }
                    }
                    break;
            }
            if (mBackgroundLayer != null) {
                // Filtered background in integer pixels: 1.3 times the pad width, grown to cover
                // the height. Pad 540x960 with a 1920x1080 source gives 702x394, which is too
                // short, so 1706x960.
                if (mIsVideo && mBackgroundType == 5) {
                    int bgWidth = (int)(mPadWidth * 1.3f);
                    int bgHeight = mInfo.getHeight() * bgWidth / mInfo.getWidth();
                    if (bgHeight < mPadHeight) {
                        bgHeight = mPadHeight;
                        bgWidth = mInfo.getWidth() * mPadHeight / mInfo.getHeight();
                    }
                    mBackgroundLayer.setScaledValue(bgWidth, bgHeight);
                } else {
                    if (mBackgroundLayerRange != null) {
                        mBackgroundLayer
                                .setScaledValue(mBackgroundLayerRange.width(), mBackgroundLayerRange.height());
                    } else {
                        mBackgroundLayer.setScaledValue(mPadWidth, mPadHeight);
                    }
                }
            }
            //视频预览器
            if (mIsVideo && mBackgroundType != -1) {
                // For video with a background, the video is shown at pad width and at most half
                // the pad height, centered. Pad 540x960 with a 1080x1920 source gives a 540x960
                // layer, 480 px visible, centered at y 720; its visible band runs 240..720.
                mDrawPadTouchView.setVisibility(View.VISIBLE);
                int originVWidth = mInfo.getWidth();
                int originVHeight = mInfo.getHeight();
                float videoWidth = mPadWidth;
                float videoHeight = videoWidth * originVHeight / originVWidth;
                float posHeight = mPadHeight / 2;
                if (videoHeight < posHeight) {
                    posHeight = videoHeight;
                }
                mVWidth = videoWidth;
                mVHeight = videoHeight;
                if (mIsVideo && mBackgroundType == 5) {
                    // Type 5 has no separate mVideoLayer, so the movable layer is a sub-layer of
                    // the filtered background.
                    preLayer = ((VideoLayer)mBackgroundLayer).addSubLayer();
                } else {
                    if (mMediaPlayer != null) {
                        mVideoLayer = mDrawPadView.addMainVideoLayer(mPadWidth, mPadHeight, null);
                        mMediaPlayer.setSurface(new Surface(mVideoLayer.getVideoTexture()));
                        mMediaPlayer.setVolume(mVideoVolume, mVideoVolume);
                        preLayer = mVideoLayer;
                    }
                }
                preLayer.setScaledValue(mVWidth, mVHeight);
                // Default placement is used until the user moves the video; after that the stored
                // center survives rebuilds.
                if (!mIsMoved) {
                    mVideoLayerPosX = (mPadWidth) / 2;
                    mVideoLayerPosY = (mPadHeight + videoHeight - posHeight) / 2f;
                }
                preLayer.setPosition(mVideoLayerPosX, mVideoLayerPosY);
                // The default crop spans the full width (videoWidth equals the pad width, so left
                // 0 and right 1) and, from the top, the shown height: 480/960 gives bottom 0.5.
                if (mVisibleRect == null) {
                    mVisibleRect = new RectF((videoWidth - mPadWidth) / (videoWidth * 2), 0,
                            (videoWidth + mPadWidth) / (videoWidth * 2), posHeight * 1.0f / videoHeight);
                }
                preLayer.setVisibleRect(mVisibleRect.left, mVisibleRect.right, mVisibleRect.top, mVisibleRect.bottom);
                // The default on-screen rect is centered: with the example above it is 0,240 to
                // 540,720.
                if (!mIsMoved || mPostRect == null) {
                    mPostRect = new RectF((mPadWidth - videoWidth) / 2, (mPadHeight - posHeight) / 2,
                            (mPadWidth + videoWidth) / 2, (mPadHeight + posHeight) / 2);
                }
                // onMove shifts the layer by the change in the rect's top-left corner, onCrop
                // replaces the crop and rect without moving the layer, and onChangingVisibleRect
                // crops and shifts together. Each sets mIsMoved so the placement survives the next
                // rebuild.
                mDrawPadTouchView.setRects(mVisibleRect, mPostRect, new DrawPadTouchView.OnRectChangeListener() {
                    @Override
                    public void onMove(RectF postRect) {
                        if (postRect == null) {
                            return;
                        }
                        float dx = postRect.left - mPostRect.left;
                        float dy = postRect.top - mPostRect.top;
                        mVideoLayerPosX += dx;
                        mVideoLayerPosY += dy;
                        mPostRect = postRect;
                        preLayer.setPosition(mVideoLayerPosX, mVideoLayerPosY);
                        mIsMoved = true;
                    }

                    @Override
                    public void onCrop(RectF visibleRect, RectF postRect) {
                        mVisibleRect = visibleRect;
                        mPostRect = postRect;
                        preLayer.setVisibleRect(mVisibleRect.left, mVisibleRect.right, mVisibleRect.top,
                                mVisibleRect.bottom);
                        mIsMoved = true;
                    }

                    @Override
                    public void onChangingVisibleRect(RectF visibleRect, float dx, float dy) {
                        mVisibleRect = visibleRect;
                        preLayer.setVisibleRect(mVisibleRect.left, mVisibleRect.right, mVisibleRect.top, mVisibleRect.bottom);
                        mVideoLayerPosX += dx;
                        mVideoLayerPosY += dy;
                        preLayer.setPosition(mVideoLayerPosX, mVideoLayerPosY);
                        mIsMoved = true;
                    }
                });
            } else if (mIsVideo) {
                // Without a background the touch frame is hidden and the video is cover-fitted to
                // the pad; the opening animation is applied per frame by the listener set in
                // initDrawPad.
                mDrawPadTouchView.setVisibility(View.GONE);
                mVideoLayerRange = getLayerRange(mInfo.getWidth() * 1.0f / mInfo.getHeight(), mPadWidth, mPadHeight);

                mVideoLayer = mDrawPadView.addMainVideoLayer(mPadWidth, mPadHeight, null);
                mVideoLayer.setScaledValue((int)mVideoLayerRange.width(), (int)mVideoLayerRange.height());
                if (mVideoLayer != null) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setSurface(new Surface(mVideoLayer.getVideoTexture()));
                    }
                }
            }
            // 溶图遮罩
            if (mRongtu != null) {
                // The mask goes on the movable sub-layer in the filtered case, otherwise on
                // mVideoLayer; in audio-only mode neither exists and the mask is skipped.
                Bitmap maskBitmap = mRongtu.getBitmap();
                LanSongTwoInputFilter filters = new LanSongMaskBlendFilter();
                filters.setBitmap(maskBitmap);
                if (mIsVideo && mBackgroundType == 5 && preLayer != null) {
                    preLayer.switchFilterTo(filters);
                } else {
                    if (mVideoLayer != null) {
                        mVideoLayer.switchFilterTo(filters);
                    }
                }
            }

            // The 3D MV layer is cover-fitted from its own aspect ratio (9/16 on probe failure)
            // and loops; a failure to build it is caught and the preview continues without it.
            if (mVideo3D != null) {
                String srcPath = mVideo3D.getVideoPath();
                String maskPath = mVideo3D.getMaskVideoPath();
                MediaInfo mediaInfo = new MediaInfo(srcPath);
                RectF range = getLayerRange(mediaInfo.prepare() ? mediaInfo.getWidth() * 1.0f / mediaInfo.getHeight() : 9f / 16f, mPadWidth, mPadHeight);
                try {
                    LSOMVAsset2 mvAsset = new LSOMVAsset2(srcPath, maskPath);
                    MVLayer2 mvLayer = mDrawPadView.addMVLayer2(mvAsset);
                    mvLayer.setScaledValue(range.width(), range.height());
                    mvLayer.setLooping(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Scales are recomputed from the current pad width before the canvas is attached, so a
            // resize also rescales the captions: 540 / 600 = 0.9.
            CanvasLayer canvasLayer = mDrawPadView.addCanvasLayer();
            if (mLineInfos != null && !mLineInfos.isEmpty() && mCaptionStyle != null) {
                mCaptionStyle.getMaxScale(mDrawPadView.getDrawPadWidth(), mLineInfos);
                float scale = mDrawPadView.getDrawPadWidth() * 1.0f / 600.0f;
                mCaptionStyle.initScale(scale);
            }
            if (mTitleLineInfos != null && !mTitleLineInfos.isEmpty() && mTitleStyle != null) {
                mTitleStyle.getMaxScale(mDrawPadView.getDrawPadWidth(), mTitleLineInfos);
                float scale = mDrawPadView.getDrawPadWidth() * 1.0f / 600.0f;
                mTitleStyle.initScale(scale);
            }
            addCanvasLayerForPreview(canvasLayer);
            mDrawPadView.resumeDrawPad();
            return true;
        }
        return false;
    }

    /**
     * Resumes the existing players without rebuilding anything; it returns true only when a main
     * player exists to resume the pad with.
     */
    public boolean continuePlay() {
        if (mAudioPlayer != null) {
            mAudioPlayer.start();
        }
        if (mMvPlayer != null) {
            mMvPlayer.start();
            mMvPlayer.setVolume(0, 0);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            mDrawPadView.resumeDrawPad();
            return true;
        }
        return false;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * Size changes are debounced: each one cancels the pending resize and posts a new one 200 ms
     * later, so a burst of changes leads to one resize.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHandler.removeCallbacks(mSizeChangeRunnable);
        mHandler.postDelayed(mSizeChangeRunnable, 200);
    }

    public Runnable mSizeChangeRunnable = new Runnable() {
        @Override
        public void run() {
            resizeDrawPad(mRatio);
        }
    };

    /**
     * Takes seconds; 2.3 becomes 2300000 µs.
     */
    public void setOpenAnimationDuration(float openAnimationDuration) {
        mOpenAnimationDuration = (long)(openAnimationDuration * 1000 * 1000);
    }

    public void setOpenAnimationType(int type) {
        mOpenAnimationType = type;
    }

    /**
     * Forwards to the logo view and returns false when it is absent.
     */
    public boolean addIndicator(Bitmap indicator, int indicatorWidth, int indicatorHeight, long beginTime, long duration) {
        if (mLogoView != null) {
            return mLogoView.addIndicator(indicator, indicatorWidth, indicatorHeight, beginTime, duration);
        }
        return false;
    }

    public IndicatorInfo getIndicatorInfo() {
        if (mLogoView != null) {
            return mLogoView.getIndicatorInfo();
        }
        return null;
    }

    public void setLogoInfos(ArrayList<LogoInfo> list) {
        if (mLogoView != null) {
            mLogoView.setLogoInfos(list);
        }
    }

    /**
     * Passes the hand-draw objects and edit listener to the hand-draw view; the view must exist.
     */
    public void setHandDrawObject(ArrayList<HandDrawObject> list, IHandDrawEditListener listener) {
        mShouHuiView.setHandDrawObjects(list, listener);
    }

    public void setPreviewListener(PreviewListener listener) {
        this.mPreviewListener = listener;
    }

    public PreviewListener getPreviewListener() {
        return mPreviewListener;
    }

    /**
     * Returns the height of the visible video rect in pad pixels, or 0 before one exists.
     */
    public float getVideoFrameHeight() {
        if (mPostRect != null) {
            return mPostRect.height();
        }
        return 0;
    }

    /**
     * Drag events store the fraction and replace any pending seek with a new one, so only the
     * latest position is sought; start and pause events go to this player.
     */
    public void setPlayerController(IPlayerController controller) {
        mPlayerController = controller;
        mPlayerController.setDragListener(new IDragListener() {
            @Override
            public void onDragBegin() {

            }

            @Override
            public void onDragging(float p) {
                mProgress = p;
                mHandler.removeCallbacks(mSeekRunnable);
                mHandler.post(mSeekRunnable);
            }

            @Override
            public void onDragEnd(float p) {
                mProgress = p;
                mHandler.removeCallbacks(mSeekRunnable);
                mHandler.post(mSeekRunnable);
            }

            @Override
            public void onStart() {
                start();
            }

            @Override
            public void onPause() {
                pause();
            }
        });
    }

    public void removeEditInfo(EditInfo editInfo) {
        if (mLogoView != null) {
            mLogoView.remove(editInfo);
        }
    }

    public void addProgressBar(Context context, int color) {
        if (mLogoView != null) {
            mLogoView.addProgressBar(context, color);
        }
    }

    /**
     * Both values are in seconds: the current preview time and getVideoDuration.
     */
    public interface PreviewListener {
        void onProgress(float progress, float total);
    }

    /**
     * Dispatches edit and delete events from the overlays, dropping any call made within 500 ms of
     * the last accepted one. The window is shared by all four entry points.
     */
    public static abstract class EditListener {

        public long operateTime;

        public abstract void onEdit(EditInfo editInfo);

        public abstract void onEdit(String key, boolean isTitle);

        public abstract void onDelete(String key, boolean isTitle);

        public abstract void onDeleteEditInfo(EditInfo editInfo);

        /**
         * With the last accepted call at 1000 ms, a call at 1300 ms is rejected and one at 1500 ms
         * is accepted; rejected calls do not move operateTime.
         */
        private boolean check() {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis < operateTime + 500) {
                return false;
            }
            operateTime = System.currentTimeMillis();
            return true;
        }

        public void edit(String key, boolean isTitle) {
            if (check()) {
                onEdit(key, isTitle);
            }
        }

        public void edit(EditInfo editInfo) {
            if (check()) {
                onEdit(editInfo);
            }
        }

        public void delete(String key, boolean isTitle) {
            if (check()) {
                onDelete(key, isTitle);
            }
        }

        public void deleteEditInfo(EditInfo editInfo) {
            if (check()) {
                onDeleteEditInfo(editInfo);
            }
        }
    }

    /**
     * The same listener goes to the edit overlay and, when present, the logo overlay, so both
     * share one 500 ms window.
     */
    public void setEditListener(EditListener listener) {
        mEditView.setEditListener(listener);
        if (mLogoView != null) {
            mLogoView.setEditListener(listener);
        }
    }

    /**
     * Resets the caption animation so edits to the lines appear, then redraws; mCaptionStyle must
     * exist.
     */
    public void refreshCaption() {
        mCaptionStyle.initAnimation();
        this.invalidate();
    }

    /**
     * Takes effect on the next resize and the next export.
     */
    public void setHalfScreen(boolean halfScreen) {
        mIsHalfScreen = halfScreen;
    }

    public interface LoadingListener {
        void onLoading();

        void onLoadFinish();
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * Replaces the title lines with the non-empty ones, then rescales and resets the current title
     * style. Unlike restartVideo, it does not give the new lines caption options.
     */
    public void setTitles(ArrayList<LineInfo> lineInfos) {

        if (mTitleLineInfos == null) {
            mTitleLineInfos = new ArrayList<>();
        }
        mTitleLineInfos.clear();
        if (lineInfos != null && !lineInfos.isEmpty()) {
            for (LineInfo lineInfo : lineInfos) {
                if (!TextUtils.isEmpty(lineInfo.getStr())) {
                    mTitleLineInfos.add(lineInfo);
                }
            }
        }
        if (mTitleLineInfos != null && !mTitleLineInfos.isEmpty() && mTitleStyle != null) {
            mTitleStyle.getMaxScale(mDrawPadView.getDrawPadWidth(), mTitleLineInfos);
            float scale = mDrawPadView.getDrawPadWidth() * 1.0f / 600.0f;
            mTitleStyle.initScale(scale);
        }
        if (mTitleStyle != null) {
            mTitleStyle.initAnimation();
        }
    }

    /**
     * The new object is only used when restartVideo next assigns options to foreign lines.
     */
    public void setForeignCaptionOptions(CaptionOptions captionOptions) {
        mForeignCaptionOptions = captionOptions;
    }

    /**
     * Replaces the hand-draw or normal options depending on the current mode; lines keep their old
     * object until the next load.
     */
    public void setCaptionOptions(CaptionOptions captionOptions) {
        if (mIsHandDrawMode) {
            mHandDrawCaptionOptions = captionOptions;
        } else {
            mCaptionOptions = captionOptions;
        }
    }

    /**
     * Applies the margin to every current line and resets the animation; when the list exists,
     * mCaptionStyle must too.
     */
    public void setWordMargin(float wordMargin) {
        mWordMargin = wordMargin;
        if (mLineInfos != null) {
            for (int i = 0; i < mLineInfos.size(); i++) {
                LineInfo info = mLineInfos.get(i);
                info.setWordMargin(mWordMargin);
            }
            mCaptionStyle.initAnimation();
        }
    }
}
