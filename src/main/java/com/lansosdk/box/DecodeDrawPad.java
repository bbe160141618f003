// Device stand-in: the hardware decode-to-texture pad. Frames are decoded through Debian's ffmpeg
// ({@link com.lansosdk.LanSongAe.decoder.FrameDecoder}); under the GL stand-in nothing is drawn.
package com.lansosdk.box;

import com.lansosdk.LanSongAe.decoder.FrameDecoder;

/**
 * Decodes a video frame by frame and draws the current frame scaled to the pad size.
 */
public class DecodeDrawPad {

    private final FrameDecoder decoder;
    private int scaledWidth;
    private int scaledHeight;
    private FrameSlot current;
    private long ptsUs = -1;
    private boolean frameAvailable;

    public DecodeDrawPad(String path, int srcWidth, int srcHeight, int scaledWidth, int scaledHeight,
                         DrawPadUpdateMode mode) {
        BoxMediaInfo info = new BoxMediaInfo(path);
        info.prepare();
        this.decoder = new FrameDecoder(info);
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    public void start() {
        decoder.start();
    }

    public void setScaledValue(int width, int height) {
        scaledWidth = width;
        scaledHeight = height;
    }

    /** Waits (up to 200 ms) for the next decoded frame. */
    public void decodeNextFrame() {
        // The current frame is kept until releaseFrame(); only then is the next one taken.
        if (current != null) {
            return;
        }
        // 100 polls 2 ms apart give the 200 ms limit. If nothing arrives, current stays null and
        // frameAvailable stays as it was.
        for (int i = 0; i < 100 && !decoder.isEnd(); i++) {
            current = decoder.pollFrame();
            if (current != null) {
                ptsUs = current.timestamp;
                frameAvailable = true;
                return;
            }
            EncodeUtil.sleepMillis(2);
        }
    }

    public boolean isEnd() {
        // The end counts only once the last frame is released and the decoder has nothing more.
        return current == null && decoder.isEnd();
    }

    public long getPtsUs() {
        return ptsUs;
    }

    public boolean isFrameAvailable() {
        return frameAvailable;
    }

    /** Takes the current frame into the texture; the GL stand-in has none. */
    public void updateTexImage() {
    }

    /** Sets the time of the frame that render() draws; the GL stand-in draws nothing. */
    public void drawAt(long pts) {
    }

    /** Draws the texture over the pad ({@code scaledWidth x scaledHeight}). */
    public void render() {
        GlViewport.setViewport(scaledWidth, scaledHeight);
        GlViewport.apply();
    }

    public void releaseFrame() {
        if (current != null) {
            decoder.releaseFrame();
            // Clearing current means the frame is handed back to the decoder only once.
            current = null;
        }
        frameAvailable = false;
    }

    public void release() {
        // The held frame goes back before the decoder is released.
        releaseFrame();
        decoder.release();
    }
}
