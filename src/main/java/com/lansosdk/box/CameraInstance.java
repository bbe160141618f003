/*
 * Drives one camera through CameraHelper's shared static Camera and renders its preview into an
 * OffscreenTarget. init picks the facing, creates a GL texture with a SurfaceTexture whose frame
 * callback counts frames, opens the camera and builds the target; startPreview must follow to set
 * parameters and start frames. drawFrame latches the newest image, binds the target, lets an
 * OnEXTCameraOutDrawListener draw into it, and returns the target texture. switchCamera releases
 * and reopens with the other facing, setting switching so drawFrame skips updates meanwhile.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final  class CameraInstance {

	private SurfaceTexture surfaceTexture;

	private int textureId = -1;
	private boolean rotationValid = false;
	private CameraHelper cameraHelper;

	private int displayOrientation;  //显示的方向
	
	private boolean previewStarted = false;
	private Camera camera;
	private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
	
	private int viewWidth;    //输入的宽度
	private int viewHeight;
	protected int previewWidth;  //可能会和输入的不相同. 根据摄像头支持的大小设置
	protected int previewHeight;

	private Context context = null;
	/**
	 * Incremented by CameraFrameListener and reset to 0 by startPreview, so hasFrames counts
	 * frames since the last preview start.
	 */
	int frameCount = 0;

	private OffscreenTarget renderer = null;
	private int previewFps = 15;

	private boolean switching = false;
	private OnEXTCameraOutDrawListener  drawListener=null;
	
	/**
	 * 打开摄像头, 创建纹理和离屏渲染目标
	 * @param ctx
	 * @param width
	 * @param height
	 * @param frontCamera
	 */
	final void init(Context ctx,int width, int height, boolean frontCamera) {
		
		this.context = ctx;
		this.viewWidth = width;
		this.viewHeight = height;
		// The back camera is used when front is not asked for or not supported.
		if (!frontCamera || !CameraLayer.isSupportFrontCamera()) {//如果没有前置摄像头
			cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
		}else{
			cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		cameraHelper = new CameraHelper();
		displayOrientation = CameraHelper.getCameraOrientation(context,cameraFacing);
			
		if (displayOrientation > 0) {
			rotationValid = true;
		}

		textureId = GlApi.createTexture();
		surfaceTexture = new SurfaceTexture(textureId);
		surfaceTexture.setOnFrameAvailableListener(new CameraFrameListener(this));
		
		// Opened only if this instance holds none; CameraHelper.openCamera itself releases any
		// camera it held.
		if(camera==null){
			camera = CameraHelper.openCamera(cameraFacing);
		}

		// The target uses the requested size, which can differ from the preview size chosen later.
		renderer = new OffscreenTarget(viewWidth, viewHeight); // 使用指定的大小

	}
	
	public final  void  setDrawListener(OnEXTCameraOutDrawListener listener){
		this.drawListener=listener;
	}

	/**
	 * 当前是否已经启动
	 * @return
	 */
	final boolean isPreviewStarted() {
		return previewStarted;
	}

	/**
	 * 当前是否收到摄像头数据
	 * @return
	 */
	final protected boolean hasFrames() {
		return (frameCount > 10);  //收到的帧数
	}

	/**
	 * 开始渲染画面
	 * @return
	 */
	final protected int drawFrame() {

		// While switching, the returned texture keeps whatever the target held from the last drawn
		// frame.
		if (!switching) {  //如果正在切换;则本帧不绘制
			surfaceTexture.updateTexImage();
			surfaceTexture.getTransformMatrix(transformMatrix);

			renderer.bindAndClear();
			
			if(this.drawListener!=null){
				drawListener.onDrawFrame(this.textureId, transformMatrix,this.previewWidth,this.previewHeight);
			}
			// Rebinds the default framebuffer so the caller's later drawing does not land in the
			// offscreen target.
			GlApi.bindFramebuffer(0);
		}
		
		return renderer.getTexture();
	}
	
	final void release() {
		// The camera is released before the listener is told, and the target is released last.
		releaseCamera();
		if(this.drawListener!=null){    //通知图层摄像头释放图层了.
			drawListener.onReleaseFrame();  
		}
		if (renderer != null) {
			renderer.release();
			renderer = null;
		}
	}

	final Camera getCamera() {
		return camera;
	}

	/**
	 * 是否是前置摄像头
	 * @return
	 */
	final boolean isFrontCamera() {
		// Any facing other than back counts as front.
		return cameraFacing != Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	/**
	 * 切换摄像头
	 */
	final void switchCamera() {
		if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK){  //当前是后置.
			// From back, a switch happens only if a front camera is supported; from front it
			// always goes to back.
			if (CameraLayer.isSupportFrontCamera()) {
				cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
				restartCamera();
			} else {
				Log.w("T", "change no work.");
			}
		}else{
			cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
			restartCamera();
		}
	}
	

	final private void releaseCamera() {
		// The actual Camera is released through CameraHelper; only this instance's reference is
		// cleared here.
		if (camera != null) {
			CameraHelper.releaseCamera();
			camera = null;
			Log.i("CMI", "CameraInstance  released...");
			previewStarted = false;
		}
	}

	final private void restartCamera() {
		// drawFrame checks this flag and skips updateTexImage until the restart finishes.
		switching = true; //切换状态.

		releaseCamera();
		
		displayOrientation = CameraHelper.getCameraOrientation(this.context,cameraFacing);
		if(camera==null){
			camera = CameraHelper.openCamera(cameraFacing);
		}
		
		startPreview();
		switching = false;
	}

	private float[] transformMatrix = new float[16];

	final void startPreview() {
		if (camera == null)
			return;
		
		Camera.Parameters params;
		try {
			params = camera.getParameters();
			List<String> focusModes = params.getSupportedFocusModes();
			// Continuous picture focus is set only if the device lists it.
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			if (previewFps > 0)  //设置FPS
				params.setPreviewFrameRate(previewFps);
			

			String sizeMessage="not set camera preview size..";
			// 1280x720 is requested only when listed; otherwise the camera keeps its default
			// preview size, read back below.
			if(supports720p(params)){
				params.setPreviewSize(1280, 720);
				surfaceTexture.setDefaultBufferSize(1280, 720); 
				
				previewWidth=1280;
				previewHeight=720;
				sizeMessage="SET camera is 1280x720";
			}
			
			LSOLog.e(sizeMessage);
			camera.setParameters(params);
			camera.setDisplayOrientation(displayOrientation);
			camera.setPreviewTexture(surfaceTexture); 
			// Starting through CameraHelper keeps its preview flag in step with the camera.
			CameraHelper.startCameraPreview();
			
			//读取摄像头实际使用的预览大小.
			Camera.Size  size=camera.getParameters().getPreviewSize();
			previewWidth=size.width;
			previewHeight=size.height;
			
			frameCount = 0;
			previewStarted = true;

		} catch (IOException e) {
			e.printStackTrace();
			// Only IOException, from setPreviewTexture, is caught; previewStarted stays false
			// then.
			previewStarted = false;
		}

	}
	
	
	 /**
	  * Exact match on 1280x720 only; a null or empty size list gives false.
	  */
	 private static boolean supports720p(Camera.Parameters cameraParams) {
	       List<Camera.Size>  list=cameraParams.getSupportedPreviewSizes();  //得到所有支持的;
	       if (list != null && !list.isEmpty()) {
			    Iterator<Camera.Size> itr = list.iterator();
			    while (itr.hasNext()) {
					Camera.Size size = itr.next();
					if (size.width == 1280 && size.height == 720) {
					   return true;
					}
			  }
		   }
		return false;
	 }

	
}
