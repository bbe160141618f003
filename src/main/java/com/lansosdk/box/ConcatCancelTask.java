package com.lansosdk.box;

/**
 * Runs the render's cancel steps and then logs.
 */
final class ConcatCancelTask implements Runnable {
    private LSOConcatCompositionRender render;

    ConcatCancelTask(LSOConcatCompositionRender render) {
        this.render = render;
    }

    @Override
    public final void run() {
        LSOConcatCompositionRender.access$5000(render);
        LSOConcatCompositionRender.access$2600();
        LSOLog.d("LSOConcatCompositionRender canceled ...");
    }
}
