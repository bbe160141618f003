// Stand-in for SoundTouch-Android's SoundStreamFileWriter (com.smp.soundtouchandroid), members as the
// app calls them: changes the pitch, rate and tempo of an audio file and writes the result, handing the
// work to Debian's ffmpeg (rubberband filter). Listener calls arrive on the main thread.
package com.smp.soundtouchandroid;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class SoundStreamFileWriter implements Runnable {

    /** Writing events: error text, finished, track end, progress. */
    public interface FileWritingListener {
        void onExceptionThrown(String error);

        void onFinishedWriting(boolean success);

        void onTrackEnd(int track);

        void onProgressChanged(int track, double progress, long lengthInBytes);
    }

    private final int track;
    private final String inputPath;
    private final String outputPath;
    private float tempoChange;
    private float pitchSemi;
    private float rateChange;
    private FileWritingListener listener;
    private final CountDownLatch started = new CountDownLatch(1);
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Tempo change in percent, pitch in semitones; the input must be readable. */
    public SoundStreamFileWriter(int track, String inputPath, String outputPath, float tempoChange, float pitchSemi) throws IOException {
        if (!new File(inputPath).canRead()) {
            throw new FileNotFoundException(inputPath);
        }
        this.track = track;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.tempoChange = tempoChange;
        this.pitchSemi = pitchSemi;
    }

    public void setFileWritingListener(FileWritingListener listener) {
        this.listener = listener;
    }

    /** Pitch change in semitones. */
    public void setPitchSemi(float pitchSemi) {
        this.pitchSemi = pitchSemi;
    }

    /** Rate change in percent: speed and pitch together. */
    public void setRateChange(float rateChange) {
        this.rateChange = rateChange;
    }

    /** Tempo change in percent: speed at the same pitch. */
    public void setTempoChange(float tempoChange) {
        this.tempoChange = tempoChange;
    }

    /** Lets run() begin writing. */
    public void start() {
        started.countDown();
    }

    @Override
    public void run() {
        try {
            started.await();
            double rate = 1 + rateChange / 100.0;
            double tempo = (1 + tempoChange / 100.0) * rate;
            double pitch = Math.pow(2, pitchSemi / 12.0) * rate;
            String filter = String.format(Locale.US, "rubberband=tempo=%.4f:pitch=%.4f", tempo, pitch);
            Process process = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-i", inputPath, "-vn", "-af", filter, outputPath)
                    .redirectErrorStream(true).start();
            String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            File out = new File(outputPath);
            if (process.waitFor() != 0 || out.length() == 0) {
                out.delete();
                post(() -> listener.onExceptionThrown(log.trim()));
                return;
            }
            long length = out.length();
            // Progress is reported once, at 100, after ffmpeg ends; SoundTouch-Android reports it
            // while processing.
            post(() -> {
                listener.onProgressChanged(track, 100.0, length);
                listener.onTrackEnd(track);
                listener.onFinishedWriting(true);
            });
        } catch (IOException e) {
            post(() -> listener.onExceptionThrown(e.getMessage()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void post(Runnable call) {
        if (listener != null) {
            handler.post(call);
        }
    }
}
