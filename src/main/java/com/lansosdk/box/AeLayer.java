/*
 * Draws an AE composition into a layer. Each drawFrame call that falls in the time window, before
 * the composition ends, sets the next frame index, paints that frame onto a reused ARGB bitmap
 * through a Canvas, uploads the bitmap to a GL texture and passes the texture to applyEffects.
 * initEffect sizes the layer and centres it on the pad, then signals the lock so that onUpdate,
 * which waits at most 500 ms, can report that the layer is ready. onDraw draws the last uploaded
 * texture through the transform. After the end, that texture keeps being drawn while holdLastFrame
 * is true.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.Matrix;

import com.lansosdk.LanSongAe.AeAnimationSource;

/**
 * 把AE合成逐帧绘制出来的图层.
 */
public final class AeLayer extends Layer {

	private AeAnimationSource aeComposition;
	private Bitmap frameBitmap;
	private int videoWidth;
	private int videoHeight;
	/**
	 * -1 means no texture has been uploaded yet, so onDraw draws nothing. The id is passed back to
	 * each later upload.
	 */
	private int bitmapTexture = -1;

	private long frameDurationUs; 

	/**
	 * When false, onDraw stops drawing once the composition has ended.
	 */
	private boolean holdLastFrame = true;

	/**
	 * -1 turns off the start check, and the endTimeUs default sets no upper limit.
	 */
	private long startTimeUs = -1;
	private long endTimeUs = Long.MAX_VALUE;

	private int frameIndex = 0;
	private boolean finished=false;
	
	private final Object lock = new Object();
	private volatile boolean frameReady = false;

	private long lastTimestamp=0;
	private float[] projectionMatrix;

	private final QuadVertices composition = new QuadVertices(GlConstants.DEFAULT);

	public AeLayer(AeAnimationSource composition,  int width, int height) {
		super( width,  height,null, DrawPadUpdateMode.AUTO_FLUSH);
		projectionMatrix = new float[16];
		transform = new SpriteTransform(this.composition);
		this.aeComposition=composition;
		
		frameIndex = this.aeComposition.getStartFrame(); 
		// For example, 25 fps gives 1000000 / 25 = 40000 µs per frame.
		frameDurationUs = (long) (1000000.0f / this.aeComposition.getFrameRate());	
		videoWidth = this.aeComposition.getWidth();
		videoHeight= this.aeComposition.getHeight();
	}
 
	@Override
	protected final boolean canDraw() {
	
		return true;
	}

	private boolean isInTimeRange() {
		return currentTimeUs >= 0 && currentTimeUs <= endTimeUs;
	}

	public final AeAnimationSource getComposition() {
		return aeComposition;
	}
 
	@Override
	protected final  void drawFrame() { 
		
		if (!isInTimeRange()) {
			return;
		}
		super.drawFrame();

		// Before startTimeUs no AE frame is rendered, so frameIndex stays at the composition's
		// start frame.
		if (startTimeUs >= 0 && currentTimeUs < startTimeUs) {
			
			return; 
		}
		if (finished) {
			return;
		}
		if (!finished) {
			
			// Sized to the composition, not the pad. The bitmap is created lazily and made again
			// if something recycled it.
			if (frameBitmap == null|| frameBitmap.isRecycled()) { 
				frameBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
			}
			 
			aeComposition.setFrame(frameIndex);

			frameIndex++;
	   
			// The end is checked after setFrame, so stepping back leaves frameIndex on the frame
			// that was just set.
			if (aeComposition.isEnded()) {
				finished = true; 
				frameIndex--;		//防止在结束的时候index++了.	
			}

			Canvas canvas = new Canvas(frameBitmap);
			aeComposition.draw(canvas);
		}

		// Reached only after a new frame was painted, because the finished case returned above.
		bitmapTexture = GlHelper.loadBitmapTexture(frameBitmap, bitmapTexture,true);
 
		applyEffects(bitmapTexture);
	}

	@Override
	protected final int initEffect() {
		super.initEffect();
		// With an unknown pad size the layer keeps its current size, and only the pending state
		// and the ready signal are applied.
		if (this.padWidth > 0 && this.padHeight > 0) {
			Matrix.orthoM(projectionMatrix, 0, 0, this.padWidth, 0, this.padHeight, -1, 1);

			this.transform.setTranslation(this.padWidth / 2.0f, this.padHeight / 2.0f);
 
			
			
			float newW = videoWidth;
			float newH = videoHeight;
			
			// 比画板大时,按比例缩小到画板内.
			if (videoWidth * videoHeight > this.padWidth * this.padHeight) {
				if (newW > newH) {
					newW = this.padWidth;
					newH = videoHeight * newW / videoWidth;
				} else {
					newH = this.padHeight;
					newW = videoWidth * newH / videoHeight;
				} 
			}
			if (this.transform != null) {
				this.transform.setScale(newW, newH);
			}
		
			
			
			layerWidth=(int)newW;
			layerHeight=(int)newH;
			
			
			 applyPendingState();  
		}

		 applyPendingState(); 
		// Wakes a thread blocked in onUpdate's wait.
		synchronized (lock) {
			frameReady = true;
			lock.notify();
		}
		return 0;
	}

	@Override
	protected final void onDraw() {
		if (!isInTimeRange()) {
			return;
		}

		if (startTimeUs >= 0 && currentTimeUs < startTimeUs) {
			return; 
		}

		if (!holdLastFrame && finished) {
		
			return;
		}

		// Nothing is drawn until drawFrame has uploaded at least one frame.
		if (bitmapTexture!=-1) {
			
			this.transform.drawTexture(this.effectRenderer, projectionMatrix,getDrawValue());
		}

	}

 
	@Override
	protected final void onReset() {
		//AE的不需要有能力进行seek往回走.   
	}        

	@Override
	protected final boolean canUpdate() {
		return true;	
	}

	
	/**
	 * 等待图层初始化完成,最多等待500毫秒.
	 * @return
	 */
	@Override
	protected final boolean onUpdate() {

		synchronized (lock) {
			try {	
				// Waits only until initEffect has run, at most 500 ms; the result is whatever
				// frameReady holds at that point.
				if (!frameReady) {
					lock.wait(500);
				}
			} catch (Exception e) {} 
		}

		return frameReady;
	}

	@Override
	protected final void release() {
		
		super.release();
		
		if (this.aeComposition != null) { 
			this.aeComposition.release();
			this.aeComposition = null;
		}
	}

	@Override
	protected final void prepareTransform() {
		super.prepareTransform();
	}

	@Override
	protected final void finishTransform() {
		super.finishTransform();
	}

	@Override
	protected final void onStop() {
		super.onStop();
	}

	protected final boolean isFinished() {
		return finished;
	}

}
