/*
 * Draws an animated GIF as a layer. A constructor reads the GIF's size and frame rate with
 * BoxMediaInfo and starts a GifFrameCache, which supplies decoded frames by time. On each frame,
 * drawFrame maps the layer's pts into GIF time and loops it once the cache has finished. It then
 * reads RGBA pixels into pixelBuffer, uploads them to a single GL texture, and runs the effects
 * and sub-layers; onDraw draws the quad. initEffect builds the projection and the sub-layer
 * manager and sets frameReady, which onUpdate waits for.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;

/**
 * 设置Gif动画的Layer .
 */
public class GifLayer extends Layer {
	private final QuadVertices quad = new QuadVertices(GlConstants.NORMAL);
	private final Object lock = new Object();

    private float[] projectionMatrix = new float[16];

	/**
	 * Stays -1 until drawFrame creates the texture; onDraw skips the main quad until then.
	 */
	private int gifTextureId = -1;
	private volatile boolean frameReady = false;
	/**
	 * Four bytes per pixel: a 200x100 GIF needs 80000 bytes.
	 */
	private byte[] pixelBuffer = null;

	/**
	 * 每一帧像素在视频中的间隔.
	 */
	private long frameIntervalUs = 0;

	private BoxMediaInfo mediaInfo;
	private String gifPath;
    private LayerManager3 subLayerManager;

    private GifFrameCache frameCache;
    
    // Display Start and End in microseconds
    private long displayStartUs = 0;
    /**
     * Layer time window in microseconds, set by setDisplayTimeRange; frames outside it are not
     * uploaded.
     */
    private long displayEndUs = Long.MAX_VALUE;
    
	/**
	 * 从资源id创建GIF图层.
	 * 
	 * @param context
	 *            上下文
	 * @param gifAssetsID
	 *            Gif動畫id
	 * @param videoWidth
	 *            视频宽
	 * @param videoHeight
	 *            视频高
	 */
	public GifLayer(Context context, int gifAssetsID, int videoWidth,int videoHeight) {
        super(videoWidth, videoHeight, null, DrawPadUpdateMode.AUTO_FLUSH);
        // The resource is copied to a file and its path is kept, so release deletes that copy.
        gifPath = com.lansosdk.LanSongAe.util.ResourceFiles.copyToFile(context, gifAssetsID);
        
        mediaInfo = new BoxMediaInfo(gifPath);
        if (mediaInfo.prepare()) {
            // Frame interval from the reported frame rate: 25 fps gives 40000 us.
            frameIntervalUs = (long) (1e6f / mediaInfo.vFrameRate);
            layerWidth = mediaInfo.vWidth;
            layerHeight = mediaInfo.vHeight;

            pixelBuffer = new byte[layerWidth * layerHeight * 4];
            frameCache = new GifFrameCache(gifPath, layerWidth, layerHeight, frameIntervalUs);
            frameCache.start();
        }
       
        transform = new SpriteTransform(quad);
        layerWidth  = mediaInfo.getWidth(); 
        layerHeight = mediaInfo.getHeight();
	}
	/**
     * 通过gif路径设置
     * 
     * @param gifPath
     *            Gif動畫绝对路径
     * @param videoWidth
     *            视频宽
     * @param videoHeight
     *            视频高
    */  
    public GifLayer(String gifPath, int videoWidth,  int videoHeight) {
        super(videoWidth, videoHeight, null, DrawPadUpdateMode.AUTO_FLUSH);
        // The field stays null here, so the caller's file is not the path release deletes.
        this.gifPath = null;
       
        mediaInfo = new BoxMediaInfo(gifPath);
        if (mediaInfo.prepare()) {
              frameIntervalUs = (long) (1e6f / mediaInfo.vFrameRate);
              layerWidth = mediaInfo.vWidth;
              layerHeight = mediaInfo.vHeight;
              pixelBuffer = new byte[layerWidth * layerHeight * 4];
             
              frameCache = new GifFrameCache(gifPath, layerWidth, layerHeight, frameIntervalUs);
              frameCache.start();
        }
       
        transform = new SpriteTransform(quad);
        
        layerWidth=mediaInfo.getWidth(); 
        layerHeight=mediaInfo.getHeight();
	  } 
    /**
     * 给GIF层添加一个子层,此层和GIF内容是同步的, 其始终在GIF之上.
     * @return 返回可以操作此子层
     */
    public  SubLayer addSubLayer(){
    	// The manager is created in initEffect, so this returns null before then.
    	if(subLayerManager!=null){
    		return subLayerManager.createPlainLayer();	
    	}else{
    		return null;
    	}
    }
    /**
     * 上面相同, 多了个选择是否使用GIF层的滤镜..
     * @param useMainFilter
     */
    public  SubLayer addSubLayerUseMainFilter(boolean useMainFilter){
    	if(subLayerManager!=null){
    		return subLayerManager.createLayer(useMainFilter);	
    	}else{
    		return null;
    	}
    }

	@Override
	protected final int initEffect() {
        super.initEffect();


        // The projection and transform are set only when both the canvas and GIF sizes are
        // positive.
        if (canvasWidth>0 && canvasHeight>0 && layerWidth>0 && layerHeight>0) {
            Matrix.orthoM(projectionMatrix, 0, 0f, canvasWidth, 0, canvasHeight, -1f, 1f);
            transform.setTranslation(canvasWidth / 2f, canvasHeight / 2f);
            transform.setScale(layerWidth, layerHeight);
        }
        // Sub-layers are sized to the GIF, not the canvas, so they line up with its content.
        subLayerManager = new LayerManager3(canvasWidth, canvasHeight, 3);
        subLayerManager.setViewSize(layerWidth, layerHeight);
        
        super.initEffect();
        effectRenderer.setInputSize(layerWidth, layerHeight);
        
        synchronized (lock) {
        		frameReady = true;
        		lock.notify();
        }
        
        return 0;
    }
	@Override
	protected final void drawFrame() {
		// Check if the frame needs to be drawn.
		boolean frameNeedDrawn =  ptsUs >= displayStartUs && ptsUs <=displayEndUs ;

		if (!frameNeedDrawn || frameCache == null) {
			return ; 
		}
		// GIF time starts at the window start: with displayStartUs 1000000, a pts of 1500000 reads
		// GIF time 500000.
		long syncedUs = ptsUs - displayStartUs;

		// Loops only once the cache is finished and knows its last pts; with a last pts of
		// 2000000, 4500000 reduces to 500000.
		if (frameCache.isFinished() && frameCache.getLastPtsUs() > 0 && syncedUs > frameCache.getLastPtsUs()) {
			// Loop!
			while (syncedUs > frameCache.getLastPtsUs()) {
				syncedUs -= frameCache.getLastPtsUs();
			}
		}

		/*
		 * Retrieve bitmap at given time
		 */
		boolean result = frameCache.readFrame(pixelBuffer, syncedUs);
		// A failed read is only logged; the buffer is still uploaded as it stands.
		if (!result) {
			LSOLog.e("gif layer get frame error . want pts: "+syncedUs);
		}

		/*
		 * Load the bitmap using glTexImage2D
		 */

		final ByteBuffer pixels = ByteBuffer.wrap(pixelBuffer);
		final int imgW = layerWidth;
		final int imgH = layerHeight;

		final int currentTextureId = gifTextureId;
		int[] textureIds = new int[1];

		// The first upload allocates the texture with the full image; later frames overwrite it in
		// place with a sub-image upload of the same size.
		if (currentTextureId == -1) {
			GlApi.genTextures(1, textureIds, 0);

			GlApi.bindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
			GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GlApi.setTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            GlApi. loadTexImage(GLES20.GL_RGBA, imgW, imgH, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);

		} else {
			GlApi.bindTexture(GLES20.GL_TEXTURE_2D, currentTextureId);
			GlApi.loadTexSubImage( imgW, imgH, GLES20.GL_UNSIGNED_BYTE, pixels);
			textureIds[0] = currentTextureId;
		}

		gifTextureId = textureIds[0];
        applyEffects(gifTextureId);

		
        // Layers transform
        super.drawFrame();
        
        if (subLayerManager != null) {
            // Sub-layers draw from the same GIF texture.
            subLayerManager.drawLayers(gifTextureId, getDrawValue());
    }
}



	 @Override
	 protected final void onDraw() {
         if (isVisibleAt()) {
             if (null != transform && gifTextureId != -1) {
                 transform.drawTexture(effectRenderer, projectionMatrix, getDrawValue());
             }
         }
         // subLayerManager is null before initEffect and after release, so this relies on being
         // called only in between.
         subLayerManager.renderLayers();
	 }

	
	@Override
	protected final void release() {

        super.release();

        // Delete the copied gif file
        FileUtils2.deleteFile(gifPath);

        if (frameCache != null) {
    			frameCache.stop();
    			frameCache = null;
        }
        if (subLayerManager != null) {
        		subLayerManager.recycleLayers();
        		subLayerManager = null; 
        }
    }

	@Override
	protected final boolean onUpdate() {
		synchronized (lock) {
			// Waits with no timeout until initEffect has set frameReady, and not at all once it
			// has. Interrupts are ignored and the loop keeps waiting.
			while (!frameReady) {
				try {
					lock.wait();
				} catch (final InterruptedException ex) {
					// Ignore.
				}
			}
		}
		return frameReady;
	}

	@Override
	protected final  void prepareTransform() {
		super.prepareTransform();
        // Sub-layers stay paused between prepareTransform and finishTransform.
        if (subLayerManager != null) {
            subLayerManager.pauseLayers();
        }
	}

	@Override
	protected final void finishTransform() {
		super.finishTransform();

        if (subLayerManager != null) {
            subLayerManager.resumeLayers();
        }
	}

	@Override
	protected final void onReset() {
		super.onReset();
		if (subLayerManager != null) {
			subLayerManager.updateLayers();
		}
	}
	/**
	 * 从gif移除一个子层.
	 * @param layer
	 */
	public void removeSubLayer(SubLayer layer){
		if(layer!=null && subLayerManager!=null){
			// Hands the layer to the manager's pending list; nothing happens before initEffect.
			subLayerManager.addPendingLayer(layer);
		}
	}
	/**
	 * 从gif移除全部子层.
	 */
	public void removeAllSubLayer(){
		if(subLayerManager!=null){
			subLayerManager.markDirty();
		}
	}
	
	@Override
	public void setDisplayTimeRange(long startUs, long endUs) {
		// Keeps its own copy of the window in microseconds for drawFrame's time mapping.
		super.setDisplayTimeRange(startUs, endUs);
		displayStartUs =startUs;
		displayEndUs =endUs;
	}
    /**
     * 缩放GIF.
     */
    @Override
    public void setScale(float scale) {
        // Size is relative to the GIF's pixel size: 0.5 on a 200x100 GIF gives 100x50.
        setScaledValue(layerWidth*scale, layerHeight*scale);
    }
    /**
     * 代表宽和高可以独立设置.
     */
    @Override
    public void setScale(float sx, float sy) {
        setScaledValue(layerWidth*sx, layerHeight*sy);
    }
}
