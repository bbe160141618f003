/*
 * Receives preview frames that the render loop hands out at fixed spacing.
 */
package com.lansosdk.box;

public interface FrameCallback {
    void onFrame(FrameData frameData);
}
