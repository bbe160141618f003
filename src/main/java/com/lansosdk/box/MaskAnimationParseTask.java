/*
 * Decodes the animation source into the mask animation's bitmaps on whichever thread runs it, then
 * sets loaded to true. On a RuntimeException the bitmaps become null and loaded keeps its previous
 * value.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.AeAnimationSource;

import java.io.IOException;

final class MaskAnimationParseTask implements Runnable {
    private LSOMaskAnimation animation;
    private AeAnimationSource source;

    MaskAnimationParseTask(LSOMaskAnimation animation, AeAnimationSource source) {
        this.animation = animation;
        this.source = source;
    }

    @Override
    public final void run() {
        try {
            animation.bitmaps = LSOMaskAnimation.createBitmaps(source);
            animation.loaded = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            animation.bitmaps = null;
            LSOLog.e("LSOMaskAnimation parse json videoPath error.");
        }
    }
}
