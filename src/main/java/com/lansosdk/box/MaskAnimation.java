/*
 * Turns an AE JSON animation into a list of mask bitmaps and picks one by playback time. loadJson
 * parses the file into a decoder and reports whether width, height and frame count are positive.
 * startLoad then runs a MaskParseTask thread that renders every frame into maskBitmaps and clears
 * loadThread and loading when done. getMaskAt maps a time fraction onto the list and waits for the
 * thread only when it needs the last frame. retain and releaseRef keep a reference count, and
 * release waits up to five seconds for loading, then recycles the bitmaps if the task marked them
 * recyclable and clears the list.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.util.JsonReader;

import com.lansosdk.LanSongAe.AeAnimationSource;
import com.lansosdk.LanSongAe.AeComposition;
import com.lansosdk.LanSongAe.parser.AeJsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 由AE的json文件转换成的遮罩位图序列, 带引用计数.
 */
public final class MaskAnimation extends TaggedResource {
    private int width;
    private int height;

    /**
     * Set by loadJson; MaskParseTask renders from it, then releases it and sets it to null.
     */
    AeAnimationSource decoder;
    /**
     * Filled by the load thread while getMaskAt may already be reading it; set to null if
     * rendering throws.
     */
    List maskBitmaps;
    /**
     * Becomes true only when MaskParseTask finishes without throwing; release recycles bitmaps
     * only in that case.
     */
    boolean recyclable;
    Thread loadThread;

    public MaskAnimation(String jsonPath) {
        this.loading = new AtomicBoolean(false);
        this.refCount = new AtomicInteger(0);
        this.maskBitmaps = new ArrayList();
        this.recyclable = false;
        this.loadThread = null;
        this.jsonPath=jsonPath;
    }

    /**
     * Joins for at most 5000 ms; if the thread is still running after that, loading is cleared and
     * loadThread dropped anyway. On interrupt, loading keeps its value but loadThread is still
     * dropped.
     */
    private void waitForLoad() {
        Thread thread = this.loadThread;
        if (thread != null) {
            try {
                thread.join(5000L);
                this.loading.set(false); // 从0-->1, so 1-->0;
            } catch (InterruptedException e) {
                e.printStackTrace();
                LSOLog.e("  custom time too bigger"+e.toString());
            }
            this.loadThread = null;
        }
    }

    
    /**
     * 根据当前的时间,拿对应的位图.
     * @param mediaPts  当前的时间
     * @param duration  扣像的总时间.
     * @return 对应的遮罩位图, 没有位图列表时返回null.
     */
    public final synchronized Bitmap getMaskAt(long mediaPts, long duration) {
        
    	// Fraction of the duration, clamped to 0..1. With a zero duration a positive time gives
    	// infinity, which clamps to 1, while 0/0 gives NaN, which passes both checks and casts to
    	// index 0.
    	float pts = (float) mediaPts / (float) duration;
    	  
        if (pts >= 1.0F) {
        	pts = 1.0F;
        }
        if(pts<0.0F){
        	pts=0.0F;
        }
        

        if (this.maskBitmaps != null) {
            // Fraction times count, rounded down: 0.5 with 30 bitmaps gives index 15.
            int index = (int) (pts * this.maskBitmaps.size());
            
            // At pts 1.0 the index equals the size. The last frame is then returned, after waiting
            // for a running load so the list is complete. If the list is empty, null is returned.
            if (index >= this.maskBitmaps.size()) {
                if (this.loadThread != null) {
                    this.waitForLoad();
                }
                if (this.maskBitmaps == null || this.maskBitmaps.isEmpty()) {
                    return null;
                }
                return (Bitmap) this.maskBitmaps.get(this.maskBitmaps.size() - 1);
            }else {
                return (Bitmap) this.maskBitmaps.get(index);
			}
        } else {
            LSOLog.e("get slice mask is error. mask code is 25135");
            return null;
        }
    }

    public String jsonPath = null;                                    

    /**
     * True only when the file exists, parses, and the decoder reports positive width, height and
     * frame count; an IOException is printed and gives false. Width and height are stored even
     * when the result is false, and startLoad renders nothing unless this has set the decoder
     * first.
     */
    protected final synchronized boolean loadJson() {    
        
    	boolean ret=false;
    	
        String tmpdir = this.jsonPath;
        if (FileUtils2.fileExist(tmpdir)) {
            
            try {
                this.decoder = new AeAnimationSource(this.jsonPath);
                AeComposition composition = AeJsonParser.parse(new JsonReader(new InputStreamReader(
                        new FileInputStream(this.jsonPath))));
                this.decoder.setComposition(composition);
                this.width = this.decoder.getWidth();    
                this.height = this.decoder.getHeight();
                ret =this.decoder.getWidth() > 0 && this.decoder.getHeight() > 0 && this.decoder.getFrameCount() > 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ret;
        } else {
            return false;
        }
    }

    /**
     * A running or pending load counts as ready; otherwise at least one bitmap must exist and the
     * first must not be recycled.
     */
    public final boolean isReady() {
        synchronized (this) {
            if (this.loadThread != null) {
                return true;
            }

            if (this.loading.get()) {
                return true;
            }

            if (this.maskBitmaps != null && this.maskBitmaps.size() > 0) {
            	
                return !((Bitmap) this.maskBitmaps.get(0)).isRecycled();
            } else {
                return false;
            }
        }
    }

    public final synchronized int getWidth() {
        return this.width;
    }

    public final synchronized int getHeight() {
        return this.height;
    }

    private AtomicInteger refCount;
    AtomicBoolean loading; 

    /**
     * The increment is a get then a set, made atomic only by the object lock.
     */
    public final synchronized void retain() {
        int ref = this.refCount.get() + 1;
        this.refCount.set(ref);
    }
    /**
     * True when the count would reach zero or below, and the count is then left unchanged: after
     * one retain, releaseRef returns true with the count still 1, so a second call returns true
     * too.
     */
    public final synchronized boolean releaseRef() {
        boolean recycle = false;
        int ref = this.refCount.get() - 1;
        if (ref <= 0) {
            recycle = true;
        } else {
            this.refCount.set(ref);
        }
        return recycle;
    }

    /**
     * Does nothing while a load thread exists; the task clears loadThread on success, after which
     * another call starts a fresh task.
     */
    public final synchronized void startLoad() {
        if (this.loadThread == null) {
            this.loading.set(true);//将loading 从0-->1;
            this.loadThread = new Thread(new MaskParseTask(this));
            this.loadThread.start();
        }
    }
    /**
     * Waits up to five seconds for the load thread before walking the list; the list is emptied
     * whether or not the bitmaps were recycled.
     */
    @Override
    public final void release() {
        this.waitForLoad();
        List bitmaps = this.maskBitmaps;
        Iterator it ;
        
        if (bitmaps != null) {
            
            it= bitmaps.iterator();  
            while (it.hasNext()) {
				Bitmap bmp= (Bitmap) it.next();
                
                if (this.recyclable && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            } 
            LSOLog.d("mask json bitmap recycled ." + this.jsonPath);
            this.maskBitmaps.clear();
        }
    }
}
