/*
 * Plays a list of images as one layer, giving each image an equal slot of time, either from
 * Bitmaps held in memory or from file paths decoded when shown. The rendering thread calls
 * canRender(), which blocks until render() sets the ready flag and wakes it. applyEffects() then
 * maps the layer-relative time to an index in the list, uploads that image into a GL texture that
 * is reused across frames, and hands the texture to the base layer.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 使用一组Bitmap  播放的渲染层.
 * 播放这组Bitmap
 */
public class LSOBitmapListLayer extends LSOLayer {
    private List paths = null;
    private List bitmaps = null;
    private final Object readyLock = new Object();
    private volatile boolean ready = false;
    private byte[] buffer = null;
    private int textureId = -1;

    public LSOBitmapListLayer(List bitList, long bitmapDurationUs) {
        super(4);
        paths = null;
        if (bitList != null && bitList.size() > 0) {
            bitmaps = bitList;
            Bitmap bmp = (Bitmap) bitList.get(0);
            // Total length is the per-image duration times the count, e.g. 3 bitmaps at 40000 µs
            // give 120000 µs; the size comes from the first bitmap, and with a null or empty list
            // setAsset is not called.
            long duration = bitmapDurationUs * bitList.size();
            setAsset(null, bmp.getWidth(), bmp.getHeight(), duration);
        }
    }

    /**
     * 使用一组file的路径来构造.
     * 需要宽和高
     *
     * @param paths
     * @param bitmapDurationUs
     * @param assetWidth
     * @param assetHeight
     */
    public LSOBitmapListLayer(List paths, long bitmapDurationUs, int assetWidth, int assetHeight) {
        super(4);
        this.paths = paths;
        bitmaps = null;

        if (paths != null && paths.size() > 0) {
            long duration = bitmapDurationUs * paths.size();
            // Files are not opened here, so the caller supplies the size; the first path is passed
            // as the asset.
            setAsset((String) paths.get(0), assetWidth, assetHeight, duration);
        }
    }

    @Override
    protected final int render() {
        super.render();

        setScaleType(LSOScaleType.ORIGINAL);
        // Setting the flag under the lock and notifying releases the thread blocked in
        // canRender().
        synchronized (readyLock) {
            ready = true;
            readyLock.notify();
            return 0;
        }
    }

    @Override
    protected final boolean canRender() {
        synchronized (readyLock) {
            // The flag is cleared before waiting so that a render() from an earlier frame is not
            // counted; the loop exits only once render() sets it again, so the method always
            // returns true.
            ready = false;
            while (ready != true) { /*等待 render() 完成*/
                try {
                    readyLock.wait();
                } catch (InterruptedException ie) {
                }
            }
        }
        return ready;
    }

    @Override
    protected final void applyEffects() {
        /** 第一步: 从bitmap和FilePath数组中,取相应的bitmap,并且变成  缓存纹理 */
        Bitmap bitmap = null;
        long startTime = currentTimeUs - startTimeOfComp;
        // Folds a time past the end back into the asset length so that playback repeats from the
        // start.
        while (startTime > assetDurationUs) {
            startTime = startTime - assetDurationUs;/*如果用户重复播放, 则时间从头开始 */
        }

        if (paths != null) {/*如果使用文件路径的*/
            float ratio = (float) (startTime) / (float) assetDurationUs;/*比率*/
            if (ratio >= 1.0f) {
                ratio = 1.0f;
            }
            if (ratio < 0.0f) {
                ratio = 0.0f;
            }
            // With 4 paths, a 400000 µs length and a time of 250000 µs, the ratio is 0.625 and the
            // index is 2; clamping keeps the index no larger than the list size, which the next
            // check rules out.
            int curIndex = (int) (ratio * paths.size());
            if (curIndex < paths.size()) {
                String path = (String) paths.get(curIndex);

                if (FileUtils2.fileExist(path)) {
                    // The file is decoded again on every frame; a missing file leaves the bitmap
                    // null.
                    bitmap = new VideoFrameExtractor(path).getBitmap();
                }
            }
            // Passing the previous texture id lets the loader reuse that texture, and the returned
            // id is kept for the next frame.
            textureId = GlHelper.loadBitmapTexture(bitmap, textureId, true);
            setRenderState(textureId);
        } else if (bitmaps != null) {
            float ratio = (float) (startTime) / (float) assetDurationUs;/*比率*/
            if (ratio >= 1.0f) {
                ratio = 1.0f;
            }
            if (ratio < 0.0f) {
                ratio = 0.0f;
            }
            int curIndex = (int) (ratio * bitmaps.size());
            if (curIndex < bitmaps.size()) {
                bitmap = (Bitmap) bitmaps.get(curIndex);
            }
            textureId = GlHelper.loadBitmapTexture(bitmap, textureId, true);
            setRenderState(textureId);
        }
        super.applyEffects();
    }

    @Override
    protected final void resetRendering() {
        super.resetRendering();
    }
}
