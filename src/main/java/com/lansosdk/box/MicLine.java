// Device stand-in (the microphone): captures 44100 Hz stereo 16-bit PCM with AudioRecord; when no
// recorder is available (tests, emulators without a mic) it feeds silence at real-time pace, so
// the recording still gets an audio track of the right length.
package com.lansosdk.box;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Records the microphone into the audio track of a draw pad's encoder. Blocks are 4096 bytes
 * (1024 stereo frames, 23.2 ms); {@link MicLineWorker} hands them to the encoder.
 */
public class MicLine {

    /**
     * 1024 stereo frames of two 16-bit samples each: 1024 × 2 × 2 = 4096 bytes.
     */
    static final int BLOCK_BYTES = 4096;
    /**
     * Length of one block in nanoseconds, about 1024 / 44100 s = 23.22 ms.
     */
    static final long BLOCK_NS = 23219956L;

    final ConcurrentLinkedQueue<TimestampedData> queue = new ConcurrentLinkedQueue<TimestampedData>();
    volatile boolean running;
    volatile boolean paused;
    volatile float volume = 1.0f;
    /** the encoder taking the audio: a MediaEncoderCore or a VideoEncoder */
    volatile Object sink;
    /** when capture started, System.nanoTime() */
    volatile long startTimeNs;
    /** when the last block reached the encoder, System.nanoTime() */
    volatile long frameTimeNs;
    /** blocks handed to the encoder */
    volatile long encodedFrames;
    private float sampleSpeed = 1.0f;
    private Thread captureThread;
    private MicLineWorker worker;

    public void setEncoder(MediaEncoderCore encoder) {
        sink = encoder;
    }

    public void setEncoder(VideoEncoder encoder) {
        sink = encoder;
    }

    public void setVolume(float v) {
        volume = v;
    }

    /** Recording speed: 2.0 keeps every second block, 0.5 repeats each block. */
    public void setSampleSpeed(float speed) {
        if (speed > 0) {
            sampleSpeed = speed;
        }
    }

    public boolean isStarted() {
        return running;
    }

    public synchronized void start() {
        // A start while already running is ignored.
        if (running) {
            return;
        }
        running = true;
        paused = false;
        startTimeNs = System.nanoTime();
        frameTimeNs = startTimeNs;
        worker = new MicLineWorker(this, (byte) 0);
        worker.start();
        captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        }, "MicLine");
        captureThread.start();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        // Restarts the last-block clock, so the paused span is not counted as a gap since the last
        // block.
        frameTimeNs = System.nanoTime();
    }

    public synchronized void stop() {
        running = false;
        // The capture thread is joined first, so nothing more is queued while the worker is
        // awaited. Each join gives up after 2 s.
        join(captureThread);
        join(worker);
        captureThread = null;
        worker = null;
    }

    public void release() {
        // Threads are stopped before the queue is cleared and the sink dropped.
        stop();
        queue.clear();
        sink = null;
    }

    static void writeAudio(MicLine line, byte[] data) {
        // Read once, so a concurrent release cannot change the sink between the type check and the
        // call.
        Object s = line.sink;
        if (s instanceof MediaEncoderCore) {
            ((MediaEncoderCore) s).writeAudio(data);
        } else if (s instanceof VideoEncoder) {
            ((VideoEncoder) s).writeAudio(data);
        }
        line.encodedFrames++;
        line.frameTimeNs = System.nanoTime();
    }

    private void capture() {
        AudioRecord record = null;
        try {
            int min = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is the device minimum or four blocks (16384 bytes), whichever is larger.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, BLOCK_BYTES * 4));
            // A failed or throwing setup leaves record null, and the loop below then feeds
            // silence.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                record = null;
            } else {
                record.startRecording();
            }
        } catch (RuntimeException e) {
            record = null;
        }
        double speedAcc = 0;
        long blockIndex = 0;
        while (running) {
            // A fresh, zeroed block on each pass: queued blocks are never overwritten, and a
            // failed read yields silence.
            byte[] block = new byte[BLOCK_BYTES];
            int n = record != null ? record.read(block, 0, BLOCK_BYTES) : 0;
            if (n <= 0) {
                // no recorder: silence, paced to real time
                long due = startTimeNs + blockIndex * BLOCK_NS - System.nanoTime();
                if (due > 0) {
                    // Sleeps until this block's real-time slot; the +1 ms keeps it from waking
                    // early.
                    EncodeUtil.sleepMillis((int) (due / 1000000L) + 1);
                }
            }
            // Advances even while paused, so the recorder keeps being drained and silent pacing
            // stays on the wall clock.
            blockIndex++;
            if (paused) {
                continue;
            }
            // For example, speed 2.0 adds 0.5 per block, queuing every second block; speed 0.5
            // adds 2.0, queuing each block twice.
            speedAcc += 1.0 / sampleSpeed;
            while (speedAcc >= 1.0) {
                // The time is in nanoseconds since start. Repeated copies share the same array.
                queue.add(new TimestampedData(System.nanoTime() - startTimeNs, block));
                speedAcc -= 1.0;
            }
        }
        if (record != null) {
            try {
                // stop can throw if recording never started; release must still run after it.
                record.stop();
            } catch (RuntimeException ignored) {
            }
            record.release();
        }
    }

    private static void join(Thread t) {
        if (t != null) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }
}
