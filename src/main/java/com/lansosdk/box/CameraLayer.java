/*
 * Shows the camera preview as a layer of the pad. initEffect opens the camera at the layer size
 * and starts its preview, builds a pixel projection over the pad and centres the quad on the pad;
 * the quad is pad-sized when configure asked for full screen, layer-sized otherwise. Each frame,
 * canUpdate holds drawing back until the camera has frames, drawFrame runs the camera texture
 * through applyEffects, and onDraw draws the result when visible. configure must come before
 * initEffect, since fullScreen is read only there.
 */
package com.lansosdk.box;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * The camera preview as a layer of the pad, through a {@link CameraInstance}.
 */
public class CameraLayer extends Layer {
	private final QuadVertices quad = new QuadVertices(GlConstants.DEFAULT);
	private final float[] projection = new float[16];
	private final Context context;
	private final boolean frontCamera;
	private final CameraInstance camera = new CameraInstance();
	/**
	 * Read only in initEffect, so a later configure call does not change the quad's size.
	 */
	private boolean fullScreen = false;

	public CameraLayer(Context context, boolean frontCamera, int width, int height, LanSongFilter filter,
			DrawPadUpdateMode mode) {
		super(width, height, filter, mode);
		this.context = context;
		this.frontCamera = frontCamera;
		layerWidth = width;
		layerHeight = height;
		transform = new SpriteTransform(quad);
	}

	/** Whether the device has a front camera. */
	public static boolean isSupportFrontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return true;
			}
		}
		return false;
	}

	/** Whether the preview fills the pad; the camera keeps its own frame rate. */
	public void configure(int frameRate, boolean fullScreen) {
		// frameRate is not used.
		this.fullScreen = fullScreen;
	}

	public boolean isPreviewing() {
		return camera.isPreviewStarted();
	}

	@Override
	protected int initEffect() {
		super.initEffect();
		camera.init(context, layerWidth, layerHeight, frontCamera);
		camera.startPreview();
		// Maps pad pixels to clip space with the origin at the bottom-left: for a 720x1280 pad, x
		// runs 0..720 and y 0..1280.
		Matrix.orthoM(projection, 0, 0, padWidth, 0, padHeight, -1, 1);
		transform.setTranslation(padWidth / 2.0f, padHeight / 2.0f);
		// For a 720x1280 pad and a 480x640 layer without full screen, a 480x640 quad is centred at
		// (360, 640).
		transform.setScale(fullScreen ? padWidth : layerWidth, fullScreen ? padHeight : layerHeight);
		setCanvasSize(layerWidth, layerHeight);
		return 0;
	}

	/** Whether the camera has sent frames since its preview started. */
	@Override
	protected boolean canUpdate() {
		return camera.hasFrames();
	}

	@Override
	protected void drawFrame() {
		applyEffects(camera.drawFrame());
		super.drawFrame();
	}

	@Override
	protected void onDraw() {
		if (isVisibleAt()) {
			transform.drawTexture(effectRenderer, projection, getDrawValue());
		}
	}

	@Override
	protected boolean onUpdate() {
		return true;
	}

	@Override
	protected void release() {
		super.release();
		camera.release();
	}
}
