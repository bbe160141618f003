/*
 * Reads the GL renderer name by building a throwaway EGL display, ES 2 context and pbuffer surface
 * on a helper thread, making them current, asking GlApi.getRendererName, and then tearing EGL down
 * again. fetchGpuInfo caches the name in a static field and reuses it on later calls; while the
 * field is still null, each call starts a new attempt.
 */
package com.lansosdk.box;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * 支持OpenGL ES2的GPU名字.
 */
public final class GpuInfoFetcher implements Runnable{

    private static String gpuInfo;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    
    public static String fetchGpuInfo(){
        if(gpuInfo == null){
            Thread th=new Thread(new GpuInfoFetcher());
            th.start();
            try {
                // Waits at most 1000 ms; if the thread is still running, the current value,
                // possibly null, is returned.
                th.join(1000);
            } catch (Exception e) {
            	e.printStackTrace();
                gpuInfo = null;
            }
        }
        return gpuInfo;
    }

    @Override
    public final void run() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if(display != EGL14.EGL_NO_DISPLAY){
            int[] version = new int[2];
            // A failed initialize resets the display, so the teardown below is skipped.
            if(!EGL14.eglInitialize(display, version, 0, version, 1)){
                display = EGL14.EGL_NO_DISPLAY;
            }else {
            	int renderableType = EGL14.EGL_OPENGL_ES2_BIT;
            	// Asks for an 8-bit RGBA config usable for OpenGL ES 2 and pbuffers; only the
            	// first match is taken.
            	int[] attribList = {
            		EGL14.EGL_RED_SIZE, 8,
            		EGL14.EGL_GREEN_SIZE, 8,
            		EGL14.EGL_BLUE_SIZE, 8,
            		EGL14.EGL_ALPHA_SIZE, 8,
            		EGL14.EGL_RENDERABLE_TYPE, renderableType,
            		EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
            		EGL14.EGL_NONE
            		};
            	EGLConfig[] configs = new EGLConfig[1];
            	int[] numConfigs = new int[1];
            	if (EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length,
            	numConfigs, 0)) {
            		int[] contextAttribs = {
            		EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
            		EGL14.EGL_NONE
            		};
            		eglContext = EGL14.eglCreateContext(display, configs[0],
            		EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
            		if (eglContext != null) {
            			// The 10x100 pbuffer only has to exist so the context can be made current.
            			int[] surfaceAttribs = {
            				EGL14.EGL_WIDTH, 10,
            				EGL14.EGL_HEIGHT, 100,
            				EGL14.EGL_NONE
            				};
            			//创建PBuffer Surface
            			eglSurface = EGL14.eglCreatePbufferSurface(display, configs[0],
            			surfaceAttribs, 0);
            			}
            	}
            }
        }
        // If an earlier step failed, eglMakeCurrent fails on the leftover handles and gpuInfo
        // becomes null.
        if(!EGL14.eglMakeCurrent(display, eglSurface,eglSurface, eglContext)){
            gpuInfo = null;
        }else{
            gpuInfo = GlApi.getRendererName();
        }
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        // The handles are reset so the object holds no stale EGL objects.
        display = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }

}
