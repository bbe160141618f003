/*
 * Holds a quad's translation and scale and builds its model matrix lazily for drawing through a
 * CenterColorFilter, as OrthoRenderer does. It keeps the same rules as SpriteTransform without
 * rotation: setters lock the instance and clear the dirty flag, and the matrix is rebuilt only
 * while that flag is false, so true means the cached matrix is current. A translation of -1 on an
 * axis counts as unset and becomes 0 at build time.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

 public final class ViewTransform extends TaggedResource {
     private QuadVertices state;
     private float rotation = 0.0f;
     private float pivotX = 0.0f;
     private float rotationZ = 1.0f;
     private float scaleX = 0.0f;
     private float scaleY = 0.0f;
     private float translateX = -1.0f;
     private float translateY = -1.0f;
     private float[] color;
     private float[] mvpMatrix = new float[16];
     private float[] modelMatrix;
     private boolean dirty;

     public ViewTransform(final QuadVertices state) {
         super();
         this.state = state;
         (this.color = new float[4])[3] = 1.0f;
         this.modelMatrix = new float[16];
         this.dirty = false;
     }

     /**
      * Builds and caches the model matrix as translate then scale: with translation (640, 360) and
      * scale (1280, 720), the vertex (0.5, 0.5) maps to (1280, 720).
      */
     private float[] releaseResources() {
         synchronized (this) {
             if (!this.dirty) {
                 final float[] modelMatrix = this.modelMatrix;
                 Matrix.setIdentityM(modelMatrix, 0);
                 this.translateX = ((this.translateX != -1.0f) ? this.translateX : 0.0f);
                 this.translateY = ((this.translateY != -1.0f) ? this.translateY : 0.0f);
                 Matrix.translateM(modelMatrix, 0, this.translateX, this.translateY, 0.0f);
                 Matrix.scaleM(modelMatrix, 0, this.scaleX, this.scaleY, 1.0f);
                 this.dirty = true;
             }
             return this.modelMatrix;
         }
     }

     protected final void setScale(final float scaleX, final float scaleY) {
         synchronized (this) {
             this.scaleX = scaleX;
             this.scaleY = scaleY;
             this.dirty = false;
         }
     }

     public final void drawToLayer(final CenterColorFilter centerColorFilter, final float[] array, final int mTextureID) {
         // Only -1 is rejected; it is logged and nothing is drawn.
         if (mTextureID == -1) {
             LSOLog.e(" draw GPU is error texture id -1;");
         }
         else {
             final float[] mvpMatrix = this.mvpMatrix;
             // array is the projection; the product is written into the mvpMatrix field before the
             // draw reads it.
             Matrix.multiplyMM(this.mvpMatrix, 0, array, 0, this.releaseResources(), 0);
             final QuadVertices state = this.state;
             centerColorFilter.draw(mvpMatrix, state.getVertexBuffer(), this.state.getVertexStride(), this.state.getComponentCount(), this.state.getByteStride(),  GlHelper.IDENTITY_MATRIX, this.state.getTexCoordBuffer(), mTextureID, this.state.getFloatCount());
         }
     }

     protected final void setTranslation(final float translateX, final float translateY) {
         synchronized (this) {
             this.translateX = translateX;
             this.translateY = translateY;
             this.dirty = false;
         }
     }
 }
