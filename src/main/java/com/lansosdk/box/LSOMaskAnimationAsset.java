/*
 * Holds the bitmaps of a mask animation, either given by the caller or produced from an AE JSON
 * file on a background thread, and hands them out by index. waitForLoad joins that loader thread
 * once. getIndex and getSize share the object lock with it and return null or 0 while no list is
 * present. LSOMaskAnimation reads frames through these methods.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.JsonReader;

import com.lansosdk.LanSongAe.AeAnimationSource;
import com.lansosdk.LanSongAe.parser.AeJsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class LSOMaskAnimationAsset extends LSOAsset{

    /**
     * Null when construction failed or while no list is present; otherwise it holds one bitmap per
     * frame.
     */
    protected List bitmaps = null;
    private long durationUs;
    boolean released;

    Thread loaderThread = null;

    public LSOMaskAnimationAsset(String aeImagePath, long duration) throws IOException {
        AeAnimationSource animation = new AeAnimationSource(aeImagePath);

        FileInputStream fis=new FileInputStream(aeImagePath);
        JsonReader json = new JsonReader(new InputStreamReader(fis));

        animation.setComposition(AeJsonParser.parse(json));

        if(animation.getWidth()>0 && animation.getHeight()>0&& animation.getFrameCount()>0){
            durationUs=duration;

            // Runs MaskAnimationAssetParseTask on its own thread; callers must call waitForLoad
            // before relying on the frames.
            if (loaderThread == null) {
                loaderThread = new Thread(new MaskAnimationAssetParseTask(this,animation));
                loaderThread.start();
            }
        }else{
            bitmaps = null;
            LSOLog.e("LSOMaskAnimation create error.");
        }
    }

    protected final long getDurationUs(){
        return durationUs;
    }

    public LSOMaskAnimationAsset(List mbitmaps, long duration){
        if(mbitmaps ==null || mbitmaps.size()<=0){
            bitmaps = null;
            LSOLog.e("LSOMaskAnimation create error.");
        }else{
            bitmaps = mbitmaps;
            durationUs=duration;
        }
    }

    // 先用全白图片填充图片层, 再把每一帧画成一张图片.
    static ArrayList createBitmaps(AeAnimationSource animation) {
        if(animation.getWidth()>0 && animation.getHeight()>0&& animation.getFrameCount()>0){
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
                animation.setFrame(i);
                animation.draw(new Canvas(frame));
                list.add(frame);
            }
            return list;
        }
        return null;
    }

    protected final synchronized void waitForLoad() {
        // Only the first caller joins, and clearing the field lets later calls return at once.
        // While a join is in progress, getIndex and getSize block too, because they share this
        // lock.
        if (loaderThread!=null) {
            try {
                loaderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            loaderThread = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    public synchronized Bitmap getIndex(int index) {
         if(bitmaps!=null){
             // An index at or past the end returns the last bitmap; for example, index 12 on a
             // 10-frame list returns frame 9.
             if(index<bitmaps.size()){
                 return (Bitmap)bitmaps.get(index);
             }else{
                 return (Bitmap)bitmaps.get(bitmaps.size()-1);
             }
         }
        return null;
    }

    public synchronized int getSize() {
        if(bitmaps!=null){
            return bitmaps.size();
        }else{
            return 0;
        }
    }

    @Override
    public void release() {
        // Recycles and drops the bitmaps only when the released flag is set; otherwise the list is
        // kept.
        if(released){
            if(bitmaps!=null){
                for (Bitmap b: (List<Bitmap>)bitmaps) {
                    b.recycle();
                }
                bitmaps.clear();
                bitmaps = null;
            }
        }
    }
}
