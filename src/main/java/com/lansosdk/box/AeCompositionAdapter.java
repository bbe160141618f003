/*
 * Forwards each onFrame callback, with its FrameData unchanged, to the handleFrame method of the
 * AECompositionRunnable given at construction.
 */
package com.lansosdk.box;

/**
 * 将帧回调转发给AECompositionRunnable.
 */
public final  class AeCompositionAdapter implements FrameCallback{
    private AECompositionRunnable runnable;
    
    AeCompositionAdapter(AECompositionRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onFrame(FrameData data) {
        runnable.handleFrame(data);
    }  
}
