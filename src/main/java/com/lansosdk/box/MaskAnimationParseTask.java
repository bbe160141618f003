package com.lansosdk.box;

import com.lansosdk.LanSongAe.AeAnimationSource;

import java.io.IOException;

/**
 * Parses the animation source, then runs two follow-up steps on the animation in order.
 */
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
            animation.parsedAnimation = LSOMaskAnimation.access$2600(source);
            LSOMaskAnimation.access$4800(animation);
            LSOMaskAnimation.access$4900(animation);
        } catch (IOException e) {
            e.printStackTrace();
            animation.parsedAnimation = null;
            LSOLog.e("LSOMaskAnimation parse json videoPath error.");
        }
    }
}
