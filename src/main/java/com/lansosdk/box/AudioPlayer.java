/*
 * Plays a file's sound for preview. prepare() decodes it once to PCM, and play() starts a single
 * thread that reads 4096-byte blocks from positionBytes, applies the volume, writes them to a
 * streaming AudioTrack and then sleeps out the rest of each block's time. positionBytes is the
 * shared cursor: seekTo and the loop restart move it, and the playing thread advances it by each
 * read. pause() only clears playing, and the thread idles in 10 ms sleeps until release() ends it.
 */
package com.lansosdk.box;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Plays the sound of a media file for preview. The file is decoded once to 44100 Hz stereo PCM
 * ({@link AudioLayer#decodeToPcm}); a thread writes it to an AudioTrack at real-time pace.
 */
public class AudioPlayer implements Runnable {

    /**
     * 44100 frames times 2 channels times 2 bytes gives 176400 bytes per second.
     */
    private static final int BYTES_PER_SECOND = 44100 * 4;

    private final String path;
    private final long durationUs;
    private String pcmPath;
    private volatile boolean playing;
    private volatile boolean released;
    private volatile long positionBytes;
    private volatile float volume = 1.0f;
    private boolean looping;
    private Thread thread;

    public AudioPlayer(String path, long durationUs) {
        this.path = path;
        this.durationUs = durationUs;
    }

    public synchronized boolean prepare() {
        if (pcmPath == null && path != null) {
            pcmPath = AudioLayer.decodeToPcm(path);
        }
        return pcmPath != null;
    }

    public synchronized void play() {
        if (released || !prepare()) {
            return;
        }
        playing = true;
        if (thread == null) {
            thread = new Thread(this, "AudioPlayer");
            thread.start();
        }
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long timeUs) {
        // The time is rounded down to a whole 4-byte frame. 1 s gives 176400, and 10 us gives
        // 1.764, which truncates to 1 and then to 0.
        long pos = Math.max(0, timeUs) * BYTES_PER_SECOND / 1000000L;
        positionBytes = pos - pos % 4;
    }

    public long getCurrentPositionUs() {
        return positionBytes * 1000000L / BYTES_PER_SECOND;
    }

    public void setVolume(float v) {
        volume = v;
    }

    public void setLooping(boolean loop) {
        looping = loop;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public void release() {
        // Clearing the flags first lets the loop exit. The join waits at most 1 s before the PCM
        // file is deleted.
        released = true;
        playing = false;
        Thread t;
        synchronized (this) {
            t = thread;
            thread = null;
        }
        if (t != null) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        FileUtils2.deleteFile(pcmPath);
        pcmPath = null;
    }

    @Override
    public void run() {
        AudioTrack track = null;
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(pcmPath, "r");
            int min = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, AudioLayer.BLOCK_SIZE * 2), AudioTrack.MODE_STREAM);
            track.play();
            byte[] block = new byte[AudioLayer.BLOCK_SIZE];
            byte[] out = new byte[AudioLayer.BLOCK_SIZE];
            // 4096 * 1000 / 176400 truncates to 23 ms per block.
            long blockMs = AudioLayer.BLOCK_SIZE * 1000L / BYTES_PER_SECOND;
            while (!released) {
                if (!playing) {
                    EncodeUtil.sleepMillis(10);
                    continue;
                }
                long begin = System.currentTimeMillis();
                // The file is seeked before every block, so a seekTo from another thread takes
                // effect at the next block.
                in.seek(positionBytes);
                int n = in.read(block);
                // At the end of the file, looping moves back to byte 0; otherwise playback stops
                // but the thread stays alive.
                if (n <= 0) {
                    if (looping) {
                        positionBytes = 0;
                        continue;
                    }
                    playing = false;
                    continue;
                }
                LanSongAudio.audio1(2, block, volume, out);
                // Only the n bytes that were read are written, so a short last block is not
                // padded.
                track.write(out, 0, n);
                positionBytes += n;
                long left = blockMs - (System.currentTimeMillis() - begin);
                if (left > 0) {
                    // The sleep is whatever the 23 ms block budget has left after reading and
                    // writing, which keeps output near real time.
                    EncodeUtil.sleepMillis((int) left);
                }
            }
        } catch (IOException | RuntimeException e) {
            LSOLog.e("AudioPlayer error: " + e);
        } finally {
            // The file is closed and the track released however the loop ends, including on an
            // exception.
            FileUtils2.closeQuietly(in);
            if (track != null) {
                track.release();
            }
        }
    }
}
