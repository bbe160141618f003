/*
 * Wraps one of two camera back ends behind a single API, chosen in startCamera by the static
 * useExtCamera flag: CameraInstance with an offscreen GL target, or CameraInstance2 opened at the
 * set frame rate. Each query checks which back end exists and delegates, mostly returning false,
 * 0, -1 or null when none was started. drawFrame, switchCamera and release share one lock, so a
 * switch or release cannot run in the middle of drawing a frame.
 */
package com.lansosdk.box;

import android.content.Context;
import android.hardware.Camera;

public final class CameraController  {

	/**
	 * Static, so it affects every controller started afterwards; it is read only in startCamera.
	 */
	static public boolean useExtCamera=false;

	private int width;  //输出大小
	private int height;

	private final Context context;
	private boolean frontFacing =false; //默认是后置摄像头;  true表示前置摄像头;
	
	/**
	 * Used only by the CameraInstance2 path and only when startCamera runs, so set it before that
	 * call.
	 */
	private int  frameRate=25;
	
	private CameraInstance  extCamera;
	private CameraInstance2 cameraImpl;
	private Object lock =new Object();
	
	public CameraController(Context ctx, boolean frontCamera, int w,int h) {
		this.width=w;
		this.height=h;
		this.context=ctx;
		this.frontFacing =frontCamera;
	}
	
	/**
	 * Returns 0 in both branches.
	 */
	public final int startCamera() {
		if(useExtCamera){
			extCamera=new CameraInstance();
			extCamera.init(this.context,width, height, frontFacing);
			extCamera.startPreview();
		}else{
			LSOLog.d("LanSongCamera  use CameraImage");
			cameraImpl=new CameraInstance2(this.context,frontFacing);
			cameraImpl.openCamera(width,height,frameRate);
		}
		return 0;
	}
	
	public final void setFrameRate(int rate){
		this.frameRate=rate;
	}
	
	/**
	 * Has effect only on the CameraInstance path and only after startCamera created it.
	 */
	public final void setDrawListener(OnEXTCameraOutDrawListener listener){
		if(extCamera!=null)
			extCamera.setDrawListener(listener);
	}

	public final boolean hasFrames() {
		if(extCamera!=null){
			return extCamera.hasFrames();
		}else if(cameraImpl!=null){
			return cameraImpl.isPreviewReady();
		}else{
			return false;
		}
	}
	
	/**
	 * Returns the CameraInstance2 preview-started state, and true when that back end does not
	 * exist.
	 */
	public final boolean isDetached(){
		if(cameraImpl!=null){
			return cameraImpl.isPreviewStarted();
		}else
			return true;
	}
	
	/**
	 * 返回当前摄像头采集的画面的宽度
	 * @return
	 */
	final protected int getPreviewWidth() {
		// A single startCamera call creates only one back end, so the check order here does not
		// change the result.
		if(cameraImpl!=null){
			return cameraImpl.previewWidth;
		}else if(extCamera!=null){
			return extCamera.previewWidth;
		}
		return 0;
	}
	
	/**
	 * 返回当前摄像头采集的画面的高度
	 * @return
	 */
	final protected int getPreviewHeight() {
		if(cameraImpl!=null){
			return cameraImpl.previewHeight;
		}else if(extCamera!=null){
			return extCamera.previewHeight;
		}
		return 0;
	}
	
	public final int drawFrame() {
		synchronized(lock){
			if(cameraImpl!=null){
				// Tasks queued for the CameraInstance2 back end run on the calling thread before
				// the frame is drawn.
				cameraImpl.runPendingTasks();
				return cameraImpl.drawFrame();
			}else if(extCamera!=null){
				return extCamera.drawFrame();
			}else{
				return -1;
			}
		}
	}

	/**
	 * 摄像头是否打开即可.
	 * 
	 * 
	 */
	public final boolean isCameraReady() {
		if(cameraImpl!=null){
			return cameraImpl.isPreviewing();
		}else if(extCamera!=null){
			return extCamera.isPreviewStarted();
		}
		return false;
	}
	
	/**
	 * 当前摄像头是否是前置摄像头
	 * @return
	 */
	public final boolean isFrontCamera() {
		if(cameraImpl!=null){
			return cameraImpl.isFrontCamera();
		}else if(extCamera!=null){
			return extCamera.isFrontCamera();
		}else{
			return false;
		}
	}


	/**
	 * 返回当前的Camera对象;
	 * @return
	 */
	public final Camera getCamera(){
		if(cameraImpl!=null){
			return cameraImpl.getCamera();
		}else if(extCamera!=null){
			return extCamera.getCamera();
		}else
			return null;
	}
	/**
	 * 切换摄像头
	 */
	public final void switchCamera() {
		synchronized(lock){
			if(cameraImpl!=null){
				cameraImpl.switchCamera();
			}else if(extCamera!=null){
				extCamera.switchCamera();
			}
		}
	}


	public final void release() {
		synchronized(lock){
		if(cameraImpl!=null){
			cameraImpl.release();
			// Fields are nulled so later calls fall through to the no-camera results.
			cameraImpl=null;
		}
		
		if(extCamera!=null){
			extCamera.release();
			extCamera=null;
		}
		}
	}
}
