/*
 * Previews three clips together in one DrawPad and exports the same arrangement to a video file
 * through DrawPadAllExecute2. arrangeThreeLayers holds the geometry for every layoutMode and is
 * used twice: addLayers applies it to preview layers at the DrawPad's view size, and export
 * applies it to executor layers at previewWidth by previewHeight. addLayers also binds each
 * preview layer's texture to syncPlayer and then starts playback. Both paths index the inherited
 * mediaInfos, paths and volumes at 0 to 2, so each needs three entries in matching order.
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
 * 三合一拼接布局，实现基于DrawPad的视频拼接
 */
public class StitchThreePadLayout extends BaseStitchPadLayout
{
    public StitchThreePadLayout(Context context)
    {
        super(context);
    }

    /**
     * Each clip's aspect value is its height divided by its width, read from mediaInfos at the
     * same index. Above 1 (portrait), a layer is fitted to its slot height; otherwise it is fitted
     * to a width, with the height scaled to match. Positions are slot centres. Example in mode 1
     * with w=1080 and h=1920: rect_h=640, so a 720x1280 clip (about 1.778) becomes 360x640 centred
     * at y=320, and a 1920x1080 clip (0.5625) becomes 1080x607.5.
     */
    private void arrangeThreeLayers(Layer layer1,Layer layer2, Layer layer3, int w, int h){

        MediaInfo mediaInfo = mediaInfos.get(0);
        float percent1 = mediaInfo.getHeight()*1.0f/mediaInfo.getWidth();

        mediaInfo = mediaInfos.get(1);
        float percent2 = mediaInfo.getHeight()*1.0f/mediaInfo.getWidth();

        mediaInfo = mediaInfos.get(2);
        float percent3 = mediaInfo.getHeight()*1.0f/mediaInfo.getWidth();

        switch (layoutMode){
            case 1: // 上下均等分成3块
            {
                float rect_h = h / 3.0f;
                if (percent1>1.0f)
                    layer1.setScaledValue(rect_h/percent1, rect_h);
                else
                    layer1.setScaledValue(w, w *percent1);
                // Only Y is set here, and X keeps the layer's current value. The next two layers
                // go to 1.5 and 2.5 times rect_h.
                layer1.setPosition(layer1.getPositionX(), rect_h / 2.0f);
                if (percent2>1.0f)
                    layer2.setScaledValue(rect_h/percent2, rect_h);
                else
                    layer2.setScaledValue(w, w *percent2);
                layer2.setPosition(layer2.getPositionX(), rect_h / 2.0f+rect_h);
                if (percent3>1.0f)
                    layer3.setScaledValue(rect_h/percent3, rect_h);
                else
                    layer3.setScaledValue(w, w *percent3);
                layer3.setPosition(layer3.getPositionX(), rect_h / 2.0f+2*rect_h);
                break;
            }
            case 2: // 主视图50%，另外2屏平分剩余空间
            {
                // layer1 owns the top half, and the bottom half splits into two rect_w by rect_h
                // quarters. A landscape clip in a quarter is therefore fitted to rect_w, not w.
                float rect_h = h / 2.0f;
                float rect_w = w / 2.0f;
                if (percent1>1.0f)
                    layer1.setScaledValue(rect_h/percent1, rect_h);
                else
                    layer1.setScaledValue(w, w *percent1);
                layer1.setPosition(layer1.getPositionX(), rect_h/2.0f);
                if (percent2>1.0f)
                    layer2.setScaledValue(rect_h/percent2, rect_h);
                else
                    layer2.setScaledValue(rect_w, rect_w *percent2);
                layer2.setPosition(rect_w/2.0f, rect_h / 2.0f+rect_h);
                if (percent3>1.0f)
                    layer3.setScaledValue(rect_h/percent3, rect_h);
                else
                    layer3.setScaledValue(rect_w, rect_w *percent3);
                layer3.setPosition(rect_w+rect_w/2.0f, rect_h / 2.0f+rect_h);
                break;
            }
            case 3: // 上边左右2屏各占50%，下边一屏
            {
                // layer1 and layer2 take the two top quarters. layer3 owns the bottom half and,
                // when landscape, is fitted to the full width.
                float rect_h = h / 2.0f;
                float rect_w = w / 2.0f;
                if (percent1>1.0f)
                    layer1.setScaledValue(rect_h/percent1, rect_h);
                else
                    layer1.setScaledValue(rect_w, rect_w *percent1);
                layer1.setPosition(rect_w/2.0f, rect_h / 2.0f);
                if (percent2>1.0f)
                    layer2.setScaledValue(rect_h/percent2, rect_h);
                else
                    layer2.setScaledValue(rect_w, rect_w *percent2);
                layer2.setPosition(rect_w/2.0f+rect_w, rect_h / 2.0f);
                if (percent3>1.0f)
                    layer3.setScaledValue(rect_h/percent3, rect_h);
                else
                    layer3.setScaledValue(w, w *percent3);
                layer3.setPosition(w/2.0f, rect_h+rect_h / 2.0f);
                break;
            }
            case 4: // 左边一屏占50%，右边上下2屏各占50%
            {
                float rect_w = w / 2.0f;
                float rect_h = h / 2.0f;
                // layer1 is fitted to the left half's width whatever its aspect, and centred at
                // y=rect_h, the middle of the full height.
                layer1.setScaledValue(rect_w, rect_w *percent1);
                layer1.setPosition(rect_w/2.0f, rect_h);
                if (percent2>1.0f)
                    layer2.setScaledValue(rect_h/percent2, rect_h);
                else
                    layer2.setScaledValue(rect_w, rect_w *percent2);
                layer2.setPosition(rect_w/2.0f+rect_w, rect_h / 2.0f);
                if (percent3>1.0f)
                    layer3.setScaledValue(rect_h/percent3, rect_h);
                else
                    layer3.setScaledValue(rect_w, rect_w *percent3);
                layer3.setPosition(rect_w/2.0f+rect_w, rect_h+rect_h / 2.0f);
                break;
            }
            case 5: // 右边一屏占50%，左边上下2屏各占50%
            {
                float rect_w = w / 2.0f;
                float rect_h = h / 2.0f;
                if (percent1>1.0f)
                    layer1.setScaledValue(rect_h/percent1, rect_h);
                else
                    layer1.setScaledValue(rect_w, rect_w *percent1);
                layer1.setPosition(rect_w/2.0f, rect_h / 2.0f);
                // layer2 takes the right half, fitted to rect_w whatever its aspect and centred at
                // y=rect_h. Layers 1 and 3 stack on the left.
                layer2.setScaledValue(rect_w, rect_w *percent2);
                layer2.setPosition(rect_w+rect_w/2.0f, rect_h);
                if (percent3>1.0f)
                    layer3.setScaledValue(rect_h/percent3, rect_h);
                else
                    layer3.setScaledValue(rect_w, rect_w *percent3);
                layer3.setPosition(rect_w/2.0f, rect_h+rect_h / 2.0f);
                break;
            }
            default: // 左右均等分成3块
            {
                // Three equal columns, with each layer fitted to the column width. Only X is set,
                // so each layer keeps its current Y. With w=1080 the columns are 360 wide and
                // centred at x=180, 540 and 900.
                float rect_w = w / 3.0f;
                layer1.setScaledValue(rect_w, rect_w * percent1);
                layer1.setPosition(rect_w / 2.0f, layer1.getPositionY());
                layer2.setScaledValue(rect_w, rect_w * percent2);
                layer2.setPosition(rect_w + rect_w / 2.0f, layer2.getPositionY());
                layer3.setScaledValue(rect_w, rect_w * percent3);
                layer3.setPosition(rect_w * 2 + rect_w / 2.0f, layer3.getPositionY());
                break;
            }
        }
    }

    @Override
    protected void onPlaybackReady()
    {
        // rebuildDrawPad runs from the size-changed callback, not directly from this method.
        drawPad.setDrawPadSize(drawPad.getWidth(), drawPad.getHeight(), new onDrawPadSizeChangedListener() {
            @Override
            public void onSizeChanged(int viewWidth, int viewHeight) {
                rebuildDrawPad();
            }
        });
    }

    @Override
    protected void addLayers(){
        VideoLayer layer1 = drawPad.addMainVideoLayer(drawPad.getViewWidth(),drawPad.getViewHeight(),null);
        VideoLayer layer2 = drawPad.addVideoLayer(drawPad.getViewWidth(),drawPad.getViewHeight(),null);
        VideoLayer layer3 = drawPad.addVideoLayer(drawPad.getViewWidth(),drawPad.getViewHeight(),null);
        arrangeThreeLayers(layer1,layer2,layer3,drawPad.getViewWidth(), drawPad.getViewHeight());
        // Surfaces are listed in layer order. Keep that order aligned with mediaInfos, since layer
        // N was sized from entry N.
        List<Surface> arraySurfaces = new ArrayList<>();
        arraySurfaces.add(new Surface(layer1.getVideoTexture()));
        arraySurfaces.add(new Surface(layer2.getVideoTexture()));
        arraySurfaces.add(new Surface(layer3.getVideoTexture()));
        syncPlayer.setSurfaces(arraySurfaces);
        startPlayback();
    }

    @Override
    protected int getLayoutCount() {
        return 3;
    }

    public StitchThreePadLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StitchThreePadLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void export(OnLanSongSDKCompletedListener completedListener, OnLanSongSDKProgressListener progressListener, OnLanSongSDKErrorListener errorListener)
    {
        pausePlayback();

        // In playMode 1 the clips play one after another, so their durations add up. Any other
        // value plays them together, so the longest clip sets the length. Clips of 5, 8 and 3 s
        // give 16 s in mode 1 and 8 s otherwise.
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
            // If construction throws, the export is abandoned before any setter is called.
            allExe = new DrawPadAllExecute2(getContext(), previewWidth, previewHeight, maxDurationUs);
        } catch (Exception e) {
            e.printStackTrace();
            // Setup failures are reported as -1. With a null listener they are only printed.
            if (errorListener != null) {
                errorListener.onLanSongSDKError(-1);
            }
            return;
        }
        allExe.setOnLanSongSDKProgressListener(progressListener);
        allExe.setOnLanSongSDKCompletedListener(completedListener);
        allExe.setOnLanSongSDKErrorListener(errorListener);
        // The thread progress listener only logs the percentage.
        allExe.setOnLanSongSDKThreadProgressListener(new OnLanSongSDKThreadProgressListener() {
            @Override
            public void onLanSongSDKProgress(long ptsUs, int percent) {
                LogUtils.logInfo("VideoStitch onLanSongSDKProgress "+percent);
            }
        });
        try {
            // Inside the try, so a failure in setupCompose is reported, and the executor released,
            // just like a failed clip.
            setupCompose(allExe);
            long startPos=0;
            LSOVideoOption option;
            option = new LSOVideoOption(paths.get(0));
            option.setAudioVolume(volumes[0]);
            VideoFrameLayer videoLayer1 = allExe.addVideoLayer(option,startPos,Long.MAX_VALUE,true, true);
            // In playMode 1 each clip starts where the previous one ends. With the 5 s and 8 s
            // clips above, the second starts at 5,000,000 µs and the third at 13,000,000 µs;
            // otherwise all three start at 0.
            if(playMode==1){
                startPos+=mediaInfos.get(0).getDurationUs();
            }
            option = new LSOVideoOption(paths.get(1));
            option.setAudioVolume(volumes[1]);
            VideoFrameLayer videoLayer2 = allExe.addVideoLayer(option, startPos,Long.MAX_VALUE, true, true);
            if(playMode==1){
                startPos+=mediaInfos.get(1).getDurationUs();
            }
            option = new LSOVideoOption(paths.get(2));
            option.setAudioVolume(volumes[2]);
            VideoFrameLayer videoLayer3 = allExe.addVideoLayer(option, startPos,Long.MAX_VALUE, true, true);

            // Same geometry as the preview, but on the previewWidth by previewHeight export
            // canvas.
            arrangeThreeLayers(videoLayer1,videoLayer2,videoLayer3,previewWidth,previewHeight);

        } catch (Exception e) {
            e.printStackTrace();
            // Released here because the executor was created but will not be started.
            allExe.release();
            if (errorListener != null) {
                errorListener.onLanSongSDKError(-1);
            }
            return;
        }

        allExe.start();
    }
}
