/*
 * Arranges four videos in one stitched frame, both for the live preview and for export to a file.
 * addLayers builds the preview layers and export builds the export layers, and both pass them to
 * layoutLayers. So the cell geometry picked by layoutMode and by the four split ratios that
 * setLayoutMode stores is the same in both paths. placeLayer fits each video into its cell with
 * its aspect ratio kept. Index i of mediaInfos, paths and volumes describes the i-th video, which
 * becomes layer i+1.
 */
package com.dalmeren.stitch.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;

import com.dalmeren.util.LogUtils;
import com.lansosdk.box.LSOVideoOption;
import com.lansosdk.box.Layer;
import com.lansosdk.box.OnLanSongSDKCompletedListener;
import com.lansosdk.box.OnLanSongSDKErrorListener;
import com.lansosdk.box.OnLanSongSDKProgressListener;
import com.lansosdk.box.OnLanSongSDKThreadProgressListener;
import com.lansosdk.box.VideoFrameLayer;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onDrawPadSizeChangedListener;
import com.lansosdk.videoeditor.DrawPadAllExecute2;
import com.lansosdk.videoeditor.DrawPadView;
import com.lansosdk.videoeditor.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class StitchFourPadLayout extends BaseStitchPadLayout {

    /**
     * Split fractions read only by the default layout branch. topSplitRatio and bottomSplitRatio
     * are the horizontal cut points of the top and bottom rows. leftSplitRatio and rightSplitRatio
     * are the vertical cut points of the left and right columns.
     */
    private float leftSplitRatio = 0.5f;
    private float topSplitRatio = 0.5f;
    private float bottomSplitRatio = 0.5f;
    private float rightSplitRatio = 0.5f;

    public StitchFourPadLayout(Context context) {
        super(context);
    }

    /**
     * Divides a w by h canvas into four cells according to layoutMode, then places layer N using
     * mediaInfos entry N-1. Modes 1 to 4 use fixed halves and thirds, and every other value uses
     * the split ratios.
     */
    private void layoutLayers(Layer layer1, Layer layer2, Layer layer3, Layer layer4, int w, int h) {
        MediaInfo mediaInfo1 = mediaInfos.get(0);
        MediaInfo mediaInfo2 = mediaInfos.get(1);
        MediaInfo mediaInfo3 = mediaInfos.get(2);
        MediaInfo mediaInfo4 = mediaInfos.get(3);
        float width = w * 1f;
        float height = h * 1f;
        switch (layoutMode) {
            // Three equal cells across the top half, with layer 4 spanning the full width of the
            // bottom half.
            case 2:
                float widthV = width / 3f;
                float heightV = height / 2f;
                placeLayer(widthV, heightV, layer1, mediaInfo1, 0f, 0f);
                placeLayer(widthV, heightV, layer2, mediaInfo2, widthV, 0f);
                placeLayer(widthV, heightV, layer3, mediaInfo3, 2f * width / 3f, 0f);
                placeLayer(width, heightV, layer4, mediaInfo4, 0f, heightV);
                break;
            // Layer 1 fills the left half at full height, and layers 2 to 4 stack in thirds down
            // the right half.
            case 3:
                float widthV3 = width / 2f;
                float heightV3 = height / 3f;
                placeLayer(widthV3, height, layer1, mediaInfo1, 0f, 0f);
                placeLayer(widthV3, heightV3, layer2, mediaInfo2, widthV3, 0f);
                placeLayer(widthV3, heightV3, layer3, mediaInfo3, widthV3, heightV3);
                placeLayer(widthV3, heightV3, layer4, mediaInfo4, widthV3, 2f * height / 3f);
                break;
            // Mirror of mode 3. Layers 1, 3 and 4 stack in thirds down the left half, and layer 2
            // fills the right half at full height.
            case 4:
                float widthV4 = width / 2f;
                float heightV4 = height / 3f;
                placeLayer(widthV4, heightV4, layer1, mediaInfo1, 0f, 0f);
                placeLayer(widthV4, height, layer2, mediaInfo2, widthV4, 0f);
                placeLayer(widthV4, heightV4, layer3, mediaInfo3, 0f, heightV4);
                placeLayer(widthV4, heightV4, layer4, mediaInfo4, 0f, 2f * height / 3f);
                break;
            // Quadrants whose row and column cuts move independently. On a 1000 by 800 canvas with
            // mode 5 ratios (top 0.35, bottom 0.65, sides 0.5), layer 1 is 350x400 at (0,0), layer
            // 2 is 650x400 at (350,0), layer 3 is 650x400 at (0,400) and layer 4 is 350x400 at
            // (650,400).
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            default:
                float widthV1 = width * topSplitRatio;
                float heightV1 = height * leftSplitRatio;
                placeLayer(widthV1, heightV1, layer1, mediaInfo1, 0f, 0f);
                placeLayer(width * (1 - topSplitRatio), height * rightSplitRatio, layer2, mediaInfo2, width * topSplitRatio, 0f);
                placeLayer(width * bottomSplitRatio, height * (1 - leftSplitRatio), layer3, mediaInfo3, 0f, height * leftSplitRatio);
                placeLayer(width * (1 - bottomSplitRatio), height * (1 - rightSplitRatio), layer4, mediaInfo4, width * bottomSplitRatio, height * rightSplitRatio);
                break;
            // Layer 1 spans the full width of the top half, and layers 2 to 4 sit in thirds across
            // the bottom half.
            case 1:
                float heightV2 = height / 2f;
                float widthV2 = width / 3f;
                placeLayer(width, heightV2, layer1, mediaInfo1, 0f, 0f);
                placeLayer(widthV2, heightV2, layer2, mediaInfo2, 0f, heightV2);
                placeLayer(widthV2, heightV2, layer3, mediaInfo3, widthV2, heightV2);
                placeLayer(widthV2, heightV2, layer4, mediaInfo4, 2f * width / 3f, heightV2);
                break;
        }
    }

    @Override
    protected void onPlaybackReady() {
        // Sets the pad to its current width and height, and rebuilds the pad once the size-change
        // callback reports the dimensions.
        drawPad.setDrawPadSize(drawPad.getWidth(), drawPad.getHeight(), new onDrawPadSizeChangedListener() {
            @Override
            public void onSizeChanged(final int viewWidth, final int viewHeight) {
                rebuildDrawPad();
            }
        });
    }

    @Override
    protected void addLayers() {
        // Layer 1 is added as the main video layer and the rest as plain video layers, all at view
        // size. layoutLayers then shrinks and moves them into their cells.
        VideoLayer layer1 = drawPad.addMainVideoLayer(drawPad.getViewWidth(), drawPad.getViewHeight(), null);
        VideoLayer layer2 = drawPad.addVideoLayer(drawPad.getViewWidth(), drawPad.getViewHeight(), null);
        VideoLayer layer3 = drawPad.addVideoLayer(drawPad.getViewWidth(), drawPad.getViewHeight(), null);
        VideoLayer layer4 = drawPad.addVideoLayer(drawPad.getViewWidth(), drawPad.getViewHeight(), null);

        layoutLayers(layer1, layer2, layer3, layer4, drawPad.getViewWidth(), drawPad.getViewHeight());

        // Surface order follows layer order 1 to 4, which is the same order layoutLayers uses for
        // mediaInfos 0 to 3.
        List<Surface> surfaces = new ArrayList<>();
        surfaces.add(new Surface(layer1.getVideoTexture()));
        surfaces.add(new Surface(layer2.getVideoTexture()));
        surfaces.add(new Surface(layer3.getVideoTexture()));
        surfaces.add(new Surface(layer4.getVideoTexture()));
        syncPlayer.setSurfaces(surfaces);
        startPlayback();
    }

    // Fits the layer into the given cell keeping the video's aspect ratio, centered in the cell.
    private void placeLayer(float canvasWidth, float canvasHeight, Layer sticker, MediaInfo mediaInfo, float startX, float startY) {
        // Height-to-width ratio of the source. For a 500x400 cell (ratio 0.8) and a 1920x1080
        // video (ratio 0.5625), the else branch runs and scales the video to 500x281.25. A
        // portrait 1080x1920 video (ratio about 1.78) instead gets height 400 and width about 225.
        float videoHeight = 1.0f * mediaInfo.getHeight() / mediaInfo.getWidth();
        if (videoHeight > canvasHeight / canvasWidth) {
            float width = canvasHeight * 1f / videoHeight;
            sticker.setScaledValue(width, canvasHeight);
        } else {
            float height = canvasWidth * videoHeight;
            sticker.setScaledValue(canvasWidth, height);
        }
        // Positioned at the cell's centre point, so any leftover space in the cell is split evenly
        // on both sides.
        sticker.setPosition(startX + canvasWidth / 2f, startY + canvasHeight / 2f);
    }

    @Override
    public void setLayoutMode(int layoutMode) {
        // Each mode from 5 to 9 moves the quadrant cuts. Mode 7 cuts both rows at 35 percent, mode
        // 8 cuts both columns at 65 percent and mode 9 at 35 percent. Any other mode, including 1
        // to 4 which ignore the ratios, resets all cuts to the middle.
        switch (layoutMode) {
            case 5:
                topSplitRatio = 0.35f;
                leftSplitRatio = 0.5f;
                bottomSplitRatio = 0.65f;
                rightSplitRatio = 0.5f;
                break;
            case 6:
                topSplitRatio = 0.5f;
                leftSplitRatio = 0.35f;
                bottomSplitRatio = 0.5f;
                rightSplitRatio = 0.65f;
                break;
            case 7:
                topSplitRatio = 0.35f;
                leftSplitRatio = 0.5f;
                bottomSplitRatio = 0.35f;
                rightSplitRatio = 0.5f;
                break;
            case 8:
                topSplitRatio = 0.5f;
                leftSplitRatio = 0.65f;
                bottomSplitRatio = 0.5f;
                rightSplitRatio = 0.65f;
                break;
            case 9:
                topSplitRatio = 0.5f;
                leftSplitRatio = 0.35f;
                bottomSplitRatio = 0.5f;
                rightSplitRatio = 0.35f;
                break;
            default:
                topSplitRatio = 0.5f;
                leftSplitRatio = 0.5f;
                bottomSplitRatio = 0.5f;
                rightSplitRatio = 0.5f;
                break;
        }
        // The ratios are assigned before delegating, so they are already current when the base
        // class takes the new mode.
        super.setLayoutMode(layoutMode);
    }

    public StitchFourPadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StitchFourPadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void export(OnLanSongSDKCompletedListener onEncodeCompletedListener, OnLanSongSDKProgressListener onProgressListener, OnLanSongSDKErrorListener onErrorListener) {
        pausePlayback();
        // In playMode 1 the clips play one after another, so their durations add up. Otherwise
        // they play together and the longest one sets the length. Clips of 3, 5, 4 and 2 seconds
        // give 14 s in the first case and 5 s in the second.
        long totalDuration = 0;
        for (MediaInfo mediaInfo : mediaInfos) {
            if (playMode == 1) {
                totalDuration += mediaInfo.getDurationUs();
            } else {
                if (totalDuration < mediaInfo.getDurationUs()) {
                    totalDuration = mediaInfo.getDurationUs();
                }
            }
        }
        DrawPadAllExecute2 drawPadAllExecute = null;
        try {
            // If the export engine cannot be created, the error listener gets -1 and nothing is
            // started.
            drawPadAllExecute = new DrawPadAllExecute2(getContext(), previewWidth, previewHeight, totalDuration);
        } catch (Exception e) {
            e.printStackTrace();
            if (onErrorListener != null) {
                onErrorListener.onLanSongSDKError(-1);
            }
            return;
        }
        drawPadAllExecute.setOnLanSongSDKProgressListener(onProgressListener);
        drawPadAllExecute.setOnLanSongSDKCompletedListener(onEncodeCompletedListener);
        drawPadAllExecute.setOnLanSongSDKErrorListener(onErrorListener);
        // Per-thread progress is only logged. Caller-visible progress comes from the listener set
        // above.
        drawPadAllExecute.setOnLanSongSDKThreadProgressListener(new OnLanSongSDKThreadProgressListener() {
            @Override
            public void onLanSongSDKProgress(long totalTime, int percent) {
                LogUtils.logInfo("VideoStitch onLanSongSDKProgress " + percent);
            }
        });

        try {
            setupCompose(drawPadAllExecute);
            // Start offsets accumulate only in playMode 1. With the 3, 5, 4, 2 second example the
            // four layers start at 0, 3, 8 and 12 s, and in the other mode they all start at 0.
            long startTimeUs = 0;
            LSOVideoOption videoOption = new LSOVideoOption(paths.get(0));
            videoOption.setAudioVolume(volumes[0]);
            VideoFrameLayer videoFrameLayer = drawPadAllExecute.addVideoLayer(videoOption, startTimeUs, Long.MAX_VALUE, true, true);

            if (playMode == 1) {
                startTimeUs += mediaInfos.get(0).getDurationUs();
            }
            LSOVideoOption videoOption2 = new LSOVideoOption(paths.get(1));
            videoOption2.setAudioVolume(volumes[1]);
            VideoFrameLayer videoFrameLayer2 = drawPadAllExecute.addVideoLayer(videoOption2, startTimeUs, Long.MAX_VALUE, true, true);
            if (playMode == 1) {
                startTimeUs += mediaInfos.get(1).getDurationUs();
            }
            LSOVideoOption videoOption3 = new LSOVideoOption(paths.get(2));
            videoOption3.setAudioVolume(volumes[2]);
            VideoFrameLayer videoFrameLayer3 = drawPadAllExecute.addVideoLayer(videoOption3, startTimeUs, Long.MAX_VALUE, true, true);
            if (playMode == 1) {
                startTimeUs += mediaInfos.get(2).getDurationUs();
            }
            LSOVideoOption videoOption4 = new LSOVideoOption(paths.get(3));
            videoOption4.setAudioVolume(volumes[3]);
            VideoFrameLayer videoFrameLayer4 = drawPadAllExecute.addVideoLayer(videoOption4, startTimeUs, Long.MAX_VALUE, true, true);

            // Export lays out the cells on previewWidth by previewHeight, the same size the engine
            // was created with.
            layoutLayers(videoFrameLayer, videoFrameLayer2, videoFrameLayer3,videoFrameLayer4,previewWidth,previewHeight);
        } catch (Exception e) {
            e.printStackTrace();
            // The engine already exists at this point, so it is released before the error is
            // reported.
            drawPadAllExecute.release();
            if (onErrorListener != null) {
                onErrorListener.onLanSongSDKError(-1);
            }
            return;
        }
        drawPadAllExecute.start();
    }

    @Override
    protected int getLayoutCount() {
        return 4;
    }
}
