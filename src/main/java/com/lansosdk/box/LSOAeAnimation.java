/*
 * Loads an AE composition from a JSON file at construction and records its frame count. draw
 * returns 0 whatever the input texture, and release does nothing.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.AeComposition;

import java.io.IOException;
import java.util.ArrayList;

public class LSOAeAnimation extends LSOAnimation {
    private LSOBitmapAsset bitmapAsset = null;
    private AeComposition composition;
    private boolean released = false;
    private ArrayList layers = new ArrayList();
    private int frameIndex = 0;
    private long lastFrameTime = -1;
    private int loopCount = 0;
    private int frameCount;
    private boolean finished = false;

    public LSOAeAnimation(String jsonFilePath) throws IOException {
        // Load failures reach the caller as the IOException the constructor declares.
        composition = AeComposition.fromJsonFile(jsonFilePath);
        frameCount = composition.getFrameCount();
    }

    @Override
    protected final void release() {

    }


    @Override
    public int draw(int previousTexture, Layer layer, long currUs) {
        return 0;
    }


}
