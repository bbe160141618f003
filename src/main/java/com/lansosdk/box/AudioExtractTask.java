/*
 * Settles the audio source for an AECompositionRunnable, then always calls createDecoders. AAC
 * audio at volume 1.0, or media that fails to prepare, keeps the original file. Otherwise the
 * audio is converted through an ExportTask at playerVolume, and the output is recorded in
 * tempFiles.
 */
package com.lansosdk.box;

final class AudioExtractTask implements Runnable {
    private AECompositionRunnable mRender;

    AudioExtractTask(AECompositionRunnable render) {
        mRender = render;
    }

    @Override
    public final void run() {
        mRender.mergedPath = mRender.mediaPath;
        BoxMediaInfo info = new BoxMediaInfo(mRender.mediaPath);
        if (info.prepare()) {
            if ("aac".equals(info.aCodecName) && mRender.playerVolume == 1.0f) {

            } else {
                mRender.pendingTask = new ExportTask();
                mRender.mergedPath = mRender.pendingTask.convertAudio(mRender.mediaPath, mRender.playerVolume);
                mRender.tempFiles.add(mRender.mergedPath);
            }
        }
        mRender.createDecoders();
    }
}
