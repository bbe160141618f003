/*
 * Turns an LSOVideoAsset into slice frames using one encoder picked at construction. That is
 * FrameSliceSaver when the asset supports soft decoding and forceHardware is false, and
 * HwSliceEncoder otherwise. Most methods forward to whichever encoder exists and return 0, false
 * or null when neither does. startEncoder runs the decoding, feedData or setOnFinishCallback
 * attach progress reporting, and isEncodeDone, getSlices and getDurationUs read the outcome.
 */
package com.lansosdk.box;

import java.util.List;

public final class VideoSliceSource extends TaggedResource {

    private int width;
    private int height;

    private int displayWidth;
    private int displayHeight;

    private int rotation;

    protected String sliceTag;

    public BoxMediaInfo mediaInfo;
    private FrameSliceSaver softEncoder;
    private HwSliceEncoder hwEncoder;

    private long durationUs;
    private LSOVideoAsset asset;

    /**
     * 设置为true时, 强制用硬解方案; 否则在视频支持时用软解.
     */
    public static boolean forceHardware=false;

    public VideoSliceSource(LSOVideoAsset video,  String tag) {
    	
    	this.asset=video;
    	
        // Raw size, display size and rotation come from the asset's media info; the getters use
        // them only on the soft path.
        this.width = this.asset.mediaInfo.vWidth;
        this.height = this.asset.mediaInfo.vHeight;

        this.sliceTag = tag;

        this.displayWidth = this.asset.mediaInfo.getWidth();
        this.displayHeight = this.asset.mediaInfo.getHeight();

        this.mediaInfo = this.asset.mediaInfo;
        // The metadata angle is cast to int, so any fraction is truncated.
        this.rotation = (int) this.mediaInfo.vRotateAngle;

        // forceHardware is read only here, so changing it affects only sources built afterwards.
        if(this.asset.softDecodeSupported && !forceHardware){//软解方案
            LSOLog.d("video compress slice data. use common..");
            this.softEncoder = new FrameSliceSaver(this.asset, sliceTag);
        }else{ //用硬解方案
            LSOLog.d("video compress slice data. use hw..");
            this.hwEncoder = new HwSliceEncoder(this.asset);
        }
        
        this.durationUs=this.asset.mediaInfo.getDurationUs();   
    }

    public final int getDisplayHeight() {
        int ret=0;
        // On the hardware path, display and raw sizes both come from the encoder, so
        // getDisplayHeight equals getHeight there, and the two widths are likewise equal.
        if(this.hwEncoder!=null) {
            ret = this.hwEncoder.getHeight();
        }else{
            ret=this.displayHeight;
        }
        return ret;
    }

    public final int getHeight() {
        int ret=0;
        if(this.hwEncoder!=null) {
            ret = this.hwEncoder.getHeight();
        }else{
            ret=this.height;
        }
        return ret;
    }

    public final int getDisplayWidth() {
        int ret=0;
        if (this.hwEncoder != null) {
            ret = this.hwEncoder.getWidth();
        }else{
            ret=this.displayWidth;
        }
        return ret;
    }

    public final int getWidth() {
        int ret=0;
        if (this.hwEncoder != null) {
            ret = this.hwEncoder.getWidth();
        }else{
            ret=this.width;
        }
        return ret;
    }

    public final int getRotation() {
    	if(this.hwEncoder!=null){
    		//硬解时不需要旋转
    		return 0;
    	}else{
    		return rotation;
    	}
    }

    public final long getDurationUs(){
    	// Until the active encoder reports finished, the asset's full duration is returned. After
    	// that, the soft path reports the last decoded pts and the hardware path its encoded
    	// duration.
    	long ret=this.durationUs;
    	if(this.softEncoder!=null && this.softEncoder.isFinished()){
    		ret=this.softEncoder.getLastDecodePtsUs();
    	}else if(this.hwEncoder!=null && this.hwEncoder.isFinished()){
            ret=this.hwEncoder.getEncodedDurationUs();
    	}
    	return ret;
    }
 
    public final boolean isEncodeDone() {
    	if(this.softEncoder!=null){
    		return this.softEncoder.isFinished();
    	}else if(this.hwEncoder!=null){
            return this.hwEncoder.isFinished();
    	}else{
    		// Also reached after release, when no encoder remains.
    		return false;
    	}
    }
    protected final boolean hasPendingOutput() {
    	if(this.softEncoder!=null){
    		return this.softEncoder.hasEncodedFrames();
    	}else if(this.hwEncoder!=null){
            return this.hwEncoder.hasEncodedFrames();
    	}else{
    		return false;
    	}
    } 

    protected final List getSlices() {
    	if(this.softEncoder!=null){
    		return this.softEncoder.getBitmaps();
    	}else if(this.hwEncoder!=null){
            return this.hwEncoder.getBitmaps();
    	}else{
    		return null;
    	}
    	
    }

    protected final void feedData(ProgressCancelCheck listener) {
    	if(this.softEncoder!=null){
    		this.softEncoder.setProgressListener(listener);
    	}else if(this.hwEncoder!=null){
            this.hwEncoder.setProgressListener(listener);
    	}
    	
    }

    /**
     * The shared EGL context is used only by the hardware encoder; exceptions from either encoder
     * propagate to the caller.
     */
    protected final void startEncoder( EglCore mSharedEgl) throws Exception {
    	if(this.softEncoder!=null){
    		this.softEncoder.decodeSlices();
    	}else if(this.hwEncoder!=null){
            this.hwEncoder.decodeSlices(mSharedEgl);
    	}
    }

    /**
     * synchronized, so concurrent writes on one source are serialized; the result is the encoder's
     * return value, or 0 with no encoder.
     */
    public final synchronized int encodeSlice(byte[] data, long pts, int frameIndex) {
    	if(this.softEncoder!=null){
    		return  this.softEncoder.writeFrame(data, pts, frameIndex);
    	}else if(this.hwEncoder!=null){
    		return this.hwEncoder.writeFrame(data, pts, frameIndex);
    	}else{
    		return 0;
    	}
    }

    /**
     * Whichever encoder exists is released here. Afterwards both paths fall through to the
     * no-encoder branches (false, null, 0).
     */
    @Override
    public final void release() {
    	if (this.softEncoder != null) {
    		this.softEncoder.release();
    		this.softEncoder = null;
    	}
    	if (this.hwEncoder != null) {
    		this.hwEncoder.release();
    		this.hwEncoder = null;
    	}
    }
    
    @Override
    public final void setTag(String tag){
    	// The tag is kept on this object and passed to the active encoder; the sliceTag given to
    	// the constructor stays as it was.
    	this.tag=tag;
    	if(this.softEncoder!=null){
    		this.softEncoder.setTag(tag);
    	}else if(this.hwEncoder!=null){
    		this.hwEncoder.setTag(tag);
    	}	
    }

    /** Receives the slicing progress, 0..100. */
    public interface onFinishCallback {
        void onFinished(long progress);
    }

    /** Reports the slicing progress to callback; slicing is not cancelled through it. */
    public final void setOnFinishCallback(final onFinishCallback callback) {
        feedData(new ProgressCancelCheck() {
            @Override
            public boolean isCancelled(int percent) {
                if (callback != null) {
                    // The int percent is widened to long for onFinished, and the callback is
                    // simply skipped when null.
                    callback.onFinished(percent);
                }
                return false;
            }
        });
    }
}
