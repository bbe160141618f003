// Device stand-in: the engine's native audio decoder is replaced by Debian's ffmpeg, which
// decodes the file to 16-bit PCM (source rate and channels) through a pipe.
package com.lansosdk.box;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the audio of one file at a time to 16-bit PCM.
 */
public final class BoxAVDecoder {

    /**
     * Static state means one decode at a time for all callers. audioInit ends any decode still
     * running.
     */
    private static Process process;
    private static InputStream pcm;
    private static boolean ended = true;

    private BoxAVDecoder() {
    }

    public static synchronized boolean audioInit(String path) {
        audioRelease(0);
        try {
            process = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-i", path, "-vn",
                    "-f", "s16le", "-acodec", "pcm_s16le", "-").redirectError(ProcessBuilder.Redirect.DISCARD).start();
            pcm = process.getInputStream();
            ended = false;
            return true;
        } catch (IOException e) {
            LSOLog.e("BoxAVDecoder init error: " + e);
            ended = true;
            return false;
        }
    }

    /** Fills out with the next PCM bytes; returns the count, 0 at the end. */
    public static synchronized int audioDecode(int handle, int flags, byte[] out) {
        if (pcm == null || ended) {
            return 0;
        }
        int n = 0;
        try {
            // A pipe read may return fewer bytes than asked, so it loops. Only the end of the
            // stream gives a short fill.
            while (n < out.length) {
                int r = pcm.read(out, n, out.length - n);
                if (r < 0) {
                    ended = true;
                    break;
                }
                n += r;
            }
        } catch (IOException e) {
            ended = true;
        }
        return n;
    }

    public static synchronized boolean audioIsEnd(int handle) {
        return ended;
    }

    public static synchronized void audioRelease(int handle) {
        if (process != null) {
            process.destroy();
        }
        FileUtils2.closeQuietly(pcm);
        process = null;
        pcm = null;
        ended = true;
    }
}
