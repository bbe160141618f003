/*
 * Wraps an EncoderCore and a window surface on its input so GL output becomes encoded video, using
 * an EGL core the caller supplies instead of owning one. The order is initEncoder, prepareEncoder,
 * then per frame drawFrame, rendering, encodeFrame and drain, and finally release. Release stops
 * the core and frees the surface but leaves the shared EGL core to its owner.
 */
package com.lansosdk.box;

public final class EncoderSession {
    private EglWindowSurface eglSurface = null;
    private EncoderCore encoderCore = null;
    /**
     * Pts of the last submitted frame; 0 means nothing has been encoded yet, and it is the
     * baseline for frame spacing and for drainUntil.
     */
    private long lastPtsUs = 0;
    

    public EncoderSession() {
    }
    
    /**
     * Frames closer than 10,000 µs to the previous one return -1 and are not swapped; for example,
     * last 2,000,000 and next 2,008,000 is dropped.
     */
    protected final long encodeFrame(long ptsUsec) {
    	boolean dropIt=false;
    	if(lastPtsUs!=0 && (ptsUsec-lastPtsUs)<10000L){
    		// drop a frame that comes less than 10 ms after the last encoded one.
    		dropIt=true;
    		LSOLog.w(" this frame pts is <= last frame. drop this frame.framePtsUs:"+ptsUsec+ " lastEncoderPtsUs:"+lastPtsUs);
    	}
    	if(dropIt){
    		return -1;
    	}else{
    		eglSurface.setPresentationTime(ptsUsec*1000);
        	eglSurface.swapBuffers();
        	lastPtsUs=ptsUsec;
        	return ptsUsec;
    	} 
    }

    protected final void initEncoder() {
    	encoderCore=new EncoderCore();
    }
    
    protected final boolean prepareEncoder(EglCore sharedEGLContext,int width,int height,int bitrate,int frameRate,
    		String dstPath) throws Exception {
        
    	encoderCore.configureVideo(width, height, bitrate, frameRate, dstPath);
    	
        // The surface is built on the caller's EGL core, so that core must outlive this session.
        eglSurface = new EglWindowSurface(sharedEGLContext, encoderCore.getInputSurface());
        
        boolean ret=eglSurface.createSurface();

        if (!ret) {
            if (encoderCore != null) {
            	encoderCore.stop();
            	encoderCore.stop();
            }
            eglSurface.release();
            eglSurface = null;
        }
        
        return ret;
    }
    
    
    protected final void drawFrame() {
        EglWindowSurface encoderSurface = eglSurface;
        if (encoderSurface != null) {
        	encoderSurface.makeCurrent();
        	GlApi.setClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        	GlApi.bindFramebuffer(GlApi.GL_COLOR_BUFFER_BIT);
        }
    } 
    
    protected final void drain() throws Exception{
    	 encoderCore.drainVideoOnce();
    }
    
	protected final long getEncodedDurationUs(){
		return encoderCore.drainVideoOnce();
	}
	
	protected final long getNextPtsUs(){
		return encoderCore.drainUntil(lastPtsUs);
	}
	
    protected final void release() {
        if (encoderCore != null) {
        	encoderCore.stop();
        	encoderCore.stop();
        	encoderCore=null;
        }
        if (eglSurface != null) {
        	eglSurface.release();
        	eglSurface = null;
        }
    }
}
