package com.lansosdk.box;

/**
 * Draws a source texture (srcWidth x srcHeight) into a texture of the view size.
 */
public class ScaleRenderer {

    private final int srcWidth;
    private final int srcHeight;
    private final int viewWidth;
    private final int viewHeight;
    private LSOScaleType scaleType = LSOScaleType.FILL_COMPOSITION;
    private FilterRenderer2 renderer;

    public ScaleRenderer(int srcWidth, int srcHeight, int viewWidth, int viewHeight) {
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public void setScaleType(LSOScaleType type) {
        if (type != null) {
            scaleType = type;
        }
    }

    public LSOScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Size of the source on the view for the scale type: CROP_FILL_COMPOSITION covers the view
     * keeping the aspect ratio, VIDEO_SCALE_TYPE fits inside it, ORIGINAL/NONE keep the source
     * size, FILL_COMPOSITION is the view size.
     */
    public ScaledSize getScaledSize() {
        // Any scale type not listed, FILL_COMPOSITION included, falls to the view size.
        switch (scaleType) {
            case CROP_FILL_COMPOSITION:
                return EncodeUtil.fitSizeKeepRatio(srcWidth, srcHeight, viewWidth, viewHeight);
            case VIDEO_SCALE_TYPE:
                return EncodeUtil.fitAspectSize(srcWidth, srcHeight, viewWidth, viewHeight);
            case ORIGINAL:
            case NONE:
                return new ScaledSize(srcWidth, srcHeight);
            default:
                return new ScaledSize(viewWidth, viewHeight);
        }
    }

    /** Draws the texture; returns the view-size texture. */
    public int render(int textureId, boolean firstFrame) {
        if (renderer == null) {
            // Made at view size with no filter on first use; after release the next render makes a
            // new one.
            renderer = new FilterRenderer2(viewWidth, viewHeight, null);
        }
        return renderer.drawFrame(textureId);
    }

    /** Ends the frame's drawing. */
    public void finish() {
        // glFlush only submits the queued commands; it does not wait for them to finish.
        android.opengl.GLES20.glFlush();
    }

    public void release() {
        if (renderer != null) {
            renderer.releaseResources();
            renderer = null;
        }
    }
}
