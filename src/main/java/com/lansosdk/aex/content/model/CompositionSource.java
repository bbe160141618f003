/*
 * Holds the timing numbers and a list of replaceable image layers; the getter returns the list
 * itself, so callers add layers to it directly.
 */
package com.lansosdk.aex.content.model;

import com.lansosdk.aex.model.AexImageLayer;

import java.util.ArrayList;

/**
 * AE模型: 帧率, 总帧数和可替换内容的图片层.
 */
public class CompositionSource {

    public float frameRate;
    public int frameCount;
    private final ArrayList<AexImageLayer> imageLayers = new ArrayList<AexImageLayer>();

    public ArrayList<AexImageLayer> getImageLayers() {
        return imageLayers;
    }
}
