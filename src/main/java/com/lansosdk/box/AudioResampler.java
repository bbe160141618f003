package com.lansosdk.box;

/**
 * Resample audio byte[] data by a playback speed.
 */
public final class AudioResampler {
    /**
     * 0 means released; process() then returns 0 without native work.
     */
    private long nativeHandle = 0;
    private int sampleRate = 0;

    public AudioResampler() {
        nativeHandle = LayerShader.st1();
        // The sample rate is fixed at 44100 and passed on every call.
        sampleRate = 44100;
    }

    /**
     * to Resample audioByte by speed.
     *
     * @param audioByte  sourceAudio Bytes.
     * @param datalength source audio Bytes length.
     * @param speed      playback speed.
     * @return result of the native processing, 0 if released.
     */
    public final int process(byte[] audioByte, int datalength, float speed) {
        if (nativeHandle != 0) {
            // Both speed and its inverse are passed; speed 2.0 also sends 0.5. A speed of 0 gives
            // an infinite float, not an exception.
            return LayerShader.st2(nativeHandle, audioByte, speed, 1.0f / speed, datalength, 2, 2, sampleRate);
        } else {
            return 0;
        }
    }

    /**
     * release resource.
     */
    public final void release() {
        if (nativeHandle != 0) {
            LayerShader.st3(nativeHandle);//释放JNI代码.
            // Zeroed so a later release() or finalize() does not free the handle twice.
            nativeHandle = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Frees the handle only if release() was never called; finalize is not guaranteed to run.
        if (nativeHandle != 0) {
            /*
             * 主动释放相关的资源;但是也不是每次都会执行到.
			 */
            LayerShader.st3(nativeHandle);//释放JNI代码.
            nativeHandle = 0;
        }
    }
}
