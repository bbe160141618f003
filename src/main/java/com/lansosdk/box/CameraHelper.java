/*
 * Holds one static Camera shared by every caller, guarded by cameraLock, plus a flag for whether
 * its preview runs. openCamera first stops and releases any camera already held, so opening
 * another replaces it. startCameraPreview and releaseCamera act on whichever camera was opened
 * last.
 */
package com.lansosdk.box;

import android.content.Context;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicBoolean;

public  final class CameraHelper {

	private static Camera camera;
	private static   AtomicBoolean previewRunning=new AtomicBoolean(false);
	private static Object cameraLock=new Object();
	
	
	   /**
	    * Combines screen rotation with the sensor orientation of camera id type. Example: front
	    * sensor at 270 with screen at 90 gives (270+90)%360=0, mirrored to (360-0)%360=0; back
	    * sensor at 90 with screen at 0 gives (90-0+360)%360=90.
	    */
	   public static int getCameraOrientation(Context mContext,int type){
	    	WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			int rotation = display.getRotation();
			int degrees = 0;
			switch (rotation) {
				case Surface.ROTATION_0: degrees = 0; break;
				case Surface.ROTATION_90: degrees = 90; break;
				case Surface.ROTATION_180: degrees = 180; break;
				case Surface.ROTATION_270: degrees = 270; break;
			}
			int result;
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(type, info);
		    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		          result = (info.orientation + degrees) % 360;
		          result = (360 - result) % 360;  // compensate the mirror
		    }else{  // back-facing
		          result = (info.orientation - degrees + 360) % 360;
		    }
		    return result;
		}
	   
	   
		/**
		 * 打开指定的摄像头; 之前打开的摄像头会先释放.
		 */
		public static Camera openCamera(int  which )
		{
		    synchronized(cameraLock)
			{
		    	if(camera!=null){
		    		if(previewRunning.get()){
						camera.stopPreview();
						LSOLog.d("camera stop preview...");
						previewRunning.set(false);
					}		
					// The preview callback is cleared before release so none reaches the released
					// camera.
					camera.setPreviewCallback(null);
					camera.release();
					camera=null;
		    	}
		    	
		    	camera = Camera.open(which);
		    	
		    	if(camera==null){
		    		LSOLog.e("camera  open error return null");
		    	}
		    	return camera;
			}
		}

		
		public static  void  startCameraPreview()
		{
			synchronized(cameraLock)
			{
				if(camera!=null)
				{
					// The flag keeps repeated calls from restarting a running preview.
					if(previewRunning.get()==false){
						camera.startPreview();	
						LSOLog.d("camera startPreview preview...");
						previewRunning.set(true);
					}
				}
			}
		}
		
		public static  void  releaseCamera()
		{
			synchronized(cameraLock)
			{
				if(camera!=null){
					if(previewRunning.get()){
						camera.stopPreview();	
						LSOLog.d("camera stop preview...");
						previewRunning.set(false);
					}		
					camera.setPreviewCallback(null);
					camera.release();
					previewRunning.set(false);
					camera=null;
					LSOLog.d("camera releaseOnTask. camera=null...");
				}
			}
		}
}
