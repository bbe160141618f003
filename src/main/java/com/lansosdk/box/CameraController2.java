/*
 * Wraps an android.hardware.Camera to change zoom, exposure compensation, focus and metering
 * areas, and the torch. Each setter reads the camera's current Parameters, changes one or more
 * values and writes them back with setParameters, printing any exception instead of passing it on.
 * The exposure limits are read once in the constructor. configureOrientation must run before
 * focusAt, because it creates the FocusAreaCalculator that turns a touch point into focus and
 * metering areas. zoomLevel and torchOn only change after a setParameters call has returned
 * without throwing.
 */
package com.lansosdk.box;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * 
 * 相机操作类,主要是1.设置焦点,2.焦距调整,3.闪光灯控制.
 * 
 * Camera controller helper class
 *
 */
public final class CameraController2 {

    /**
     * Only ever set to false, in focusAt; it is also printed in the log line when focusAt has no
     * camera.
     */
    private boolean isFocusing = false;
    private boolean isFrontCamera = false;
    private boolean torchOn = false;
    private Camera camera;
    private int zoomLevel;
    private int previewWidth;
    private int previewHeight;
    
    private Context context;
    
    /**
     * Both limits stay 0 when the camera is null or reading its parameters fails, and then
     * setExposureCompensation can never apply a value, since nothing is strictly between 0 and 0.
     */
    private int minExposure;
    private int maxExposure;
    private boolean exposureLocked = false;
    private FocusAreaCalculator focusAreaCalculator;
    /**
     * Static, so every instance shares this one matrix.
     */
    private static Matrix focusMatrix = new Matrix();
    
    public CameraController2(Context c, Camera ca, boolean isFrontCamera) {
        this.camera = ca;
        this.isFrontCamera = isFrontCamera;
        this.context = c;
        if (camera != null) {
            try {
                Camera.Parameters params = camera.getParameters();
                minExposure = params.getMinExposureCompensation();
                maxExposure = params.getMaxExposureCompensation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Maps rect in place through the shared focusMatrix; the argument itself is overwritten with
	 * the result.
	 */
	public static void mapRectToPreview(RectF rect) {
         focusMatrix.mapRect(rect);	
	}
	 
	 
    /**
     * Clamps the request to the range 0 to getMaxZoom(). For example, with a maximum of 30, a
     * request of 50 becomes 30 and -5 becomes 0. When zoom is not supported nothing is written and
     * getZoom keeps its old value.
     */
    public final void setZoom(int zoom) {
        if (camera != null) {
            try {
                Camera.Parameters params = camera.getParameters();
                if (params != null && params.isZoomSupported()) {
                    int maxZoom = params.getMaxZoom();
                    if (zoom > maxZoom) {
                        zoom = maxZoom;
                    }
                    if (zoom < 0) {
                        zoom = 0;
                    }
                    // Every zoom change also resets exposure compensation to 0, so any offset set
                    // earlier is lost.
                    params.setExposureCompensation(0);
                    params.setZoom(zoom);
                    camera.setParameters(params);
                    zoomLevel = zoom;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * set camera orientation
     */
    public final void configureOrientation(int cameraWidth, int cameraHeight) {
        final int degrees;

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(isFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK, info);

        // Turns the display's Surface rotation constant into degrees; any unknown value counts as
        // 0.
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        switch (rotation) {
        case Surface.ROTATION_0:
            degrees = 0;
            break;
        case Surface.ROTATION_90:
            degrees = 90;
            break;
        case Surface.ROTATION_180:
            degrees = 180;
            break;
        case Surface.ROTATION_270:
            degrees = 270;
            break;
        default:
            degrees = 0;
            break;
        }

        int displayOrientation;

        // Compensate for the mirroring of the front camera
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For a front camera the angles are added and then negated to undo the mirroring. For
            // example, sensor orientation 270 with display rotation 0 gives (270 + 0) % 360 = 270,
            // then (360 - 270) % 360 = 90.
            displayOrientation = (info.orientation + degrees) % 360;
            displayOrientation = (360 - displayOrientation) % 360;
        } else {
            // Adding 360 keeps the result non-negative. For example, a back sensor at 0 with
            // display rotation 270 gives (0 - 270 + 360) % 360 = 90, and sensor 90 with rotation
            // 90 gives 0.
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }
        
        this.previewWidth = cameraWidth;
        this.previewHeight = cameraHeight;
        
        // focusAt reads this calculator, so this method has to be called first, and again whenever
        // the preview size or display rotation changes.
        focusAreaCalculator = new FocusAreaCalculator(cameraWidth, cameraHeight, isFrontCamera, displayOrientation);
    }
    public final boolean hasFlash() {
        // Always false for the front camera, even if the device reports a flash feature.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && !isFrontCamera;
    }
    /**
     * Switches between FLASH_MODE_OFF and FLASH_MODE_TORCH according to torchOn. The flag is
     * flipped only when the target mode is supported and the current mode differs from it. If the
     * camera is already in the target mode, the flag stays as it was and a later call tries the
     * same direction again.
     */
    protected final void toggleTorch() {
        if (torchOn) {
            if (camera != null) {
                try {
                    Camera.Parameters params = camera.getParameters();
                    if (params == null) {
                        return;
                    } else {
                        List<String> flashModes = params.getSupportedFlashModes();
                        String flashMode = params.getFlashMode();
                        if (flashModes == null) {
                            return;
                        } else {
                            if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                                if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                    camera.setParameters(params);
                                    torchOn = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LSOLog.e("camera  turn light off error",e);
                } 
            }
        } else {
            if (camera != null) {
                try {
                    Camera.Parameters params = camera.getParameters();
                    List<String> flashModes = params.getSupportedFlashModes();
                    if (flashModes == null) {
                        return;
                    } else {
                        String flashMode = params.getFlashMode();
                        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                camera.setParameters(params);
                                torchOn = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } 
            }
        }
    }
    public final void setExposureCompensation(int val) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            // The bounds are exclusive. With limits -12 and 12, a value of 11 is applied, but 12
            // or -12 is ignored without any message.
            if (val > minExposure && val < maxExposure) {
                parameters.setExposureCompensation(val);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void focusAt(final int x, final int y) {
    	if(camera!=null){
	         try {
				Camera.Parameters parameters = camera.getParameters();
				// Both the focus and the metering regions are built from the same point, and
				// exposure compensation is reset to 0 in the same write.
				parameters.setFocusAreas(focusAreaCalculator.getFocusAreas(x, y));
				parameters.setMeteringAreas(focusAreaCalculator.getMeteringAreas(x, y));
				parameters.setExposureCompensation(0);
				camera.setParameters(parameters);
				isFocusing = false;
			} catch (Exception e) {
				e.printStackTrace();
				LSOLog.e("doFocus  error!!!");
			}  
    	}else{
    		LSOLog.i("camera do focus...ERROR..."+camera+"  ===>isFocusing:"+isFocusing);
    	}
    }
   
    public final boolean supportsFocusArea() {
        if (camera != null) {
            try {
                Camera.Parameters params = camera.getParameters();
                // A maximum of 0 focus areas means the camera cannot accept the list that focusAt
                // sets.
                if (params.getMaxNumFocusAreas() > 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    public final boolean supportsZoom() {
        if (camera != null) {
            try {
                return camera.getParameters().isZoomSupported();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    public final int getZoom() {
        return zoomLevel;
    }
    
    public final void resetExposure() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setExposureCompensation(0);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final int getMinExposure() {
        return minExposure;
    }
    public final int getMaxExposure() {
        return maxExposure;
    }
    public final void increaseExposure() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Steps one unit up from the camera's current value. Because the check is strict, the
            // highest value reached is maxExposure - 1; with a maximum of 12, a current value of
            // 11 gives 12, which is not applied.
            int cur = parameters.getExposureCompensation() + 1;
            if (cur < maxExposure) {
                parameters.setExposureCompensation(cur);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void decreaseExposure() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            // The mirror of increaseExposure: the lowest value reached is minExposure + 1.
            int cur = parameters.getExposureCompensation() - 1;
            if (cur > minExposure) {
                parameters.setExposureCompensation(cur);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void increaseExposureLimited() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            int cur = parameters.getExposureCompensation() + 1;
            // Caps the step at +2 regardless of maxExposure. For example, from 2 the next value
            // would be 3 and is rejected.
            if (cur < 3) {
                parameters.setExposureCompensation(cur);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void decreaseExposureLimited() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            int cur = parameters.getExposureCompensation() - 1;
            // Stops at whichever floor is higher: minExposure + 1 or -2. With minExposure -12, the
            // lowest value reached is -2.
            if (cur > minExposure && cur > -3) {
                parameters.setExposureCompensation(cur);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
