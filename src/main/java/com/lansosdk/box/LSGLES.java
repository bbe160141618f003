/*
 * Exposes protected static GL helpers to the package, each of which forwards to one of the native
 * lansoGL methods declared here. The framebuffer, renderbuffer and draw helpers supply fixed
 * GLES20 constants themselves (GL_FRAMEBUFFER, GL_RENDERBUFFER, GL_DEPTH_ATTACHMENT,
 * GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, GL_TRIANGLE_STRIP), so callers pass only handles and
 * counts. The other helpers pass their arguments through unchanged. The class keeps no state of
 * its own.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

public class LSGLES {

    protected static native void lansoGL1(int programId);

    protected static native void lansoGL2(int programId);

    protected static native void lansoGL3(int target, int bufferId);

    protected static native void lansoGL4(int id);

    protected static native void lansoGL5(int id);

    protected static native void lansoGL6(int target, int frameBuffer);

    protected static native void lansoGL7(int target, int renderBuffer);

    protected static native void lansoGL8(int target, int texture);

    protected static native int lansoGL9(int target);

    protected static native void lansoGL10(int frameBuffer);

    protected static native void lansoGL11(float r, float g, float b, float a);

    protected static native void lansoGL12(int renderBuffer);

    protected static native int lansoGL13();

    protected static native int lansoGL14(int type);

    protected static native void lansoGL15(int shaderId);

    protected static native void lansoGL16(int mode, int first, int count);

    protected static native void lansoGL17(int indx);

    protected static native void lansoGL18();

    protected static native void lansoGL19(int target, int attachment, int renderBufferTarget, int renderBuffer);

    protected static native void lansoGL20(int target, int attachment, int textarget, int texture, int level);

    protected static native int lansoGL21();

    protected static native void lansoGL22(int target, int pname, float param);

    protected static native void lansoGL23(int target, int pname, int param);

    protected static native void lansoGL24(int target, float x);

    protected static native void lansoGL25(int target, int x);

    protected static native void lansoGL26(int target, int pname, int param, int param2);


    /**
     * Passes the handle as the GL_DEPTH_ATTACHMENT of the GL_FRAMEBUFFER target, with
     * GL_RENDERBUFFER as the renderbuffer target.
     */
    protected static void attachDepthBuffer(int depthBufferHandles) {
        lansoGL19(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthBufferHandles);
    }

    /**
     * Attaches at GL_COLOR_ATTACHMENT0 as a GL_TEXTURE_2D at mip level 0, so only the base level
     * of the texture is used.
     */
    protected static void attachColorTexture(int textureHandle) {
        lansoGL20(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                textureHandle, 0);
    }

    /**
     * Returns the native result for GL_FRAMEBUFFER unchanged; nothing here compares it with a
     * complete status, so callers must check it.
     */
    protected static int checkFramebufferStatus() {
        return lansoGL9(GLES20.GL_FRAMEBUFFER);
    }

    protected static void setClearColor(float r, float g, float b, float a) {
        lansoGL11(r, g, b, a);
    }

    protected static void useProgram(int programId) {
        lansoGL1(programId);
    }

    /**
     * Forwards target and id to lansoGL3; bindTexture below takes the same two arguments but goes
     * to lansoGL8.
     */
    protected static void bindTextureTarget(int target, int texture) {
        lansoGL3(target, texture);
    }

    protected static void setTexParameterf(int target, int pname, float param) {
        lansoGL22(target, pname, param);
    }

    protected static void setTexParameteri(int target, int pname, int param) {
        lansoGL23(target, pname, param);
    }

    /**
     * The native result is returned as the new id without any check for failure.
     */
    protected static int createProgram() {
        return lansoGL13();
    }

    protected static void deleteProgram(int programId) {
        lansoGL2(programId);
    }

    protected static void bindTexture(int target, int bufferId) {
        lansoGL8(target, bufferId);
    }

    protected static void flush() {
        lansoGL18();
    }

    protected static void deleteTexture(int id) {
        lansoGL4(id);
    }

    protected static int getError() {
        return lansoGL21();
    }

    protected static void deleteBuffer(int id) {
        lansoGL5(id);
    }

    /**
     * The target is fixed at GL_FRAMEBUFFER, so callers pass only the handle.
     */
    protected static void bindFramebuffer(int frameBuffer) {
        lansoGL6(GLES20.GL_FRAMEBUFFER, frameBuffer);
    }

    protected static void bindRenderbuffer(int renderBuffer) {
        lansoGL7(GLES20.GL_RENDERBUFFER, renderBuffer);
    }

    protected static void deleteFramebuffer(int frameBuffer) {
        lansoGL10(frameBuffer);
    }

    protected static void deleteRenderbuffer(int renderbuffer) {
        lansoGL12(renderbuffer);
    }

    /**
     * The type is passed through unchanged and the returned id is not checked here.
     */
    protected static int createShader(int type) {
        return lansoGL14(type);
    }

    protected static void deleteShader(int shaderId) {
        lansoGL15(shaderId);
    }

    /**
     * Draws from vertex 0 in GL_TRIANGLE_STRIP mode, so a quad needs a vertexCount of 4, which
     * gives two triangles.
     */
    protected static void drawTriangleStrip(int vertexCount) {
        lansoGL16(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
    }

    protected static void enableVertexArray(int indx) {
        lansoGL17(indx);
    }
}
