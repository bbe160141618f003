package com.lansosdk.box;

import com.lansosdk.LanSongAe.AeAnimationSource;

import java.io.IOException;

/**
 * Same flow as MaskAnimationParseTask, applied to an LSOMaskAnimationAsset.
 */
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
            asset.parsedAnimation = LSOMaskAnimationAsset.access$2600(source);
            LSOMaskAnimationAsset.access$4600(asset);
            LSOMaskAnimationAsset.access$4800(asset);

        } catch (IOException e) {
            e.printStackTrace();
            asset.parsedAnimation = null;
            LSOLog.e("LSOMaskAnimation parse json videoPath error.");
        }
    }
}
