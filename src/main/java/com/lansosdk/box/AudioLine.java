package com.lansosdk.box;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An outside sound (PCM pushed by the app or by a music player) recorded along with the video.
 * The PCM is kept in a raw file and encoded to AAC when the line stops; its length gives the
 * recording time the video follows.
 */
public class AudioLine {

    private final int channels;
    private final int sampleRate;
    private final int bitRate;
    /** wall-clock start, in microseconds */
    public volatile long startTimeUs = -1;
    private String pcmPath;
    private String recordPath;
    private FileOutputStream pcmOut;
    private long bytesWritten;
    private volatile boolean recording;
    private onAudioLineStartedListener startedListener;

    public AudioLine(int channels, int sampleRate, int bitRate) {
        this.channels = channels > 0 ? channels : 2;
        this.sampleRate = sampleRate > 0 ? sampleRate : 44100;
        this.bitRate = bitRate > 0 ? bitRate : 64000;
    }

    public synchronized boolean prepare() {
        // Calling this again keeps the open file and its byte count.
        if (pcmOut != null) {
            return true;
        }
        pcmPath = FileUtils2.createTempFile(LanSoEditorBox.getTempFileDir(), ".pcm");
        try {
            pcmOut = new FileOutputStream(pcmPath);
            bytesWritten = 0;
            return true;
        } catch (IOException e) {
            LSOLog.e("AudioLine prepare error: " + e);
            return false;
        }
    }

    public void setOnAudioLineStartedListener(onAudioLineStartedListener listener) {
        this.startedListener = listener;
    }

    public void start() {
        prepare();
        recording = true;
        // Wall-clock time has millisecond precision, scaled to microseconds.
        startTimeUs = System.currentTimeMillis() * 1000;
        if (startedListener != null) {
            startedListener.onStarted(this);
        }
    }

    /** Starts a new segment of the same recording. */
    public void startSegment() {
        // While recording, a new segment keeps appending to the same PCM file.
        if (!recording) {
            start();
        }
    }

    public void resume() {
        // Only turns on acceptance of pushed PCM; the file must already be open.
        recording = true;
    }

    public void restart() {
        resume();
    }

    public boolean isRecording() {
        return recording;
    }

    /** Appends PCM (16-bit, the line's rate and channels). */
    public synchronized void pushAudioData(byte[] pcm) {
        // PCM pushed while not recording is dropped, so the recorded time does not advance.
        if (recording && pcmOut != null && pcm != null) {
            try {
                pcmOut.write(pcm);
                bytesWritten += pcm.length;
            } catch (IOException e) {
                LSOLog.e("AudioLine write error: " + e);
            }
        }
    }

    /** The time of the PCM written so far, in nanoseconds. */
    public synchronized long getCurrentPTSNS() {
        // Assumes 2 bytes per sample. 176400 bytes at 2 channels and 44100 Hz is 1 s, or
        // 1000000000 ns.
        return bytesWritten * 1000000000L / (2L * channels * sampleRate);
    }

    /** Ends the recording; returns the encoded file, or null when nothing was recorded. */
    public synchronized String stop() {
        recording = false;
        if (pcmOut == null) {
            // A second stop returns the result of the first without encoding again.
            return recordPath;
        }
        FileUtils2.closeQuietly(pcmOut);
        pcmOut = null;
        // When nothing was written, nothing is encoded and recordPath keeps its earlier value.
        if (bytesWritten > 0) {
            String dst = FileUtils2.createTempFile(LanSoEditorBox.getTempFileDir(), ".m4a");
            int ret = new BoxVideoEditor().executeVideoEditor(new String[] {"-f", "s16le", "-ac", String.valueOf(channels),
                    "-ar", String.valueOf(sampleRate), "-i", pcmPath, "-acodec", "aac", "-b:a", String.valueOf(bitRate),
                    "-y", dst});
            recordPath = ret == 0 ? dst : null;
        }
        // The raw file is removed whether or not the encode succeeded.
        FileUtils2.deleteFile(pcmPath);
        return recordPath;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public synchronized void release() {
        recording = false;
        // Ends without encoding: the PCM file is closed and deleted.
        if (pcmOut != null) {
            FileUtils2.closeQuietly(pcmOut);
            pcmOut = null;
            FileUtils2.deleteFile(pcmPath);
        }
    }
}
