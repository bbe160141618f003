/*
 * Draws a texture into its own offscreen framebuffer through a RotatedPositionDrawer, using a
 * pixel-unit orthographic projection and a RegionColorFilter effect. setSize must run before
 * drawing: it builds the projection, initializes the effect and creates the framebuffer, and until
 * then renderFrame returns -1. Rotation, scale, anchor and flips go to the drawer; colour
 * percentages and the border region go to the effect.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

/**
 * 图片/视频/序列帧/文字/视图的 顶点绘制流水线;
 */
public final class GlPipeline {
    private FramebufferHolder frameBuffer = null;
    private RotatedPositionDrawer renderer = null;

    private RegionColorFilter effect = null;
    private boolean borderEnabled = false;

    /**
     * Maps x 0..surfaceWidth and y 0..surfaceHeight to clip space, so drawer positions are in
     * pixels with y growing upward.
     */
    private float[] projectionMatrix = new float[16];
    private int surfaceHeight;
    private int surfaceWidth;

    private int viewHeight;
    private int viewWidth;

    protected final int renderFrame(int textureId) {
        if (frameBuffer == null) {
            return -1;
        } else {
            // Each frame binds and clears the framebuffer, then draws with the effect and
            // projection; the returned id is the framebuffer's texture.
            frameBuffer.bindAndClear();
            renderer.draw(effect, projectionMatrix, textureId);
        }
        GlApi.activateTextureUnit(0);
        return frameBuffer.getTextureId();
    }

    public final void setRotation(float degrees) {
        // Folds any angle into [0, 360); for example, -90 becomes 270 and 725 becomes 5.
        while (degrees >= 360.0F)
            degrees -= 360.0F;
        while (degrees < 0.0F)
            degrees += 360.0F;
        renderer.setRotation(degrees);
    }

    public final void setScale(float scaleX, float scaleY) {
        // The scale pair goes to the drawer's setTranslation. With the border on, the inset
        // 8*scaleX/1280/scaleX reduces to 0.00625 for any non-zero scaleX. That gives x
        // 0.00625..0.99375 and a centred y region of the same span, also 0.00625..0.99375.
        renderer.setTranslation(scaleX, scaleY);
        if (effect != null && borderEnabled) {
            float border = (8.0F * scaleX / 1280.0F) / scaleX;
            float right = 1.0f - border;
            float span = right - border;
            float top = (1.0f - span) / 2.0f;
            effect.setRegion(border, right, top, top + span);
            return;
        }
    }

    /**
     * Each call replaces the framebuffer. The anchor is centred on the surface only if not already
     * set, and the translation is set to the view size given to the constructor.
     */
    public final void setSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        Matrix.orthoM(projectionMatrix, 0, 0.0F, width, 0.0F, height, -1.0F, 1.0F);
        effect.init();
        renderer.setAnchorIfUnset(width / 2.0F, height / 2.0F);
        renderer.setTranslation(viewWidth, viewHeight);
        frameBuffer = new FramebufferHolder(width, height);
    }

    public final void setBorderEnabled(boolean enabled) {
        borderEnabled = enabled;
        if (enabled) {
            // Uses the same inset as setScale, taken from the drawer's x translation; disabling
            // sets all four region bounds to 0.
            float scale = renderer.getTranslateX();
            float border = ((8.0f * scale) / 1280.0f) / scale;
            float right = 1.0f - border;
            float span = right - border;
            float top = (1.0f - span) / 2.0f;
            effect.setRegion(border, right, top, top + span);
        } else {
            effect.setRegion(0.0f, 0.0f, 0.0f, 0.0f);
        }
    }

    protected final void releaseRenderer() {
        renderer.release();
    }

    protected final void setFlip(boolean h, boolean v) {
        renderer.setFlip(h, v);
    }

    public final void setEffectAlpha(float alpha) {
        if (effect != null) {
            effect.setAlpha(alpha);
        }
    }

    public final void setEffectRed(float r) {
        if (effect != null) {
            effect.setRed(r);
        }
    }

    public final void setEffectGreen(float g) {
        if (effect != null) {
            effect.setGreen(g);
        }
    }

    public final void setEffectBlue(float b) {
        if (effect != null) {
            effect.setBlue(b);
        }
    }

    public final void setTranslation(float x, float y) {
        // Converts a y measured from the top into the projection's bottom-up y; for example, with
        // surfaceHeight 720, y = 100 becomes 620. This needs setSize to have run first.
        float newy = surfaceHeight - y;
        renderer.setAnchor(x, newy);
    }

    /**
     * Sets the anchor as given, with y already measured from the bottom.
     */
    public final void setPivot(float x, float y) {
        renderer.setAnchor(x, y);
    }

    public GlPipeline(int width, int height) {
        viewWidth = width;
        viewHeight = height;

        renderer = new RotatedPositionDrawer();
        effect = new RegionColorFilter();
    }

}
