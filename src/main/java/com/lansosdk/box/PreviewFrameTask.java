/*
 * Runnable queued by CameraInstance2.onPreviewFrame. It splits the owner's latest raw frame into
 * luma and chroma planes, uploads them to the owner's renderer, and then gives the frame array
 * back to the camera with addCallbackBuffer.
 */
package com.lansosdk.box;

import android.hardware.Camera;

	final  class PreviewFrameTask implements Runnable {

		private  CameraInstance2 owner;
		private  Camera camera;
		private  byte[] data;

		PreviewFrameTask(CameraInstance2 owner, Camera camera, byte[] data) {
			this.owner = owner;
			this.camera = camera;
			this.data = data;
		}

		@Override
		public final void run() {

			if (owner.frameProcessor != null) {

				System.arraycopy(owner.rawFrame, 0, owner.yPlane, 0, owner.yPlane.length);
				// Chroma starts right after the width*height luma bytes.
				System.arraycopy(owner.rawFrame, owner.previewWidth*owner.previewHeight, owner.uvPlane, 0, owner.uvPlane.length);
				
				owner.frameProcessor.uploadUvPlane(owner.uvPlane);
				owner.frameProcessor.uploadYPlane(owner.yPlane);
			}
			camera.addCallbackBuffer(this.data);
		}
	}
