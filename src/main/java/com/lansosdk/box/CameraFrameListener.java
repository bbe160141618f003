/*
 * Counts frames arriving on a CameraInstance's SurfaceTexture, capped at 50; hasFrames needs more
 * than 10.
 */
package com.lansosdk.box;

import android.graphics.SurfaceTexture;

final class CameraFrameListener implements SurfaceTexture.OnFrameAvailableListener {
	private  CameraInstance 父对象;
	
	CameraFrameListener(CameraInstance father) {
		this.父对象=father;

	}

	@Override
	public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
		父对象.frameCount++;
		if (父对象.frameCount > 50)
			父对象.frameCount = 50;
	}
}
