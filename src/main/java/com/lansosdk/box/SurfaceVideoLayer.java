/*
 * Video layer that decodes a file through VideoDecoder2 onto a SurfaceTexture backed by an OES
 * texture. Each frame is drawn into a pad-sized offscreen target, run through the layer's effect
 * chain, and drawn as a sprite on the pad. New frames are signalled by onFrameAvailable, which
 * sets flags under two separate locks. The GL side polls waitFrameAvailable or canUpdate, then
 * latches the image with consumeFrame or updateTexture before drawFrame and onDraw. initEffect
 * must run on the GL thread before any drawing, and release frees the decoder, surfaces, texture
 * and framebuffer.
 */
package com.lansosdk.box;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.view.Surface;

/**
 * 用SurfaceTexture接收解码后视频帧的层.<br/>
 *
 * (1) 视频的原始尺寸由外界决定, 本类中为 videoWidth和videoHeight,或层中的sourceWidth和sourceHeight </br>
 * (2)视频在本层显示的尺寸是 displayWidth 和displayHeight</br>
 *
 */
public final class SurfaceVideoLayer extends Layer implements SurfaceTexture.OnFrameAvailableListener {
    private SurfaceTexture surfaceTexture=null;
    private final QuadVertices glDrawer=new QuadVertices(GlConstants.NORMAL);
    /**
     * Texture transform read from the SurfaceTexture each time a frame is latched; it is allocated
     * in initEffect.
     */
    private float[] transformMatrix;
    /**
     * Orthographic projection over pad pixels (0..padWidth, 0..padHeight), filled once in
     * initEffect and used by onDraw.
     */
    private float[] orthoMatrix=new float[16];

    /**
     * Guards frameReady: initEffect sets it and notifies, while onUpdate clears it and waits for
     * that signal.
     */
    private Object frameLock=new Object();
    private int[] textureIds=new int[1] ;
    private volatile boolean frameReady=false;
    private String filePath=null;

    /**
     * Starts true, so drawFrame and onDraw draw nothing until the first frame callback clears it.
     */
    private boolean skipFrame=true;
    /**
     * Set by the frame callback under this object's monitor and cleared by updateTexture;
     * canUpdate reports it when not in AUTO_FLUSH mode.
     */
    private boolean frameDirty=false;
    private int videoWidth;
    private int videoHeight;
    /**
     * Makes the fit-to-pad sizing in initEffect run only on the first call.
     */
    private boolean sizeInitialized;

    /**
     * Guards frameAvailable, the pending-frame flag that waitFrameAvailable waits on and
     * consumeFrame clears.
     */
    private Object frameAvailableLock=new Object();
    private boolean frameAvailable=false;
    private boolean stopped=false;
    private onVideoLayerProgressListener progressListener=null;

    private FrameListener surfaceLayerRef=null;
    /**
     * Maps raw decoder times to output times in getFrameTime; values are multiplied by 1000 on the
     * way in and divided by 1000 on the way out.
     */
    private TimeStretcher timeConverter=new TimeStretcher();
    /**
     * Latched from the decoder by checkEndOfStream and reset to false in initEffect; while set,
     * drawing and frame queries stop.
     */
    private boolean endOfStream=false;
    private long frameTimeUs=0;
    private long lastRawTime=0;
    private long lastTime=0;


    /**
     * 构造函数,传入视频
     * @param path 视频路径
     * @param width 视频的宽度
     * @param height
     * @param paddingW 容器宽度
     * @param paddingH
     * @param mode 渲染模式
     */
    public SurfaceVideoLayer(String path,int width, int height, int paddingW, int paddingH,
            DrawPadUpdateMode mode)
    {
        super(paddingW, paddingH, null, mode);
        this.filePath=path;
        this.videoWidth=width;
        this.videoHeight=height;

        // Layer size starts as the video size; the first initEffect replaces it with the fitted
        // display size.
        layerWidth=width;
        layerHeight=height;
        transform = new SpriteTransform(glDrawer);
    }
    
    
    @Override
    protected final void onLayerUpdate(Layer layer, long timeUs) {
    	
    }

    /**
     * Refreshes endOfStream from the decoder; with no decoder (no path, or media info failed to
     * prepare) it reports false.
     */
    protected final boolean checkEndOfStream() {
        if(decoder!=null){
            endOfStream= decoder.isEnd();
            return endOfStream;
        }else{
            return false;
        }
    }

    private VideoDecoder2 decoder=null;
    @Override
    protected final int initEffect() {
        super.initEffect();
        int backingWidth=padWidth;
        int backingHeight=padHeight;
        renderer=new OesFilter();
        transformMatrix=new float[16];
        
        // The SurfaceTexture wraps a fresh OES texture, so decoded frames land in textureIds[0];
        // registering this layer as listener drives onFrameAvailable.
        textureIds[0]= OesShaderDrawer.createOesTexture();
        surfaceTexture=new SurfaceTexture(textureIds[0]);
        surfaceTexture.setOnFrameAvailableListener(this);
        
        // A decoder is created only when a path is given and BoxMediaInfo prepares; if the
        // decoder's own prepare fails, it is only logged and the decoder stays set but unstarted.
        if(this.filePath!=null){
        	this.mediaInfo=new BoxMediaInfo(this.filePath);
        	if(this.mediaInfo.prepare()){
        		decoderSurface=new Surface(surfaceTexture);
        		decoder=new VideoDecoder2(decoderSurface, this.filePath);
                if(decoder.prepare()){
                    decoder.start();
                }else{
                    LSOLog.e("Video error,may be not support this format!");
                }
        	}
        }

        // Fits the video inside the pad, keeping its aspect ratio. A 1280x720 video on a 720x1280
        // pad has ratio 1.78, which is not below 0.5625 and not 1, so showH = 720*720/1280 = 405
        // and the layer is 720x405. A 720x1280 video on a 1080x1080 pad has ratio 0.5625 < 1, so
        // showW = 720*1080/1280 = 607. A square video ends up square at the pad's shorter side.
        if (!sizeInitialized) {
        	sizeInitialized=true;
            // Centres the sprite on the pad before its size is set below.
            transform.setOffset(1.0f,1.0f);
            transform.setTranslation(this.padWidth/2.0f,this.padHeight/2.0f);
            Matrix.orthoM(orthoMatrix, 0, 0, padWidth, 0, padHeight, -1, 1);
			int showW=backingWidth;
			int showH=backingHeight;
			float ratio=(float)videoWidth/videoHeight;
			if(ratio<(float)backingWidth/backingHeight){
				showW=(int)((float)(videoWidth*showH)/videoHeight);
			}else if(ratio==1){
				if(backingWidth>backingHeight){
					showW=backingHeight;
				}else{
					showH=showW=backingWidth;
				}
			}else{
				showH=(int)((float)(videoHeight*showW)/videoWidth);
			}
          layerWidth=showW;
          layerHeight=showH;
          transform.setScale(layerWidth,layerHeight);
        }

        // The offscreen target is pad-sized, while the effect renderer's input below is the video
        // size.
        this.frameBuffer = new OffscreenTarget(padWidth, padHeight);
        super.initEffect();//修饰者类初始化.
		effectRenderer.setInputSize(videoWidth, videoHeight);
		endOfStream=false;
        // Marks the layer ready and releases any thread blocked in onUpdate.
        synchronized (frameLock){
            frameReady=true;
            frameLock.notify();
        }
        
		return 0;
    }
    
    private OffscreenTarget frameBuffer=null;;
    private Surface decoderSurface=null;
    private OesFilter renderer=null;
    private BoxMediaInfo mediaInfo=null;
    
    @Override
    protected final void drawFrame() {
		// Nothing is drawn until the layer is ready, a first frame has arrived, and the stream has
		// not ended.
		if (!ready)
			return;
		if (skipFrame) {
			return;
		}
		if (endOfStream) {
			return;
		}
		// Draws the OES texture with the SurfaceTexture transform into the offscreen target, then
		// feeds that target's texture through applyEffects.
		frameBuffer.bindAndClear();
        transform.drawPrimitive(renderer, textureIds[0], transformMatrix);
        GlApi.activateTextureUnit(0);
		applyEffects(frameBuffer.getTexture());
        super.drawFrame();
    }
    

    @Override
    protected final void onDraw() {
    	if(skipFrame){
    	    return;
        }
        if(endOfStream){
            return;
        }
        // Composites the effect output onto the pad using the pixel-space orthographic projection.
        transform.drawSprite(effectRenderer, getDrawValue(), orthoMatrix,
                GlHelper.IDENTITY_MATRIX);
    }

    
    

    @Override
    protected final void release() {
        // Tears down the decoder first, then the Surface it was given, the SurfaceTexture, its OES
        // texture and the offscreen target; each is nulled or zeroed, so a repeated call skips it.
        super.release();
        if(decoder!=null){
            decoder.release();
            decoder=null;
        }
        if(decoderSurface!=null){
            decoderSurface.release();
            decoderSurface=null;
        }
        if(surfaceTexture!=null){
            surfaceTexture.release();
            surfaceTexture=null;
        }
        if(textureIds[0]>0){
            GlApi.deleteTextures(1, textureIds);
            textureIds[0] = 0;
        }
        if(frameBuffer!=null){
        	frameBuffer.release();
        	frameBuffer=null;
        }
    }

    @Override
    protected final boolean onUpdate() {
    	// Clears frameReady and waits in 3-second slices until initEffect sets it again;
    	// interrupts are swallowed, and the result is true once that happens.
    	synchronized (frameLock){
    		frameReady=false;
    		while(!frameReady)
    		{
    			try{
    				frameLock.wait(3000);
    			}catch (InterruptedException ie){

    			}
    		}
    	}
        return frameReady;
    }
    
    
    @Override
    protected final void updateTexture(){
    	 // Latches the newest decoded image into the OES texture and refreshes the transform; like
    	 // any updateTexImage call, it must run on the thread holding the GL context.
    	 if(this.surfaceTexture!=null){
    		 this.surfaceTexture.updateTexImage();
    		 this.surfaceTexture.getTransformMatrix(this.transformMatrix);
             frameDirty=false;
         }
    }

    @Override
    protected final boolean canUpdate() {
    	// A stopped layer or AUTO_FLUSH mode always allows an update; otherwise it waits for
    	// frameDirty, read under the same monitor the callback writes it under.
    	if (!ready) // 说明外界要求本层停止.结束.
			return true;
		if (updateMode == DrawPadUpdateMode.AUTO_FLUSH) {
			return true;
		}
		
		synchronized (this) {
			return frameDirty;
		}
    }
  
	@Override
	protected final boolean waitFrameAvailable() {
		if(!ready) // 说明外界要求本层 停止.结束.
			return true;
		
		if(frameAvailable){
			return true;
		}
        if(decoder!=null && decoder.isEnd()){
            return true;
        }
		synchronized (frameAvailableLock){
			while(!frameAvailable)
			{
				try{
					frameAvailableLock.wait(30);
					if(!frameAvailable){
						LSOLog.w("wait timed out,return false "+(tag!=null ? tag:""));
						return false;
					}
				}catch (InterruptedException ie){
					LSOLog.w("wait timed InterruptedException "+(tag!=null ? tag:""));
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
    protected final void onReset(){
        super.onReset();
    }
  
    protected final boolean hasNextFrame() {
        // Asks the decoder to decode one more frame; returns false after end of stream or when
        // there is no decoder.
        if(endOfStream){
            return false;
        }
        if(decoder!=null){
            return decoder.decodeFrame();
        }
        return false;
    }


    protected final long getFrameTime() {
        // Returns -1 at end of stream, without a decoder, or when the decoder reports -1.
        // Otherwise a raw 40000 becomes stretchTime(40000000)/1000, which is also stored in
        // frameTimeUs.
        if(endOfStream){
            return -1;
        }
        if(decoder!=null){
            long rawTime=decoder.getFrameTimeUs();
            if(rawTime==-1){
                return -1;
            }else{
                lastRawTime=decoder.getFrameTimeUs();
                frameTimeUs= timeConverter.stretchTime(rawTime*1000)/1000;
                return frameTimeUs;
            }
        }
        return -1;
    }


	@Override
	public final void onFrameAvailable(SurfaceTexture st) {
		// Only callbacks from the current surfaceTexture set frameDirty; any callback sets the
		// pending flag and wakes all waiters on frameAvailableLock.
		synchronized (SurfaceVideoLayer.this) {
            if (st == surfaceTexture) {
            	st.getTimestamp();
            	skipFrame=false;
            	frameDirty = true;
            }
        }
		skipFrame=false;
		synchronized (frameAvailableLock){
			frameAvailable=true;
			frameAvailableLock.notifyAll();
		}
	}

	@Override
	protected final boolean canDraw() {
		synchronized (SurfaceVideoLayer.this) {
			return ready;
		}
	}


    /*
    这里只是把surface上的frame数据拿出来, 并没有其他的互斥操作.
     */
    protected final void consumeFrame() {
		// Clears the pending flag before latching, so a callback that arrives during
		// updateTexImage sets it again and is picked up by the next call.
		if(frameAvailable){
			synchronized (frameAvailableLock){
				frameAvailable=false;
			}
			surfaceTexture.updateTexImage();
			surfaceTexture.getTransformMatrix(transformMatrix);
		}
    }

    @Override
    public final void setScale(float scale) {
        // Scales relative to the fitted layer size: 0.5 on a 720x405 layer gives a 360x202.5
        // sprite.
        SpriteTransform transform = this.transform;
        if (transform != null) {
            transform.setScale(layerWidth * scale, layerHeight * scale);
        }
    }

    @Override
    public final void setScale(float scaleGlW, float scaleGlH) {
        SpriteTransform transform = this.transform;
        if (transform != null) {
            transform.setScale(layerWidth * scaleGlW, layerHeight * scaleGlH);
        }
    }

    @Override
    public final void setScaledValue(float w, float h) {
        // Sets an absolute sprite size in pad pixels, ignoring the fitted layer size.
        SpriteTransform transform = this.transform;
        if (transform != null) {
            transform.setScale(w, h);
        }
    }
}
