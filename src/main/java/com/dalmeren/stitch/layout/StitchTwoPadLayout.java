/*
 * Previews two clips in one DrawPad and exports the same two-slot arrangement to a video through
 * DrawPadAllExecute2. setLayoutMode turns the mode into a vertical or horizontal split ratio.
 * layoutTwoLayers sizes and centres both layers from those ratios and from each clip's
 * height-to-width aspect, for the preview layers in addLayers and for the executor layers in
 * export. In playMode 1 the exported clips play in sequence; otherwise they play together, and the
 * output lasts as long as the longer clip.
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
import com.lansosdk.videoeditor.MediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 二合一拼接布局，实现基于DrawPad的视频拼接
 */
public class StitchTwoPadLayout extends BaseStitchPadLayout
{
    /**
     * verticalRatio is the top slot's share of the height in modes 1 to 3. horizontalRatio is the
     * left slot's share of the width in every other mode.
     */
    private float verticalRatio = 0.5f;
    private float horizontalRatio = 0.5f;

    public StitchTwoPadLayout(Context context)
    {
        super(context);
    }

    /**
     * Stacked modes fit a portrait clip (aspect above 1) to its slot height and a landscape clip
     * to the full width w. Side-by-side modes always fit to the slot width and keep each layer's
     * Y. Example with h=1280 and verticalRatio 0.65: the slots are 832 and 448 px high, centred at
     * y=416 and y=1056.
     */
    private void layoutTwoLayers(Layer layer1, Layer layer2, int w, int h){
        MediaInfo mediaInfo = mediaInfos.get(0);
        float percent1 = mediaInfo.getHeight()*1.0f/mediaInfo.getWidth();

        mediaInfo = mediaInfos.get(1);
        float percent2 = mediaInfo.getHeight()*1.0f/mediaInfo.getWidth();

        float rect_h;
        float rect_w;
        switch (layoutMode){
            case 1: // 上下各占50%
            case 2: // 上65%，下35%
            case 3: // 上35%，下65%
                rect_h = h * verticalRatio;
                float rect_h1 = h*(1-verticalRatio);
                if (percent1>1.0f)
                    layer1.setScaledValue(rect_h/percent1, rect_h);
                else
                    layer1.setScaledValue(w, w *percent1);
                layer1.setPosition(layer1.getPositionX(), rect_h/2.0f);

                if (percent2>1.0f)
                    layer2.setScaledValue(rect_h1/percent2, rect_h1);
                else
                    layer2.setScaledValue(w, w *percent2);
                layer2.setPosition(layer2.getPositionX(), h-rect_h1/2.0f);
                break;

            default: // 左右分屏
                // Example with w=720 and horizontalRatio 0.35: the columns are 252 and 468 px
                // wide, centred at x=126 and x=486.
                rect_w = w * horizontalRatio;
                float rect_w1 = w*(1-horizontalRatio);
                layer1.setScaledValue(rect_w, rect_w*percent1);
                layer1.setPosition(rect_w/2.0f, layer1.getPositionY());

                layer2.setScaledValue(rect_w1, rect_w1*percent2);
                layer2.setPosition(w-rect_w1/2.0f, layer2.getPositionY());
                break;
        }
    }

    @Override
    protected void onPlaybackReady()
    {
        // rebuildDrawPad is called both from the size-changed callback and directly after that
        // callback is registered.
        drawPad.setDrawPadSize(drawPad.getWidth(), drawPad.getHeight(), new onDrawPadSizeChangedListener() {
            @Override
            public void onSizeChanged(int viewWidth, int viewHeight) {
                rebuildDrawPad();
            }
        });
        rebuildDrawPad();
    }

    @Override
    protected void addLayers(){
        // Both layers are created and arranged at the DrawPad's width and height. Their surfaces
        // are passed in mediaInfos order, because layer N was sized from entry N.
        VideoLayer layer1 = drawPad.addMainVideoLayer(drawPad.getWidth(),drawPad.getHeight(),null);
        VideoLayer layer2 = drawPad.addVideoLayer(drawPad.getWidth(),drawPad.getHeight(),null);
        layoutTwoLayers(layer1,layer2,drawPad.getWidth(), drawPad.getHeight());
        List<Surface> arraySurfaces = new ArrayList<>();
        arraySurfaces.add(new Surface(layer1.getVideoTexture()));
        arraySurfaces.add(new Surface(layer2.getVideoTexture()));
        syncPlayer.setSurfaces(arraySurfaces);

        startPlayback();
    }

    @Override
    public void setLayoutMode(int layoutMode)
    {
        switch (layoutMode)
        {
            case 1: // 上下各占50%
                verticalRatio = 0.5f;
                horizontalRatio = 0.5f;
                break;
            case 2: // 上65%，下35%
                verticalRatio = 0.65f;
                horizontalRatio = 0.5f;
                break;
            case 3: // 上35%，下65%
                verticalRatio = 0.35f;
                horizontalRatio = 0.5f;
                break;
            case 4: // 左35%，右65%
                verticalRatio = 0.5f;
                horizontalRatio = 0.35f;
                break;
            case 5: // 左65%，右35%
                verticalRatio = 0.5f;
                horizontalRatio = 0.65f;
                break;
            default: // 左右各占50%
                verticalRatio = 0.5f;
                horizontalRatio = 0.5f;
                break;
        }
        // The ratios are updated before delegating, so they already hold the new values when the
        // base class receives the mode.
        super.setLayoutMode(layoutMode);
    }

    @Override
    protected int getLayoutCount() {
        return 2;
    }

    public StitchTwoPadLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StitchTwoPadLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void export(OnLanSongSDKCompletedListener completedListener, OnLanSongSDKProgressListener progressListener, OnLanSongSDKErrorListener errorListener)
    {
        pausePlayback();

        // In playMode 1 this is the sum of both durations; otherwise it is the longer one. Clips
        // of 6 s and 9 s give 15 s or 9 s.
        long maxDurationUs = 0;
        for (MediaInfo mediaInfo: mediaInfos){
            if(playMode==1){
                maxDurationUs=maxDurationUs+mediaInfo.getDurationUs();
            }else{
                maxDurationUs=Math.max(maxDurationUs,mediaInfo.getDurationUs());
            }
        }
        DrawPadAllExecute2 allExe = null;

        try {
            allExe = new DrawPadAllExecute2(getContext(), previewWidth, previewHeight, maxDurationUs);
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                // Setup failures are reported as -1. With a null listener they are only printed.
                errorListener.onLanSongSDKError(-1);
            }
            return;
        }
        allExe.setOnLanSongSDKProgressListener(progressListener);
        allExe.setOnLanSongSDKCompletedListener(completedListener);
        allExe.setOnLanSongSDKErrorListener(errorListener);
        allExe.setOnLanSongSDKThreadProgressListener(new OnLanSongSDKThreadProgressListener() {
            @Override
            public void onLanSongSDKProgress(long ptsUs, int percent) {
                LogUtils.logInfo("VideoStitch onLanSongSDKProgress "+percent);
            }
        });
        try {
            setupCompose(allExe);
            long startPos=0;
            LSOVideoOption option;
            option = new LSOVideoOption(paths.get(0));
            option.setAudioVolume(volumes[0]);
            VideoFrameLayer videoLayer1 = allExe.addVideoLayer(option,startPos,Long.MAX_VALUE,true, true);
            // With a 6 s first clip, the second layer is added at startPos 6,000,000 µs.
            if(playMode==1){
                startPos+=mediaInfos.get(0).getDurationUs();
            }
            option = new LSOVideoOption(paths.get(1));
            option.setAudioVolume(volumes[1]);
            VideoFrameLayer videoLayer2 = allExe.addVideoLayer(option, startPos,Long.MAX_VALUE, true, true);
            // The second clip starts after the first when playMode is 1.
            layoutTwoLayers(videoLayer1,videoLayer2,previewWidth,previewHeight);
        } catch (Exception e) {
            e.printStackTrace();
            // Released because the executor was created but will not be started.
            allExe.release();
            if (errorListener != null) {
                errorListener.onLanSongSDKError(-1);
            }
            return;
        }

        // Reached only when both clips were added and arranged without an exception.
        allExe.start();
    }
}
