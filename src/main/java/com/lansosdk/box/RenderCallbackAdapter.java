package com.lansosdk.box;

/**
 * A render callback that does nothing.
 */
class RenderCallbackAdapter implements RenderCallback {

    /**
     * Does nothing, for places that need a RenderCallback but no completion work.
     */
    @Override
    public void onComplete() {
    }
}
