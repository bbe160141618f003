/*
 * Static wrappers over OpenGL ES 2.0: extending GLES20 puts its constants and methods under the
 * GlApi name, and each helper forwards to GLES20 or LSGLES, often filling in a fixed target, a
 * count of 1 or an offset of 0. GlHelper and the encoder sessions call through it, and each call
 * needs a GL context current on the calling thread.
 */
package com.lansosdk.box;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.Buffer;

public final class GlApi extends GLES20{


    public static int createSurfaceHandle(){
        return LSGLES.getError();
    }

    public static void setClearColor(float r, float g, float b, float a){
        LSGLES.setClearColor(r, g, b, a);
    }

    public static void setStateFlag(int value){
        LSGLES.useProgram(value);
    }

    public static void setUniform1f(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    public static void setUniform2f(int location, float v0, float v1){
        GLES20.glUniform2f(location, v0, v1);
    }

    public static int getAttribLocation(int program, String name){
        return GLES20.glGetAttribLocation(program, name);
    }


    public static void setUniform2fv(int location, float[] value){
        // Uploads one vec2 from the start of the array; any further elements are ignored.
        GLES20.glUniform2fv(location, 1, value, 0);
    }

    public static void deleteTextures(int nums, int[] value){
        GLES20.glDeleteTextures(nums, value, 0);
    }

    public static void genTextures(int nums, int[] target, int offset){
        GLES20.glGenTextures(nums, target, offset);
    }

    public static void genRenderbuffers(int[] target){
        // Creates exactly one renderbuffer name and writes it into target[0].
        GLES20.glGenRenderbuffers(1, target, 0);
    }

    public static void genFramebuffers(final int[] tex, int offset){
        // One framebuffer name is written at tex[offset].
        GLES20.glGenFramebuffers(1, tex, offset);
    }

    public static int createProgram(){
        return LSGLES.createProgram();
    }

    public static void setUniform4fv(int location, float[] value){
        // Uploads a single vec4 from value[0] to value[3].
        GLES20.glUniform4fv(location, 1, value, 0);
    }

    public static void getProgramStatus(int program, int[] result){
        // Writes the link status into result[0]; GlHelper.createProgram compares it with GL_TRUE.
        GLES20.glGetProgramiv(program, GL_LINK_STATUS, result, 0);
    }
    public static void getShaderCompileStatus(int shader, int[] target){
        // Writes the compile status into target[0]; zero means the shader failed to compile.
        GLES20.glGetShaderiv(shader, GL_COMPILE_STATUS, target, 0);
    }



    public static String getRendererName(){
        // Returns the GL_RENDERER string of the context that is current on this thread.
        return GLES20.glGetString(GLES20.GL_RENDERER);

    }


    public static void setUniformMatrix3(int location, float[] value){
        // Uploads one column-major 3x3 matrix from offset 0 without transpose, since GLES 2.0
        // accepts only false there.
        GLES20.glUniformMatrix3fv(location , 1, false, value, 0);
    }
    public static void setUniformMatrix4(int location, float[] value){
        // Uploads one column-major 4x4 matrix from offset 0, untransposed.
        GLES20.glUniformMatrix4fv(location , 1, false, value, 0);
    }



    public static int getLastError(){
        return LSGLES.getError();
    }
    public static void disableCapability(int cap){
         GLES20.glDisableVertexAttribArray(cap);
    }

    public static void setRenderbufferStorage(int width, int height) {
        // Allocates 16-bit depth storage for the renderbuffer currently bound, so one must be
        // bound first.
        GLES20.glRenderbufferStorage(
                GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16,
                width, height);
    }
    public static void setUniform1i(int location, int value) {
        GLES20.glUniform1i(location, value);
    }

    public static void setIntState(int program, int shader){
        GLES20.glAttachShader(program, shader);
    }

    public static void setTexParameterf(int target, int pname, float param){
        LSGLES.setTexParameterf(target,pname,param);
    }
    public static void setTexParameteri(int target, int pname, int param){
        LSGLES.setTexParameteri(target,pname,param);
    }

    public static void loadTexImage(int internalFormat, int width, int height, int format, int dataType, Buffer buffer){
        // Targets GL_TEXTURE_2D level 0 with no border, filling whichever 2D texture is bound; a
        // null buffer allocates storage only.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat,
                width, height,
                0, format, dataType,
                buffer);
    }
    public static void loadTexSubImage(int width, int height, int dataType, Buffer buffer){
        // Replaces a region starting at the origin of level 0 of the bound 2D texture; the format
        // is fixed to GL_RGBA, and width and height must fit inside the existing texture.
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0,
                width, height,
                GLES20.GL_RGBA, dataType, buffer);
    }

    public static void linkProgram(int program){
        // Shaders are attached with setIntState before linking, and the result is read afterwards
        // with getProgramStatus.
        GLES20.glLinkProgram(program);
    }
    public static void flushPipeline(){
        LSGLES.flush();
    }
    public static void enableVertexAttribArray(int index) {
        LSGLES.enableVertexArray(index);
    }
    public static void disableVertexAttribArray(int index) {
        GLES20.glDisableVertexAttribArray(index);
    }

    public static void bindBuffer(int buffer){
        // Binds only to GL_ARRAY_BUFFER; element buffers cannot be bound through this helper.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer);
    }

    public static void deleteBuffer(int buffer){
        LSGLES.deleteBuffer(buffer);
    }

    public static void activateTextureUnit(int tex_index){
        // Units are counted from GL_TEXTURE0, so index 2 selects GL_TEXTURE2.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + tex_index);
    }
    /**
     * Generates one texture, binds it to the external OES target, sets linear filtering with
     * clamped edges, and leaves it bound on return.
     */
    public static int createTexture(){
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);

        LSGLES.bindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);

        // External OES textures accept only linear or nearest filtering and clamp-to-edge
        // wrapping, which is what the four settings below provide.
        LSGLES.setTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, (float) GLES20.GL_LINEAR);
        LSGLES.setTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, (float) GLES20.GL_LINEAR);
        LSGLES.setTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        LSGLES.setTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    public static void bindTexture( int target, int textureId)
    {
        LSGLES.bindTexture(target, textureId);
    }







    public static void bindFramebuffer(int framebuffer) {
         LSGLES.bindFramebuffer(framebuffer);
    }

    public static void unbindFramebuffer(int framebuffer) {
        LSGLES.bindRenderbuffer(framebuffer);
    }

    public static int createShader(int type) {
        return LSGLES.createShader(type);
    }

    public static void deleteShader(int shader) {
        LSGLES.deleteShader(shader);
    }

    public static void compileShader(int handle) {
        // Compiles the source set earlier; the outcome must be read with getShaderCompileStatus.
        GLES20.glCompileShader(handle);
    }

    public static String getShaderInfoLog(int shader) {
        // Returns the compiler log text, which GlHelper prints when compilation fails.
        return GLES20.glGetShaderInfoLog(shader);
    }

    public static void useProgram(int programHandle) {
        LSGLES.useProgram(programHandle);
    }

}
