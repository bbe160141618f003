/*
 * Turns a video path into a drawable layer. A decoder renders into a Surface over a SurfaceTexture
 * backed by an OES texture. Each draw pass copies that texture into an offscreen target, runs the
 * layer's effects, draws sub-layers, and onDraw then puts the result on the canvas as a sprite.
 * Timing comes from nextFramePts: it either decodes the next frame and maps its time through the
 * speed ranges, or, inside a freeze range, advances a separate clock by one frame interval without
 * decoding. onFrameAvailable sets the flags that canUpdate, waitFrameAvailable and the draw
 * methods read. initEffect must run before drawing, since it creates the texture, decoder,
 * offscreen target and sub-layer manager the rest uses.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Handler;
import android.view.Surface;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;

public class VideoLayer extends Layer implements SurfaceTexture.OnFrameAvailableListener {

	private Object frameLock = new Object();
	private final QuadVertices glHelper = new QuadVertices(GlConstants.DEFAULT);

	/**
	 * True inside a freeze range or after pauseForExecute. While set, nextFramePts advances time
	 * without decoding and hasMoreFrames reports false.
	 */
	public boolean isDecodePause = false;

	private int[] textureIds = new int[1];

	private float[] projMatrix = new float[16];
	/**
	 * Handshake flag guarded by frameLock: onUpdate clears it and blocks until it is set and
	 * notified again, which in this class only initEffect does.
	 */
	private volatile boolean decoderFrameReady = false;

	private String videoPath = null;
	private VideoDecoder2 videoDecoder = null;

	private long startTimeUs = 0;
	/**
	 * Cleared by the first onFrameAvailable; drawFrame and onDraw draw nothing until a decoded
	 * frame has arrived.
	 */
	private boolean noFrameYet = true;
	/**
	 * Set by onFrameAvailable and cleared by updateTexture; canUpdate returns it when the layer is
	 * visible and not in AUTO_FLUSH mode.
	 */
	private boolean frameDirty = false;
	private TimeStretcher timeStretcher = new TimeStretcher();

	private OffscreenTarget offscreenBuffer = null;

	private SurfaceTexture videoTexture;

	private OesFilter oesFilter = null;
	private BoxMediaInfo mediaInfo = null;

	private boolean endOfStream = false;
	private Object pauseLock = new Object();

	/**
	 * Scanned in order by isInFreezeRange; a range is disabled for good once time passes its end.
	 */
	private ArrayList<LSOTimeRange> freezeRanges = new ArrayList<LSOTimeRange>();
	/**
	 * Handed to the decoder only in initEffect, so ranges added after initialisation do not reach
	 * it.
	 */
	private ArrayList<LSOTimeRange> repeatRanges = new ArrayList<LSOTimeRange>();

	private float[] texMatrix;
	/**
	 * Value returned by nextFramePts: the stretched decode time plus pauseBaseUs, or that value
	 * advanced one interval per frozen frame.
	 */
	private long presentationTimeUs = 0;
	private long decodeTimeUs = 0;
	/**
	 * Total time spent frozen so far, added to every later stretched time so output time keeps
	 * moving forward; e.g. three frozen frames at 40000us push all later frames 120000us later.
	 */
	private long pauseBaseUs = 0;
	/**
	 * Time spent in the current freeze only; reset on each decoded frame and added to decodeTimeUs
	 * to test whether the freeze still holds.
	 */
	private long pauseElapsedUs = 0;
	/**
	 * 40000us until initEffect replaces it with one second divided by the media frame rate.
	 */
	private long frameIntervalUs = 1000000L / 25;

	private long pendingTimeUs = 0;
	private LayerManager3 subLayerManager;

	private boolean initialized = false;

	private Object frameWaitLock = new Object();
	/**
	 * Set under frameWaitLock by onFrameAvailable and cleared by updateFrameIfAvailable;
	 * waitFrameAvailable waits on it.
	 */
	private boolean frameAvailable = false;
	private boolean firstFrameSeen = false;
	private onVideoLayerProgressListener progressListener=null;
	private int videoWidth,videoHeight;
	private FrameListener frameListener=null;

	
	/**
	 * Reports false during a freeze or pause, so callers stop pulling frames while nextFramePts is
	 * repeating time.
	 */
	protected final boolean hasMoreFrames()  {
		if (endOfStream) {
			return false;
		}
		if (isDecodePause) {
			return false;
		}
		if (videoDecoder != null) {
			return videoDecoder.hasNextFrame();
		}
		return false;
	}

	/**
	 * 取下一帧的时间戳(us). 暂停时按帧间隔推进时间, 否则从解码器取帧并按变速调整.
	 * 失败返回-1.
	 */
	protected final long nextFramePts() {
		if (endOfStream) {
			return -1L;
		}
		// Frozen: no decode, just one frame interval added to both clocks, then the freeze is
		// re-tested at decodeTimeUs plus the time frozen so far. A manual pause is also cleared
		// here unless that time lies in a freeze range.
		if (isDecodePause) {
			pauseBaseUs += frameIntervalUs;
			pauseElapsedUs += frameIntervalUs;
			isDecodePause = isInFreezeRange(decodeTimeUs + pauseElapsedUs);
			presentationTimeUs += frameIntervalUs;
		} else {
			if (videoDecoder == null) {
				return -1L;
			}
			// decodeFrame failing or the decoder returning -1 both end with -1, leaving the clocks
			// unchanged.
			long ptsUs = videoDecoder.decodeFrame() ? videoDecoder.getFrameTimeUs() : -1L;
			if (ptsUs == -1L) {
				return -1L;
			}
			decodeTimeUs = videoDecoder.getFrameTimeUs();
			long timeUs = decodeTimeUs;
			Handler handler = this.handler;
			if (handler != null && progressListener != null) {
				// 进度消息, 时间拆成高32位和低32位
				handler.sendMessage(handler.obtainMessage(7804, (int) (timeUs >> 32), (int) timeUs));
			}
			// A decoded frame that lands in a freeze range makes the following calls repeat time
			// instead of decoding.
			isDecodePause = isInFreezeRange(decodeTimeUs);
			pauseElapsedUs = 0L;
			// The time is passed to the stretcher multiplied by 1000 and divided back afterwards;
			// pauseBaseUs then shifts it past all earlier freezes.
			presentationTimeUs = timeStretcher.stretchTime(ptsUs * 1000L) / 1000L + pauseBaseUs;
		}
		return presentationTimeUs;
	}

	/**
	 * Returns true for the first enabled range containing timeUs, both ends inclusive. Each range
	 * whose end has already passed is disabled, so it cannot match again later.
	 */
	private boolean isInFreezeRange(long timeUs) {
		if (freezeRanges.size() == 0) {
			return false;
		}
		for (LSOTimeRange range : freezeRanges) {
			if (range.enabled && (timeUs >= range.startUs && timeUs <= range.endUs)) {
				return true;
			}
			if (timeUs > range.endUs) {
				range.enabled = false;
			}
		}
		return false;
	}

	/**
	 * Once set, onFrameAvailable passes the real timestamp to the frame listener instead of -1.
	 */
	protected final void markFirstFrameSeen() {
		this.firstFrameSeen = true;
	}

	/**
	 * Calls the progress listener directly on the calling thread, unlike nextFramePts, which posts
	 * through the handler.
	 */
	@Override
	protected final void onLayerUpdate(Layer layer, long timeUs) {
		if(progressListener!=null){	
			progressListener.onProgress(layer, timeUs);
		}
	}

	/**
	 * Copies the decoder's end state into endOfStream; while it is true, hasMoreFrames,
	 * nextFramePts, drawFrame and onDraw do nothing, until initEffect resets it.
	 */
	protected final boolean checkEndOfStream() {
		if (videoDecoder != null) {
			endOfStream = videoDecoder.isEnd();
			return endOfStream;
		}
		return false;
	}

	/**
	 * The layer size starts as the video size; initEffect refits it to the canvas on first
	 * initialisation.
	 */
	public VideoLayer(Context ctx, LSOVideoBody body, int canvasWidth, int canvasHeight, DrawPadUpdateMode mode) {
		super(canvasWidth, canvasHeight, null, mode);
		this.videoPath = body.videoPath;
		 this.videoWidth=body.width;
		 this.videoHeight=body.height;
		 startTimeUs=0;
			 
		layerWidth=videoWidth;
		layerHeight=videoHeight;
		transform = new SpriteTransform(glHelper);
	}

	/**
	 * No video path is stored here, so initEffect creates no decoder and frames arrive only
	 * through the SurfaceTexture from getVideoTexture.
	 */
	public VideoLayer(Context ctx, FrameListener listener, String fixme, int assetWidth, int assetHeight,
			int canvasWidth, int canvasHeight, LanSongFilter filter, DrawPadUpdateMode mode) {
		super(canvasWidth, canvasHeight, filter, mode);
			this.frameListener=listener;
			this.videoWidth=assetWidth;
			this.videoHeight=assetHeight;
			this.layerWidth=videoWidth;
			this.layerHeight=videoHeight;
			transform = new SpriteTransform(glHelper);
	}

	/**
	 * A positive startTimeUs makes initEffect start the decoder at that time rather than from the
	 * beginning.
	 */
	public VideoLayer(Context ctx, String videoSrc, long startTimeUs, int assetWidth, int assetHeight, int canvasWidth,
			int canvasHeight, LanSongFilter filter, DrawPadUpdateMode mode) {
		super(canvasWidth, canvasHeight, filter, mode);
		this.videoPath = videoSrc;
		this.videoWidth=assetWidth;
		this.videoHeight=assetHeight;
		this.layerWidth=videoWidth;
		this.layerHeight=videoHeight;
		this.startTimeUs = startTimeUs;
		transform = new SpriteTransform(glHelper);
	}

	public VideoLayer(String videoSrc, int assetWidth, int assetHeight, int canvasWidth, int canvasHeight, LanSongFilter filter, DrawPadUpdateMode mode) {
		super(canvasWidth, canvasHeight, filter, mode);
		this.videoPath = videoSrc;
		this.videoWidth=assetWidth;
		this.videoHeight=assetHeight;
		this.layerWidth=videoWidth;
		this.layerHeight=videoHeight;
		transform = new SpriteTransform(glHelper);
	}

	public void addTimeFreezeForExecute(long pts, long durationUs) {
		freezeRanges.add(new LSOTimeRange(pts, durationUs));
	}

	/**
	 * Must be called before initEffect, the only place repeat ranges are passed to the decoder.
	 */
	public void addTimeRepeatForExecute(long startTimeUs, long endTimeUs, int i) {
		repeatRanges.add(new LSOTimeRange(startTimeUs, endTimeUs, i));
	}

	public void addTimeStretchForExecute(float speedup, long start, long end) {
		if (timeStretcher != null) {
			timeStretcher.addRange(speedup, start, end);
		}
	}

	/**
	 * Returns null before initEffect, which creates the sub-layer manager.
	 */
	public SubLayer addSubLayer() {
		if (subLayerManager != null) {
			return subLayerManager.createPlainLayer();
		}
		return null;
	}

	public SubLayer addSubLayerUseMainFilter(boolean useMainFilter) {
		if (subLayerManager != null) {
			return subLayerManager.createLayer(useMainFilter);
		}
		return null;
	}
	
	

	@Override
	protected final int initEffect() {
		super.initEffect();
		subLayerManager = new LayerManager3(canvasWidth, canvasHeight, 1);

		oesFilter = new OesFilter();
		texMatrix = new float[16];
		// The decoder's Surface wraps this SurfaceTexture, and registering this layer as its
		// listener is what drives onFrameAvailable.
		textureIds[0] = OesShaderDrawer.createOesTexture();
		videoTexture = new SurfaceTexture(textureIds[0]);
		videoTexture.setOnFrameAvailableListener(this);

		if (videoPath != null) {
			mediaInfo = new BoxMediaInfo(videoPath);
			// On any failure the layer keeps running without a decoder, so hasMoreFrames is false
			// and nextFramePts returns -1.
			if (mediaInfo.prepare()) {
				videoDecoder = new VideoDecoder2(new Surface(videoTexture), videoPath);
				if (videoDecoder.prepare() == true) {
					if (repeatRanges.size() > 0) {

						for (LSOTimeRange range : repeatRanges) {
							videoDecoder.addRepeatRange(range.startUs, range.endUs, range.loopCnt);
						}
					}
					if (startTimeUs > 0) {
						videoDecoder.setStartTimeUs(startTimeUs);
					} else {
						videoDecoder.start();
					}

					if (mediaInfo != null) {
						// For example, 30 fps gives (long)(1000000f / 30) = 33333us per frozen
						// frame.
						frameIntervalUs = (long) (1000000f / mediaInfo.vFrameRate);
					}
				}else{
					LSOLog.e("Video error,may be not support this format!");
				}
			}
		}
		int tw=this.canvasWidth;
		int th=this.canvasHeight;
		
		// The fit runs only on the first initialisation; a later call keeps layerWidth and
		// layerHeight as they are.
		if(!initialized){
		initialized = true;
		transform.setOffset(1.0f, 1.0f);
		transform.setTranslation(this.canvasWidth / 2.0f, this.canvasHeight / 2.0f);
		Matrix.orthoM(projMatrix, 0, 0, this.canvasWidth, 0, this.canvasHeight, -1, 1);
		
			
		// Fits the video inside the canvas by aspect. A portrait 1080x1920 video on a 720x1280
		// canvas keeps th=1280 and gets tw=720. A landscape 1920x1080 video keeps tw=720 and gets
		// th=720*1080/1920=405. A square video takes the smaller canvas side for both.
		float scale=(float)videoWidth/(float)videoHeight;
		if(scale<1){
			tw=(int)((float)(th*videoWidth)/(float)videoHeight);
		}else if(scale==1){
			if(tw>th){
				tw=th;
			}else{
				th=tw;
			}
		}else{
			th=(int)((float)(tw*videoHeight)/(float)videoWidth);
		}

		layerWidth=tw;
		layerHeight=th;
		transform.setScale(layerWidth, layerHeight);
		}
		offscreenBuffer = new OffscreenTarget(this.canvasWidth, this.canvasHeight);

		applyPendingState();
		
		subLayerManager.setViewSize(layerWidth, layerHeight);
		
		// Effects get the decoded video size, not the fitted layer size.
		effectRenderer.setInputSize(videoWidth, videoHeight);
		endOfStream = false;

		// Releases an onUpdate call blocked on frameLock.
		synchronized (frameLock) {
			decoderFrameReady = true;
			frameLock.notify();
		}
		return 0;
	}

	/**
	 * 2.实现drawFrame函数，在该函数内，controller会把视频数据载入成一个2Dtexture
	 */
	@Override
	protected final void drawFrame() {
		// Skipped only when neither the layer nor any sub-layer is visible, so visible sub-layers
		// still get the frame.
		if ((this.isVisibleAt() == false) && (subLayerManager.hasActiveLayer() == false)) {
			return;
		}

		if (noFrameYet) {
			return;
		}
		if (endOfStream) {
			return;
		}

		// The OES frame is drawn with its SurfaceTexture transform into the offscreen target,
		// whose texture id then feeds the effects and the sub-layers.
		offscreenBuffer.bindAndClear();

		transform.drawPrimitive(oesFilter, textureIds[0], texMatrix);
		GlApi.activateTextureUnit(0);

		int inextureId = offscreenBuffer.getTexture();
		applyEffects(inextureId);

		subLayerManager.drawLayers(inextureId, getDrawValue());
		super.drawFrame();
	}

	/**
	 * controller 会把该视频数据显示到绑定的view上去.
	 */
	@Override
	protected final void onDraw() {
		if (noFrameYet) {
			return;
		}
		if (endOfStream) {
			return;
		}
		if (this.isVisibleAt()) {
			transform.drawSprite(effectRenderer, getDrawValue(), projMatrix, GlHelper.IDENTITY_MATRIX);
		}
		// Sub-layers are rendered even when the main layer is hidden.
		subLayerManager.renderLayers();
	}

	/**
	 * 3.实现releaseLayer函数，释放必要的资源
	 */
	@Override
	protected final void release() {
		super.release();

		if (videoDecoder != null) {
			videoDecoder.release();
			videoDecoder = null;
		}
		if (videoTexture != null) {
			// The listener is removed before the SurfaceTexture is released, so no further
			// onFrameAvailable reaches this layer for it.
			videoTexture.setOnFrameAvailableListener(null);
			videoTexture.release();
			videoTexture = null;
		}
		if (textureIds[0] > 0) {
			GlApi.deleteTextures(1, textureIds);
			textureIds[0] = 0;
		}
		
		if (offscreenBuffer != null) {
			offscreenBuffer.release();
			offscreenBuffer = null;
		}

		if (subLayerManager != null) {
			subLayerManager.recycleLayers();
			subLayerManager = null;
		}
	}

	/**
	 * 4.实现waitForNextFrame函数，注意， 运行在GL线程中,需要等待视频数据的是否准备完毕.
	 */
	@Override
	protected final boolean onUpdate() {

		// Because the flag is cleared first, this waits for a notify sent after the call begins.
		synchronized (frameLock) {
			decoderFrameReady = false;
			while (!decoderFrameReady) {
				try {
					frameLock.wait();
				} catch (InterruptedException ie) {
					// ignore
				}
			}
		}
		return decoderFrameReady;
	}

	/**
	 * 5.实现updateTexture函数，注意， 这个函数是 controller在获得ready信号时，会调用的.
	 */
	@Override
	protected final void updateTexture() {
		// Latches the newest decoded image and its transform for drawPrimitive; clearing
		// frameDirty makes canUpdate false again until the next frame.
		if (videoTexture != null) {
			videoTexture.updateTexImage();
			videoTexture.getTransformMatrix(texMatrix);
			frameDirty = false;
		}
	}

	public int getSubLayerSize() {
		if (subLayerManager != null) {
			return subLayerManager.activeLayerCount();
		}
		return 0;
	}

	public VideoPlayerController getVideoPlayer() {
		return null;
	}

	public SurfaceTexture getVideoTexture() {
		return videoTexture;
	}

	@Override
	public void onFrameAvailable(SurfaceTexture videoTexture) {
		// The parameter shadows the field, so the comparison checks that the frame belongs to this
		// layer's own texture.
		synchronized (this) {
			if (videoTexture == this.videoTexture) {
				long timestampNs=videoTexture.getTimestamp();
				
				noFrameYet = false;
				frameDirty = true;
				if(this.frameListener!=null){
					// The frame listener is called only in ALL_VIDEO_READY mode, and with -1 until
					// markFirstFrameSeen has been called.
					if(this.updateMode==DrawPadUpdateMode.ALL_VIDEO_READY)
					{
						if(this.firstFrameSeen){
						this.frameListener.onFrame(this,timestampNs);
						}else{
							this.frameListener.onFrame(this,-1);
						}
					}
				}
			}
		}
		noFrameYet = false;
		synchronized (frameWaitLock) {
			synchronized (frameWaitLock) {
				frameAvailable = true;
				frameWaitLock.notifyAll();
			}
		}
	}

	/**
	 * Hidden layers and AUTO_FLUSH mode never hold up an update; otherwise only a frame not yet
	 * latched allows one.
	 */
	@Override
	protected final boolean canUpdate() {
		if (!this.isVisibleAt()) {
			return true;
		}
		if (this.updateMode == DrawPadUpdateMode.AUTO_FLUSH) {
			return true;
		}
		synchronized (this) {
			return frameDirty;
		}
	}

	/**
	 * 等待解码出的新帧, 最多等20ms, 超时返回false.
	 */
	@Override
	protected final boolean waitFrameAvailable() {
		// Returns at once when no frame is worth waiting for: hidden, already pending, paused or
		// frozen, or decoder at end.
		if (!this.isVisibleAt()) {
			return true;
		}
		if (frameAvailable) {
			return true;
		}
		if (isDecodePause) {
			return true;
		}
		if (videoDecoder != null && videoDecoder.isEnd()) {
			return true;
		}
		synchronized (frameWaitLock) {
			while (!frameAvailable) {
				try {
					frameWaitLock.wait(20L);
					// A notify inside the window ends the loop with true; otherwise the single
					// timed wait ends the call.
					if (frameAvailable) {
						continue;
					}
					LSOLog.w("wait timed out,return false " + (tag != null ? tag : ""));
					return false;
				} catch (InterruptedException ie) {
					LSOLog.w("wait timed InterruptedException " + (tag != null ? tag : ""));
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Pairs with finishTransform: sub-layers stay paused between the two calls.
	 */
	@Override
	protected final void prepareTransform() {
		if (transform != null) {
			transform.prepare();
		}
		if (subLayerManager != null) {
			subLayerManager.pauseLayers();
		}
	}

	@Override
	protected final void finishTransform() {
		if (transform != null) {
			transform.finish();
		}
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

	@Override
	protected final boolean canDraw() {
		synchronized (this) {
			return this.ready;
		}
	}

	/**
	 * Does nothing before a decoder exists.
	 */
	public void pauseForExecute() {
		synchronized (pauseLock) {
			if (videoDecoder != null) {
				isDecodePause = true;
			}
		}
	}

	/**
	 * Latches the image only when onFrameAvailable has flagged one, clearing the flag under the
	 * same lock it was set with.
	 */
	protected final void updateFrameIfAvailable() {
		if (frameAvailable) {
			synchronized (frameWaitLock) {
				frameAvailable = false;
			}
			videoTexture.updateTexImage();
			videoTexture.getTransformMatrix(texMatrix);
		}
	}

	public void removeAllSubLayer() {
		if (subLayerManager != null) {
			subLayerManager.markDirty();
		}
	}

	public void removeSubLayer(SubLayer subLayer) {
		if (subLayer != null && subLayerManager != null) {
			subLayerManager.addPendingLayer(subLayer);
		}
	}

	public void resumeForExecute() {
		synchronized (pauseLock) {
			isDecodePause = false;
		}
	}

	public void seekForExecute(long timeUs) {
		if (videoDecoder != null) {
			videoDecoder.seekTo(timeUs);
		}
	}

	/**
	 * Relative to the fitted layer size: 0.5 on a 720x405 layer draws 360x202.5.
	 */
	@Override
	public void setScale(float scale) {
		if (transform != null) {
			transform.setScale(scale * layerWidth, scale * layerHeight);
		}
	}

	@Override
	public void setScale(float xscale, float yscale) {
		if (transform != null) {
			transform.setScale(xscale * layerWidth, yscale * layerHeight);
		}
	}

	/**
	 * Takes absolute pixel sizes, ignoring layerWidth and layerHeight.
	 */
	@Override
	public void setScaledValue(float width, float height) {
		if (transform != null) {
			transform.setScale(width, height);
		}
	}

	public void setSpeedForExecute(float speed) {
		if (timeStretcher != null) {
			timeStretcher.setSpeed(speed);
		}
	}

	public void setVideoLayerProgressListener(onVideoLayerProgressListener listen){
		this.progressListener=listen;
	}

	/**
	 * Same aspect fit as initEffect, but for the given size; it changes layerWidth, layerHeight
	 * and the drawn scale, not the effect input size.
	 */
	public void updateVideoSize(int width, int height) {
		{
		int tw=this.canvasWidth;
		int th=this.canvasHeight;
		float scale=(float)width/(float)height;
		if(scale<1){
			tw=(int)((float)(th*width)/(float)height);
		}else if(scale==1){
			if(tw>th){
				tw=th;
			}else{
				th=tw;
			}
		}else{
			th=(int)((float)(tw*height)/(float)width);
		}

		layerWidth=tw;
		layerHeight=th;
		transform.setScale(layerWidth, layerHeight);
		}

	}
}
