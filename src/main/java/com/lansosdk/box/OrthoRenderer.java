/*
 * Draws a texture as a quad placed in pixel space. An orthographic projection spans 0..width and
 * 0..height, and a ViewTransform centres the quad and scales it by the full size before a
 * CenterColorFilter draws it. setSize or onSizeChanged must run first, because until then the
 * layer is null and draw does nothing.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

 public final class OrthoRenderer {
     private final QuadVertices state = new QuadVertices(GlConstants.DEFAULT);
     private CenterColorFilter layer;
     private float[] projection = new float[16];
     private ViewTransform transform;

     public OrthoRenderer() {
         super();

         this.transform = new ViewTransform(this.state);
     }

     protected final void draw(final int textureId) {
         if (this.layer != null) {
             this.transform.drawToLayer(this.layer, this.projection, textureId);
         }
     }

     protected final void onSizeChanged(final int width, final int height) {
         if (width > 0 && height > 0) {
             // For 1280x720 the quad is centred at (640, 360) and scaled by (1280, 720); a zero or
             // negative size leaves the previous projection and transform in place.
             Matrix.orthoM(this.projection, 0, 0.0f, width, 0.0f, height, -1.0f, 1.0f);
             this.transform.setTranslation(width / 2.0f, height / 2.0f);
             this.transform.setScale(width, height);
         }
         // A new layer is made on every size change, even when the size was rejected above.
         this.layer = new CenterColorFilter();
         this.layer.setSize(width, height);
     }

     public final void setSize(int width, int height) {
         if ((width > 0) && (height > 0)) {
             this.projection = new float[16];
             Matrix.orthoM(this.projection, 0, 0.0f, width, 0.0f, height, -1.0f, 1.0f);
             this.transform.setTranslation(width / 2.0f, height / 2.0f);
             this.transform.setScale(width, height);
         }
         this.layer = new CenterColorFilter();
         this.layer.setSize(width, height);
     }
 }
