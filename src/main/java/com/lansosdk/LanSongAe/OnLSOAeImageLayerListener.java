/*
 * Callback that may supply a replacement bitmap for a named image layer at a given time.
 */
package com.lansosdk.LanSongAe;

import android.graphics.Bitmap;

public interface OnLSOAeImageLayerListener {

    Bitmap getReplacementBitmap(String layerName, String layerId,
                                                          Bitmap sourceBitmap, long timeUs);
}
