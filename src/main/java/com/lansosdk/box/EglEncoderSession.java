/*
 * Owns an EGL core, a window surface on the encoder's input surface and a MediaEncoderCore, so GL
 * drawing lands in a video encoder. Calls go initEncoder, then prepareEncoder, then per frame
 * drawFrame, rendering, encodeFrame and drain, and finally release. lastPtsUs is shared by frame
 * spacing and getNextPtsUs.
 */
package com.lansosdk.box;

import android.opengl.EGLContext;

public final class EglEncoderSession {
    private EglCore eglCore;
    private EglWindowSurface windowSurface = null;
    private MediaEncoderCore encoderCore = null;
    /**
     * Pts in microseconds of the last frame actually submitted; 0 means none yet, which turns the
     * spacing check off.
     */
    private long lastPtsUs = 0;
    

    public EglEncoderSession() {
    }
    
    /**
     * Returns -1 for a dropped frame, else the pts used. Example: with last 1,000,000 a frame at
     * 1,005,000 is 5 ms apart and dropped, while 1,010,000 passes.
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
    		// Multiplying by 1000 turns microseconds into nanoseconds for setPresentationTime.
    		windowSurface.setPresentationTime(ptsUsec*1000);
        	windowSurface.swapBuffers();
        	lastPtsUs=ptsUsec;
        	return ptsUsec;
    	} 
    }

    protected final void initEncoder() {
    	encoderCore=new MediaEncoderCore();
    }
    
    protected final boolean prepareEncoder(int width,int height,int bitrate,int frameRate,
    		String dstPath) throws Exception {
        
    	encoderCore.configure(width, height, frameRate, bitrate, dstPath);
    	
    	// The EGL core is created here, so getEglContext can only be used after this method has
    	// run.
    	eglCore = new EglCore(1);
        windowSurface = new EglWindowSurface(eglCore, encoderCore.getInputSurface());
        
        boolean ret=windowSurface.createSurface();

        // On surface failure the context and surface are dropped and false is returned, so
        // encodeFrame must not be called afterwards.
        if (!ret) {
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            if (encoderCore != null) {
            	encoderCore.release();
            	encoderCore.release();
            }
            windowSurface.release();
            windowSurface = null;
        }
        
        return ret;
    }
    
    public final EGLContext getEglContext(){
    	return eglCore.getEGLContext();
    }   
    
    protected final void drawFrame() {
    	EglWindowSurface encoderSurface = windowSurface;
        if (encoderSurface != null) {
        	encoderSurface.makeCurrent();
        	GlApi.setClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        	GlApi.bindFramebuffer(GlApi.GL_COLOR_BUFFER_BIT);
        }
    } 
    
    protected final void drain() throws Exception{
    	 encoderCore.drainEncoder();
    }
    

	protected final boolean isReady(){
		return encoderCore.ready;
	}
	
	protected final long getEncodedDurationUs(){
		return encoderCore.getDurationUs();
	}
	
	protected final long getNextPtsUs(){
		return encoderCore.getNextPtsUs(lastPtsUs);
	}
	
    protected final void release() {
        if (encoderCore != null) {
        	encoderCore.release();
        	encoderCore.release();
        	encoderCore=null;
        }
        if (windowSurface != null) {
        	windowSurface.release();
        	windowSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }
}
