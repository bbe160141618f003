/*
 * Plays a video file with the system MediaPlayer into a SurfaceTexture built on a texture id the
 * caller supplies. setTextureId must come first: it builds the texture and its Surface, points the
 * player at the path and prepares it asynchronously. The prepared callback sets ready and starts
 * playback. The frame callback only raises a flag; updateTexMatrix, called on the thread that owns
 * the GL context, then latches the newest frame and reads its transform. Pause, resume and
 * position do nothing until ready is set, and release frees the player, the Surface and the
 * texture.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

/**
 * Plays a video with the system MediaPlayer into an external (OES) texture, for a preview layer.
 */
public class VideoPlayer2 {

    private final MediaPlayer player = new MediaPlayer();
    private final String path;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Volatile because the prepared callback sets it on the player's callback thread while other
     * threads read it.
     */
    private volatile boolean ready;
    /**
     * Set by the frame callback and cleared by updateTexMatrix, so several frames that arrive
     * between two updates collapse into one updateTexImage call.
     */
    private volatile boolean frameAvailable;
    private String tag;

    public VideoPlayer2(Context context, String path) {
        this.path = path;
    }

    /** The texture the frames go to; starts the player once it is set. */
    public void setTextureId(int textureId) {
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture st) {
                frameAvailable = true;
            }
        });
        surface = new Surface(surfaceTexture);
        // Failures in setDataSource, setSurface or prepareAsync are only logged; ready then stays
        // false, so pause, resume and getPtsUs stay no-ops.
        try {
            player.setDataSource(path);
            player.setSurface(surface);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    ready = true;
                    mp.start();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            LSOLog.e("VideoPlayer2 open error: " + e);
        }
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public boolean isReady() {
        return ready;
    }

    /** Takes the newest frame into the texture and gives its texture matrix. */
    public void updateTexMatrix(float[] matrix) {
        if (surfaceTexture != null) {
            if (frameAvailable) {
                // Cleared before updateTexImage so that a frame arriving during the update raises
                // the flag again and is picked up on the next call.
                frameAvailable = false;
                surfaceTexture.updateTexImage();
            }
            // The matrix is written even when no new frame came, so the caller keeps getting the
            // transform of the frame latched last.
            surfaceTexture.getTransformMatrix(matrix);
        }
    }

    /** Time of the current frame, in microseconds. */
    public long getPtsUs() {
        try {
            // getCurrentPosition is in milliseconds, so 1500 ms becomes 1,500,000 µs; before
            // ready, or if the player is in a state that throws, the time is 0.
            return ready ? player.getCurrentPosition() * 1000L : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void pause() {
        if (ready && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        if (ready && !player.isPlaying()) {
            player.start();
        }
    }

    public void setTag(String t) {
        tag = t;
    }

    public String getTag() {
        return tag;
    }

    public void release() {
        // Cleared first so that pause, resume and getPtsUs stop touching the player once release
        // has begun.
        ready = false;
        try {
            player.release();
        } catch (RuntimeException ignored) {
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
