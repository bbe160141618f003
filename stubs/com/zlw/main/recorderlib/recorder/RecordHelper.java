// Stand-in for the zlw audio recorder library (not served by the registry): records from the
// microphone with AudioRecord on a worker thread and writes a PCM or WAV file when stopped.
package com.zlw.main.recorderlib.recorder;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordHelper {

    /**
     * This stub's states lack the library's PAUSE and FINISH, since it has no pause or resume.
     * Here STOP lasts only until the worker thread ends the loop, and state then goes back to IDLE
     * before the file is written.
     */
    public enum RecordState {
        IDLE, RECORDING, STOP
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile RecordState state = RecordState.IDLE;
    private RecordResultListener resultListener;
    private RecordSoundSizeListener soundSizeListener;
    private Thread recordThread;

    public RecordState getState() {
        return state;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        this.resultListener = listener;
    }

    public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        this.soundSizeListener = listener;
    }

    /** Starts recording into a file named by the start time in the config's folder. */
    public void start(RecordConfig config) {
        if (state == RecordState.RECORDING) {
            return;
        }
        File dir = new File(config.getRecordDir());
        dir.mkdirs();
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File pcmFile = new File(dir, name + ".pcm");
        File resultFile = new File(dir, name + config.getFormat().getExtension());
        state = RecordState.RECORDING;
        recordThread = new Thread(() -> record(config, pcmFile, resultFile), "record");
        recordThread.start();
    }

    /** Stops recording; the file is finished and reported on the main thread. */
    public void stop() {
        if (state == RecordState.RECORDING) {
            state = RecordState.STOP;
        }
    }

    private void record(RecordConfig config, File pcmFile, File resultFile) {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(RecordConfig.SAMPLE_RATE,
                RecordConfig.CHANNEL_CONFIG, RecordConfig.ENCODING), 2048);
        AudioRecord audioRecord = null;
        try (OutputStream out = new FileOutputStream(pcmFile)) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RecordConfig.SAMPLE_RATE,
                    RecordConfig.CHANNEL_CONFIG, RecordConfig.ENCODING, bufferSize);
            audioRecord.startRecording();
            byte[] buffer = new byte[bufferSize];
            while (state == RecordState.RECORDING) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    out.write(buffer, 0, read);
                    notifySoundSize(soundSize(buffer, read));
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException ignored) {
                }
                audioRecord.release();
            }
        }
        state = RecordState.IDLE;
        File result = finish(config, pcmFile, resultFile);
        if (result != null && resultListener != null) {
            mainHandler.post(() -> resultListener.onResult(result));
        }
    }

    private File finish(RecordConfig config, File pcmFile, File resultFile) {
        if (config.getFormat() == RecordConfig.RecordFormat.PCM) {
            return pcmFile.renameTo(resultFile) ? resultFile : null;
        }
        try (InputStream in = new FileInputStream(pcmFile); OutputStream out = new FileOutputStream(resultFile)) {
            out.write(wavHeader(pcmFile.length()));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            pcmFile.delete();
        }
        return resultFile;
    }

    /** The 44-byte RIFF header of a 16-bit mono WAV file holding dataLength bytes. */
    static byte[] wavHeader(long dataLength) {
        int channels = 1;
        int bitsPerSample = 16;
        long byteRate = (long) RecordConfig.SAMPLE_RATE * channels * bitsPerSample / 8;
        byte[] header = new byte[44];
        writeString(header, 0, "RIFF");
        writeInt(header, 4, dataLength + 36);
        writeString(header, 8, "WAVE");
        writeString(header, 12, "fmt ");
        writeInt(header, 16, 16);
        writeShort(header, 20, 1);
        writeShort(header, 22, channels);
        writeInt(header, 24, RecordConfig.SAMPLE_RATE);
        writeInt(header, 28, byteRate);
        writeShort(header, 32, channels * bitsPerSample / 8);
        writeShort(header, 34, bitsPerSample);
        writeString(header, 36, "data");
        writeInt(header, 40, dataLength);
        return header;
    }

    private static void writeString(byte[] header, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            header[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void writeInt(byte[] header, int offset, long value) {
        for (int i = 0; i < 4; i++) {
            header[offset + i] = (byte) ((value >> (8 * i)) & 0xff);
        }
    }

    private static void writeShort(byte[] header, int offset, int value) {
        header[offset] = (byte) (value & 0xff);
        header[offset + 1] = (byte) ((value >> 8) & 0xff);
    }

    /** The level of 16-bit little-endian samples in decibels, 0 for silence. */
    private static int soundSize(byte[] buffer, int length) {
        double sum = 0;
        int samples = length / 2;
        for (int i = 0; i + 1 < length; i += 2) {
            short sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            sum += sample * sample;
        }
        if (samples == 0 || sum == 0) {
            return 0;
        }
        return (int) (20 * Math.log10(Math.sqrt(sum / samples)));
    }

    private void notifySoundSize(int soundSize) {
        if (soundSizeListener != null) {
            mainHandler.post(() -> soundSizeListener.onSoundSize(soundSize));
        }
    }
}
