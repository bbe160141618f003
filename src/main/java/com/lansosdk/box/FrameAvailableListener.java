/*
 * Receives SurfaceTexture frame-available callbacks for a CameraInstance2 but does nothing with
 * them; it only stores its owner.
 */
package com.lansosdk.box;

import android.graphics.SurfaceTexture;

/**
* 相机回调,当有一帧数据到来后就会调用此处.
*/
final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {

  private CameraInstance2 owner;	

  FrameAvailableListener(CameraInstance2 owner) {
      this.owner = owner;
  }

  @Override
  public final void onFrameAvailable(SurfaceTexture video) {
  }
}
