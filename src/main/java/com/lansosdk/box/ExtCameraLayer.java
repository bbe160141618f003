/*
 * Shows the live camera preview as a layer. initEffect opens the camera through CameraInstance and
 * creates a CameraController2 for exposure, zoom, focus and torch. It then sets an orthographic
 * projection and the layer size, and only after that sets frameReady, which onUpdate waits on.
 * Each frame, drawFrame takes the camera texture, runs it through the effect renderer and passes
 * it to the sub-layer manager; onDraw then draws the transformed quad and renders the sub-layers.
 * The public camera controls take controllerLock and do nothing while the controller is null, that
 * is, before initEffect or after release.
 */
package com.lansosdk.box;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongFilter;

public class ExtCameraLayer extends Layer {
    private CameraInstance cameraSource;
    /**
     * Guards the frameReady hand-off between initEffect and onUpdate.
     */
    private Object frameLock = new Object();
    private final QuadVertices oesTexture = new QuadVertices(GlConstants.EXTERNAL);
    private volatile boolean frameReady = false;
    private int frameCount = 0;
    private LanSongFilter filter = null;
    private CameraController2 cameraController = null;
    /**
     * Every public camera control takes this lock, so it sees either no controller or a fully
     * configured one; changeCamera and release replace or clear the controller under it.
     */
    private Object controllerLock = new Object();
    /**
     * When set before initEffect, the effect renderer takes a fixed 1280x720 input instead of half
     * the canvas size.
     */
    private boolean useHighResolution = false;
    private float[] projectionMatrix = new float[16];
    private boolean paused = false;
    /**
     * Sub-layers drawn from the camera texture; created in the constructor and cleared in release.
     */
    private LayerManager3 subLayerManager;
    private final Context context;
    private boolean frontFacing;

    public ExtCameraLayer(Context context, boolean frontFacing, int width, int height,
                          LanSongFilter filter, DrawPadUpdateMode mode) {
        super(width, height, null, mode);
        this.filter = filter;
        this.context = context;
        this.frontFacing = frontFacing;

        transform = new SpriteTransform(oesTexture);
        subLayerManager = new LayerManager3(width, height, 2);
    }
    /**
     *判断是否支持后置摄像头
     */
    public static boolean isSupportBackCamera() {
        try {
        	   Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            int numCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * 判断是否支持前置摄像头
     */
    public static boolean isSupportFrontCamera() {
        try {
        	   Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            int numCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected final void setUseHighResolution(boolean use) {
        useHighResolution = use;
    }

    /**
     * Needs cameraSource from initEffect; before that, this call throws a NullPointerException.
     */
    protected final boolean isCameraReady() {
        return cameraSource.hasFrames();
    }
    /**
     * 调高美颜.
     */
    public void adjustBeautyHigh(){
        synchronized (controllerLock) {
            if(cameraController != null){
            	cameraController.increaseExposureLimited();
            }
        }
    }
    /**
     * 调低美颜
     */
    public void adjustBeautyLow(){
        synchronized (controllerLock) {
            if(cameraController != null){
            	cameraController.decreaseExposureLimited();
            }
        }
    }
    /**
     * 调高曝光值
     */
    public void adjustExposureHigh(){
        synchronized (controllerLock) {
            if(cameraController != null){
                cameraController.increaseExposure();
            }
        }
    }
    /**
     * 调低曝光值
     */
    public void adjustExposureLow(){
        synchronized (controllerLock) {
            if(cameraController != null){
            	cameraController.decreaseExposure();
            }
        }
    }

    @Override
    protected final int initEffect() {
        super.initEffect();
        cameraSource = new CameraInstance();
        cameraSource.init(this.context, canvasWidth, canvasHeight, frontFacing);
        cameraSource.startPreview();
        
        switchFilterTo(filter);

        synchronized (controllerLock) {
        		// The controller binds to the Camera object opened just above, so it must be
        		// created after the camera exists; changeCamera rebuilds it for the same reason.
        		cameraController = new CameraController2(this.context, cameraSource.getCamera(),cameraSource.isFrontCamera());
        		cameraController.configureOrientation(canvasWidth, canvasHeight);
        }

        // The projection maps canvas pixels to clip space with the origin at the bottom left, so
        // translations are given in canvas pixels.
        Matrix.orthoM(projectionMatrix, 0, 0f, canvasWidth, 0, canvasHeight, -1f, 1f);
        // Centres the layer and sizes it to half the canvas: a 720x1280 canvas gives a 360x640
        // quad centred at (360, 640).
        transform.setTranslation(canvasWidth / 2f, canvasHeight / 2f);
        layerWidth = canvasWidth / 2;
        layerHeight = canvasHeight / 2;
        transform.setScale(layerWidth, layerHeight);
        super.initEffect();
        transform.setFlip(true, true);

        subLayerManager.setViewSize(layerWidth, layerHeight);

        int w, h;
        // High-resolution mode feeds the effect renderer 1280x720; otherwise it gets half the
        // canvas, matching the quad size above.
        if (useHighResolution) {
            w = 1280;
            h = 720;
        } else {
            w = canvasWidth / 2;
            h = canvasHeight / 2;
        }
        effectRenderer.setInputSize(w, h);

        // Set last, after the camera, controller and renderer exist, so onUpdate does not let
        // drawing start before initEffect has finished.
        synchronized (frameLock) {
            // Notify that camera preview has started.
            frameReady = true;
            frameLock.notify();
        }

        return 0;
    }

    @Override
    protected final void drawFrame() {
        // The camera texture is used twice: as the effect input and as the shared source for the
        // sub-layers.
        final int textureId = cameraSource.drawFrame();
        applyEffects(textureId);
        subLayerManager.drawLayers(textureId, getDrawValue());

    }
    /**
     * 切换前置摄像头(<--->)后置摄像头
     */
    public void changeCamera(){
    	
        // Drops the old controller before switching so no control call reaches the camera being
        // replaced. It then builds a new controller for the new camera with the same orientation
        // setup. When cameraSource is null, the controller is only cleared.
        synchronized (controllerLock) {
        		if (cameraController != null) {
                cameraController = null;
        		}
        		if (cameraSource != null) {
        			cameraSource.switchCamera();
        			cameraController = new CameraController2(this.context, cameraSource.getCamera(),
        					cameraSource.isFrontCamera());
        			cameraController.configureOrientation(canvasWidth, canvasHeight);
                }
        }
    }
    /**
     * 切换打开/关闭闪光灯
     */
    public void changeFlash(){
        synchronized (controllerLock) {
            if(cameraController != null){
            	cameraController.toggleTorch();
            }
        }
    }

    @Override
    protected final void onDraw() {
        // The main quad is skipped outside the display time, while the sub-layers still render.
        if (isVisibleAt()) {
            transform.drawTexture(effectRenderer, projectionMatrix, getDrawValue());
        }
        subLayerManager.renderLayers();
    }

    /**
     * Forwards the view coordinates to the controller's focusAt; ignored when no controller
     * exists.
     */
    public void doFocus(int mX, int mY) {
        synchronized (controllerLock) {
        		if(cameraController != null) {
            	cameraController.focusAt(mX, mY);		
        		}
        }

    }

    @Override
    protected final void release() {
        super.release();

        // Releases the camera, drops the controller and recycles the sub-layers under the lock, so
        // later control calls find everything null and return their defaults.
        synchronized (controllerLock) {
        		if (cameraSource != null) {
              cameraSource.release();
              cameraSource = null;
        		}
        		if (cameraController != null) {
        			cameraController = null;
        		}
        		
        		if(subLayerManager != null) {
         		subLayerManager.recycleLayers();         
        			subLayerManager = null;
        		}
        }

        LSOLog.d("ExtCameraLayer  released...");
    }

    @Override
    protected final boolean onUpdate() {
        // Until preparation has set frameReady, waits up to 1000 ms for it. The result is true once
        // frameReady is set. On a timeout or an interrupt it returns false, and the interrupt is
        // not rethrown.
        synchronized (frameLock) {
            if (!frameReady) {
                try {
                    frameLock.wait(1000);
                } catch (InterruptedException e) {
                    // Ignore.
                }
            }
        }
        return frameReady;
    }

    /**
     * 判断是否支持闪光灯模式
     */
    public boolean flashEnable(){
        synchronized (controllerLock) {
            if(cameraController != null){
               return cameraController.hasFlash();
            }else{
                return false;
            }
        }
    }

    @Override
    protected final void onStop() {
        // Releases the camera but keeps the reference, unlike release, which also clears it.
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    /**
     * Null before initEffect and after release.
     */
    public Camera getCamera() {
        synchronized (controllerLock) {
            return  cameraSource != null ?  cameraSource.getCamera() : null;
        }
    }

    /**
     * Returns 0 when no controller exists; getMinExposure and getZoom do the same.
     */
    public int getMaxExposure() {
        synchronized (controllerLock) {
            return (cameraController != null) ?  cameraController.getMaxExposure() : 0;
        }
    }

    public int getMinExposure() {
        synchronized (controllerLock) {
            return (cameraController != null) ?  cameraController.getMinExposure() : 0;
        }
    }

    /**
     * Read without controllerLock; 0 when the camera has not been opened or has been released.
     */
    public int getPreviewHeight() {
        return (cameraSource != null) ? cameraSource.previewHeight : 0;
    }

    public int getPreviewWidth() {
        return (cameraSource != null) ? cameraSource.previewWidth : 0;
    }

    public int getZoom() {
        synchronized (controllerLock) {
            return (cameraController != null) ? cameraController.getZoom() : 0;
        }
    }

    @Override
    protected final boolean canUpdate() {
        return true;
    }

    @Override
    protected final boolean canDraw() {
        return false;
    }

    /**
     * 是否打开闪光灯
     */
    public boolean isFlashEnable() {
        synchronized (controllerLock) {
            return (cameraController != null) &&  cameraController.hasFlash();
        }
    }
    /**
     * 判断是否是前置摄像头
     */
    public boolean isFront() {
        return (cameraSource != null) && cameraSource.isFrontCamera();
    }
    /**
     * 是否是预览状态.
     */
    public boolean isPreviewing() {
        return (cameraSource != null) && cameraSource.isPreviewStarted();
    }

    public boolean isZoomSupported() {
        synchronized (controllerLock) {
            return (cameraController != null) && cameraController.supportsZoom();
        }
    }

    @Override
    protected final void prepareTransform() {
        paused = true;
    }

    @Override
    protected final void finishTransform() {
        paused = false;
    }

    @Override
    protected final void onReset() {
        super.onReset();
        if (subLayerManager != null) {
        		subLayerManager.updateLayers();
        }
    }

    public void resetExposureValue() {
        synchronized (controllerLock) {
            if(cameraController != null){
            	cameraController.resetExposure();
            }
        }
    }

    public void setBeautyBrightness(int value) {
        synchronized (controllerLock) {
            if(cameraController != null){
            	cameraController.setExposureCompensation(value);
            }
        }
    }

    public void setExposureValue(int value) {
        synchronized (controllerLock) {
            if(cameraController != null){
            	cameraController.setExposureCompensation(value);
            }
        }
    }
    /**
     * Takes effect only after initEffect has created cameraSource; before that the listener is
     * dropped.
     */
    public void setOnEXTCameraOutDrawListener(OnEXTCameraOutDrawListener listener){
        if (cameraSource != null) {
            cameraSource.setDrawListener(listener);
        }
    }

    /**
     * Scales relative to the half-canvas size chosen in initEffect: a factor of 2 on a 360x640
     * layer gives 720x1280.
     */
    @Override
    public void setScale(float scale) {
        if (null != transform) {
            transform.setScale(layerWidth * scale, layerHeight * scale);
        }
    }

    @Override
    public void setScale(float x, float y) {
        if (null != transform) {
            transform.setScale(layerWidth * x, layerHeight * y);
        }
    }

    public void setZoom(int zoom) {
        synchronized (controllerLock) {
            if(cameraController != null){
            	cameraController.setZoom(zoom);
            }
        }
    }

    /**
     * False when no controller exists, as with the other controller queries.
     */
    public boolean supportFocus() {
        synchronized (controllerLock) {
            if(cameraController != null){
                return cameraController.supportsFocusArea();
            }else{
                return false;
            }
        }
    }


}
