/*
 * Draws a video played by VideoPlayer2 as a layer, limited to a display time window. Each
 * drawFrame compares the layer's currentTimeUs with that window. Outside it, the player is paused
 * once; inside it, the player is resumed, and when time has moved backwards it is first paused and
 * then resumed. When the player is ready, its OES texture is drawn into an offscreen target,
 * effects and sub-layers run on that, and onDraw later draws the sprite. initEffect must run
 * first, since it creates the texture the player renders into, the offscreen target and the
 * sub-layer manager.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongFilter;

public class VideoLayer2 extends Layer
{
	private long currentPtsUs;
	private long durationUs;
	/**
	 * Time of the previous in-range drawFrame; a larger value than the current time means time
	 * went backwards.
	 */
	private long lastRenderUs;
	private boolean playing;

	private Object frameLock = new Object();
	private final QuadVertices glHelper = new QuadVertices(GlConstants.DEFAULT);

	private int[] textureIds = new int[1];

	private float[] projMatrix = new float[16];
	/**
	 * Handshake flag for onUpdate, set and notified by initEffect under frameLock.
	 */
	private volatile boolean frameReady = false;

	private OffscreenTarget offscreenBuffer = null;

	private OesFilter oesFilter = null;

	private float[] texMatrix;
	private LayerManager3 subLayerManager;

	private VideoPlayer2 videoPlayer = null;

	/**
	 * These defaults cover all time, so the layer shows throughout until setDisplayTimeRange
	 * narrows it.
	 */
	private long displayStartUs = 0;
	private long displayEndUs = Long.MAX_VALUE;

	/**
	 * Makes the out-of-range pause happen once, until the layer is back in range.
	 */
	private boolean paused;

	/**
	 * Set by a completed drawFrame; onDraw draws nothing before that.
	 */
	private boolean drawn;

	private boolean isInDisplayRange()
	{
		return currentTimeUs >= displayStartUs && currentTimeUs <= displayEndUs;
	}

	public SubLayer addSubLayer()
	{
		if (subLayerManager != null)
		{
			return subLayerManager.createPlainLayer();
		}
		return null;
	}

	public SubLayer addSubLayerUseMainFilter(boolean useMainFilter)
	{
		if (subLayerManager != null)
		{
			return subLayerManager.createLayer(useMainFilter);
		}
		return null;
	}
	

	/**
	 * Player, size and duration come from media; the player gets its texture id only in
	 * initEffect.
	 */
	public VideoLayer2(Context ctx, BoxMediaInfo media, int canvasWidth,
			int canvasHeight, LanSongFilter filter, DrawPadUpdateMode mode)
	{
		super(canvasWidth, canvasHeight, filter, mode);

		this.videoPlayer = new VideoPlayer2(ctx, media.filePath);
		this.videoWidth = media.getWidth();
		this.videoHeight = media.getHeight();
		this.durationUs = media.getDurationUs();

		transform = new SpriteTransform(glHelper);
	}


	@Override
	protected final int initEffect()
	{
		super.initEffect();

		transform.setOffset(1.0f, 1.0f);
		transform.setTranslation(this.canvasWidth / 2.0f,
				this.canvasHeight / 2.0f);
		Matrix.orthoM(projMatrix, 0, 0, this.canvasWidth, 0, this.canvasHeight,
				-1, 1);

		ScaledSize scaledSize = EncodeUtil.fitAspectSize(videoWidth,
				videoHeight, this.canvasWidth, this.canvasHeight);
		layerWidth = scaledSize.pointX;
		layerHeight = scaledSize.pointY;
		transform.setScale(layerWidth, layerHeight);

		oesFilter = new OesFilter();
		texMatrix = new float[16];
		textureIds[0] = OesShaderDrawer.createOesTexture();

		if (videoPlayer != null)
		{
			// The texture must exist before the player is given its id, which is why this follows
			// createOesTexture.
			videoPlayer.setTextureId(textureIds[0]);
		}

		offscreenBuffer = new OffscreenTarget(this.canvasWidth,
				this.canvasHeight);

		subLayerManager = new LayerManager3(this.canvasWidth,
				this.canvasHeight, 1);

		subLayerManager.setViewSize(layerWidth, layerHeight);

		applyPendingState();

		// Releases an onUpdate call blocked on frameLock.
		synchronized (frameLock)
		{
			frameReady = true;
			frameLock.notify();
		}
		return 0;
	}

	/**
	 * 2.实现drawFrame函数，在该函数内，controller会把视频数据载入成一个2Dtexture
	 */
	@Override
	protected final void drawFrame()
	{
		if (!isInDisplayRange())
		{
			if (!paused)
			{
				paused = true;
				if(videoPlayer!=null)
				videoPlayer.pause();
				playing = false;
			}
			return;
		}
		// Time moved backwards: the pause here, with the resume just below, restarts playback.
		if (lastRenderUs > currentTimeUs)
		{
			if(videoPlayer!=null)
			videoPlayer.pause();
			playing = false;
		}
		lastRenderUs = currentTimeUs;
		paused = false;
		if (!playing)
		{
			if(videoPlayer!=null)
				videoPlayer.resume();
			playing = true;
		}

		// -1 marks no frame, which skips effects and sub-layers when the player is missing or not
		// ready.
		int inextureId = -1;

		if (videoPlayer != null && videoPlayer.isReady())
		{
			offscreenBuffer.bindAndClear();
			transform.drawPrimitive(oesFilter, textureIds[0], texMatrix);
			GlApi.activateTextureUnit(0);
			
			currentPtsUs=videoPlayer.getPtsUs();
			inextureId = offscreenBuffer.getTexture();
		}

		if (inextureId == -1)
		{
			LSOLog.e(" getTextureFromBody ERROR....");
			return;
		}

		applyEffects(inextureId);

		int index = getDrawValue();
		if (subLayerManager != null)
		{
			subLayerManager.drawLayers(inextureId, index);
		}
		super.drawFrame();

		drawn = true;

	}

	/**
	 * controller 会把该视频数据显示到绑定的view上去.
	 */
	@Override
	protected final void onDraw()
	{
		if (!isInDisplayRange())
		{
			return;
		}

		if (!drawn)
		{
			return;
		}

		transform.drawSprite(effectRenderer, getDrawValue(), projMatrix,
				GlHelper.IDENTITY_MATRIX);

		if (subLayerManager != null)
		{
			subLayerManager.renderLayers();
		}
		drawn = true;
	}

	/**
	 * 3.实现releaseLayer函数，释放必要的资源
	 */
	@Override
	protected final void release()
	{
		super.release();

		if (textureIds[0] > 0)
		{
			GlApi.deleteTextures(1, textureIds);
			textureIds[0] = 0;
		}

		if (videoPlayer != null)
		{
			videoPlayer.release();
			videoPlayer = null;
		}

		if (offscreenBuffer != null)
		{
			offscreenBuffer.release();
			offscreenBuffer = null;
		}

		if (subLayerManager != null)
		{
			subLayerManager.recycleLayers();
			subLayerManager = null;
		}
	}

	/**
	 * 4.实现waitForNextFrame函数，注意， 运行在GL线程中,需要等待视频数据的是否准备完毕.
	 */
	@Override
	protected final boolean onUpdate()
	{
		synchronized (frameLock)
		{
			frameReady = false;
			while (!frameReady)
			{
				try
				{
					frameLock.wait();
				} catch (InterruptedException ie)
				{
					// ignore
				}
			}
		}
		return frameReady;
	}

	/**
	 * 5.实现updateTexture函数，注意， 这个函数是 controller在获得ready信号时，会调用的.
	 */
	@Override
	protected final void updateTexture()
	{
		// Only the texture transform is fetched here, for drawPrimitive in drawFrame.
		if (videoPlayer != null)
		{
			videoPlayer.updateTexMatrix(texMatrix);
		}
	}

	public long getDurationUs()
	{
		return durationUs;
	}

	public int getSubLayerSize()
	{
		if (subLayerManager != null)
		{
			return subLayerManager.activeLayerCount();
		}
		return 0;
	}
	

	public int getVideoHeight()
	{
		return videoHeight;
	}

	public int getVideoWidth()
	{
		return videoWidth;
	}
	
	private int videoWidth, videoHeight;

	@Override
	protected final void prepareTransform()
	{
		if (transform != null)
		{
			transform.prepare();
		}
		if (subLayerManager != null)
		{
			subLayerManager.pauseLayers();
		}
	}

	@Override
	protected final void finishTransform()
	{
		if (transform != null)
		{
			transform.finish();
		}
		if (subLayerManager != null)
		{
			subLayerManager.resumeLayers();
		}
	}

	@Override
	protected final void onReset()
	{
		super.onReset();
		if (subLayerManager != null)
		{
			subLayerManager.updateLayers();
		}
	}

	public void removeAllSubLayer()
	{
		if (subLayerManager != null)
		{
			subLayerManager.markDirty();
		}
	}

	public void removeSubLayer(SubLayer subLayer)
	{
		if (subLayer != null && subLayerManager != null)
		{
			subLayerManager.addPendingLayer(subLayer);
		}
	}

	public void seekTo(long timeUs)
	{
		if (videoPlayer != null)
		{
			// The position is converted to milliseconds, so 2500000us becomes 2500 before the int
			// cast.
			videoPlayer.getPlayer().seekTo((int) (timeUs / 1000L));
		}
	}
	
	@Override
	public void setDisplayTimeRange(long startTimeUs, long endTimeUs)
	{
		// Checked against currentTimeUs in every drawFrame and onDraw.
		this.displayStartUs = startTimeUs;
		this.displayEndUs = endTimeUs;
	}

	
	
	/**
	 * Goes straight to the underlying player and leaves the playing and paused flags unchanged, so
	 * drawFrame's pause and resume logic does not see it.
	 */
	public void setPlayerPause(boolean pause){
		if (videoPlayer != null)
		{
			if(pause){
			videoPlayer.getPlayer().pause();
			}else{
				videoPlayer.getPlayer().start();
			}
		}
	}
	
	@Override
	public void setTAG(String tag)
	{
		// The tag is also passed to the player when one exists.
		super.setTAG(tag);
		if (videoPlayer != null)
		{
			videoPlayer.setTag(tag);
		}
	}
}
