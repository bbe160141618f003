package com.lansosdk.aex.model.keyframe;

/**
 * 图层在一帧里的变换: 位置(画面宽高的比例), 锚点, 旋转角度, 透明度0..1, 是否显示.
 */
public class AeTransform {
    /**
     * Fields start at false and 0, so a new instance is hidden and transparent.
     */
    public boolean visible;
    public float positionX;
    public float positionY;
    public float anchorX;
    public float anchorY;
    public float rotation;
    public float opacity;
}
