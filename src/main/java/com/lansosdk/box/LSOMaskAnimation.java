/*
 * Applies a mask animation over an incoming texture as a sequence of bitmaps taken from an
 * LSOMaskAnimationAsset, a caller's bitmap list, or an AE JSON file handled on a background
 * thread. draw() runs once per frame: outside its time range it frees its filter and returns the
 * input texture, and inside it waits for loading, then builds an LSOXMaskBlendFilter and a
 * FilterRenderer at the size given by setDrawSize on first use. Later calls pick a frame from the
 * elapsed share of durationUs. Once the last frame is reached it is held until the time leaves the
 * range.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.JsonReader;

import com.lansosdk.LanSongAe.AeAnimationSource;
import com.lansosdk.LanSongAe.parser.AeJsonParser;
import com.lansosdk.LanSongFilter.LSOXMaskBlendFilter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class LSOMaskAnimation extends LSOAnimation{

    boolean loaded;
    List bitmaps = null;

    private int width;
    private int height;

    /**
     * Highest usable frame index; draw recomputes it from the current frame count before clamping
     * with it.
     */
    private int lastIndex;

    private LSOMaskAnimationAsset asset;

    private FilterRenderer blendPipeline= null;
    private LSOXMaskBlendFilter maskFilter = null;
    private boolean started = false;

    /**
     * Set once the last frame is chosen, so draw keeps showing that frame; only leaving the time
     * range clears it.
     */
    private boolean finished = false;

    Thread loaderThread = null;

    /**
     * Throws NullPointerException on a null or already released asset; the duration is copied from
     * the asset.
     */
    public LSOMaskAnimation(LSOMaskAnimationAsset asset){
        if(asset ==null||asset.isReleased()){
            throw new NullPointerException("LSOMaskAnimationAsset maybe null or is released.");
        }
        this.asset = asset;
        this.durationUs=asset.getDurationUs();
    }


    public LSOMaskAnimation(String aeImagePath, long duration) throws IOException {
        AeAnimationSource animation = new AeAnimationSource(aeImagePath);
        FileInputStream fis=new FileInputStream(aeImagePath);
        JsonReader json = new JsonReader(new InputStreamReader(fis));

        animation.setComposition(AeJsonParser.parse(json));

        if(animation.getWidth()>0 && animation.getHeight()>0&& animation.getFrameCount()>0){
            durationUs=duration;

            // The JSON is parsed here, while MaskAnimationParseTask runs on a new thread; draw
            // joins that thread before it reads any bitmaps.
            if (loaderThread == null) {
                loaderThread = new Thread(new MaskAnimationParseTask(this,animation));
                loaderThread.start();
            }
        }else{
            bitmaps = null;
            LSOLog.e("LSOMaskAnimation create error.");
        }
    }
    public LSOMaskAnimation(List mbitmaps, long duration){
        // A null or empty list leaves bitmaps null and durationUs unset; draw then logs an error
        // and returns its input texture unchanged.
        if(mbitmaps ==null || mbitmaps.size()<=0){
            bitmaps = null;
            LSOLog.e("LSOMaskAnimation create error.");
        }else{
            bitmaps = mbitmaps;
            durationUs=duration;
            lastIndex=bitmaps.size()-1;
        }
    }

    // 先用全白图片填充图片层, 再把每一帧画成一张图片.
    static ArrayList createBitmaps(AeAnimationSource animation) {
        if(animation.getWidth()>0 && animation.getHeight()>0&& animation.getFrameCount()>0){
            // All bits of -1 are set, so every channel is 0xFF whatever byte order the buffer
            // uses. Each frame bitmap costs width*height*4 bytes; for example, 720x640 needs
            // 1,843,200 bytes.
            int size = animation.getWidth() * animation.getHeight();
            int[] pixels = new int[size];
            for (int i = 0; i < size; i++) {
                pixels[i] = -1;
            }
            Bitmap white = Bitmap.createBitmap(animation.getWidth(), animation.getHeight(), Bitmap.Config.ARGB_8888);
            white.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
            animation.setDefaultBitmap(white);

            ArrayList list = new ArrayList<>();
            for (int i = 0; i < animation.getFrameCount(); i++) {
                Bitmap frame = Bitmap.createBitmap(animation.getWidth(), animation.getHeight(), Bitmap.Config.ARGB_8888);
                // Each frame is drawn onto its own new bitmap, so the list holds one bitmap per
                // frame, in frame order.
                animation.setFrame(i);
                animation.draw(new Canvas(frame));
                list.add(frame);
            }
            return list;
        }
        return null;
    }

    @Override
    protected final void release() {
        // Recycles the bitmaps only when loaded is set, then drops the filter and releases the
        // render pipeline in every case.
        if(loaded){
            if(bitmaps!=null){
                for (Bitmap b: (List<Bitmap>)bitmaps) {
                    b.recycle();
                }
                bitmaps.clear();
                bitmaps = null;
            }
        }
        maskFilter = null;

        if(blendPipeline!=null){
            blendPipeline.release();
            blendPipeline=null;
        }
    }

    @Override
    protected final void setDrawSize(int width, int height, int padWidth, int padHeight) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int draw(int textureId, Layer layer, long currentTimeUs) {
        // Leaving the time range frees the GL objects so the next entry rebuilds them, and clears
        // finished so the animation starts again from frame 0.
        if(!isInRange(currentTimeUs)) {
            finished=false;
            if(started) {
                maskFilter.onDestroy();
                maskFilter = null;
                if(blendPipeline!=null){
                    blendPipeline.release();
                    blendPipeline=null;
                }
                started=false;
            }
            return textureId;
        }

        // Frames must be loaded before they are indexed: the asset blocks in waitForLoad, and the
        // JSON path joins the loader thread once and then forgets it.
        if(asset!=null){
            asset.waitForLoad();
        }else{
            if(loaderThread!=null && loaderThread !=null){
                try {
                    loaderThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                loaderThread=null;
            }
        }

        if(asset==null && (bitmaps == null || bitmaps.size()==0)){
            LSOLog.e("LSOMaskAnimation  ERROR  bitmap list size()==0");
            return  textureId;
        }
        started=true;

        int len = asset!=null ? asset.getSize() : bitmaps.size();
        lastIndex = len - 1;

        // On the first call in range, builds the filter with frame 0 and returns after one draw,
        // so frame 0 is shown before any time-based index applies.
        if(blendPipeline==null){
            maskFilter = new LSOXMaskBlendFilter();

            if(asset!=null){
                maskFilter.setBitmap(asset.getIndex(0), false);
            }else{
                if(bitmaps!=null){
                    maskFilter.setBitmap((Bitmap)bitmaps.get(0), false);
                }
            }
            blendPipeline = new FilterRenderer(this.width, this.height,this.width, this.height);
            blendPipeline.initProgram(maskFilter);

            blendPipeline.drawFrame(textureId);
            return blendPipeline.getTextureId();
        }else{
            int  index ;
            if(finished){
                index =len-1;
                finished=true;
            }else{
                // Snaps to the last frame 40 ms before the end. Otherwise the index is the elapsed
                // fraction times the frame count: with 50 frames over 2,000,000 us, 1,000,000 us
                // in gives 0.5 and index 25.
                long endTime=startTimeUs+durationUs;
                if(currentTimeUs>endTime-40*1000){  // 提前1帧
                    index =len-1;
                    finished=true;
                }else{
                    float value =((float)(currentTimeUs-startTimeUs))/durationUs;
                    // A fraction above 0.99 becomes 1, which makes index equal len; minInt below
                    // clamps it back to lastIndex.
                    if(value>0.99){
                        value =1.0f;
                    }
                    index=(int)(len *value);
                    if( index == len -1){
                        finished=true;
                    }
                }
            }
            index=EncodeUtil.minInt(index,lastIndex);
            if(asset!=null){
                maskFilter.setBitmap(asset.getIndex(index), false);
            }else{
                maskFilter.setBitmap((Bitmap)bitmaps.get(index), false);
            }
            // 开始绘制 画面.
            blendPipeline.drawFrame(textureId);
            return blendPipeline.getTextureId();
        }
    }

}
