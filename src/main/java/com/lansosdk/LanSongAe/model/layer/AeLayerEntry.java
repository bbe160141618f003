package com.lansosdk.LanSongAe.model.layer;

import com.lansosdk.LanSongAe.model.AeTextDocument;

/**
 * One layer of an AE composition: its kind, the frames it is shown in, what it shows (image
 * asset, solid colour, text) and its transform. Animated transform values are reduced to their
 * first keyframe.
 */
public class AeLayerEntry {

    public static final int TYPE_PRECOMP = 0;
    public static final int TYPE_SOLID = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_NULL = 3;
    public static final int TYPE_SHAPE = 4;
    public static final int TYPE_TEXT = 5;

    public String name;
    public long id;
    /**
     * -1 means no parent. The parser also writes -1 when the layer has no "parent" key.
     */
    public long parentId = -1;
    public int type;
    /** the image asset (TYPE_IMAGE) or precomposition (TYPE_PRECOMP) it shows */
    public String refId;
    public float inFrame;
    public float outFrame;
    public float startFrame;
    public int solidColor;
    public int solidWidth;
    public int solidHeight;
    public AeTextDocument text;

    public float anchorX;
    public float anchorY;
    public float positionX;
    public float positionY;
    /**
     * Scale is a factor here, so 1 means 100%. The json's percent value is divided by 100 when
     * read.
     */
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float rotation;
    /** 0..1 */
    public float opacity = 1f;

    /** Whether the layer is shown at a frame of the composition. */
    public boolean isVisibleAt(float frame) {
        // inFrame is inclusive and outFrame exclusive. With 0 and 50, frame 49.9 is shown and
        // frame 50 is not.
        return frame >= inFrame && frame < outFrame;
    }

    /** One line describing the layer, after a prefix (an indent). */
    public String format(String prefix) {
        return prefix + name + " (type " + type + ", frames " + inFrame + "-" + outFrame
                + (refId != null ? ", ref " + refId : "") + ")\n";
    }

    @Override
    public String toString() {
        return format("");
    }
}
