package com.lansosdk.box;

/**
 * Runs an {@link AudioPad} mix in the background and reports the mixed file.
 */
public class AudioPadRunnable {

    /** Receives the mixed file, or null when the mix was stopped. */
    public interface OnCompletedListener {
        void onCompleted(String path);
    }

    private final AudioPad pad;
    OnCompletedListener completedListener;

    public AudioPadRunnable(long durationUs) {
        pad = new AudioPad(durationUs);
        // The pad's completion is passed to this wrapper's OnCompletedListener.
        pad.setOnAudioPadCompletedListener(new AudioPadCompletionForwarder(this));
    }

    public AudioLayer addAudioLayer(String path, long startUs, long cutStartUs, long cutEndUs) {
        return pad.addAudioLayer(path, startUs, cutStartUs, cutEndUs);
    }

    public void setOnCompletedListener(OnCompletedListener l) {
        completedListener = l;
    }

    public void setOnProgressListener(AudioPad.onAudioPadProgressListener l) {
        pad.setOnAudioPadProgressListener(l);
    }

    public boolean start() {
        return pad.start();
    }

    public void cancel() {
        // Stops the pad, so the completed listener gets null.
        pad.stop();
    }

    public boolean isRunning() {
        return pad.isRunning();
    }

    /**
     * Read when completion is forwarded, after the pad has set its output.
     */
    String getOutput() {
        return pad.getOutputPath();
    }
}
