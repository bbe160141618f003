/*
 * Drives an Android camera preview and turns each preview frame into a GL texture. openCamera
 * chooses a preview size, builds a YuvTextureRenderer and an FBO of that size, and starts the
 * preview with this object as the frame callback. Each onPreviewFrame call copies the frame into
 * rawFrame and queues a PreviewFrameTask when the queue is empty. A caller of runPendingTasks runs
 * that task, which uploads the luma and chroma planes to the renderer; drawFrame then renders them
 * into the FBO and returns its texture. switchCamera, restartCamera and release rebuild or tear
 * down the camera, and frameCounter tells callers how far the preview has come.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public  final class CameraInstance2  implements Camera.PreviewCallback{

	 private final Object lock = new Object();

	private  Context context;
	/**
	 * release deletes a GL texture only when this is not -1, then resets it to -1.
	 */
	private   int textureId = -1;
	private   SurfaceTexture surfaceTexture = null;

	/**
	 * BACK is 0 and FRONT is 1 in Camera.CameraInfo, which is why switchCamera compares with and
	 * assigns the plain numbers.
	 */
	private   int cameraFacing =Camera.CameraInfo.CAMERA_FACING_BACK;
	private   int frameRate = 25;
	private   boolean previewing=false;
	/**
	 * Sensor orientation for the current facing; configureParameters only checks whether it is 0
	 * when choosing the renderer rotation.
	 */
	private   int cameraRotation;
	
	/**
	 * Offscreen target that drawFrame renders into; its size follows previewWidth x previewHeight.
	 */
	private   RenderTargetTexture frameBuffer=null;
	/**
	 * Rebuilt by every configureParameters call for the chosen size and rotation; PreviewFrameTask
	 * uploads planes into it and drawFrame draws it.
	 */
	YuvTextureRenderer frameProcessor ;
	
	/**
	 * Filled from HardwareCheck.refreshCpuLevel in openCamera; chooseBestPreviewSize only tests it
	 * for >= 0 before trying 1920x1088.
	 */
	private   int maxTextureSize=0;  //根据设备而定
	private    Camera  camera;

	/**
	 * Queue of Runnables guarded by its own monitor; onPreviewFrame adds a task only when the
	 * queue looks empty, so it normally holds at most one.
	 */
	private final Queue pendingTasks;
	private   Thread thread = null;

	/**
	 * True from restartCamera until the next preview frame arrives; meanwhile drawFrame skips
	 * drawing and returns the FBO's existing texture.
	 */
	private   boolean restarting = false;
	
	/**
	 * Preview frames since the last start, capped at 50; isPreviewStarted and isPreviewReady
	 * compare it against 5 and 10.
	 */
	private   int frameCounter = 0;

	/**
	 * Requested size from openCamera; either orientation works because chooseBestPreviewSize sorts
	 * the two sides.
	 */
	private int desiredWidth;
	private int desiredHeight;

	
	/**
	 * Chosen preview size; PreviewFrameTask uses width*height as the offset of the chroma plane in
	 * rawFrame.
	 */
	protected  int previewWidth;
	protected  int previewHeight;
	
	private final FloatBuffer vertexBuffer;
	private final FloatBuffer textureBuffer;
	/**
	 * The four corners of clip space, two floats each, covering the whole viewport.
	 */
	private  static float[] vertexCoords = {
			-1.0f, -1.0f,
			1.0f, -1.0f,
			-1.0f, 1.0f,
			1.0f, 1.0f,
	};
	public CameraInstance2(Context context,boolean useFrontCamera) {
		this.context=context;
		pendingTasks = new LinkedList();
		// Eight floats at 4 bytes each give a 32-byte direct buffer in native byte order.
		vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) vertexBuffer.put(vertexCoords)).position(0);
		
		textureBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		// The front camera is used only when it is both requested and reported as supported;
		// otherwise the back camera is used.
		if(useFrontCamera && CameraLayer.isSupportFrontCamera())
			 cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		else
			 cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
		cameraRotation=CameraHelper.getCameraOrientation( this.context,  cameraFacing);
		
		// A freshly generated GL texture name backs the SurfaceTexture that startPreview later
		// hands to the camera.
		int[] textures = new int[1];
		GlApi.genTextures(1, textures, 0);
		surfaceTexture = new SurfaceTexture(textures[0]);
		surfaceTexture.setOnFrameAvailableListener(new FrameAvailableListener(this));
	}
	/**
	 * 设置默认参数
	 */
	private Camera.Parameters configureParameters(int frameRate,int cameraType) {
		// Opens the camera when it is null, as it is after restartCamera's releaseCamera, so a
		// restart gets a fresh camera with the new facing.
		if (camera == null) {
			camera = CameraHelper.openCamera(cameraType);
		}
		Camera.Parameters parameters = camera.getParameters();
		
		// focus mode setting
		List focusModes = parameters.getSupportedFocusModes();
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		// A rate of 0 or below, or one not in the supported list, becomes 25; only this local
		// changes, and the frameRate field keeps the requested value.
		if (frameRate <= 0 ||
				!supportsFrameRate(parameters, frameRate)) {
			frameRate = 25;
		}
		parameters.setPreviewFrameRate(frameRate);
		
		Camera.Size size=chooseBestPreviewSize(parameters);
		// When no usable size is found, the previous preview size and renderer are kept.
		if ( size!=null && (size.width>0 && size.height >0)) {
			
			this.previewWidth=size.width;
			this.previewHeight=size.height;
			
			parameters.setPreviewSize(size.width, size.height);
			
			// Rotation and mirroring for the renderer: orientation 0 gives 0 for both cameras;
			// otherwise the back camera gets 90 and the front 270, and the front camera is always
			// mirrored. For example, a back camera with orientation 90 gets (90, false).
			if(this.cameraRotation==0)
			{
				if (cameraType==Camera.CameraInfo.CAMERA_FACING_BACK) {
					frameProcessor=new YuvTextureRenderer(this.context, size.width, size.height,0,false);
				}else{
					frameProcessor=new YuvTextureRenderer(this.context, size.width, size.height,0,true);
				}
			}else{
				if (cameraType==Camera.CameraInfo.CAMERA_FACING_BACK) {
					frameProcessor=new YuvTextureRenderer(this.context, size.width, size.height,90,false);
				}else{
					frameProcessor=new YuvTextureRenderer(this.context, size.width, size.height,270,true);
				}
			}
		}
		return parameters;
	}
	/**
	 * 开始预览
	 */
	private void startPreview(Camera.Parameters parameters) throws IOException{

		// Parameters, preview texture and callback are all set before the preview starts, so the
		// first frame already has the chosen size and reaches onPreviewFrame.
		camera.setParameters(parameters);
		camera.setPreviewTexture(surfaceTexture);
		camera.setPreviewCallback(this);
		CameraHelper.startCameraPreview();
		previewing = true;
		// Resetting the count makes isPreviewStarted and isPreviewReady false again until new
		// frames arrive.
		frameCounter = 0;
		
		// Planes from an earlier session are blanked: luma to 0 and chroma to -128, which as an
		// unsigned byte is 128, the neutral chroma value, so an upload before the next frame shows
		// black.
		if(this.yPlane!=null && this.yPlane.length>0){
			for(int i=0;i<this.yPlane.length;i++){
				this.yPlane[i]=0;
			}
		}
		if(this.uvPlane!=null && this.uvPlane.length>0){
			for(int i=0;i<this.uvPlane.length;i++){
				this.uvPlane[i]= -128;
			}
		}
	}
	
	private static boolean supportsFrameRate(Camera.Parameters parameters,
			int targetFrameRate) {
		// The int is boxed to Integer, so contains matches the listed rates by value.
		List frameRates = parameters.getSupportedPreviewFrameRates();
		return frameRates.contains(targetFrameRate);
	}
	
	/**
	 * Sizes come from the supported preview sizes, matched against the desired size normalized so
	 * shortSide <= longSide. Preference order: 1280x720 for targets of at least 720p; then
	 * 1920x1088 when longSide >= 1080; then the last exact-ratio size not wider than longSide;
	 * then the first size that fits; then the smallest size. Any result at or below 720p area is
	 * finally raised to 1280x720 if that size is listed.
	 */
	private Camera.Size chooseBestPreviewSize(Camera.Parameters parameters) {

		// Example: desired 720x1280 becomes shortSide 720 and longSide 1280; the area 921600
		// reaches the 720p threshold, so 1280x720 is tried first.
		int shortSide = desiredHeight;
		int longSide = desiredWidth;
		if (shortSide > longSide) {
			int temp = shortSide;
			shortSide = longSide;
			longSide = temp;
		}

		Camera.Size previewSize = null;
		List supportedPictureSizes = parameters.getSupportedPreviewSizes();
		if (supportedPictureSizes != null && !supportedPictureSizes.isEmpty()) {

			float screenRatio = (float) shortSide / (float) longSide;

			if (shortSide * longSide >= 720 * 1280) {
				for (Object pictureSize : supportedPictureSizes) {
					Camera.Size candidate = (Camera.Size) pictureSize;
					if (candidate.width == 1280 && candidate.height == 720) {
						previewSize = candidate;
						break;
					}
				}
				if (previewSize == null && maxTextureSize >= 0 && longSide >= 1080) {
					for (Object pictureSize : supportedPictureSizes) {
						Camera.Size candidate = (Camera.Size) pictureSize;
						if (candidate.width == 1920 && candidate.height == 1088) {
							previewSize = candidate;
							break;
						}
					}
				}
			}

			if (previewSize == null) {
				for (Object pictureSize : supportedPictureSizes) {
					Camera.Size candidate = (Camera.Size) pictureSize;
					// Exact float comparison: 640x480 gives 0.75 and matches a desired 480x640,
					// but a ratio that differs only by rounding does not. There is no break, so
					// the last matching size in list order wins.
					float r = (float) candidate.height / candidate.width;
					if (r == screenRatio && longSide >= candidate.width) {
						previewSize = candidate;
					}
				}
			}

			if (previewSize == null) {
				for (Object pictureSize : supportedPictureSizes) {
					Camera.Size candidate = (Camera.Size) pictureSize;
					// Takes the first size, in list order, that fits inside the desired box.
					if (candidate.width <= longSide && candidate.height <= shortSide) {
						previewSize = candidate;
						break;
					}
				}
			}

			// Takes the size with the smallest area in the list.
			if (previewSize == null) {
				for (Object pictureSize : supportedPictureSizes) {
					Camera.Size candidate = (Camera.Size) pictureSize;
					if (previewSize == null
							|| candidate.width * candidate.height < previewSize.width * previewSize.height) {
						previewSize = candidate;
					}
				}
			}

			// Example: a pick of 640x480 has area 307200, which is not above 921600, so it is
			// swapped for 1280x720 when the camera lists that size.
			if (previewSize.width * previewSize.height <= 720 * 1280) {
				for (Object pictureSize : supportedPictureSizes) {
					Camera.Size candidate = (Camera.Size) pictureSize;
					if (candidate.width == 1280 && candidate.height == 720) {
						previewSize = candidate;
						LSOLog.d("force camera size is 720P.");
						break;
					}
				}
			}
		}

		LSOLog.d("get camera use size:" + previewSize.width + " x " + previewSize.height
				+ " desiredHeight " + shortSide + " desiredWidth" + longSide + " model:" + Build.MODEL);
		return previewSize;
	}

	/**
	 * 重新启动camera和预览.
	 */
	private void restartCamera() {
		// The flag makes drawFrame reuse the old texture until the new camera delivers a frame.
		// Clearing the queue drops any task that still refers to the released camera.
		restarting = true;
		clearPendingTasks();
		releaseCamera();

		textureId = -1;

		// Orientation is read again because switchCamera may have changed the facing.
		cameraRotation=CameraHelper.getCameraOrientation( this.context,  cameraFacing);
		try {
			int oldWidth = previewWidth;
			int oldHeight = previewHeight;
			Camera.Parameters parameters = configureParameters(this.frameRate, this.cameraFacing);
			// The FBO is rebuilt only when the new camera picked a different preview size; it is
			// null before openCamera, so a restart never creates the first one.
			if (frameBuffer != null && (previewWidth != oldWidth || previewHeight != oldHeight)) {
				frameBuffer.release();
				frameBuffer = new RenderTargetTexture(previewWidth, previewHeight);
			}
			startPreview(parameters);
		} catch (Exception e) {
			// A failure here is only printed; previewing then stays false, as releaseCamera left
			// it.
			e.printStackTrace();
		}
	}
	/**
	 * 释放camera资源.
	 */
	private void releaseCamera(){
		// Nulling the field makes the next configureParameters open a camera again.
		if(camera!=null){
			CameraHelper.releaseCamera();
			camera=null;
			LSOLog.d("CameraInstance  released...");
		}
		previewing=false;
	}


	private void clearPendingTasks() {
		synchronized (pendingTasks) {
			pendingTasks.clear();
		}
	}
	/**
	 * 开启camera.
	 */
	protected final void openCamera(int desiredWidth,int desiredHeight,int frameRate)
	{
		// Desired size and frame rate are kept in fields so restartCamera can reuse them.
		this.desiredWidth=desiredWidth;
		this.desiredHeight=desiredHeight;
		
		this.maxTextureSize=HardwareCheck.refreshCpuLevel();
		this.frameRate=frameRate;
		
		camera=CameraHelper.openCamera(this.cameraFacing);
		try {
			Camera.Parameters parameters=configureParameters(this.frameRate, this.cameraFacing);
			
			// Must follow configureParameters, which sets previewWidth/previewHeight.
			// restartCamera rebuilds frameBuffer only when the preview size changes.
			frameBuffer=new RenderTargetTexture(previewWidth, previewHeight);
			
			LSOLog.d("fbo set size is :"+previewWidth+" x "+previewHeight);

			
			startPreview(parameters);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	final protected  boolean isFrontCamera(){
		// Any facing other than the back camera counts as front.
		return cameraFacing != Camera.CameraInfo.CAMERA_FACING_BACK;
	}	
	
	public final boolean isPreviewing() {
		return previewing;
	}

	final protected boolean isPreviewReady() {
		// frameCounter is capped at 50 and reset only by startPreview and release, so once this is
		// true it stays true until then.
		return frameCounter > 10;
	}

	
	final protected boolean isPreviewStarted() {
		return frameCounter > 5;
	}

	/**
	 * 执行task.
	 */
	final protected void runPendingTasks() {
		// All queued tasks run on the calling thread while the queue's monitor is held, so an add
		// in onPreviewFrame waits until they finish.
		synchronized (pendingTasks) {
			while (!pendingTasks.isEmpty()) {
				Runnable runnable = (Runnable) pendingTasks.poll();
				runnable.run();
			}
		}
	}
	/**
	 * 获取已经画到FBO上的纹理.
	 */
	final protected int drawFrame(){
		
		// Requires openCamera to have created frameBuffer and frameProcessor. While a restart is
		// in progress, only the existing texture is returned, without drawing.
		if(restarting==false){
			frameBuffer.drawToTexture();
			frameProcessor.draw();
			
			GlApi.activateTextureUnit(0);
		}
		return frameBuffer.getTexture();
	}

	/**
	 * 切换前后摄像头.
	 */
	final  void switchCamera(){
		// 0 is the back camera and 1 the front. Switching to the front camera happens only when it
		// is supported; otherwise the facing is left unchanged.
		if (cameraFacing==0) {
			if(CameraLayer.isSupportFrontCamera()){
				cameraFacing=1;
				restartCamera();	
			}else{
				LSOLog.w("not support front camera. no work");
			}
		}else{
			cameraFacing=0;
			restartCamera();
		}
	}
	final protected Camera getCamera(){
		return camera;
	}
	/**
	 * 释放资源.
	 */
	final protected  void release(){
		// Queued tasks are dropped before the camera is released, then the FBO is freed; resetting
		// the counter makes the readiness checks false.
		clearPendingTasks();
		releaseCamera();
		if(frameBuffer!=null){
			frameBuffer.release();
			frameBuffer=null;
		}
		if(textureId!=-1){
			GlApi.deleteTextures(1, new int[]{textureId});
		}
		textureId=-1;
		
		frameCounter=0;
	}

	  /**
	   * Luma and chroma buffers, sized in onPreviewFrame and filled by PreviewFrameTask from
	   * rawFrame, which holds the latest full frame.
	   */
	  byte[] yPlane;
	  byte[] uvPlane;
	  byte[] rawFrame = null;

	@Override
	public final void onPreviewFrame(byte[] data, Camera camera) {
		
	    // Capping at 50 keeps the counter from growing without bound while leaving both readiness
	    // thresholds passed.
	    frameCounter++;
		if (frameCounter > 50) {
			frameCounter = 50;
		}
		
	    // The first frame from a restarted camera ends the restart, so drawFrame draws again.
	    this.restarting = false;
	    
	    int width, height;
	    
	    try{
	    	// The size is read from the live camera; if getParameters throws, the fields set by
	    	// configureParameters are used instead.
	    	Camera.Size size=camera.getParameters().getPreviewSize();
	    	width=size.width;
	    	height=size.height;
	    }catch (Exception e) {
			e.printStackTrace();
			width=this.previewWidth;
			height=this.previewHeight;
		}
	    
	   // Example: 1280x720 gives curlen 921600 luma bytes and rawlen 1382400, which is luma plus a
	   // half-size chroma plane of 460800 bytes.
	   int curlen=width*height;
	   int rawlen=width*height*3/2;
	   synchronized (this) {
		   // rawFrame is reallocated whenever the frame size changes, and filled under this
		   // object's lock.
		   if (rawFrame == null || rawFrame.length != rawlen) {
			   rawFrame = new byte[rawlen];
			}
			EncodeUtil.safeArrayCopy(data,0,rawFrame,0,rawlen);
		}
	      
	      // The planes are reallocated when their size no longer matches; uvPlane is always half
	      // the length of yPlane.
	      if (yPlane == null || uvPlane==null || yPlane.length != curlen) {
	    	  yPlane = new byte[curlen];
	    	  uvPlane = new byte[curlen/2];
			}

	      // Frames shorter than rawlen are never queued. A task reads rawFrame when it runs, not
	      // when it is queued, so while one is waiting, later frames only refresh rawFrame and the
	      // waiting task uploads the newest copy.
	      if (data.length >= rawlen) {
	    	  if (pendingTasks.isEmpty()) {
	            PreviewFrameTask task = new PreviewFrameTask(this, camera, data);
	  			synchronized (pendingTasks) {
	  				pendingTasks.add(task);
	  			}
	    	  }
	      }
		
	}	
	
	
}
