/*
 * Holds the state the mix thread shares with the caller: the layer list, the mixer, a wall clock
 * and the running flag, which the static helpers reach through the pad they are given. start()
 * launches at most one thread at a time, and stop() clears running and releases the mixer.
 * Positions go to a handler on the creating thread's looper, or on the main looper when that
 * thread has none.
 */
package com.lansosdk.box;

import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Mixes several sounds into one file on its own thread ({@link AudioPadRenderTask}), reporting
 * the mix position while it runs and the result when it ends.
 */
public class AudioPad {

    /** Mix position, called on the mix thread. */
    public interface onAudioPadProgressListener {
        void onProgress(AudioPad pad, long ptsUs);
    }

    /** Wall-clock position of the mix, in microseconds. */
    static final class Clock {
        private final long startNs = System.nanoTime();
        private volatile boolean released;

        long getPosition() {
            // After release() the position reads 0; otherwise it is the nanoTime difference
            // divided by 1000, which gives microseconds.
            return released ? 0 : (System.nanoTime() - startNs) / 1000;
        }

        void release() {
            released = true;
        }
    }

    final List<AudioLayer> layers = new ArrayList<AudioLayer>();
    /**
     * releaseMixer sets this to null, so stop() copies it to a local and checks that local before
     * calling release.
     */
    volatile AudioLayerManager mixer = new AudioLayerManager();
    volatile Clock clock;
    volatile boolean running;
    onAudioPadProgressListener progressListener;
    private onAudioPadCompletedListener completedListener;
    private TimeListener timeListener;
    private AudioPadHandler handler;
    private String outputPath;
    private Thread thread;
    private long lastTickUs = -1;

    public AudioPad(long durationUs) {
        mixer.setMediaLayerByHandle(durationUs);
        // A thread without a looper, such as a plain worker thread, falls back to the main looper.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        handler = new AudioPadHandler(this, this, looper);
    }

    public AudioLayer addAudioLayer(String path, long startUs, long cutStartUs, long cutEndUs) {
        AudioLayer layer = mixer.addAudioLayer(path, startUs, cutStartUs, cutEndUs);
        if (layer != null) {
            layers.add(layer);
        }
        return layer;
    }

    public void setOnAudioPadProgressListener(onAudioPadProgressListener l) {
        progressListener = l;
    }

    public void setOnAudioPadCompletedListener(onAudioPadCompletedListener l) {
        completedListener = l;
    }

    /** Mix position on the caller's thread. */
    public void setTimeListener(TimeListener l) {
        timeListener = l;
    }

    public synchronized boolean start() {
        // thread stays non-null until finish() clears it, so a second start() returns false until
        // finish() has run, even after stop().
        if (running || thread != null) {
            return false;
        }
        thread = new Thread(new AudioPadRenderTask(this), "AudioPad");
        thread.start();
        return true;
    }

    public void stop() {
        running = false;
        AudioLayerManager m = mixer;
        if (m != null) {
            m.release();
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** The mixed file, once the pad has finished; null when stopped early. */
    public String getOutputPath() {
        return outputPath;
    }

    void onTick(long ptsUs) {
        // one message per 10 ms of mix time
        if (lastTickUs < 0 || ptsUs - lastTickUs >= 10000) {
            lastTickUs = ptsUs;
            // The 64-bit time is split into two ints, the high 32 bits in arg1 and the low 32 bits
            // in arg2, so the receiver must rejoin them as (arg1 << 32) | (arg2 & 0xFFFFFFFFL).
            Message msg = handler.obtainMessage(601, (int) (ptsUs >> 32), (int) ptsUs);
            handler.sendMessage(msg);
        }
        // The 1 ms sleep runs on every call, sent or not, and paces the mix thread.
        EncodeUtil.sleepMillis(1);
    }

    void finish() {
        synchronized (this) {
            thread = null;
        }
    }

    static void prepareOutput(AudioPad pad) {
        // A fresh clock is made here, so positions count from the moment the output is prepared.
        pad.clock = new Clock();
        pad.mixer.releaseResources();
    }

    static void releaseClock(AudioPad pad) {
        pad.clock = null;
    }

    static void releaseMixer(AudioPad pad) {
        // After stop() has cleared running, the result is null even if a file was written.
        pad.outputPath = pad.running ? pad.mixer.awaitOutputPath() : null;
        pad.mixer = null;
    }

    static void onRenderEnd(AudioPad pad) {
        pad.handler.sendEmptyMessage(603);
    }

    static void handleTimestamp(AudioPad pad, long ptsUs) {
        if (pad.timeListener != null) {
            pad.timeListener.onTimeUpdate(ptsUs);
        }
    }

    static void handleStop(AudioPad pad) {
        if (pad.completedListener != null) {
            pad.completedListener.onCompleted(pad);
        }
    }
}
