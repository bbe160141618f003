/*
 * Background job that decodes the animation source into the asset's bitmaps. A RuntimeException is
 * printed and logged and leaves bitmaps null, while other throwables propagate out of run.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.AeAnimationSource;

import java.io.IOException;

final class MaskAnimationAssetParseTask implements Runnable{
    private AeAnimationSource source;
    private LSOMaskAnimationAsset asset;
    MaskAnimationAssetParseTask(LSOMaskAnimationAsset layerAssets, AeAnimationSource source) {
        this.asset = layerAssets;
        this.source = source;
    }

    @Override
    public final void run() {
        try {
            asset.bitmaps = LSOMaskAnimationAsset.createBitmaps(source);

        } catch (RuntimeException e) {
            e.printStackTrace();
            asset.bitmaps = null;
            LSOLog.e("LSOMaskAnimation parse json videoPath error.");
        }
    }
}
